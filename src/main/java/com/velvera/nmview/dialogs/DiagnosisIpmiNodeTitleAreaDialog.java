/*
 * Presents an IPMI diagnosis composite in a tall titled dialog with Export and OK buttons. Export
 * uses button id 2, calls the composite's exportAsFile, and leaves the dialog open. setData hands
 * the composite this dialog, a view and the selected node, so it must run after the dialog area
 * has been built. The canOpen flag is only stored and returned through its accessors, and open
 * delegates directly to the base class.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.views.DcmView;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DiagnosisIpmiNodeComposite;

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

public class DiagnosisIpmiNodeTitleAreaDialog extends TitleAreaDialog {

    private DiagnosisIpmiNodeComposite diagnosisIpmiNodeComposite;

    private boolean canOpen = true;

    public DiagnosisIpmiNodeTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // export button
        if (buttonId == 2) {
            diagnosisIpmiNodeComposite.exportAsFile();
        }

        // For id 2 the base handler, which acts only on the OK and Cancel ids, does nothing
        // further, so the dialog stays open after exporting.
        super.buttonPressed(buttonId);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Application.MESSAGES
                .getString("DiagnosisIpmiNodeTitleAreaDialog.text")); //$NON-NLS-1$
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, 2, Application.MESSAGES
                .getString("common.export"), false); //$NON-NLS-1$

        // Neither button is marked as the default.
        createButton(parent, IDialogConstants.OK_ID,
                Application.MESSAGES.getString("common.ok"), false); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
                true));

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout());
        container
                .setLayoutData(new GridData(GridData.FILL_BOTH));

        diagnosisIpmiNodeComposite = new DiagnosisIpmiNodeComposite(container, SWT.NONE);
        diagnosisIpmiNodeComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
                true));

        setTitle(Application.MESSAGES
                .getString("DiagnosisIpmiNodeTitleAreaDialog.title")); //$NON-NLS-1$
        setMessage(Application.MESSAGES
                .getString("DiagnosisIpmiNodeTitleAreaDialog.message")); //$NON-NLS-1$

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed 500 by 900 pixel starting size.
        return new Point(500, 900);
    }

    public boolean isCanOpen() {
        return canOpen;
    }

    @Override
    public int open() {
        return super.open();
    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    public void setData(DcmView dcmView, INode selectedEntity) {
        // The composite receives this dialog itself along with the view and node; the composite is
        // null until createDialogArea has run.
        diagnosisIpmiNodeComposite.setData(this, dcmView, selectedEntity);
    }
}
