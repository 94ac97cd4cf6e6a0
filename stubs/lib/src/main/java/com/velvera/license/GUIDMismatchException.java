/* Stand-in for the missing com.velvera.license library: one of the licenser's errors (written from the callers). */
package com.velvera.license;

public class GUIDMismatchException extends LicenseException {

	private static final long serialVersionUID = 1L;
}
