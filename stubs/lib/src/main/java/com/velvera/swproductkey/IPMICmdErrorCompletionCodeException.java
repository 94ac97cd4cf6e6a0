/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: a BMC command failed. */
package com.velvera.swproductkey;

public class IPMICmdErrorCompletionCodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public IPMICmdErrorCompletionCodeException(String message) {
		super(message);
	}
}
