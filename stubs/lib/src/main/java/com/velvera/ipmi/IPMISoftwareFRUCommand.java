/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: the BMC's software FRU, where node product keys are stored: one index entry and 256 bytes per slot (OEM, see OemCommand). */
package com.velvera.ipmi;

public class IPMISoftwareFRUCommand extends IPMICommand {
	private static final int CHUNK = 32;

	public enum Type {
		NotSupported, Legacy, HSM
	}

	public IPMISoftwareFRUCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public Type getActivationType() {
		try {
			byte[] r = request(NETFN_OEM, OemCommand.SWFRU_INFO);
			switch (r[0]) {
			case 1: return Type.Legacy;
			case 2: return Type.HSM;
			default: return Type.NotSupported;
			}
		} catch (IPMIException e) {
			return Type.NotSupported;
		}
	}

	/** True when the BMC has software FRU slots. */
	public boolean checkIfSoftwareFRUExist() throws IPMIException {
		return getNumberOfSlots() > 0;
	}

	public int getNumberOfSlots() throws IPMIException {
		return request(NETFN_OEM, OemCommand.SWFRU_INFO)[1] & 0xFF;
	}

	public int getNumberOfUsedSlots() throws IPMIException {
		return request(NETFN_OEM, OemCommand.SWFRU_INFO)[2] & 0xFF;
	}

	/** The software id stored in the slot's index entry (FFh or 0 = empty). */
	public byte readSoftwareFRUIndexByID(byte location) throws IPMIException {
		return request(NETFN_OEM, OemCommand.SWFRU_READ_INDEX, location)[0];
	}

	public void writeSoftwareFRUIndexByID(byte zero, byte location, byte[] indexEntry) throws IPMIException {
		request(NETFN_OEM, OemCommand.SWFRU_WRITE_INDEX, zero, location, indexEntry[0]);
	}

	public byte[] readSoftwareFRUByID(byte location) throws IPMIException {
		byte[] fru = new byte[OemCommand.SWFRU_SLOT_SIZE];
		for (int offset = 0; offset < fru.length; offset += CHUNK) {
			byte[] r = request(NETFN_OEM, OemCommand.SWFRU_READ, location, (byte) offset, (byte) CHUNK);
			System.arraycopy(r, 0, fru, offset, Math.min(CHUNK, r.length));
		}
		return fru;
	}

	public void writeSoftwareFRUByID(byte location, byte[] fru) throws IPMIException {
		for (int offset = 0; offset < fru.length; offset += CHUNK) {
			int count = Math.min(CHUNK, fru.length - offset);
			byte[] data = new byte[2 + count];
			data[0] = location;
			data[1] = (byte) offset;
			System.arraycopy(fru, offset, data, 2, count);
			request(NETFN_OEM, OemCommand.SWFRU_WRITE, data);
		}
	}
}
