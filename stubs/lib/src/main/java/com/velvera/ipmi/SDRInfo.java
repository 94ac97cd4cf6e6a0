/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: a Get SDR Repository Info response. */
package com.velvera.ipmi;

public class SDRInfo {
	private final byte[] raw;

	public SDRInfo(byte[] raw) {
		this.raw = raw;
	}

	public int getRecordCount() {
		return (raw[1] & 0xFF) | (raw[2] & 0xFF) << 8;
	}
}
