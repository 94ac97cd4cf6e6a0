/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: Intel Node Manager 2.0 commands (NetFn 2Eh) to the ME, its Get Device ID / Self Test, and the DCMI power and inlet temperature readings of the BMC. */
package com.velvera.ipmi;

public class IPMINM20Command extends IPMICommand {
	public static class NodeManagerVersion {
		/** 1 = 1.0, 2 = 1.5, 3 = 2.0, 4 = 2.5, 5 = 3.0 ... */
		public int nodeManagerVersion;
	}

	/** A Get NM Policy response; multi-byte values LSB first. */
	public static class NodeManagerPolicy {
		public byte domainIDAndPolicyState;
		public byte policyAndTriggerType;
		public byte policyException;
		public byte[] powerLimit = new byte[2];
		public byte[] correctionTimeLimit = new byte[4];
		public byte[] policyTriggerLimit = new byte[2];
		public byte[] statisticsReportingPeriod = new byte[2];
		public byte[] raw;
	}

	public IPMINM20Command(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public NodeManagerVersion getNodeManagerVersion() throws IPMIException {
		byte[] r = nmRequest(0xCA);
		NodeManagerVersion version = new NodeManagerVersion();
		version.nodeManagerVersion = r[3] & 0xFF;
		return version;
	}

	public DeviceInfo getDeviceID() throws IPMIException {
		return new DeviceInfo(request(NETFN_APP, 0x01));
	}

	public byte[] getSelfTestResults() throws IPMIException {
		return request(NETFN_APP, 0x04);
	}

	public String selfTestResultToString(byte[] result) {
		if (result == null || result.length < 2) {
			return "No self test result";
		}
		switch (result[0] & 0xFF) {
		case 0x55: return "No error. All Self Tests Passed.";
		case 0x56: return "Self Test function not implemented in this controller.";
		case 0x57: return "Corrupted or inaccessible data or devices (" + ByteUtility.byteToHex(result[1]) + "h)";
		case 0x58: return "Fatal hardware error (" + ByteUtility.byteToHex(result[1]) + "h)";
		default: return "Device-specific failure " + ByteUtility.byteToHex(result[0]) + "h " + ByteUtility.byteToHex(result[1]) + "h";
		}
	}

	/**
	 * Throws IPMIException with completion code 80h when the policy id is not valid; its data then holds the
	 * next valid policy id at [3] and the number of policies of the domain at [4].
	 */
	public NodeManagerPolicy getNodeManagerPolicy(byte domainId, byte policyId) throws IPMIException {
		byte[] r = nmRequest(0xC2, (byte) (domainId & 0x0F), policyId);
		NodeManagerPolicy policy = new NodeManagerPolicy();
		policy.raw = r;
		policy.domainIDAndPolicyState = r[3];
		policy.policyAndTriggerType = r[4];
		policy.policyException = r[5];
		System.arraycopy(r, 6, policy.powerLimit, 0, 2);
		System.arraycopy(r, 8, policy.correctionTimeLimit, 0, 4);
		System.arraycopy(r, 12, policy.policyTriggerLimit, 0, 2);
		System.arraycopy(r, 14, policy.statisticsReportingPeriod, 0, 2);
		return policy;
	}

	/** Current system power in watts: DCMI Get Power Reading (2Ch/02h), sent to the BMC itself. */
	public int oemGetPowerConsumption() throws IPMIException {
		byte[] r = request(NETFN_GROUP, 0x02, (byte) 0xDC, (byte) 0x01, (byte) 0, (byte) 0);
		return (r[1] & 0xFF) | (r[2] & 0xFF) << 8;
	}

	/** Inlet temperature in degrees C: DCMI Get Temperature Readings (2Ch/10h), entity 40h. */
	public int oemGetInletTemperature() throws IPMIException {
		byte[] r = request(NETFN_GROUP, 0x10, (byte) 0xDC, (byte) 0x01, (byte) 0x40, (byte) 0, (byte) 0);
		if (r.length < 5 || r[2] == 0) {
			throw new IPMIException("No inlet temperature reading", null);
		}
		int t = r[3] & 0x7F;
		return (r[3] & 0x80) != 0 ? -t : t;
	}
}
