/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: a 256-byte node product key: block 0 (plain) = format 1, software id, creation time (ms, MSB first); then the secret data (encrypted against the BMC MAC by AESTool). */
package com.velvera.swproductkey;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

public class ProductKey {
	public static final int SIZE = 256;
	private static final int BLOCK = 16;

	private byte swid;
	private Date keyCreationDate = new Date(0);
	private byte[] secretData = new byte[0];

	public static int getNumOfUnencryptBlock() {
		return 1;
	}

	public void setSWID(SWIDEnum swid) {
		this.swid = swid.getID();
	}

	public byte getSWID() {
		return swid;
	}

	public void setKeyCreationDate(Date date) {
		this.keyCreationDate = date;
	}

	public Date getKeyCreationDate() {
		return keyCreationDate;
	}

	public void setSecretData(byte[] secretData) {
		this.secretData = secretData;
	}

	/** The secret before encryption: SHA-256 of the plain block. */
	public byte[] getRawSecretData() {
		try {
			return MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(getByteArray(), BLOCK));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getByteArray() {
		byte[] b = new byte[SIZE];
		b[0] = 1;
		b[1] = swid;
		ByteBuffer.wrap(b, 2, 8).putLong(keyCreationDate.getTime());
		System.arraycopy(secretData, 0, b, BLOCK, Math.min(secretData.length, SIZE - BLOCK));
		return b;
	}

	public static ProductKey parseByteArray(byte[] b) {
		if (b == null || b.length != SIZE || b[0] != 1) {
			throw new IllegalArgumentException("Not a product key");
		}
		ProductKey key = new ProductKey();
		key.swid = b[1];
		key.keyCreationDate = new Date(ByteBuffer.wrap(b, 2, 8).getLong());
		key.secretData = Arrays.copyOfRange(b, BLOCK, SIZE);
		return key;
	}
}
