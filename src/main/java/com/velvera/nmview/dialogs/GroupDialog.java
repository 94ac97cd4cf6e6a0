/*
 * Asks for a group name, for a new group or for renaming one, and checks it against the sibling
 * groups the caller supplies. The caller sets children, isNew and originalName before the user
 * presses OK. okPressed rejects an empty name, or one that matches another Group among the
 * children ignoring case, by showing a message and keeping the dialog open. Only when the name is
 * accepted does it store it for getGroupName and close.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GroupDialog extends Dialog {

    /**
     * Stays null unless OK was accepted, so after a cancelled dialog getGroupName returns null.
     */
    private String newName;
    public Text nameText;
    private String text = Application.MESSAGES.getString("ManagedServerNavigatorView.action.newGroup");
    private List<INode> children;
    /**
     * Defaults to true; it must not be set to null, because okPressed unboxes it in the clash
     * test.
     */
    private Boolean isNew = true;
    /**
     * Consulted only when isNew is false; with a null original name, every matching group counts
     * as a clash.
     */
    private String originalName;

    public GroupDialog(Shell parentShell) {
        super(parentShell);
    }

    public GroupDialog(Shell parentShell, String text) {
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
        createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
        createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout gridLayout = new GridLayout();
        container.setLayout(gridLayout);

        Label groupNameLabel = new Label(container, SWT.NONE);
        groupNameLabel.setText(Application.MESSAGES.getString("GroupDialog.groupNameLabel"));

        this.nameText = new Text(container, SWT.BORDER);
        GridData gd_nameText = new GridData(SWT.FILL, SWT.CENTER, true, false);
        this.nameText.setLayoutData(gd_nameText);

        return container;
    }

    public String getGroupName() {
        return this.newName;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(366, 180);
    }

    @Override
    protected void okPressed() {
        String name = nameText.getText();
        // Only the empty string is rejected; a name made of spaces passes this check.
        if (name.isEmpty()) {
            Application.messageDialog(2, Application.MESSAGES.getString("common.emptyName"), null);
            return;
        }
        // With no children set, the uniqueness check is skipped entirely, and nodes that are not
        // Group instances are never compared.
        if (children != null) {
            for (INode node : children) {
                if (node instanceof Group) {
                    String nodeName = node.getName();
                    if (nodeName.equalsIgnoreCase(name)) {
                        // When renaming, keeping the group's own name is allowed
                        if (isNew || !nodeName.equalsIgnoreCase(originalName)) {
                            Application.messageDialog(2,
                                    Application.MESSAGES.getString("GroupDialog.errorMessage.groupNameExisted"), null);
                            return;
                        }
                        // A match on the group's own name ends the scan, so later children are not
                        // checked.
                        break;
                    }
                }
            }
        }
        this.newName = nameText.getText();
        super.okPressed();
    }

    public void setChildren(List<INode> children) {
        this.children = children;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setOriginalName(String name) {
        this.originalName = name;
    }

}
