/* Stand-in for the missing DCM web-service client enum QueryType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum QueryType {
	AIRFLOW,
	AVG_CPU_PWR,
	AVG_INLET_TEMP,
	AVG_MEM_PWR,
	AVG_OUTLET_TEMP,
	AVG_PWR,
	CPU_USED,
	CPU_UTIL,
	CUPS,
	DISK_IO,
	ESTIMATED_CPU_USED,
	ESTIMATED_DISK_USED,
	ESTIMATED_MEMORY_USED,
	ESTIMATED_PWR,
	INS_PWR,
	IO_USED,
	MAX_AVG_PWR,
	MAX_AVG_PWR_CAP,
	MAX_CPU_PWR,
	MAX_INLET_TEMP,
	MAX_MEM_PWR,
	MAX_PWR,
	MEMORY_USED,
	MIC_PWR,
	MIN_AVG_PWR,
	MIN_CPU_PWR,
	MIN_INLET_TEMP,
	MIN_MEM_PWR,
	MIN_PWR,
	NETWORK_USED,
	OBSV_MAX_PDU_PWR,
	PDU_PWR,
	TOTAL_AVG_PWR,
	TOTAL_AVG_PWR_CAP,
	TOTAL_MAX_PWR,
	TOTAL_MAX_PWR_CAP,
	TOTAL_MIN_PWR;

	public String value() {
		return name();
	}

	public static QueryType fromValue(String v) {
		return valueOf(v);
	}
}
