/* Stand-in for the missing DCM web-service client enum ActionLogType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum ActionLogType {
	ALL,
	CONFIGURATION_CHANGE,
	CONTROL_POLICY_CHANGE,
	EVENT,
	EVENT_CHANGE,
	EXTERNAL_ACTION_FAILED,
	EXTERNAL_ACTION_SUCCEEDED,
	HIERARCHY_CHANGE,
	NOTIFICATION,
	POLICY_WARNING,
	SYSTEM_CHANGE;

	public String value() {
		return name();
	}

	public static ActionLogType fromValue(String v) {
		return valueOf(v);
	}
}
