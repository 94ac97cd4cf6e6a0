/* Stand-in for the missing com.velvera.jdcm library: the connected DcmCommanders, one per DCM server address (written from the callers). */
package com.velvera.jdcm.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import com.velvera.jdcm.commander.DcmCommander;

/**
 * Commanders are kept under the ip of their view's server.
 */
public class DcmCommanderManager {

	private final Map<String, DcmCommander> dcmCommanders = new LinkedHashMap<String, DcmCommander>();

	public synchronized void addDcmCommander(DcmCommander dcmCommander) {
		dcmCommanders.put(dcmCommander.getDcmView().getServer().getIp(), dcmCommander);
	}

	public synchronized DcmCommander getDcmCommander(String ip) {
		return dcmCommanders.get(ip);
	}
}
