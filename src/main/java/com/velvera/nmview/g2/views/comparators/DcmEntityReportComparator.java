/*
 * Sorts entity report rows by entity id, entity name, entity type, policy count or custom event
 * count, then negates the result when the inherited direction is descending.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.EntityReportData;

import org.eclipse.jface.viewers.Viewer;

public class DcmEntityReportComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    EntityReportData p1 = (EntityReportData) e1;
    EntityReportData p2 = (EntityReportData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        // The id and both counts are held as float and compared numerically by the inherited
        // overload, so 2 sorts before 10 in ascending order.
        float value = p1.getEntity().getId();
        float value2 = p2.getEntity().getId();
        rc = compare(value, value2);
        break;
      case 1:
        rc = p1.getEntity().getName().compareTo(p2.getEntity().getName());
        break;
      case 2:
        // The type column uses the value's own compareTo.
        rc = p1.getEntityType().compareTo(p2.getEntityType());
        break;
      case 3:
        value = p1.getPolicyNum();
        value2 = p2.getPolicyNum();
        rc = compare(value, value2);
        break;
      case 4:
        value = p1.getCustomEventNum();
        value2 = p2.getCustomEventNum();
        rc = compare(value, value2);
        break;
      // Any other column index leaves the pair equal.
      default:
        rc = 0;
    }
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
