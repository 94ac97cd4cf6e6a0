/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: power supplies read over PMBus, through Master Write-Read (App 06h/52h) on a private I2C bus or by PSU index (OEM, see OemCommand.PSU_READ). */
package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IPMII2CPMBusCommand extends IPMICommand {
	private static final int STATUS_WORD = 0x79;
	private static final int VOUT_MODE = 0x20;
	private static final int READ_VIN = 0x88;
	private static final int READ_IIN = 0x89;
	private static final int READ_VOUT = 0x8B;
	private static final int READ_IOUT = 0x8C;
	private static final int READ_TEMPERATURE_1 = 0x8D;
	private static final int READ_TEMPERATURE_2 = 0x8E;
	private static final int READ_FAN_SPEED_1 = 0x90;
	private static final int READ_FAN_SPEED_2 = 0x91;
	private static final int READ_POUT = 0x96;
	private static final int READ_PIN = 0x97;
	private static final int PMBUS_REVISION = 0x98;
	private static final int MFR_MODEL = 0x9A;
	private static final int MFR_REVISION = 0x9B;
	private static final int MFR_SERIAL = 0x9E;
	private static final int FIRST_PSU_ADDRESS = 0xB0;
	private static final int PSU_ADDRESSES = 8;

	/** What one PSU reports. */
	public class PMBusHealth {
		public boolean isPwsModuleNumber;
		public boolean isFan2;
		private int status;
		private double acInputVoltage, acInputCurrent, dcOutputVoltage, dcOutputCurrent;
		private int acInputPower, dcOutputPower, temperature1, temperature2;
		private double fan1, fan2;
		private String pmbusRevision = "", serialNumber = "", moduleNumber = "", revision = "";

		public int getACInputPower() { return acInputPower; }
		public double getACInputVoltage() { return acInputVoltage; }
		public double getACInputCurrent() { return acInputCurrent; }
		public double getDC12VOutputVoltage() { return dcOutputVoltage; }
		public double getDC12VOutputCurrent() { return dcOutputCurrent; }
		public int getDC12VOutputPower() { return dcOutputPower; }
		public int getTemperature1() { return temperature1; }
		public int getTemperature2() { return temperature2; }
		public double getFan1() { return fan1; }
		public double getFan2() { return fan2; }
		public String getPMBusRevision() { return pmbusRevision; }
		public String getPWSSerialNumber() { return serialNumber; }
		public String getPWSModuleNumber() { return moduleNumber; }
		public String getPWSRevision() { return revision; }

		/** "OK", or the faults of STATUS_WORD. */
		public String getStatus() {
			if ((status & 0xFFFF) == 0) {
				return "OK";
			}
			String[] bits = { "NONE OF THE ABOVE", "CML", "TEMPERATURE", "VIN_UV", "IOUT_OC", "VOUT_OV", "OFF", "BUSY",
					"UNKNOWN", "OTHER", "FANS", "POWER_GOOD#", "MFR", "INPUT", "IOUT/POUT", "VOUT" };
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				if ((status & (1 << i)) != 0) {
					sb.append(sb.length() > 0 ? ", " : "").append(bits[i]);
				}
			}
			return sb.toString();
		}

		public String doubleToString(double value) {
			return String.format("%.2f", value);
		}
	}

	public boolean isUseOEMPsuCmd;
	private int busID;
	private byte slaveAddr;
	private byte psuIndex;
	private byte[] availableSlaveAddrs;
	private byte[] availablePsuIndexs;

	public IPMII2CPMBusCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Finds the private bus (bus type 1, channel 0) that has a PSU on it; busID stays 0 when none has. */
	public void detectBusID() {
		busID = 0;
		for (int bus = 0; bus < 8 && busID == 0; bus++) {
			int busByte = (bus << 1) | 1;
			for (int i = 0; i < PSU_ADDRESSES; i++) {
				try {
					masterWriteRead(busByte, FIRST_PSU_ADDRESS + 2 * i, PMBUS_REVISION, 1);
					busID = busByte;
					break;
				} catch (IPMIException e) {
					if (e.getCompletionCode() == 0xC1 || e.getCompletionCode() == -1) {
						return;
					}
				}
			}
		}
	}

	/** True when the BMC answers the read-by-PSU-index command. */
	public boolean checkOEMGetPSUInfoCommand() throws IPMIException {
		try {
			request(NETFN_OEM, OemCommand.PSU_READ, (byte) 1, (byte) PMBUS_REVISION, (byte) 1);
			return true;
		} catch (IPMIException e) {
			if (e.getCompletionCode() == 0xC1 || e.getCompletionCode() == 0xC0 || e.getCompletionCode() == -1) {
				return false;
			}
			return true;
		}
	}

	public void detectSlaveAddress() {
		if (busID == 0) {
			return;
		}
		List<Byte> found = new ArrayList<Byte>();
		for (int i = 0; i < PSU_ADDRESSES; i++) {
			try {
				masterWriteRead(busID, FIRST_PSU_ADDRESS + 2 * i, PMBUS_REVISION, 1);
				found.add((byte) (FIRST_PSU_ADDRESS + 2 * i));
			} catch (IPMIException e) {
				// nothing at this address
			}
		}
		availableSlaveAddrs = toArray(found);
	}

	public void detectSlaveAddressWithPsuIndex() {
		List<Byte> indexes = new ArrayList<Byte>();
		List<Byte> addresses = new ArrayList<Byte>();
		for (int index = 1; index <= PSU_ADDRESSES; index++) {
			try {
				request(NETFN_OEM, OemCommand.PSU_READ, (byte) index, (byte) PMBUS_REVISION, (byte) 1);
				indexes.add((byte) index);
				addresses.add((byte) (FIRST_PSU_ADDRESS + 2 * (index - 1)));
			} catch (IPMIException e) {
				// no PSU with this index
			}
		}
		if (!indexes.isEmpty() && busID == 0) {
			busID = 1;
		}
		availablePsuIndexs = toArray(indexes);
		availableSlaveAddrs = toArray(addresses);
	}

	public int getBusID() {
		return busID;
	}

	public byte[] getAvailableSlaveAddrs() {
		return availableSlaveAddrs;
	}

	public byte[] getAvailablePsuIndexs() {
		return availablePsuIndexs;
	}

	/** Module number of a PSU address (B0h = 1, B2h = 2 ...), 0 for other addresses. */
	public int getModule(byte slaveAddr) {
		int a = slaveAddr & 0xFF;
		return a >= FIRST_PSU_ADDRESS && a < FIRST_PSU_ADDRESS + 2 * PSU_ADDRESSES ? (a - FIRST_PSU_ADDRESS) / 2 + 1 : 0;
	}

	public void setSlaveAddr(byte slaveAddr) {
		this.slaveAddr = slaveAddr;
	}

	public void setPsuIndex(byte psuIndex) {
		this.psuIndex = psuIndex;
	}

	public PMBusHealth getAll() throws IPMIException {
		PMBusHealth h = new PMBusHealth();
		h.status = word(STATUS_WORD);
		h.acInputVoltage = linear11(word(READ_VIN));
		h.acInputCurrent = linear11(word(READ_IIN));
		int exponent = read(VOUT_MODE, 1)[0] & 0x1F;
		exponent = exponent >= 16 ? exponent - 32 : exponent;
		h.dcOutputVoltage = word(READ_VOUT) * Math.pow(2, exponent);
		h.dcOutputCurrent = linear11(word(READ_IOUT));
		h.temperature1 = (int) Math.round(linear11(word(READ_TEMPERATURE_1)));
		h.temperature2 = (int) Math.round(linear11(word(READ_TEMPERATURE_2)));
		h.fan1 = linear11(word(READ_FAN_SPEED_1));
		try {
			h.fan2 = linear11(word(READ_FAN_SPEED_2));
			h.isFan2 = true;
		} catch (IPMIException e) {
			h.isFan2 = false;
		}
		h.dcOutputPower = (int) Math.round(linear11(word(READ_POUT)));
		h.acInputPower = (int) Math.round(linear11(word(READ_PIN)));
		int revision = read(PMBUS_REVISION, 1)[0] & 0xFF;
		h.pmbusRevision = "Part I " + ((revision >> 4) + 1) + ".0, Part II " + ((revision & 0x0F) + 1) + ".0";
		h.serialNumber = block(MFR_SERIAL);
		try {
			h.moduleNumber = block(MFR_MODEL);
			h.isPwsModuleNumber = true;
		} catch (IPMIException e) {
			h.isPwsModuleNumber = false;
		}
		h.revision = block(MFR_REVISION);
		return h;
	}

	private byte[] read(int command, int count) throws IPMIException {
		if (isUseOEMPsuCmd) {
			return request(NETFN_OEM, OemCommand.PSU_READ, psuIndex, (byte) command, (byte) count);
		}
		return masterWriteRead(busID, slaveAddr & 0xFF, command, count);
	}

	private int word(int command) throws IPMIException {
		byte[] r = read(command, 2);
		return (r[0] & 0xFF) | (r[1] & 0xFF) << 8;
	}

	private String block(int command) throws IPMIException {
		byte[] r = read(command, 32);
		int length = Math.min(r[0] & 0xFF, r.length - 1);
		return new String(r, 1, length, StandardCharsets.ISO_8859_1);
	}

	private byte[] masterWriteRead(int busByte, int address, int command, int count) throws IPMIException {
		byte[] r = request(NETFN_APP, 0x52, (byte) busByte, (byte) address, (byte) count, (byte) command);
		if (r.length < count && count != 32) {
			throw new IPMIException("Short PMBus read", null);
		}
		return r;
	}

	/** PMBus LINEAR11: 5-bit signed exponent, 11-bit signed mantissa. */
	private static double linear11(int word) {
		int exponent = (word >> 11) & 0x1F;
		exponent = exponent >= 16 ? exponent - 32 : exponent;
		int mantissa = word & 0x7FF;
		mantissa = mantissa >= 1024 ? mantissa - 2048 : mantissa;
		return mantissa * Math.pow(2, exponent);
	}

	private static byte[] toArray(List<Byte> list) {
		if (list.isEmpty()) {
			return null;
		}
		byte[] b = new byte[list.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = list.get(i);
		}
		return b;
	}
}
