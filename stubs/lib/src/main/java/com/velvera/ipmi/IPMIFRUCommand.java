/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: FRU inventory of device 0 (Storage 0Ah/10h, 11h). */
package com.velvera.ipmi;

public class IPMIFRUCommand extends IPMICommand {
	public IPMIFRUCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public FRUInfo getFRUData() throws IPMIException {
		byte[] info = request(NETFN_STORAGE, 0x10, (byte) 0);
		int size = (info[0] & 0xFF) | (info[1] & 0xFF) << 8;
		byte[] data = new byte[size];
		for (int offset = 0; offset < size;) {
			int count = Math.min(16, size - offset);
			byte[] r = request(NETFN_STORAGE, 0x11, (byte) 0, (byte) offset, (byte) (offset >> 8), (byte) count);
			int got = Math.min(r[0] & 0xFF, r.length - 1);
			if (got <= 0) {
				break;
			}
			System.arraycopy(r, 1, data, offset, Math.min(got, size - offset));
			offset += got;
		}
		return new FRUInfo(data);
	}
}
