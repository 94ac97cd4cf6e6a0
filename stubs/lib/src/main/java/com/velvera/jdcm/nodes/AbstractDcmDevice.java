/* Stand-in for the missing com.velvera.jdcm library: what a node and an enclosure of a DCM server share, the entities it reaches through a connector (written from the callers). */
package com.velvera.jdcm.nodes;

import java.util.EnumMap;
import java.util.Map;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jhierarchy.nodes.AbstractNode;
import com.velvera.jhierarchy.nodes.INode;

/**
 * The property map of DcmNode and DcmEnclosure and the accessors both have.
 */
public abstract class AbstractDcmDevice extends AbstractNode implements DcmEntity {

	protected final Map<EntityProperty, String> properties = new EnumMap<EntityProperty, String>(EntityProperty.class);
	private String connectorDName;

	public Map<EntityProperty, String> getProperties() {
		return properties;
	}

	@Override
	public void copy(INode node) {
		super.copy(node);
		copyProperties(node);
		// The connector display name passes only between entities of one kind.
		if (node != this && node.getClass() == getClass()) {
			connectorDName = ((AbstractDcmDevice) node).connectorDName;
		}
	}

	/** The display name of the connector, from the server's connector list when not set. */
	public String getConnectorDName() {
		return connectorDName != null ? connectorDName : DcmModel.getConnectorDisplyName(getConnectorUName());
	}

	public void setConnectorDName(String connectorDName) {
		this.connectorDName = connectorDName;
	}

	public int getManagementDcmServerId() {
		String id = properties.get(EntityProperty.DCM_SERVER_ID);
		return id == null || id.isEmpty() ? 0 : Integer.parseInt(id.trim());
	}

	public String getCapabilities() {
		return properties.get(EntityProperty.CAPABILITIES);
	}
	public void setCapabilities(String value) {
		put(EntityProperty.CAPABILITIES, value);
	}
	public String getConnectorUName() {
		return properties.get(EntityProperty.CONNECTOR_NAME);
	}
	public void setConnectorUName(String value) {
		put(EntityProperty.CONNECTOR_NAME, value);
	}
	public String getHttpBasicPassword() {
		return properties.get(EntityProperty.HTTP_BASIC_PASSWORD);
	}
	public void setHttpBasicPassword(String value) {
		put(EntityProperty.HTTP_BASIC_PASSWORD, value);
	}
	public String getHttpBasicUser() {
		return properties.get(EntityProperty.HTTP_BASIC_USER);
	}
	public void setHttpBasicUser(String value) {
		put(EntityProperty.HTTP_BASIC_USER, value);
	}
	public String getHttpsAddress() {
		return properties.get(EntityProperty.HTTPS_ADDRESS);
	}
	public void setHttpsAddress(String value) {
		put(EntityProperty.HTTPS_ADDRESS, value);
	}
	public String getHttpsPort() {
		return properties.get(EntityProperty.HTTPS_PORT);
	}
	public void setHttpsPort(String value) {
		put(EntityProperty.HTTPS_PORT, value);
	}
	public String getSshAddress() {
		return properties.get(EntityProperty.SSH_ADDRESS);
	}
	public void setSshAddress(String value) {
		put(EntityProperty.SSH_ADDRESS, value);
	}
	public String getSshPassword() {
		return properties.get(EntityProperty.SSH_PASSWORD);
	}
	public void setSshPassword(String value) {
		put(EntityProperty.SSH_PASSWORD, value);
	}
	public String getSshPort() {
		return properties.get(EntityProperty.SSH_PORT);
	}
	public void setSshPort(String value) {
		put(EntityProperty.SSH_PORT, value);
	}
	public String getSshUser() {
		return properties.get(EntityProperty.SSH_USER);
	}
	public void setSshUser(String value) {
		put(EntityProperty.SSH_USER, value);
	}
}
