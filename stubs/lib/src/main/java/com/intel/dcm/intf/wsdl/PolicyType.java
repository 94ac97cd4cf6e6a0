/* Stand-in for the missing DCM web-service client enum PolicyType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum PolicyType {
	CPU_PWR_LIMIT,
	CUSTOM_PWR_LIMIT,
	MEM_PWR_LIMIT,
	MIC_PWR_LIMIT,
	MIN_PWR,
	MIN_PWR_ON_INLET_TEMP_TRIGGER,
	PWR_EFFICIENT,
	STATIC_PWR_LIMIT;

	public String value() {
		return name();
	}

	public static PolicyType fromValue(String v) {
		return valueOf(v);
	}
}
