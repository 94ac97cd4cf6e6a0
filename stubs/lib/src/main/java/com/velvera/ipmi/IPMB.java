/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: bridges each request through the BMC to an IPMB target (Send Message, App 06h/34h, with request tracking). */
package com.velvera.ipmi;

import java.util.Arrays;

public class IPMB implements IPMIInterface {
	private final IPMIInterface bmc;
	private byte address = (byte) 0x2C;
	private byte channel;
	private int ipmbType;
	private int sequence;

	public IPMB(IPMIInterface bmc) {
		this.bmc = bmc;
	}

	public void setAddress(byte address) {
		this.address = address;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	/** 0 = IPMB (the only kind bridged here). */
	public void setIpmbType(int ipmbType) {
		this.ipmbType = ipmbType;
	}

	public synchronized IPMIMessage send(IPMIMessage request) {
		if (bmc == null) {
			return null;
		}
		sequence = (sequence + 1) & 0x3F;
		byte[] inner = Rmcp.message(address & 0xFF, request.netFnLun & 0xFF, Rmcp.BMC_ADDRESS, sequence << 2,
				request.command & 0xFF, request.data == null ? new byte[0] : request.data);
		byte[] data = new byte[inner.length + 1];
		data[0] = (byte) (0x40 | (channel & 0x0F));
		System.arraycopy(inner, 0, data, 1, inner.length);
		IPMIMessage response = bmc.send(IPMIMessage.request(IPMICommand.NETFN_APP, 0x34, data));
		if (response == null || response.completionCode != 0) {
			return response;
		}
		byte[] bridged = response.data;
		if ((bridged == null || bridged.length == 0) && bmc instanceof LanSession) {
			IPMIMessage late = ((LanSession) bmc).receiveLate();
			bridged = late == null ? null : late.data;
		}
		if (bridged == null || bridged.length < 7 || Rmcp.checksum(bridged, 0, 2) != bridged[2]) {
			return null;
		}
		// some BMCs leave out the closing checksum of the bridged response
		int end = bridged.length >= 8 && Rmcp.checksumsValid(bridged) ? bridged.length - 1 : bridged.length;
		IPMIMessage result = new IPMIMessage();
		result.netFnLun = bridged[1];
		result.command = bridged[5];
		result.completionCode = bridged[6];
		result.data = Arrays.copyOfRange(bridged, 7, end);
		return result;
	}
}
