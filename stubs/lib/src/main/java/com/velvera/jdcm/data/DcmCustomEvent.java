/* Stand-in for the missing com.velvera.jdcm library: a custom (threshold) event defined on an entity (written from the callers). */
package com.velvera.jdcm.data;

import com.intel.dcm.intf.wsdl.ConditionOperator;
import com.intel.dcm.intf.wsdl.CustomEventType;

public class DcmCustomEvent {
	private int id;
	private int entityId;
	private CustomEventType eventType;
	private ConditionOperator conditionOperator;
	private int threshold;
	private int evalPeriod;
	private boolean enable;
	private String eventDescription;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public CustomEventType getEventType() {
		return eventType;
	}

	public void setEventType(CustomEventType eventType) {
		this.eventType = eventType;
	}

	public ConditionOperator getConditionOperator() {
		return conditionOperator;
	}

	public void setConditionOperator(ConditionOperator conditionOperator) {
		this.conditionOperator = conditionOperator;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public int getEvalPeriod() {
		return evalPeriod;
	}

	public void setEvalPeriod(int evalPeriod) {
		this.evalPeriod = evalPeriod;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}
}
