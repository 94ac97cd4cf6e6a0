/*
 * Lets the user flash firmware onto a node over IPMI. It shows the node's address, takes
 * credentials and a firmware file, and reports both the file's version and the version running on
 * the node. Picking a file reads the file headers and opens a session in a progress runnable. Only
 * when that succeeds does it read the node version and enable the OK button passed in through
 * setButton. flash() checks all four inputs and then flashes in progress runnables, retrying on
 * failure. The flash field carries each runnable's outcome back to its caller.
 */
package com.velvera.nmview.composites;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.nmview.Application;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FlashFirmwareComposite extends Composite {
	private Text passwordText;
	private Text userNameText;
	private Text ipText;
	private Text fileText;
	private Label fileVersionLabel;
	private Label firmwareVersionLabel;
	private Button okButton;
	/**
	 * This success flag is shared with the anonymous runnables. It is cleared before a runnable
	 * starts, set true only as that runnable's last step, and read after progressHandleException
	 * returns.
	 */
	private boolean flash;

	public FlashFirmwareComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		
		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		child.setLayout(gridLayout);
		
		Label ipLabel = new Label(child, SWT.NONE);
		ipLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.ipLabel.text"));
		ipText = new Text(child, SWT.BORDER);
		// Only setNode fills the address, since the user cannot edit it.
		ipText.setEditable(false);
		ipText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// These filler labels give every row three cells; only the Select button uses the third
		// column.
		new Label(child, SWT.NONE);
		
		Label userNameLabel = new Label(child, SWT.NONE);
		userNameLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.userNameLabel.text"));
		userNameText = new Text(child, SWT.BORDER);
		userNameText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		new Label(child, SWT.NONE);
		
		Label passwordLabel = new Label(child, SWT.NONE);
		passwordLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.passwordLabel.text"));
		passwordText = new Text(child, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		new Label(child, SWT.NONE);
		
		Label fileLabel = new Label(child, SWT.NONE);
		fileLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.fileLabel.text"));
		fileText = new Text(child, SWT.BORDER | SWT.READ_ONLY);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button selectButton = new Button(child, SWT.NONE);
		selectButton.setText(Application.MESSAGES.getString("FlashFirmwareComposite.selectButton.text"));
		// On mouse down, checks the address, user name and password in that order and shows a
		// message for the first one that is empty.
		selectButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (ipText.getText().length() == 0) {
					Application.messageDialog(2, Application.MESSAGES.getString("FlashFirmwareComposite.errorMessage.emptyIp"), null);
					
					return;
				}
				
				if (userNameText.getText().length() == 0) {
					Application.messageDialog(2, Application.MESSAGES.getString("FlashFirmwareComposite.errorMessage.emptyName"), null);
					
					return;
				}
				
				if (passwordText.getText().length() == 0) {
					Application.messageDialog(2, Application.MESSAGES.getString("FlashFirmwareComposite.errorMessage.emptyPassword"), null);
					
					return;
				}
			}
		});
		selectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterNames(new String[] { Application.MESSAGES.getString("FlashFirmwareComposite.dialog.file.filterName.bin"), Application.MESSAGES.getString("FlashFirmwareComposite.dialog.file.filterName.*") });
				fileDialog.setFilterExtensions(new String[] { "*.bin", "*.*" });
				
				String fileName = fileDialog.open();
				
				// A null name means the dialog was cancelled, and the fields and labels are left
				// unchanged.
				if (fileName != null) {
					fileText.setText(fileName);
					
					// The command is created without an interface; the session factory in the
					// runnable supplies one, which is then wrapped in an IPMB.
					final IPMIDCMOEMCommand ipmiDCMOEMCommand = new IPMIDCMOEMCommand(null);
					
					IPMIDCMOEMCommand.FirmwareFile firmwareFile = ipmiDCMOEMCommand.createFirmwareFile(fileName);
					
					try {
						// OK is disabled first, so any failure below, including a failed
						// connection, leaves it disabled until a later pick succeeds. setButton
						// must already have been called.
						okButton.setEnabled(false);
						
						// Both labels are reset to their bare captions, so values from an earlier
						// pick do not remain if this one fails.
						fileVersionLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.text.fileVersion"));
						firmwareVersionLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.text.firmwareVersion"));
						
						firmwareFile.getAllHeader();
						
						// The file version is the first module entry's first major and minor
						// version values, joined with a dot. pack resizes the label to fit the new
						// text.
						fileVersionLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.text.fileVersion") + 
								firmwareFile.moduleEntryTypes[0].majorVersion[0] + "." + firmwareFile.moduleEntryTypes[0].minorVersion[0]);
						fileVersionLabel.pack();
						
						// The runnable uses these copies rather than reading the widgets.
						final String ip = ipText.getText();
						final String name = userNameText.getText();
						final String password = passwordText.getText();
						
						flash = false;
						Application.progressHandleException(new IRunnableWithProgress() {
							public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
								progress.beginTask(Application.MESSAGES.getString("FlashFirmwareComposite.dialog.getVersion") + ip + "...", IProgressMonitor.UNKNOWN);
								
								IPMIInterfaceConfig config = new IPMIInterfaceConfig();
								
								config.setIp(ip);
								config.setUserName(name);
								config.setPassword(password);
								config.setPrivilege((byte)0x4);
								
								ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiDCMOEMCommand);
								// A null controller means no session was opened. syncExec creates
								// the message dialog on the display thread, and flash stays false.
								if (sessionController == null) { 
									getDisplay().syncExec(new Runnable() {
										public void run() {
											Application.messageDialog(2, Application.MESSAGES.getString("FlashFirmwareComposite.dialog.getVersion.connectFail"), null);
										}
									});
									
									return;
								}
								
								// The session interface is wrapped in an IPMB with a fixed address
								// and channel and installed on the command, so the version request
								// below goes through it.
								IPMB ipmb = new IPMB(ipmiDCMOEMCommand.getIPMIInterface());
								ipmb.setAddress((byte)0x88);
								ipmb.setChannel((byte)0);
								ipmiDCMOEMCommand.setIPMIInterface(ipmb);
								
								progress.subTask(Application.MESSAGES.getString("common.finished"));
								progress.done();
								
								flash = true;
							}
						});
						
						// This runs only if the runnable reached its end. The minor revision is
						// shown in hex.
						if (flash) {
							IPMIDCMOEMCommand.NodeManagerVersion nodeManagerVersion = ipmiDCMOEMCommand.getNodeManagerVersion();
							
							firmwareVersionLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.text.firmwareVersion") + 
									nodeManagerVersion.majorFirmwareRevision + "." + ByteUtility.byteToHex(nodeManagerVersion.minorFirmwareRevision));
							firmwareVersionLabel.pack();
							
							okButton.setEnabled(true);
						}
					} catch(Exception e) {
						Application.handleException(null, e);
					}
				}
			}
		});
		
		new Label(child, SWT.NONE);
		fileVersionLabel = new Label(child, SWT.NONE);
		fileVersionLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.text.fileVersion"));
		new Label(child, SWT.NONE);
		
		new Label(child, SWT.NONE);
		firmwareVersionLabel = new Label(child, SWT.NONE);
		firmwareVersionLabel.setText(Application.MESSAGES.getString("FlashFirmwareComposite.text.firmwareVersion"));
		new Label(child, SWT.NONE);
		
		sc.setContent(child);
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Throws with a message for the first of the address, user name, password or file name that is
	 * empty. Otherwise it flashes the file in repeated progress runnables until one attempt
	 * succeeds or the retry limit is passed.
	 */
	public void flash() throws Exception {
		final String ip = ipText.getText();
		final String name = userNameText.getText();
		final String password = passwordText.getText();
		final String fileName = fileText.getText();
		
		if (ip.length() == 0) throw new Exception(Application.MESSAGES.getString("FlashFirmwareComposite.exception.ipEmpty"));
		
		if (name.length() == 0) throw new Exception(Application.MESSAGES.getString("FlashFirmwareComposite.exception.nameEmpty"));
		
		if (password.length() == 0) throw new Exception(Application.MESSAGES.getString("FlashFirmwareComposite.exception.passwordEmpty"));
		
		if (fileName.length() == 0) throw new Exception(Application.MESSAGES.getString("FlashFirmwareComposite.exception.fileEmpty"));
		
		int retryCount = 0;
		// The flag is cleared once, before the loop. Only a successful attempt sets it, and that
		// also ends the loop.
		flash = false;
		do {
			Application.progressHandleException(new IRunnableWithProgress() {
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
					progress.beginTask(Application.MESSAGES.getString("FlashFirmwareComposite.dialog.flash") + ip + "...", 100);
					
					// Removes every observer registered on the shared MessageCenter before this
					// attempt builds its own objects.
					MessageCenter.getInstance().deleteObservers();
					
					IPMIInterfaceConfig config = new IPMIInterfaceConfig();
					// Each attempt builds a new config and new commands, so nothing from a failed
					// attempt carries into the next one.
					IPMIDCMOEMCommand ipmiDCMOEMCommand = new IPMIDCMOEMCommand(null);
					IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
					// This callback keeps the last message, percentage and remaining-time text,
					// and rebuilds the subtask line from all three whenever one of them changes.
					ipmiDCMOEMCommand.setProgress(new IPMIDCMOEMCommand.Progress() {
						String message = "";
						String left = "";
						int lastNum = 0;
						
						public void left(long time) {
							// A time of zero leaves the previous remaining-time text in place.
							if (time == 0)
								return;
							// These are milliseconds per day, hour, minute and second. For
							// example, 125000 gives day 0, hour 0, minute 2 and second 5, which is
							// shown as 2 min 5 sec.
							long ss = 86400000;
							long hh = 3600000;
							long mi = 60000;
							long ss1 = 1000;
							long day = time / (ss);
							long hour = (time - day * ss) / (hh);
							long minute = (time - day * ss - hour * hh) / (mi);
							long second = (time - day * ss - hour * hh - minute * mi) / (ss1);
							
							left = Application.MESSAGES.getString("FlashFirmwareComposite.dialog.flash.remainingTime") + minute + Application.MESSAGES.getString("FlashFirmwareComposite.dialog.flash.min") + second + Application.MESSAGES.getString("FlashFirmwareComposite.dialog.flash.sec");
							
							progress.subTask(message + "......" + lastNum + "% " + left);
						}
						
						public void message(String msg) {
							message = msg;
							
							progress.subTask(message + "......" + lastNum + "% " + left);
						}
						
						public void setValue(int value) {
							// Values not above the last one are ignored, so the percentage never
							// goes back. Each increase adds one unit of the 100 given to
							// beginTask.
							if (value <= lastNum) {
								return;
							}
							lastNum = value;
							progress.worked(1);
							
							progress.subTask(message + "......" + lastNum + "% " + left);
						}
					});
					config.setIp(ip);
					config.setUserName(name);
					config.setPassword(password);
					config.setPrivilege((byte)0x4);
					
					// The session is opened through the LAN command. If it fails to open, the
					// attempt returns without setting flash, so it counts as a failure.
					ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiLanCommand);
					if (sessionController == null)
						return;
					
					// Both commands share one IPMB over the LAN session interface, with the same
					// fixed address and channel as the version check.
					IPMB ipmb = new IPMB(ipmiLanCommand.getIPMIInterface());
					ipmiDCMOEMCommand.setIPMIInterface(ipmb);
					ipmiLanCommand.setIPMIInterface(ipmb);
					ipmb.setAddress((byte)0x88);
					ipmb.setChannel((byte)0);
					// A flashing error is reported through handleException and ends the attempt
					// unsuccessfully, so the loop tries again.
					try {
						ipmiDCMOEMCommand.flashFlow(fileName);
					} catch (Exception e) {
						Application.handleException(null, e);	
						
						return;
					}
					
					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
					
					flash = true;
				}
			});
			
			// The count rises after each attempt, and a failed attempt with a count above three
			// throws, so at most four attempts run.
			retryCount++;
			
			if (!flash && retryCount > 3) {
				throw new Exception(Application.MESSAGES.getString("FlashFirmwareComposite.exception.tryOverThreeTimes"));
			}
		} while(flash == false);
	}
	
	/**
	 * Call this before the user picks a file, because the selection handler enables and disables
	 * this button.
	 */
	public void setButton(Button okButton) {
		this.okButton = okButton;
	}
	
	/**
	 * node must not be null. The password is not filled here, so the user must type it.
	 */
	public void setNode(DcmNode node) {
		ipText.setText(node.getBmcAddress());
		userNameText.setText(node.getBmcUser());
	}
}
