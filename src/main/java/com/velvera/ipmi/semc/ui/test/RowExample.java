/*
 * Opens a shell whose horizontal RowLayout places two buttons, a group and a label in a row,
 * wrapping them onto new rows when the shell is too narrow; the group's vertical FillLayout stacks
 * three buttons at equal height and the group's full width.
 */
package com.velvera.ipmi.semc.ui.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RowExample {

  public static void main(String args[]) {
    Display display = new Display();
    Shell shell = new Shell();

    shell.setLayout(new RowLayout(SWT.HORIZONTAL));
    shell.setText("RowLayout test");
    Button b1 = new Button(shell, SWT.NONE);
    b1.setText("button");
    Button b2 = new Button(shell, SWT.NONE);
    b2.setText("button with long caption");
    Group grp = new Group(shell, SWT.NONE);
    grp.setLayout(new FillLayout(SWT.VERTICAL));
    grp.setText("Group");
    Button b3 = new Button(grp, SWT.NONE);
    b3.setText("long long long button");
    Button b4 = new Button(grp, SWT.NONE);
    b4.setText("button");
    Button b5 = new Button(grp, SWT.NONE);
    b5.setText("button");
    Label lbl1 = new Label(shell, SWT.NONE);
    lbl1.setText("label");

    shell.open();
    // Forces a layout pass over the children of the shell now that it is open.
    shell.layout();
    
    // Dispatches pending events, sleeps when there are none, and leaves once the user closes the
    // shell.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
  }
}
