/* Stand-in for the missing com.velvera.jdcm library: an enclosure (chassis) entity of a DCM server (written from the callers). */
package com.velvera.jdcm.nodes;

import java.util.EnumMap;
import java.util.Map;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.decomposer.DcmEntityDecomposer;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jhierarchy.nodes.AbstractNode;
import com.velvera.jhierarchy.nodes.INode;

/**
 * Like DcmNode, the enclosure's DCM properties live in one map keyed by EntityProperty.
 */
public class DcmEnclosure extends AbstractNode implements DcmEntity {

	private final Map<EntityProperty, String> properties = new EnumMap<EntityProperty, String>(EntityProperty.class);
	private String connectorDName;

	public DcmEnclosure() {
		setType(EntityType.ENCLOSURE.ordinal());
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
		if (node instanceof DcmEnclosure && node != this) {
			connectorDName = ((DcmEnclosure) node).connectorDName;
		}
	}

	public Object[] getElements() {
		return DcmEntityDecomposer.toElements(this);
	}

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

	public void setManagementDcmServerId(int id) {
		put(EntityProperty.DCM_SERVER_ID, String.valueOf(id));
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
	public void setDescription(String value) {
		put(EntityProperty.DESCRIPTION, value);
	}
	public void setDimension(String value) {
		put(EntityProperty.DIMENSION, value);
	}
	public void setEnclosureStatus(String value) {
		put(EntityProperty.ENCLOSURE_STATUS, value);
	}
	public String getHttpBasicPassword() {
		return properties.get(EntityProperty.HTTP_BASIC_PASSWORD);
	}
	public String getHttpBasicUser() {
		return properties.get(EntityProperty.HTTP_BASIC_USER);
	}
	public String getHttpsAddress() {
		return properties.get(EntityProperty.HTTPS_ADDRESS);
	}
	public String getHttpsPort() {
		return properties.get(EntityProperty.HTTPS_PORT);
	}
	public String getNameplatePwrUnmngdEqpmnt() {
		return properties.get(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT);
	}
	public void setNameplatePwrUnmngdEqpmnt(String value) {
		put(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT, value);
	}
	public String getPwrEstimator() {
		return properties.get(EntityProperty.PWR_ESTIMATOR);
	}
	public void setPwrEstimator(String value) {
		put(EntityProperty.PWR_ESTIMATOR, value);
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
