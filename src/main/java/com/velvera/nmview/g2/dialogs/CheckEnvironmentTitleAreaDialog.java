/*
 * Shows CheckEnvironmentComposite in a resizable dialog with an Export button and an OK button.
 * Export asks the composite to write its contents with exportAsFile. Because JFace's base
 * buttonPressed acts only on OK and Cancel, the dialog stays open after Export. OK closes it.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.CheckEnvironmentComposite;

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

public class CheckEnvironmentTitleAreaDialog extends TitleAreaDialog{

	private CheckEnvironmentComposite checkEnvironmentComposite;

	public CheckEnvironmentTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// YES_ID is the Export button; the base call that follows does nothing for this id.
		if (buttonId == IDialogConstants.YES_ID)
		{
			checkEnvironmentComposite.exportAsFile();
		}

		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("CheckEnvironmentTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Neither button is the default, and there is no Cancel button.
		createButton(parent, IDialogConstants.YES_ID, Application.MESSAGES.getString("common.export"), false);

		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The area is stretched in both directions so the composite grows when the resizable
		// dialog is enlarged.
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		checkEnvironmentComposite = new CheckEnvironmentComposite(composite, SWT.NONE);
		checkEnvironmentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("CheckEnvironmentTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("CheckEnvironmentTitleAreaDialog.message"));

		Label label = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		// Initial width 500 and height 700.
		return new Point(500, 700);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}
}
