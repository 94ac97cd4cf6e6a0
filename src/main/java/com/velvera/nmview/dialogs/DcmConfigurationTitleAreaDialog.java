/*
 * Shows a DcmConfigurationComposite in a resizable title-area dialog and saves its changes on OK
 * after the user confirms. okPressed closes at once when the composite reports no modification.
 * Otherwise it asks for confirmation, calls save, and closes only if save does not throw.
 * setDcmCommander forwards to the composite, so it must be called after the dialog area has been
 * created.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmConfigurationComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmConfigurationTitleAreaDialog extends TitleAreaDialog {

  private DcmConfigurationComposite dcmConfigurationComposite;

  public DcmConfigurationTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Application.MESSAGES.getString("DcmConfigurationTitleAreaDialog.text"));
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

    dcmConfigurationComposite = new DcmConfigurationComposite(container, SWT.NONE);
    dcmConfigurationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    setTitle(Application.MESSAGES.getString("DcmConfigurationTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmConfigurationTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // Tall starting shape, 500 wide by 1000 high.
    return new Point(500, 1000);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void okPressed() {
    // Unmodified content needs neither a confirmation nor a save.
    if (!dcmConfigurationComposite.isModify()) {
      super.okPressed();
      return;
    }

    // A false answer returns early, leaving the dialog open with the edits unsaved.
    boolean retVal = Application.messageDialog(1, Application.MESSAGES.getString("DcmConfigurationTitleAreaDialog.confirm.modify"), null);
    if (!retVal)
      return;

    // super.okPressed follows save inside the try, so a failed save reports the error and keeps
    // the dialog open with the user's edits intact.
    try {
      dcmConfigurationComposite.save();
      super.okPressed();
    } catch (Exception e) {
      Application.handleException(null, e);
      return;
    }
  }

  public void setDcmCommander(DcmCommander dcmCommander) {
    dcmConfigurationComposite.setDcmCommander(dcmCommander);
  }

}
