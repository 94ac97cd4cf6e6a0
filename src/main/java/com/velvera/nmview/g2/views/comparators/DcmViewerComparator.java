package com.velvera.nmview.g2.views.comparators;

import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * This class is the superclass of the table viewer comparators.
 */
public class DcmViewerComparator extends ViewerComparator {
  /**
   * direction is 1 for descending and 0 for ascending; setColumn toggles between them with 1 -
   * direction.
   */
  protected static final int DESCENDING = 1;
  protected int propertyIndex;
  protected int direction = DESCENDING;

  /**
   * Create a new comparator and select the first column to start reverse order.
   */
  public DcmViewerComparator() {
    // Column 0, descending, is the starting sort until setColumn picks another column.
    this.propertyIndex = 0;
    direction = DESCENDING;
  }

  /**
   * Compare two boolean value.
   * 
   * @param enable input value.
   * @param enable2 input value.
   * @return <code>0</code> if the operands are equal; a negative value if enable is
   *         <code>false</code> (and enable2 is <code>true</code>), or a positive value if it is
   *         vice-versa.
   */
  public int compare(boolean enable, boolean enable2) {
    // Ranks false below true: compare(false, true) returns -1 and compare(true, false) returns 1.
    int rc = 0;
    if (enable == enable2) {
      rc = 0;
    } else {
      if (enable) {
        rc = 1;
      } else {
        rc = -1;
      }
    }
    return rc;
  }

  /**
   * Compare two double numbers.
   * 
   * @param value double value.
   * @param value2 double value.
   * @return <code>0</code> if the operands are equal; a negative value if value &lt value2, or a
   *         positive value if it value &gt value2.
   */
  public int compare(double value, double value2) {
    // Returns only -1, 0 or 1, so subclasses can negate the result for descending order without
    // overflow.
    int rc = 0;
    if (value == value2) {
      rc = 0;
    } else if (value > value2) {
      rc = 1;
    } else {
      rc = -1;
    }
    return rc;
  }

  /**
   * Compare two float numbers.
   * 
   * @param value float value.
   * @param value2 float value.
   * @return <code>0</code> if the operands are equal; a negative value if value &lt value2, or a
   *         positive value if it value &gt value2.
   */
  public int compare(float value, float value2) {
    int rc = 0;
    if (value == value2) {
      rc = 0;
    } else if (value > value2) {
      rc = 1;
    } else {
      rc = -1;
    }
    return rc;
  }

  /**
   * Get the sort direction of this comparator.
   * 
   * @return get the sort direction of this comparator, this value returns SWT.DOWN or SWT.UP.
   * @see org.eclipse.swt.SWT#DOWN
   * @see org.eclipse.swt.SWT#UP
   */
  public int getDirection() {
    // Maps the internal flag to the SWT arrow constant that a table column shows for its sort
    // direction.
    return direction == DESCENDING ? SWT.DOWN : SWT.UP;
  }

  /**
   * Set which column is going to be sort with in the table.
   * 
   * @param column of the table.
   */
  public void setColumn(int column) {
    // Clicking the sorted column again flips 1 to 0 or 0 to 1; a different column always starts
    // descending.
    if (column == this.propertyIndex) {
      // Same column as last sort; toggle the direction
      direction = 1 - direction;
    } else {
      // New column; do an descent sort
      this.propertyIndex = column;
      direction = DESCENDING;
    }
  }
}
