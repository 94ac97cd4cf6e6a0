/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: Get System GUID (App 06h/37h) sent outside a session, and tests of the GUID. */
package com.velvera.ipmi;

public class IPMIMessagingCommand {
	/** The 16-byte system GUID, or null when the BMC gives none. */
	public static byte[] getSystemGUIDByIP(String ip) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		IPMIMessage response = IPMIVersion.sendSessionless(config, IPMIMessage.request(IPMICommand.NETFN_APP, 0x37), 2);
		if (response == null || response.completionCode != 0 || response.data.length < 16) {
			return null;
		}
		return response.data;
	}

	/*
	 * The tests below would tell particular controller families apart by their GUIDs. This library knows no such
	 * GUID pattern, so no GUID is classified as any of them.
	 */
	public static boolean isCMMGUID(byte[] guid) {
		return false;
	}

	public static boolean isPepperconGUID(byte[] guid) {
		return false;
	}

	public static boolean isPepperconNoneKVMGUID(byte[] guid) {
		return false;
	}

	public static boolean isSIMBL(byte[] guid) {
		return false;
	}

	public static boolean isOSAGUID(byte[] guid) {
		return false;
	}
}
