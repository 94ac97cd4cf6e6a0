/* Stand-in for the missing com.velvera.license library: base of the licenser's errors (written from the callers). */
package com.velvera.license;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException() {
		super();
	}

	public LicenseException(String message) {
		super(message);
	}
}
