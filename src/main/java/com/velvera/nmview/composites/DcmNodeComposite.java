/*
 * An SWT form for adding or editing one managed entity: a server node, an SNMP device (UPS, PDU or
 * network device), an enclosure, or a management server. The caller calls setDcmCommander first,
 * which loads the connector list and server list, then fires the type listener. It then calls
 * setSelectedEntity, which fills the fields when editing. typeChanged and connectorNameChanged
 * show, hide and relabel a small set of shared text fields, so one field can mean an address, a
 * port, a community string or a user name depending on the connector. save runs validateInput to
 * copy the form into the shared dcmNode and dcmEnclosure objects, then runs an add or update
 * through DcmCommander under a progress monitor.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.ConnectorInfo;
import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.util.ArrayUtility;
import com.velvera.jutility.util.SecretUtility;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.ActivateSWFRUTitleAreaDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite that builds the entity form and holds its state. The generic text fields are reused
 * per connector. The combo of connector display names is kept index-aligned with connectorUNames.
 * The action code chosen in setSelectedEntity decides whether save adds a new entity or updates
 * the selected one.
 */
public class DcmNodeComposite extends Composite {
	private Text descriptionText;
	/**
	 * The nameplate-power and derated-power fields are relabelled for enclosures and management
	 * servers. There they carry the PDU power limit and the unmanaged equipment power, and
	 * validateInput stores them under those names.
	 */
	private Text namePlatePowerText;
	private Text deratedPowerText;
	private Text powerEstimatorText;
	private Text locationText;
	private Text bmcPasswordText;
	private Text bmcKeyText;
	private Text dimensionText;
	private Text bmcUserText;
	/**
	 * These shared fields change meaning with the connector. The address field holds a BMC, OS,
	 * SNMP, SSH, HTTPS or server address, or a UUID. The user field holds a user, SNMP community,
	 * port or enclosure address. The key field holds the BMC key or the SNMP encryption password.
	 * The event-handler address field doubles as an SSH, HTTP basic or UCS user. The event-handler
	 * port field doubles as the distinguished name.
	 */
	private Text bmcAddressText;
	private Text nameText;
	private Text eventHandlerAddressText;
	private Text eventHandlerPortText;
	private Text powerMeasurementPeriodText;
	private Text thermalMeasurementPeriodText;
	private Combo typeCombo;
	private Combo connectorNameCombo;
	private Combo snmpProtocolCombo;
	private Combo managementDcmServerCombo;
	private Label snmpProtocolLabel;
	private Label bmcAddressLabel;
	private Label bmcUserLabel;
	private Label bmcPasswordLabel;
	private Label bmcKeyLabel;
	private Label clearNodePoliciesLabel;
	private Label enableTlsLabel;
	private Label eventHandlerAddressLabel;
	private Label eventHandlerPortLabel;
	private Label powerMeasurementPeriodLabel;
	private Label thermalMeasurementPeriodLabel;
	private Label locationLabel;
	private Label namePlatePowerLabel;
	private Label deratedPowerLabel;
	private Label powerEstimatorLabel;	
	private Label hardCappingLabel;
	private Button yesButton;
	private Button noButton;
	private Button clearNodePoliciesButton;
	private Button hardCappingButton;
	private Button enableTlsButton;
	private Label blankHardCappingLabel;
	private Composite hardCappingComposite;
	/**
	 * Kept as a field so setSelectedEntity can call widgetSelected(null) directly and re-run
	 * typeChanged without a real selection event.
	 */
	private SelectionListener typeComboSelectionListener;

	/**
	 * For an add this is the tree node the form was opened on; when it is a DcmGroup with a
	 * positive id, the new entity is associated with it. For an edit it is the entity being
	 * changed, and its runtime fields are copied back after the update.
	 */
	private INode selectedEntity;
	/**
	 * Captured from the yes radio and the clear-policies checkbox in validateInput. The progress
	 * runnable reads them later, so they reflect the form at save time.
	 */
	private boolean forceAddition;
	private boolean clearPolicies;
	/**
	 * Becomes true only inside the add runnable, once addEntity has returned an id. An update
	 * never sets it.
	 */
	private boolean added = false;
	/**
	 * connectorInfo comes from the model in setDcmCommander. connectorUNames is rebuilt by
	 * typeChanged so that entry i is the internal connector name of combo item i. validateInput
	 * reads it by selection index.
	 */
	private ConnectorInfo[] connectorInfo;
	private String[] connectorUNames;
	private DcmCommander dcmCommander;
	/**
	 * Created lazily by the first validateInput call and reused by later saves. A field that a
	 * later save does not overwrite keeps its earlier value.
	 */
	private DcmNode dcmNode;
	private DcmEnclosure dcmEnclosure;
	/**
	 * Filled in setDcmCommander. Its names follow the central-server entry in the management
	 * combo, and validateInput maps the chosen name back to an id.
	 */
	private List<INode> dcmServers;	
	
	/**
	 * The type must be set first. typeChanged rebuilds the connector list and clears its
	 * selection, so setting the connector before it would be lost. For a read-only combo, SWT only
	 * accepts text that matches an existing item.
	 */
	public void changeTypeConnector(String type, String connector) {
		typeCombo.setText(type);
		typeChanged(type);
		connectorNameCombo.setText(connector);
		connectorNameChanged(connector);
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Adapts the form to a connector display name. It refills the SNMP protocol choices, then
	 * shows, hides and relabels the shared credential and event fields. Each branch blanks the
	 * fields it shows, so callers that restore stored values must do so after this call. An empty
	 * or unknown name only empties the protocol combo and hides hard capping.
	 */
	private void connectorNameChanged(String connectorName) {
		
		// Cleared first so that repeated selections do not pile up duplicate protocol entries.
		snmpProtocolCombo.removeAll();
		
		// Each connector group gets its own protocol list. For example, the three-item branch
		// yields V1, V2 and V3, and select(0) below makes V1 current. Connectors not named here
		// leave the combo empty, so its text is "" and protocolChanged does nothing with it.
		if (connectorName.equals("ServerTech PDU")) {
			snmpProtocolCombo.add("V2C");
		}
		else if (connectorName.equals("EMERSON UPS") || 
				connectorName.equals("EATON UPS") ||
				connectorName.equals("DELL UPS") ||
				connectorName.equals("EMERSON PDU") ||
				connectorName.equals("EATON PDU")) {
			snmpProtocolCombo.add("V1");			
		}
		else if (connectorName.equals("APC UPS") ||
					connectorName.equals("AVOCENT PDU") ||
					connectorName.equals("CISCO Switch")) {
			snmpProtocolCombo.add("V1");
			snmpProtocolCombo.add("V2");
			snmpProtocolCombo.add("V3");
		}
		else if (connectorName.equals("APC PDU") ||
				connectorName.equals("DELL PDU")) {
			snmpProtocolCombo.add("V1");
			snmpProtocolCombo.add("V3");			
		}		
		
		snmpProtocolCombo.select(0);

		// Hard capping starts hidden and is shown only for the Node Manager V3.0 and Velvera
		// Node Manager connectors.
		hardCappingLabel.setVisible(false);
		hardCappingButton.setVisible(false);	
		
		// Connectors that talk to a BMC or the host OS with address, user and password. The
		// event-handler rows are hidden for all of them.
		if (connectorName.equals("Intel(R) Intelligent Power Node Manager V1.5")
				|| connectorName.equals("Intel(R) Intelligent Power Node Manager V2.0")
				|| connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0")
				|| connectorName.equals("Velvera Node Manager")
				|| connectorName.equals("IPMI 2.0 Node Connector")
				|| connectorName.equalsIgnoreCase("DELL iDRAC 6 Server")
				|| connectorName.equalsIgnoreCase("DELL iDRAC 7 Server")
				|| connectorName.equals("Data Center Manageability Interface")
				|| connectorName.equals("WMI Windows")) {
			// The in-band OS connector reuses the three BMC fields for OS address, user and
			// password, so validateInput stores them as inband values.
			if (connectorName.equals("WMI Windows")) {				
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osAddressLabel.text"));
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osUserLabel.text"));
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osPasswordLabel.text"));
				bmcKeyLabel.setVisible(false);
				bmcKeyText.setVisible(false);				
			} else {
				// Only these two connectors reveal the hard-capping checkbox that was hidden just
				// above; validateInput saves its state with setHardCapping.
				if (connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0")
						|| connectorName.equals("Velvera Node Manager")
						) {
					hardCappingLabel.setVisible(true);
					hardCappingButton.setVisible(true);	
				}
				
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcAddressLabel.text"));
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcUserLabel.text"));
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));
				bmcKeyLabel.setVisible(false);
				bmcKeyText.setVisible(false);
			}
			
			// All three credential fields are cleared, so switching connectors discards anything
			// already typed. setSelectedEntity and the auto-detect handler write their values back
			// after calling this method.
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);
			bmcAddressText.setText("");
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcUserText.setText("");
			bmcPasswordLabel.setVisible(true);
			bmcPasswordText.setVisible(true);
			bmcPasswordText.setText("");
			// The key label is reset because protocolChanged may have relabelled it as the SNMP
			// encryption password.
			bmcKeyLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcKeyLabel.text"));
			bmcKeyText.setText("");
			
