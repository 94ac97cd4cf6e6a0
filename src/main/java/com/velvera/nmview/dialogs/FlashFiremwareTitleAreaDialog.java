/*
 * Flashes firmware through a FlashFirmwareComposite, using a Flash button that starts disabled and
 * is handed to the composite. JFace builds the dialog area before the button bar, so the composite
 * already exists when createButtonsForButtonBar passes it the button. Pressing Flash calls the
 * composite's flash method and then shows a completion message. Any exception goes to
 * Application.handleException instead, and either way the window stays open. setNode forwards the
 * target node to the composite, so it must be called once the dialog area exists, for example
 * after create() and before open().
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.FlashFirmwareComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FlashFiremwareTitleAreaDialog extends TitleAreaDialog {

    private FlashFirmwareComposite flashFirmwareComposite;

    private Button okButton;
    
    public FlashFiremwareTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Application.MESSAGES.getString("FlashFiremwareTitleAreaDialog.text"));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The Flash button takes the OK id, so pressing it reaches okPressed below; passing true
        // also makes it the shell's default button.
        this.okButton = createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("FlashFiremwareTitleAreaDialog.button.flash"), true);
        // Disabled at first; the composite receives the button on the next line and so holds what
        // it needs to change this state.
        this.okButton.setEnabled(false);
        this.flashFirmwareComposite.setButton(this.okButton);
        createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        this.flashFirmwareComposite = new FlashFirmwareComposite(container, SWT.NONE);
        // Fills horizontally but keeps its natural height, centred vertically in the container.
        this.flashFirmwareComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        setTitle(Application.MESSAGES.getString("FlashFiremwareTitleAreaDialog.title"));
        setMessage(Application.MESSAGES.getString("FlashFiremwareTitleAreaDialog.message"));
        
        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        // 500 by 313 pixels, taller where the platform's fonts need more room for the content.
        return new Point(500, Math.max(313, getShell().computeSize(500, SWT.DEFAULT, true).y));
    }

    @Override
    protected void okPressed() {

        // The dialog stays open after flashing.
        try
        {
            this.flashFirmwareComposite.flash();
            // Reached only when flash returns without throwing.
            Application.messageDialog(3, Application.MESSAGES.getString("FlashFiremwareTitleAreaDialog.dialog.flash.flashDone"), null);
        }
        catch (Exception e)
        {
            Application.handleException(null, e);
            return;
        }
    }
    
    public void setNode(DcmNode node)
    {
        // The composite is null until createDialogArea has run, so calling this earlier throws
        // NullPointerException.
        this.flashFirmwareComposite.setNode(node);
    }

}
