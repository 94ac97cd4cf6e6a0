/*
 * Wraps a DcmNetworkDiscoveryDataComposite in a fixed-size JFace title-area dialog with OK and
 * Cancel buttons. createDialogArea builds the composite while the dialog is created or opened, so
 * setAction and setDcmCommander, which both forward to it, work only after that point; before it
 * the field is still null. Pressing OK asks the composite to save. A failure is reported through
 * Application.handleException and leaves the dialog open, while success falls through to the
 * inherited handling, which closes it with the OK return code.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmNetworkDiscoveryDataComposite;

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
 * DcmNetworkDiscoveryDataTitleAreaDialog
 * @category Dialog
 */
public class DcmNetworkDiscoveryDataTitleAreaDialog extends TitleAreaDialog
{
	/* Private members */
	private DcmNetworkDiscoveryDataComposite dcmNetworkDiscoveryDataComposite;
	/**
	 * Shell title, looked up in the message bundle as each instance is constructed and applied
	 * later in configureShell.
	 */
	private String                           text = Application.MESSAGES.getString("DcmNetworkDiscoveryDataTitleAreaDialog.text");

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public DcmNetworkDiscoveryDataTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) 
	{
		// Only OK saves; Cancel goes straight to the inherited handling, which closes the dialog
		// without touching the composite.
		if (buttonId == IDialogConstants.OK_ID)
		{
	        try 
	        {
	        	this.dcmNetworkDiscoveryDataComposite.save();
	        } 
	        catch (Exception ex) 
	        {
	        	Application.handleException(null, ex);
	        	// Skipping super.buttonPressed keeps the dialog open with the entered data, so the
	        	// user can correct it and press OK again.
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
		
		container.setLayout(new FillLayout());
		
		container.setLayoutData(
			new GridData(GridData.FILL_BOTH)
		);
		
		// Every forwarding setter below dereferences this field, so each of them depends on this
		// line having run.
		this.dcmNetworkDiscoveryDataComposite = new DcmNetworkDiscoveryDataComposite(container, SWT.NONE);
		
		setTitle(Application.MESSAGES.getString("DcmNetworkDiscoveryDataTitleAreaDialog.title"));
		
		setMessage(Application.MESSAGES.getString("DcmNetworkDiscoveryDataTitleAreaDialog.message"));

		// Added after the container, so the grid places it below the content, just above the
		// button bar.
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
		// Fixed at 600 by 500 pixels; isResizable is not overridden here.
		return new Point(600, 500);
	}
	
	/**
	 * setAction
	 * @param action
	 * @param taskId
	 */
	public void setAction(int action, long taskId) 
	{
		this.dcmNetworkDiscoveryDataComposite.setAction(
			action, taskId
		);
	}
	
	/**
	 * setDcmCommander
	 * @param dcmCommander
	 */
	public void setDcmCommander(DcmCommander dcmCommander) 
	{
		this.dcmNetworkDiscoveryDataComposite.setDcmCommander(
			dcmCommander
		);
	}
	
}
