/* Stand-in for the missing DCM web-service client enum ConditionOperator: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum ConditionOperator {
	GREATER_THAN,
	LESS_THAN;

	public String value() {
		return name();
	}

	public static ConditionOperator fromValue(String v) {
		return valueOf(v);
	}
}
