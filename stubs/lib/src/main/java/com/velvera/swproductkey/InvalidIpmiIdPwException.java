/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: a missing or malformed IPMI user or password. */
package com.velvera.swproductkey;

public class InvalidIpmiIdPwException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidIpmiIdPwException(String message) {
		super(message);
	}
}
