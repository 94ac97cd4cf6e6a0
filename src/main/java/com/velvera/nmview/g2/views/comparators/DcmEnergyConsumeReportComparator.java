/*
 * Sorts energy consumption report rows by entity id, entity name, entity type, total, start date
 * or end date. Dates are stored as text and parsed with Application.DATE_FORMAT, so they compare
 * as Date values and not as strings.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.views.data.EnergyConsumedData;

import java.text.ParseException;
import java.util.Date;

import org.eclipse.jface.viewers.Viewer;

public class DcmEnergyConsumeReportComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    EnergyConsumedData p1 = (EnergyConsumedData) e1;
    EnergyConsumedData p2 = (EnergyConsumedData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        float value = p1.getEntity().getId();
        float value2 = p2.getEntity().getId();
        rc = compare(value, value2);
        break;
      case 1:
        rc = p1.getEntity().getName().compareTo(p2.getEntity().getName());
        break;
      case 2:
        rc = p1.getEntityType().compareTo(p2.getEntityType());
        break;
      case 3:
        // These are the float locals declared in column 0's case. The total is compared
        // numerically through the inherited float overload.
        value = p1.getTotal();
        value2 = p2.getTotal();
        rc = compare(value, value2);
        break;
      case 4:
        Date start;
        try {
          // Both strings are parsed before comparing. If either fails to parse, the pair counts as
          // equal and the exception does not reach the viewer's sort.
          start = Application.DATE_FORMAT.parse(p1.getStartDate());
          Date start2 = Application.DATE_FORMAT.parse(p2.getStartDate());
          rc = start.compareTo(start2);
        } catch (ParseException e) {
          rc = 0;
        }
        break;
      case 5:
        Date end;
        try {
          // End dates follow the same rule: parse both, compare the Date values, and treat a
          // ParseException as equal.
          end = Application.DATE_FORMAT.parse(p1.getEndDate());
          Date end2 = Application.DATE_FORMAT.parse(p2.getEndDate());
          rc = end.compareTo(end2);
        } catch (ParseException e) {
          rc = 0;
        }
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
