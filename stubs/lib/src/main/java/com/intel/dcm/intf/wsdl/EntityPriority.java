/* Stand-in for the missing DCM web-service client type EntityPriority: the priority of one entity inside a policy; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class EntityPriority {
	protected int entityId;
	protected PriorityLevel priority;

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int value) {
		this.entityId = value;
	}

	public PriorityLevel getPriority() {
		return priority;
	}

	public void setPriority(PriorityLevel value) {
		this.priority = value;
	}
}
