/* Stand-in for the missing com.velvera.jdcm library: a managed node (server, PDU, ...) of a DCM server with its connection properties (written from the callers). */
package com.velvera.jdcm.nodes;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jhierarchy.nodes.INode;

/**
 * The node's DCM properties live in the map of AbstractDcmDevice.
 */
public class DcmNode extends AbstractDcmDevice {

	private String swPassword;
	private long swExpired = -1;

	public DcmNode() {
		setType(EntityType.NODE.ordinal());
	}

	@Override
	public void copy(INode node) {
		super.copy(node);
		if (node instanceof DcmNode && node != this) {
			DcmNode dcmNode = (DcmNode) node;
			swPassword = dcmNode.swPassword;
			swExpired = dcmNode.swExpired;
		}
	}

	/**
	 * Reads CUSTOMIZED_INFO, "<stored secret>,<flag>": the flag (0 key valid, 1 key check failed, -1 no
	 * software FRU) becomes getSwExpired(), -1 when there is no such info. getSwPassword() is the node's BMC
	 * password.
	 */
	public void parseCustomizedInfo() {
		String info = getCustomizedInfo();
		swExpired = -1;
		int comma = info.lastIndexOf(',');
		if (comma >= 0) {
			swExpired = Long.parseLong(info.substring(comma + 1).trim());
		}
		swPassword = getBmcPassword();
	}

	public long getSwExpired() {
		return swExpired;
	}

	public String getSwPassword() {
		return swPassword;
	}

	public String getCustomizedInfo() {
		String info = properties.get(EntityProperty.CUSTOMIZED_INFO);
		return info == null ? "" : info;
	}

	public void setCustomizedInfo(String value) {
		put(EntityProperty.CUSTOMIZED_INFO, value);
	}

	public String getNodeStatus() {
		String status = properties.get(EntityProperty.NODE_STATUS);
		return status == null ? "" : status;
	}

	public void setNodeStatus(String value) {
		put(EntityProperty.NODE_STATUS, value);
	}

	public boolean isEnableTls() {
		return Boolean.parseBoolean(properties.get(EntityProperty.ENABLE_TLS));
	}

	public void setEnableTls(boolean enableTls) {
		put(EntityProperty.ENABLE_TLS, String.valueOf(enableTls));
	}

	public boolean isHardCapping() {
		return Boolean.parseBoolean(properties.get(EntityProperty.HARD_CAPPING));
	}

	public void setHardCapping(boolean hardCapping) {
		put(EntityProperty.HARD_CAPPING, String.valueOf(hardCapping));
	}

