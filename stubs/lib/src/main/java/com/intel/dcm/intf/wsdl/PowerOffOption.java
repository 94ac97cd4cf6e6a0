/* Stand-in for the missing DCM web-service client enum PowerOffOption: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum PowerOffOption {
	HARD_OFF,
	SOFT_OFF;

	public String value() {
		return name();
	}

	public static PowerOffOption fromValue(String v) {
		return valueOf(v);
	}
}
