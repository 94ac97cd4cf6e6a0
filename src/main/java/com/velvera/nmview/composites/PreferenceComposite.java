/*
 * Edits three settings kept in the workbench preference store: which local address the event
 * handler uses, the port it listens on, and a memory threshold in megabytes. showData loads the
 * stored values into the form at construction and offers the host name and the Ethernet addresses
 * as handler choices. save writes the values back. A changed port is first applied to the running
 * event handler and is stored only if the handler accepts it. The other two values are stored
 * every time save runs.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jutility.util.ComputerUtility;
import com.velvera.nmview.Application;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class PreferenceComposite extends Composite {
	/**
	 * The preference keys are read from the UI resource bundle when the class loads, so that
	 * bundle must be available before the class is first used.
	 */
	public static final String DCM_EVENT_HANDLER = Application.UI.getString("PreferenceComposite.DCM_EVENT_HANDLER");
	public static final String DCM_EVENT_LISTEN_PORT = Application.UI.getString("PreferenceComposite.DCM_EVENT_LISTEN_PORT");
	public static final String MEMORY_THRESHOLD = Application.UI.getString("PreferenceComposite.MEMORY_THRESHOLD");
	public static final String REST_API_PORT = Application.UI.getString("PreferenceComposite.REST_API_PORT");
	private Combo dcmEventHandlerCombo;
	private Text memoryThresholdText;
	private Text dcmEventListenPortText;

	public PreferenceComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		Composite child = new Composite(sc, SWT.NONE);

		child.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		// Three columns: the first two rows give their input two columns, while the threshold row
		// puts a one-column text next to its MB unit label.
		gridLayout.numColumns = 3;

		child.setLayout(gridLayout);

		{
			Label dcmEventHandlerLabel = new Label(child, SWT.NONE);
			dcmEventHandlerLabel.setText(Application.MESSAGES.getString("PreferenceComposite.dcmEventHandlerLabel"));
			dcmEventHandlerCombo = new Combo(child, SWT.READ_ONLY);
			dcmEventHandlerCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		}
		{
			Label dcmEventListenPortLabel = new Label(child, SWT.NONE);
			dcmEventListenPortLabel.setText(Application.MESSAGES.getString("PreferenceComposite.dcmEventListenPortLabel"));
			dcmEventListenPortText = new Text(child, SWT.BORDER);
			dcmEventListenPortText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		}
		{
			Label memoryThresholdLabel = new Label(child, SWT.NONE);
			memoryThresholdLabel.setText(Application.MESSAGES.getString("PreferenceComposite.memoryThresholdLabel"));
			memoryThresholdText = new Text(child, SWT.BORDER);
			memoryThresholdText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			Label mbLabel = new Label(child, SWT.NONE);
			mbLabel.setText(Application.MESSAGES.getString("PreferenceComposite.mbLabel"));
		}

		sc.setContent(child);
		/* Set the minimum size */
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		/* Expand both horizontally and vertically */
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		showData();
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * If the port text is not a number, Integer.valueOf throws NumberFormatException before
	 * anything is stored, for example with "80a".
	 */
	public void save() throws Exception {
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		String port = dcmEventListenPortText.getText();
		DcmEventHandler dcmEventHandler = Application.getDcmEventHandler();
		// The comparison is on raw text, so " 8080" against a stored "8080" counts as a change and
		// resets the handler's port.
		if( !port.equals(store.getString(DCM_EVENT_LISTEN_PORT))) {
			// A rejected port raises an exception here, so neither the port nor the handler and
			// threshold values below are stored.
			if(!dcmEventHandler.setPort(Integer.valueOf(port)))
				throw new Exception(Application.MESSAGES.getString("PreferenceComposite.exception.save"));
			store.setValue(DCM_EVENT_LISTEN_PORT, port);
		}
		store.setValue(DCM_EVENT_HANDLER, dcmEventHandlerCombo.getText());
		// The threshold text is stored as typed, with no numeric check.
		store.setValue(MEMORY_THRESHOLD, memoryThresholdText.getText());
	}

	private void showData() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		dcmEventListenPortText.setText(store.getString(DCM_EVENT_LISTEN_PORT));
		memoryThresholdText.setText(store.getString(MEMORY_THRESHOLD));
		try {
			// setItems replaces any earlier entries; if the addresses cannot be read, the error is
			// logged and the list stays empty.
			dcmEventHandlerCombo.setItems(ComputerUtility.getEthernetAddress());
		} catch (SocketException e) {
			Application.logException(e);
		}
		try {
			// The host name is put at index 0 so it is offered first, ahead of the addresses.
			dcmEventHandlerCombo.add(ComputerUtility.getHostName(), 0);
		} catch (UnknownHostException e) {
			Application.logException(e);
		}
		// A read-only combo only accepts text that matches one of its items, so a stored handler
		// value that is no longer offered shows nothing.
		dcmEventHandlerCombo.setText(store.getString(DCM_EVENT_HANDLER));
	}
}
