/* Stand-in for the missing DCM web-service client type PredictiveFanFailureSensorData: one fan sensor value of a fan-failure prediction; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class PredictiveFanFailureSensorData {
	protected String sensorName;
	protected int value;

	public String getSensorName() {
		return sensorName;
	}

	public void setSensorName(String value) {
		this.sensorName = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
