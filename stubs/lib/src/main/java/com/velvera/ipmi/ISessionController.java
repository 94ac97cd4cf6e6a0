/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: opens and closes one session. */
package com.velvera.ipmi;

public interface ISessionController {
	/** Logs in; returns null when the login is refused or gets no answer. */
	IPMIInterface startup(IPMIInterfaceConfig config);

	void closeSession();
}
