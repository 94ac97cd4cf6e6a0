/*
 * Resizable dialog that shows a summary of one auto-discovery task through
 * DcmAutoDiscoverySummaryComposite and offers only an OK button. setAutoDiscoveryForGroupTask
 * forwards the task to the composite. The composite is created in createDialogArea, so the dialog
 * must be created before the task is set, or the field is still null.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.data.AutoDiscoveryForGroupTask;
import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmAutoDiscoverySummaryComposite;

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

public class DcmAutoDiscoverySummaryTitleAreaDialog extends TitleAreaDialog
{
	private DcmAutoDiscoverySummaryComposite dcmAutoDiscoverySummaryComposite;

    public DcmAutoDiscoverySummaryTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmAutoDiscoverySummaryTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is the single button and is not the default.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		// The area fills both directions so the summary grows with the resizable shell.
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		dcmAutoDiscoverySummaryComposite = new DcmAutoDiscoverySummaryComposite(composite, SWT.NONE);
		dcmAutoDiscoverySummaryComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmAutoDiscoverySummaryTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmAutoDiscoverySummaryTitleAreaDialog.message"));

		Label label = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		// Initial width 1000 and height 700.
		return new Point(1000, 700);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	public int open()
	{
		// Only delegates to the base open; no extra setup happens here.
		return super.open();
	}

	public void setAutoDiscoveryForGroupTask(AutoDiscoveryForGroupTask autoDiscoveryForGroupTask)
	{
		// Requires the dialog area to exist, since the composite is created only in
		// createDialogArea.
		dcmAutoDiscoverySummaryComposite.setAutoDiscoveryForGroupTask(autoDiscoveryForGroupTask);
	}
}
