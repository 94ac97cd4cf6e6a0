/* Stand-in for the missing DCM web-service client type PtData: one sample of a query, metric or policy history; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

import javax.xml.datatype.XMLGregorianCalendar;

public class PtData {
	protected int entityId;
	protected XMLGregorianCalendar time;
	protected int value;

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int value) {
		this.entityId = value;
	}

	public XMLGregorianCalendar getTime() {
		return time;
	}

	public void setTime(XMLGregorianCalendar value) {
		this.time = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
