/*
 * Shows the tree sorting options composite in a title-area dialog and saves it when OK is pressed.
 * okPressed closes the dialog only when the composite's save returns true, and otherwise keeps the
 * user's choices on screen. Unlike the chart option dialogs, it starts no follow-up query after
 * saving.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmTreeSortingComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmTreeSortingTitleAreaDialog extends G2TitleAreaDialog {

	/**
	 * Assigned in createDialogArea; null until the dialog's contents are built.
	 */
	private DcmTreeSortingComposite dcmTreeSortingComposite;

	public DcmTreeSortingTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmTreeSortingTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The container is added to the superclass area before the separator, so the separator is
		// placed below the sorting options.
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		dcmTreeSortingComposite = new DcmTreeSortingComposite(container, SWT.NONE);
		dcmTreeSortingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmTreeSortingTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmTreeSortingTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size of 350 by 350 pixels.
		return new Point(350, 350);
	}

	@Override
	protected void okPressed() {
		try {
			// A false result from save returns early and leaves the dialog open. Only a successful
			// save reaches super.okPressed, which closes it with the OK return code.
			if (!dcmTreeSortingComposite.save()) return;
			super.okPressed();
		} catch (Exception e) {
			// An exception from save is reported through the shared handler, and the dialog stays
			// open for correction.
			Application.handleException(null, e);
		}
	}

}
