/*
 * Hosts a DcmPolicyDataComposite in a title-area dialog with OK and Cancel buttons, saving through
 * the composite when OK is pressed. A failed save is reported and keeps the dialog open, while a
 * successful one falls through to the inherited handling that closes it. The composite exists only
 * once createDialogArea has run, so isCanOpen, setAction and setDcmCommander, which all forward to
 * it, must be called after the dialog contents are created.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmPolicyDataComposite;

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

/**
 * DcmPolicyDataTitleAreaDialog
 * @category Dialog
 */
public class DcmPolicyDataTitleAreaDialog extends TitleAreaDialog
{
	/* Private members */
	private DcmPolicyDataComposite dcmPolicyDataComposite;
	/**
	 * Default shell title; the two-argument constructor replaces it with the caller's text.
	 */
	private String text = Application.MESSAGES.getString("DcmPolicyDataTitleAreaDialog.text");

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public DcmPolicyDataTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	public DcmPolicyDataTitleAreaDialog(Shell parentShell, String text)
	{
		super(parentShell);
		
		// Assigned after the field initializer, so this value is the one configureShell applies.
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) 
	{
		// Only OK triggers a save; Cancel and other ids go directly to the inherited handling.
		if (buttonId == IDialogConstants.OK_ID)
		{
	        try 
	        {
	        	this.dcmPolicyDataComposite.save();
	        } 
	        catch (Exception ex) 
	        {
	        	Application.handleException(null, ex);
	        	// Returning before super.buttonPressed keeps the dialog open, so the user can
	        	// correct the data and retry.
	        	return;
	        }
		}
		super.buttonPressed(buttonId);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText(this.text);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		createButton(parent, IDialogConstants.OK_ID    , Application.MESSAGES.getString("common.ok"    ), true );
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite area = (Composite) super.createDialogArea(parent);
		
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite container = new Composite(area, SWT.NONE);
		
		// FillLayout makes the single composite fill the container, so the composite needs no
		// layout data of its own.
		container.setLayout(new FillLayout());
		
		container.setLayoutData(
			new GridData(GridData.FILL_BOTH)
		);
		
		// Created here and nowhere else; the forwarding methods below all dereference this field.
		this.dcmPolicyDataComposite = new DcmPolicyDataComposite(container, SWT.NONE);
		
		setTitle(Application.MESSAGES.getString("DcmPolicyDataTitleAreaDialog.title"));
		
		setMessage(Application.MESSAGES.getString("DcmPolicyDataTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		
		barSeparator.setLayoutData(
			new GridData(GridData.FILL_HORIZONTAL)
		);

		return area;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() 
	{
		// 500 by 600, wider where the platform's fonts need more room for the content; this dialog
		// does not override isResizable.
		return new Point(Math.max(500, getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x), 600);
	}
	
	public boolean isCanOpen()
	{
		// Returns the composite's flag unchanged.
		return this.dcmPolicyDataComposite.isCanOpen();
	}
	
	/**
	 * setAction
	 * @param action
	 * @param eventId
	 */
	public void setAction(int action, int eventId) 
	{
		// Passes the action and event id through unchanged; the composite must already exist.
		this.dcmPolicyDataComposite.setAction(
			action, eventId
		);
	}
	
	/**
	 * setDcmCommander
	 * @param dcmCommander
	 */
	public void setDcmCommander(DcmCommander dcmCommander) 
	{
		this.dcmPolicyDataComposite.setDcmCommander(
			dcmCommander
		);
	}
	
}
