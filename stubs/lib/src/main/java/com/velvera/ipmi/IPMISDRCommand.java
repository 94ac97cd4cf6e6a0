/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: SDR repository (Storage 0Ah/20h, 22h, 23h) and sensor readings (S/E 04h/2Dh). */
package com.velvera.ipmi;

import java.util.ArrayList;

public class IPMISDRCommand extends IPMICommand {
	private static final int CHUNK = 16;

	public IPMISDRCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public SDRInfo getSDRInfo() throws IPMIException {
		return new SDRInfo(request(NETFN_STORAGE, 0x20));
	}

	/** Every record of the repository, raw, in repository order (at most limit records). */
	public ArrayList<byte[]> getAllRecords(int limit) throws IPMIException {
		ArrayList<byte[]> records = new ArrayList<byte[]>();
		int reservation = reserve();
		int recordId = 0;
		while (recordId != 0xFFFF && records.size() < limit) {
			byte[] header;
			try {
				header = read(reservation, recordId, 0, 5);
			} catch (IPMIException e) {
				if (e.getCompletionCode() != 0xC5) {
					throw e;
				}
				reservation = reserve();
				continue;
			}
			int next = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
			int length = 5 + (header[6] & 0xFF);
			byte[] record = new byte[length];
			System.arraycopy(header, 2, record, 0, 5);
			for (int offset = 5; offset < length; offset += CHUNK) {
				byte[] part = read(reservation, recordId, offset, Math.min(CHUNK, length - offset));
				System.arraycopy(part, 2, record, offset, Math.min(part.length - 2, length - offset));
			}
			records.add(record);
			recordId = next;
		}
		return records;
	}

	/** The Intel Node Manager discovery OEM SDR, or null when the repository has none. */
	public SDRRecordC0h_NMOEMSDR getNMSDR() throws IPMIException {
		for (byte[] record : getAllRecords(0xFFFF)) {
			SDRRecordC0h_NMOEMSDR nm = new SDRRecordC0h_NMOEMSDR(record);
			if (nm.isNMOEMSDR()) {
				return nm;
			}
		}
		return null;
	}

	/** Get Sensor Reading data: reading, flags, state bits 0-7, state bits 8-14 (the last two optional). */
	public byte[] getSensorReading(byte sensorNumber) throws IPMIException {
		return request(NETFN_SENSOR, 0x2D, sensorNumber);
	}

	private int reserve() throws IPMIException {
		byte[] r = request(NETFN_STORAGE, 0x22);
		return (r[0] & 0xFF) | (r[1] & 0xFF) << 8;
	}

	private byte[] read(int reservation, int recordId, int offset, int count) throws IPMIException {
		byte[] r = request(NETFN_STORAGE, 0x23, (byte) reservation, (byte) (reservation >> 8), (byte) recordId,
				(byte) (recordId >> 8), (byte) offset, (byte) count);
		if (r.length < 2 + count) {
			throw new IPMIException("Short SDR read", null);
		}
		return r;
	}
}
