/*
 * Edits or adds a node through a DcmNodeComposite hosted in a resizable title-area dialog with
 * activate, OK and Cancel buttons. Callers pass the entity and action, model name, node id and
 * commander through forwarding setters, then read getAddedNode or getSelectedEntity. Every one of
 * these calls needs the composite that createDialogArea builds. Activate runs the composite's
 * activation step without closing the dialog, OK saves and closes on success, and Cancel closes
 * through the inherited handling.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmNodeComposite;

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
 * DcmNodeTitleAreaDialog
 * @category Dialog
 */
public class DcmNodeTitleAreaDialog extends TitleAreaDialog
{
	/* Private members */
	private DcmNodeComposite dcmNodeComposite;
	/**
	 * Default shell title; the two-argument constructor overwrites it after this field initializer
	 * has already run.
	 */
	private String text = Application.MESSAGES.getString("DcmNodeTitleAreaDialog.text");

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public DcmNodeTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 * @param text
	 */
	public DcmNodeTitleAreaDialog(Shell parentShell, String text)
	{
		super(parentShell);
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) 
	{
		// the activate button uses id 2
		if (buttonId == IDialogConstants.YES_ID)
		{
			// The inherited buttonPressed acts only on OK and Cancel ids, so after this call the
			// dialog stays open; OK still reaches the okPressed override below.
			this.dcmNodeComposite.openActivateSWFRU();
		}
		
		super.buttonPressed(buttonId);
	}

	/**
	 * changeTypeConnector
	 * @param type
	 * @param connector
	 */
	public void changeTypeConnector(String type, String connector){
		// Forwards the type and connector pair to the composite unchanged.
		this.dcmNodeComposite.changeTypeConnector(type, connector);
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
		// Activate is created first; OK is the default button.
		createButton(parent, IDialogConstants.YES_ID   , Application.MESSAGES.getString("DcmNodeTitleAreaDialog.button.activate"), false);
		
		createButton(parent, IDialogConstants.OK_ID    , Application.MESSAGES.getString("common.ok"), true);
		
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
		
		// Every forwarding method in this class dereferences this field, so none of them may be
		// called before the dialog area is created.
		this.dcmNodeComposite = new DcmNodeComposite(container, SWT.NONE);
		
		setTitle(Application.MESSAGES.getString("DcmNodeTitleAreaDialog.title"));
		
		setMessage(Application.MESSAGES.getString("DcmNodeTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		
		barSeparator.setLayoutData(
			new GridData(GridData.FILL_HORIZONTAL)
		);

		return area;
	}

	/**
	 * getAddedNode
	 * @return INode
	 */
	public INode getAddedNode()
	{
		return this.dcmNodeComposite.getAddedNode();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() 
	{
		// 600 by 900 pixels to start; the shell is resizable.
		return new Point(600, 900);
	}
	
	/**
	 * getSelectedEntity
	 * @return INode
	 */
	public INode getSelectedEntity()
	{
		return this.dcmNodeComposite.getSelectedEntity();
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
			this.dcmNodeComposite.save();
			
			// Reached only if save returned normally; the inherited okPressed sets the OK return
			// code and closes the dialog.
			super.okPressed();
		}
		catch (Exception ex) 
		{
        	Application.handleException(null, ex);
        	
        	// Even after a failed save, the dialog closes with OK when the composite reports
        	// isAdded, so callers can still read getAddedNode; otherwise it stays open for
        	// correction.
        	if ( this.dcmNodeComposite.isAdded() ) {
            	super.okPressed();
            }
		}
		
	}
	
	/**
	 * setDcmCommander
	 * @param dcmCommander
	 */
	public void setDcmCommander(DcmCommander dcmCommander) 
	{
		this.dcmNodeComposite.setDcmCommander(
			dcmCommander
		);
	}
	
	/**
	 * setModelName
	 * @param modelName
	 */
	public void setModelName( String modelName )
	{
		this.dcmNodeComposite.setModelName( modelName );
	}

	/**
	 * setpowerEstimatorNodeId
	 * @param nodeId
	 */
	public void setpowerEstimatorNodeId( int nodeId )
	{
		this.dcmNodeComposite.setpowerEstimatorNodeId( nodeId );
	}
	/**
	 * setSelectedEntity
	 * @param selectedEntity
	 * @param action
	 */
	public void setSelectedEntity(INode selectedEntity, int action)
	{
		// The action is passed through together with the entity; this class does not interpret
		// either of them.
		this.dcmNodeComposite.setSelectedEntity(selectedEntity, action);
	}
}
