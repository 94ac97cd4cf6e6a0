/* Stand-in for the missing DCM web-service client enum PriorityLevel: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum PriorityLevel {
	LOW,
	MEDIUM,
	HIGH,
	CRITICAL;

	public String value() {
		return name();
	}

	public static PriorityLevel fromValue(String v) {
		return valueOf(v);
	}
}
