/*
 * Shows an SnmpAgentComposite in a title-area dialog with only an OK button, and lets that button
 * close the dialog only after the composite saves successfully. The composite is created in
 * createDialogArea, and buttonPressed reads it, so the dialog must be opened before that button
 * can act.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.SnmpAgentComposite;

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

public class SnmpAgentTitleAreaDialog extends TitleAreaDialog {
	/**
	 * Assigned in createDialogArea and read by buttonPressed.
	 */
	private SnmpAgentComposite snmpAgentComposite;

	public SnmpAgentTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	protected void buttonPressed(int buttonId)
	{
		// A false save result returns before super.buttonPressed, so the dialog stays open.
		// Exceptions from save are not caught here.
		if (buttonId == IDialogConstants.OK_ID)
		{
			// Save snmp agent properties
			if (!this.snmpAgentComposite.save()) {
				return;
			}
		}
		super.buttonPressed(buttonId);
	}
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("SnmpAgentTitleAreaDialog.text"));
	}

	/**
	 * With no Cancel button, OK is the only button that closes the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK button only
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.snmpAgentComposite = new SnmpAgentComposite(container,SWT.NONE);
		this.snmpAgentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("SnmpAgentTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("SnmpAgentTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		// Fixed starting size of 500 by 650 pixels.
		return new Point(500, 650);
	}
	
	/**
	 * Public override that only delegates to the inherited open and returns its return code.
	 */
	public int open()
	{
		return super.open();
	}
}
