/*
 * Stand-in for the missing com.velvera.nmlicense library: the key-file licenser (written from the callers).
 * Its local work is real (the machine's activity key, saving and reading Base64 key and check files, hashing),
 * but the licence-key scheme of the missing library is not known here, so no licence key ever checks as valid
 * and no licence file is ever verified.
 */
package com.velvera.nmlicense;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class NMLicenser {

	public NMLicenser() {
	}

	/**
	 * The key of this machine: a hash of its network hardware addresses; null when the machine
	 * has none.
	 */
	public byte[] getActivityKey() {
		try {
			List<String> macs = new ArrayList<String>();
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0 && !ni.isLoopback()) {
					macs.add(byteToBase64(mac));
				}
			}
			if (macs.isEmpty()) {
				return null;
			}
			Collections.sort(macs);
			return getHash(String.join(",", macs).getBytes(StandardCharsets.UTF_8));
		} catch (SocketException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** No licence key is accepted. */
	public boolean checkLicense(byte[] activityKey, byte[] licenseKey) {
		return false;
	}

	/** The number of licensed nodes: none, as no licence key is accepted. */
	public int licenseNodes(byte[] activityKey, byte[] licenseKey) {
		return checkLicense(activityKey, licenseKey) ? 1 : 0;
	}

	/** The bytes of a Base64 key file; null when the file does not exist. */
	public byte[] getLicenseKey(String fileName) throws IOException {
		File file = new File(fileName);
		if (!file.exists()) {
			return null;
		}
		byte[] key = base64ToByte(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
		if (key == null) {
			throw new IOException("The file " + fileName + " does not hold Base64 text.");
		}
		return key;
	}

	/** Writes the Base64 text to the file; false when the text is not Base64. */
	public boolean saveLicenseKey(String fileName, String base64Text) throws IOException {
		if (base64Text == null || base64ToByte(base64Text) == null) {
			return false;
		}
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.write(file.toPath(), base64Text.trim().getBytes(StandardCharsets.US_ASCII));
		return true;
	}

	/** SHA-256 of the data. */
	public byte[] getHash(byte[] data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	/**
	 * The licence type written in a signed licence file. No licence file is verified, so this
	 * fails for every file.
	 */
	public String getLicenseInfoType(File licenseFile, String product, String subject, String alias, String keyPass, String storePass,
			String keystorePath) throws IOException, GeneralSecurityException {
		if (!licenseFile.exists()) {
			throw new FileNotFoundException(licenseFile.getPath());
		}
		throw new GeneralSecurityException("The licence file " + licenseFile.getPath() + " could not be verified.");
	}

	public static String byteToBase64(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(data);
	}

	/** The decoded bytes; null when the text is not Base64. */
	public static byte[] base64ToByte(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
