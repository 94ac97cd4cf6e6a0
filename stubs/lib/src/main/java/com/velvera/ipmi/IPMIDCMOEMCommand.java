/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: Node Manager commands used for power management (NetFn 2Eh: C0h, C7h, C8h, CAh, D1h, D2h) and the ME firmware update (an image format and commands of this library's own). */
package com.velvera.ipmi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.CRC32;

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

	/** One module entry of a firmware image header: its version as read from the entry. */
	public static class ModuleEntryType {
		public byte[] majorVersion = new byte[0];
		public byte[] minorVersion = new byte[0];
	}

	/**
	 * A firmware image for the ME, in this library's own format (numbers LSB first): "MEFW", header version 1,
	 * module count n, two reserved bytes; n module entries of 12 bytes (type, major, minor, reserved, data offset
	 * (4), data length (4)); the module data; and last the CRC-32 of everything before it (4). The file version is
	 * that of the first module, which the ME reports after the update.
	 */
	public static class FirmwareFile {
		private static final int HEADER = 8;
		private static final int ENTRY = 12;

		private final String path;
		private byte[] image;
		public ModuleEntryType[] moduleEntryTypes = new ModuleEntryType[0];

		FirmwareFile(String path) {
			this.path = path;
		}

		/** Reads the file and its module entries; throws when it is no valid image. */
		public void getAllHeader() throws IOException {
			image = Files.readAllBytes(Paths.get(path));
			moduleEntryTypes = readHeader(image);
		}

		/** The module entries of a whole image, checked against the image's length and CRC. */
		public static ModuleEntryType[] readHeader(byte[] image) throws IOException {
			if (image.length < HEADER + ENTRY + 4 || image[0] != 'M' || image[1] != 'E' || image[2] != 'F'
					|| image[3] != 'W' || image[4] != 1) {
				throw new IOException("Not a firmware image (no MEFW version 1 header)");
			}
			int count = image[5] & 0xFF;
			int end = image.length - 4;
			if (count == 0 || HEADER + count * ENTRY > end) {
				throw new IOException("Firmware image header: bad module count " + count);
			}
			CRC32 crc = new CRC32();
			crc.update(image, 0, end);
			if ((int) crc.getValue() != Rmcp.le32(image, end)) {
				throw new IOException("Firmware image: CRC-32 mismatch");
			}
			ModuleEntryType[] modules = new ModuleEntryType[count];
			for (int i = 0; i < count; i++) {
				int at = HEADER + i * ENTRY;
				long offset = Rmcp.le32(image, at + 4) & 0xFFFFFFFFL;
				long length = Rmcp.le32(image, at + 8) & 0xFFFFFFFFL;
				if (offset < HEADER + count * ENTRY || offset + length > end) {
					throw new IOException("Firmware image: module " + (i + 1) + " lies outside the file");
				}
				modules[i] = new ModuleEntryType();
				modules[i].majorVersion = new byte[] { image[at + 1] };
				modules[i].minorVersion = new byte[] { image[at + 2] };
			}
			return modules;
		}
	}

	/** This library's own ME firmware update commands (NetFn 2Eh, after the IANA number). Start: image length (4);
	 * response the largest block the ME takes. Write: offset (4), data. Finish: the ME checks and runs the image. */
	public static final int FIRMWARE_UPDATE_START = 0xA0;
	public static final int FIRMWARE_UPDATE_WRITE = 0xA1;
	public static final int FIRMWARE_UPDATE_FINISH = 0xA2;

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

	/** Writes a firmware image to the ME block by block and has the ME check and run it. */
	public void flashFlow(String file) throws Exception {
		message("Reading " + file);
		FirmwareFile firmware = createFirmwareFile(file);
		firmware.getAllHeader();
		byte[] image = firmware.image;
		message("Starting the update");
		byte[] r = nmRequest(FIRMWARE_UPDATE_START, Rmcp.le32(image.length));
		int block = r.length > 3 ? r[3] & 0xFF : 0;
		if (block == 0) {
			throw new IPMIException("The ME takes no firmware blocks", null);
		}
		message("Writing the image");
		long start = System.currentTimeMillis();
		for (int offset = 0; offset < image.length; offset += block) {
			byte[] chunk = Arrays.copyOfRange(image, offset, Math.min(image.length, offset + block));
			byte[] data = new byte[4 + chunk.length];
			System.arraycopy(Rmcp.le32(offset), 0, data, 0, 4);
			System.arraycopy(chunk, 0, data, 4, chunk.length);
			nmRequest(FIRMWARE_UPDATE_WRITE, data);
			int done = offset + chunk.length;
			if (progress != null) {
				progress.setValue((int) (done * 99L / image.length));
				progress.left((System.currentTimeMillis() - start) * (image.length - done) / done);
			}
		}
		message("Activating the new firmware");
		nmRequest(FIRMWARE_UPDATE_FINISH);
		if (progress != null) {
			progress.setValue(100);
		}
	}

	private void message(String text) {
		if (progress != null) {
			progress.message(text);
		}
	}

	private static byte[] msbFirst(byte[] r, int offset, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = r[offset + length - 1 - i];
		}
		return b;
	}
}
