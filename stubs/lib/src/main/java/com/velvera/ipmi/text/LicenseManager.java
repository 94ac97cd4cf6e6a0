/* Replacement for the missing com.velvera.ipmi library (node product keys), written from the callers: the product keys stored in a BMC, read through an open session. No key is ever activated here. */
package com.velvera.ipmi.text;

import java.util.ArrayList;
import java.util.List;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.activation.CSWProductKey;
import com.velvera.ipmi.activation.SoftwareFRU;

public class LicenseManager {
	private final IPMIInterface session;
	private final IPMIInterfaceConfig config;

	public LicenseManager(IPMIInterface session, IPMIInterfaceConfig config) {
		this.session = session;
		this.config = config;
	}

	/** The BMC holds at least one key. */
	public boolean checkIfLicenseExist() {
		try {
			IPMISoftwareFRUCommand fru = new IPMISoftwareFRUCommand(session);
			return fru.checkIfSoftwareFRUExist() && fru.getNumberOfUsedSlots() > 0;
		} catch (IPMIException e) {
			return false;
		}
	}

	/** The stored keys, one per used slot (an ArrayList). */
	public List<CSWProductKey> getProductKeyList() throws IPMIException {
		IPMISoftwareFRUCommand fru = new IPMISoftwareFRUCommand(session);
		byte[] mac = ByteUtility.hexToBytes(new IPMILanCommand(session).getMAC());
		ArrayList<CSWProductKey> keys = new ArrayList<CSWProductKey>();
		int slots = Math.min(254, fru.getNumberOfSlots());
		for (int slot = 1; slot <= slots; slot++) {
			byte swid = fru.readSoftwareFRUIndexByID((byte) slot);
			if (swid == (byte) 0xFF || swid == 0) {
				continue;
			}
			CSWProductKey key;
			try {
				key = new SoftwareFRU(mac, fru.readSoftwareFRUByID((byte) slot)).toCSWProductKey();
			} catch (IllegalArgumentException e) {
				key = new CSWProductKey(String.format("Unreadable key (SWID %02Xh)", swid & 0xFF), swid, null, null, null);
			}
			key.swFRULocation = slot;
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Always false: a key would only be valid if its signature checked out against its maker's verification key,
	 * which this library does not have, so no key is accepted and nothing is written to the BMC.
	 */
	public boolean activateLicense(String key) {
		return false;
	}
}
