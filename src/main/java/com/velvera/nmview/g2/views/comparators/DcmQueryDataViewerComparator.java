/*
 * Sorts min/avg/max query rows by name or by the minimum, average or maximum figure.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.QueryDataMinAvgMax;

import org.eclipse.jface.viewers.Viewer;

public class DcmQueryDataViewerComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    QueryDataMinAvgMax p1 = (QueryDataMinAvgMax) e1;
    QueryDataMinAvgMax p2 = (QueryDataMinAvgMax) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        rc = p1.getName().compareTo(p2.getName());
        break;
      case 1:
        int value = p1.getMin();
        int value2 = p2.getMin();
        // The int figures widen to the inherited compare(float, float), which gives -1, 0 or 1.
        // Columns 2 and 3 reuse these locals.
        rc = compare(value, value2);
        break;
      case 2:
        value = p1.getAvg();
        value2 = p2.getAvg();
        rc = compare(value, value2);
        break;
      case 3:
        value = p1.getMax();
        value2 = p2.getMax();
        rc = compare(value, value2);
        break;
      default:
        // Other indexes compare as equal.
        rc = 0;
    }
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
