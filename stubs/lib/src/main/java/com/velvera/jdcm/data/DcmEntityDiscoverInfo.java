/* Stand-in for the missing com.velvera.jdcm library: one device an auto-discovery task found, with the reason it could not be added (written from the callers). */
package com.velvera.jdcm.data;

public class DcmEntityDiscoverInfo {
	private String address;
	private String assetTag;
	private String connectorName;
	private String deviceSize;
	private String deviceType;
	private String distinguishedName;
	private String hostname;
	private String model;
	private String name;
	private String nodeCaps;
	private String otherInfo;
	private String platformId;
	private String reason;
	private String serialNumber;
	private boolean selected;

	public String getAddress() {
		return address;
	}

	public String getAssetTag() {
		return assetTag;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public String getDeviceSize() {
		return deviceSize;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public String getHostname() {
		return hostname;
	}

	public String getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public String getNodeCaps() {
		return nodeCaps;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getReason() {
		return reason;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
