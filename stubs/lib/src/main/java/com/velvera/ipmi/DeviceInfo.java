/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: a Get Device ID response. */
package com.velvera.ipmi;

public class DeviceInfo {
	public byte deviceID;
	public byte deviceRevision;
	/** Bits 6..0 major firmware revision, bit 7 set = update/recovery in progress. */
	public byte firmwareRevision1;
	/** Minor firmware revision, BCD. */
	public byte firmwareRevision2;
	public byte ipmiVersion;
	public byte additionalDeviceSupport;
	public int manufacturerID;
	public int productID;
	public boolean usingAuxiliaryFWVesion;
	public byte[] auxiliaryFirmwareRevisionInfo;

	/** d: the Get Device ID response data (at least 11 bytes). */
	public DeviceInfo(byte[] d) {
		if (d.length < 11) {
			throw new IllegalArgumentException("Get Device ID response too short: " + d.length + " bytes");
		}
		deviceID = d[0];
		deviceRevision = d[1];
		firmwareRevision1 = d[2];
		firmwareRevision2 = d[3];
		ipmiVersion = d[4];
		additionalDeviceSupport = d[5];
		manufacturerID = (d[6] & 0xFF) | (d[7] & 0xFF) << 8 | (d[8] & 0x0F) << 16;
		productID = (d[9] & 0xFF) | (d[10] & 0xFF) << 8;
		if (d.length >= 15) {
			usingAuxiliaryFWVesion = true;
			auxiliaryFirmwareRevisionInfo = new byte[] { d[11], d[12], d[13], d[14] };
		}
	}

	public byte getFirmwareRevision1() {
		return firmwareRevision1;
	}

	public byte getFirmwareRevision2() {
		return firmwareRevision2;
	}

	/** Major IPMI version: 2 for 02h (v2.0), 1 for 51h (v1.5). */
	public int getIPMIVersion() {
		return ipmiVersion & 0x0F;
	}

	public String toNM20ReadableString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\tDevice ID = ").append(ByteUtility.byteToHex(deviceID)).append("h\n");
		sb.append("\tDevice Revision = ").append(deviceRevision & 0x0F).append("\n");
		sb.append("\tProvides Device SDRs = ").append((deviceRevision & 0x80) != 0).append("\n");
		sb.append("\tFirmware Revision = ").append(firmwareRevision1 & 0x7F).append('.')
				.append(ByteUtility.byteToHex(firmwareRevision2)).append("\n");
		sb.append("\tDevice Available = ").append((firmwareRevision1 & 0x80) == 0 ? "normal operation" : "update in progress")
				.append("\n");
		sb.append("\tIPMI Version = ").append(ipmiVersion & 0x0F).append('.').append((ipmiVersion >> 4) & 0x0F).append("\n");
		sb.append("\tAdditional Device Support = ").append(ByteUtility.byteToHex(additionalDeviceSupport)).append("h\n");
		sb.append("\tManufacturer ID = ").append(manufacturerID).append("\n");
		sb.append("\tProduct ID = ").append(productID).append("\n");
		if (usingAuxiliaryFWVesion) {
			sb.append("\tAuxiliary Firmware Revision = ").append(ByteUtility.bytesToHex(auxiliaryFirmwareRevisionInfo))
					.append("\n");
		}
		return sb.toString();
	}
}
