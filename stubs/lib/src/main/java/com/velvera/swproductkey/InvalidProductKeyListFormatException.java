/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: a line of a key list file that can't be read. */
package com.velvera.swproductkey;

public class InvalidProductKeyListFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidProductKeyListFormatException(String message) {
		super(message);
	}
}
