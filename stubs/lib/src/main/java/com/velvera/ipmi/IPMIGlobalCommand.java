/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: global commands: Get Device ID (06h/01h), Get ACPI Power State (06h/07h). */
package com.velvera.ipmi;

public class IPMIGlobalCommand extends IPMICommand {
	public IPMIGlobalCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Returns null on failure. */
	public DeviceInfo getDevice() {
		try {
			return new DeviceInfo(request(NETFN_APP, 0x01));
		} catch (IPMIException | IllegalArgumentException e) {
			return null;
		}
	}

	/** Never null: a failed read gives a state of "Unknown". */
	public ACPIInfo getACPI() {
		try {
			return new ACPIInfo(request(NETFN_APP, 0x07));
		} catch (IPMIException e) {
			return new ACPIInfo(null);
		}
	}
}
