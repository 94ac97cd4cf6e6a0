/*
 * Wraps a group-editing composite in a titled dialog with OK and Cancel. OK asks the composite to
 * save and closes only when saving succeeds or the composite reports the entry as added. The
 * window text comes from a constructor argument or a default message, while the title and message
 * are fixed. The setters forward the commander, the selected node with its new-or-edit flag, and
 * the web helper to the composite, which exists only after the dialog has been created, so they
 * must be called after create().
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.composites.DcmWrapperGroupComposite;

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

public class DcmWrapperGroupTitleAreaDialog extends TitleAreaDialog {

    private DcmWrapperGroupComposite dcmWrapperGroupComposite;
    /**
     * Default window text; the two-argument constructor replaces it before configureShell reads
     * it.
     */
    private String text = Application.MESSAGES.getString("AddDcmGroupTitleAreaDialog.text"); //$NON-NLS-1$

    public DcmWrapperGroupTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    public DcmWrapperGroupTitleAreaDialog(Shell parentShell, String text) {
        super(parentShell);
        this.text = text;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(text);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                Application.MESSAGES.getString("common.ok"), true); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID,
                Application.MESSAGES.getString("common.cancel"), false); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
                true));

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new FillLayout());
        container
                .setLayoutData(new GridData(GridData.FILL_BOTH));

        dcmWrapperGroupComposite = new DcmWrapperGroupComposite(container, SWT.NONE);
        setTitle(Application.MESSAGES.getString("AddDcmGroupTitleAreaDialog.title")); //$NON-NLS-1$
        setMessage(Application.MESSAGES.getString("AddDcmGroupTitleAreaDialog.message")); //$NON-NLS-1$

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(500, 480);
    }

    @Override
    protected void okPressed() {
        // save runs first, so an exception skips the base handler; on success the base handler
        // closes the dialog with OK.
        try {
            dcmWrapperGroupComposite.save();
            super.okPressed();
        } catch (Exception e) {
            // After a save failure the error is reported and the dialog stays open for correction,
            // unless the composite reports isAdded. In that case it still closes with OK, so the
            // caller sees OK even though the save threw.
            Application.handleException(null, e);
            if (dcmWrapperGroupComposite.isAdded()) {
                super.okPressed();
            }
        }
    }

    public void setDcmCommander(DcmCommander dcmCommander) {
        dcmWrapperGroupComposite.setDcmCommander(dcmCommander);
    }

    public void setSelectedEntity(INode selectedEntity, boolean newAction) {
        dcmWrapperGroupComposite.setSelectedEntity(selectedEntity, newAction);
    }

    public void setSpmWeb(SpmWeb spmWeb) {
        dcmWrapperGroupComposite.setSpmWeb(spmWeb);
    }
}
