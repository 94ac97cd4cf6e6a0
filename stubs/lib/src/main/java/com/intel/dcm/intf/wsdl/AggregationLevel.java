/* Stand-in for the missing DCM web-service client enum AggregationLevel: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum AggregationLevel {
	SELF;

	public String value() {
		return name();
	}

	public static AggregationLevel fromValue(String v) {
		return valueOf(v);
	}
}
