/*
 * Resizable dialog that hosts DcmAutoDiscoveryForGroupComposite for a group's auto-discovery
 * tasks. It has only an OK button. showTaskDialog and isAdd forward to the composite, which exists
 * only after createDialogArea has run. They therefore have to be called after the dialog is
 * created, since before that the composite field is null.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmAutoDiscoveryForGroupComposite;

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

public class DcmAutoDiscoveryForGroupTitleAreaDialog extends TitleAreaDialog
{
	private DcmAutoDiscoveryForGroupComposite dcmAutoDiscoveryForGroupComposite;

    public DcmAutoDiscoveryForGroupTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The single OK button is not the default, so pressing Enter does not close the dialog.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		// Filling both directions lets the composite grow with the resizable shell.
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		dcmAutoDiscoveryForGroupComposite = new DcmAutoDiscoveryForGroupComposite(composite, SWT.NONE);
		dcmAutoDiscoveryForGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupTitleAreaDialog.message"));

		Label label = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		// Initial width 1100 and height 800.
		return new Point(1100, 800);
	}

	/**
	 * Delegates to the composite; valid only after the dialog area is built.
	 */
	public boolean isAdd()
	{
		return dcmAutoDiscoveryForGroupComposite.isAdd();
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	/**
	 * Only delegates to the base open, which blocks until the dialog closes when it is modal.
	 */
	@Override
	public int open()
	{

		return super.open();
	}

	/**
	 * Forwards the action and group unchanged to the composite, which needs the dialog area to
	 * exist.
	 */
	public void showTaskDialog(int action, DcmGroup dcmGroup)
	{
		dcmAutoDiscoveryForGroupComposite.showTaskDialog(action, dcmGroup);
	}
}
