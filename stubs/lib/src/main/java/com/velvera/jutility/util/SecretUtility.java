/* Stand-in for the missing com.velvera.jutility library: AES encryption of short secrets (written from the callers). */
package com.velvera.jutility.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with a key made from the SHA-256 of the given key bytes; the text form is Base64 of
 * the random IV followed by the cipher text.
 */
public class SecretUtility {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String aESEncrypt(byte[] key, String plainText) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(result);
	}

	private static SecretKeySpec secretKey(byte[] key) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
