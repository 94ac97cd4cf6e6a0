/*
 * SWT panel that shows a managed machine's power status, ACPI system power state, firmware
 * revision and IPMI revision, with buttons that send power, BMC reset and UID LED commands through
 * an IPMI object. That object must be handed in through setIPMI before any button is pressed or
 * getDeviceStatuses is called, because every handler and the status query dereference the field
 * directly. Each power-type button first asks the user to confirm, then passes the command's
 * result to Application.popupIPMICommandError. getDeviceStatuses queries the device inside a
 * progress runnable and writes the results to the labels on the UI thread.
 */
package com.velvera.ipmi.composites;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class IPMIDeviceComposite extends Composite {
	private Label powerStatusLabel;
	private Label aCPISystemPowerStateLabel;
	private Label firmwareRevisionLabel;
	private Label ipmiRevisionLabel;
	/**
	 * Kept as a field because its own handler toggles its text and setIPMI may hide it.
	 */
	private Button blinkUIDLEDButton;
	/**
	 * Null until setIPMI is called.
	 */
	private IPMI ipmi;
	
	/**
	 * Create the composite
	 */
	public IPMIDeviceComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		
		Composite infoComposite = new Composite(this, SWT.NONE);
		// Two columns, so each description label and the value label created after it form one
		// row.
		infoComposite.setLayout(new GridLayout(2, false));
		
		Label powerStatusDescriptionLabel = new Label(infoComposite,	SWT.NONE);
		powerStatusDescriptionLabel.setText(MessageManager.getString("IPMIDeviceComposite.powerStatusDescriptionLabel"));
		
		powerStatusLabel = new Label(infoComposite, SWT.NONE);
		powerStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label aCPISystemPowerStateDescriptionLabel = new Label(infoComposite, SWT.NONE);
		aCPISystemPowerStateDescriptionLabel.setText(MessageManager.getString("IPMIDeviceComposite.aCPISystemPowerStateDescriptionLabel"));
		
		aCPISystemPowerStateLabel = new Label(infoComposite, SWT.NONE);
		
		Label firmwareRevisionDescriptionLabel = new Label(infoComposite, SWT.NONE);
		firmwareRevisionDescriptionLabel.setText(MessageManager.getString("IPMIDeviceComposite.firmwareRevisionDescriptionLabel"));
		
		firmwareRevisionLabel = new Label(infoComposite, SWT.NONE);
		
		Label iPMIRevisionDescriptionLabel = new Label(infoComposite, SWT.NONE);
		iPMIRevisionDescriptionLabel.setText(MessageManager.getString("IPMIDeviceComposite.iPMIRevisionDescriptionLabel"));
		
		ipmiRevisionLabel = new Label(infoComposite, SWT.NONE);
		
		Composite buttonsComposite = new Composite(this, SWT.NONE);
		// Four equal columns: graceful shutdown spans all four on the first row, the four power
		// buttons fill the second, cold reset and blink (spanning three) share the third, and
		// refresh spans four, right-aligned, on the last.
		buttonsComposite.setLayout(new GridLayout(4, true));
		
		Button gracefulShutdownButton = new Button(buttonsComposite, SWT.NONE);
		gracefulShutdownButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 4, 1));
		gracefulShutdownButton.setText(MessageManager.getString("IPMIDeviceComposite.gracefulShutdownButton"));
		gracefulShutdownButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A false answer from the confirmation dialog ends the handler, so the command
					// is sent only after the user agrees.
					if (!(Application.messageDialog(1, MessageManager.getString("IPMIDeviceComposite.gracefulShutdown.areYouSure"), null)))
						return;
					
				    // The result of the soft shutdown command goes to popupIPMICommandError, which
				    // reports it to the user.
				    if (!Application.popupIPMICommandError(ipmi.softShutdown()))
				    	return;
				}
			});
		
		Button powerDownButton = new Button(buttonsComposite, SWT.NONE);
		powerDownButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		powerDownButton.setText(MessageManager.getString("IPMIDeviceComposite.powerDownButton"));
		powerDownButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!(Application.messageDialog(1, MessageManager.getString("IPMIDeviceComposite.powerDown.areYouSure"), null)))
						return;
					
				    if (!Application.popupIPMICommandError(ipmi.powerDown()))
				    	return;
				}
			});
		
		Button powerUpButton = new Button(buttonsComposite, SWT.NONE);
		powerUpButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		powerUpButton.setText(MessageManager.getString("IPMIDeviceComposite.powerUpButton"));
		powerUpButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!(Application.messageDialog(1, MessageManager.getString("IPMIDeviceComposite.powerUp.areYouSure"), null)))
						return;
					
				    if (!Application.popupIPMICommandError(ipmi.powerUp()))
				    	return;
				}
			});
		
		Button powerCycleButton = new Button(buttonsComposite, SWT.NONE);
		powerCycleButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		powerCycleButton.setText(MessageManager.getString("IPMIDeviceComposite.powerCycleButton"));
		powerCycleButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!(Application.messageDialog(1, MessageManager.getString("IPMIDeviceComposite.powerCycle.areYouSure"), null)))
						return;
					
				    if (!Application.popupIPMICommandError(ipmi.powerCycle()))
				    	return;
				}
			});
		
		Button powerResetButton = new Button(buttonsComposite, SWT.NONE);
		powerResetButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		powerResetButton.setText(MessageManager.getString("IPMIDeviceComposite.powerResetButton"));
		powerResetButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!(Application.messageDialog(1, MessageManager.getString("IPMIDeviceComposite.powerReset.areYouSure"), null)))
						return;
					
				    if (!Application.popupIPMICommandError(ipmi.powerReset()))
				    	return;
				}
			});
		
		Button bMCColdResetButton = new Button(buttonsComposite, SWT.NONE);
		bMCColdResetButton.setText(MessageManager.getString("IPMIDeviceComposite.bMCColdResetButton"));
		bMCColdResetButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!(Application.messageDialog(1, MessageManager.getString("IPMIDeviceComposite.bmcColdReset.areYouSure"), null)))
						return;
					
				    if (!Application.popupIPMICommandError(ipmi.bmcColdReset()))
				    	return;
				}
			});
		
		// Its position in the grid depends on cold reset taking exactly one column before it.
		blinkUIDLEDButton = new Button(buttonsComposite, SWT.NONE);
		blinkUIDLEDButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 3, 1));
		blinkUIDLEDButton.setText(MessageManager.getString("IPMIDeviceComposite.blinkUIDLEDButton"));
		blinkUIDLEDButton.addSelectionListener(
			new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The button's current text is the toggle state: while it shows the blink
					// label, pressing enables the LED, otherwise it disables it. The text changes
					// only when popupIPMICommandError returns true, so a failed command leaves
					// label and state as they were.
					if (blinkUIDLEDButton.getText().equalsIgnoreCase(MessageManager.getString("IPMIDeviceComposite.blinkUIDLEDButton")))
					{
					    if (!Application.popupIPMICommandError(ipmi.enableUIDLED()))
					    	return;
					    
					    blinkUIDLEDButton.setText(MessageManager.getString("IPMIDeviceComposite.stopBlinkUIDLEDButton"));
					}
					else
					{
					    if (!Application.popupIPMICommandError(ipmi.disableUIDLED()))
					    	return;
					    
						blinkUIDLEDButton.setText(MessageManager.getString("IPMIDeviceComposite.blinkUIDLEDButton"));
					}
					
					// The two labels differ in length, so the button row is laid out again to
					// resize the button.
					blinkUIDLEDButton.getParent().layout();
				}
			});
		
		Button refreshButton = new Button(buttonsComposite, SWT.NONE);
		refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 4, 1));
		refreshButton.setText(MessageManager.getString("IPMIDeviceComposite.refreshButton"));
		refreshButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					getDeviceStatuses();
				}
			});
		
	}
	
	public void getDeviceStatuses()
	{
		// Application.progressHandleException receives the query runnable, together with its
		// InvocationTargetException and InterruptedException.
		Application.progressHandleException(new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException,
					InterruptedException {
				progress.beginTask(MessageManager.getString("IPMIDeviceComposite.progress.getDeviceStatuses"), IProgressMonitor.UNKNOWN);
				
				final ACPIInfo aCPIInfo = ipmi.getACPIInfo();
				// If either query returns null, the method returns before any label changes, so
				// the previous values stay shown and progress.done() is not reached.
				if (aCPIInfo == null) return;
				
				final DeviceInfo deviceInfo = ipmi.getDeviceInfo();
				if (deviceInfo == null) return;
				
				// syncExec runs the widget updates on the display's UI thread and blocks until
				// they finish, so the labels are set before the progress is marked finished.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						String systemState = aCPIInfo.getSystemStateInfo();
						// Only the state "S0/G0", compared case-insensitively, counts as on; every
						// other state string shows off, and the raw string goes in the next label.
						powerStatusLabel.setText((systemState.equalsIgnoreCase("S0/G0")) ?
								MessageManager.getString("IPMIDeviceComposite.powerStatus.on") : MessageManager.getString("IPMIDeviceComposite.powerStatus.off"));
						aCPISystemPowerStateLabel.setText(systemState);
						
						//
						// Note: if the first byte of the version to be reported is less
						// than 10, it will be come a 0x digit byte value.
						//
						if (deviceInfo.usingAuxiliaryFWVesion) {							
							// The major revision is zero-padded to two digits, so 5 becomes "05",
							// followed by byteToHex text for the minor revision and, in this
							// branch, for only the first auxiliary byte.
							firmwareRevisionLabel.setText(String.format("%02d", deviceInfo.firmwareRevision1) + "." + 
									ByteUtility.byteToHex(deviceInfo.getFirmwareRevision2()) + "." +
									ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0])
							);							
						} else {
							firmwareRevisionLabel.setText(String.format("%02d", deviceInfo.firmwareRevision1) + "." +
														  ByteUtility.byteToHex(deviceInfo.getFirmwareRevision2()));							
						}					
						
						// Only an IPMI version of 2 is recognised; any other value shows
						// "Unknown".
						ipmiRevisionLabel.setText((deviceInfo.getIPMIVersion() == 2) ? "2.0" : "Unknown");
					
						// The grandparent is this composite and the parent is the info grid; both
						// are laid out again so the new, possibly longer texts are not clipped.
						powerStatusLabel.getParent().getParent().layout();
						firmwareRevisionLabel.getParent().layout();
					}
				});
				
				progress.subTask(MessageManager.getString("finished"));
				progress.done();
			}					
		});
	}

	/**
	 * The ipmi argument must not be null, since isUIDPresent is called on it at once.
	 */
	public void setIPMI(IPMI ipmi) {
		this.ipmi = ipmi;
		
		// The blink button is hidden when no UID is present; nothing here makes it visible again,
		// so a later IPMI that has a UID leaves it hidden.
		if (!ipmi.isUIDPresent())
			blinkUIDLEDButton.setVisible(false);
	}

}
