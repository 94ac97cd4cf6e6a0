/* Stand-in for the missing DCM web-service client enum Day: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum Day {
	SUNDAY,
	MONDAY,
	TUESDAY,
	WEDNESDAY,
	THURSDAY,
	FRIDAY,
	SATURDAY;

	public String value() {
		return name();
	}

	public static Day fromValue(String v) {
		return valueOf(v);
	}
}
