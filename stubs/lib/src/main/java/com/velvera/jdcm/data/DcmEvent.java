/* Stand-in for the missing com.velvera.jdcm library: an event the DCM server pushed to the console's event handler (written from the callers). */
package com.velvera.jdcm.data;

public class DcmEvent {
	private int customEventId;
	private String data;
	private int entityId;
	private String entityName;
	private String entityType;
	private String eventTime;
	private String information;
	private String messageId;
	private int policyId;
	private String predefinedEventType;
	private String remoteAddress;
	private String remoteHostName;
	private String severityLevel;
	private String nodeIp;
	private String physicalParentName;

	public int getCustomEventId() {
		return customEventId;
	}

	public void setCustomEventId(int customEventId) {
		this.customEventId = customEventId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public String getPredefinedEventType() {
		return predefinedEventType;
	}

	public void setPredefinedEventType(String predefinedEventType) {
		this.predefinedEventType = predefinedEventType;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getRemoteHostName() {
		return remoteHostName;
	}

	public void setRemoteHostName(String remoteHostName) {
		this.remoteHostName = remoteHostName;
	}

	public String getSeverityLevel() {
		return severityLevel;
	}

	public void setSeverityLevel(String severityLevel) {
		this.severityLevel = severityLevel;
	}

	public String getNodeIp() {
		return nodeIp;
	}

	public void setNodeIp(String nodeIp) {
		this.nodeIp = nodeIp;
	}

	public String getPhysicalParentName() {
		return physicalParentName;
	}

	public void setPhysicalParentName(String physicalParentName) {
		this.physicalParentName = physicalParentName;
	}
}
