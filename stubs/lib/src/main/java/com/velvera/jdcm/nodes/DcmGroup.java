/* Stand-in for the missing com.velvera.jdcm library: a grouping entity of a DCM server (rack, row, room, data center, logical group) (written from the callers). */
package com.velvera.jdcm.nodes;

import java.util.EnumMap;
import java.util.Map;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.decomposer.DcmEntityDecomposer;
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

	private void put(EntityProperty property, String value) {
		if (value == null) {
			properties.remove(property);
		} else {
			properties.put(property, value);
		}
	}

	@Override
	public void copy(INode node) {
		super.copy(node);
		if (node instanceof DcmEntity && node != this) {
			properties.clear();
			properties.putAll(((DcmEntity) node).getProperties());
		}
	}

	public Object[] getElements() {
		return DcmEntityDecomposer.toElements(this);
	}

	public String getDescription() {
		return properties.get(EntityProperty.DESCRIPTION);
	}

	public void setDescription(String value) {
		put(EntityProperty.DESCRIPTION, value);
	}

	public String getDimension() {
		return properties.get(EntityProperty.DIMENSION);
	}

	public void setDimension(String value) {
		put(EntityProperty.DIMENSION, value);
	}

	public String getLocation() {
		return properties.get(EntityProperty.LOCATION);
	}

	public void setLocation(String value) {
		put(EntityProperty.LOCATION, value);
	}

	public String getNameplatePwrUnmngdEqpmnt() {
		return properties.get(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT);
	}

	public void setNameplatePwrUnmngdEqpmnt(String value) {
		put(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT, value);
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

	public void setManagementDcmServerId(int id) {
		put(EntityProperty.DCM_SERVER_ID, String.valueOf(id));
	}
}
