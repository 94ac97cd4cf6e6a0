/* Replacement for the missing com.velvera.ipmi library (node product keys), written from the callers: activation of a node product key in a BMC's software FRU. No key is ever activated here. */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterface;

public class ActivationAPI {
	private final String key;

	public ActivationAPI(IPMIInterface session, String base64Key) {
		this.key = base64Key;
	}

	/**
	 * Always refuses: a key would only be valid if its signature checked out against its maker's verification key,
	 * which this library does not have, so no key is accepted and nothing is written to the BMC.
	 */
	public void activateNodeProductKey() throws Exception {
		throw new Exception(key == null || key.isEmpty() ? "No product key given"
				: "The product key can't be verified and is refused");
	}
}
