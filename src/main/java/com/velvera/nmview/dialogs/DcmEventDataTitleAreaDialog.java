/*
 * Edits event data through a DcmEventDataComposite and saves it when OK is pressed. buttonPressed
 * intercepts OK and calls save on the composite. If save throws, the error is reported and the
 * dialog stays open; otherwise JFace closes it with the OK return code. Cancel passes straight to
 * JFace. setAction and setDcmCommander forward to the composite, so they work only after
 * createDialogArea has run. The shell caption is a localized default unless the two-argument
 * constructor supplies one.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmEventDataComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmEventDataTitleAreaDialog extends TitleAreaDialog {
  private DcmEventDataComposite dcmEventDataComposite;
  /**
   * Default caption, read later in configureShell, so a value set by the constructor is still in
   * time.
   */
  private String text = Application.MESSAGES.getString("DcmEventDataTitleAreaDialog.text");

  public DcmEventDataTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  public DcmEventDataTitleAreaDialog(Shell parentShell, String text) {
    super(parentShell);
    // This value goes to Shell.setText, which SWT does not accept as null.
    this.text = text;
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // Only OK triggers a save; Cancel and other ids skip it.
    if (buttonId == IDialogConstants.OK_ID) {
      try {
        dcmEventDataComposite.save();
      }
      catch (Exception e) {
        Application.handleException(null, e);
        // Returning before super.buttonPressed keeps the dialog open with the user's input intact,
        // because super would call okPressed and close it.
        return;
      }
    }
    // For OK after a successful save, JFace sends this to okPressed, which closes with the OK
    // return code.
    super.buttonPressed(buttonId);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(text);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"),
        true);
    createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"),
        false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new FillLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    dcmEventDataComposite = new DcmEventDataComposite(container, SWT.NONE);

    setTitle(Application.MESSAGES.getString("DcmEventDataTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmEventDataTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // A fixed 500x450 start size; isResizable is not overridden, so JFace keeps the shell at a
    // fixed size.
    return new Point(500, 450);
  }

  /**
   * Passes the action code and event id to the composite unchanged.
   */
  public void setAction(int action, int eventId) {
    dcmEventDataComposite.setAction(action, eventId);
  }

  public void setDcmCommander(DcmCommander dcmCommander) {
    dcmEventDataComposite.setDcmCommander(dcmCommander);
  }
}
