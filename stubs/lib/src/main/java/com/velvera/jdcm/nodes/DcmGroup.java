/* Stand-in for the missing com.velvera.jdcm library: a grouping entity of a DCM server (rack, row, room, data center, logical group) (written from the callers). */
package com.velvera.jdcm.nodes;

import java.util.EnumMap;
import java.util.Map;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;

/**
 * getType() is the index of the group's EntityType in EntityType.values(); the DCM properties live in one map.
 */
public class DcmGroup extends Group implements DcmEntity {

	private final Map<EntityProperty, String> properties = new EnumMap<EntityProperty, String>(EntityProperty.class);

	public DcmGroup() {
		setType(EntityType.LOGICAL_GROUP.ordinal());
	}

	public Map<EntityProperty, String> getProperties() {
		return properties;
	}

	@Override
	public void copy(INode node) {
		super.copy(node);
		copyProperties(node);
	}

	public String getPduPwrLimit() {
		return properties.get(EntityProperty.PDU_PWR_LIMIT);
	}

	public void setPduPwrLimit(String value) {
		put(EntityProperty.PDU_PWR_LIMIT, value);
	}

	public long getManagementDcmServerId() {
		String id = properties.get(EntityProperty.DCM_SERVER_ID);
		return id == null || id.isEmpty() ? 0L : Long.parseLong(id.trim());
	}
}
