/*
 * Lets the user tick one or more names from DcmComponentManager.components in a scrollable list of
 * check boxes, and returns them through getSelection. createDialogArea creates one check box per
 * component, in array order. okPressed turns the ticked boxes into the selection array and refuses
 * to close when none is ticked. getSelection returns null until OK has been pressed at least once.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmComponentManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmComponentsDialog extends TitleAreaDialog {

  private Button[] componentButtons;
  private String[] selection;

  public DcmComponentsDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
    createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);

    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    container.setLayout(new FillLayout());

    // The check boxes sit in child inside a scrolled area, so a long component list gets scroll
    // bars instead of stretching the dialog.
    ScrolledComposite sc = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);

    Composite child = new Composite(sc, SWT.NONE);
    child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    child.setLayout(new GridLayout());

    String[] componentName = DcmComponentManager.components;
    componentButtons = new Button[componentName.length];

    for (int i = 0; i < componentName.length; i++) {
      componentButtons[i] = new Button(child, SWT.CHECK);
      componentButtons[i].setText(componentName[i]);
    }

    parent.getShell().setText(Application.MESSAGES.getString("DcmComponentsDialog.text"));
    setTitle(Application.MESSAGES.getString("DcmComponentsDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmComponentsDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Content and minimum size are set after all boxes exist, so the minimum is the child's full
    // preferred size. Scroll bars appear only when the dialog is smaller than that, and expanding
    // in both directions lets the child fill any extra space.
    sc.setContent(child);
    sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);

    return area;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(400, 600);
  }

  public String[] getSelection() {
    return selection;
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void okPressed() {
    // The first pass counts ticked boxes to size the array, and the second fills it in button
    // order. With three components and the first and third ticked, count is 2 and selection holds
    // those two names in that order.
    int count = 0;

    for (Button button : componentButtons) {
      if (button.getSelection()) {
        count++;
      }
    }

    selection = new String[count];

    count = 0;

    for (Button button : componentButtons) {
      if (button.getSelection()) {
        selection[count++] = button.getText();
      }
    }

    // With nothing ticked, a warning is shown and the dialog stays open. selection is then an
    // empty array rather than null.
    if (selection.length <= 0) {
      Application.messageDialog(5, Application.MESSAGES.getString("DcmComponentsDialog.warning.noItemSelect"), null);
      return;
    }

    super.okPressed();
  }

}
