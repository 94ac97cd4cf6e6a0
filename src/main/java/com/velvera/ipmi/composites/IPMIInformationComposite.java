/*
 * Fills a two-column grid of caption and value labels with details of one server and its IPMI
 * connection: system name, address, user name, description, protocol version and cipher suite.
 * Callers must call setIPMI before setServer, because setServer starts the refresh right away and
 * that refresh reads both fields. The refresh runs as a progress task, and all label writes are
 * passed to the UI thread through Display.syncExec.
 */
package com.velvera.ipmi.composites;

import com.velvera.ipmi.CipherSuite;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class IPMIInformationComposite extends Composite {

	/**
	 * Value labels written by getInfornation; the caption labels beside them are locals of the
	 * constructor and are never changed after it.
	 */
	private Label systemNameLabel;
	private Label ipLabel;
	private Label idLabel;
	private Label descriptionLabel;
	private Label versionLabel;
	private Label cipherSuiteLabel;
	
	/**
	 * Both are read only inside the refresh, so both must be non-null before setServer is called.
	 */
	private IPMI ipmi;
	private Server server;
	
	public IPMIInformationComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new GridLayout());
		
		Composite infoComposite = new Composite(this, SWT.NONE);
		// Two columns put each caption label next to its value label, row by row, in creation
		// order.
		infoComposite.setLayout(new GridLayout(2, false));
		
		Label systemNameDescriptionLabel = new Label(infoComposite, SWT.NONE);
		systemNameDescriptionLabel.setText(MessageManager.getString("IPMIInformationComposite.systemNameDescriptionLabel"));
		
		systemNameLabel = new Label(infoComposite, SWT.NONE);
		// Only the system name value grabs extra space, which widens the whole value column for
		// the longer texts.
		systemNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label ipDescriptionLabel = new Label(infoComposite, SWT.NONE);
		ipDescriptionLabel.setText(MessageManager.getString("IPMIInformationComposite.ipDescriptionLabel"));
		ipLabel = new Label(infoComposite, SWT.NONE);
		
		Label idDescriptionLabel = new Label(infoComposite, SWT.NONE);
		idDescriptionLabel.setText(MessageManager.getString("IPMIInformationComposite.idDescriptionLabel"));
		idLabel = new Label(infoComposite, SWT.NONE);
		
		Label descriptionDescriptionLabel = new Label(infoComposite, SWT.NONE);
		descriptionDescriptionLabel.setText(MessageManager.getString("IPMIInformationComposite.descriptionDescriptionLabel"));
		descriptionLabel = new Label(infoComposite, SWT.NONE);
		
		Label versionDescriptionLabel = new Label(infoComposite, SWT.NONE);
		versionDescriptionLabel.setText(MessageManager.getString("IPMIInformationComposite.versionDescriptionLabel"));
		versionLabel = new Label(infoComposite, SWT.NONE);
		
		Label cipherSuiteDescriptionLabel = new Label(infoComposite, SWT.NONE);
		cipherSuiteDescriptionLabel.setText(MessageManager.getString("IPMIInformationComposite.cipherSuiteDescriptionLabel"));
		cipherSuiteLabel = new Label(infoComposite, SWT.NONE);
	}
	
	/**
	 * The task's total work is -1 (IProgressMonitor.UNKNOWN), so the progress bar is
	 * indeterminate.
	 */
	public void getInfornation() {
		Application.progressHandleException(new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(MessageManager.getString("IPMIDeviceComposite.progress.getDeviceStatuses"), -1);
				
				// syncExec blocks the worker until the UI thread has set every label, so done is
				// reported only after the view is filled.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						IPMIInterfaceConfig interfaceConfig = ipmi.getIPMIInterfaceConfig();
						systemNameLabel.setText(server.getName());
						ipLabel.setText(interfaceConfig.getIp());
						idLabel.setText(interfaceConfig.getUserName());
						// A null description is shown as an empty string; name, address and user
						// name are passed through as returned.
						descriptionLabel.setText(server.getDescription() == null? "" : server.getDescription());
						showVersion();
						showCipherSuite();
						
						// Lays out the grandparent so labels whose text got longer are resized.
						systemNameLabel.getParent().getParent().layout();
					}
				});
				
				monitor.subTask(MessageManager.getString("finished"));
				monitor.done();
			}
		});
	}
	
	public void setIPMI(IPMI ipmi) {
		this.ipmi = ipmi;
	}
	
	/**
	 * Setting the server starts a refresh at once, which dereferences ipmi, so setIPMI has to come
	 * first.
	 */
	public void setServer(Server server) {
		this.server = server;
		getInfornation();
	}
	
	
	/**
	 * Leaves the label's previous text when no cipher suite is available; otherwise each getter's
	 * number is used directly as an index into its name array, joined as "authentication,
	 * integrity, confidentiality".
	 */
	private void showCipherSuite() {
		CipherSuite cipherSuite = ipmi.getCipherSuite();
		if (cipherSuite != null) {
			String cipherSuiteString = String.format("%s, %s, %s",
					CipherSuite.AUTHENTICATION_ALGORITHMS[cipherSuite.getAuthenticationAlgorithm()],
					CipherSuite.INTEGIRTY_ALGORITHMS[cipherSuite.getIntegrityAlgorithm()],
					CipherSuite.CONFIDENTICALITY_ALGORITHMS[cipherSuite.getConfidentialityAlgorithm()]);
			cipherSuiteLabel.setText(cipherSuiteString);
		}
	}
	
	private void showVersion() {
		// Only codes 0, 1, 2 and 121 have a case; any other code leaves the label's previous text
		// in place.
		int version = IPMIVersion.checkIPMIVersion(ipmi.getIPMIInterfaceConfig());
		
		switch (version) {
		case 0:
			versionLabel.setText("IPMI 1.5 RMCP");
			break;
		case 1:
			versionLabel.setText("IPMI 2.0 RMCP");
			break;
		case 2:
			versionLabel.setText("IPMI 2.0 RMCP+");
			break;
		case 121:
			versionLabel.setText("unknown");
			break;
		}
	}
	
}
