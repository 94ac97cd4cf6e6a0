/*
 * Shows a policy composite in a title-area dialog and saves it when OK is pressed, with a shell
 * title that callers can override. A failing save is reported and the dialog stays open. One known
 * message is rewritten to name the policy type and the node it was aimed at, looked up through the
 * application's DCM buffer data. isCanOpen and setAction forward to the composite, so they need
 * createDialogArea to have run.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmPolicyMeterComposite;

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

public class DcmPolicyMeterTitleAreaDialog extends TitleAreaDialog {

	private DcmPolicyMeterComposite dcmPolicyMeterComposite;
	/**
	 * Default title text, replaced by the two-argument constructor before configureShell uses it.
	 */
	private String text = Application.MESSAGES.getString("DcmPolicyMeterTitleAreaDialog.text");

	public DcmPolicyMeterTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	public DcmPolicyMeterTitleAreaDialog(Shell parentShell, String text) {
		super(parentShell);
		this.text = text;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK saves; Cancel goes straight to the superclass and closes the dialog.
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				dcmPolicyMeterComposite.save();
			} catch (Exception e) {
				Exception exceptionToHandle = e;
				// Matched as a substring of the message, and a null message skips the rewrite.
				if (exceptionToHandle.getMessage() != null && exceptionToHandle.getMessage().contains("The policy type does not apply to the entity")) {
					// Reads back the policy the composite was saving, to get its type and entity
					// ID.
					DcmPolicy policy = dcmPolicyMeterComposite.getAddPolicyData();
					// Resolves the entity ID to a node through the commander's node manager and
					// takes that node's name.
					String name = Application.getDcmBufferData().getDcmCommander().getDcmView().getNodeManager().getNode(policy.getEntityId()).getName();
					// For example, type T on node "rack1" gives: The policy type "T" does not
					// apply to the entity "rack1". The original exception is kept as the cause.
					exceptionToHandle = new Exception("The policy type \"" + policy.getPolicyType() + "\" does not apply to the entity \"" + name + "\"", exceptionToHandle);
				}
				Application.handleException(null, exceptionToHandle);
				// Returning here skips super.buttonPressed, so the dialog stays open after the
				// error.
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
		// FillLayout sizes the single composite to the container, so the composite gets no layout
		// data.
		container.setLayout(new FillLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		dcmPolicyMeterComposite = new DcmPolicyMeterComposite(container, SWT.NONE);

		setTitle(Application.MESSAGES.getString("DcmPolicyMeterTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmPolicyMeterTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 800);
	}

	public boolean isCanOpen() {
		// Returns the composite's own flag unchanged, and works only after the dialog area exists.
		return dcmPolicyMeterComposite.isCanOpen();
	}

	public void setAction(int action, int policyId) {
		// Forwarded as-is to the composite created in createDialogArea.
		dcmPolicyMeterComposite.setAction(action, policyId);
	}

}
