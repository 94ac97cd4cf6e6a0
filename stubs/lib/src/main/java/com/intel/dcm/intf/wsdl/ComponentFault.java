/* Stand-in for the missing DCM web-service client type ComponentFault: a fault reported for one component of an entity; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

public class ComponentFault {
	protected String componentName;
	protected String faultMessage;

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String value) {
		this.componentName = value;
	}

	public String getFaultMessage() {
		return faultMessage;
	}

	public void setFaultMessage(String value) {
		this.faultMessage = value;
	}
}
