/*
 * Presents a DcmPredefinedEventComposite in a tall, resizable title-area dialog with OK and Cancel
 * buttons. Saving happens in the okPressed override. The composite saves first, and only a normal
 * return lets the inherited okPressed close the dialog; an exception is reported and the dialog
 * stays open. setDcmCommander forwards to the composite, so it needs createDialogArea to have run.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmPredefinedEventComposite;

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

/**
 * DcmPredefinedEventTitleAreaDialog
 * @category Dialog
 */
public class DcmPredefinedEventTitleAreaDialog extends TitleAreaDialog
{
	/* Private members */
	private DcmPredefinedEventComposite dcmPredefinedEventComposite;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public DcmPredefinedEventTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		// The title is looked up each time the shell is configured rather than kept in a field, so
		// it cannot be changed per instance.
		newShell.setText(Application.MESSAGES.getString("DcmPredefinedEventTitleAreaDialog.text"));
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
		
		// A one-column grid; the FILL and grab data on the composite let it follow the shell when
		// it is resized.
		container.setLayout(new GridLayout());
		
		container.setLayoutData(
			new GridData(GridData.FILL_BOTH)
		);
		
		// The composite is created only here; setDcmCommander dereferences it.
		this.dcmPredefinedEventComposite = new DcmPredefinedEventComposite(container, SWT.NONE);
		
		this.dcmPredefinedEventComposite.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true)
		);
		
		setTitle(Application.MESSAGES.getString("DcmPredefinedEventTitleAreaDialog.title"));
		
		setMessage(Application.MESSAGES.getString("DcmPredefinedEventTitleAreaDialog.message"));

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
		// 400 by 800 pixels to start; isResizable returns true, so the user can enlarge the
		// dialog.
		return new Point(400, 800);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	@Override
	protected boolean isResizable() 
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TrayDialog#okPressed()
	 */
	@Override
	protected void okPressed() 
	{
		try
		{
			this.dcmPredefinedEventComposite.save();
			
			// Skipped when save throws, which keeps the dialog open for another attempt.
			super.okPressed();
		}
		catch (Exception ex) 
		{
        	// The exception is reported and then swallowed, which leaves Cancel as the way out
        	// without saving.
        	Application.handleException(null, ex);
		}
	}
	
	/**
	 * setDcmCommander
	 * @param dcmCommander
	 */
	public void setDcmCommander(DcmCommander dcmCommander) 
	{
		this.dcmPredefinedEventComposite.setDcmCommander(
			dcmCommander
		);
	}
	
}
