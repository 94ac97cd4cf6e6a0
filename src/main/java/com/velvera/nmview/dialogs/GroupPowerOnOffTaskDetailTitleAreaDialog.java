/*
 * Shows a GroupPowerOnOffTaskDetailComposite with Back, Next and Cancel buttons for stepping
 * through a list of group power on/off tasks. The caller passes the tasks and the selected task id
 * through setters that forward to the composite. Those setters therefore need the dialog area to
 * exist already, for example after create() and before open(). Back and Next call the composite's
 * back and next and leave the window open, while Cancel closes it through the inherited handling.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.web.domain.GroupPowerOnOffTask;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.GroupPowerOnOffTaskDetailComposite;

import java.util.List;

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

public class GroupPowerOnOffTaskDetailTitleAreaDialog extends TitleAreaDialog {

    private GroupPowerOnOffTaskDetailComposite groupPowerOnOffTaskDetailComposite;
    /**
     * Never reassigned, so the shell title is always this message.
     */
    private String text = Application.MESSAGES.getString("GroupPowerOnOffTaskDetailTitleAreaDialog.text");

    public GroupPowerOnOffTaskDetailTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // 14 and 15 are the ids given to Back and Next in createButtonsForButtonBar, so they must
        // change together.
        if (buttonId == 14) {
            this.groupPowerOnOffTaskDetailComposite.back();
        } else if (buttonId == 15) {
            this.groupPowerOnOffTaskDetailComposite.next();
        }
        // Dialog.buttonPressed acts only on the OK and Cancel ids, so for Back and Next this call
        // does nothing and the dialog stays open.
        super.buttonPressed(buttonId);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(text);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, 14, Application.MESSAGES.getString("common.back"), true);
        // Back and Next both pass true, and each such call makes that button the shell default, so
        // Next, created last, ends up as the default.
        createButton(parent, 15, Application.MESSAGES.getString("common.next"), true);
        createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new FillLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        this.groupPowerOnOffTaskDetailComposite = new GroupPowerOnOffTaskDetailComposite(container, SWT.NONE);

        setTitle(Application.MESSAGES.getString("GroupPowerOnOffTaskDetailTitleAreaDialog.title"));
        setMessage(Application.MESSAGES.getString("GroupPowerOnOffTaskDetailTitleAreaDialog.message"));

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(600, 500);
    }

    public void setSelectedTaskId(int id) {
        // The composite is null before createDialogArea runs, so this and setTasks throw
        // NullPointerException if called too early.
        this.groupPowerOnOffTaskDetailComposite.setSelectedTaskId(id);
    }

    public void setTasks(List<GroupPowerOnOffTask> tasks) {
        this.groupPowerOnOffTaskDetailComposite.setTasks(tasks);
    }
}
