/*
 * Shows a resizable, OK-only dialog whose whole body is a power-profiles composite, with a
 * localized window text, title and message. JFace builds the shell and body when the dialog is
 * created, and the composite exists only after that. setDcmCommander only forwards the commander
 * to the composite, so it must be called after create().
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmServerPowerProfilesComposite;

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

public class DcmServerPowerProfilesTitleAreaDialog extends TitleAreaDialog {

    /**
     * Created in createDialogArea and null before it; it is the only state this dialog keeps.
     */
    private DcmServerPowerProfilesComposite dcmServerPowerProfilesComposite;

    public DcmServerPowerProfilesTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Application.MESSAGES
                .getString("DcmServerPowerProfilesTitleAreaDialog.text")); //$NON-NLS-1$
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the only button and the default one, so Enter closes the dialog with the OK return
        // code; closing the window is the only other way out.
        createButton(parent, IDialogConstants.OK_ID,
                Application.MESSAGES.getString("common.ok"), true); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
                true));

        Composite container = new Composite(area, SWT.NONE);
        // FillLayout makes the composite take the whole container, and the container fills the
        // dialog area in both directions.
        container.setLayout(new FillLayout());
        container
                .setLayoutData(new GridData(GridData.FILL_BOTH));

        dcmServerPowerProfilesComposite = new DcmServerPowerProfilesComposite(
                container, SWT.NONE);
        setTitle(Application.MESSAGES
                .getString("DcmServerPowerProfilesTitleAreaDialog.title")); //$NON-NLS-1$
        setMessage(Application.MESSAGES
                .getString("DcmServerPowerProfilesTitleAreaDialog.message")); //$NON-NLS-1$

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed 950 by 700 pixel starting size; isResizable lets the user change it afterwards.
        return new Point(950, 700);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    public void setDcmCommander(DcmCommander dcmCommander) {
        dcmServerPowerProfilesComposite.setDcmCommander(dcmCommander);
    }
}
