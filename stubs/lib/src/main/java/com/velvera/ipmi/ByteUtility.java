/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: byte and timestamp formatting. */
package com.velvera.ipmi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtility {
	/** Two upper-case hex digits, no prefix. */
	public static String byteToHex(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	public static String bytesToHex(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(byteToHex(b[i]));
		}
		return sb.toString();
	}

	/** "aabbcc" or "aa bb cc" to bytes. */
	public static byte[] hexToBytes(String hex) {
		String s = hex.replaceAll("[\\s:-]", "");
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: " + hex);
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** An IPMI timestamp (4 bytes, LSB first, seconds since 1970) as yyyy/MM/dd HH:mm:ss. */
	public static String fourByteToDate(byte[] b) {
		return formatTimestamp(b, "yyyy/MM/dd HH:mm:ss");
	}

	/** The same timestamp as MM/dd/yyyy HH:mm:ss. */
	public static String fourByteToDateFormat2(byte[] b) {
		return formatTimestamp(b, "MM/dd/yyyy HH:mm:ss");
	}

	/** Big-endian (first byte most significant); used for values already stored MSB first. */
	public static int twoBytesToInt(byte[] b) {
		int v = 0;
		for (int i = 0; i < b.length && i < 4; i++) {
			v = v << 8 | (b[i] & 0xFF);
		}
		return v;
	}

	public static int twoBytesToIntLSB(byte[] b) {
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
	}

	public static long fourBytesToIntByLSBFirst(byte[] b) {
		return Rmcp.le32(b, 0) & 0xFFFFFFFFL;
	}

	private static String formatTimestamp(byte[] b, String pattern) {
		if (b == null || b.length < 4) {
			return "";
		}
		long seconds = fourBytesToIntByLSBFirst(b);
		if (seconds == 0xFFFFFFFFL) {
			return "Unspecified";
		}
		if (seconds <= 0x20000000L) {
			return "Pre-Init +" + seconds + "s";
		}
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}
}
