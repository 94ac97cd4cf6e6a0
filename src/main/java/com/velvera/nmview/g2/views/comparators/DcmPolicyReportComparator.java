/*
 * Sorts policy report rows, each pairing a policy with the entity it applies to, by one of eight
 * columns chosen through the inherited propertyIndex. Numeric columns are held as float and
 * compared through the inherited overload, while text and type columns use compareTo. The result
 * is computed ascending and negated when the inherited direction is descending.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.PolicyReportData;

import org.eclipse.jface.viewers.Viewer;

public class DcmPolicyReportComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    // Columns 0 to 4 and 7 read from the policy, and columns 5 and 6 from the entity. A missing
    // entity sorts as id 0 and an empty name, as its cells show nothing.
    PolicyReportData p1 = (PolicyReportData) e1;
    PolicyReportData p2 = (PolicyReportData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        float value = p1.getPolicy().getId();
        float value2 = p2.getPolicy().getId();
        rc = compare(value, value2);
        break;
      case 1:
        boolean status = p1.getPolicy().isEnable();
        boolean status2 = p2.getPolicy().isEnable();
        // Enabled sorts after disabled in ascending order, since the boolean compare returns 1
        // when only the first row is enabled.
        rc = compare(status, status2);
        break;
      case 2:
        rc = p1.getPolicy().getPolicyType().compareTo(p2.getPolicy().getPolicyType());
        break;
      case 3:
        // Threshold and reserve budget reuse the float locals from column 0.
        value = p1.getPolicy().getThreshold();
        value2 = p2.getPolicy().getThreshold();
        rc = compare(value, value2);
        break;
      case 4:
        value = p1.getPolicy().getReserveBudget();
        value2 = p2.getPolicy().getReserveBudget();
        rc = compare(value, value2);
        break;
      case 5:
        // Substituting 0 means a row with no entity compares equal to an entity whose id is 0.
        value = p1.getEntity() == null ? 0 : p1.getEntity().getId();
        value2 = p2.getEntity() == null ? 0 : p2.getEntity().getId();
        rc = compare(value, value2);
        break;
      case 6:
        // A null entity becomes the empty string, which sorts before every non-empty name in
        // ascending order.
        rc = (p1.getEntity() == null ? "" : p1.getEntity().getName()).compareTo(p2.getEntity() == null ? "" : p2.getEntity().getName());
        break;
      case 7:
        rc =
            p1.getPolicy().getPolicyDescription().compareTo(
                p2.getPolicy().getPolicyDescription());
        break;
      default:
        // Indexes above 7 compare as equal.
        rc = 0;
    }
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
