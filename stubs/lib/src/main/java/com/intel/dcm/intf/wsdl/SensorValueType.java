/* Stand-in for the missing DCM web-service client enum SensorValueType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum SensorValueType {
	ABSOLUTE,
	MARGIN;

	public String value() {
		return name();
	}

	public static SensorValueType fromValue(String v) {
		return valueOf(v);
	}
}
