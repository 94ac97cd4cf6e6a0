/*
 * Shows an IconExpressionComposite in a resizable title-area dialog titled with the text of the
 * icon legend action. It takes no input and gives no result: opening builds the area, the
 * composite draws the legend, and OK closes.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.IconExpressionComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Legend of the icons used in the DCM tree. It only shows information, so it has an OK button
 * alone.
 */
public class IconExpressionTitleAreaDialog extends G2TitleAreaDialog {

	public IconExpressionTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("ApplicationActionBarAdvisor.iconExpressionAction.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// There is no Cancel button. Closing the window is the only other way out, and neither way
		// returns anything.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The container gives the composite its own grid layout inside the parent's area, which
		// fills the dialog.
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		IconExpressionComposite iconExpressionComposite = new IconExpressionComposite(container, SWT.NONE);
		iconExpressionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("ApplicationActionBarAdvisor.iconExpressionAction.text"));

		// Added after the container, so it lies between the legend and the button bar.
		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// 400 by 500 pixels at first. The user can resize it.
		return new Point(400, 500);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

}