			eventHandlerAddressText.setVisible(false);
			eventHandlerAddressLabel.setVisible(false);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
		} else if (connectorName.equals("IBM Blade") 
			|| connectorName.equals("HP Blade Server")) {
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);			
			bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.uuid"));
			bmcAddressText.setText("");
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.enclosureAddress"));
			bmcUserText.setText("");
			bmcPasswordLabel.setVisible(false);
			bmcPasswordText.setVisible(false);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);	
			eventHandlerAddressText.setVisible(false);
			eventHandlerAddressLabel.setVisible(false);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
		} else if (connectorName.equals("IBM AMM") 
				|| connectorName.equals("HP Blade OA")) {
			snmpProtocolLabel.setVisible(false);
			snmpProtocolCombo.setVisible(false);				
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);
			
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcPasswordLabel.setVisible(true);
			bmcPasswordText.setVisible(true);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			bmcAddressText.setText("");
			// The port field is prefilled with 22, the standard SSH port. validateInput later
			// requires an enclosure port to parse as an integer.
			bmcUserText.setText("22");
			bmcPasswordText.setText("");
			
			eventHandlerAddressText.setText("");
			eventHandlerAddressText.setVisible(true);
			eventHandlerAddressLabel.setVisible(true);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
			powerMeasurementPeriodText.setVisible(false);
			thermalMeasurementPeriodText.setVisible(false);
			powerMeasurementPeriodLabel.setVisible(false);
			thermalMeasurementPeriodLabel.setVisible(false);
			
			// For enclosures, the power fields are relabelled as PDU power limit and unmanaged
			// equipment power. validateInput stores them with setPduPowerLimit and
			// setUnmanagedEquipmentPower.
			namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.pduPowerLimit"));
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.unmanagedEquipmentPower"));
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);			
			
			bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshAddress"));			
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPort"));			
			bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPassword"));		
			eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshUser"));			
		} else if (connectorName.equalsIgnoreCase("DELL CMC")) {
			snmpProtocolLabel.setVisible(false);
			snmpProtocolCombo.setVisible(false);				
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcPasswordLabel.setVisible(true);
			bmcPasswordText.setVisible(true);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			bmcAddressText.setText("");
			bmcUserText.setText("443");
			bmcPasswordText.setText("");
			eventHandlerAddressText.setText("");
			eventHandlerAddressText.setVisible(true);
			eventHandlerAddressLabel.setVisible(true);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
			powerMeasurementPeriodText.setVisible(false);
			thermalMeasurementPeriodText.setVisible(false);
			powerMeasurementPeriodLabel.setVisible(false);
			thermalMeasurementPeriodLabel.setVisible(false);
			
			namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.pduPowerLimit"));
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.unmanagedEquipmentPower"));
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);			
			
			bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpsAddress"));			
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpsPort"));			
			bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpBasicPassword"));		
			eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpBasicUser"));			
		} else if (connectorName.equalsIgnoreCase("Dummy Enclosure")) {
			snmpProtocolLabel.setVisible(false);
			snmpProtocolCombo.setVisible(false);				
			bmcAddressLabel.setVisible(false);
			bmcAddressText.setVisible(false);
			bmcUserLabel.setVisible(false);
			bmcUserText.setVisible(false);
			bmcPasswordLabel.setVisible(false);
			bmcPasswordText.setVisible(false);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			bmcAddressText.setText("");
			bmcUserText.setText("443");
			bmcPasswordText.setText("");
			eventHandlerAddressText.setText("");
			eventHandlerAddressText.setVisible(false);
			eventHandlerAddressLabel.setVisible(false);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
			powerMeasurementPeriodText.setVisible(false);
			thermalMeasurementPeriodText.setVisible(false);
			powerMeasurementPeriodLabel.setVisible(false);
			thermalMeasurementPeriodLabel.setVisible(false);
			
			locationLabel.setVisible(false);
			locationText.setVisible(false);
			
			namePlatePowerLabel.setVisible(false);
			namePlatePowerText.setVisible(false);
			
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.unmanagedEquipmentPower"));
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);			
			
			// The power estimator value for the dummy enclosure is saved by the add runnable as
			// "PSUEstimator:" followed by the field text.
			powerEstimatorLabel.setVisible(true);
			powerEstimatorLabel.setText("*" + Application.MESSAGES.getString("AddDcmNodeComposite.powerEstimatorLabel.text"));
			powerEstimatorText.setVisible(true);	
			powerEstimatorText.setText("");
		} else if (connectorName.equals("Cisco UCS")) {
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);			
			bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpsAddress"));
			bmcAddressText.setText("");
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpsPort"));
			bmcUserText.setText("443");
			bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.ucsPasswordLabel.text"));			
			bmcPasswordLabel.setVisible(true);
			bmcPasswordText.setVisible(true);
			bmcPasswordText.setText("");
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			bmcKeyText.setText("");
			
			eventHandlerAddressLabel.setVisible(true);
			eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.ucsUserLabel.text"));
			eventHandlerAddressText.setText("");
			eventHandlerAddressText.setVisible(true);
			eventHandlerPortLabel.setVisible(true);	
			eventHandlerPortLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.distinguishedName"));
			eventHandlerPortText.setText("");
			eventHandlerPortText.setVisible(true);			
		} else if (connectorName.equals("Dummy Plugin")) {
			bmcAddressLabel.setVisible(false);
			bmcAddressText.setVisible(false);			
			bmcUserLabel.setVisible(false);
			bmcUserText.setVisible(false);
			bmcPasswordLabel.setVisible(false);
			bmcPasswordText.setVisible(false);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			
			eventHandlerAddressText.setVisible(false);
			eventHandlerAddressLabel.setVisible(false);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
		}
		
		// The exclude flags must be updated before layout(), or hidden widgets would still take up
		// grid cells. bmcKeyText's parent is the two-column child composite that holds every row.
		removeBlankWhenhide();
		bmcKeyText.getParent().layout();
	}

	/**
	 * Set only by the add runnable, to a copy of the saved entity carrying the id that addEntity
	 * returned. It stays null before any add and after an update.
	 */
	public INode getAddedNode() {
		return addedNode;
	}

	public INode getSelectedEntity() {
		return selectedEntity;
	}
	
	public boolean isAdded() {
		return added;
	}

	/**
	 * Opens a dialog to activate the SW FRU for the entered BMC.
	 */
	public void openActivateSWFRU() {		
		ActivateSWFRUTitleAreaDialog activateSWFRUTitleAreaDialog = new ActivateSWFRUTitleAreaDialog(getShell());
		activateSWFRUTitleAreaDialog.create();
		activateSWFRUTitleAreaDialog.setBMC(bmcAddressText.getText(), bmcUserText.getText(), bmcPasswordText.getText());
		if (!activateSWFRUTitleAreaDialog.isCanOpen()) {
			return;
		}
		activateSWFRUTitleAreaDialog.open();	
	}
	
	/**
	 * Relabels the credential rows for an SNMP protocol. V1, V2 and V2C need only a community
	 * string in the user field. V3 needs a user, an authentication password, and an encryption
	 * password held in the key field. Any other text, including "" from an empty combo, leaves the
	 * fields as they are and only updates the layout.
	 */
	private void protocolChanged(String protocol) {

		if (protocol.equals("V1") || protocol.equals("V2") || protocol.equals("V2C")) {
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.snmpCommunity"));
			// The user text is cleared on every protocol switch. setSelectedEntity therefore calls
			// this before writing the stored community or user.
			bmcUserText.setText("");
			bmcPasswordLabel.setVisible(false);
			bmcPasswordText.setVisible(false);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
		} else if (protocol.equals("V3")) {
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.snmpUser"));
			bmcUserText.setText("");
			bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.snmpAuthenticationPassword"));			
			bmcPasswordLabel.setVisible(true);
			bmcPasswordText.setVisible(true);
			bmcPasswordText.setText("");
			bmcKeyLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.snmpEncryptionPassword"));
			bmcKeyLabel.setVisible(true);
			bmcKeyText.setVisible(true);
			bmcKeyText.setText("");
		}

		// Same collapse-and-relayout step as in connectorNameChanged, needed because this method
		// toggles the password and key rows.
		removeBlankWhenhide();
		bmcKeyText.getParent().layout();
	}
	
	/**
	 * Sets GridData.exclude to the inverse of each toggled widget's visibility, so GridLayout
	 * gives hidden rows no space. The hard-capping spacer label follows the hard-capping
	 * composite's visibility, so the left and right cells of that row appear or collapse together.
	 * Callers must call layout() afterwards for the change to show.
	 */
	private void removeBlankWhenhide() {
		((GridData) snmpProtocolLabel.getLayoutData()).exclude = !snmpProtocolLabel.getVisible();
		((GridData) snmpProtocolCombo.getLayoutData()).exclude = !snmpProtocolCombo.getVisible();
		((GridData) bmcAddressLabel.getLayoutData()).exclude = !bmcAddressLabel.getVisible();
		((GridData) bmcAddressText.getLayoutData()).exclude = !bmcAddressText.getVisible();
		((GridData) bmcUserLabel.getLayoutData()).exclude = !bmcUserLabel.getVisible();
		((GridData) bmcUserText.getLayoutData()).exclude = !bmcUserText.getVisible();
		((GridData) bmcPasswordLabel.getLayoutData()).exclude = !bmcPasswordLabel.getVisible();
		((GridData) bmcPasswordText.getLayoutData()).exclude = !bmcPasswordText.getVisible();
		((GridData) bmcKeyLabel.getLayoutData()).exclude = !bmcKeyLabel.getVisible();
		((GridData) bmcKeyText.getLayoutData()).exclude = !bmcKeyText.getVisible();	
		
		((GridData) eventHandlerAddressLabel.getLayoutData()).exclude = !eventHandlerAddressLabel.getVisible();
		((GridData) eventHandlerAddressText.getLayoutData()).exclude = !eventHandlerAddressText.getVisible();
		((GridData) eventHandlerPortLabel.getLayoutData()).exclude = !eventHandlerPortLabel.getVisible();
		((GridData) eventHandlerPortText.getLayoutData()).exclude = !eventHandlerPortText.getVisible();
		
		((GridData) enableTlsLabel.getLayoutData()).exclude = !enableTlsLabel.getVisible();
		((GridData) enableTlsButton.getLayoutData()).exclude = !enableTlsButton.getVisible();
		((GridData) powerMeasurementPeriodLabel.getLayoutData()).exclude = !powerMeasurementPeriodLabel.getVisible();
		((GridData) powerMeasurementPeriodText.getLayoutData()).exclude = !powerMeasurementPeriodText.getVisible();
		((GridData) thermalMeasurementPeriodLabel.getLayoutData()).exclude = !thermalMeasurementPeriodLabel.getVisible();
		((GridData) thermalMeasurementPeriodText.getLayoutData()).exclude = !thermalMeasurementPeriodText.getVisible();
		
		((GridData) locationLabel.getLayoutData()).exclude = !locationLabel.getVisible();
		((GridData) locationText.getLayoutData()).exclude = !locationText.getVisible();
		
		((GridData) locationLabel.getLayoutData()).exclude = !locationLabel.getVisible();
		((GridData) locationText.getLayoutData()).exclude = !locationText.getVisible();
		((GridData) namePlatePowerLabel.getLayoutData()).exclude = !namePlatePowerLabel
				.getVisible();
		((GridData) namePlatePowerText.getLayoutData()).exclude = !namePlatePowerText
				.getVisible();
		((GridData) powerEstimatorLabel.getLayoutData()).exclude = !powerEstimatorLabel
				.getVisible();
		((GridData) powerEstimatorText.getLayoutData()).exclude = !powerEstimatorText
				.getVisible();
		
		((GridData) hardCappingButton.getLayoutData()).exclude = !hardCappingButton.getVisible();
		((GridData) hardCappingLabel.getLayoutData()).exclude = !hardCappingLabel.getVisible();
		((GridData) hardCappingComposite.getLayoutData()).exclude = !hardCappingComposite
				.getVisible();	
		((GridData) blankHardCappingLabel.getLayoutData()).exclude = !hardCappingComposite
				.getVisible();
	}
	
	/**
	 * Action code set by setSelectedEntity. 0 and 1 make save add a new entity; any other value
	 * makes it update. Only 2 seeds the working objects from the selected entity, and 1 prefills
	 * the form from it while still adding.
	 */
	private INode addedNode;
	private int action = 0;

	/**
	 * Validates and captures the form, then builds the object to send. It runs the license or
	 * product-key checks and throws an Exception with a localized message when they fail. It then
	 * hands a progress runnable to Application.progress. Nothing is sent to the server when
	 * validateInput throws.
	 */
	public void save() throws Exception {
		validateInput();
		
		// New objects on each save, so a failed earlier save leaves nothing behind in them.
		DcmNode node = new DcmNode();
		DcmEnclosure enclosure = new DcmEnclosure();
		// For action 2 the new objects start as copies of the selected entity, so its id and
		// cipher suite are available to carry over below.
		if (action == 2) {
			if (selectedEntity instanceof DcmNode) {
				node.copy(selectedEntity);
			} else if (selectedEntity instanceof DcmEnclosure) {
				enclosure.copy(selectedEntity);
			}
		}
		
		// The id and cipher suite are read before node.copy(dcmNode) overwrites everything, then
		// restored. Runtime-reported fields are then nulled so they are not sent: capabilities,
		// statuses, MAC, power limit, firmware and GUID. The update runnable later copies some of
		// them back from the selected entity.
		long id = node.getId();		
		String ipmiCipherSuite = node.getIpmiCipherSuite();
		node.copy(dcmNode);
		node.setId(id);
		node.setIpmiCipherSuite(ipmiCipherSuite);
		node.setCapabilities(null);
		node.setNodeStatus(null);
		node.setNodePolicyStatus(null);
		node.setBmcMacAddress(null);
		node.setNodePowerLimit(null);
		node.setFwVersion(null);
		node.setBmcGuid(null);
		
		// The dummy enclosure is saved as a DcmEnclosure instead of a DcmNode. It starts from
		// dcmEnclosure, keeps the id captured above, and takes name, connector, description,
		// management server, dimension and unmanaged power from dcmNode.
		if(dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
			id = enclosure.getId();
			enclosure.copy(dcmEnclosure);
			enclosure.setType(ArrayUtility.getIndex(EntityType.values(), EntityType.ENCLOSURE));			
			enclosure.setId(id);
			enclosure.setName(dcmNode.getName());
			enclosure.setConnectorUName(dcmNode.getConnectorUName());
			enclosure.setConnectorDName(dcmNode.getConnectorDName());
			enclosure.setDescription(dcmNode.getDescription());
			enclosure.setManagementDcmServerId(dcmNode.getManagementDcmServerId());
			enclosure.setDimension(dcmNode.getDimension());
			enclosure.setNameplatePwrUnmngdEqpmnt(dcmNode.getUnmanagedEquipmentPower());
			enclosure.setCapabilities(null);
			enclosure.setEnclosureStatus(null);
		}
		
		IRunnableWithProgress rwp;
		// Cast to the application's wait handler and held in a final local so both anonymous
		// runnables can route commander waits to the progress monitor.
		final NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		if (action == 0 || action == 1) {
			// checking license or product key
			if(!dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
				if(Application.isSWFRUSupported(node.getBmcAddress(), node.getBmcUser(), node.getBmcPassword())) {
					if (Application.checkSWProductKey(node.getBmcAddress(), node.getBmcUser(), node.getBmcPassword())) {
						node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), node.getBmcPassword()) 
						+ ",0");
					} else {
						throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));
					}
				} else {
					if (Application.overLicenseLimitMonitorNodes(dcmCommander)) {
						throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));
					} else {
						node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), node.getBmcPassword()) 
						+ ",-1");
					}
				}
			}
			
			// The add work runs inside the progress runnable. The monitor is given to the wait
			// handler, with no control, before any commander call, so commander waits report into
			// this progress dialog.
			rwp = new IRunnableWithProgress() {
				public void run(IProgressMonitor progress)
						throws InvocationTargetException, InterruptedException {
					int addEntityId = 0;
					progress
							.beginTask(
									Application.MESSAGES.getString("AddDcmNodeComposite.progressMonitor.addNode"),
									IProgressMonitor.UNKNOWN);
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);
					
					
					// The power estimator is stored with a fixed prefix. For example, a field
					// holding 12 becomes "PSUEstimator:12".
					if(dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
						enclosure.setType(ArrayUtility.getIndex(EntityType.values(), EntityType.ENCLOSURE));
						enclosure.setPwrEstimator(
								new StringBuilder("PSUEstimator:").append(dcmNode.getPowerEstimator()).toString());						
						// Up to three attempts. A success breaks out of the loop at once. An
						// InterruptedException whose message contains the listed completion-code
						// text is logged and retried. On the third attempt, or with any other
						// message, the exception is rethrown and ends the runnable.
						for (int i = 0; i < 3; i++) {
							try {
								addEntityId = dcmCommander.addEntity(enclosure, forceAddition, false);
								break;
							} catch (InterruptedException e) {
								Application.logException(e);						
								if (e.getMessage().contains("Completion code: 0x83") == true) {
									if (i == 2) {
										throw e;
									} else {
										continue;
									}
								} else {
									throw e;
								}
							}							
						}		
										
						// The enclosure gets the id returned by addEntity, and a copy of it
						// becomes addedNode for callers of getAddedNode.
						addedNode = new DcmEnclosure();
						enclosure.setId(addEntityId);						
						((DcmEnclosure)addedNode).copy(enclosure);
					} else {					
						// Same three-attempt retry rule as the enclosure branch, applied to the
						// DcmNode.
						for (int i = 0; i < 3; i++) {
							try {
								addEntityId = dcmCommander.addEntity(node, forceAddition, false);
								break;
							} catch (InterruptedException e) {
								Application.logException(e);							
								if (e.getMessage().contains("Completion code: 0x83") == true) {
									if (i == 2) {
										throw e;
									} else {
										continue;
									}
								} else {
									throw e;
								}
							}							
						}
						
						addedNode = new DcmNode();
						node.setId(addEntityId);						
						((DcmNode)addedNode).copy(node);
					}
					// Set as soon as the entity exists, before the group association and policy
					// clearing, so isAdded is already true if either of those later calls throws.
					added = true;
					
					
					// The new entity is associated only when the form was opened on a real group,
					// meaning a DcmGroup with an id above 0. Both ids are passed as ints.
					if (selectedEntity instanceof DcmGroup
							&& selectedEntity.getId() > 0) {
						// Associate node to group
						dcmCommander
								.associateEntity((int) selectedEntity.getId(),
										addEntityId, false);
					}
					
					// The checkbox state was captured by validateInput. setSelectedEntity hides
					// this option when editing, but its captured value still applies to any add.
					if (clearPolicies) {
						// Remove all policies for the node
						dcmCommander.clearNodePolicies(addEntityId, false);
					}
					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};			
		} else {
			// The update path writes the typed password back into the selected DcmNode object
			// itself, then runs the same license checks with that password. Here a failed
			// product-key check does not throw; it stores ",1" instead of ",0". Connectors without
			// SW FRU get ",-1".
			String bmcPw = bmcPasswordText.getText();
			if (selectedEntity instanceof DcmNode) {
				((DcmNode)selectedEntity).setBmcPassword(bmcPw);
			}			
			// checking license or product key
			if(!dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
				if (Application.isSWFRUSupported(node.getBmcAddress(), node.getBmcUser(), bmcPw)) {
					if (Application.checkSWProductKey(node.getBmcAddress(), node.getBmcUser(), bmcPw)) {
						node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), bmcPw) 
								+ ",0");
					} else {
						node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), bmcPw) 
								+ ",1");
					}
				} else {
					node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), bmcPw) 
							+ ",-1");
				}				
			}
			
			// Update runnable. After updateEntity returns, it copies capabilities, and for nodes
			// also statuses, MAC and power limit, from the selected entity onto the local object.
			// These are the values that were nulled before sending.
			rwp = new IRunnableWithProgress() {
				public void run(IProgressMonitor progress)
						throws InvocationTargetException, InterruptedException {
					progress
							.beginTask(
									Application.MESSAGES.getString("AddDcmNodeComposite.progressMonitor.updateNode"),
									IProgressMonitor.UNKNOWN);
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);
					
					
					
					if(dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
						dcmCommander.updateEntity(enclosure, forceAddition, false);
						
						// The cast assumes that, in the dummy-enclosure case, the selected entity
						// is a DcmEnclosure, matching how setSelectedEntity loaded it.
						enclosure.setCapabilities(((DcmEnclosure)selectedEntity).getCapabilities());
						} else {
						dcmCommander.updateEntity(node, forceAddition, false);
						
						node.setCapabilities(((DcmNode)selectedEntity).getCapabilities());
						node.setNodeStatus(((DcmNode)selectedEntity).getNodeStatus());
						node.setNodePolicyStatus(((DcmNode)selectedEntity).getNodePolicyStatus());
						node.setBmcMacAddress(((DcmNode)selectedEntity).getBmcMacAddress());
						node.setNodePowerLimit(((DcmNode)selectedEntity).getNodePowerLimit());
					}					
					
					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};
		}

		// Both branches end here, so the add and update runnables go through the same progress
		// runner.
		Application.progress(rwp);
	}
	
	/**
	 * Builds the form as a scrolled two-column grid, with one label on the left and its field on
	 * the right per row, created in display order. Pairing depends on creation order. The unnamed
	 * spacer labels keep rows aligned where the right cell is a nested composite.
	 */
	public DcmNodeComposite(Composite parent, int style) {
		
		super(parent, style);
		setLayout(new FillLayout());
		
		ScrolledComposite sc = new ScrolledComposite(this, SWT.V_SCROLL
				| SWT.H_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);

		// The child composite sits inside the ScrolledComposite and holds every row; its
		// GridLayout with two unequal-width columns defines the label and field columns.
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		child.setLayout(new GridLayout(2, false));
		
		Label nameLabel = new Label(child, SWT.NONE);		
		nameLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.nameLabel.text"));
		
		nameText = new Text(child, SWT.BORDER);				
		GridData gd_nameText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		nameText.setLayoutData(gd_nameText);
		
		Label typeLabel = new Label(child, SWT.NONE);
		
		typeLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.typeLabel.text"));
		
		typeCombo = new Combo(child, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// These strings must match the literals that typeChanged, setSelectedEntity and
		// validateInput compare against. For every type except Server, they are also matched
		// case-insensitively against each connector's type.
		typeCombo.setItems(new String[] { "Server", "UPS", "PDU", "ENCLOSURE",
				"Network Device", "DCM_Server"});
		// The form starts on Server. setDcmCommander fires the type listener afterwards, so the
		// connector list for Server is built once connectorInfo is known.
		typeCombo.select(0);
	
		bmcAddressLabel = new Label(child, SWT.NONE);
		
		bmcAddressLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.bmcAddressLabel.text"));

		bmcAddressText = new Text(child, SWT.BORDER);		
		
		GridData gd_bmcAddressText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		bmcAddressText.setLayoutData(gd_bmcAddressText);
		
		bmcUserLabel = new Label(child, SWT.NONE);
		bmcUserLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.bmcUserLabel.text"));

		bmcUserText = new Text(child, SWT.BORDER);	
		
		GridData gd_bmcUserText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		bmcUserText.setLayoutData(gd_bmcUserText);
		
		bmcPasswordLabel = new Label(child, SWT.NONE);
		
		bmcPasswordLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));

		// Both the password and key fields use SWT.PASSWORD, so their text is masked.
		bmcPasswordText = new Text(child, SWT.BORDER | SWT.PASSWORD);	
		
		GridData gd_bmcPasswordText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		bmcPasswordText.setLayoutData(gd_bmcPasswordText);
		
		bmcKeyLabel = new Label(child, SWT.NONE);
		
		bmcKeyLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.bmcKeyLabel.text"));
		// The key row starts hidden; only the V3 branch of protocolChanged shows it.
		bmcKeyLabel.setVisible(false);

		bmcKeyText = new Text(child, SWT.BORDER | SWT.PASSWORD);			
		
		bmcKeyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bmcKeyText.setVisible(false);
		
		Label connectorNameLabel = new Label(child, SWT.NONE);
		
		connectorNameLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.connectorNameLabel.text"));
		
		// A nested two-column composite fills the right cell of the connector row, holding the
		// connector combo and the auto-detect button.
		Composite connectorComposite = new Composite(child, SWT.NONE);
		connectorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		connectorComposite.setLayout(new GridLayout(2, false));
		
		connectorNameCombo = new Combo(connectorComposite, SWT.READ_ONLY);		
		connectorNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		// The protocol refresh must follow the connector refresh, because connectorNameChanged
		// refills the protocol combo and selects its first item. protocolChanged then relabels for
		// that first protocol.
		connectorNameCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				connectorNameChanged(connectorNameCombo.getText());
				protocolChanged(snmpProtocolCombo.getText());
			}
		});

		Button autoDetectButton = new Button(connectorComposite, SWT.NONE);

		autoDetectButton.setLayoutData(new GridData());
		autoDetectButton.setText(Application.MESSAGES.getString("AddDcmNodeComposite.autoDetectButton.text"));
		// Auto-detect needs a BMC address, user and password. It stops at the first empty one with
		// a message dialog of kind 2. It then probes the two supported detections in order and
		// selects the matching connector.
		autoDetectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String bmcAddress = bmcAddressText.getText();
				String bmcUser = bmcUserText.getText();
				String bmcPassword = bmcPasswordText.getText();

				if (bmcAddress.length() == 0) {
					Application
							.messageDialog(2,
									Application.MESSAGES
											.getString("AddDcmNodeComposite.exception.emptyBmcAddress"),
									null);
					return;
				}
				if (bmcUser.length() == 0) {
					Application
							.messageDialog(2,
									Application.MESSAGES
											.getString("AddDcmNodeComposite.exception.emptyBmcUser"),
									null);
					return;
				}
				if (bmcPassword.length() == 0) {
					Application
							.messageDialog(2,
									Application.MESSAGES
											.getString("AddDcmNodeComposite.exception.emptyBmcPassword"),
									null);
					return;
				}
				
				if (Application.isSupportNodeManager(
						bmcAddress, bmcUser, bmcPassword)) {
					connectorNameCombo.setText("Velvera Node Manager");
					connectorNameCombo.getParent().layout();
					// connectorNameChanged blanks the credential fields, so the values read before
					// probing are written back right after.
					connectorNameChanged("Velvera Node Manager");
					
					bmcAddressText.setText(bmcAddress);
					bmcUserText.setText(bmcUser);
					bmcPasswordText.setText(bmcPassword);					
				} else if (Application.isSupportAmdCpu(
						bmcAddress, bmcUser, bmcPassword)) {
					connectorNameCombo.setText("IPMI 2.0 Node Connector");
					connectorNameCombo.getParent().layout();
					connectorNameChanged("IPMI 2.0 Node Connector");
					
					bmcAddressText.setText(bmcAddress);
					bmcUserText.setText(bmcUser);
					bmcPasswordText.setText(bmcPassword);
				} else {
					// When neither probe matches, a message dialog of kind 3 is shown and the form
					// is left unchanged.
					Application.messageDialog(
							3, Application.MESSAGES.getString("AddDcmNodeComposite.message.cannotDetectConnector"), null);
				}
			}
		});
		
		Label managementDcmServerLabel = new Label(child, SWT.NONE);		
		managementDcmServerLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.managementDcmServerLabel.text"));
		
		// Item 0 is the central-server entry; setDcmCommander appends one item per management
		// server after it.
		managementDcmServerCombo = new Combo(child, SWT.READ_ONLY);
		managementDcmServerCombo.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		managementDcmServerCombo.add(Application.MESSAGES
				.getString("common.centralServer"));
		managementDcmServerCombo.select(0);

		snmpProtocolLabel = new Label(child, SWT.NONE);
		
		snmpProtocolLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.snmpProtocolLabel.text"));
		
		snmpProtocolCombo = new Combo(child, SWT.READ_ONLY);		
		snmpProtocolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Changing the protocol by hand relabels and clears the SNMP credential rows.
		snmpProtocolCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				protocolChanged(snmpProtocolCombo.getText());
			}
		});

		eventHandlerAddressLabel = new Label(child, SWT.NONE);
		
		eventHandlerAddressLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.eventHandlerAddressLabel.text"));
		
		eventHandlerAddressText = new Text(child, SWT.BORDER);
		
		eventHandlerAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		eventHandlerPortLabel = new Label(child, SWT.NONE);
		
		eventHandlerPortLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.eventHandlerPortLabel.text"));
	
		// For management servers this field is the event-handler port. For the UCS connector it
		// holds the distinguished name, which is why validateInput reads it into two variables.
		eventHandlerPortText = new Text(child, SWT.BORDER);
		
		eventHandlerPortText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		enableTlsLabel = new Label(child, SWT.NONE);
		enableTlsLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.enableTlsLabel.text"));
		enableTlsButton = new Button(child, SWT.CHECK);
		// TLS starts checked. setSelectedEntity overwrites it only for management servers, the
		// only type that shows the row.
		enableTlsButton.setSelection(true);
		
		powerMeasurementPeriodLabel = new Label(child, SWT.NONE);
		
		powerMeasurementPeriodLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.powerMeasurementPeriodLabel.text"));
		
		powerMeasurementPeriodText = new Text(child, SWT.BORDER);
		
		powerMeasurementPeriodText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		thermalMeasurementPeriodLabel = new Label(child, SWT.NONE);
		
		thermalMeasurementPeriodLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.thermalMeasurementPeriodLabel.text"));
		
		thermalMeasurementPeriodText = new Text(child, SWT.BORDER);
		
		thermalMeasurementPeriodText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		locationLabel = new Label(child, SWT.NONE);
		
		locationLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.locationLabel.text"));
		
		locationText = new Text(child, SWT.BORDER);
		GridData gd_locationText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		locationText.setLayoutData(gd_locationText);
		
		Label dimensionLabel = new Label(child, SWT.NONE);
		
		dimensionLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.dimensionLabel.text"));
		
		dimensionText = new Text(child, SWT.BORDER);
		GridData gd_dimensionText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		dimensionText.setLayoutData(gd_dimensionText);
		
		namePlatePowerLabel = new Label(child, SWT.NONE);
		
		namePlatePowerLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.namePlatePowerLabel.text"));
		
		namePlatePowerText = new Text(child, SWT.BORDER);
		GridData gd_maxPowerCapabilityText = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		
		namePlatePowerText.setLayoutData(gd_maxPowerCapabilityText);

		deratedPowerLabel = new Label(child, SWT.NONE);
		
		deratedPowerLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.deratedPowerLabel.text"));
		
		deratedPowerText = new Text(child, SWT.BORDER);
		GridData gd_minPowerCapabilityText = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		deratedPowerText.setLayoutData(gd_minPowerCapabilityText);
		
		powerEstimatorLabel = new Label(child, SWT.NONE);
		
		powerEstimatorLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.powerEstimatorLabel.text"));
		
		powerEstimatorText = new Text(child, SWT.BORDER);
		powerEstimatorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label descriptionLabel = new Label(child, SWT.NONE);
		
		descriptionLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.descriptionLabel.text"));
		
		descriptionText = new Text(child, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_descriptionText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		// A fixed height hint of 57 pixels gives the multi-line description a few visible lines
		// instead of one.
		gd_descriptionText.heightHint = 57;		
		descriptionText.setLayoutData(gd_descriptionText);
		

		// Empty left cell for the hard-capping row, so the checkbox composite lands in the right
		// column.
		blankHardCappingLabel = new Label(child, SWT.NONE);
		
		hardCappingComposite = new Composite(child, SWT.NONE);
		hardCappingComposite.setLayout(new GridLayout(2, false));
		
		// When the application-wide hard-capping feature is off, the whole composite is hidden.
		// removeBlankWhenhide then also excludes its spacer label.
		if (!Application.hardCappingFeature) {
			hardCappingComposite.setVisible(false);
		}
		
		hardCappingButton = new Button(hardCappingComposite, SWT.CHECK);
		
		hardCappingButton.setSelection(false);
		hardCappingLabel = new Label(hardCappingComposite, SWT.NONE);
		
		hardCappingLabel.setToolTipText(Application.MESSAGES
				.getString("AddDcmNodeComposite.hardCappingLabel.toolTipText"));
		hardCappingLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.hardCappingLabel.text"));

		// The force-addition radios default to No, so forceAddition is false unless the user picks
		// Yes before saving.
		Label forceAdditionLabel = new Label(child, SWT.NONE);
		
		forceAdditionLabel.setToolTipText(Application.MESSAGES
				.getString("AddDcmNodeComposite.forceAdditionLabel.toolTipText"));
		forceAdditionLabel.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.forceAdditionLabel.text"));
		
		Composite composite = new Composite(child, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		yesButton = new Button(composite, SWT.RADIO);
		
		yesButton.setToolTipText(Application.MESSAGES
				.getString("AddDcmNodeComposite.yesButton.toolTipText"));
		yesButton.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.yesButton.text"));
		
		
		noButton = new Button(composite, SWT.RADIO);
		
		noButton.setSelection(true);
		noButton.setText(Application.MESSAGES
				.getString("AddDcmNodeComposite.noButton.text"));

		// Unnamed spacer that fills the left cell of the clear-policies row.
		new Label(child, SWT.NONE);

		Composite clearNodePoliciesComposite = new Composite(child, SWT.NONE);
		clearNodePoliciesComposite.setLayout(new GridLayout(2, false));
		
		clearNodePoliciesButton = new Button(clearNodePoliciesComposite,
				SWT.CHECK);
		
		clearNodePoliciesLabel = new Label(clearNodePoliciesComposite,
				SWT.NONE);
		
		clearNodePoliciesLabel
				.setToolTipText(Application.MESSAGES
						.getString("AddDcmNodeComposite.clearNodePoliciesLabel.toolTipText"));
		clearNodePoliciesLabel
				.setText(Application.MESSAGES
						.getString("AddDcmNodeComposite.clearNodePoliciesLabel.text"));



		// The minimum size is computed from the child's preferred size at construction. With both
		// expand flags set, the child stretches to the viewport and scrollbars appear only when
		// the viewport is smaller than that minimum.
		sc.setContent(child);

		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	/**
	 * Must be called before the form is used and before setSelectedEntity. It loads the connector
	 * list, disposing the composite when the model has none. It fills the management-server combo
	 * and installs the type listener. Firing the listener with a null event runs typeChanged for
	 * the current type and builds the first connector list.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		
		connectorInfo = ((DcmModel) dcmCommander.getDcmView().getModel())
				.getConnectorList();
		if (connectorInfo == null) {
			dispose();
		}
		dcmServers = Application
				.getDcmServer(((DcmModel) dcmCommander.getDcmView().getModel())
						.getEntities());
		for (INode dcmServer : dcmServers) {
			managementDcmServerCombo.add(dcmServer.getName());
		}
		
		typeComboSelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				typeChanged(typeCombo.getText());				
			}
		};
		typeCombo.addSelectionListener(typeComboSelectionListener);
		typeComboSelectionListener.widgetSelected(null);
	}

	public void setModelName(String model) {
	}
	
	/**
	 * Writes the id as decimal text, so 42 becomes "42" in the power estimator field.
	 */
	public void setpowerEstimatorNodeId(int nodeId) {
		powerEstimatorText.setText(new StringBuilder().append(nodeId).toString());
	}

	/**
	 * Stores the entity and action code. Action 0 returns at once, leaving a blank add form. Any
	 * other action loads the entity into the form and locks the type, connector and
	 * management-server combos. Each branch sets the type, then the connector, then the field
	 * values. Both setters blank fields, so values must come last.
	 */
	public void setSelectedEntity(INode selectedEntity, int action) {
		this.selectedEntity = selectedEntity;
		this.action = action;

		if (action == 0) {
			return;
		}

		if (selectedEntity instanceof DcmNode) {
			DcmNode node = (DcmNode) selectedEntity;
			// All stored values are read up front, because the typeChanged and
			// connectorNameChanged calls below clear the fields they will be written into.
			String description = node.getDescription();
			String bmcUser = node.getBmcUser();
			String bmcPass = node.getBmcPassword();
			String bmcKey = node.getBmcKey();
			String osUser = node.getInbandUsername();
			String osPass = node.getInbandPassword();
			String ucsUser = node.getUcsUser();
			String ucsPass = node.getUcsPassword();
			String distinguishedName = node.getDistinguishedName();			
			String enclosureAddress = node.getEnclosureAddress();
			String location = node.getLocation();
			String dimension = node.getDimension();
			String snmpProtocol = node.getSnmpProtocol();
			String snmpCommunityString = node.getSnmpCommunityString();
			String snmpUser = node.getSnmpUser();
			String snmpAuthenticationPass = node.getSnmpAuthenticationPass();
			String snmpEncryptionPass = node.getSnmpEncryptionPass();
			String sshPort = node.getSshPort();
			String sshPass = node.getSshPassword();
			String sshUser = node.getSshUser();
			String httpsPort = node.getHttpsPort();	
			String httpsPass = node.getHttpBasicPassword();
			String httpBasicUser = node.getHttpBasicUser();
			String namePlatePwr = node.getNamePlatePwr();	
			String eventHandlerAddress = node.getEventHandlerAddress();
			String eventHandlerPort = node.getEventHandlerPort();
			String powerMeasurementPeriod = node.getPowerMeasurementPeriod();
			String thermalMeasurementPeriod = node.getThermalMeasurementPeriod();
			String pduPowerLimit = node.getPduPowerLimit();	
			String unmanagedEquipmentPower = node.getUnmanagedEquipmentPower();
			String powerEstimator = node.getPowerEstimator();				
			int managementDcmServerId = node.getManagementDcmServerId();

			// Only for edit node, not for addition		
			clearNodePoliciesLabel.setVisible(false);
			clearNodePoliciesButton.setVisible(false);

			nameText.setText(node.getName());
			
			// Firing the listener re-runs typeChanged for the combo's current text before the
			// combos are locked. The explicit typeChanged call below then sets the entity's real
			// type.
			typeCombo.setEnabled(false);	
			typeComboSelectionListener.widgetSelected(null);	
			connectorNameCombo.setEnabled(false);	
			// A positive management-server id selects the server with that id by name; any other
			// id shows the central-server entry.
			if (managementDcmServerId > 0) {
				for (INode dcmServer : dcmServers) {
					if (managementDcmServerId == dcmServer.getId()) {
						managementDcmServerCombo.setText(dcmServer.getName());
					}
				}
			} else {
				managementDcmServerCombo.setText(Application.MESSAGES.getString("common.centralServer"));
			}
			
			managementDcmServerCombo.setEnabled(false);			
		
			// node.getType() is used as an index into EntityType.values(). A value outside that
			// array throws ArrayIndexOutOfBoundsException here.
			EntityType entityType = EntityType.values()[node.getType()];
			String connectorUName = node.getConnectorUName();
			if (entityType.equals(EntityType.NODE)) {
				// BMC and OS connectors load as Server. The form label is shown from the stored
				// display name, while the internal plugin names are compared here.
				if (connectorUName.equals("com.intel.dcm.plugin.Nm15Plugin")
						|| connectorUName.equals("com.intel.dcm.plugin.Nm20Plugin")
						|| connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin")
						|| connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin")
						|| connectorUName.equals("com.intel.dcm.plugin.Ipmi20Plugin")
						|| connectorUName
								.equals("com.intel.dcm.plugin.dellIdrac6Plugin")
						|| connectorUName
								.equals("com.intel.dcm.plugin.dellIdrac7Plugin")
						|| connectorUName
								.equals("com.intel.dcm.plugin.Dcmi10Plugin")
						|| connectorUName
								.equals("com.intel.dcm.plugin.WMIWindowsPlugin")) {
					typeCombo.setText("Server");
					typeChanged("Server");
					
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());
					
					// The in-band OS connector fills the shared fields from the inband address,
					// user and password rather than the BMC ones.
					if (connectorUName.equals("com.intel.dcm.plugin.WMIWindowsPlugin")) {
						bmcAddressText.setText(node.getInbandAddress());
						bmcUserText.setText(osUser == null ? "" : osUser);
						bmcPasswordText.setText(osPass == null ? "" : osPass);
					} else {
						if (connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin")
								|| connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin")
								) {
							// The stored hard-capping flag is shown for the two hard-capping
							// plugins, but cleared for action 1, so a prefilled add starts
							// unchecked.
							hardCappingButton.setSelection(node.isHardCapping());
							if (action == 1) {
								hardCappingButton.setSelection(false);
							}
						}
						
						bmcAddressText.setText(node.getBmcAddress());					
						bmcUserText.setText(bmcUser == null ? "" : bmcUser);
						bmcPasswordText.setText(bmcPass == null ? "" : bmcPass);
						bmcKeyText.setText(bmcKey == null ? "" : bmcKey);
					}
									
					namePlatePowerText.setText(namePlatePwr == null ? ""
							: namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null ? "" : powerEstimator);					
				} else if (connectorUName.equals("com.intel.dcm.plugin.DummyPlugin")) {
					typeCombo.setText("Server");
					typeChanged("Server");
					
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());										
					
					namePlatePowerText.setText(namePlatePwr == null ? ""
							: namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null ? "" : powerEstimator);
				} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoUCSPlugin")) {
					typeCombo.setText("Server");
					typeChanged("Server");
					connectorNameCombo.setText(node.getConnectorDName());					
					connectorNameChanged(node.getConnectorDName());
					
					bmcAddressText.setText(node.getHttpsAddress());
					bmcUserText.setText(httpsPort == null ? "" : httpsPort);
					bmcPasswordText.setText(ucsPass == null ? "" : ucsPass);
					eventHandlerAddressText.setText(ucsUser == null ? "" : ucsUser);
					eventHandlerPortText.setText(distinguishedName == null ? "" : distinguishedName);
					
					namePlatePowerText.setText(namePlatePwr == null ? ""
							: namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null ? "" : powerEstimator);
				} else if (connectorUName.equals("com.intel.dcm.plugin.ibmBladePlugin")
						|| connectorUName.equals("com.intel.dcm.plugin.hpBladeServerPlugin")) {
					typeCombo.setText("Server");
					typeChanged("Server");
					
					connectorNameCombo.setText(node.getConnectorDName());					
					connectorNameChanged(node.getConnectorDName());
					
					bmcAddressText.setText(node.getUuid());
					bmcUserText.setText(enclosureAddress == null ? "" : enclosureAddress);

					namePlatePowerText.setText(namePlatePwr == null ? ""
							: namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null ? "" : powerEstimator);					
				} else {
					// Remaining node connectors are SNMP devices. The four UPS plugin names load
					// as UPS, the switch plugin as Network Device, and anything else as PDU.
					if (connectorUName.equals("com.intel.dcm.plugin.apcUpsPlugin")
							|| connectorUName.equals("com.intel.dcm.plugin.dellUpsPlugin")
							|| connectorUName.equals("com.intel.dcm.plugin.eatonUpsPlugin")
							|| connectorUName.equals("com.intel.dcm.plugin.emersonUpsPlugin")) {
						typeCombo.setText("UPS");
						typeChanged("UPS");
					} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoSwitchPlugin")) {
						typeCombo.setText("Network Device");
						typeChanged("Network Device");
					} else {
						typeCombo.setText("PDU");
						typeChanged("PDU");
					}
					
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());
					
					bmcAddressText.setText(node.getSnmpAddress());
					// The stored protocol is selected and protocolChanged relabels the rows. The
					// stored community string, or the V3 user and passwords, are written only
					// after that, since protocolChanged clears them.
					snmpProtocolCombo.setText(snmpProtocol);
					protocolChanged(snmpProtocol);
					
					if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")) {
						bmcUserText.setText(snmpCommunityString == null ? "" : snmpCommunityString);
					} else if (snmpProtocol.equals("V3")) {
						bmcUserText.setText(snmpUser == null ? "" : snmpUser);
						bmcPasswordText.setText(snmpAuthenticationPass == null ? ""
								: snmpAuthenticationPass);
						bmcKeyText.setText(snmpEncryptionPass == null ? "" : snmpEncryptionPass);
					}
					
					namePlatePowerText.setText(namePlatePwr == null ? ""
							: namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null ? "" : powerEstimator);
				}
			} else if (entityType.equals(EntityType.ENCLOSURE)) {
				typeCombo.setText("ENCLOSURE");
				typeChanged("ENCLOSURE");
				connectorNameCombo.setText(node.getConnectorDName());
				connectorNameChanged(node.getConnectorDName());
			
				namePlatePowerText.setText(pduPowerLimit == null ? "" : pduPowerLimit);
				deratedPowerText.setText(unmanagedEquipmentPower == null ? ""
						: unmanagedEquipmentPower);

				// Connector-specific enclosure fields are restored: SSH address, port, password
				// and user, or HTTPS address, port and basic credentials. The dummy enclosure
				// restores only the power estimator.
				if (connectorUName.equals("com.intel.dcm.plugin.ibmAMMPlugin")
						|| connectorUName.equals("com.intel.dcm.plugin.hpBladeOAPlugin")) {
					bmcAddressText.setText(node.getSshAddress());			
					bmcUserText.setText(sshPort == null ? "" : sshPort);
					bmcPasswordText.setText(sshPass == null ? "" : sshPass);
					eventHandlerAddressText.setText(sshUser == null ? "" : sshUser);
				} else if (connectorUName.equals("com.intel.dcm.plugin.dellCMCPlugin")) {
					bmcAddressText.setText(node.getHttpsAddress());			
					bmcUserText.setText(httpsPort == null ? "" : httpsPort);
					bmcPasswordText.setText(httpsPass == null ? "" : httpsPass);
					eventHandlerAddressText.setText(httpBasicUser == null ? "" : httpBasicUser);
				} else if (connectorUName.equals("com.intel.dcm.plugin.DummyEnclosurePlugin")) {
					powerEstimatorText.setText(powerEstimator == null ? "" : powerEstimator);	
				}
			} else if (entityType.equals(EntityType.DCM_SERVER)) {
				typeCombo.setText("DCM_Server");
				typeChanged("DCM_Server");
				
				connectorNameCombo.setText(node.getConnectorDName());
				connectorNameChanged(node.getConnectorDName());
				
				bmcAddressText.setText(node.getDcmServerAddress());			
				bmcUserText.setText(node.getDcmServerPort());	
				eventHandlerAddressText.setText(eventHandlerAddress == null ? "" : eventHandlerAddress);
				eventHandlerPortText.setText(eventHandlerPort == null ? "" : eventHandlerPort);
				
				powerMeasurementPeriodText.setText(powerMeasurementPeriod == null ? "" : powerMeasurementPeriod);
				thermalMeasurementPeriodText.setText(thermalMeasurementPeriod == null ? "" : thermalMeasurementPeriod);
				enableTlsButton.setSelection(node.isEnableTls());
				
				namePlatePowerText.setText(pduPowerLimit == null ? "" : pduPowerLimit);
				deratedPowerText.setText(unmanagedEquipmentPower == null ? ""
						: unmanagedEquipmentPower);
			}
			
			// Location, dimension and description are shared by every node type, so they are set
			// after the type-specific branches. A null value becomes "".
			locationText.setText(location == null ? "" : location);
			dimensionText.setText(dimension == null ? "" : dimension);		
			descriptionText.setText(description == null ? "" : description);
		} else if (selectedEntity instanceof DcmEnclosure) {
			DcmEnclosure dcmEnclosure = (DcmEnclosure) selectedEntity;			
			String sshPort = dcmEnclosure.getSshPort();
			String sshPass = dcmEnclosure.getSshPassword();
			String sshUser = dcmEnclosure.getSshUser();
			String httpsPort = dcmEnclosure.getHttpsPort();	
			String httpsPass = dcmEnclosure.getHttpBasicPassword();
			String httpBasicUser = dcmEnclosure.getHttpBasicUser();
			String nameplatePwrUnmngdEqpmnt = dcmEnclosure.getNameplatePwrUnmngdEqpmnt();
			String powerEstimator = dcmEnclosure.getPwrEstimator();
			int managementDcmServerId = dcmEnclosure.getManagementDcmServerId();
			
			// Only for edit node, not for addition		
			clearNodePoliciesLabel.setVisible(false);
			clearNodePoliciesButton.setVisible(false);

			nameText.setText(dcmEnclosure.getName());
			
			typeCombo.setEnabled(false);	
			typeComboSelectionListener.widgetSelected(null);	
			connectorNameCombo.setEnabled(false);	
			if (managementDcmServerId > 0) {
				for (INode dcmServer : dcmServers) {
					if (managementDcmServerId == dcmServer.getId()) {
						managementDcmServerCombo.setText(dcmServer.getName());
					}
				}
			} else {
				managementDcmServerCombo.setText(Application.MESSAGES.getString("common.centralServer"));
			}
			
			managementDcmServerCombo.setEnabled(false);			
		
			typeCombo.setText("ENCLOSURE");
			typeChanged("ENCLOSURE");
			connectorNameCombo.setText(dcmEnclosure.getConnectorDName());
			connectorNameChanged(dcmEnclosure.getConnectorDName());
		
			deratedPowerText.setText(nameplatePwrUnmngdEqpmnt == null ? ""
					: nameplatePwrUnmngdEqpmnt);

			String connectorUName = dcmEnclosure.getConnectorUName();
			if (connectorUName.equals("com.intel.dcm.plugin.ibmAMMPlugin")
					|| connectorUName.equals("com.intel.dcm.plugin.hpBladeOAPlugin")) {
				bmcAddressText.setText(dcmEnclosure.getSshAddress());			
				bmcUserText.setText(sshPort == null ? "" : sshPort);
				bmcPasswordText.setText(sshPass == null ? "" : sshPass);
				eventHandlerAddressText.setText(sshUser == null ? "" : sshUser);
			} else if (connectorUName.equals("com.intel.dcm.plugin.dellCMCPlugin")) {
				bmcAddressText.setText(dcmEnclosure.getHttpsAddress());			
				bmcUserText.setText(httpsPort == null ? "" : httpsPort);
				bmcPasswordText.setText(httpsPass == null ? "" : httpsPass);
				eventHandlerAddressText.setText(httpBasicUser == null ? "" : httpBasicUser);
			} else if (connectorUName.equals("com.intel.dcm.plugin.DummyEnclosurePlugin")) {
				powerEstimatorText.setText(powerEstimator == null ? "" : powerEstimator);	
			}
		}
	}		
	
	/**
	 * Adapts the form to an entity type. It first hides the power estimator and hard capping, then
	 * shows and relabels rows for the type. It rebuilds the connector combo and connectorUNames
	 * from connectorInfo, filtered by type. It ends with no connector selected and calls
	 * connectorNameChanged(""), which empties the protocol combo and hides hard capping again.
	 */
	public void typeChanged(String type) {
		// Read before the combo is rebuilt, so the branches below see the previously chosen
		// connector. The rebuild at the end discards that selection anyway.
		String connectorName = connectorNameCombo.getText();
		
		powerEstimatorLabel.setVisible(false);
		powerEstimatorText.setVisible(false);
		
		hardCappingLabel.setVisible(false);
		hardCappingButton.setVisible(false);
		
		// Server shows the power estimator and the three credential rows and hides the SNMP,
		// event, measurement and TLS rows. The branches that follow mirror connectorNameChanged
		// for the connector that was already selected.
		if (type.equals("Server")) {
			snmpProtocolLabel.setVisible(false);
			snmpProtocolCombo.setVisible(false);		
			eventHandlerAddressText.setVisible(false);
			eventHandlerPortText.setVisible(false);
			eventHandlerAddressLabel.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
			powerMeasurementPeriodText.setVisible(false);
			thermalMeasurementPeriodText.setVisible(false);
			powerMeasurementPeriodLabel.setVisible(false);
			thermalMeasurementPeriodLabel.setVisible(false);
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);
			
			namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.namePlatePowerLabel.text"));
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.deratedPowerLabel.text"));
			powerEstimatorLabel.setVisible(true);
			powerEstimatorLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.powerEstimatorLabel.text"));
			powerEstimatorText.setVisible(true);	
			powerEstimatorText.setText("");
			
			bmcAddressLabel.setText(Application.MESSAGES
					.getString("AddDcmNodeComposite.bmcAddressLabel.text"));
			bmcUserLabel.setText(Application.MESSAGES
					.getString("AddDcmNodeComposite.bmcUserLabel.text"));
			bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));
			
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);		
			bmcAddressText.setText("");
			
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcUserText.setText("");
			
			bmcPasswordLabel.setVisible(true);
			bmcPasswordText.setVisible(true);
			bmcPasswordText.setText("");

			if (connectorName.equals("Intel(R) Intelligent Power Node Manager V1.5")
					|| connectorName.equals("Intel(R) Intelligent Power Node Manager V2.0")
					|| connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0")
					|| connectorName.equals("Velvera Node Manager")
					|| connectorName.equals("IPMI 2.0 Node Connector")
					|| connectorName.equalsIgnoreCase("DELL iDRAC 6 Server")
					|| connectorName.equalsIgnoreCase("DELL iDRAC 7 Server")
					|| connectorName.equals("Data Center Manageability Interface")
					|| connectorName.equals("WMI Windows")) {
				if (connectorName.equals("WMI Windows")) {				
					bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osAddressLabel.text"));
					bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osUserLabel.text"));
					bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osPasswordLabel.text"));
					bmcKeyLabel.setVisible(false);
					bmcKeyText.setVisible(false);
				} else {
					if (connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0")
							|| connectorName.equals("Velvera Node Manager")
							) {
						hardCappingLabel.setVisible(true);
						hardCappingButton.setVisible(true);	
					}
					
					bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcAddressLabel.text"));
					bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcUserLabel.text"));
					bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));
					bmcKeyLabel.setVisible(false);
					bmcKeyText.setVisible(false);
				}
				
				bmcAddressLabel.setVisible(true);
				bmcAddressText.setVisible(true);
				bmcAddressText.setText("");
				bmcUserLabel.setVisible(true);
				bmcUserText.setVisible(true);
				bmcUserText.setText("");
				bmcPasswordLabel.setVisible(true);
				bmcPasswordText.setVisible(true);
				bmcPasswordText.setText("");
				bmcKeyLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcKeyLabel.text"));
				bmcKeyText.setText("");				
			} else if (connectorName.equals("IBM Blade") 
				|| connectorName.equals("HP Blade Server")) {
				bmcAddressLabel.setVisible(true);
				bmcAddressText.setVisible(true);			
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.uuid"));
				bmcAddressText.setText("");
				bmcUserLabel.setVisible(true);
				bmcUserText.setVisible(true);
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.enclosureAddress"));
				bmcUserText.setText("");
				bmcPasswordLabel.setVisible(false);
				bmcPasswordText.setVisible(false);
				bmcKeyLabel.setVisible(false);
				bmcKeyText.setVisible(false);
			} else if (connectorName.equals("Dummy Plugin")) {
				bmcAddressLabel.setVisible(false);
				bmcAddressText.setVisible(false);			
				bmcUserLabel.setVisible(false);
				bmcUserText.setVisible(false);
				bmcPasswordLabel.setVisible(false);
				bmcPasswordText.setVisible(false);
				bmcKeyLabel.setVisible(false);
				bmcKeyText.setVisible(false);
			} 	
			
		} else if (type.equals("UPS") || type.equals("PDU") || type.equals("Network Device")) {
			snmpProtocolLabel.setVisible(true);
			snmpProtocolCombo.setVisible(true);
			snmpProtocolCombo.select(0);
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);		
			
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcAddressLabel.setText(Application.MESSAGES
					.getString("AddDcmNodeComposite.text.snmpAddress"));
			bmcAddressText.setText("");
			bmcUserLabel.setText(Application.MESSAGES
					.getString("AddDcmNodeComposite.text.snmpCommunity"));
			bmcUserText.setText("");
			bmcPasswordLabel.setVisible(false);
			bmcPasswordText.setVisible(false);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			
			eventHandlerAddressText.setVisible(false);
			eventHandlerPortText.setVisible(false);
			eventHandlerAddressLabel.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
			powerMeasurementPeriodText.setVisible(false);
			thermalMeasurementPeriodText.setVisible(false);
			powerMeasurementPeriodLabel.setVisible(false);
			thermalMeasurementPeriodLabel.setVisible(false);
			
			namePlatePowerLabel.setText(Application.MESSAGES
					.getString("AddDcmNodeComposite.namePlatePowerLabel.text"));
			deratedPowerLabel.setText(Application.MESSAGES
					.getString("AddDcmNodeComposite.deratedPowerLabel.text"));
					
			
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);
		} else if (type.equals("ENCLOSURE")) {					
			bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcAddressLabel.text"));
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcUserLabel.text"));
			bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));
			
			snmpProtocolLabel.setVisible(false);
			snmpProtocolCombo.setVisible(false);				
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);
			
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcPasswordLabel.setVisible(true);
			bmcPasswordText.setVisible(true);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			bmcAddressText.setText("");
			bmcUserText.setText("");
			bmcPasswordText.setText("");
			eventHandlerAddressText.setText("");
			eventHandlerAddressText.setVisible(true);
			eventHandlerAddressLabel.setVisible(true);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
			powerMeasurementPeriodText.setVisible(false);
			thermalMeasurementPeriodText.setVisible(false);
			powerMeasurementPeriodLabel.setVisible(false);
			thermalMeasurementPeriodLabel.setVisible(false);
			
			namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.pduPowerLimit"));
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.unmanagedEquipmentPower"));
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);			
					
			if (connectorName.equals("IBM AMM") 
					|| connectorName.equals("HP Blade OA")) {			
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshAddress"));			
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPort"));			
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPassword"));		
				eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshUser"));
			} else if (connectorName.equals("DELL CMC")) {						
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpsAddress"));			
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpsPort"));			
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpBasicPassword"));		
				eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.httpBasicUser"));			
			} else if (connectorName.equals("Dummy Enclosure")) {						
				powerEstimatorLabel.setVisible(true);
				powerEstimatorLabel.setText("*" + Application.MESSAGES.getString("AddDcmNodeComposite.powerEstimatorLabel.text"));
				powerEstimatorText.setVisible(true);	
				powerEstimatorText.setText("");
			}
		} else if (type.equals("DCM_Server")) {
			snmpProtocolLabel.setVisible(false);
			snmpProtocolCombo.setVisible(false);				
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
				
			bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.serverAddress"));
			bmcAddressText.setText("");
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.serverPort"));
			bmcUserText.setText("");
			
			bmcPasswordLabel.setVisible(false);
			bmcPasswordText.setVisible(false);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
			
			eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.eventHandlerAddressLabel.text"));			
			eventHandlerAddressText.setText("");
			eventHandlerAddressText.setVisible(true);
			eventHandlerPortText.setVisible(true);			
			eventHandlerPortText.setText("8686");		
			eventHandlerAddressLabel.setVisible(true);
			eventHandlerPortLabel.setVisible(true);	
			eventHandlerPortLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.eventHandlerPortLabel.text"));				
			
			powerMeasurementPeriodText.setVisible(true);
			thermalMeasurementPeriodText.setVisible(true);
			powerMeasurementPeriodLabel.setVisible(true);
			thermalMeasurementPeriodLabel.setVisible(true);
			
			namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.pduPowerLimit"));
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.unmanagedEquipmentPower"));
			enableTlsLabel.setVisible(true);
			enableTlsButton.setVisible(true);			
		}
		
		removeBlankWhenhide();
		bmcKeyText.getParent().layout();

		// Rebuild rule. For Server, the first server-type connector found triggers five fixed
		// entries at combo indices 0 to 4, with their internal names in connectorUNames[0..4].
		// Server connectors whose display name equals one of those five are then skipped, and
		// others are appended at count. For example, the first other server connector lands at
		// index 5 with its name in connectorUNames[5]. Other types keep every connector whose type
		// matches case-insensitively, in list order.
		int count = 0;
		connectorNameCombo.removeAll();
		connectorUNames = new String[connectorInfo.length];
		for (int i = 0; i < connectorInfo.length; i++) {
			if (typeCombo.getText().equalsIgnoreCase("Server")) {				
				if (connectorInfo[i].getType().equalsIgnoreCase("Server")) {
					if (count == 0) {
						// put SMC/Velvera at first position						
						connectorNameCombo.add("Velvera Node Manager", 0);
						connectorNameCombo.add("IPMI 2.0 Node Connector", 1);
						
						connectorNameCombo.add("Intel(R) Intelligent Power Node Manager V3.0", 2);
						connectorNameCombo.add("Intel(R) Intelligent Power Node Manager V2.0", 3);
						connectorNameCombo.add("Intel(R) Intelligent Power Node Manager V1.5", 4);
						
						
						connectorUNames[0] = "com.intel.dcm.plugin.smcNMPlugin";
						connectorUNames[1] = "com.intel.dcm.plugin.Ipmi20Plugin";
						
						connectorUNames[2] = "com.intel.dcm.plugin.Nm30Plugin";
						connectorUNames[3] = "com.intel.dcm.plugin.Nm20Plugin";
						connectorUNames[4] = "com.intel.dcm.plugin.Nm15Plugin";
						
						count = 5;
					}
					
					if (connectorInfo[i].getDisplayName().equalsIgnoreCase("Velvera Node Manager")
							|| connectorInfo[i].getDisplayName().equalsIgnoreCase("IPMI 2.0 Node Connector")
							|| connectorInfo[i].getDisplayName().equalsIgnoreCase("Intel(R) Intelligent Power Node Manager V3.0")
							|| connectorInfo[i].getDisplayName().equalsIgnoreCase("Intel(R) Intelligent Power Node Manager V2.0")						
							|| connectorInfo[i].getDisplayName().equalsIgnoreCase("Intel(R) Intelligent Power Node Manager V1.5")) {							
					} else {
						connectorNameCombo.add(connectorInfo[i].getDisplayName());
						connectorUNames[count++] = connectorInfo[i].getUname();
					}				
				}				
			} else {				
				if (connectorInfo[i].getType().equalsIgnoreCase(typeCombo.getText())) {					
					connectorNameCombo.add(connectorInfo[i].getDisplayName());
					connectorUNames[count++] = connectorInfo[i].getUname();
				}
			}			
		}
		
		// With no selection, validateInput rejects a save until the user picks a connector.
		connectorNameCombo.select(-1);
		connectorNameChanged("");	
	}

	/**
	 * Checks the form and copies it into dcmNode and dcmEnclosure. It throws an Exception with a
	 * localized message at the first problem, before anything is stored. The local nodeType is 1
	 * for Server, 2 for UPS, PDU or Network Device, 3 for ENCLOSURE and 4 for DCM_Server, and it
	 * decides which checks and mappings apply. It also captures forceAddition and clearPolicies.
	 */
	private void validateInput() throws Exception {

		// Checked first because the selection index is used to read connectorUNames on the next
		// lines.
		if (connectorNameCombo.getSelectionIndex() < 0) {
			throw new Exception(
					Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyConnector"));
		}

		String type = typeCombo.getText();
		String name = nameText.getText();
		String connectorUName = connectorUNames[connectorNameCombo
				.getSelectionIndex()];
		String snmpProtocol = snmpProtocolCombo.getText();
		String bmcKey = bmcKeyText.getText();
		String bmcUser = bmcUserText.getText();
		String bmcAddress = bmcAddressText.getText();
		String bmcPassword = bmcPasswordText.getText();
		// distinguishedName and eventHandlerPort both come from the same field, which the UCS
		// connector reuses for the distinguished name.
		String distinguishedName = eventHandlerPortText.getText();
		String location = locationText.getText();
		String dimension = dimensionText.getText();
		String namePlatePower = namePlatePowerText.getText();
		String deratedPower = deratedPowerText.getText();
		String powerEstimator = powerEstimatorText.getText();
		String eventHandlerPort = eventHandlerPortText.getText();
		String powerMeasurementPeriod = powerMeasurementPeriodText.getText();
		String thermalMeasurementPeriod = thermalMeasurementPeriodText.getText();
		
		int nodeType = 0;
		
		if (name.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyName"));
		}
		// BMC connectors need only an address. The in-band OS connector needs address, user and
		// password. Blade servers need a UUID, the dummy plugin needs nothing, and UCS needs an
		// address and a distinguished name.
		if (type.equals("Server")) {
			nodeType = 1;
			if (connectorUName.equals("com.intel.dcm.plugin.Nm15Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Nm20Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Ipmi20Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.dellIdrac6Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.dellIdrac7Plugin")
					|| connectorUName
							.equals("com.intel.dcm.plugin.Dcmi10Plugin")) {
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyBmcAddress"));
				}
			} else if (connectorUName.equals("com.intel.dcm.plugin.WMIWindowsPlugin")) {
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyOsAddress"));
				}
				if (bmcUser.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyOsUser"));
				}
				if (bmcPassword.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyOsPassword"));
				}
			} else if (connectorUName.equals("com.intel.dcm.plugin.ibmBladePlugin")
					|| connectorUName.equals("com.intel.dcm.plugin.hpBladeServerPlugin")) {
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyUuid"));
				}
			} else if (connectorUName.equals("com.intel.dcm.plugin.DummyPlugin")) {				
			} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoUCSPlugin")) {
				if (bmcAddress.length() == 0) {					
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyAddress"));
				}
				if (distinguishedName.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyDistinguishedName"));
				}
			}
		} else if (type.equals("UPS") || type.equals("PDU") || type.equals("Network Device")) {
			nodeType = 2;
			
			// Every SNMP protocol needs an address. V1, V2 and V2C also need a community, and V3
			// needs a user; V3 passwords may be empty.
			if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")) {
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpAddress"));
				}
				if (bmcUser.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpCommunity"));
				}
			} else if (snmpProtocol.equals("V3")) {
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpAddress"));
				}
				if (bmcUser.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpUser"));
				}
			}
		} else if (type.equals("ENCLOSURE")) {
			nodeType = 3;

			if (!connectorUName.equals("com.intel.dcm.plugin.DummyEnclosurePlugin") && bmcAddress.length() == 0) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyAddress"));
			}
		} else if (type.equals("DCM_Server")) {
			nodeType = 4;
			
			if (bmcAddress.length() == 0) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyServerAddress"));
			}
			if (bmcUser.length() == 0) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyServerPort"));
			}
		}
		
		// Derated power is required for server and SNMP types, and is parsed as an integer further
		// down.
		if ((nodeType == 1 || nodeType == 2)
				&& deratedPower.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyDeratedPower"));
		}	
		
		// A BMC key, when given, must parse as an int; "12ab", for example, fails with the
		// not-integer message. A non-empty key then needs confirmation in a kind-1 dialog, and
		// declining throws.
		if (nodeType == 1) {			
			try {
				if (!bmcKey.isEmpty()) {
					Integer.parseInt(bmcKey);	
				}				
			} catch (NumberFormatException e) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.bmcKeyNotInteger"));
			}
			
			if (!bmcKey.isEmpty()) {
				if (!Application.messageDialog(1, Application.MESSAGES.getString("AddDcmNodeComposite.dialog.setBmcKey"), null)) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.clearBmcKey"));
				}				
			}
		} else if (nodeType == 3) {
			// The enclosure port in the user field may be empty; otherwise it must be an integer,
			// so the prefilled "22" or "443" passes.
			try {
				if (!bmcUser.isEmpty()) {
					Integer.parseInt(bmcUser);	
				}								
			} catch (NumberFormatException e) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.portNotInteger"));
			}
		} else if (nodeType == 4) {
			// For a management server, the port, event port and both measurement periods may each
			// be empty; otherwise each must parse as an int, each with its own message.
			try {
				if (!bmcUser.isEmpty()) {
					Integer.parseInt(bmcUser);	
				}								
			} catch (NumberFormatException e) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.serverPortNotInteger"));
			}
			
			try {
				if (!eventHandlerPort.isEmpty()) {
					Integer.parseInt(eventHandlerPort);	
				}								
			} catch (NumberFormatException e) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.eventHandlerPortNotInteger"));
			}
			
			try {
				if (!powerMeasurementPeriod.isEmpty()) {
					Integer.parseInt(powerMeasurementPeriod);	
				}								
			} catch (NumberFormatException e) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.powerMeasurementPeriodNotInteger"));
			}
			
			try {
				if (!thermalMeasurementPeriod.isEmpty()) {
					Integer.parseInt(thermalMeasurementPeriod);	
				}								
			} catch (NumberFormatException e) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.thermalMeasurementPeriodNotInteger"));
			}
		}
		
		// Dimension may be empty or any float Java can parse; for example "1.5" passes and "1,5"
		// fails.
		try {
			if (!dimension.isEmpty()) {
				Float.parseFloat(dimension);
			}		
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.dimensionNotFloat"));
		}
		
		// Nameplate power must be an integer when given. For enclosures and management servers the
		// error names the PDU power limit instead.
		try {
			if (!namePlatePower.isEmpty()) {
				Integer.parseInt(namePlatePower);
			}			
		} catch (NumberFormatException e) {
			if (nodeType == 3 || nodeType == 4) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.pduPowerLimitNotInteger"));
			} else {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.nameplatePowerNotInteger"));
			}			
		}
		
		// Only enclosures may leave this power empty. Every other type parses it unconditionally,
		// so an empty value on a management server fails with the unmanaged-equipment message.
		try {
			if (nodeType == 3) {
				if (!deratedPower.isEmpty()) {
					Integer.parseInt(deratedPower);	
				}
			} else {
				Integer.parseInt(deratedPower);	
			}			
		} catch (NumberFormatException e) {
			if (nodeType == 3 || nodeType == 4) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.unmanagedEquipmentPowerNotInteger"));
			} else {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.deratedPowerNotInteger"));
			}			
		}

		// Created once and then reused, so later calls overwrite only the fields their branch
		// sets.
		if (dcmNode == null) {
			dcmNode = new DcmNode();
		}
		if (dcmEnclosure == null) {
			dcmEnclosure = new DcmEnclosure();
		}
		
		// Server mapping. BMC connectors store address, user, password and key. The in-band OS
		// connector stores inband values. Blade servers store UUID and enclosure address. UCS
		// stores HTTPS address and port, UCS user and password, and the distinguished name. The
		// three power values are stored for all server connectors.
		if (nodeType == 1) {
			if (connectorUName.equals("com.intel.dcm.plugin.Nm15Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Nm20Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Ipmi20Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.dellIdrac6Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.dellIdrac7Plugin")
					|| connectorUName
							.equals("com.intel.dcm.plugin.Dcmi10Plugin")) {				
				dcmNode.setBmcPassword(bmcPasswordText.getText());
				dcmNode.setBmcKey(bmcKey);
				dcmNode.setBmcUser(bmcUser);
				dcmNode.setBmcAddress(bmcAddress);
			} else if (connectorUName.equals("com.intel.dcm.plugin.WMIWindowsPlugin")) {
				dcmNode.setInbandPassword(bmcPassword);
				dcmNode.setInbandUsername(bmcUser);
				dcmNode.setInbandAddress(bmcAddress);
			} else if (connectorUName.equals("com.intel.dcm.plugin.ibmBladePlugin")
					|| connectorUName.equals("com.intel.dcm.plugin.hpBladeServerPlugin")) {
				dcmNode.setUuid(bmcAddress);
				dcmNode.setEnclosureAddress(bmcUser);
			} else if (connectorUName.equals("com.intel.dcm.plugin.DummyPlugin")) {
			} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoUCSPlugin")) {
				dcmNode.setHttpsAddress(bmcAddress);
				dcmNode.setHttpsPort(bmcUser);
				dcmNode.setUcsPassword(bmcPasswordText.getText());
				dcmNode.setUcsUser(eventHandlerAddressText.getText());
				dcmNode.setDistinguishedName(eventHandlerPort);
			}
			dcmNode.setNamePlatePwr(namePlatePower);
			dcmNode.setDeratedPwr(deratedPower);		
			dcmNode.setPowerEstimator(powerEstimator);	
		} else if (nodeType == 2) {			
			dcmNode.setSnmpProtocol(snmpProtocol);
			dcmNode.setSnmpAddress(bmcAddress);
			
			if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")) {
				dcmNode.setSnmpCommunityString(bmcUser);
			} else if (snmpProtocol.equals("V3")) {
				dcmNode.setSnmpProtocol("V3");
				dcmNode.setSnmpUser(bmcUser);
				dcmNode.setSnmpAuthenticationPass(bmcPasswordText.getText());
				dcmNode.setSnmpEncryptionPass(bmcKey);
			}
			
			dcmNode.setNamePlatePwr(namePlatePower);
			dcmNode.setDeratedPwr(deratedPower);
		} else if (nodeType == 3) {
			if (connectorUName.equals("com.intel.dcm.plugin.dellCMCPlugin")) {
				dcmNode.setHttpsAddress(bmcAddress);
				dcmNode.setHttpsPort(bmcUser);
				dcmNode.setHttpBasicPassword(bmcPasswordText.getText());
				dcmNode.setHttpBasicUser(eventHandlerAddressText.getText());
				
				dcmEnclosure.setHttpsAddress(bmcAddress);
				dcmEnclosure.setHttpsPort(bmcUser);
				dcmEnclosure.setHttpBasicPassword(bmcPasswordText.getText());
				dcmEnclosure.setHttpBasicUser(eventHandlerAddressText.getText());
			} else {
				dcmNode.setSshAddress(bmcAddress);
				dcmNode.setSshPort(bmcUser);
				dcmNode.setSshPassword(bmcPasswordText.getText());
				dcmNode.setSshUser(eventHandlerAddressText.getText());
				
				dcmEnclosure.setSshAddress(bmcAddress);
				dcmEnclosure.setSshPort(bmcUser);
				dcmEnclosure.setSshPassword(bmcPasswordText.getText());
				dcmEnclosure.setSshUser(eventHandlerAddressText.getText());
			}
			
			// On the node, enclosure power values go into the PDU-limit and unmanaged-power
			// fields. The enclosure object stores only the unmanaged power.
			dcmNode.setPduPowerLimit(namePlatePower);
			dcmNode.setUnmanagedEquipmentPower(deratedPower);
			dcmNode.setEnableTls(enableTlsButton.getSelection());
			
			dcmEnclosure.setNameplatePwrUnmngdEqpmnt(deratedPower);
		} else if (nodeType == 4) {
			dcmNode.setDcmServerAddress(bmcAddress);
			dcmNode.setDcmServerPort(bmcUser);
			dcmNode.setEventHandlerAddress(eventHandlerAddressText.getText());
			dcmNode.setEventHandlerPort(eventHandlerPort);
			
			dcmNode.setPowerMeasurementPeriod(powerMeasurementPeriod);
			dcmNode.setThermalMeasurementPeriod(thermalMeasurementPeriod);
			dcmNode.setPduPowerLimit(namePlatePower);
			dcmNode.setUnmanagedEquipmentPower(deratedPower);
			dcmNode.setEnableTls(enableTlsButton.getSelection());
		}
		
		dcmNode.setName(name);
		dcmEnclosure.setName(name);

		// The entity type is stored as the value ArrayUtility.getIndex gives for the type within
		// EntityType.values(). setSelectedEntity reads it back by indexing EntityType.values().
		// Both objects get the same type and connector names.
		EntityType filterType = EntityType.NODE;
		if (nodeType == 3) {
			filterType = EntityType.ENCLOSURE;
			dcmNode.setPowerEstimator(powerEstimator);
			dcmEnclosure.setPwrEstimator(powerEstimator);
		} else if (nodeType == 4) {
			filterType = EntityType.DCM_SERVER;
		}
		dcmNode.setType(ArrayUtility.getIndex(EntityType.values(), filterType));
		dcmNode.setConnectorUName(connectorUName);
		dcmNode.setConnectorDName(connectorNameCombo.getText());
		dcmNode.setLocation(location);
		dcmNode.setDimension(dimension);
		dcmNode.setDescription(descriptionText.getText());
		
		dcmNode.setHardCapping(hardCappingButton.getSelection());
		
		dcmEnclosure.setType(ArrayUtility.getIndex(EntityType.values(), filterType));
		dcmEnclosure.setConnectorUName(connectorUName);
		dcmEnclosure.setConnectorDName(connectorNameCombo.getText());
		dcmEnclosure.setDimension(dimension);
		dcmEnclosure.setDescription(descriptionText.getText());
		
		// Both flags are read here so the progress runnable sees the state at the moment of
		// saving.
		forceAddition = yesButton.getSelection();
		clearPolicies = clearNodePoliciesButton.getSelection();
		// With no management servers, both objects get id -2. Otherwise the chosen name is matched
		// to a server id. When the central-server entry is chosen, no name matches and the id
		// fields keep whatever they already held.
		if (dcmServers.size() == 0) {
			dcmNode.setManagementDcmServerId(-2);
			dcmEnclosure.setManagementDcmServerId(-2);
		} else {
			String dcmServerName = managementDcmServerCombo.getText();
			
			for (INode dcmServer : dcmServers) {
				if (dcmServerName.equals(dcmServer.getName())) {					
					dcmNode.setManagementDcmServerId((int)dcmServer.getId());
					dcmEnclosure.setManagementDcmServerId((int)dcmServer.getId());
				}
			}
		}		
	}
}
