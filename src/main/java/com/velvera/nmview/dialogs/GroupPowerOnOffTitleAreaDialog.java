/*
 * Shows a GroupPowerOnOffComposite in a wide 1100 by 500 title-area dialog whose only button is
 * OK. Pressing OK goes through the inherited handling, which closes the dialog with the OK return
 * code and calls nothing on the composite. setSpmWeb and isAdd both delegate to the composite, so
 * both need the dialog area created first. open is overridden only to call the superclass.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.composites.GroupPowerOnOffComposite;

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

public class GroupPowerOnOffTitleAreaDialog extends TitleAreaDialog {

	private GroupPowerOnOffComposite groupPowerOnOffComposite;

	public GroupPowerOnOffTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("GroupPowerOnOffTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button, and it is not made the shell's default button; there is no Cancel
		// button.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		this.groupPowerOnOffComposite = new GroupPowerOnOffComposite(container, SWT.NONE);
		// Fills the container both ways, so the composite takes all of the space left below the
		// title area.
		this.groupPowerOnOffComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("GroupPowerOnOffTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("GroupPowerOnOffTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1100, 500);
	}

	public boolean isAdd() {
		// Reads the composite's state, so it needs createDialogArea to have run first.
		return groupPowerOnOffComposite.isAdd();
	}

	@Override
	public int open() {
		return super.open();
	}

	public void setSpmWeb(SpmWeb spmWeb) {
		this.groupPowerOnOffComposite.setSpmWeb(spmWeb);
	}

}
