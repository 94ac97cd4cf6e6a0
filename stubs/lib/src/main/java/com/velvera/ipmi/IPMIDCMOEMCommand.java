/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: Node Manager commands used for power management (NetFn 2Eh: C0h, C7h, C8h, CAh, D1h, D2h) and the ME firmware update entry points. */
package com.velvera.ipmi;

import java.io.IOException;

public class IPMIDCMOEMCommand extends IPMICommand {
	public static class NodeManagerVersion {
		public int nodeManagerVersion;
		public int majorFirmwareRevision;
		public byte minorFirmwareRevision;
	}

	/** A Get NM Statistics response; two-byte values and the period MSB first, the timestamp LSB first. */
	public static class NodeManagerStatistics {
		public byte[] current;
		public byte[] minimum;
		public byte[] maximum;
		public byte[] average;
		public byte[] timeStamp;
		public byte[] statisticsReportingPeriod;
		/** Bit 4 policy/global enabled, bit 5 operational, bit 6 measuring, bit 7 activated. */
		public byte domainIdAndPolicyState;
	}

	/** Progress of a firmware update. */
	public interface Progress {
		void left(long milliseconds);

		void message(String message);

		void setValue(int percent);
	}

	/** The version block of one module of a firmware image. */
	public static class ModuleEntryType {
		public byte[] majorVersion = new byte[0];
		public byte[] minorVersion = new byte[0];
	}

	/** An ME firmware image on disk. */
	public class FirmwareFile {
		private final String path;
		public ModuleEntryType[] moduleEntryTypes = new ModuleEntryType[0];

		FirmwareFile(String path) {
			this.path = path;
		}

		/** The image layout is the ME vendor's and is not known here, so no image is read. */
		public void getAllHeader() throws IOException {
			throw new IOException("Cannot read the module headers of " + path
					+ ": the ME firmware image format is not supported by this IPMI library");
		}
	}

	private Progress progress;

	public IPMIDCMOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public NodeManagerVersion getNodeManagerVersion() throws IPMIException {
		byte[] r = nmRequest(0xCA);
		NodeManagerVersion version = new NodeManagerVersion();
		version.nodeManagerVersion = r[3] & 0xFF;
		version.majorFirmwareRevision = r[6] & 0xFF;
		version.minorFirmwareRevision = r[7];
		return version;
	}

	/** mode 1 = global power statistics; policy -1 (FFh) is ignored by the ME for mode 1. */
	public NodeManagerStatistics getNodeManagerStatistics(byte mode, byte domain, byte policy) throws IPMIException {
		byte[] r = nmRequest(0xC8, mode, (byte) (domain & 0x0F), policy);
		NodeManagerStatistics s = new NodeManagerStatistics();
		s.current = msbFirst(r, 3, 2);
		s.minimum = msbFirst(r, 5, 2);
		s.maximum = msbFirst(r, 7, 2);
		s.average = msbFirst(r, 9, 2);
		s.timeStamp = new byte[] { r[11], r[12], r[13], r[14] };
		s.statisticsReportingPeriod = msbFirst(r, 15, 4);
		s.domainIdAndPolicyState = r[19];
		return s;
	}

	public void resetNodeManagerStatistics(byte mode, byte domain, byte policy) throws IPMIException {
		nmRequest(0xC7, mode, (byte) (domain & 0x0F), policy);
	}

	/** flags bits 2..0: 0 global disable, 1 global enable, 2/3 domain, 4/5 policy. */
	public void enableDisableNodeManagerPolicyControl(byte flags, byte domain, byte policy) throws IPMIException {
		nmRequest(0xC0, flags, (byte) (domain & 0x0F), policy);
	}

	/** [0] P-state, [1] T-state currently allowed. */
	public byte[] getMaxAllowedCPU_P_T_State(byte domain) throws IPMIException {
		byte[] r = nmRequest(0xD1, domain);
		return new byte[] { r[3], r[4] };
	}

	/** [0] number of P-states, [1] number of T-states. */
	public byte[] getNumberOf_P_T_StateRequest(byte domain) throws IPMIException {
		byte[] r = nmRequest(0xD2, domain);
		return new byte[] { r[3], r[4] };
	}

	public FirmwareFile createFirmwareFile(String path) {
		return new FirmwareFile(path);
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	/** Not supported: the update flow of the ME firmware is the ME vendor's own and is not known here. */
	public void flashFlow(String file) throws Exception {
		if (progress != null) {
			progress.message(file);
		}
		throw new UnsupportedOperationException("ME firmware update is not supported by this IPMI library");
	}

	private static byte[] msbFirst(byte[] r, int offset, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = r[offset + length - 1 - i];
		}
		return b;
	}
}
