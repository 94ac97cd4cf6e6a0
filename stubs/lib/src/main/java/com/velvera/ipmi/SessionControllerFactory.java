/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: opens a session and hands it to a command. */
package com.velvera.ipmi;

public class SessionControllerFactory {
	/** Returns null when the BMC can't be reached or the login fails. */
	public static ISessionController createSessionController(IPMIInterfaceConfig config, IPMICommand command) {
		ISessionController controller = IPMIVersion.getSessionController(config);
		if (controller == null) {
			return null;
		}
		IPMIInterface session = controller.startup(config);
		if (session == null) {
			return null;
		}
		command.setIPMIInterface(session);
		return controller;
	}
}
