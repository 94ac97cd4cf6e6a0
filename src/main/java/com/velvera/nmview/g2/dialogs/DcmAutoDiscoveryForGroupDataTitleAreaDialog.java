/*
 * Dialog that wraps DcmAutoDiscoveryForGroupDataComposite to add or edit an auto-discovery task
 * for a group. The composite exists only after JFace builds the dialog area in createDialogArea,
 * so setAction and isAdd must be called after the dialog is created. Until then the composite
 * field is null. Pressing OK saves through the composite first. If saving throws, the error is
 * reported and the dialog stays open; otherwise the dialog closes with OK.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.data.AutoDiscoveryForGroupTask;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmAutoDiscoveryForGroupDataComposite;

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

public class DcmAutoDiscoveryForGroupDataTitleAreaDialog extends TitleAreaDialog
{
	private DcmAutoDiscoveryForGroupDataComposite dcmAutoDiscoveryForGroupDataComposite;

	/**
	 * Read once when the dialog is constructed and used as the window title by configureShell.
	 */
	private String text = Application.MESSAGES.getString("DcmAutoDiscoveryForGroupDataTitleAreaDialog.text");

    public DcmAutoDiscoveryForGroupDataTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.OK_ID)
		{
			try
			{
				// Saving comes before the base handling, so the dialog closes only after a save
				// that does not throw.
				dcmAutoDiscoveryForGroupDataComposite.save();
			}
			catch (Exception e)
			{
				Application.handleException(null, e);
				// Returning here skips the base call, so okPressed never runs and the dialog stays
				// open.
				return;
			}
		}

		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(text);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is the default button, so Enter triggers the save.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite composite = new Composite(area, SWT.NONE);
		// FillLayout makes the single composite take all of the inner area without its own layout
		// data.
		composite.setLayout(new FillLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		dcmAutoDiscoveryForGroupDataComposite = new DcmAutoDiscoveryForGroupDataComposite(composite, SWT.NONE);

		setTitle(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupDataTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupDataTitleAreaDialog.message"));

		Label label = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(600, 700);
	}

	/**
	 * Delegates to the composite; valid only once the dialog area has been created.
	 */
	public boolean isAdd()
	{
		return dcmAutoDiscoveryForGroupDataComposite.isAdd();
	}

	/**
	 * Passes the action, task and group straight to the composite, which needs the dialog area to
	 * exist already.
	 */
	public void setAction(int action, AutoDiscoveryForGroupTask autoDiscoveryForGroupTask, DcmGroup dcmGroup)
	{
		dcmAutoDiscoveryForGroupDataComposite.setAction(action, autoDiscoveryForGroupTask, dcmGroup);
	}
}
