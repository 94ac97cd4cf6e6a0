/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: what every command class shares: the interface its requests go through. */
package com.velvera.ipmi;

public abstract class IPMICommand {
	public static final int NETFN_CHASSIS = 0x00;
	public static final int NETFN_SENSOR = 0x04;
	public static final int NETFN_APP = 0x06;
	public static final int NETFN_STORAGE = 0x0A;
	public static final int NETFN_TRANSPORT = 0x0C;
	public static final int NETFN_GROUP = 0x2C;
	public static final int NETFN_NM = 0x2E;
	public static final int NETFN_OEM = 0x30;

	protected IPMIInterface ipmiInterface;

	protected IPMICommand(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	public IPMIInterface getIPMIInterface() {
		return ipmiInterface;
	}

	public void setIPMIInterface(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	/** Sends a request and returns the response data; throws unless the completion code is 0. */
	protected byte[] request(int netFn, int command, byte... data) throws IPMIException {
		if (ipmiInterface == null) {
			throw new IPMIException("No IPMI session", null);
		}
		IPMIMessage response = ipmiInterface.send(IPMIMessage.request(netFn, command, data));
		if (response == null) {
			throw new IPMIException(String.format("No response to NetFn %02Xh command %02Xh", netFn, command), null);
		}
		if (response.completionCode != 0) {
			throw new IPMIException(String.format("NetFn %02Xh command %02Xh: completion code %02Xh", netFn, command,
					response.completionCode & 0xFF), response);
		}
		return response.data == null ? new byte[0] : response.data;
	}

	/** Intel Node Manager requests start with the Intel IANA number 000157h, LSB first. */
	protected byte[] nmRequest(int command, byte... data) throws IPMIException {
		byte[] full = new byte[data.length + 3];
		full[0] = 0x57;
		full[1] = 0x01;
		full[2] = 0x00;
		System.arraycopy(data, 0, full, 3, data.length);
		return request(NETFN_NM, command, full);
	}
}
