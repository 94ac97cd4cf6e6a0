/*
 * Displays the DCM log composite in a resizable title-area dialog with a single OK button. That
 * button closes the dialog without any save step. The composite is created in createDialogArea, so
 * setDcmCommander reaches it only after the dialog has been created.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmLogComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmLogTitleAreaDialog extends G2TitleAreaDialog {

	/**
	 * Assigned in createDialogArea; null before then.
	 */
	private DcmLogComposite dcmLogComposite;

	public DcmLogTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmLogTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button. Since okPressed is not overridden here, it simply closes the
		// dialog with the OK return code.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		dcmLogComposite = new DcmLogComposite(container, SWT.NONE);
		// Filling and grabbing in both directions lets the log grow with the window, since
		// isResizable returns true.
		dcmLogComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmLogTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmLogTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Opening size of 700 by 600 pixels, which the user can change.
		return new Point(700, 600);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		// Call this only after create(), because the composite does not exist before
		// createDialogArea.
		dcmLogComposite.setDcmCommander(dcmCommander);
	}

}
