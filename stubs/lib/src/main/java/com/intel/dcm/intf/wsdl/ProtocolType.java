/* Stand-in for the missing DCM web-service client enum ProtocolType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum ProtocolType {
	INBAND_PROTOCOL,
	IPMI,
	SNM_PV_1_V_2_C,
	SNM_PV_3,
	SSH,
	WS_MAN;

	public String value() {
		return name();
	}

	public static ProtocolType fromValue(String v) {
		return valueOf(v);
	}
}
