/* Stand-in for the missing DCM web-service client type EntityDiscoverInfo: one device found by a network discovery; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class EntityDiscoverInfo {
	protected String address;
	protected String assetTag;
	protected String connectorName;
	protected String deviceSize;
	protected String deviceType;
	protected String distinguishedName;
	protected String model;
	protected String name;
	protected String nodeCaps;
	protected String otherInfo;
	protected String platformId;
	protected String serialNumber;

	public String getAddress() {
		return address;
	}

	public void setAddress(String value) {
		this.address = value;
	}

	public String getAssetTag() {
		return assetTag;
	}

	public void setAssetTag(String value) {
		this.assetTag = value;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public void setConnectorName(String value) {
		this.connectorName = value;
	}

	public String getDeviceSize() {
		return deviceSize;
	}

	public void setDeviceSize(String value) {
		this.deviceSize = value;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String value) {
		this.deviceType = value;
	}

	/**
	 * No setter exists for distinguishedName or otherInfo, whereas JAXB gives every non-list
	 * property one. These two stay null unless Gson fills the fields when decoding JSON.
	 */
	public String getDistinguishedName() {
		return distinguishedName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String value) {
		this.model = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getNodeCaps() {
		return nodeCaps;
	}

	public void setNodeCaps(String value) {
		this.nodeCaps = value;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String value) {
		this.platformId = value;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String value) {
		this.serialNumber = value;
	}
}
