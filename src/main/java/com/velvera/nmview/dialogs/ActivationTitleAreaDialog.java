/*
 * Shows an ActivationComposite in a title-area dialog and keeps two buttons in step with whether
 * the composite holds a product key. Activate (the OK button) is enabled when the key text is
 * empty, and Deactivate (the Close button) is enabled when it is not. JFace builds the dialog area
 * before the button bar, so activationComposite already exists when createButtonsForButtonBar
 * reads the key. Activation closes the dialog through okPressed, but only when it succeeds.
 * Deactivation runs from its own listener and leaves the dialog open.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.ActivationComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ActivationTitleAreaDialog extends TitleAreaDialog {

  private ActivationComposite activationComposite;

  private Button activateButton;
  private Button deactivateButton;

  public ActivationTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Application.MESSAGES.getString("ActivationTitleAreaDialog.text"));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    activateButton = createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("ActivationTitleAreaDialog.okButton"), true);
    deactivateButton = createButton(parent, IDialogConstants.CLOSE_ID, Application.MESSAGES.getString("ActivationTitleAreaDialog.closeButton"), false);
    // The base dialog has no default action for CLOSE_ID, so this listener is what performs
    // deactivation. The buttons flip only if the key text is empty afterwards; if a key remains,
    // Deactivate stays enabled.
    deactivateButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          activationComposite.deactivate();

          if (activationComposite.getProductKeyText().isEmpty()) {
            activateButton.setEnabled(true);
            deactivateButton.setEnabled(false);
          }
        } catch (Exception ex) {
          // On an exception the error is reported and both buttons keep their current states.
          Application.handleException(null, ex);
          return;
        }
      }
    });

    createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);

    // Starts from the no-key state and then flips both buttons when a key is already present, so
    // exactly one of the two is enabled.
    activateButton.setEnabled(true);
    deactivateButton.setEnabled(false);

    if (!activationComposite.getProductKeyText().isEmpty()) {
      activateButton.setEnabled(false);
      deactivateButton.setEnabled(true);
    }
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    activationComposite = new ActivationComposite(container, SWT.NONE);
    activationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    setTitle(Application.MESSAGES.getString("ActivationTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("ActivationTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(600, 400);
  }

  @Override
  protected void okPressed() {
    try {
      // A false result from activate keeps the dialog open and leaves the buttons unchanged.
      if (!activationComposite.activate())
        return;

      if (!activationComposite.getProductKeyText().isEmpty()) {
        activateButton.setEnabled(false);
        deactivateButton.setEnabled(true);
      }

      super.okPressed();
    } catch (Exception e) {
      Application.handleException(null, e);
      return;
    }
  }

}
