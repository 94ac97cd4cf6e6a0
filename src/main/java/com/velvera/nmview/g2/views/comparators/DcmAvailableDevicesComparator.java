/*
 * Orders discovered device rows in a table viewer by whichever of thirteen columns the inherited
 * propertyIndex selects, reading that property from both DcmEntityDiscoverInfo rows. The switch
 * yields an ascending result, and the inherited direction decides whether it is negated.
 */
package com.velvera.nmview.g2.views.comparators;

import com.velvera.jdcm.data.DcmEntityDiscoverInfo;
import com.velvera.nmview.Application;

import org.eclipse.jface.viewers.Viewer;

public class DcmAvailableDevicesComparator extends DcmViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    DcmEntityDiscoverInfo p1 = (DcmEntityDiscoverInfo) e1;
    DcmEntityDiscoverInfo p2 = (DcmEntityDiscoverInfo) e2;
    int rc = 0;
    switch (propertyIndex) {
      case 0:
        // Column 0 delegates to Application.compareIP instead of calling compareTo on the two
        // addresses.
        rc = Application.compareIP(p1.getAddress(), p2.getAddress());
        break;
      case 1:
        // Columns 1 to 12 each rely on the property's own compareTo, called on the first row's
        // value.
        rc = p1.getHostname().compareTo(p2.getHostname());
        break;
      case 2:
        rc = p1.getDeviceType().compareTo(p2.getDeviceType());
        break;
      case 3:
        rc = p1.getModel().compareTo(p2.getModel());
        break;
      case 4:
        rc = p1.getConnectorName().compareTo(p2.getConnectorName());
        break;
      case 5:
        rc = p1.getPlatformId().compareTo(p2.getPlatformId());
        break;
      case 6:
        rc = p1.getNodeCaps().compareTo(p2.getNodeCaps());
        break;
      case 7:
        rc = p1.getAssetTag().compareTo(p2.getAssetTag());
        break;
      case 8:
        rc = p1.getName().compareTo(p2.getName());
        break;
      case 9:
        rc = p1.getDeviceSize().compareTo(p2.getDeviceSize());
        break;
      case 10:
        rc = p1.getDistinguishedName().compareTo(p2.getDistinguishedName());
        break;
      case 11:
        rc = p1.getSerialNumber().compareTo(p2.getSerialNumber());
        break;
      case 12:
        rc = p1.getOtherInfo().compareTo(p2.getOtherInfo());
        break;
      // Any index above 12 treats the pair as equal, so an unknown column imposes no order.
      default:
        rc = 0;
    }
    // Negating gives descending order, which is the state a freshly chosen column starts in after
    // setColumn.
    if (direction == DESCENDING) {
      rc = -rc;
    }
    return rc;
  }

}
