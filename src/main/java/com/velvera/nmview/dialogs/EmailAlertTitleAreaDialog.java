/*
 * Shows an EmailAlertComposite in a 350 by 380 title-area dialog with OK and Cancel, and saves the
 * composite's settings when OK is pressed. okPressed uses the composite that createDialogArea
 * builds, which JFace runs when the dialog is created or opened. If save throws, the exception
 * goes to Application.handleException and the dialog stays open, so the entries are not lost.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.EmailAlertComposite;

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

public class EmailAlertTitleAreaDialog extends TitleAreaDialog {
    /**
     * Package-private; set in createDialogArea and read in okPressed.
     */
    EmailAlertComposite emailAlertComposite;

    public EmailAlertTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Application.MESSAGES.getString("EmailAlertTitleAreaDialog.text"));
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
        // Fills the GridLayout container in both directions, so the composite grows with the
        // resizable area.
        this.emailAlertComposite = new EmailAlertComposite(container, SWT.NONE);
        this.emailAlertComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setTitle(Application.MESSAGES.getString("EmailAlertTitleAreaDialog.title"));
        setMessage(Application.MESSAGES.getString("EmailAlertTitleAreaDialog.message"));
        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(350, 380);
    }

    @Override
    protected void okPressed() {
        try {
            this.emailAlertComposite.save();
            // super.okPressed sets the OK return code and closes the dialog, so it runs only after
            // save returns without throwing.
            super.okPressed();
        } catch (Exception e) {
            Application.handleException(null, e);
            return;
        }
    }

}
