/* Stand-in for the missing DCM web-service client type CustomEventInfo: a custom (threshold) event as the port carries it (our own transport type); plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class CustomEventInfo {
	protected int id;
	protected int entityId;
	protected CustomEventType eventType;
	protected ConditionOperator conditionOperator;
	protected int threshold;
	protected int evalPeriod;
	protected boolean enable;
	protected String eventDescription;

	public int getId() {
		return id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int value) {
		this.entityId = value;
	}

	public CustomEventType getEventType() {
		return eventType;
	}

	public void setEventType(CustomEventType value) {
		this.eventType = value;
	}

	public ConditionOperator getConditionOperator() {
		return conditionOperator;
	}

	public void setConditionOperator(ConditionOperator value) {
		this.conditionOperator = value;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int value) {
		this.threshold = value;
	}

	public int getEvalPeriod() {
		return evalPeriod;
	}

	public void setEvalPeriod(int value) {
		this.evalPeriod = value;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean value) {
		this.enable = value;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String value) {
		this.eventDescription = value;
	}
}
