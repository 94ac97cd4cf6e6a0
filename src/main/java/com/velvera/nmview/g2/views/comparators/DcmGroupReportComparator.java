/*
 * Sorts group report rows by entity id, entity name, entity type or child count, with the
 * inherited direction reversing the ascending result.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.GroupReportData;

import org.eclipse.jface.viewers.Viewer;

public class DcmGroupReportComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    GroupReportData p1 = (GroupReportData) e1;
    GroupReportData p2 = (GroupReportData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        float value = p1.getEntity().getId();
        float value2 = p2.getEntity().getId();
        // The id and the child count are held as float locals so both use the inherited numeric
        // compare. Column 3 reuses them.
        rc = compare(value, value2);
        break;
      case 1:
        rc = p1.getEntity().getName().compareTo(p2.getEntity().getName());
        break;
      case 2:
        rc = p1.getEntityType().compareTo(p2.getEntityType());
        break;
      case 3:
        value = p1.getChildrenNum();
        value2 = p2.getChildrenNum();
        rc = compare(value, value2);
        break;
      default:
        // Column indexes above 3 compare as equal.
        rc = 0;
    }
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
