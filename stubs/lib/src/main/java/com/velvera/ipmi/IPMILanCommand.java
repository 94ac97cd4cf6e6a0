/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: Get LAN Configuration Parameters (Transport 0Ch/02h), parameter 5 = MAC address. */
package com.velvera.ipmi;

public class IPMILanCommand extends IPMICommand {
	public IPMILanCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** The MAC of the first LAN channel that answers, as aa:bb:cc:dd:ee:ff. */
	public String getMAC() throws IPMIException {
		IPMIException last = null;
		for (int channel = 1; channel <= 3; channel++) {
			try {
				byte[] r = request(NETFN_TRANSPORT, 0x02, (byte) channel, (byte) 5, (byte) 0, (byte) 0);
				if (r.length >= 7) {
					StringBuilder sb = new StringBuilder();
					for (int i = 1; i <= 6; i++) {
						sb.append(i > 1 ? ":" : "").append(String.format("%02x", r[i] & 0xFF));
					}
					return sb.toString();
				}
			} catch (IPMIException e) {
				last = e;
			}
		}
		throw last != null ? last : new IPMIException("No MAC address", null);
	}
}
