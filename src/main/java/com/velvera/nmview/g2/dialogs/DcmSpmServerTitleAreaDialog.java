/*
 * Hosts a web service composite in a large, resizable title-area dialog. OK and Cancel keep their
 * default JFace behaviour and simply close it. The public methods setDcmCommander, setSpmWeb and
 * queryData all forward to the composite built in createDialogArea, so they need the dialog to be
 * created first. queryData passes HttpClient's ClientProtocolException and IOException on to its
 * caller instead of handling them.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.composites.SpmWebServiceComposite;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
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

public class DcmSpmServerTitleAreaDialog extends TitleAreaDialog {

	private SpmWebServiceComposite spmWebServiceComposite;
	/**
	 * Default shell text, replaced by the two-argument constructor before the shell is configured.
	 */
	private String text = Application.MESSAGES.getString("DcmSpmServerTitleAreaDialog.text");

	public DcmSpmServerTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	public DcmSpmServerTitleAreaDialog(Shell parentShell, String text) {
		super(parentShell);
		this.text = text;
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
		// FillLayout makes the single composite fill the container without layout data of its own.
		container.setLayout(new FillLayout());
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		spmWebServiceComposite = new SpmWebServiceComposite(container, SWT.NONE);

		setTitle(Application.MESSAGES.getString("DcmSpmServerTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmSpmServerTitleAreaDialog.message"));

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Opens at 1100 by 900 pixels; isResizable lets the user change that.
		return new Point(1100, 900);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	public boolean queryData() throws ClientProtocolException, IOException {
		// Returns the composite's result unchanged, and HTTP failures propagate to the caller.
		return spmWebServiceComposite.queryData();
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		// Forwarded to the composite, so call this after create().
		spmWebServiceComposite.setDcmCommander(dcmCommander);
	}

	public void setSpmWeb(SpmWeb spmWeb) {
		// Forwarded to the composite, so call this after create().
		spmWebServiceComposite.setSpmWeb(spmWeb);
	}

}
