/*
 * Shows the trending data options composite in a title-area dialog, saves the options on OK and
 * then starts a DCM data re-query. The composite is built only in createDialogArea, so
 * setDcmChartUtility reaches it only after the dialog has been created. okPressed saves first,
 * closes only when the save reports success, and re-queries after closing.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmChartTrendingDataOptionsComposite;
import com.velvera.nmview.jfreechart.DcmChartUtility;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmChartTrendingDataOptionsTitleAreaDialog extends G2TitleAreaDialog {

	/**
	 * Assigned in createDialogArea; null until the dialog's contents are built.
	 */
	private DcmChartTrendingDataOptionsComposite dcmChartTrendingDataOptionsComposite;

	public DcmChartTrendingDataOptionsTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass area is cast so children can be added to it; the container goes in first
		// and the separator after it, so the separator sits below the options.
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		dcmChartTrendingDataOptionsComposite = new DcmChartTrendingDataOptionsComposite(container, SWT.NONE);
		dcmChartTrendingDataOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmChartTrendingDataOptionsTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmChartTrendingDataOptionsTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size of 400 by 800 pixels, so the dialog opens taller than it is wide.
		return new Point(400, 800);
	}

	@Override
	protected void okPressed() {
		try {
			// A false result from save returns early and keeps the dialog open with the user's
			// edits. Only a successful save reaches super.okPressed, which closes the dialog, and
			// only then the re-query.
			if (!dcmChartTrendingDataOptionsComposite.save()) return;
			super.okPressed();
			// re-query DCM data with the saved options
			Application.showQueryDCMDataProgress(22);
		} catch (Exception e) {
			// An exception from save is reported while the dialog stays open; one from the
			// re-query comes after the dialog has already closed.
			Application.handleException(null, e);
		}
	}

	public void setDcmChartUtility(DcmChartUtility dcmChartUtility) {
		// Forwards to the composite created in createDialogArea, so call this only after create().
		dcmChartTrendingDataOptionsComposite.setDcmChartUtility(dcmChartUtility);
	}

}
