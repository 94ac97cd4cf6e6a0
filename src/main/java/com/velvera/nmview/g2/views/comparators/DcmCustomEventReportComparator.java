/*
 * Sorts custom event report rows by event id or event description, both read through each row's
 * getCustomEvent().
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.CustomEventReportData;

import org.eclipse.jface.viewers.Viewer;

public class DcmCustomEventReportComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    CustomEventReportData p1 = (CustomEventReportData) e1;
    CustomEventReportData p2 = (CustomEventReportData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        // The id is held as a float and compared numerically by the inherited overload. For
        // example, ids 9 and 10 give -1, so 9 sorts first in ascending order.
        float value = p1.getCustomEvent().getId();
        float value2 = p2.getCustomEvent().getId();
        rc = compare(value, value2);
        break;
      case 1:
        rc = p1.getCustomEvent().getEventDescription().compareTo(
            p2.getCustomEvent().getEventDescription());
        break;
      default:
        rc = 0;
    }
    // In descending order the same pair gives 1.
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
