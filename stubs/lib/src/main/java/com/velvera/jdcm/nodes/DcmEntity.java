/* Stand-in for the missing com.velvera.jdcm library: an entity of a DCM server, i.e. a node of the hierarchy with its DCM properties (written from the callers). */
package com.velvera.jdcm.nodes;

import java.util.Map;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.velvera.jhierarchy.nodes.INode;

/**
 * The properties other than the name and the entity type, which INode holds (getName, getType as an index into
 * EntityType.values()).
 */
public interface DcmEntity extends INode {

	Map<EntityProperty, String> getProperties();
}
