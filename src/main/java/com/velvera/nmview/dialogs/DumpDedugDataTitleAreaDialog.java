/*
 * Shows a DumpDebugDataComposite in a title-area dialog sized 800 by 700. Pressing OK asks the
 * composite to save, and the dialog closes only if that save returns true. createDialogArea builds
 * the composite and sets the title and message, and buttonPressed relies on that composite
 * afterwards. If building the composite throws IOException, an error message is shown and the
 * dialog still opens, with an empty container and a null composite. A save that returns false or
 * throws keeps the dialog open; a thrown exception is first passed to Application.handleException.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DumpDebugDataComposite;

import java.io.IOException;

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

public class DumpDedugDataTitleAreaDialog extends TitleAreaDialog {

    private DumpDebugDataComposite dumpDebugDataComposite;
    /**
     * Shell title, replaced when the two-argument constructor is used.
     */
    private String text = Application.MESSAGES.getString("DumpDedugDataTitleAreaDialog.text");

    public DumpDedugDataTitleAreaDialog(Shell parentShell) {
        super(parentShell);
        // The flags are distinct bits, so adding them gives the same mask as OR-ing them: a
        // resizable, maximizable, application-modal shell with a close box. The two-argument
        // constructor does not call this, so it keeps the inherited shell style.
        this.setShellStyle(SWT.TITLE + SWT.CLOSE + SWT.MAX + SWT.APPLICATION_MODAL + SWT.RESIZE + SWT.BORDER);
    }
    
    public DumpDedugDataTitleAreaDialog(Shell parentShell, String text) {
        super(parentShell);
        this.text = text;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        try {
            // OK is the inherited Window.OK, which has the same value as IDialogConstants.OK_ID
            // given to the OK button. Returning skips super.buttonPressed, so the dialog stays
            // open after a failed save; Cancel skips saving and goes straight to super.
            if (buttonId == OK && dumpDebugDataComposite.save() == false) {
                return;
            }
        } catch (Exception e) {
            Application.handleException(null, e);
            return;
        }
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

        try
        {
            this.dumpDebugDataComposite = new DumpDebugDataComposite(container, SWT.NONE);
        } catch(IOException e) {
            // After this the composite field stays null, and the dialog opens without the
            // composite's contents.
            Application.messageDialog(2, Application.MESSAGES.getString("DumpDedugDataTitleAreaDialog.errorMessage.cannnotOpenLogFiles"), null);
        }

        setTitle(Application.MESSAGES.getString("DumpDedugDataTitleAreaDialog.title"));
        setMessage(Application.MESSAGES.getString("DumpDedugDataTitleAreaDialog.message"));
        
        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(800, 700);
    }

}
