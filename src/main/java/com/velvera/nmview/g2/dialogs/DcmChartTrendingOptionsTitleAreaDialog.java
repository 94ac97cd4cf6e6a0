/*
 * Shows the trending options composite in a title-area dialog, saves it on OK and then starts a
 * DCM data re-query. okPressed closes the dialog only when save returns true, so a rejected save
 * leaves the user's input in place. The layout matches the other option dialogs: a grid container
 * holding the composite, then a horizontal separator below it.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmChartTrendingOptionsComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmChartTrendingOptionsTitleAreaDialog extends G2TitleAreaDialog {

	/**
	 * Assigned in createDialogArea; null until the dialog's contents exist.
	 */
	private DcmChartTrendingOptionsComposite dcmChartTrendingOptionsComposite;

	public DcmChartTrendingOptionsTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmChartTrendingOptionsTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The container and then the separator are added to the superclass area, so the separator
		// ends up below the options.
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		dcmChartTrendingOptionsComposite = new DcmChartTrendingOptionsComposite(container, SWT.NONE);
		dcmChartTrendingOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmChartTrendingOptionsTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmChartTrendingOptionsTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size of 500 by 600 pixels.
		return new Point(500, 600);
	}

	@Override
	protected void okPressed() {
		try {
			// A false return from save keeps the dialog open. Otherwise super.okPressed closes it,
			// and only then is the re-query started.
			if (!dcmChartTrendingOptionsComposite.save()) return;
			super.okPressed();
			// re-query DCM data with the saved options
			Application.showQueryDCMDataProgress(18);
		} catch (Exception e) {
			// If save throws, the dialog stays open. If the re-query throws, the dialog has
			// already closed by then.
			Application.handleException(null, e);
		}
	}

}
