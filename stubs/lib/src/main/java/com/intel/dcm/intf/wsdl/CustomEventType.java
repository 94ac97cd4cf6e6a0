/* Stand-in for the missing DCM web-service client enum CustomEventType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum CustomEventType {
	AVG_COOLING_PWR,
	AVG_INLET_TEMP,
	AVG_PWR,
	AVG_WATTS_PER_DIMENSION,
	CPU_TEMP,
	CPU_TEMP_MARGIN,
	INLET_TEMPERATURE_SPAN,
	IOH_TEMP,
	IOH_TEMP_MARGIN,
	IT_EQPMNT_PWR,
	MAX_AVG_PWR,
	MAX_INLET_TEMP,
	MAX_PWR,
	MEM_TEMP,
	MEM_TEMP_MARGIN,
	MIN_AVG_PWR,
	MIN_INLET_TEMP,
	MIN_PWR,
	OUTLET_TEMP,
	PCH_TEMP,
	TOTAL_AVG_PWR,
	TOTAL_AVG_PWR_CAP,
	TOTAL_MAX_PWR,
	TOTAL_MIN_PWR;

	public String value() {
		return name();
	}

	public static CustomEventType fromValue(String v) {
		return valueOf(v);
	}
}
