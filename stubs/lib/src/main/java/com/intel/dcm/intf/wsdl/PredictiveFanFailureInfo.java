/* Stand-in for the missing DCM web-service client type PredictiveFanFailureInfo: the latest fan-failure prediction of one entity; plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

public class PredictiveFanFailureInfo {
	protected int entityId;
	protected XMLGregorianCalendar time;
	protected List<PredictiveFanFailureSensorData> data;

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

	public List<PredictiveFanFailureSensorData> getData() {
		if (data == null) {
			data = new ArrayList<PredictiveFanFailureSensorData>();
		}
		return data;
	}
}
