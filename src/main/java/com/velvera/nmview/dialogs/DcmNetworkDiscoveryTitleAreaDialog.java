/*
 * Shows a DcmNetworkDiscoveryComposite in a large, resizable title-area dialog whose only button
 * is OK. The dialog adds no save step of its own: OK runs the inherited handling and simply closes
 * it. The composite is built in createDialogArea, so setDcmCommander and isAdd, which forward to
 * it, need the dialog contents to have been created first.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmNetworkDiscoveryComposite;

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
 * DcmNetworkDiscoveryTitleAreaDialog
 * @category Dialog
 */
public class DcmNetworkDiscoveryTitleAreaDialog extends TitleAreaDialog
{
	/* Private members */
	private DcmNetworkDiscoveryComposite dcmNetworkDiscoveryComposite;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public DcmNetworkDiscoveryTitleAreaDialog(Shell parentShell)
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
		newShell.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryTitleAreaDialog.text"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		// OK is the only button, and it is not made the default button; no Cancel button is
		// created.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), false);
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
		
		// A one-column GridLayout; the composite's FILL and grab layout data below let it grow
		// when the user resizes the shell.
		container.setLayout(new GridLayout());
		
		container.setLayoutData(
			new GridData(GridData.FILL_BOTH)
		);
		
		this.dcmNetworkDiscoveryComposite = new DcmNetworkDiscoveryComposite(container, SWT.NONE);
		
		this.dcmNetworkDiscoveryComposite.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true)
		);
		
		setTitle(Application.MESSAGES.getString("DcmNetworkDiscoveryTitleAreaDialog.title"));
		
		setMessage(Application.MESSAGES.getString("DcmNetworkDiscoveryTitleAreaDialog.message"));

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
		// Starting size of 1100 by 800 pixels; the shell can be resized afterwards since
		// isResizable returns true.
		return new Point(1100, 800);
	}
	
	public boolean isAdd()
	{
		// Reads the flag straight from the composite, so this is valid only once createDialogArea
		// has run.
		return this.dcmNetworkDiscoveryComposite.isAdd();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	@Override
	protected boolean isResizable() 
	{
		return true;
	}

	@Override
	public int open() 
	{
		// Hands back the inherited return code unchanged; a JFace Dialog blocks on open by
		// default, so this returns after the dialog closes.
		int open = super.open();
		
		return open;
	}
	
	/**
	 * setDcmCommander
	 * @param dcmCommander
	 */
	public void setDcmCommander(DcmCommander dcmCommander) 
	{
		// Forwards the commander to the composite, which must already exist.
		this.dcmNetworkDiscoveryComposite.setDcmCommander(
			dcmCommander
		);
	}
}
