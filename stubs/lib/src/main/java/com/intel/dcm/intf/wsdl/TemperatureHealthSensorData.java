/* Stand-in for the missing DCM web-service client type TemperatureHealthSensorData: one temperature sensor reading of a component with its threshold; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class TemperatureHealthSensorData {
	protected String component;
	protected String sensorName;
	protected int sensorReading;
	protected int threshold;
	protected SensorValueType valueType;

	public String getComponent() {
		return component;
	}

	public void setComponent(String value) {
		this.component = value;
	}

	public String getSensorName() {
		return sensorName;
	}

	public void setSensorName(String value) {
		this.sensorName = value;
	}

	public int getSensorReading() {
		return sensorReading;
	}

	public void setSensorReading(int value) {
		this.sensorReading = value;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int value) {
		this.threshold = value;
	}

	public SensorValueType getValueType() {
		return valueType;
	}

	public void setValueType(SensorValueType value) {
		this.valueType = value;
	}
}
