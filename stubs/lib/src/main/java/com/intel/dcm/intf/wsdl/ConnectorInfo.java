/* Stand-in for the missing DCM web-service client type ConnectorInfo: a device connector (plug-in) the server offers; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class ConnectorInfo {
	protected String uname;
	protected String displayName;
	protected String type;

	public String getUname() {
		return uname;
	}

	public void setUname(String value) {
		this.uname = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String value) {
		this.displayName = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}
}
