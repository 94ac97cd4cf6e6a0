/*
 * Sorts energy consumed samples by start date, end date, total, CPU or memory figure. It reads the
 * same EnergyConsumedData type as the report comparator but uses its own column layout.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.EnergyConsumedData;

import org.eclipse.jface.viewers.Viewer;

public class DcmEnergyConsumedViewerComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    EnergyConsumedData p1 = (EnergyConsumedData) e1;
    EnergyConsumedData p2 = (EnergyConsumedData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        // Dates here compare with the getters' own compareTo, with no parsing step.
        rc = p1.getStartDate().compareTo(p2.getStartDate());
        break;
      case 1:
        rc = p1.getEndDate().compareTo(p2.getEndDate());
        break;
      case 2:
        float value = p1.getTotal();
        float value2 = p2.getTotal();
        // Numeric columns go through the inherited float compare, which returns -1, 0 or 1.
        // Columns 3 and 4 reuse these locals.
        rc = compare(value, value2);
        break;
      case 3:
        value = p1.getCpu();
        value2 = p2.getCpu();
        rc = compare(value, value2);
        break;
      case 4:
        value = p1.getMemory();
        value2 = p2.getMemory();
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
