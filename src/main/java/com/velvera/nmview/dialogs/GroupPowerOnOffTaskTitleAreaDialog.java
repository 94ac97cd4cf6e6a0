/*
 * Shows a GroupPowerOnOffTaskComposite in a 600 by 700 dialog and asks it to save when OK is
 * pressed. The dialog closes only if save does not throw. A thrown exception goes to
 * Application.handleException and the dialog stays open, while Cancel closes without saving.
 * setSpmWeb hands the SpmWeb to the composite, so it must be called after the dialog area exists,
 * for example after create() and before open().
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.composites.GroupPowerOnOffTaskComposite;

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

public class GroupPowerOnOffTaskTitleAreaDialog extends TitleAreaDialog {

    private GroupPowerOnOffTaskComposite groupPowerOnOffTaskComposite;
    private String text = Application.MESSAGES.getString("GroupPowerOnOffTaskTitleAreaDialog.text");

    public GroupPowerOnOffTaskTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            try {
                this.groupPowerOnOffTaskComposite.save();
            } catch (Exception e) {
                Application.handleException(null, e);
                // Returning before super.buttonPressed keeps the dialog open with the user's
                // entries intact.
                return;
            }
        }
        // For OK this reaches okPressed, which closes with the OK return code; for Cancel it
        // reaches cancelPressed.
        super.buttonPressed(buttonId);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(text);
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
        container.setLayout(new FillLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        this.groupPowerOnOffTaskComposite = new GroupPowerOnOffTaskComposite(container, SWT.NONE);

        setTitle(Application.MESSAGES.getString("GroupPowerOnOffTaskTitleAreaDialog.title"));
        setMessage(Application.MESSAGES.getString("GroupPowerOnOffTaskTitleAreaDialog.message"));

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(600, 700);
    }

    public void setSpmWeb(SpmWeb spmWeb) {
        // The composite is null until createDialogArea has run, so an earlier call throws
        // NullPointerException.
        this.groupPowerOnOffTaskComposite.setSpmWeb(spmWeb);

    }
}
