/*
 * Sorts predictive fan failure samples by time, sensor name or value.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.PredictiveFanFailureData;

import org.eclipse.jface.viewers.Viewer;

public class DcmPredictiveFanFailureComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    PredictiveFanFailureData p1 = (PredictiveFanFailureData) e1;
    PredictiveFanFailureData p2 = (PredictiveFanFailureData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        // Time uses its own compareTo.
        rc = p1.getTime().compareTo(p2.getTime());
        break;
      case 1:
        rc = p1.getSensorName().compareTo(p2.getSensorName());
        break;
      case 2:
        // Values are doubles, so this uses the inherited compare(double, double) and not the float
        // one. For example, 0.25 against 0.5 gives -1.
        double value = p1.getValue();
        double value2 = p2.getValue();
        rc = compare(value, value2);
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
