/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: one IPMI request or response. */
package com.velvera.ipmi;

public class IPMIMessage {
	/** NetFn in bits 7..2, LUN in bits 1..0. */
	public byte netFnLun;
	public byte command;
	/** Request data, or response data after the completion code. */
	public byte[] data;
	public byte completionCode;

	public void setCommandAndData(byte netFnLun, byte command, byte[] data) {
		this.netFnLun = netFnLun;
		this.command = command;
		this.data = data == null ? new byte[0] : data;
	}

	public static IPMIMessage request(int netFn, int command, byte... data) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) (netFn << 2), (byte) command, data);
		return message;
	}
}
