/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: chassis commands: Get Chassis Status (00h/01h), Chassis Control (00h/02h), Chassis Identify (00h/04h), and Cold Reset (06h/02h). */
package com.velvera.ipmi;

public class IPMIChassisCommand extends IPMICommand {
	public static final int POWER_DOWN = 0;
	public static final int POWER_UP = 1;
	public static final int POWER_CYCLE = 2;
	public static final int HARD_RESET = 3;
	public static final int SOFT_SHUTDOWN = 5;

	public IPMIChassisCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Current power state, last power event, misc state (bits 5..4: identify state when bit 6 is set). */
	public byte[] getChassisStatus() throws IPMIException {
		return request(NETFN_CHASSIS, 0x01);
	}

	public void chassisControl(int control) throws IPMIException {
		request(NETFN_CHASSIS, 0x02, (byte) control);
	}

	/** interval 0 turns identify off; force keeps it on until turned off. */
	public void chassisIdentify(int interval, boolean force) throws IPMIException {
		request(NETFN_CHASSIS, 0x04, (byte) interval, (byte) (force ? 1 : 0));
	}

	public void bmcColdReset() throws IPMIException {
		request(NETFN_APP, 0x02);
	}
}
