/* Stand-in for the missing com.velvera.jdcm library: turns an entity into the DCM property list the server takes (written from the callers). */
package com.velvera.jdcm.decomposer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.intel.dcm.intf.wsdl.DcmJson;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.Property;
import com.velvera.jdcm.nodes.DcmEntity;
import com.velvera.jhierarchy.nodes.INode;

/**
 * The name travels as NAME; the entity type is passed apart from the list (EntityType.values()[getType()]).
 */
public class DcmEntityDecomposer {

	/** Properties the server keeps up to date itself; sent only when asked for. */
	private static final EnumSet<EntityProperty> SERVER_OWNED = EnumSet.of(EntityProperty.NODE_STATUS,
			EntityProperty.NODE_POLICY_STATUS, EntityProperty.CAPABILITIES, EntityProperty.BMC_MAC_ADDRESS,
			EntityProperty.NODE_PWR_LIMIT, EntityProperty.FIRMWARE_VERSION, EntityProperty.BMC_GUID,
			EntityProperty.ENCLOSURE_STATUS, EntityProperty.CREATION_DATE);

	/** The entity's properties as a JSON array of Property objects ({"name": ..., "value": ...}). */
	public static JsonElement toProperties(INode entity, boolean withServerOwned) {
		return DcmJson.GSON.toJsonTree(toPropertyList(entity, withServerOwned), new TypeToken<List<Property>>() {
		}.getType());
	}

	public static List<Property> toPropertyList(INode entity, boolean withServerOwned) {
		List<Property> list = new ArrayList<Property>();
		if (entity.getName() != null) {
			list.add(property(EntityProperty.NAME, entity.getName()));
		}
		if (entity instanceof DcmEntity) {
			for (Map.Entry<EntityProperty, String> entry : ((DcmEntity) entity).getProperties().entrySet()) {
				if (entry.getKey() != EntityProperty.NAME && entry.getKey() != EntityProperty.ENTITY_TYPE
						&& (withServerOwned || !SERVER_OWNED.contains(entry.getKey()))) {
					list.add(property(entry.getKey(), entry.getValue()));
				}
			}
		}
		return list;
	}

	/** Rows "KEY,value" for a properties table: "Id,<id>", NAME, ENTITY_TYPE, then every property. */
	public static Object[] toElements(DcmEntity entity) {
		List<String> rows = new ArrayList<String>();
		rows.add("Id," + entity.getId());
		rows.add(EntityProperty.NAME.value() + "," + (entity.getName() == null ? "" : entity.getName()));
		if (entity.getType() >= 0 && entity.getType() < EntityType.values().length) {
			rows.add(EntityProperty.ENTITY_TYPE.value() + "," + EntityType.values()[entity.getType()].value());
		}
		for (Map.Entry<EntityProperty, String> entry : entity.getProperties().entrySet()) {
			if (entry.getKey() != EntityProperty.NAME && entry.getKey() != EntityProperty.ENTITY_TYPE) {
				rows.add(entry.getKey().value() + "," + entry.getValue());
			}
		}
		return rows.toArray();
	}

	private static Property property(EntityProperty name, String value) {
		Property property = new Property();
		property.setName(name);
		property.setValue(value);
		return property;
	}
}
