/* Stand-in for the missing com.velvera.jdcm library: the configuration values of a DCM server (written from the callers). */
package com.velvera.jdcm.data;

/**
 * Holds configuration values as plain fields, each with one getter and one setter: twenty are
 * strings, stored as given without parsing or checks, and three are booleans. Nothing is set on
 * construction, so strings read null and booleans false until set.
 */
public class DcmConfiguration {
	private String actionLogBackTrackingPeriod;
	private String actionLogMaxItemCount;
	private String appLogLevel;
	private String appLogMaxSize;
	private String coolingMult;
	private String costPerKwHr;
	private String dbMaintenanceHour;
	private String idleBladeThreshold;
	private String idleServerThreshold;
	private String maxNumRecordsInvolved;
	private String nodeBmcSelMonitoringFrequency;
	private String nodePowerMeasurementGranularity;
	private String nodePowerSamplingFrequency;
	private String nodeStatusMonitoringFrequency;
	private String nodeThermalMeasurementGranularity;
	private String nodeThermalSamplingFrequency;
	private String timeUntilGroupDataCompression;
	private String timeUntilGroupDataDeletion;
	private String timeUntilNodeDataCompression;
	private String timeUntilNodeDataDeletion;
	private boolean dbStoreMeasurement;
	private boolean dbStoreTier2NodeDataInCentral;
	private boolean enableSensorMonitoring;

	public String getActionLogBackTrackingPeriod() {
		return actionLogBackTrackingPeriod;
	}

	public void setActionLogBackTrackingPeriod(String actionLogBackTrackingPeriod) {
		this.actionLogBackTrackingPeriod = actionLogBackTrackingPeriod;
	}

	public String getActionLogMaxItemCount() {
		return actionLogMaxItemCount;
	}

	public void setActionLogMaxItemCount(String actionLogMaxItemCount) {
		this.actionLogMaxItemCount = actionLogMaxItemCount;
	}

	public String getAppLogLevel() {
		return appLogLevel;
	}

	public void setAppLogLevel(String appLogLevel) {
		this.appLogLevel = appLogLevel;
	}

	public String getAppLogMaxSize() {
		return appLogMaxSize;
	}

	public void setAppLogMaxSize(String appLogMaxSize) {
		this.appLogMaxSize = appLogMaxSize;
	}

	public String getCoolingMult() {
		return coolingMult;
	}

	public void setCoolingMult(String coolingMult) {
		this.coolingMult = coolingMult;
	}

	public String getCostPerKwHr() {
		return costPerKwHr;
	}

	public void setCostPerKwHr(String costPerKwHr) {
		this.costPerKwHr = costPerKwHr;
	}

	public String getDbMaintenanceHour() {
		return dbMaintenanceHour;
	}

	public void setDbMaintenanceHour(String dbMaintenanceHour) {
		this.dbMaintenanceHour = dbMaintenanceHour;
	}

	public String getIdleBladeThreshold() {
		return idleBladeThreshold;
	}

	public void setIdleBladeThreshold(String idleBladeThreshold) {
		this.idleBladeThreshold = idleBladeThreshold;
	}

	public String getIdleServerThreshold() {
		return idleServerThreshold;
	}

	public void setIdleServerThreshold(String idleServerThreshold) {
		this.idleServerThreshold = idleServerThreshold;
	}

	public String getMaxNumRecordsInvolved() {
		return maxNumRecordsInvolved;
	}

	public void setMaxNumRecordsInvolved(String maxNumRecordsInvolved) {
		this.maxNumRecordsInvolved = maxNumRecordsInvolved;
	}

	public String getNodeBmcSelMonitoringFrequency() {
		return nodeBmcSelMonitoringFrequency;
	}

	public void setNodeBmcSelMonitoringFrequency(String nodeBmcSelMonitoringFrequency) {
		this.nodeBmcSelMonitoringFrequency = nodeBmcSelMonitoringFrequency;
	}

	public String getNodePowerMeasurementGranularity() {
		return nodePowerMeasurementGranularity;
	}

	public void setNodePowerMeasurementGranularity(String nodePowerMeasurementGranularity) {
		this.nodePowerMeasurementGranularity = nodePowerMeasurementGranularity;
	}

	public String getNodePowerSamplingFrequency() {
		return nodePowerSamplingFrequency;
	}

	public void setNodePowerSamplingFrequency(String nodePowerSamplingFrequency) {
		this.nodePowerSamplingFrequency = nodePowerSamplingFrequency;
	}

	public String getNodeStatusMonitoringFrequency() {
		return nodeStatusMonitoringFrequency;
	}

	public void setNodeStatusMonitoringFrequency(String nodeStatusMonitoringFrequency) {
		this.nodeStatusMonitoringFrequency = nodeStatusMonitoringFrequency;
	}

	public String getNodeThermalMeasurementGranularity() {
		return nodeThermalMeasurementGranularity;
	}

	public void setNodeThermalMeasurementGranularity(String nodeThermalMeasurementGranularity) {
		this.nodeThermalMeasurementGranularity = nodeThermalMeasurementGranularity;
	}

	public String getNodeThermalSamplingFrequency() {
		return nodeThermalSamplingFrequency;
	}

	public void setNodeThermalSamplingFrequency(String nodeThermalSamplingFrequency) {
		this.nodeThermalSamplingFrequency = nodeThermalSamplingFrequency;
	}

	public String getTimeUntilGroupDataCompression() {
		return timeUntilGroupDataCompression;
	}

	public void setTimeUntilGroupDataCompression(String timeUntilGroupDataCompression) {
		this.timeUntilGroupDataCompression = timeUntilGroupDataCompression;
	}

	public String getTimeUntilGroupDataDeletion() {
		return timeUntilGroupDataDeletion;
	}

	public void setTimeUntilGroupDataDeletion(String timeUntilGroupDataDeletion) {
		this.timeUntilGroupDataDeletion = timeUntilGroupDataDeletion;
	}

	public String getTimeUntilNodeDataCompression() {
		return timeUntilNodeDataCompression;
	}

	public void setTimeUntilNodeDataCompression(String timeUntilNodeDataCompression) {
		this.timeUntilNodeDataCompression = timeUntilNodeDataCompression;
	}

	public String getTimeUntilNodeDataDeletion() {
		return timeUntilNodeDataDeletion;
	}

	public void setTimeUntilNodeDataDeletion(String timeUntilNodeDataDeletion) {
		this.timeUntilNodeDataDeletion = timeUntilNodeDataDeletion;
	}

	public boolean isDbStoreMeasurement() {
		return dbStoreMeasurement;
	}

	public void setDbStoreMeasurement(boolean dbStoreMeasurement) {
		this.dbStoreMeasurement = dbStoreMeasurement;
	}

	public boolean isDbStoreTier2NodeDataInCentral() {
		return dbStoreTier2NodeDataInCentral;
	}

	public void setDbStoreTier2NodeDataInCentral(boolean dbStoreTier2NodeDataInCentral) {
		this.dbStoreTier2NodeDataInCentral = dbStoreTier2NodeDataInCentral;
	}

	public boolean isEnableSensorMonitoring() {
		return enableSensorMonitoring;
	}

	public void setEnableSensorMonitoring(boolean enableSensorMonitoring) {
		this.enableSensorMonitoring = enableSensorMonitoring;
	}
}
