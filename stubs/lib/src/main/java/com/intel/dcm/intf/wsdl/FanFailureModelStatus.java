/* Stand-in for the missing DCM web-service client type FanFailureModelStatus: the state of the fan-failure prediction model of an entity; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

import javax.xml.datatype.XMLGregorianCalendar;

public class FanFailureModelStatus {
	protected FanFailureModelState state;
	protected XMLGregorianCalendar builtTime;

	public FanFailureModelState getState() {
		return state;
	}

	public void setState(FanFailureModelState value) {
		this.state = value;
	}

	public XMLGregorianCalendar getBuiltTime() {
		return builtTime;
	}

	public void setBuiltTime(XMLGregorianCalendar value) {
		this.builtTime = value;
	}
}
