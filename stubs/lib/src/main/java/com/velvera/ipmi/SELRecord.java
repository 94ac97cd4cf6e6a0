/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: one 16-byte SEL entry (IPMI 2.0, 32.1). */
package com.velvera.ipmi;

public class SELRecord {
	private final byte[] raw;

	public SELRecord(byte[] raw) {
		this.raw = raw;
	}

	public int getRecordID() {
		return (raw[0] & 0xFF) | (raw[1] & 0xFF) << 8;
	}

	public byte getRecordType() {
		return raw[2];
	}

	/** LSB first, seconds since 1970. */
	public byte[] getTimeStamp() {
		return new byte[] { raw[3], raw[4], raw[5], raw[6] };
	}

	public byte getSensorType() {
		return raw[10];
	}

	public byte getSensorNumber() {
		return raw[11];
	}

	/** Bit 7 only: 0 assertion, 80h deassertion. */
	public byte getEventDir() {
		return (byte) (raw[12] & 0x80);
	}

	public byte getEventType() {
		return (byte) (raw[12] & 0x7F);
	}

	public byte getEventData1() {
		return raw[13];
	}

	public byte getEventData2() {
		return raw[14];
	}

	public byte getEventData3() {
		return raw[15];
	}
}
