/*
 * Sorts policy rows by enabled flag, description, policy type, threshold, entity id or entity
 * name. The name column is not stored on the policy, so it is fetched by entity id from the node
 * manager that Application.getDcmNodeManager returns.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;

import org.eclipse.jface.viewers.Viewer;

public class PolicyMeterComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    DcmPolicy p1 = (DcmPolicy) e1;
    DcmPolicy p2 = (DcmPolicy) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        boolean enable = p1.isEnable();
        boolean enable2 = p2.isEnable();
        // The inherited boolean compare gives -1 for disabled against enabled, so disabled
        // policies come first in ascending order.
        rc = compare(enable, enable2);
        break;
      case 1:
        // Appending an empty string turns a null description into the text "null", so the pair
        // still compares and compareTo is never called on null.
        rc = (p1.getPolicyDescription() + "").compareTo(p2.getPolicyDescription() + "");
        break;
      case 2:
        // Policy types compare by the result of value().
        rc = p1.getPolicyType().value().compareTo(p2.getPolicyType().value());
        break;
      case 3:
        int enableValue = p1.getThreshold();
        int enableValue2 = p2.getThreshold();
        // Threshold and entity id are ints passed to the inherited compare(float, float). Column 4
        // reuses these locals.
        rc = compare(enableValue, enableValue2);
        break;
      case 4:
        enableValue = p1.getEntityId();
        enableValue2 = p2.getEntityId();
        rc = compare(enableValue, enableValue2);
        break;
      case 5:
        // Each comparison looks up both nodes in the node manager. An unknown entity sorts as an
        // empty name, as its cell shows nothing.
        NodeManager nodeManager = Application.getDcmNodeManager();
        INode n1 = nodeManager.getNode(p1.getEntityId());
        INode n2 = nodeManager.getNode(p2.getEntityId());
        rc = (n1 == null ? "" : n1.getName()).compareTo(n2 == null ? "" : n2.getName());
        break;
      default:
        rc = 0;
    }
    // Descending, which each newly chosen column starts in, reverses every case above.
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
