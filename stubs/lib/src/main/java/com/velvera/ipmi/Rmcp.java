/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: the bytes of RMCP packets carrying IPMI v1.5 session messages (IPMI 1.5 spec, LAN interface). */
package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Rmcp {
	public static final int PORT = 623;
	public static final int AUTH_NONE = 0;
	public static final int AUTH_MD5 = 2;
	public static final int AUTH_PASSWORD = 4;
	public static final int BMC_ADDRESS = 0x20;
	public static final int SOFTWARE_ADDRESS = 0x81;

	/** One parsed packet: the session header fields and the IPMI message. */
	public static class Packet {
		public int authType;
		public int sequence;
		public int sessionId;
		public byte[] authCode;
		public byte[] message;
	}

	public static byte checksum(byte[] b, int offset, int length) {
		int sum = 0;
		for (int i = offset; i < offset + length; i++) {
			sum += b[i];
		}
		return (byte) -sum;
	}

	/** An IPMI message: a1, netFn/LUN, checksum, a2, seq/LUN, cmd, body, checksum (request and response alike). */
	public static byte[] message(int address1, int netFnLun, int address2, int seqLun, int command, byte[] body) {
		byte[] m = new byte[7 + body.length];
		m[0] = (byte) address1;
		m[1] = (byte) netFnLun;
		m[2] = checksum(m, 0, 2);
		m[3] = (byte) address2;
		m[4] = (byte) seqLun;
		m[5] = (byte) command;
		System.arraycopy(body, 0, m, 6, body.length);
		m[m.length - 1] = checksum(m, 3, m.length - 4);
		return m;
	}

	public static boolean checksumsValid(byte[] m) {
		return m.length >= 7 && checksum(m, 0, 2) == m[2] && checksum(m, 3, m.length - 4) == m[m.length - 1];
	}

	public static byte[] password16(String password) {
		return Arrays.copyOf(password.getBytes(StandardCharsets.ISO_8859_1), 16);
	}

	/** The AuthCode: MD5(password, session id, message, sequence, password), or the password itself. */
	public static byte[] authCode(int authType, byte[] password16, int sessionId, byte[] message, int sequence) {
		if (authType == AUTH_PASSWORD) {
			return password16.clone();
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(password16);
			md5.update(le32(sessionId));
			md5.update(message);
			md5.update(le32(sequence));
			md5.update(password16);
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] packet(int authType, int sequence, int sessionId, byte[] password16, byte[] message) {
		int authLength = authType == AUTH_NONE ? 0 : 16;
		byte[] p = new byte[4 + 9 + authLength + 1 + message.length];
		p[0] = 0x06;
		p[1] = 0x00;
		p[2] = (byte) 0xFF;
		p[3] = 0x07;
		p[4] = (byte) authType;
		System.arraycopy(le32(sequence), 0, p, 5, 4);
		System.arraycopy(le32(sessionId), 0, p, 9, 4);
		if (authLength > 0) {
			System.arraycopy(authCode(authType, password16, sessionId, message, sequence), 0, p, 13, 16);
		}
		p[13 + authLength] = (byte) message.length;
		System.arraycopy(message, 0, p, 14 + authLength, message.length);
		return p;
	}

	/** Returns null when the bytes are no RMCP class-IPMI v1.5 packet. */
	public static Packet parse(byte[] b, int length) {
		if (length < 15 || b[0] != 0x06 || (b[3] & 0x1F) != 0x07) {
			return null;
		}
		Packet p = new Packet();
		p.authType = b[4] & 0xFF;
		if (p.authType == 6) {
			// RMCP+ (IPMI v2.0) is not spoken here
			return null;
		}
		p.sequence = le32(b, 5);
		p.sessionId = le32(b, 9);
		int offset = 13;
		if (p.authType != AUTH_NONE) {
			if (length < 30) {
				return null;
			}
			p.authCode = Arrays.copyOfRange(b, 13, 29);
			offset = 29;
		}
		int messageLength = b[offset] & 0xFF;
		if (offset + 1 + messageLength > length) {
			return null;
		}
		p.message = Arrays.copyOfRange(b, offset + 1, offset + 1 + messageLength);
		return p;
	}

	public static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static int le32(byte[] b, int offset) {
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
	}
}
