/* Stand-in for the missing DCM web-service client enum EntityType: constants, value() and fromValue() (value = constant name). */
package com.intel.dcm.intf.wsdl;

public enum EntityType {
	NODE,
	ENCLOSURE,
	RACK,
	ROW,
	ROOM,
	DATACENTER,
	LOGICAL_GROUP,
	DCM_SERVER;

	public String value() {
		return name();
	}

	public static EntityType fromValue(String v) {
		return valueOf(v);
	}
}
