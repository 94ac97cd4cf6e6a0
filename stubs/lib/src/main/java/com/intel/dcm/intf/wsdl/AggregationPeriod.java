/* Stand-in for the missing DCM web-service client type AggregationPeriod: one aggregation period a query type offers: its length in seconds and the time range it covers; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

import javax.xml.datatype.XMLGregorianCalendar;

public class AggregationPeriod {
	protected int value;
	protected XMLGregorianCalendar start;
	protected XMLGregorianCalendar end;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public XMLGregorianCalendar getStart() {
		return start;
	}

	public void setStart(XMLGregorianCalendar value) {
		this.start = value;
	}

	public XMLGregorianCalendar getEnd() {
		return end;
	}

	public void setEnd(XMLGregorianCalendar value) {
		this.end = value;
	}
}
