/*
 * Hosts a node-editing composite in a resizable titled dialog with Activate, OK and Cancel
 * buttons. Activate uses button id 2 and opens the composite's activation view without closing the
 * dialog. OK saves through the composite and closes on success, or when the composite reports the
 * node as added. Every public method other than the constructors delegates to the composite, which
 * is built in createDialogArea, so callers must create the dialog before using them.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.composites.DcmWrapperNodeComposite;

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

public class DcmWrapperNodeTitleAreaDialog extends TitleAreaDialog {

    private DcmWrapperNodeComposite dcmWrapperNodeComposite;
    /**
     * Default window text, replaced by the two-argument constructor.
     */
    private String text = Application.MESSAGES.getString("DcmNodeTitleAreaDialog.text"); //$NON-NLS-1$

    public DcmWrapperNodeTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    public DcmWrapperNodeTitleAreaDialog(Shell parentShell, String text) {
        super(parentShell);
        this.text = text;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // activate button
        if (buttonId == 2) {
            dcmWrapperNodeComposite.openActivateSWFRU();
        }

        // Id 2 differs from the OK and Cancel ids, and the base handler acts only on those two, so
        // after Activate the dialog stays open.
        super.buttonPressed(buttonId);
    }

    public void changeTypeConnector(String type, String connector) {
        dcmWrapperNodeComposite.changeTypeConnector(type, connector);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(text);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Created first so it sits before OK and Cancel in the button bar; it is not the default,
        // so OK remains the default button.
        createButton(parent, 2, Application.MESSAGES
                .getString("DcmNodeTitleAreaDialog.button.activate"), false); //$NON-NLS-1$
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

        dcmWrapperNodeComposite = new DcmWrapperNodeComposite(container, SWT.NONE);
        setTitle(Application.MESSAGES
                .getString("DcmNodeTitleAreaDialog.title")); //$NON-NLS-1$
        setMessage(Application.MESSAGES
                .getString("DcmNodeTitleAreaDialog.message")); //$NON-NLS-1$

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    public INode getAddedNode() {
        return dcmWrapperNodeComposite.getAddedNode();
    }

    /**
     * computeSize with a width hint of 600 gives the content's preferred height at that width, and
     * Math.max keeps 730 as the floor. A preferred height of 810 yields 600 by 810, while 650
     * yields 600 by 730.
     */
    @Override
    protected Point getInitialSize() {
        // 600 by 730, taller where the platform's fonts need more room for the content.
        return new Point(600, Math.max(730, getShell().computeSize(600, SWT.DEFAULT, true).y));
    }

    public INode getSelectedEntity() {
        return dcmWrapperNodeComposite.getSelectedEntity();
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void okPressed() {
        try {
            // save runs before the base handler, so an exception skips closing. After a failure
            // the dialog still closes with OK when isAdded returns true; otherwise it stays open
            // for correction.
            dcmWrapperNodeComposite.save();
            super.okPressed();
        } catch (Exception e) {
            Application.handleException(null, e);
            if (dcmWrapperNodeComposite.isAdded()) {
                super.okPressed();
            }
        }
    }

    public void setDcmCommander(DcmCommander dcmCommander) {
        dcmWrapperNodeComposite.setDcmCommander(dcmCommander);
    }

    public void setModelName(String model) {
        dcmWrapperNodeComposite.setModelName(model);
    }

    public void setpowerEstimatorNodeId(int nodeId) {
        dcmWrapperNodeComposite.setpowerEstimatorNodeId(nodeId);
    }

    public void setSelectedEntity(INode selectedEntity, int action) {
        dcmWrapperNodeComposite.setSelectedEntity(selectedEntity, action);
    }

    public void setSpmWeb(SpmWeb spmWeb) {
        dcmWrapperNodeComposite.setSpmWeb(spmWeb);
    }
}
