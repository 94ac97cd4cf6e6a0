/*
 * Sorts power report rows by entity id, entity name, entity type, total power, CPU power or memory
 * power.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.PowerReportData;

import org.eclipse.jface.viewers.Viewer;

public class DcmPowerReportComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    PowerReportData p1 = (PowerReportData) e1;
    PowerReportData p2 = (PowerReportData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        float value = p1.getEntity().getId();
        float value2 = p2.getEntity().getId();
        // The id and the three power figures are float locals fed to the inherited numeric
        // compare, and columns 3 to 5 reuse them. For example, totals 120.5 and 98 give 1
        // ascending and -1 descending.
        rc = compare(value, value2);
        break;
      case 1:
        rc = p1.getEntity().getName().compareTo(p2.getEntity().getName());
        break;
      case 2:
        // Name and type columns rely on each value's own compareTo.
        rc = p1.getEntityType().compareTo(p2.getEntityType());
        break;
      case 3:
        value = p1.getTotalPower();
        value2 = p2.getTotalPower();
        rc = compare(value, value2);
        break;
      case 4:
        value = p1.getCpuPower();
        value2 = p2.getCpuPower();
        rc = compare(value, value2);
        break;
      case 5:
        value = p1.getMemoryPower();
        value2 = p2.getMemoryPower();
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
