/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: a way to send one IPMI request. */
package com.velvera.ipmi;

public interface IPMIInterface {
	/**
	 * Sends the request and waits for its response. Returns null when no response came.
	 */
	IPMIMessage send(IPMIMessage request);
}
