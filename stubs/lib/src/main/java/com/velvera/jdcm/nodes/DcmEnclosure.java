/* Stand-in for the missing com.velvera.jdcm library: an enclosure (chassis) entity of a DCM server (written from the callers). */
package com.velvera.jdcm.nodes;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;

/**
 * Like DcmNode, the enclosure's DCM properties live in the map of AbstractDcmDevice.
 */
public class DcmEnclosure extends AbstractDcmDevice {

	public DcmEnclosure() {
		setType(EntityType.ENCLOSURE.ordinal());
	}

	public void setEnclosureStatus(String value) {
		put(EntityProperty.ENCLOSURE_STATUS, value);
	}
	public String getPwrEstimator() {
		return properties.get(EntityProperty.PWR_ESTIMATOR);
	}
	public void setPwrEstimator(String value) {
		put(EntityProperty.PWR_ESTIMATOR, value);
	}
}
