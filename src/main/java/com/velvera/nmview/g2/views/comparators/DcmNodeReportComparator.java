/*
 * Sorts node report rows by entity id, entity name, entity type, node status or policy status.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.nmview.g2.views.data.NodeReportData;

import org.eclipse.jface.viewers.Viewer;

public class DcmNodeReportComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    NodeReportData p1 = (NodeReportData) e1;
    NodeReportData p2 = (NodeReportData) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        float value = p1.getEntity().getId();
        float value2 = p2.getEntity().getId();
        // Only the id is compared numerically, through the inherited float compare. The other four
        // columns use each value's own compareTo.
        rc = compare(value, value2);
        break;
      case 1:
        rc = p1.getEntity().getName().compareTo(p2.getEntity().getName());
        break;
      case 2:
        rc = p1.getEntityType().compareTo(p2.getEntityType());
        break;
      case 3:
        rc = p1.getNodeStatus().compareTo(p2.getNodeStatus());
        break;
      case 4:
        rc = p1.getPolicyStatus().compareTo(p2.getPolicyStatus());
        break;
      default:
        rc = 0;
    }
    // Negating the ascending result gives descending order, which is the order a newly selected
    // column starts in.
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
