/* Stand-in for the missing DCM web-service client type Property: one named entity property; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class Property {
	protected EntityProperty name;
	protected String value;

	public EntityProperty getName() {
		return name;
	}

	public void setName(EntityProperty value) {
		this.name = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
