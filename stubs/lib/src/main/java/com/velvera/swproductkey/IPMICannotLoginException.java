/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: the BMC refused the login or did not answer. */
package com.velvera.swproductkey;

public class IPMICannotLoginException extends Exception {
	private static final long serialVersionUID = 1L;

	public IPMICannotLoginException(String message) {
		super(message);
	}
}
