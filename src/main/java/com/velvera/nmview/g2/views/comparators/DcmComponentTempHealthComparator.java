/*
 * Sorts temperature health sensor rows by component, sensor name, reading, threshold or value
 * type, with the inherited direction flag reversing the ascending result.
 */
package com.velvera.nmview.g2.views.comparators;

import com.intel.dcm.intf.wsdl.TemperatureHealthSensorData;

import org.eclipse.jface.viewers.Viewer;

public class DcmComponentTempHealthComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    TemperatureHealthSensorData p1 = (TemperatureHealthSensorData) e1;
    TemperatureHealthSensorData p2 = (TemperatureHealthSensorData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        rc = p1.getComponent().compareTo(p2.getComponent());
        break;
      case 1:
        rc = p1.getSensorName().compareTo(p2.getSensorName());
        break;
      case 2:
        int value = p1.getSensorReading();
        int value2 = p2.getSensorReading();
        // The int readings go to the inherited compare(float, float), the most specific overload
        // they widen to, which returns -1, 0 or 1.
        rc = compare(value, value2);
        break;
      case 3:
        // These locals were declared in column 2's case, since all switch cases share one scope,
        // and are assigned before use here.
        value = p1.getThreshold();
        value2 = p2.getThreshold();
        rc = compare(value, value2);
        break;
      case 4:
        // Value types compare by the result of value() rather than by the objects themselves.
        rc = p1.getValueType().value().compareTo(p2.getValueType().value());
        break;
      default:
        rc = 0;
    }
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
