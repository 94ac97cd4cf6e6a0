/* Stand-in for the missing DCM web-service client enum FanFailureModelState: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum FanFailureModelState {
	NOT_BUILT,
	BUILDING,
	BUILT;

	public String value() {
		return name();
	}

	public static FanFailureModelState fromValue(String v) {
		return valueOf(v);
	}
}
