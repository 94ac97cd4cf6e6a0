/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: one line of a key list file: mac;ip;key or mac;ip;id;pw;key (key = Base64 of 256 bytes). */
package com.velvera.swproductkey;

import java.util.Base64;
import java.util.regex.Pattern;

public class ProductKeyListInstance {
	private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}|[0-9A-Fa-f]{12}");
	private static final Pattern IPV4 = Pattern
			.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	private String mac;
	private String ip;
	private String id;
	private String pw;
	private String key;

	public static boolean validMacAddress(String mac) {
		return mac != null && MAC.matcher(mac.trim()).matches();
	}

	public static boolean validIpAddress(String ip) {
		return ip != null && IPV4.matcher(ip.trim()).matches();
	}

	/** 1 to 16 printable ASCII characters (an IPMI v1.5 user name or password). */
	public static boolean validIpmiIdOrPw(String s) {
		return s != null && s.length() >= 1 && s.length() <= 16 && s.matches("[\\x21-\\x7E]+");
	}

	public static ProductKeyListInstance parseAProductKeyListInstance(String line)
			throws InvalidProductKeyListFormatException {
		String[] f = line.split(";");
		ProductKeyListInstance k = new ProductKeyListInstance();
		if (f.length == 3) {
			k.key = f[2].trim();
		} else if (f.length == 5) {
			k.id = f[2].trim();
			k.pw = f[3].trim();
			k.key = f[4].trim();
		} else {
			throw new InvalidProductKeyListFormatException("Expected mac;ip;key or mac;ip;id;pw;key: " + line);
		}
		k.mac = f[0].trim();
		k.ip = f[1].trim();
		if (!validMacAddress(k.mac) || !validIpAddress(k.ip)) {
			throw new InvalidProductKeyListFormatException("Bad MAC or IP address: " + line);
		}
		if (k.id != null && (!validIpmiIdOrPw(k.id) || !validIpmiIdOrPw(k.pw))) {
			throw new InvalidProductKeyListFormatException("Bad IPMI user or password: " + line);
		}
		byte[] keyBytes;
		try {
			keyBytes = Base64.getMimeDecoder().decode(k.key);
		} catch (IllegalArgumentException e) {
			throw new InvalidProductKeyListFormatException("Key is not Base64: " + line);
		}
		if (keyBytes.length != ProductKey.SIZE) {
			throw new InvalidProductKeyListFormatException("Key is not " + ProductKey.SIZE + " bytes: " + line);
		}
		return k;
	}
}
