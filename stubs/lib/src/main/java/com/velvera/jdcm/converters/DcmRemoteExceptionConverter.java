/* Stand-in for the missing com.velvera.jdcm library: makes a DCM server fault message fit for the user (written from the callers). */
package com.velvera.jdcm.converters;

/**
 * Strips the exception class names that wrap a remote fault ("java.lang.InterruptedException: ...",
 * "...wsdl.Exception_Exception: ...") and keeps the first line of what is left.
 */
public class DcmRemoteExceptionConverter {

	public static String filterDcmException(String message) {
		if (message == null) {
			return "";
		}
		String text = message.trim();
		while (text.matches("(?s)^[a-zA-Z_$][\\w$]*(\\.[a-zA-Z_$][\\w$]*)+(Exception|Error|Exception_Exception)\\s*:.*")) {
			text = text.substring(text.indexOf(':') + 1).trim();
		}
		int newLine = text.indexOf('\n');
		return newLine < 0 ? text : text.substring(0, newLine).trim();
	}
}
