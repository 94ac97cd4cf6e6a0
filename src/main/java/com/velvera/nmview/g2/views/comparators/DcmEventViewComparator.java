/*
 * Sorts custom event definitions in a table viewer by enabled flag, event type, threshold,
 * condition operator or evaluation period.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.jdcm.data.DcmCustomEvent;

import org.eclipse.jface.viewers.Viewer;

public class DcmEventViewComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    DcmCustomEvent p1 = (DcmCustomEvent) e1;
    DcmCustomEvent p2 = (DcmCustomEvent) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        boolean enable = p1.isEnable();
        boolean enable2 = p2.isEnable();
        // The inherited boolean compare puts disabled before enabled in ascending order: false
        // against true gives -1.
        rc = compare(enable, enable2);
        break;
      case 1:
        // Event type and condition operator compare by the result of value(), not by the objects
        // themselves.
        rc = p1.getEventType().value().compareTo(p2.getEventType().value());
        break;
      case 2:
        int value = p1.getThreshold();
        int value2 = p2.getThreshold();
        // The ints pass to the inherited compare(float, float). Column 4 reuses these locals.
        rc = compare(value, value2);
        break;
      case 3:
        rc = p1.getConditionOperator().value().compareTo(p2.getConditionOperator().value());
        break;
      case 4:
        value = p1.getEvalPeriod();
        value2 = p2.getEvalPeriod();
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
