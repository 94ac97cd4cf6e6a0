/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: commands to the chassis management side of a BMC; only its interface is used. */
package com.velvera.ipmi;

public class IPMICMMOEMCommand extends IPMICommand {
	public IPMICMMOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}
}
