/*
 * Shows an event-editing composite in a title-area dialog and saves it when OK is pressed. The
 * shell title can be replaced through the second constructor. Saving happens in buttonPressed
 * rather than okPressed, so a failing save returns before the superclass handles the button, and
 * the dialog stays open. setAction and setDcmCommander forward to the composite, which exists only
 * after createDialogArea has run.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmCustomEventComposite;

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

public class DcmCustomEventTitleAreaDialog extends TitleAreaDialog {

	private DcmCustomEventComposite dcmCustomEventDataComposite;
	/**
	 * Default shell text from the messages bundle. The two-argument constructor overwrites it
	 * before configureShell reads it during shell creation.
	 */
	private String text = Application.MESSAGES.getString("DcmEventDataTitleAreaDialog.text");

	public DcmCustomEventTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	public DcmCustomEventTitleAreaDialog(Shell parentShell, String text) {
		super(parentShell);
		this.text = text;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK triggers a save; Cancel and any other id go straight to the superclass.
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				dcmCustomEventDataComposite.save();
			} catch (Exception e) {
				Application.handleException(null, e);
				// Skipping super.buttonPressed keeps the dialog open after the error has been
				// reported.
				return;
			}
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(text);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		// FillLayout stretches the single composite over the whole container, which is why the
		// composite is given no layout data of its own.
		container.setLayout(new FillLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		dcmCustomEventDataComposite = new DcmCustomEventComposite(container, SWT.NONE);

		setTitle(Application.MESSAGES.getString("DcmEventDataTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmEventDataTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	public void setAction(int action, int eventId) {
		// Needs the composite from createDialogArea, so call this only after the dialog is
		// created.
		dcmCustomEventDataComposite.setAction(action, eventId);
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		dcmCustomEventDataComposite.setDcmCommander(dcmCommander);
	}

}
