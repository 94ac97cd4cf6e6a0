/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: logs in to a BMC with an IPMI v1.5 LAN session and closes it. */
package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class LanSessionController implements ISessionController {
	private final int supportedAuthTypes;
	private LanSession session;

	public LanSessionController(int supportedAuthTypes) {
		this.supportedAuthTypes = supportedAuthTypes;
	}

	public synchronized IPMIInterface startup(IPMIInterfaceConfig config) {
		closeSession();
		int authType;
		if ((supportedAuthTypes & (1 << Rmcp.AUTH_MD5)) != 0) {
			authType = Rmcp.AUTH_MD5;
		} else if ((supportedAuthTypes & (1 << Rmcp.AUTH_PASSWORD)) != 0) {
			authType = Rmcp.AUTH_PASSWORD;
		} else if ((supportedAuthTypes & 1) != 0) {
			authType = Rmcp.AUTH_NONE;
		} else {
			return null;
		}
		LanSession s = null;
		try {
			s = new LanSession(config.getIp(), config.getPort());
			byte[] challengeRequest = new byte[17];
			challengeRequest[0] = (byte) authType;
			byte[] user = config.getUserName().getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(user, 0, challengeRequest, 1, Math.min(16, user.length));
			IPMIMessage r = s.send(IPMIMessage.request(IPMICommand.NETFN_APP, 0x39, challengeRequest));
			if (r == null || r.completionCode != 0 || r.data.length < 20) {
				s.close();
				return null;
			}
			int temporarySessionId = Rmcp.le32(r.data, 0);
			byte[] activate = new byte[22];
			activate[0] = (byte) authType;
			activate[1] = config.getPrivilege();
			System.arraycopy(r.data, 4, activate, 2, 16);
			int initialOutbound = new SecureRandom().nextInt() | 1;
			System.arraycopy(Rmcp.le32(initialOutbound), 0, activate, 18, 4);
			s.beginActivation(authType, temporarySessionId, Rmcp.password16(config.getPassword()));
			r = s.transact(IPMIMessage.request(IPMICommand.NETFN_APP, 0x3A, activate), 2);
			if (r == null || r.completionCode != 0 || r.data.length < 10) {
				s.close();
				return null;
			}
			s.activated(r.data[0] & 0x0F, Rmcp.le32(r.data, 1), Rmcp.le32(r.data, 5));
			session = s;
			r = s.send(IPMIMessage.request(IPMICommand.NETFN_APP, 0x3B, config.getPrivilege()));
			if (r == null || r.completionCode != 0) {
				closeSession();
				return null;
			}
			return s;
		} catch (Exception e) {
			if (s != null) {
				s.close();
			}
			session = null;
			return null;
		}
	}

	public synchronized void closeSession() {
		if (session == null) {
			return;
		}
		session.transact(IPMIMessage.request(IPMICommand.NETFN_APP, 0x3C, Rmcp.le32(session.getSessionId())), 1);
		session.close();
		session = null;
	}
}
