/* Stand-in for the missing DCM web-service client type RawPtData: the latest raw sample of a query type; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

import javax.xml.datatype.XMLGregorianCalendar;

public class RawPtData {
	protected XMLGregorianCalendar time;
	protected int period;
	protected int value;

	public XMLGregorianCalendar getTime() {
		return time;
	}

	public void setTime(XMLGregorianCalendar value) {
		this.time = value;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int value) {
		this.period = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
