/*
 * Lists event handlers in a resizable dialog built around a DcmEventHandlersComposite, with an
 * Unsubscribe button and an OK button. Unsubscribe reuses IDialogConstants.YES_ID. buttonPressed
 * calls unsubscribe on the composite for that id and reports any exception without passing the id
 * on. Because JFace acts only on the OK and Cancel ids, a successful unsubscribe also leaves the
 * dialog open, so the user can remove several handlers before pressing OK. setDcmCommander
 * forwards to the composite and needs createDialogArea to have run first.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmEventHandlersComposite;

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

public class DcmEventHandlersTitleAreaDialog extends TitleAreaDialog {
  private DcmEventHandlersComposite dcmEventHandlersComposite;

  public DcmEventHandlersTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // YES_ID identifies the Unsubscribe button created in createButtonsForButtonBar.
    if (buttonId == IDialogConstants.YES_ID) {
      try {
        dcmEventHandlersComposite.unsubscribe();
      }
      catch (Exception e) {
        Application.handleException(null, e);
        // On failure the id is not forwarded; the dialog stays as it was after the error is
        // reported.
        return;
      }
    }
    // For YES_ID the JFace base does nothing; for OK it calls okPressed and closes.
    super.buttonPressed(buttonId);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Application.MESSAGES.getString("DcmEventHandlersTitleAreaDialog.text"));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Both buttons ask to be the default. Each createButton call replaces the shell's default
    // button, so OK, created last, ends up as the default.
    createButton(parent, IDialogConstants.YES_ID, Application.MESSAGES
        .getString("DcmEventHandlersTitleAreaDialog.button.unsubscribe"), true);
    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new FillLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    dcmEventHandlersComposite = new DcmEventHandlersComposite(container, SWT.NONE);

    setTitle(Application.MESSAGES.getString("DcmEventHandlersTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmEventHandlersTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // A compact 460x336 start size; the user can enlarge it because isResizable returns true.
    return new Point(460, 336);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  public void setDcmCommander(DcmCommander dcmCommander) {
    dcmEventHandlersComposite.setDcmCommander(dcmCommander);
  }
}
