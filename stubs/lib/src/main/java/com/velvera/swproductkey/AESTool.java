/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: AES (javax.crypto, AES/CBC, key from the BMC MAC) over all but the first plain blocks of a key, and Base64. */
package com.velvera.swproductkey;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESTool {
	private static final int BLOCK = 16;

	public static String getEncryptedAndBase64Encode(int plainBlocks, byte[] mac, byte[] data) {
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, plainBlocks, mac, data, "key"));
	}

	/** Whitespace in the Base64 text is ignored. */
	public static byte[] getBase64DecodeAndDecrypted(int plainBlocks, byte[] mac, String base64) {
		return crypt(Cipher.DECRYPT_MODE, plainBlocks, mac, Base64.getMimeDecoder().decode(base64), "key");
	}

	public static byte[] decrypt(int plainBlocks, byte[] mac, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, plainBlocks, mac, data, "key");
	}

	/** AES/CBC without padding over data after the plain blocks; the rest of the data must be whole blocks. */
	static byte[] crypt(int mode, int plainBlocks, byte[] mac, byte[] data, String purpose) {
		int plain = Math.min(plainBlocks * BLOCK, data.length);
		if ((data.length - plain) % BLOCK != 0) {
			throw new IllegalArgumentException("Data is not a whole number of AES blocks");
		}
		byte[] out = Arrays.copyOf(data, data.length);
		if (data.length == plain) {
			return out;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(concat(purpose.getBytes("US-ASCII"), mac));
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
			byte[] done = cipher.doFinal(data, plain, data.length - plain);
			System.arraycopy(done, 0, out, plain, done.length);
			return out;
		} catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