	public void setAssetTag(String value) {
		put(EntityProperty.ASSET_TAG, value);
	}
	public String getBmcAddress() {
		return properties.get(EntityProperty.BMC_ADDRESS);
	}
	public void setBmcAddress(String value) {
		put(EntityProperty.BMC_ADDRESS, value);
	}
	public void setBmcGuid(String value) {
		put(EntityProperty.BMC_GUID, value);
	}
	public String getBmcKey() {
		return properties.get(EntityProperty.BMC_KEY);
	}
	public void setBmcKey(String value) {
		put(EntityProperty.BMC_KEY, value);
	}
	public String getBmcMacAddress() {
		return properties.get(EntityProperty.BMC_MAC_ADDRESS);
	}
	public void setBmcMacAddress(String value) {
		put(EntityProperty.BMC_MAC_ADDRESS, value);
	}
	public String getBmcPassword() {
		return properties.get(EntityProperty.BMC_PASSWORD);
	}
	public void setBmcPassword(String value) {
		put(EntityProperty.BMC_PASSWORD, value);
	}
	public String getBmcUser() {
		return properties.get(EntityProperty.BMC_USER);
	}
	public void setBmcUser(String value) {
		put(EntityProperty.BMC_USER, value);
	}
	public String getDcmServerAddress() {
		return properties.get(EntityProperty.DCM_SERVER_ADDRESS);
	}
	public void setDcmServerAddress(String value) {
		put(EntityProperty.DCM_SERVER_ADDRESS, value);
	}
	public String getDcmServerPort() {
		return properties.get(EntityProperty.DCM_SERVER_PORT);
	}
	public void setDcmServerPort(String value) {
		put(EntityProperty.DCM_SERVER_PORT, value);
	}
	public String getDeratedPwr() {
		return properties.get(EntityProperty.DERATED_PWR);
	}
	public void setDeratedPwr(String value) {
		put(EntityProperty.DERATED_PWR, value);
	}
	public String getDeviceModel() {
		return properties.get(EntityProperty.DEVICE_MODEL);
	}
	public void setDeviceModel(String value) {
		put(EntityProperty.DEVICE_MODEL, value);
	}
	public String getDeviceType() {
		return properties.get(EntityProperty.DEVICE_TYPE);
	}
	public void setDeviceType(String value) {
		put(EntityProperty.DEVICE_TYPE, value);
	}
	public String getDistinguishedName() {
		return properties.get(EntityProperty.DISTINGUISHED_NAME);
	}
	public void setDistinguishedName(String value) {
		put(EntityProperty.DISTINGUISHED_NAME, value);
	}
	public String getEnclosureAddress() {
		return properties.get(EntityProperty.ENCLOSURE_ADDRESS);
	}
	public void setEnclosureAddress(String value) {
		put(EntityProperty.ENCLOSURE_ADDRESS, value);
	}
	public String getEventHandlerAddress() {
		return properties.get(EntityProperty.EVENT_HANDLER_HOST_ADDRESS);
	}
	public void setEventHandlerAddress(String value) {
		put(EntityProperty.EVENT_HANDLER_HOST_ADDRESS, value);
	}
	public String getEventHandlerPort() {
		return properties.get(EntityProperty.EVENT_HANDLER_PORT);
	}
	public void setEventHandlerPort(String value) {
		put(EntityProperty.EVENT_HANDLER_PORT, value);
	}
	public void setFwVersion(String value) {
		put(EntityProperty.FIRMWARE_VERSION, value);
	}
	public String getInbandAddress() {
		return properties.get(EntityProperty.INBAND_ADDRESS);
	}
	public void setInbandAddress(String value) {
		put(EntityProperty.INBAND_ADDRESS, value);
	}
	public String getInbandPassword() {
		return properties.get(EntityProperty.INBAND_PASSWORD);
	}
	public void setInbandPassword(String value) {
		put(EntityProperty.INBAND_PASSWORD, value);
	}
	public String getInbandUsername() {
		return properties.get(EntityProperty.INBAND_USERNAME);
	}
	public void setInbandUsername(String value) {
		put(EntityProperty.INBAND_USERNAME, value);
	}
	public String getIpmiCipherSuite() {
		return properties.get(EntityProperty.IPMI_CIPHER_SUITE);
	}
	public void setIpmiCipherSuite(String value) {
		put(EntityProperty.IPMI_CIPHER_SUITE, value);
	}
	public void setMaxPowerDraw(String value) {
		put(EntityProperty.MAX_POWER_DRAW, value);
	}
	public void setMinPowerDraw(String value) {
		put(EntityProperty.MIN_POWER_DRAW, value);
	}
	public String getNamePlatePwr() {
		return properties.get(EntityProperty.NAMEPLATE_PWR);
	}
	public void setNamePlatePwr(String value) {
		put(EntityProperty.NAMEPLATE_PWR, value);
	}
	public String getNodePolicyStatus() {
		return properties.get(EntityProperty.NODE_POLICY_STATUS);
	}
	public void setNodePolicyStatus(String value) {
		put(EntityProperty.NODE_POLICY_STATUS, value);
	}
	public String getNodePowerLimit() {
		return properties.get(EntityProperty.NODE_PWR_LIMIT);
	}
	public void setNodePowerLimit(String value) {
		put(EntityProperty.NODE_PWR_LIMIT, value);
	}
	public String getPduPowerLimit() {
		return properties.get(EntityProperty.PDU_PWR_LIMIT);
	}
	public void setPduPowerLimit(String value) {
		put(EntityProperty.PDU_PWR_LIMIT, value);
	}
	public void setPlatformId(String value) {
		put(EntityProperty.PLATFORM_ID, value);
	}
	public String getPowerEstimator() {
		return properties.get(EntityProperty.PWR_ESTIMATOR);
	}
	public void setPowerEstimator(String value) {
		put(EntityProperty.PWR_ESTIMATOR, value);
	}
	public String getPowerMeasurementPeriod() {
		return properties.get(EntityProperty.SERVER_POWER_SAMPLING_PERIOD);
	}
	public void setPowerMeasurementPeriod(String value) {
		put(EntityProperty.SERVER_POWER_SAMPLING_PERIOD, value);
	}
	public String getSnmpAddress() {
		return properties.get(EntityProperty.SNMP_ADDRESS);
	}
	public void setSnmpAddress(String value) {
		put(EntityProperty.SNMP_ADDRESS, value);
	}
	public String getSnmpAuthenticationPass() {
		return properties.get(EntityProperty.SNMP_AUTHENTICATION_PASSWORD);
	}
	public void setSnmpAuthenticationPass(String value) {
		put(EntityProperty.SNMP_AUTHENTICATION_PASSWORD, value);
	}
	public String getSnmpCommunityString() {
		return properties.get(EntityProperty.SNMP_COMMUNITY_STRING);
	}
	public void setSnmpCommunityString(String value) {
		put(EntityProperty.SNMP_COMMUNITY_STRING, value);
	}
	public String getSnmpEncryptionPass() {
		return properties.get(EntityProperty.SNMP_ENCRYPTION_PASSWORD);
	}
	public void setSnmpEncryptionPass(String value) {
		put(EntityProperty.SNMP_ENCRYPTION_PASSWORD, value);
	}
	public String getSnmpProtocol() {
		return properties.get(EntityProperty.SNMP_PROTOCOL);
	}
	public void setSnmpProtocol(String value) {
		put(EntityProperty.SNMP_PROTOCOL, value);
	}
	public String getSnmpUser() {
		return properties.get(EntityProperty.SNMP_USER);
	}
	public void setSnmpUser(String value) {
		put(EntityProperty.SNMP_USER, value);
	}
	public String getThermalMeasurementPeriod() {
		return properties.get(EntityProperty.SERVER_THERMAL_SAMPLING_PERIOD);
	}
	public void setThermalMeasurementPeriod(String value) {
		put(EntityProperty.SERVER_THERMAL_SAMPLING_PERIOD, value);
	}
	public String getUcsPassword() {
		return properties.get(EntityProperty.UCS_PASSWORD);
	}
	public void setUcsPassword(String value) {
		put(EntityProperty.UCS_PASSWORD, value);
	}
	public String getUcsUser() {
		return properties.get(EntityProperty.UCS_USER);
	}
	public void setUcsUser(String value) {
		put(EntityProperty.UCS_USER, value);
	}
	public String getUnmanagedEquipmentPower() {
		return properties.get(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT);
	}
	public void setUnmanagedEquipmentPower(String value) {
		put(EntityProperty.NAMEPLATE_PWR_UNMNGD_EQPMNT, value);
	}
	public String getUuid() {
		return properties.get(EntityProperty.UUID);
	}
	public void setUuid(String value) {
		put(EntityProperty.UUID, value);
	}
}
