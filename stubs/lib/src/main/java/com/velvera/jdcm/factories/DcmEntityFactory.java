/* Stand-in for the missing com.velvera.jdcm library: builds the entity object for a DCM entity's properties (written from the callers). */
package com.velvera.jdcm.factories;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.Property;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmEntity;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.AbstractNode;
import com.velvera.jhierarchy.nodes.INode;

/**
 * ENTITY_TYPE picks the class: NODE and DCM_SERVER (or none) give a DcmNode, ENCLOSURE a DcmEnclosure, the
 * grouping types a DcmGroup.
 */
public class DcmEntityFactory {

	public static INode createEntity(int id, Property[] properties) {
		EntityType entityType = EntityType.NODE;
		for (Property property : properties) {
			if (property.getName() == EntityProperty.ENTITY_TYPE && property.getValue() != null) {
				entityType = EntityType.fromValue(property.getValue());
			}
		}
		DcmEntity entity;
		if (entityType == EntityType.NODE || entityType == EntityType.DCM_SERVER) {
			entity = new DcmNode();
		} else if (entityType == EntityType.ENCLOSURE) {
			entity = new DcmEnclosure();
		} else {
			entity = new DcmGroup();
		}
		AbstractNode node = (AbstractNode) entity;
		node.setId(id);
		node.setType(entityType.ordinal());
		for (Property property : properties) {
			if (property.getName() == null || property.getValue() == null) {
				continue;
			}
			if (property.getName() == EntityProperty.NAME) {
				node.setName(property.getValue());
			} else if (property.getName() != EntityProperty.ENTITY_TYPE) {
				entity.getProperties().put(property.getName(), property.getValue());
			}
		}
		return entity;
	}
}
