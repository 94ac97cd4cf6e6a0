/*
 * Builds a scrollable SWT panel that checks whether a DCM server and the IPMI nodes in a subnet
 * are reachable, and writes every step's result to a read-only log area. The diagnose button reads
 * the DCM address, port, CIDR and BMC credentials. It then runs the steps in a fixed order: DCM
 * checks (the WSDL client, then the DcmCommander connection), CIDR parsing, subnet discovery
 * through DCM, and a per-node IPMI check. All steps share the dcmCommander field and report
 * through output and outputException, which append to detailText. exportAsFile saves that log, and
 * the clear button empties it.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.Dcm_Service;
import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.Exception_Exception;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.IPMISoftwareFRUCommand.Type;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;
import com.velvera.ipmi.activation.CSWProductKey;
import com.velvera.ipmi.text.LicenseManager;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;
import com.velvera.swproductkey.ProductKeyActivation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.net.util.SubnetUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The layout is a three-column grid: a label in the first column, and the input spanning the other
 * two. The CIDR row instead puts an example label in the third column, and a placeholder label
 * puts the diagnose and clear buttons in columns two and three.
 */
public class CheckEnvironmentComposite extends Composite {

	private Text dcmIpText;
	private Text dcmPortText;
	private Text cidrText;
	private Text userIdText;
	private Text passwordText;
	/**
	 * The log area that every check appends to; clearing it or exporting it acts on this text.
	 */
	private Text detailText;

	/**
	 * Replaced with a fresh instance on each diagnose run, then used by checkDCM and
	 * discoverEntities and closed at the end of that run.
	 */
	private DcmCommander dcmCommander;

	/**
	 * Create the composite.
	 */
	public CheckEnvironmentComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		// The scroller holds a single child composite so the form can be scrolled when the view is
		// smaller than the size computed for the form.
		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		final Composite child = new Composite(sc, SWT.NULL);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		child.setLayout(gridLayout);

		// This one GridData (two columns, 120 pixels wide) is applied to the DCM IP, user ID and
		// password fields, so changing it changes all three.
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 120;

		final Label dcmIpLabel = new Label(child, SWT.NONE);
		dcmIpLabel.setText(Application.MESSAGES.getString("CheckEnvironmentComposite.dcmIpLabel"));

		dcmIpText = new Text(child, SWT.BORDER);
		dcmIpText.setLayoutData(gridData);
		dcmIpText.setText("127.0.0.1");

		final Label dcmPortLabel = new Label(child, SWT.NONE);
		dcmPortLabel.setText(Application.MESSAGES.getString("CheckEnvironmentComposite.dcmPortLabel"));

		dcmPortText = new Text(child, SWT.BORDER);
		GridData dcmPortTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		dcmPortTextGridData.widthHint = 50;
		dcmPortText.setLayoutData(dcmPortTextGridData);
		dcmPortText.setText("8688");
		// Application.DigitalVerifyListener checks each edit to the port text; the port is later
		// read with Integer.parseInt.
		dcmPortText.addVerifyListener(Application.DigitalVerifyListener);

		final Label cidrLabel = new Label(child, SWT.NONE);
		cidrLabel.setText(Application.MESSAGES.getString("CheckEnvironmentComposite.cidrLabel"));

		cidrText = new Text(child, SWT.BORDER);
		GridData cidrGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		cidrGridData.widthHint = 120;
		cidrText.setLayoutData(cidrGridData);
		cidrText.setFocus();
		
		Label cidrDesclabel = new Label(child, SWT.NONE);
		cidrDesclabel.setText("Ex:192.168.1.2/24");
		

		final Label ipmiNodeIdlabel = new Label(child, SWT.NONE);
		ipmiNodeIdlabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodeIdlabel.text")); //$NON-NLS-1$

		userIdText = new Text(child, SWT.BORDER);
		userIdText.setLayoutData(gridData);

		final Label ipmiNodePasswordlabel = new Label(child, SWT.NONE);
		ipmiNodePasswordlabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodePasswordlabel.text")); //$NON-NLS-1$

