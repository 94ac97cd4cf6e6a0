/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: asks a BMC (before any session) what it supports and gives a session controller for it. */
package com.velvera.ipmi;

public class IPMIVersion {
	public static final int IPMI15_RMCP = 0;
	public static final int IPMI20_RMCP = 1;
	public static final int IPMI20_RMCPPLUS = 2;
	public static final int UNKNOWN = 121;

	/** Returns null when the BMC does not answer Get Channel Authentication Capabilities. */
	public static ISessionController getSessionController(IPMIInterfaceConfig config) {
		byte[] capabilities = getChannelAuthenticationCapabilities(config, false);
		if (capabilities == null || capabilities.length < 2) {
			return null;
		}
		return new LanSessionController(capabilities[1] & 0x3F);
	}

	public static int checkIPMIVersion(IPMIInterfaceConfig config) {
		byte[] capabilities = getChannelAuthenticationCapabilities(config, true);
		if (capabilities == null) {
			capabilities = getChannelAuthenticationCapabilities(config, false);
		}
		if (capabilities == null || capabilities.length < 2) {
			return UNKNOWN;
		}
		if ((capabilities[1] & 0x80) == 0 || capabilities.length < 4) {
			return IPMI15_RMCP;
		}
		boolean v15 = (capabilities[3] & 0x01) != 0;
		boolean v20 = (capabilities[3] & 0x02) != 0;
		if (v20) {
			return v15 ? IPMI20_RMCP : IPMI20_RMCPPLUS;
		}
		return IPMI15_RMCP;
	}

	/** Get Channel Authentication Capabilities (App 06h/38h) on this channel, sent outside a session. */
	static byte[] getChannelAuthenticationCapabilities(IPMIInterfaceConfig config, boolean extended) {
		IPMIMessage response = sendSessionless(config, IPMIMessage.request(IPMICommand.NETFN_APP, 0x38,
				(byte) (extended ? 0x8E : 0x0E), config.getPrivilege()), 2);
		if (response == null || response.completionCode != 0) {
			return null;
		}
		return response.data;
	}

	static IPMIMessage sendSessionless(IPMIInterfaceConfig config, IPMIMessage request, int tries) {
		if (config == null || config.getIp() == null) {
			return null;
		}
		LanSession session = null;
		try {
			session = new LanSession(config.getIp(), config.getPort());
			return session.transact(request, tries);
		} catch (Exception e) {
			return null;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
}
