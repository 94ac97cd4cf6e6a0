/*
 * Wraps an ActivateSWFRUComposite in a resizable JFace title-area dialog and routes the button bar
 * to it. The composite is built in createDialogArea. That runs during create or open, and it must
 * run before setBMC, setDcmServerView, setEntityId or isCanOpen, because each of them forwards to
 * that field. The Yes button calls activate on the composite. The No button exists only in debug
 * mode and calls deactivate. Any exception from either is reported through
 * Application.handleException.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.ActivateSWFRUComposite;
import com.velvera.nmview.views.DcmServerView;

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

public class ActivateSWFRUTitleAreaDialog extends TitleAreaDialog {

  private ActivateSWFRUComposite activateSWFRUComposite;

  public ActivateSWFRUTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == IDialogConstants.YES_ID) {
      try {
        activateSWFRUComposite.activate();
      } catch (Exception e) {
        Application.handleException(null, e);
        return;
      }
    } else if (buttonId == IDialogConstants.NO_ID) {
      try {
        activateSWFRUComposite.deactivate();
      } catch (Exception e) {
        Application.handleException(null, e);
        return;
      }
    }

    // Yes and No are handled above before this call. The base handler acts only on OK and Cancel,
    // so a successful activate or deactivate leaves the dialog open, and Cancel is what closes it.
    super.buttonPressed(buttonId);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Application.MESSAGES.getString("ActivateSWFRUTitleAreaDialog.text"));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.YES_ID, Application.MESSAGES.getString("ActivateSWFRUTitleAreaDialog.button.activate"), true);
    createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
    // The deactivate button is only created when Application.isDebug() is true, so buttonPressed
    // can receive NO_ID only in that mode.
    if (Application.isDebug())
      createButton(parent, IDialogConstants.NO_ID, Application.MESSAGES.getString("ActivateSWFRUTitleAreaDialog.button.deactivate"), false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new FillLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    activateSWFRUComposite = new ActivateSWFRUComposite(container, SWT.NONE);

    setTitle(Application.MESSAGES.getString("ActivateSWFRUTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("ActivateSWFRUTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // Starts at 1000 by 400 pixels; isResizable lets the user change that.
    return new Point(1000, 400);
  }

  /**
   * Valid only after createDialogArea has run, since that is where the composite is created.
   */
  public boolean isCanOpen() {
    return activateSWFRUComposite.isCanOpen();
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  /**
   * Hands the BMC address and credentials straight to the composite. Like the other setters, it
   * needs the dialog area to exist first.
   */
  public void setBMC(String ip, String id, String password) {
    activateSWFRUComposite.setBMC(ip, id, password);
  }

  public void setDcmServerView(DcmServerView dcmServerView) {
    activateSWFRUComposite.setDcmServerView(dcmServerView);
  }

  public void setEntityId(long entityId) {
    activateSWFRUComposite.setEntityId(entityId);
  }

}
