/* Stand-in for the missing DCM web-service client enum MetricType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum MetricType {
	IT_EQPMNT_ENERGY,
	IT_EQPMNT_PWR;

	public String value() {
		return name();
	}

	public static MetricType fromValue(String v) {
		return valueOf(v);
	}
}
