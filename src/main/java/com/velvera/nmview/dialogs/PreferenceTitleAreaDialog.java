/*
 * Wraps a PreferenceComposite in a title-area dialog with a title, a message and OK/Cancel
 * buttons, and saves the composite's settings when OK is pressed. The composite is created in
 * createDialogArea, so okPressed relies on the dialog area having been built first, which opening
 * the dialog does.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.PreferenceComposite;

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

public class PreferenceTitleAreaDialog extends TitleAreaDialog
{
	/**
	 * Package-visible; assigned in createDialogArea and read by okPressed.
	 */
	PreferenceComposite dcmPreferenceComposite;
	public PreferenceTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("PreferenceTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
		// Cancel is not the default button, so OK is the default.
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

		dcmPreferenceComposite = new PreferenceComposite(container,SWT.NONE);
		dcmPreferenceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("PreferenceTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("PreferenceTitleAreaDialog.message"));
		

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		// Fixed starting size of 400 by 350 pixels.
		return new Point(400, 350);
	}
	
	@Override
	protected void okPressed()
	{
		try
		{
			// The result of save is not checked, so the dialog closes whenever save returns
			// without throwing.
			dcmPreferenceComposite.save();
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
