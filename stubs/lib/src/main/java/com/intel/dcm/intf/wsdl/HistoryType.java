/* Stand-in for the missing DCM web-service client enum HistoryType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum HistoryType {
	POWER_CAP_ACTUAL,
	POWER_CAP_REQUESTED,
	THERMAL_TRIGGER;

	public String value() {
		return name();
	}

	public static HistoryType fromValue(String v) {
		return valueOf(v);
	}
}
