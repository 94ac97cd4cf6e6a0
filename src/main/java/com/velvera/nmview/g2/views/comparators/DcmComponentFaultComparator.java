/*
 * Sorts component fault rows by component name (column 0) or fault message (column 1), and
 * reverses the result when the inherited direction is descending.
 */
package com.velvera.nmview.g2.views.comparators;

import com.intel.dcm.intf.wsdl.ComponentFault;

import org.eclipse.jface.viewers.Viewer;

public class DcmComponentFaultComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    ComponentFault p1 = (ComponentFault) e1;
    ComponentFault p2 = (ComponentFault) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        rc = p1.getComponentName().compareTo(p2.getComponentName());
        break;
      case 1:
        rc = p1.getFaultMessage().compareTo(p2.getFaultMessage());
        break;
      // Other column indexes compare as equal.
      default:
        rc = 0;
    }
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
