/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: a request that got no response or a completion code other than 0. */
package com.velvera.ipmi;

public class IPMIException extends Exception {
	private static final long serialVersionUID = 1L;
	private final IPMIMessage ipmiMessage;

	public IPMIException(String message, IPMIMessage ipmiMessage) {
		super(message);
		this.ipmiMessage = ipmiMessage;
	}

	/** The response (null when none came). */
	public IPMIMessage getIPMIMessage() {
		return ipmiMessage;
	}

	public int getCompletionCode() {
		return ipmiMessage == null ? -1 : ipmiMessage.completionCode & 0xFF;
	}
}
