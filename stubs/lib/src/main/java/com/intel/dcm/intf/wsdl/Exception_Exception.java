/* Stand-in for the missing DCM web-service fault wrapper: the checked exception every Dcm port operation throws. */
package com.intel.dcm.intf.wsdl;

/**
 * A JAX-WS fault wrapper also carries the server's fault bean through getFaultInfo(). This one
 * keeps only a message and an optional cause.
 */
public class Exception_Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public Exception_Exception(String message) {
		super(message);
	}

	public Exception_Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
