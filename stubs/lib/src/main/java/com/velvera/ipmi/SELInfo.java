/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: a Get SEL Info response. */
package com.velvera.ipmi;

public class SELInfo {
	private final byte[] raw;

	public SELInfo(byte[] raw) {
		this.raw = raw;
	}

	public String getSELVersionString() {
		return (raw[0] & 0x0F) + "." + ((raw[0] >> 4) & 0x0F);
	}

	public int getLogEntries() {
		return (raw[1] & 0xFF) | (raw[2] & 0xFF) << 8;
	}

	public int getFreeSpace() {
		return (raw[3] & 0xFF) | (raw[4] & 0xFF) << 8;
	}

	/** LSB first, seconds since 1970. */
	public byte[] getMostRecentAdditionTimeStamp() {
		return new byte[] { raw[5], raw[6], raw[7], raw[8] };
	}

	public byte[] getMostRecentEraseTimeStamp() {
		return new byte[] { raw[9], raw[10], raw[11], raw[12] };
	}
}