		passwordText = new Text(child, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(gridData);
		// Empty filler label in column one, so the diagnose button lands in column two and the
		// clear button in column three.
		new Label(child, SWT.NONE);

		final Button diagnoseButton = new Button(child, SWT.NONE);
		diagnoseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		diagnoseButton.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.diagnoseButton.text")); //$NON-NLS-1$
		diagnoseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				Application.progressHandleException(new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor progress) throws InvocationTargetException,
							InterruptedException {
						// The task is started with an unknown amount of work because the number of
						// discovered nodes is not known in advance.
						progress.beginTask(Application.MESSAGES.getString("CheckEnvironmentComposite.dialog.diagnose"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

						// The whole check runs inside syncExec on the UI thread, so it can read
						// the text fields and append to detailText directly; the progress task
						// ends only after this block returns.
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								final String dcmIp = dcmIpText.getText();
								final String dcmPort = dcmPortText.getText();
								final String cidr = cidrText.getText();
								final String userId = userIdText.getText();
								final String password = passwordText.getText();

								// Each empty field shows its own message, moves focus to that
								// field and returns before anything connects. The fields are
								// checked in form order, so only the first empty one is reported.
								if (dcmIp.length() == 0) {
									Application.messageDialog(2,
											Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.ipEmpty"), null); //$NON-NLS-1$
									dcmIpText.setFocus();
									return;
								}

								if (dcmPort.length() == 0) {
									Application.messageDialog(2, Application.MESSAGES.getString("common.error.portEmpty"), null); //$NON-NLS-1$
									dcmPortText.setFocus();
									return;
								}

								if (cidr.length() == 0) {
									Application.messageDialog(2, Application.MESSAGES.getString("common.error.cidrEmpty"), null); //$NON-NLS-1$
									cidrText.setFocus();
									return;
								}

								if (userId.length() == 0) {
									Application.messageDialog(2,
											Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.idEmpty"), null); //$NON-NLS-1$
									userIdText.setFocus();
									return;
								}

								if (password.length() == 0) {
									Application.messageDialog(2,
											Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.passwordEmpty"), null); //$NON-NLS-1$
									passwordText.setFocus();
									return;
								}

								dcmCommander = new DcmCommander(null);
								
								boolean proceed = false;

								// A loop that runs once; each failing step uses break to skip the
								// remaining steps but still reach the commander close below.
								do { // once only
									proceed = checkDCM(dcmIp, Integer.parseInt(dcmPort), cidr);
									if (!proceed) {
										break;
									}

									proceed = false;
									// The CIDR is parsed here, before discoverEntities, because
									// discoverEntities builds a SubnetUtils without catching a
									// parse failure.
									if (!checkCIDR(cidr)) {
										break;
									}
									
									proceed = true;

									List<EntityDiscoverInfo> discoveredEntities = null;

									proceed = false;

									discoveredEntities = discoverEntities(cidr, userId, password);	
									// A null list means discovery was interrupted; in that case
									// the run stops before any node is checked.
									if(discoveredEntities != null) {
										proceed = true;
										output("Discovered IPs:");			
										for (EntityDiscoverInfo entity : discoveredEntities) {
											output(entity.getAddress());
										}
									} else {
										output("Discover CIDR (null) ...... Fail");
										break;
									}
									
									proceed = false;
									
									// Each discovered address is checked in discovery order with
									// the same credentials, and each node's results are written to
									// the log under its "Check" line.
									for (EntityDiscoverInfo entity : discoveredEntities) {
										output("Check " + entity.getAddress() + " ......");
										checkNode(entity.getAddress(), userId, password);
									}
									
									proceed = true;

								} while (false);
								
								// The commander is closed only if it connected. If closing is
								// interrupted, the failure is logged and the run returns without
								// writing the "Done" line.
								if (dcmCommander != null) {
									try {
										if (dcmCommander.isConnect()) {
											dcmCommander.close();
											output("Close DCM Commander ...... OK");
										}									
									} catch (InterruptedException e) {
										outputException("Close DCM Commander ...... Fail", e);
										return;
									}
									
									
								}
								
								output(new Date() + " - Done.");
								output("");
							}
						});
						progress.subTask(Application.MESSAGES.getString("common.finished")); //$NON-NLS-1$
						progress.done();
					}

				});
			}
		});
		// Pressing Enter in the shell triggers the diagnose button.
		parent.getShell().setDefaultButton(diagnoseButton);

		final Button clearButton = new Button(child, SWT.NONE);
		clearButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		clearButton.setText(Application.MESSAGES.getString("CheckEnvironmentComposite.clearButton")); //$NON-NLS-1$
		clearButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				detailText.setText(""); //$NON-NLS-1$
			}
		});

		final Group detailGroup = new Group(child, SWT.NONE);
		detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		detailGroup.setLayout(new GridLayout());
		detailGroup.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detailButton.text")); //$NON-NLS-1$

		detailText = new Text(detailGroup, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		detailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		sc.setContent(child);
		// The minimum size is measured once, here, from the finished form; the scrollbars appear
		// when the view shrinks below it.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	private boolean checkCIDR(String cidr) {
		try {
			new SubnetUtils(cidr);
			output("CIDR parse ...... OK");
			return true;
		} catch (Exception e) {
			outputException("CIDR parse ...... Fail", e);
			return false;
		}
	}

	/**
	 * Checks the DCM in four stages, each logged, and returns false at the first failure: fetch
	 * the WSDL client, read its version, connect dcmCommander, and read the version through the
	 * commander. dcmCommander must already be set, because stage three uses it.
	 */
	private boolean checkDCM(String dcmIP, int dcmPort, String cidr) {
		
		output("Checking DCM ......");

		output("DCM IP: " + dcmIP);
		output("DCM port: " + dcmPort);
				
		Dcm dcmWsdl;
		try {
			dcmWsdl = getDCMWSDL(dcmIP, dcmPort, false);
			output("Connect DCM WSDL ...... OK");
		} catch (Exception e) {
			outputException("Connect to DCM WSDL ...... Fail", e);
			return false;
		}

		
		try {
			output("DCM Version - WSDL: " + dcmWsdl.getVersion());
		} catch (Exception_Exception e1) {
			outputException("Get DCM Version - WSDL ...... Fail", e1);
			return false;
		}


		try {
			if (!dcmCommander.connectToDcm(dcmIP, dcmPort, false)) {
				output("Connect DCM ...... Fail");
				return false;
			}
			
			output("Connect DCM ...... OK");
		} catch (Exception e) {
			outputException("Connect to DCM ...... Fail", e);
			return false;
		}
			

		try {
			output("DCM Version: " + dcmCommander.getVersion(false));
		} catch (InterruptedException e) {
			outputException("Get DCM Version ...... Fail", e);
			return false;
		}

		
		return true;
	}

	/**
	 * Returns false at once if login, session creation or RMCP startup fails; those paths return
	 * before a session exists to close. After startup, each later failure only clears isOK, so the
	 * remaining checks still run and the session is closed.
	 */
	private boolean checkNode(String ip, String id, String password) {
		boolean isOK = true;

		/**
		 *  check Node connection
		 */
		if (!ProductKeyActivation.isIpmiLoginable(ip, id, password)) {
			output("Connect IPMI ...... Fail");
			return false;
		}

		IPMIInterfaceConfig config = Application.getIPMIInterfaceConfig(ip, id, password);

		ISessionController sessionController = IPMIVersion.getSessionController(config);
		if (sessionController == null) {
			output("Create IPMI Session ...... Fail");
			return false;
		}

		IPMIInterface rmcp = sessionController.startup(config);
		if (rmcp == null) {
			output("Connect IPMI RMCP ...... Fail");
			return false;
		}

		Type type;

		/**
		 *  check Node Product Key support
		 */
		IPMISoftwareFRUCommand ipmiSoftwareFRUCommand = new IPMISoftwareFRUCommand(rmcp);
		type = ipmiSoftwareFRUCommand.getActivationType();
		// Only the Legacy activation type reads product keys; NotSupported just logs a note, and
		// any other type skips this section. For a Legacy node, no license or an empty key list
		// sets isOK to false.
		if (type == Type.Legacy) {
			output("Support Node Product Key");

			List<CSWProductKey> cswProductKeyList = null;

			LicenseManager licenseManager = new LicenseManager(rmcp, config);
			if (licenseManager.checkIfLicenseExist()) {

				// Get all keys
				try {
					cswProductKeyList = licenseManager.getProductKeyList();
				} catch (Exception e) {
					outputException("Get Node Product Key List ...... Fail", e);
				}
			}

			// A list-fetch exception leaves cswProductKeyList null, so it is reported as "no
			// product key" as well as by the logged exception.
			if (cswProductKeyList != null && cswProductKeyList.size() >= 1) {
				// List the names of all product keys
				for (int i = 0; i < cswProductKeyList.size(); i++) {

					// Get product key
					CSWProductKey pk = cswProductKeyList.get(i);

					String swName = pk.swName;
					output("Key: " + swName);
					if (swName.equalsIgnoreCase("SFT-DCMS-SINGLE")) {
					} else if (swName.equalsIgnoreCase("SFT-SPM-LIC")) {
					}

				}
			} else {
				output("Doesn't exist any node product key");
				isOK = false;
			}
		} else if (type == Type.NotSupported) {
			output("Not Support Node Product Key");
		}
		
		/**
		 * check Node Manager page
		 */
		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(rmcp);
		SDRRecordC0h_NMOEMSDR nmOEMSDR = null;

		try {
			nmOEMSDR = ipmiSDRCommand.getNMSDR();
		} catch (Exception e) {
			outputException("Get Node Manager SDR ...... Fail", e);
			isOK = false;
		}

		IPMINM20Command ipmiNM20Command = null;

		// When the NM SDR says the controller sits behind IPMB, commands are bridged through an
		// IPMB wrapper. The wrapper is addressed with the slave address and channel from that
		// record; otherwise the commands go straight over the RMCP interface. A failed or null SDR
		// read takes the direct path.
		if (nmOEMSDR != null && nmOEMSDR.isIPMB()) {
			 
			IPMB ipmb = new IPMB(rmcp);
			ipmb.setAddress(nmOEMSDR.getSlaveAddress());
			ipmb.setChannel(nmOEMSDR.getChannel());
			ipmb.setIpmbType(0);

			new IPMIDCMOEMCommand(ipmb);
			ipmiNM20Command = new IPMINM20Command(ipmb);
			
		} else {
			new IPMIDCMOEMCommand(rmcp);
			ipmiNM20Command = new IPMINM20Command(rmcp);
		}

		// Get node device info
		DeviceInfo deviceID = null;
				
		try {
			// toNM20ReadableString formats the device information returned by this command for the
			// log.
			deviceID = ipmiNM20Command.getDeviceID();
			
			if (deviceID == null) {
				output("Get Node Manager Device ID (null) ...... Fail");
				isOK = false;
			} else { 
				output(deviceID.toNM20ReadableString());
			}
			
		} catch (Exception e) {
			outputException("Get Node Manager Device ID ...... Fail", e);
			isOK = false;
		}
		
		sessionController.closeSession();

		return isOK;
	}

	private List<EntityDiscoverInfo> discoverEntities(String cidr,
			String bmcUser, String bmcPassword) {
		
		SubnetUtils utils = new SubnetUtils(cidr);

		SubnetUtils.SubnetInfo info = utils.getInfo();
		
		output("Discover " + info.getLowAddress() + " - " + info.getHighAddress() + " ("
				+ info.getNetmask() + ")");
		
		List<Property> properties = new ArrayList<Property>();
		Property property = new Property();
		property = new Property();
		// The BMC credentials go to DCM as named properties, one for the user and one for the
		// password, so DCM can log into each host it finds.
		property.setName(EntityProperty.BMC_USER);
		property.setValue(bmcUser);
		properties.add(property);

		property = new Property();
		property.setName(EntityProperty.BMC_PASSWORD);
		property.setValue(bmcPassword);
		properties.add(property);

		List<EntityDiscoverInfo> discoveredEntities = null;
		

		try {
			// The final false argument has the same value as the one passed to connectToDcm and
			// getVersion in checkDCM.
			discoveredEntities = dcmCommander.discoverEntities(info.getLowAddress(),
			info.getHighAddress(), info.getNetmask(), ProtocolType.IPMI, properties,
			false);
		} catch (InterruptedException e) {
			outputException("Discover CIDR ...... Fail", e);
		}

		return discoveredEntities;
	}

	/**
	 * Export the detail text to a file
	 */
	public void exportAsFile() {
		final FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setFilterNames(new String[] { MessageManager.getString("fileDialog.filterName.*") }); //$NON-NLS-1$
		fileDialog.setFilterExtensions(new String[] { MessageManager.getString("fileDialog.filterExtension.*") }); //$NON-NLS-1$

		final String fileName = fileDialog.open();
		if (fileName != null) {
			final File file = new File(fileName);
			if (file.exists()) {
				final boolean replace = Application.messageDialog(4, String.format(
						MessageManager.getString("replaceFile.areYouSure"), fileName), null); //$NON-NLS-1$
				if (!replace) {
					return;
				}
			}

			PrintStream printStream;
			try {
				printStream = new PrintStream(new FileOutputStream(file));
				printStream.println(detailText.getText());
				printStream.close();
			} catch (FileNotFoundException e) {
				// Only FileNotFoundException is handled here, for a path that cannot be opened for
				// writing.
				Application.handleException(null, e);
			}
		}
	}

	private Dcm getDCMWSDL(String dcmIP, int dcmPort, boolean tls) throws MalformedURLException {
		final URL url = new URL(null, (tls ? "https" : "http") + "://" + dcmIP + ":" + dcmPort + "/DCMService/services/Dcm.DcmPort?wsdl", new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				URL clone_url = new URL(url.toString());
				URLConnection clone_urlconnection = clone_url.openConnection();
				clone_urlconnection.setConnectTimeout(20 * 1000);
				clone_urlconnection.setReadTimeout(20 * 1000);
				return clone_urlconnection;
			}
		});
		
		Dcm_Service dcmService = new Dcm_Service(url, new QName("http://wsdl.intf.dcm.intel.com/", "Dcm"));
		Dcm dcm = dcmService.getDcmPort();
		return dcm;
	}

	/**
	 * Each message becomes one line of the log.
	 */
	private void output(String message) {
		detailText.append(message);
		detailText.append("\n");
	}

	/**
	 * Logs the message, then the exception's toString, then one tab-indented "at" line for each
	 * stack frame. A blank line at the end separates it from the next entry.
	 */
	private void outputException(String message, Exception e) {
		detailText.append(message);
		detailText.append("\n");
		detailText.append(e.toString());
		detailText.append("\n");

		for (StackTraceElement s : e.getStackTrace()) {
			detailText.append("\tat " + s.toString());
			detailText.append("\n");
		}

		detailText.append("\n");
	}
}
