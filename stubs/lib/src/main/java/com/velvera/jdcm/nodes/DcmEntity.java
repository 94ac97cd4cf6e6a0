/* Stand-in for the missing com.velvera.jdcm library: an entity of a DCM server, i.e. a node of the hierarchy with its DCM properties (written from the callers). */
package com.velvera.jdcm.nodes;

import java.util.Map;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.velvera.jdcm.decomposer.DcmEntityDecomposer;
import com.velvera.jhierarchy.nodes.INode;

/**
 * The properties other than the name and the entity type, which INode holds (getName, getType as an index into
 * EntityType.values()). They live in one map keyed by EntityProperty; a null value removes the property.
 */
public interface DcmEntity extends INode {

	Map<EntityProperty, String> getProperties();

	default void put(EntityProperty property, String value) {
		if (value == null) {
			getProperties().remove(property);
		} else {
			getProperties().put(property, value);
		}
	}

	/** The part of copy(INode) that takes the properties of another entity. */
	default void copyProperties(INode node) {
		if (node instanceof DcmEntity && node != this) {
			getProperties().clear();
			getProperties().putAll(((DcmEntity) node).getProperties());
		}
	}

	/** Rows "KEY,value" for the properties table, the first being "Id,<id>". */
	default Object[] getElements() {
		return DcmEntityDecomposer.toElements(this);
	}

	default void setManagementDcmServerId(int id) {
		put(EntityProperty.DCM_SERVER_ID, String.valueOf(id));
	}

	default String getDescription() {
		return getProperties().get(EntityProperty.DESCRIPTION);
	}
	default void setDescription(String value) {
		put(EntityProperty.DESCRIPTION, value);
	}
	default String getDimension() {
		return getProperties().get(EntityProperty.DIMENSION);
	}
	default void setDimension(String value) {
		put(EntityProperty.DIMENSION, value);
	}
	default String getLocation() {
		return getProperties().get(EntityProperty.LOCATION);
	}
	default void setLocation(String value) {
		put(EntityProperty.LOCATION, value);
	}
	default String getNameplatePwrUnmngdEqpmnt() {
		return getProperties().get(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT);
	}
	default void setNameplatePwrUnmngdEqpmnt(String value) {
		put(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT, value);
	}
}
