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

	public String getData() {
		return data;
	}

	public int getEntityId() {
		return entityId;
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

	public String getInformation() {
		return information;
	}

	public String getMessageId() {
		return messageId;
	}

	public int getPolicyId() {
		return policyId;
	}

	public String getPredefinedEventType() {
		return predefinedEventType;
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

	public void setNodeIp(String nodeIp) {
		this.nodeIp = nodeIp;
	}

	public void setPhysicalParentName(String physicalParentName) {
		this.physicalParentName = physicalParentName;
	}
}
