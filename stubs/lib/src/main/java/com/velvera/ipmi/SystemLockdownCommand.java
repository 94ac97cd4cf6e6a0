/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: the system lockdown state (OEM, see OemCommand.LOCKDOWN). */
package com.velvera.ipmi;

public class SystemLockdownCommand extends IPMICommand {
	public SystemLockdownCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** False also when the BMC has no lockdown. */
	public boolean isSystemLocked() {
		try {
			byte[] r = request(NETFN_OEM, OemCommand.LOCKDOWN);
			return r.length > 0 && (r[0] & 0x01) != 0;
		} catch (IPMIException e) {
			return false;
		}
	}
}
