/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: AES encryption of a key's secret data against the BMC MAC. */
package com.velvera.swproductkey;

public class AESSecretData {
	/** raw must be whole AES blocks (16 bytes each). */
	public static byte[] getEncryptedSecretData(byte[] mac, byte[] raw) {
		return AESTool.crypt(javax.crypto.Cipher.ENCRYPT_MODE, 0, mac, raw, "secret");
	}
}
