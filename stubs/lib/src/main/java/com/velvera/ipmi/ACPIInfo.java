/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: a Get ACPI Power State response. */
package com.velvera.ipmi;

public class ACPIInfo {
	private final byte[] raw;

	public ACPIInfo(byte[] raw) {
		this.raw = raw;
	}

	public String getSystemStateInfo() {
		if (raw == null || raw.length < 1) {
			return "Unknown";
		}
		switch (raw[0] & 0x7F) {
		case 0x00: return "S0/G0";
		case 0x01: return "S1";
		case 0x02: return "S2";
		case 0x03: return "S3";
		case 0x04: return "S4";
		case 0x05: return "S5/G2";
		case 0x06: return "S4/S5";
		case 0x07: return "G3";
		case 0x08: return "Sleeping";
		case 0x09: return "G1 Sleeping";
		case 0x0A: return "S5 Override";
		case 0x20: return "Legacy On";
		case 0x21: return "Legacy Off";
		default: return "Unknown";
		}
	}
}
