/*
 * Wraps a LicenseComposite in a title-area dialog with a title, a message and OK/Cancel buttons,
 * and closes on OK only when the composite reports a successful save. The composite is created in
 * createDialogArea, so okPressed relies on the dialog area having been built, which opening the
 * dialog does.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.LicenseComposite;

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

public class LicenseTitleAreaDialog extends TitleAreaDialog
{
	/**
	 * Package-visible; assigned in createDialogArea and read by okPressed.
	 */
	LicenseComposite licenseComposite;
	public LicenseTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("LicenseTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("LicenseTitleAreaDialog.okButton"), true);
		// Cancel is not made the default button, so OK is the default.
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		licenseComposite = new LicenseComposite(container,SWT.NONE);
		licenseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("LicenseTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("LicenseTitleAreaDialog.message"));
		

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		// Fixed starting size of 400 by 250 pixels.
		return new Point(400, 250);
	}
	
	@Override
	protected void okPressed()
	{
		try
		{
			// A false result returns before super.okPressed, leaving the dialog open with no
			// message from this method.
			boolean result = licenseComposite.save();
			if(!result)
			return;
			super.okPressed();
		}
		catch(Exception e)
		{
			// Any exception from saving or closing goes to the shared handler with a null parent,
			// and the dialog stays open.
			Application.handleException(null, e);
		}
	}
}
