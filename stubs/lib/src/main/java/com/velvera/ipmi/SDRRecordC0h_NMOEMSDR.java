/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: the Intel Node Manager discovery OEM SDR (type C0h, IANA 000157h, subtype 0Dh). */
package com.velvera.ipmi;

public class SDRRecordC0h_NMOEMSDR {
	private final byte[] raw;

	public SDRRecordC0h_NMOEMSDR(byte[] raw) {
		this.raw = raw;
	}

	public boolean isNMOEMSDR() {
		return raw.length >= 13 && (raw[3] & 0xFF) == 0xC0 && raw[5] == 0x57 && raw[6] == 0x01 && raw[7] == 0x00
				&& raw[8] == 0x0D;
	}

	/** Node Manager runs on a controller other than the BMC, reached over IPMB. */
	public boolean isIPMB() {
		return isNMOEMSDR() && (getSlaveAddress() & 0xFF) != Rmcp.BMC_ADDRESS;
	}

	public byte getSlaveAddress() {
		return raw[10];
	}

	public byte getChannel() {
		return (byte) ((raw[11] >> 4) & 0x0F);
	}

	public String toString() {
		if (!isNMOEMSDR()) {
			return "\tNot a Node Manager OEM SDR\n";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("\tRecord ID = ").append((raw[0] & 0xFF) | (raw[1] & 0xFF) << 8).append("\n");
		sb.append("\tRecord Type = C0h (OEM), Manufacturer ID = 000157h, Subtype = 0Dh\n");
		sb.append("\tVersion = ").append(raw[9] & 0xFF).append("\n");
		sb.append("\tNode Manager Slave Address = ").append(ByteUtility.byteToHex(getSlaveAddress())).append("h\n");
		sb.append("\tNode Manager Channel = ").append(getChannel()).append("\n");
		if (raw.length >= 17) {
			sb.append("\tHealth Event Sensor = ").append(ByteUtility.byteToHex(raw[12])).append("h\n");
			sb.append("\tException Event Sensor = ").append(ByteUtility.byteToHex(raw[13])).append("h\n");
			sb.append("\tOperational Capabilities Sensor = ").append(ByteUtility.byteToHex(raw[14])).append("h\n");
			sb.append("\tAlert Threshold Exceeded Sensor = ").append(ByteUtility.byteToHex(raw[15])).append("h\n");
		}
		return sb.toString();
	}
}
