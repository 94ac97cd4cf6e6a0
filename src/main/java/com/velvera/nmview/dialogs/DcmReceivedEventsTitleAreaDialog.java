/*
 * Shows received events in an embedded composite, with Reload, Clear All and OK buttons, plus an
 * SNMP agent button in debug mode. buttonPressed routes the custom IDs to the composite or to the
 * SNMP dialog. setDcmEventFile hands a file to the composite, so it needs create() to have run
 * first.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmReceivedEventsComposite;

import java.io.File;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmReceivedEventsTitleAreaDialog extends TitleAreaDialog {
	private DcmReceivedEventsComposite dcmReceivedEventsComposite;

	public DcmReceivedEventsTitleAreaDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		
		// ID 2 exists only in debug mode; it opens the SNMP agent dialog and returns before the
		// default handling, so this dialog stays open.
		if (buttonId == 2) {
			final SnmpAgentTitleAreaDialog snmpAgentTitleAreaDialog = new SnmpAgentTitleAreaDialog(getShell());
			snmpAgentTitleAreaDialog.create();
			snmpAgentTitleAreaDialog.open();
			return;
		}
		
		if (buttonId == 8) {
			dcmReceivedEventsComposite.reload();
		} else if (buttonId == 12) {
			dcmReceivedEventsComposite.clearAll();
		}
		// The inherited handler acts only on the OK and Cancel IDs, so after Reload or Clear All
		// the dialog stays open.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES
				.getString("ReceivedDcmEventsTitleAreaDialog.text"));
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		
		// The SNMP agent button is created only when the application runs in debug mode.
		if(Application.isDebug())
			createButton(parent, 2, Application.MESSAGES.getString("ReceivedDcmEventsComposite.snmpAgentButton.text"), false);
		
		createButton(parent, 8, Application.MESSAGES.getString("common.reload"), true);
		createButton(parent, 12, Application.MESSAGES.getString("common.clearAll"), true);
		createButton(parent, OK, Application.MESSAGES.getString("common.ok"),true);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new FillLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		dcmReceivedEventsComposite = new DcmReceivedEventsComposite(container,SWT.NONE);
		
		setTitle(Application.MESSAGES.getString("ReceivedDcmEventsTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("ReceivedDcmEventsTitleAreaDialog.message"));
		final Label barSeparator = new Label(area, SWT.HORIZONTAL| SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1200, 800);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	public void setDcmEventFile(File eventFile) {
		dcmReceivedEventsComposite.setEvents(eventFile);
	}
}
