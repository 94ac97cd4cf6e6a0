/*
 * Hosts a BatchActivateSWFRUComposite in a resizable title-area dialog whose Yes button runs the
 * composite's activate method. The composite is created in createDialogArea and is the dialog's
 * only state. Errors from activate are shown through Application.handleException.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.BatchActivateSWFRUComposite;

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

public class BatchActivateSWFRUTitleAreaDialog extends TitleAreaDialog {

  private BatchActivateSWFRUComposite batchActivateSWFRUComposite;

  public BatchActivateSWFRUTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // Yes triggers the batch activation. The base buttonPressed then handles only OK and Cancel,
    // so the dialog stays open after activation and Cancel closes it.
    if (buttonId == IDialogConstants.YES_ID) {
      try {
        batchActivateSWFRUComposite.activate();
      } catch (Exception e) {
        Application.handleException(null, e);
        return;
      }
    }

    super.buttonPressed(buttonId);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Application.MESSAGES.getString("BatchActivateSWFRUTitleAreaDialog.text"));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // No OK button is created, so Cancel is the only button in the bar that closes the dialog.
    createButton(parent, IDialogConstants.YES_ID, Application.MESSAGES.getString("BatchActivateSWFRUTitleAreaDialog.button.activate"), true);
    createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new FillLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    batchActivateSWFRUComposite = new BatchActivateSWFRUComposite(container, SWT.NONE);

    setTitle(Application.MESSAGES.getString("BatchActivateSWFRUTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("BatchActivateSWFRUTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // Starts at 800 by 500 pixels and can be resized.
    return new Point(800, 500);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

}
