/*
 * Options dialog for the energy-consumed period that the user cannot dismiss without a successful
 * save. The constructor removes the close box, canHandleShellCloseEvent refuses close requests,
 * and OK is the one button created. okPressed closes the dialog only when the composite's save
 * returns true.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmEnergyConsumedOptionsComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmEnergyConsumedPeriodOptionsTitleAreaDialog extends G2TitleAreaDialog {

	private DcmEnergyConsumedOptionsComposite dcmEnergyConsumedOptionsComposite;

	public DcmEnergyConsumedPeriodOptionsTitleAreaDialog(Shell parentShell) {
		super(parentShell);
		// Clearing SWT.CLOSE from the inherited style removes the title-bar close box and leaves
		// the other style bits as the superclass set them.
		setShellStyle(getShellStyle() & ~(SWT.CLOSE));
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		// JFace asks this before acting on a shell close request, such as Escape. Returning false
		// ignores the request, so the window stays open.
		return false;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmEnergyConsumedPeriodOptionsTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No Cancel button is created, so the user can leave only through OK.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		dcmEnergyConsumedOptionsComposite = new DcmEnergyConsumedOptionsComposite(container, SWT.NONE);
		dcmEnergyConsumedOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmEnergyConsumedPeriodOptionsTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmEnergyConsumedPeriodOptionsTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Square dialog of 300 by 300 pixels.
		return new Point(300, 300);
	}

	@Override
	protected void okPressed() {
		try {
			// A false result from save leaves the dialog open, and with no other exit the user has
			// to correct the options.
			if (!dcmEnergyConsumedOptionsComposite.save()) return;
			super.okPressed();
		} catch (Exception e) {
			// If save throws, the error is reported and the dialog stays open.
			Application.handleException(null, e);
		}
	}

}
