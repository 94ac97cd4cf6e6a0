/*
 * Dialog for switching to another DCM server that has no close button and ignores shell close
 * events, so only its buttons can dismiss it. Cancel exits the whole application when no commander
 * is set; otherwise it closes the dialog. OK stops view refreshing, clears the current commander
 * and asks ChangeDcmServerComposite to connect. Only after a successful connect does it restart
 * refreshing and close. The composite is handed this dialog so it can trigger the same path
 * through clickOk.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.ChangeDcmServerComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ChangeServerTitleAreaDialog extends G2TitleAreaDialog
{

	private ChangeDcmServerComposite changeDcmServerComposite;



	public ChangeServerTitleAreaDialog(Shell parentShell)
	{
		super(parentShell);

		// Masking out SWT.CLOSE removes the title-bar close button.
		setShellStyle(getShellStyle() & (~SWT.CLOSE));
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.CANCEL_ID)
		{
			DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();
			// A null commander means no server is connected, so cancelling leaves nothing to show
			// and the application exits.
			if (dcmCommander == null)
			{
				Application.getExitAction().run();
			}
		}

		super.buttonPressed(buttonId);
	}
	@Override
	protected boolean canHandleShellCloseEvent()
	{
		return false;
	}
	/**
	 * Lets ChangeDcmServerComposite, which receives this dialog in createDialogArea, run the same
	 * connect path as the OK button.
	 */
	public void clickOk()
	{
		okPressed();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("ChangeServerTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is the default button, so Enter starts the server change.
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("ChangeServerTitleAreaDialog.changeButton"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		changeDcmServerComposite = new ChangeDcmServerComposite(composite, SWT.NONE);
		changeDcmServerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		changeDcmServerComposite.setChangeServerTitleAreaDialog(this);

		setTitle(Application.MESSAGES.getString("ChangeServerTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("ChangeServerTitleAreaDialog.message"));

		Label label = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return area;
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(400, 400);
	}

	@Override
	protected void okPressed()
	{
		try
		{
			// The refresh thread is stopped and the commander cleared before connecting, so a
			// failed connect leaves no commander unless connectToDcm set one, and Cancel would
			// then exit.
			Application.getDcmBufferData().stopRefreshViewsThread();
			Application.getDcmBufferData().setDcmCommander(null);
			if (!changeDcmServerComposite.connectToDcm())
			{
				// A failed connect keeps the dialog open so the user can retry or cancel.
				return;
			}
			Application.getDcmBufferData().getDcmCommander().setCollectionState(true, true);
			Application.getDcmBufferData().startRefreshViewsThread();
			Application.showQueryDCMDataProgress(16);
		}
		catch (Exception e)
		{
			Application.handleException(null, e);
			return;
		}
		super.okPressed();
	}

}
