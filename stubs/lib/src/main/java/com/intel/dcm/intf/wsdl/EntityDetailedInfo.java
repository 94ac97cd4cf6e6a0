/* Stand-in for the missing DCM web-service client type EntityDetailedInfo: one entity with all its properties; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

import java.util.ArrayList;
import java.util.List;

public class EntityDetailedInfo {
	protected int entityId;
	protected List<Property> entityProperty;

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int value) {
		this.entityId = value;
	}

	public List<Property> getEntityProperty() {
		if (entityProperty == null) {
			entityProperty = new ArrayList<Property>();
		}
		return entityProperty;
	}
}
