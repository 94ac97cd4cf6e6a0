/*
 * Builds a scrollable two-column form for one network discovery task and turns it into a
 * NetworkDiscoveryTask held by the commander's tasks manager. Four generic fields, data1, data2,
 * password1 and password2, are relabelled, shown or hidden by protocolTypeComboChange for the
 * chosen protocol, and the same field-to-property mapping serves both saving and loading.
 * setDcmCommander must come before setAction or save, since both reach the tasks manager through
 * it. setAction picks add or edit mode and preloads a task; save validates the form, builds the
 * property list, then adds a new task or updates the stored one in place.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.NetworkDiscoveryTask;
import com.velvera.nmview.Application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A composite class which contains protocol, start IP address, end IP address,
 * subnet mask and protocol specific credential fields for discovery parameters.
 *
 */
public class DcmNetworkDiscoveryDataComposite extends Composite {
	/**
	 * Combo items in display order; each entry is a ProtocolType wire value, and
	 * protocolTypeComboChange, saveNetworkDiscoveryTask and showTask all branch by comparing the
	 * combo text with these same values.
	 */
	public final static String[] PROTOCOL_TYPES = new String [] {
		ProtocolType.IPMI.value(),
		ProtocolType.SNM_PV_1_V_2_C.value(), 
		ProtocolType.SNM_PV_3.value(),
		ProtocolType.SSH.value(),
		ProtocolType.WS_MAN.value(),
		ProtocolType.INBAND_PROTOCOL.value()
	};
	private Combo protocolTypeCombo;
	/**
	 * Generic label/field pairs reused by every protocol: data1 holds the BMC key, SNMP community
	 * string, SNMP user, SSH port or HTTPS port; data2 the IPMI, SSH, HTTP basic or inband user;
	 * password1 the matching password or the SNMPv3 authentication password; password2 only the
	 * SNMPv3 encryption password.
	 */
	private Label data1Label;
	private Label data2Label;
	private Label password1Label;
	private Label password2Label;
	private Text startIpText;
	private Text endIpText;
	private Text subnetMaskText;
	private Text data1Text;
	private Text data2Text;
	private Text password1Text;
	private Text password2Text;
	private Button onlyDiscoverVelveraButton;
	
	/**
	 * Id of the task being edited; setAction stores it only when action is 2, and
	 * saveNetworkDiscoveryTask reads it only in that mode.
	 */
	private long taskId = 0;
	/**
	 * Mode set by setAction: 0 and 1 make save add a new task, and 2 makes it update the task with
	 * taskId in place. Any other value builds a task but neither fetches nor adds one.
	 */
	private int action = 0;
	private DcmCommander dcmCommander;
	
	public DcmNetworkDiscoveryDataComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);

		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		child.setLayout(gridLayout);
		
		Label protocolLabel = new Label(child, SWT.NONE);
		protocolLabel.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.protocolLabel.text"));
		
		protocolTypeCombo = new Combo(child, SWT.READ_ONLY);
		protocolTypeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		protocolTypeCombo.setItems(PROTOCOL_TYPES);
		// Starts on IPMI, and the visibility set below (data1 and password2 hidden) matches the
		// IPMI branch of protocolTypeComboChange, so no initial call to it is needed.
		protocolTypeCombo.setText(ProtocolType.IPMI.value());
		protocolTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only user selection fires this listener; programmatic setText in showTask does
				// not, which is why showTask calls protocolTypeComboChange itself.
				protocolTypeComboChange(protocolTypeCombo.getText());
			}
		});
		
		Label startIpLabel = new Label(child, SWT.NONE);
		startIpLabel.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.startIpLabel.text"));
		
		startIpText = new Text(child, SWT.BORDER);
		startIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		startIpText.addVerifyListener(Application.IPv6VerifyListener);
		
		Label endIpLabel = new Label(child, SWT.NONE);
		endIpLabel.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.endIpLabel.text"));
		
		endIpText = new Text(child, SWT.BORDER);
		endIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		endIpText.addVerifyListener(Application.IPv6VerifyListener);
		
		Label subnetMaskLabel = new Label(child, SWT.NONE);
		subnetMaskLabel.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.subnetMaskLabel.text"));
		
		subnetMaskText = new Text(child, SWT.BORDER);
		subnetMaskText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Default mask for a /24 range; saving checks only that the mask is not empty, not its
		// format.
		subnetMaskText.setText("255.255.255.0");
		subnetMaskText.addVerifyListener(Application.IPv6VerifyListener);
		
		data1Label = new Label(child, SWT.NONE);
		data1Label.setText(Application.MESSAGES.getString("dcm.node.bmcKey")+":");
		data1Label.setVisible(false);
		
		data1Text = new Text(child, SWT.BORDER);
		data1Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		data1Text.setVisible(false);
		
		data2Label = new Label(child, SWT.NONE);
		data2Label.setText(Application.MESSAGES.getString("dcm.node.bmcUser")+":");
		
		data2Text = new Text(child, SWT.BORDER);
		data2Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		password1Label = new Label(child, SWT.NONE);
		password1Label.setText(Application.MESSAGES.getString("dcm.node.bmcPassword")+":");
		
		password1Text = new Text(child, SWT.PASSWORD | SWT.BORDER);
		password1Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		password2Label = new Label(child, SWT.NONE);
		password2Label.setText(Application.MESSAGES.getString("dcm.node.snmpEncryptionPassword"));
		password2Label.setVisible(false);
		
		password2Text = new Text(child, SWT.PASSWORD | SWT.BORDER);
		password2Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		password2Text.setVisible(false);
		
		// Checked by default and spans both grid columns; on save its state is copied to
		// setOnlyDiscoverVelvera.
		onlyDiscoverVelveraButton = new Button(child, SWT.CHECK);
		onlyDiscoverVelveraButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		onlyDiscoverVelveraButton.setText(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupDataComposite.onlyDiscoverVelveraButton.text"));
		onlyDiscoverVelveraButton.setSelection(true);

		
		sc.setContent(child);
		// The minimum scroll size is computed once from the initial IPMI layout; later relabelling
		// does not recompute it.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Reconfigures the generic fields for the given protocol value. Each branch sets labels,
	 * clears the fields whose meaning changes and toggles visibility; a value matching no branch
	 * leaves them untouched. Leading asterisks mark the SNMP fields that saving requires. Example:
	 * choosing SSH shows data1 as the port, data2 as the user and password1 as the password,
	 * clears all three, hides password2, then fills data1 with 22.
	 */
	private void protocolTypeComboChange(String protocolType) {
		if (protocolType.equals(ProtocolType.IPMI.value())) {
			data1Label.setVisible(false);
			data1Text.setVisible(false);
			data1Label.setText(Application.MESSAGES.getString("dcm.node.bmcKey")+":");
			// The IPMI branch clears only the BMC key; user and password text carried over from
			// the previous protocol stay in their fields.
			data1Text.setText("");
			data2Label.setText(Application.MESSAGES.getString("dcm.node.bmcUser")+":");
			data2Label.setVisible(true);
			data2Text.setVisible(true);
			password1Label.setText(Application.MESSAGES.getString("dcm.node.bmcPassword")+":");
			password1Label.setVisible(true);
			password1Text.setVisible(true);
			password2Label.setVisible(false);
			password2Text.setVisible(false);
		} else if (protocolType.equals(ProtocolType.SNM_PV_1_V_2_C.value())) {
			data1Label.setVisible(true);
			data1Text.setVisible(true);
			data1Label.setText("*"+Application.MESSAGES.getString("dcm.node.snmpCommunityString")+":");
			data1Text.setText("");
			data2Label.setVisible(false);
			data2Text.setVisible(false);
			password1Label.setVisible(false);
			password1Text.setVisible(false);
			password2Label.setVisible(false);
			password2Text.setVisible(false);
		} else if (protocolType.equals(ProtocolType.SNM_PV_3.value())) {
			data1Label.setVisible(true);
			data1Text.setVisible(true);
			data1Label.setText("*"+Application.MESSAGES.getString("dcm.node.snmpUser")+":");
			data1Text.setText("");
			data2Label.setVisible(false);
			data2Text.setVisible(false);
			password1Label.setText(Application.MESSAGES.getString("dcm.node.snmpAuthenticationPassword")+":");
			password1Label.setVisible(true);
			password1Text.setText("");
			password1Text.setVisible(true);
			password2Label.setText(Application.MESSAGES.getString("dcm.node.snmpEncryptionPassword")+":");
			password2Label.setVisible(true);
			password2Text.setText("");
			password2Text.setVisible(true);
		} else if (protocolType.equals(ProtocolType.SSH.value())) {
			data1Label.setVisible(true);
			data1Text.setVisible(true);
			data1Label.setText(Application.MESSAGES.getString("dcm.node.sshPort")+":");
			data1Text.setText("");
			data2Label.setText(Application.MESSAGES.getString("dcm.node.sshUser")+":");
			data2Label.setVisible(true);
			data2Text.setText("");
			data2Text.setVisible(true);
			password1Label.setText(Application.MESSAGES.getString("dcm.node.sshPassword")+":");
			password1Label.setVisible(true);
			password1Text.setText("");
			password1Text.setVisible(true);
			password2Label.setVisible(false);
			password2Text.setVisible(false);
		} else if (protocolType.equals(ProtocolType.WS_MAN.value())) {
			data1Label.setVisible(true);
			data1Text.setVisible(true);
			data1Label.setText(Application.MESSAGES.getString("dcm.node.httpsPort")+":");
			data1Text.setText("");
			data2Label.setText(Application.MESSAGES.getString("dcm.node.httpBasicUser")+":");
			data2Label.setVisible(true);
			data2Text.setText("");
			data2Text.setVisible(true);
			password1Label.setText(Application.MESSAGES.getString("dcm.node.httpBasicPassword")+":");
			password1Label.setVisible(true);
			password1Text.setText("");
			password1Text.setVisible(true);
			password2Label.setVisible(false);
			password2Text.setVisible(false);
		} else if (protocolType.equals(ProtocolType.INBAND_PROTOCOL.value())) {
			 data1Label.setVisible(false);
			 data1Text.setVisible(false);
			 data2Label.setText(Application.MESSAGES.getString("dcm.node.inbandUserName")+":");
			 data2Label.setVisible(true);
			 data2Text.setText("");
			 data2Text.setVisible(true);
			 password1Label.setText(Application.MESSAGES.getString("dcm.node.inbandPassword")+":");
			 password1Label.setVisible(true);
			 password1Text.setText("");
			 password1Text.setVisible(true);
			 password2Label.setVisible(false);
			 password2Text.setVisible(false);
		}
		// Re-runs the GridLayout so relabelled controls get their new sizes; hidden controls still
		// keep their grid cells, because setVisible alone does not exclude them from layout.
		data1Text.getParent().layout();
		
		// default ports for SSH and WS-MAN
		if (protocolType.equals(ProtocolType.SSH.value())) {
			// Written after the branch above cleared data1, so the port survives; showTask later
			// overwrites it with the stored value.
			data1Text.setText("22");
		} else if (protocolType.equals(ProtocolType.WS_MAN.value())) {
			data1Text.setText("443");
		}

	}
	
	/**
	 * Delegates to saveNetworkDiscoveryTask and rethrows whatever it throws, so the caller
	 * receives the localized message unchanged.
	 */
	public void save() throws Exception {
		try {
			saveNetworkDiscoveryTask();
		} catch (Exception e) {
			if (action != 0) {
			}
			throw e;
		}		
	}
	
	
	/**
	 * Validates in a fixed order and throws on the first failure: start IP empty, end IP empty,
	 * start IP not IPv4, end IP not IPv4, mask empty, SNMPv1/v2c community or SNMPv3 user empty,
	 * then IPMI user or password empty. All checks run before any task is fetched or changed, so a
	 * failed validation leaves the manager as it was.
	 */
	private void saveNetworkDiscoveryTask() throws Exception {
		String startIp = startIpText.getText();
		String endIp = endIpText.getText();
		String subnetMask = subnetMaskText.getText();
		String protocolTypeString = protocolTypeCombo.getText();

		if (startIp.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.exception.startIpEmpty"));
		} 

		if (endIp.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.exception.endIpEmpty"));
		}
		
		if (!Application.IPV4_PATTERN.matcher(startIp).matches()) {
			throw new Exception(Application.MESSAGES.getString("common.invalidIp"));
		} 
		
		if (!Application.IPV4_PATTERN.matcher(endIp).matches()) {
			throw new Exception(Application.MESSAGES.getString("common.invalidIp"));		
		}
		
		if (subnetMask.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.exception.subnetMaskEmpty"));
		} 
		
		if (protocolTypeString.equals(ProtocolType.SNM_PV_1_V_2_C.value())) {
			if (data1Text.getText().length() == 0) {
				throw new Exception(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.exception.snmpCommunityStringEmpty"));
			}
		} else if (protocolTypeString.equals(ProtocolType.SNM_PV_3.value())) {
			if (data1Text.getText().length() == 0) {
				throw new Exception(Application.MESSAGES.getString("DcmNetworkDiscoveryDataComposite.exception.snmpUserEmpty"));
			}
		}
		

		// Stays null if the combo text matches none of the protocol branches below, and is then
		// stored on the task as null.
		ProtocolType protocolType = null;
		List<Property> properties = new ArrayList<Property>();
		Property property = new Property();
		String bmcUser, bmcPassword;
		
		if (protocolTypeString.equals(ProtocolType.IPMI.value())) {
			bmcUser = data2Text.getText();
			bmcPassword = password1Text.getText();
			
			if ( bmcUser.isEmpty() )
				throw new Exception(Application.MESSAGES.getString("common.errorMessage.emptyBmcUser"));

			if ( bmcPassword.isEmpty() )
				throw new Exception(Application.MESSAGES.getString("common.errorMessage.emptyBmcPassword"));
			
			
			// IPMI always sends three properties even though the BMC key field is hidden; example:
			// user admin, password pw1 and an empty key give BMC_KEY "", BMC_USER admin and
			// BMC_PASSWORD pw1.
			protocolType = ProtocolType.IPMI;
			
			property.setName(EntityProperty.BMC_KEY);
			property.setValue(data1Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.BMC_USER);
			property.setValue(data2Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.BMC_PASSWORD);
			property.setValue(password1Text.getText());
			properties.add(property);
		} else if (protocolTypeString.equals(ProtocolType.SNM_PV_1_V_2_C.value())) {
			// Only the community string is sent; the hidden user and password fields are ignored.
			protocolType = ProtocolType.SNM_PV_1_V_2_C;
			
			property.setName(EntityProperty.SNMP_COMMUNITY_STRING);
			property.setValue(data1Text.getText());
			properties.add(property);
		} else if (protocolTypeString.equals(ProtocolType.SNM_PV_3.value())) {
			// SNMPv3 sends the encryption password even when it is empty; only the user is checked
			// above.
			protocolType = ProtocolType.SNM_PV_3;
			
			property.setName(EntityProperty.SNMP_USER);
			property.setValue(data1Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.SNMP_AUTHENTICATION_PASSWORD);
			property.setValue(password1Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.SNMP_ENCRYPTION_PASSWORD);
			property.setValue(password2Text.getText());
			properties.add(property);
		} else if (protocolTypeString.equals(ProtocolType.SSH.value())) {
			// The port is sent as the raw text of data1, 22 by default, with no numeric check.
			protocolType = ProtocolType.SSH;
			
			property.setName(EntityProperty.SSH_PORT);
			property.setValue(data1Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.SSH_USER);
			property.setValue(data2Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.SSH_PASSWORD);
			property.setValue(password1Text.getText());
			properties.add(property);
		} else if (protocolTypeString.equals(ProtocolType.WS_MAN.value())) {
			protocolType = ProtocolType.WS_MAN;
			
			property.setName(EntityProperty.HTTPS_PORT);
			property.setValue(data1Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.HTTP_BASIC_USER);
			property.setValue(data2Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.HTTP_BASIC_PASSWORD);
			property.setValue(password1Text.getText());
			properties.add(property);
		} else if(protocolTypeString.equals(ProtocolType.INBAND_PROTOCOL.value())) {
			// Inband has no data1 field, so only the user and password become properties.
			protocolType = ProtocolType.INBAND_PROTOCOL;
			
			property.setName(EntityProperty.INBAND_USERNAME);
			property.setValue(data2Text.getText());
			properties.add(property);
			
			property = new Property();
			property.setName(EntityProperty.INBAND_PASSWORD);
			property.setValue(password1Text.getText());
			properties.add(property);
		}
		
		NetworkDiscoveryTask networkDiscoveryTask = new NetworkDiscoveryTask();
		
		// action 2 updates the existing task, otherwise a new one is created
		if (action == 2) {
			// Edit mode fetches the stored task by taskId and changes it in place; it is not
			// passed to addTask again.
			networkDiscoveryTask = dcmCommander.getDcmView().getNetworkDiscoveryTasksManager().getTask(taskId);
		} else {
			networkDiscoveryTask = new NetworkDiscoveryTask();
		}
		
		networkDiscoveryTask.setProtocolType(protocolType);
		networkDiscoveryTask.setStartIP(startIp);
		networkDiscoveryTask.setEndIP(endIp);
		networkDiscoveryTask.setNetMask(subnetMask);
		networkDiscoveryTask.setProperties(properties);
		networkDiscoveryTask.setOnlyDiscoverVelvera(onlyDiscoverVelveraButton.getSelection());
		
		switch(action) {
		case 0:
		case 1: dcmCommander.getDcmView().getNetworkDiscoveryTasksManager().addTask(networkDiscoveryTask);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the mode and preloads the form from the task with taskId. Case 2 falls through, so
	 * edit mode records taskId before showing the task. Modes 0 and 1 show the task as a starting
	 * point but leave this.taskId unchanged, so a later save adds a new task.
	 */
	public void setAction(int action, long taskId) {
		this.action = action;

		switch(action) {
		case 2:
			this.taskId = taskId;
		case 0:
		case 1:
			showTask(taskId);
			break;
		default:
			break;
		}
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;		
	}

	/**
	 * Copies a stored task into the form, and returns without change if the manager has no task
	 * with that id. The order matters: the combo text is set first, then protocolTypeComboChange
	 * relabels and clears the fields and inserts default ports. Only after that are the stored
	 * property values written, which would otherwise be wiped. Each branch reads exactly the
	 * properties that saveNetworkDiscoveryTask writes for that protocol and expects each of them
	 * to be present on the task.
	 */
	private void showTask(long taskId) {
		NetworkDiscoveryTask networkDiscoveryTask = dcmCommander.getDcmView().getNetworkDiscoveryTasksManager().getTask(taskId);
		
		if (networkDiscoveryTask == null) return;
		
		onlyDiscoverVelveraButton.setSelection(networkDiscoveryTask.isOnlyDiscoverVelvera());
		// On a read-only combo this selects the matching item; the text read back below decides
		// the branch.
		protocolTypeCombo.setText(networkDiscoveryTask.getProtocolType().value());
		startIpText.setText(networkDiscoveryTask.getStartIP());
		endIpText.setText(networkDiscoveryTask.getEndIP());
		subnetMaskText.setText(networkDiscoveryTask.getNetMask());
		
		String protocolTypeString = protocolTypeCombo.getText();
		
		protocolTypeComboChange(protocolTypeString);
		if (protocolTypeString.equals(ProtocolType.IPMI.value())) {
			data1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.BMC_KEY).getValue());
			data2Text.setText(networkDiscoveryTask.getProperty(EntityProperty.BMC_USER).getValue());
			password1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.BMC_PASSWORD).getValue());
		} else if (protocolTypeString.equals(ProtocolType.SNM_PV_1_V_2_C.value())) {
			data1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.SNMP_COMMUNITY_STRING).getValue());
		} else if (protocolTypeString.equals(ProtocolType.SNM_PV_3.value())) {
			data1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.SNMP_USER).getValue());
			password1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD).getValue());
			password2Text.setText(networkDiscoveryTask.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD).getValue());
		} else if (protocolTypeString.equals(ProtocolType.SSH.value())) {
			data1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.SSH_PORT).getValue());
			data2Text.setText(networkDiscoveryTask.getProperty(EntityProperty.SSH_USER).getValue());
			password1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.SSH_PASSWORD).getValue());
		} else if (protocolTypeString.equals(ProtocolType.WS_MAN.value())) {
			data1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.HTTPS_PORT).getValue());
			data2Text.setText(networkDiscoveryTask.getProperty(EntityProperty.HTTP_BASIC_USER).getValue());
			password1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.HTTP_BASIC_PASSWORD).getValue());
		} else if (protocolTypeString.equals(ProtocolType.INBAND_PROTOCOL.value())) {
			data2Text.setText(networkDiscoveryTask.getProperty(EntityProperty.INBAND_USERNAME).getValue());
			password1Text.setText(networkDiscoveryTask.getProperty(EntityProperty.INBAND_PASSWORD).getValue());
		}
		
	}
}
