/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: System Event Log (Storage 0Ah/40h, 42h, 43h, 47h, 48h, 49h). */
package com.velvera.ipmi;

import java.util.ArrayList;

public class IPMISELCommand extends IPMICommand {
	public IPMISELCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public SELInfo getSELInfo() throws IPMIException {
		return new SELInfo(request(NETFN_STORAGE, 0x40));
	}

	/** Entries from the first on, at most limit of them. */
	public ArrayList<SELRecord> getSELs(int limit) throws IPMIException {
		ArrayList<SELRecord> records = new ArrayList<SELRecord>();
		int recordId = 0;
		while (recordId != 0xFFFF && records.size() < limit) {
			byte[] r;
			try {
				r = request(NETFN_STORAGE, 0x43, (byte) 0, (byte) 0, (byte) recordId, (byte) (recordId >> 8), (byte) 0,
						(byte) 0xFF);
			} catch (IPMIException e) {
				if (e.getCompletionCode() == 0xCB) {
					break;
				}
				throw e;
			}
			if (r.length < 18) {
				break;
			}
			records.add(new SELRecord(java.util.Arrays.copyOfRange(r, 2, 18)));
			recordId = (r[0] & 0xFF) | (r[1] & 0xFF) << 8;
		}
		return records;
	}

	/** Reserve SEL, then Clear SEL with "CLR" and initiate erase; waits until the erase is done. */
	public void clearSEL() throws IPMIException {
		byte[] reservation = request(NETFN_STORAGE, 0x42);
		byte[] r = request(NETFN_STORAGE, 0x47, reservation[0], reservation[1], (byte) 'C', (byte) 'L', (byte) 'R',
				(byte) 0xAA);
		for (int i = 0; i < 20 && (r[0] & 0x0F) != 0x01; i++) {
			r = request(NETFN_STORAGE, 0x47, reservation[0], reservation[1], (byte) 'C', (byte) 'L', (byte) 'R', (byte) 0);
		}
	}

	/** Seconds since 1970-01-01 (BMC time). */
	public long getSELTime() throws IPMIException {
		byte[] r = request(NETFN_STORAGE, 0x48);
		return Rmcp.le32(r, 0) & 0xFFFFFFFFL;
	}

	public void setSELTime(long seconds) throws IPMIException {
		byte[] t = Rmcp.le32((int) seconds);
		request(NETFN_STORAGE, 0x49, t);
	}
}
