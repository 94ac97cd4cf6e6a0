/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: an IPMI v2.0 cipher suite (algorithm numbers index the name tables). */
package com.velvera.ipmi;

public class CipherSuite {
	public static final String[] AUTHENTICATION_ALGORITHMS = { "RAKP-none", "RAKP-HMAC-SHA1", "RAKP-HMAC-MD5",
			"RAKP-HMAC-SHA256" };
	public static final String[] INTEGIRTY_ALGORITHMS = { "none", "HMAC-SHA1-96", "HMAC-MD5-128", "MD5-128",
			"HMAC-SHA256-128" };
	public static final String[] CONFIDENTICALITY_ALGORITHMS = { "none", "AES-CBC-128", "xRC4-128", "xRC4-40", "" };

	private int authenticationAlgorithm;
	private int integrityAlgorithm;
	private int confidentialityAlgorithm;

	public int getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public int getIntegrityAlgorithm() {
		return integrityAlgorithm;
	}

	public int getConfidentialityAlgorithm() {
		return confidentialityAlgorithm;
	}
}
