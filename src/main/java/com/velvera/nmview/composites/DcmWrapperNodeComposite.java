/*
 * Builds an SWT form for adding or editing a managed entity (server, UPS, PDU, enclosure, network
 * device or management server) and turns the form into a DcmNode or DcmEnclosure that is sent to
 * the back end. One fixed set of text fields is reused for every kind of entity. typeChanged,
 * connectorNameChanged and protocolChanged relabel, show, hide and clear those fields to fit the
 * chosen type, connector and SNMP version. setDcmCommander must run first, since it loads the
 * connector list and installs the type listener; setSelectedEntity then picks add or edit mode and
 * may load an entity into the form. save calls validateInput to check the fields and fill the
 * shared dcmNode and dcmEnclosure, then runs an add or update task through Application.progress.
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
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.ActivateSWFRUTitleAreaDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The whole content sits in one scrolled child laid out as a two-column grid, with a label on the
 * left and an input on the right. No GridData here sets exclude, so a hidden widget keeps its grid
 * cell instead of freeing it.
 */
public class DcmWrapperNodeComposite extends Composite {
	
	private Text descriptionText;
	private Text namePlatePowerText;
	private Text deratedPowerText;
	private Text powerEstimatorText;
	private Text locationText;
	/**
	 * Holds the BMC password, OS password, SNMP V3 authentication password, SSH or HTTP basic
	 * password, or the value stored through setUcsPassword, depending on the connector.
	 * validateInput and save read it under each of those meanings.
	 */
	private Text bmcPasswordText;
	/**
	 * Holds the BMC key for server connectors or the SNMP V3 encryption password. For servers,
	 * validateInput accepts only integer text or an empty field here.
	 */
	private Text bmcKeyText;
	private Text dimensionText;
	/**
	 * Reused as the BMC or OS user, SNMP community or V3 user, SSH, HTTPS or management server
	 * port, or the enclosure address for blade servers. The connector branches prefill 22 or 443
	 * here where the row holds a port.
	 */
	private Text bmcUserText;
	/**
	 * Reused as the BMC, OS, SNMP, SSH, HTTPS or management server address, or as the UUID for
	 * blade servers, depending on the connector chosen.
	 */
	private Text bmcAddressText;
	private Text nameText;
	/**
	 * Reused as the event handler address for management servers, the SSH or HTTP basic user for
	 * enclosures, and the user stored through setUcsUser for one server connector.
	 */
	private Text eventHandlerAddressText;
	/**
	 * Holds the event handler port for management servers and the distinguished name for the
	 * connector stored through setDistinguishedName. validateInput therefore reads this one field
	 * into both distinguishedName and eventHandlerPort.
	 */
	private Text eventHandlerPortText;
	private Text powerMeasurementPeriodText;
	private Text thermalMeasurementPeriodText;
	/**
	 * These items are compared as exact text by typeChanged, validateInput and setSelectedEntity.
	 * typeChanged also matches them case-insensitively against ConnectorInfo.getType, so renaming
	 * an item needs the same change in all those places.
	 */
	private Combo typeCombo;
	/**
	 * Holds the display names of the connectors for the current type. Item i corresponds to
	 * connectorUNames[i], which validateInput uses to get the internal connector name.
	 */
	private Combo connectorNameCombo;
	/**
	 * Filled by connectorNameChanged with the SNMP versions allowed for the chosen connector. It
	 * is left empty for connectors that appear in none of its lists.
	 */
	private Combo snmpProtocolCombo;
	/**
	 * Item 0 is the central server entry added by the constructor. setDcmCommander appends one
	 * item per management server name, and validateInput maps the chosen name back to a server id.
	 */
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
	/**
	 * Created in setDcmCommander. setDcmCommander and setSelectedEntity also invoke it directly
	 * with a null event to rerun typeChanged; the listener ignores its event argument.
	 */
	private SelectionListener typeComboSelectionListener;
	/**
	 * The entity handed to setSelectedEntity. In edit mode it is the node or enclosure being
	 * edited. In add mode it may be a DcmGroup, which save joins the new entity to when the
	 * group's id is positive.
	 */
	private INode selectedEntity;
	/**
	 * Copied from the yes radio button by validateInput, then passed to addDcmEntity or
	 * updateEntity by the task that save builds.
	 */
	private boolean forceAddition;
	/**
	 * Copied from the clear policies check box by validateInput. When it is true, the add task
	 * clears the policies of the new entity.
	 */
	private boolean clearPolicies;
	/**
	 * Set to true by the add task right after addDcmEntity returns. The update task never sets it.
	 */
	private boolean added = false;
	/**
	 * Connector descriptions from the model, loaded by setDcmCommander. typeChanged filters them
	 * by type to fill the connector combo.
	 */
	private ConnectorInfo[] connectorInfo;
	private String[] connectorUNames;
	/**
	 * Set by setDcmCommander. It supplies the model, the wait object used for progress, and the
	 * update, association and policy calls that save uses.
	 */
	private DcmCommander dcmCommander;
	/**
	 * Created by validateInput on its first call and reused afterwards. A field set by an earlier
	 * attempt keeps its value when a later attempt takes a branch that does not set it. save
	 * copies this object into a fresh node.
	 */
	private DcmNode dcmNode;
	/**
	 * Filled by validateInput alongside dcmNode; save builds its request from it only for the
	 * dummy enclosure connector.
	 */
	private DcmEnclosure dcmEnclosure;
	/**
	 * Management servers taken from the model by setDcmCommander. They fill
	 * managementDcmServerCombo and map a server id to its name and back.
	 */
	private List<INode> dcmServers;
	/**
	 * Mode chosen by setSelectedEntity. With 0 the form starts empty. save treats 0 and 1 as
	 * adding and any other value as updating, and openActivateSWFRU treats 2 specially for nodes.
	 */
	private int action = 0;
	/**
	 * A copy of what the add task sent, carrying the id returned by addDcmEntity. It stays null
	 * until an add finishes.
	 */
	private INode addedNode;
	/**
	 * Set through setSpmWeb. The add task calls addDcmEntity on it, so it must be set before save
	 * runs in add mode.
	 */
	private SpmWeb spmWeb;
	
	
	/**
	 * Creates every widget once, in label-and-field pairs so the two-column grid lines up. Later,
	 * typeChanged and the connector and protocol handlers adjust visibility and labels. The type
	 * listener is not attached here because typeChanged needs the connector list that
	 * setDcmCommander loads.
	 */
	public DcmWrapperNodeComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		// The scrolled composite holds a single child, and the form is laid out inside that child.
		// This lets the whole form scroll when the window is smaller than the form.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		child.setLayout(gridLayout);
		
		Label nameLabel = new Label(child, SWT.NONE);
		nameLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.nameLabel.text"));
		
		nameText = new Text(child, SWT.BORDER);
		GridData gd_nameText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nameText.setLayoutData(gd_nameText);
		
		Label typeLabel = new Label(child, SWT.NONE);
		typeLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.typeLabel.text"));
		
		typeCombo = new Combo(child, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Index 0, Server, is selected at start. setDcmCommander then fires typeChanged so the
		// connector list matches this type.
		typeCombo.setItems(new String[] {"Server", "UPS", "PDU", "ENCLOSURE","Network Device", "DCM_Server"});
		typeCombo.select(0);
		
		Label connectorNameLabel = new Label(child, SWT.NONE);
		connectorNameLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.connectorNameLabel.text"));
		
		connectorNameCombo = new Combo(child, SWT.READ_ONLY);
		connectorNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		connectorNameCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// connectorNameChanged refills the SNMP version list and selects its first entry.
			// protocolChanged then runs with that entry to relabel the user, password and key
			// rows. For a connector without SNMP the list is empty, so protocolChanged matches no
			// branch and only re-lays out the form.
			public void widgetSelected(SelectionEvent e) {
				connectorNameChanged(connectorNameCombo.getText());
				protocolChanged(snmpProtocolCombo.getText());
			}
			
		});
		
		Label managementDcmServerLabel = new Label(child, SWT.NONE);
		managementDcmServerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.managementDcmServerLabel.text"));
		
		managementDcmServerCombo = new Combo(child, SWT.READ_ONLY);
		managementDcmServerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The label for the local server choice. Unless a management server has the same name,
		// validateInput matches no server for it and leaves the stored server id unchanged.
		managementDcmServerCombo.add(Application.MESSAGES.getString("common.centralServer"));
		managementDcmServerCombo.select(0);
			
		snmpProtocolLabel = new Label(child, SWT.NONE);
		snmpProtocolLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.snmpProtocolLabel.text"));
		
		snmpProtocolCombo = new Combo(child, SWT.READ_ONLY);
		snmpProtocolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		snmpProtocolCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				protocolChanged(snmpProtocolCombo.getText());
			}
			
		});
		
		bmcAddressLabel = new Label(child, SWT.NONE);
		bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcAddressLabel.text"));
		
		bmcAddressText = new Text(child, SWT.BORDER);
		GridData gd_bmcAddressText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		bmcAddressText.setLayoutData(gd_bmcAddressText);
		
		bmcUserLabel = new Label(child, SWT.NONE);
		bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcUserLabel.text"));
		
		bmcUserText = new Text(child, SWT.BORDER);
		GridData gd_bmcUserText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		bmcUserText.setLayoutData(gd_bmcUserText);
		
		bmcPasswordLabel = new Label(child, SWT.NONE);
		bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));
		
		// Both secret fields use SWT.PASSWORD, so typed characters are masked.
		bmcPasswordText = new Text(child, SWT.PASSWORD | SWT.BORDER);
		GridData gd_bmcPasswordText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		bmcPasswordText.setLayoutData(gd_bmcPasswordText);
		
		bmcKeyLabel = new Label(child, SWT.NONE);
		bmcKeyLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcKeyLabel.text"));
		
		bmcKeyText = new Text(child, SWT.PASSWORD | SWT.BORDER);
		bmcKeyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		eventHandlerAddressLabel = new Label(child, SWT.NONE);
		eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.eventHandlerAddressLabel.text"));
		
		eventHandlerAddressText = new Text(child, SWT.BORDER);
		eventHandlerAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		eventHandlerPortLabel = new Label(child, SWT.NONE);
		eventHandlerPortLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.eventHandlerPortLabel.text"));
		
		eventHandlerPortText = new Text(child, SWT.BORDER);
		eventHandlerPortText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		enableTlsLabel = new Label(child, SWT.NONE);
		enableTlsLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.enableTlsLabel.text"));

		enableTlsButton = new Button(child, SWT.CHECK);
		// TLS starts checked. Its row is shown only by the management server branch of
		// typeChanged, and setSelectedEntity overwrites the value from a loaded management server.
		enableTlsButton.setSelection(true);
		
		powerMeasurementPeriodLabel = new Label(child, SWT.NONE);
		powerMeasurementPeriodLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.powerMeasurementPeriodLabel.text"));
		
		powerMeasurementPeriodText = new Text(child, SWT.BORDER);
		powerMeasurementPeriodText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		thermalMeasurementPeriodLabel = new Label(child, SWT.NONE);
		thermalMeasurementPeriodLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.thermalMeasurementPeriodLabel.text"));
		
		thermalMeasurementPeriodText = new Text(child, SWT.BORDER);
		thermalMeasurementPeriodText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		locationLabel = new Label(child, SWT.NONE);
		locationLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.locationLabel.text"));
		
		locationText = new Text(child, SWT.BORDER);
		GridData gd_locationText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		locationText.setLayoutData(gd_locationText);
		
		Label dimensionLabel = new Label(child, SWT.NONE);
		dimensionLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.dimensionLabel.text"));
		
		dimensionText = new Text(child, SWT.BORDER);
		GridData gd_dimensionText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dimensionText.setLayoutData(gd_dimensionText);
				
		namePlatePowerLabel = new Label(child, SWT.NONE);
		namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.namePlatePowerLabel.text"));

		namePlatePowerText = new Text(child, SWT.BORDER);
		GridData gd_maxPowerCapabilityText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		namePlatePowerText.setLayoutData(gd_maxPowerCapabilityText);
		
		deratedPowerLabel = new Label(child, SWT.NONE);
		deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.deratedPowerLabel.text"));
		
		deratedPowerText = new Text(child, SWT.BORDER);
		GridData gd_minPowerCapabilityText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		deratedPowerText.setLayoutData(gd_minPowerCapabilityText);
		
		powerEstimatorLabel = new Label(child, SWT.NONE);
		powerEstimatorLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.powerEstimatorLabel.text"));
		
		powerEstimatorText = new Text(child, SWT.BORDER);
		powerEstimatorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label descriptionLabel = new Label(child, SWT.NONE);
		descriptionLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.descriptionLabel.text"));
		
		// Multi-line with a vertical scroll bar and a height hint of 57 pixels. Long descriptions
		// scroll inside the field instead of growing the form.
		descriptionText = new Text(child, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData gd_descriptionText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_descriptionText.heightHint = 57;
		descriptionText.setLayoutData(gd_descriptionText);
		
		// An empty label fills the left cell so the hard capping box sits in the right column.
		new Label(child, SWT.NONE);
		
		Composite hardCappingComposite = new Composite(child, SWT.NONE);
		hardCappingComposite.setLayout(new RowLayout());
		
		hardCappingButton = new Button(hardCappingComposite, SWT.CHECK);
		// Starts selected. validateInput stores its state for every type, whether the row is shown
		// or not.
		hardCappingButton.setSelection(true);
		
		hardCappingLabel = new Label(hardCappingComposite, SWT.NONE);
		hardCappingLabel.setToolTipText(Application.MESSAGES.getString("AddDcmNodeComposite.hardCappingLabel.toolTipText"));
		hardCappingLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.hardCappingLabel.text"));
		
		// The force addition question has a label on the left and a yes/no radio pair on the
		// right. The two radios share one parent composite, so SWT makes selecting one clear the
		// other.
		Label forceAdditionLabel = new Label(child, SWT.NONE);
		forceAdditionLabel.setToolTipText(Application.MESSAGES.getString("AddDcmNodeComposite.forceAdditionLabel.toolTipText"));
		forceAdditionLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.forceAdditionLabel.text"));
		
		Composite composite = new Composite(child, SWT.NONE);
		composite.setLayout(new RowLayout());
		
		yesButton = new Button(composite, SWT.RADIO);
		yesButton.setToolTipText(Application.MESSAGES.getString("AddDcmNodeComposite.yesButton.toolTipText"));
		yesButton.setText(Application.MESSAGES.getString("AddDcmNodeComposite.yesButton.text"));
		
		noButton = new Button(composite, SWT.RADIO);
		// No is the default, so forceAddition stays false unless the user picks yes.
		noButton.setSelection(true);
		noButton.setText(Application.MESSAGES.getString("AddDcmNodeComposite.noButton.text"));
		
		// Another empty label keeps the clear policies box in the right column.
		new Label(child, SWT.NONE);
		
		Composite clearNodePoliciesComposite = new Composite(child, SWT.NONE);
		clearNodePoliciesComposite.setLayout(new RowLayout());
		
		// Unchecked by default. setSelectedEntity hides it when an existing entity is loaded, so
		// it only takes effect when adding.
		clearNodePoliciesButton = new Button(clearNodePoliciesComposite, SWT.CHECK);
		
		clearNodePoliciesLabel = new Label(clearNodePoliciesComposite, SWT.NONE);
		clearNodePoliciesLabel.setToolTipText(Application.MESSAGES.getString("AddDcmNodeComposite.clearNodePoliciesLabel.toolTipText"));
		clearNodePoliciesLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.clearNodePoliciesLabel.text"));
		
		sc.setContent(child);
		// The minimum size is computed once, after all widgets exist, so the scroll range covers
		// the full form including rows that start hidden.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Expanding both ways lets the child fill the viewport when the window is larger than the
		// minimum size.
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}
	
	/**
	 * The type must be set before the connector, because typeChanged rebuilds the connector list
	 * and selects its first entry, which would replace a connector set earlier. typeCombo.setText
	 * comes first because typeChanged filters connectors by the combo text, not by its argument.
	 * Example: with type UPS, only UPS connectors are listed; then the given name is selected and
	 * the rows are relabeled for it.
	 */
	public void changeTypeConnector(String type, String connector){
		typeCombo.setText(type);
		typeChanged(type);
		connectorNameCombo.setText(connector);
		connectorNameChanged(connector);
	}
	
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Adapts the form to one connector display name, compared exactly except where
	 * equalsIgnoreCase is used. It fills the SNMP version list, then shows, hides, relabels and
	 * clears the address, user, password, key and event handler rows. It does not apply the SNMP
	 * version labels itself; callers run protocolChanged afterwards where needed. A name that
	 * matches no branch changes only the version list and hard capping.
	 */
	private void connectorNameChanged(String connectorName){

		// The list is rebuilt on each call. The SNMP connectors named below get one, two or three
		// versions; any other connector leaves it empty.
		snmpProtocolCombo.removeAll();
		
		if (connectorName.equals("ServerTech PDU")){
			snmpProtocolCombo.add("V2C");
		} else if (connectorName.equals("EMERSON UPS") || connectorName.equals("EATON UPS") ||
				   connectorName.equals("DELL UPS") || connectorName.equals("EMERSON PDU") ||
				   connectorName.equals("EATON PDU") ){
			snmpProtocolCombo.add("V1");
		} else if (connectorName.equals("APC UPS") || connectorName.equals("AVOCENT PDU") || connectorName.equals("CISCO Switch")){
			snmpProtocolCombo.add("V1");
			snmpProtocolCombo.add("V2");
			snmpProtocolCombo.add("V3");
		} else if (connectorName.equals("APC PDU") || connectorName.equals("DELL PDU")){
			snmpProtocolCombo.add("V1");
			snmpProtocolCombo.add("V3");
		}
		
		// Selects the first version, for example V1 for a connector that offers V1 and V3. With an
		// empty list, nothing is selected.
		snmpProtocolCombo.select(0);

		// Hidden here for every connector, and shown again only for Node Manager 3.0 and
		// Velvera Node Manager.
		hardCappingLabel.setVisible(false);
		hardCappingButton.setVisible(false);
		
		if (connectorName.equals("Intel(R) Intelligent Power Node Manager V1.5") ||
				connectorName.equals("Intel(R) Intelligent Power Node Manager V2.0") ||
				connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0") ||
				connectorName.equals("Velvera Node Manager") ||
				connectorName.equals("IPMI 2.0 Node Connector") ||
				connectorName.equalsIgnoreCase("DELL iDRAC 6 Server") ||
				connectorName.equalsIgnoreCase("DELL iDRAC 7 Server") ||
				connectorName.equals("Data Center Manageability Interface") ||
				connectorName.equals("WMI Windows")){
			
			// The in-band OS connector reuses the BMC rows for the OS address, user and password.
			// It has no key, so the key row is hidden.
			if (connectorName.equals("WMI Windows")){
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osAddressLabel.text"));
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osUserLabel.text"));
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osPasswordLabel.text"));
				bmcKeyLabel.setVisible(false);
				bmcKeyText.setVisible(false);
			} else {
				if (connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0") ||
						connectorName.equals("Velvera Node Manager")){
					hardCappingLabel.setVisible(true);
					hardCappingButton.setVisible(true);
				}
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcAddressLabel.text"));
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcUserLabel.text"));
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));
				bmcKeyLabel.setVisible(true);
				bmcKeyText.setVisible(true);
			}
			// Every server connector in this branch shows and clears the address, user and
			// password rows. It also hides the event handler rows, which other connectors use.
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
			eventHandlerAddressText.setVisible(false);
			eventHandlerAddressLabel.setVisible(false);
			eventHandlerPortText.setVisible(false);
			eventHandlerPortLabel.setVisible(false);
		} else if (connectorName.equals("IBM Blade") || connectorName.equals("HP Blade Server")){
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);
			// For blade servers the address row holds the UUID and the user row holds the
			// enclosure address. validateInput stores these through setUuid and
			// setEnclosureAddress; password and key are not used.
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
		} else if (connectorName.equals("IBM AMM") || connectorName.equals("HP Blade OA")) {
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
			namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.pduPowerLimit"));
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.unmanagedEquipmentPower"));
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);
	
			// Both inner branches apply the same four labels.
			if (connectorName.equals("IBM AMM")){
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshAddress"));
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPort"));
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPassword"));
				eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshUser"));
			} else if (connectorName.equals("HP Blade OA")){
				bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshAddress"));
				bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPort"));
				bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshPassword"));
				eventHandlerAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.sshUser"));
			}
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
			// The hidden port row still holds 443. validateInput parses it as the enclosure port
			// and stores it through setSshPort, since this connector takes the SSH branch there.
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
		} else if (connectorName.equals("IBM Blade") || connectorName.equals("HP Blade Server")){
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
		}
	}
	
	/**
	 * Returns null until the add task in save has run. An update task does not change it.
	 */
	public INode getAddedNode() {
		return addedNode;
	}

	public INode getSelectedEntity() {
		return selectedEntity;
	}

	/**
	 * Becomes true right after addDcmEntity returns in the add task. This happens before the group
	 * association and policy clearing in that task run.
	 */
	public boolean isAdded() {
		return added;
	}

	/**
	 * Opens the activation dialog for the address and user currently in the form. create() builds
	 * the dialog's shell and contents before setBMC and isCanOpen are called. With action 2 and a
	 * loaded DcmNode, the password comes from the node's getSwPassword instead of the password
	 * row. The dialog opens only if isCanOpen reports true after setBMC.
	 */
	public void openActivateSWFRU(){

		final ActivateSWFRUTitleAreaDialog activateSWFRUTitleAreaDialog
			= new ActivateSWFRUTitleAreaDialog(getShell());

		activateSWFRUTitleAreaDialog.create();

		if (action == 2 && selectedEntity instanceof DcmNode) {
			activateSWFRUTitleAreaDialog.setBMC(this.bmcAddressText.getText(), this.bmcUserText.getText(),
					((DcmNode)selectedEntity).getSwPassword());
		}
		else {
			activateSWFRUTitleAreaDialog.setBMC(this.bmcAddressText.getText(), this.bmcUserText.getText(), this.bmcPasswordText.getText());
		}
		if (! activateSWFRUTitleAreaDialog.isCanOpen()) {
			return;
		}
		activateSWFRUTitleAreaDialog.open();
	}
	
	/**
	 * Relabels the user, password and key rows for one SNMP version. V1, V2 and V2C use only a
	 * community string in the user row; V3 adds authentication and encryption passwords in the
	 * password and key rows. Each branch clears the rows it relabels, so values must be written
	 * after this call, as setSelectedEntity does. Any other text, including the empty text of an
	 * empty list, only re-lays out the form.
	 */
	private void protocolChanged(String protocol){
		if (protocol.equals("V1") || protocol.equals("V2") || protocol.equals("V2C")){
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.snmpCommunity"));
			bmcUserText.setText("");
			bmcPasswordLabel.setVisible(false);
			bmcPasswordText.setVisible(false);
			bmcKeyLabel.setVisible(false);
			bmcKeyText.setVisible(false);
		} else if (protocol.equals("V3")){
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
		// Laying out the parent of the key field, which is the scrolled child, refreshes the grid
		// after rows were shown or hidden.
		bmcKeyText.getParent().layout();
	}
	
	/**
	 * Runs validateInput first. Its exceptions, and those from the license checks below, are
	 * thrown before any task is built and reach the caller. The chosen task then runs through
	 * Application.progress.
	 */
	public void save() throws Exception{
		
		validateInput();
		DcmNode node = new DcmNode();
		DcmEnclosure enclosure = new DcmEnclosure();
		
		// When editing, the fresh objects start as copies of the selected entity. This lets the id
		// and IPMI cipher suite be saved before the form data is copied over. When adding, they
		// start empty.
		if (action == 2){
			if (selectedEntity instanceof DcmNode) {
				node.copy(selectedEntity);
			}else if (selectedEntity instanceof DcmEnclosure) {
				enclosure.copy(selectedEntity);
			}
		}
		
		// copy(dcmNode) replaces the node with the form data, so the id and IPMI cipher suite are
		// saved first and restored afterwards. Example: editing node 17 still sends id 17; adding
		// sends the id a new DcmNode starts with.
		long id = node.getId();
		String ipmiCipherSuite = node.getIpmiCipherSuite();
		node.copy(dcmNode);
		node.setId(id);
		node.setIpmiCipherSuite(ipmiCipherSuite);
		
		// Capability, status, policy status, MAC, power limit, firmware and GUID values are not
		// edited in the form, so they are cleared before the node is sent.
		node.setCapabilities(null);
		node.setNodeStatus(null);
		node.setNodePolicyStatus(null);
		node.setBmcMacAddress(null);
		node.setNodePowerLimit(null);
		node.setFwVersion(null);
		node.setBmcGuid(null);
		
		// For the dummy enclosure the request is an enclosure rather than a node. It starts from
		// dcmEnclosure and keeps the saved id. It takes the name, connector names, description,
		// management server, dimension and unmanaged power from dcmNode, which validateInput
		// filled from the same form values.
		if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
			id = enclosure.getId();
			enclosure.copy(dcmEnclosure);
			
			// The type is stored as the index of ENCLOSURE in EntityType.values(). This is the
			// same form validateInput writes and setSelectedEntity reads back.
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
		
		// Each task below clears this wait object's control and hands it its progress monitor
		// before calling the back end.
		final NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		IRunnableWithProgress rwp;
		// Adding: every connector except the dummy enclosure gets a license check before the task
		// is built. If isSWFRUSupported accepts the BMC login, checkSWProductKey must also pass or
		// the add is refused. Otherwise the add is refused when overLicenseLimitMonitorNodes
		// reports the limit reached. The customized info is SecretUtility.aESEncrypt of the BMC
		// address bytes and password, followed by ",0" in the first case and ",-1" in the second.
		if (action == 0 || action == 1){
			if (!dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
				if (Application.isSWFRUSupported(node.getBmcAddress(), node.getBmcUser(), node.getBmcPassword())){
					if (!Application.checkSWProductKey(node.getBmcAddress(), node.getBmcUser(), node.getBmcPassword())) {
						throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));
					}
					node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), node.getBmcPassword()) + ",0");
				} else {
					if (Application.overLicenseLimitMonitorNodes(dcmCommander)){
						throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));
					}
					node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), node.getBmcPassword()) + ",-1");
				}
			}
			// The add task sends the enclosure or node through spmWeb.addDcmEntity and keeps a
			// copy with the returned id in addedNode. It then marks added, joins a selected group
			// and clears policies if asked. The anonymous class captures the node and enclosure
			// locals, so they are not reassigned after this point.
			rwp = new IRunnableWithProgress() {
				
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
					
					progress.beginTask(Application.MESSAGES.getString("AddDcmNodeComposite.progressMonitor.addNode"), IProgressMonitor.UNKNOWN);
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);
					
					int addEntityId = 0;
					if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
						
						enclosure.setType(ArrayUtility.getIndex(EntityType.values(), EntityType.ENCLOSURE));
						// Example: an estimator field holding 12 is sent as PSUEstimator:12.
						enclosure.setPwrEstimator("PSUEstimator:" + dcmNode.getPowerEstimator());
						addEntityId = spmWeb.addDcmEntity(enclosure, forceAddition);
						
						addedNode = new DcmEnclosure();
						enclosure.setId(addEntityId);
						((DcmEnclosure)addedNode).copy(enclosure);
					} else {
						addEntityId = spmWeb.addDcmEntity(node, forceAddition);
						
						addedNode = new DcmNode();
						node.setId(addEntityId);
						((DcmNode)addedNode).copy(node);
					}
					
					added = true;
					// Only a selected DcmGroup with a positive id gets the association. Any other
					// selected entity, or a group with id 0 or less, is skipped here.
					if (selectedEntity instanceof DcmGroup && selectedEntity.getId() > 0){
						dcmCommander.associateEntity((int)selectedEntity.getId(), addEntityId, false);
					}
					if (clearPolicies){
						dcmCommander.clearNodePolicies(addEntityId, false);
					}
					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};
		} else {
			
			// Updating: the password from the form is written onto the selected DcmNode itself and
			// then used for the license checks. Unlike the add path, a failed product key check
			// does not refuse the update. It only sets the suffix of the customized info to ",1"
			// instead of ",0"; ",-1" marks a BMC for which isSWFRUSupported is false.
			String bmcPw = this.bmcPasswordText.getText();
			if(selectedEntity instanceof DcmNode) {
				((DcmNode)selectedEntity).setBmcPassword(bmcPw);
			}			
			if (!dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
				if (Application.isSWFRUSupported(node.getBmcAddress(), node.getBmcUser(), bmcPw)){
					if (Application.checkSWProductKey(node.getBmcAddress(), node.getBmcUser(), bmcPw)) {
						node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), bmcPw) + ",0");
					} else {							
						node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), bmcPw) + ",1");
					}
				} else {
					node.setCustomizedInfo(SecretUtility.aESEncrypt(node.getBmcAddress().getBytes(), bmcPw) + ",-1");
				}
			}
			
			rwp = new IRunnableWithProgress() {
				
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
					
					progress.beginTask(Application.MESSAGES.getString("AddDcmNodeComposite.progressMonitor.updateNode"), IProgressMonitor.UNKNOWN);
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);
					// updateEntity sends the object with the back-end fields cleared. Afterwards
					// the capabilities, and for nodes also the status, policy status, MAC and
					// power limit, are copied from the selected entity onto the local object. The
					// casts rely on selectedEntity being a DcmEnclosure for the dummy enclosure
					// and a DcmNode otherwise.
					if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
						dcmCommander.updateEntity(enclosure, forceAddition, false);
						enclosure.setCapabilities(((DcmEnclosure) selectedEntity).getCapabilities());
					} else {
						dcmCommander.updateEntity(node, forceAddition, false);
						node.setCapabilities(((DcmNode) selectedEntity).getCapabilities());
						node.setNodeStatus(((DcmNode) selectedEntity).getNodeStatus());
						node.setNodePolicyStatus(((DcmNode) selectedEntity).getNodePolicyStatus());
						node.setBmcMacAddress(((DcmNode) selectedEntity).getBmcMacAddress());
						node.setNodePowerLimit(((DcmNode) selectedEntity).getNodePowerLimit());
					}
					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};
		}
		
		// Hands the chosen task to Application.progress as an IRunnableWithProgress, which reports
		// to the monitor passed in.
		Application.progress(rwp);
	}

	/**
	 * Must be called before setSelectedEntity, changeTypeConnector or save. It loads the connector
	 * list and management servers from the commander's model and installs the type listener. Each
	 * call appends the server names and adds a listener again.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;

		connectorInfo = ((DcmModel)dcmCommander.getDcmView().getModel()).getConnectorList();
		// When the model reports no connector list, the composite is disposed.
		if (connectorInfo == null) {
			dispose();
		}
		dcmServers = Application.getDcmServer(((DcmModel)dcmCommander.getDcmView().getModel()).getEntities());
		for (INode node : dcmServers){
			managementDcmServerCombo.add(node.getName());
		}
		typeComboSelectionListener = new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				typeChanged(typeCombo.getText());
			}
		};
		typeCombo.addSelectionListener(typeComboSelectionListener);
		// Fires the listener once with a null event so the connector list and the rows match the
		// initially selected type, Server.
		typeComboSelectionListener.widgetSelected(null);
	}
	
	public void setModelName(String model){
	}

	/**
	 * Writes the given id as decimal text into the estimator field; for example, 42 becomes "42".
	 * validateInput later stores the field text unchanged.
	 */
	public void setpowerEstimatorNodeId(int nodeId) {
		this.powerEstimatorText.setText(String.valueOf(nodeId));
	}

	/**
	 * Fills the form from an existing entity. Each branch sets the type, then the connector, then
	 * the SNMP protocol, and only then the field values. typeChanged, connectorNameChanged and
	 * protocolChanged clear the fields they relabel, so any other order loses values. With action
	 * 0 nothing is loaded, and the form starts on Velvera Node Manager.
	 */
	public void setSelectedEntity(INode entity, int action) {
		// Both values are kept for use by save and openActivateSWFRU. setDcmCommander must already
		// have run, because the branches below use the type listener and the server list.
		this.selectedEntity = entity;
		this.action = action;
		
		// Add mode: only the default connector is selected and its rows relabeled. typeChanged has
		// already run for the Server type from setDcmCommander.
		if (action == 0){
			connectorNameCombo.setText("Velvera Node Manager");
			connectorNameChanged("Velvera Node Manager");
		} else if (entity instanceof DcmNode){
			DcmNode node = (DcmNode)entity;
		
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
			
			// Policies can only be cleared when adding, so the option is hidden for an existing
			// entity.
			clearNodePoliciesLabel.setVisible(false);
			clearNodePoliciesButton.setVisible(false);
			
			nameText.setText(node.getName());
			// Type, connector and management server are shown for an existing entity but cannot be
			// changed.
			typeCombo.setEnabled(false);
			// Runs typeChanged for whatever type the combo shows now. The branches below then set
			// the real type and run typeChanged again.
			typeComboSelectionListener.widgetSelected(null);
			connectorNameCombo.setEnabled(false);
			
			// A positive id selects the server with that id, by name. An id of 0 or less shows the
			// central server entry, and an id matching no server leaves the combo as it was.
			if (managementDcmServerId > 0){
				for (INode server : dcmServers){
					if (managementDcmServerId == server.getId()){
						managementDcmServerCombo.setText(server.getName());
					}
				}
			} else {
				managementDcmServerCombo.setText(Application.MESSAGES.getString("common.centralServer"));
			}
			managementDcmServerCombo.setEnabled(false);
			
			// The stored type is an index into EntityType.values(), matching the index
			// validateInput writes with ArrayUtility.getIndex.
			EntityType entityType = EntityType.values()[node.getType()];
			
			String connectorUName = node.getConnectorUName();
			
			// Node entities are split by internal connector name. Each branch sets the type, then
			// the connector, then fills the reused rows with the values that connector stores.
			if (entityType.equals(EntityType.NODE)) {
				if (connectorUName.equals("com.intel.dcm.plugin.Nm15Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Nm20Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Ipmi20Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.dellIdrac6Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.dellIdrac7Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.Dcmi10Plugin")
					|| connectorUName.equals("com.intel.dcm.plugin.WMIWindowsPlugin")) {
					typeCombo.setText("Server");
					this.typeChanged("Server");
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());

					// The OS connector reads the in-band address, user and password into the
					// address, user and password rows.
					if (connectorUName.equals("com.intel.dcm.plugin.WMIWindowsPlugin")){
						bmcAddressText.setText(node.getInbandAddress());
						bmcUserText.setText(osUser == null?"":osUser);
						bmcPasswordText.setText(osPass == null?"":osPass);
					} else {
						// For the two connectors that show hard capping, the stored flag is
						// loaded, but action 1 forces it back to selected.
						if (connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin")
								|| connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin")){
							hardCappingButton.setSelection(node.isHardCapping());
							if (action == 1){
								hardCappingButton.setSelection(true);
							}
						}
						bmcAddressText.setText(node.getBmcAddress());
						bmcUserText.setText(bmcUser == null?"":bmcUser);
						bmcPasswordText.setText(bmcPass == null?"":bmcPass);
						bmcKeyText.setText(bmcKey == null?"":bmcKey);
					}

					namePlatePowerText.setText(namePlatePwr == null?"":namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				} else if (connectorUName.equals("com.intel.dcm.plugin.ibmBladePlugin")
						|| connectorUName.equals("com.intel.dcm.plugin.hpBladeServerPlugin")){
					typeCombo.setText("Server");
					this.typeChanged("Server");
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());

					// Blade servers put the UUID in the address row and the enclosure address in
					// the user row, the same rows validateInput reads them from.
					bmcAddressText.setText(node.getUuid());
					bmcUserText.setText(enclosureAddress == null?"":enclosureAddress);

					namePlatePowerText.setText(namePlatePwr == null?"":namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				} else if (connectorUName.equals("com.intel.dcm.plugin.DummyPlugin")){
					typeCombo.setText("Server");
					this.typeChanged("Server");
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());
					
					namePlatePowerText.setText(namePlatePwr == null?"":namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoUCSPlugin")){
					typeCombo.setText("Server");
					this.typeChanged("Server");
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());

					// The HTTPS address and port, the password and user, and the distinguished
					// name go back into the same rows validateInput reads them from.
					bmcAddressText.setText(node.getHttpsAddress());
					bmcUserText.setText(httpsPort == null?"":httpsPort);
					bmcPasswordText.setText(ucsPass == null?"":ucsPass);
					eventHandlerAddressText.setText(ucsUser == null?"":ucsUser);
					eventHandlerPortText.setText(distinguishedName == null?"":distinguishedName);

					namePlatePowerText.setText(namePlatePwr == null?"":namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				} else if (connectorUName.equals("com.intel.dcm.plugin.apcUpsPlugin") || connectorUName.equals("com.intel.dcm.plugin.dellUpsPlugin") ||
						connectorUName.equals("com.intel.dcm.plugin.eatonUpsPlugin") || connectorUName.equals("com.intel.dcm.plugin.emersonUpsPlugin")){
					typeCombo.setText("UPS");
					this.typeChanged("UPS");
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());

					bmcAddressText.setText(node.getSnmpAddress());
					// The version combo is set before protocolChanged, and protocolChanged clears
					// the user, password and key rows, so those rows are filled only after it. V1,
					// V2 and V2C load the community string; V3 loads the user and both passwords.
					snmpProtocolCombo.setText((snmpProtocol));
					protocolChanged(snmpProtocol);

					if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")){
						bmcUserText.setText(snmpCommunityString == null?"":snmpCommunityString);
					} else if (snmpProtocol.equals("V3")){
						bmcUserText.setText(snmpUser == null?"":snmpUser);
						bmcPasswordText.setText(snmpAuthenticationPass == null?"":snmpAuthenticationPass);
						bmcKeyText.setText(snmpEncryptionPass == null?"":snmpEncryptionPass);
					}

					namePlatePowerText.setText(namePlatePwr == null?"":namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoSwitchPlugin")){
					// Network devices are loaded the same way as UPS connectors, but under the
					// Network Device type.
					typeCombo.setText("Network Device");
					this.typeChanged("Network Device");
					
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());

					bmcAddressText.setText(node.getSnmpAddress());
					snmpProtocolCombo.setText((snmpProtocol));
					protocolChanged(snmpProtocol);

					if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")){
						bmcUserText.setText(snmpCommunityString == null?"":snmpCommunityString);
					} else if (snmpProtocol.equals("V3")){
						bmcUserText.setText(snmpUser == null?"":snmpUser);
						bmcPasswordText.setText(snmpAuthenticationPass == null?"":snmpAuthenticationPass);
						bmcKeyText.setText(snmpEncryptionPass == null?"":snmpEncryptionPass);
					}

					namePlatePowerText.setText(namePlatePwr == null?"":namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				} else {
					// Any other node connector is loaded as an SNMP device of type PDU.
					typeCombo.setText("PDU");
					this.typeChanged("PDU");
					connectorNameCombo.setText(node.getConnectorDName());
					connectorNameChanged(node.getConnectorDName());

					bmcAddressText.setText(node.getSnmpAddress());
					snmpProtocolCombo.setText((snmpProtocol));
					protocolChanged(snmpProtocol);

					if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")){
						bmcUserText.setText(snmpCommunityString == null?"":snmpCommunityString);
					} else if (snmpProtocol.equals("V3")){
						bmcUserText.setText(snmpUser == null?"":snmpUser);
						bmcPasswordText.setText(snmpAuthenticationPass == null?"":snmpAuthenticationPass);
						bmcKeyText.setText(snmpEncryptionPass == null?"":snmpEncryptionPass);
					}

					namePlatePowerText.setText(namePlatePwr == null?"":namePlatePwr);
					deratedPowerText.setText(node.getDeratedPwr());
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				}

			} else if (entityType.equals(EntityType.ENCLOSURE)) {
				// A DcmNode of enclosure type reads the power limit and unmanaged power into the
				// two power rows, then the SSH or HTTPS connection data by connector. The dummy
				// enclosure loads only its estimator.
				typeCombo.setText("ENCLOSURE");
				this.typeChanged("ENCLOSURE");
				connectorNameCombo.setText(node.getConnectorDName());
				connectorNameChanged(node.getConnectorDName());
				namePlatePowerText.setText(pduPowerLimit == null?"":pduPowerLimit);
				deratedPowerText.setText(unmanagedEquipmentPower == null?"":unmanagedEquipmentPower);
				
				if (connectorUName.equals("com.intel.dcm.plugin.ibmAMMPlugin") || connectorUName.equals("com.intel.dcm.plugin.hpBladeOAPlugin")){
					bmcAddressText.setText(node.getSshAddress());
					bmcUserText.setText(sshPort == null?"":sshPort);
					bmcPasswordText.setText(sshPass == null?"":sshPass);
					eventHandlerAddressText.setText(sshUser == null?"":sshUser);
				} else if (connectorUName.equals("com.intel.dcm.plugin.dellCMCPlugin")){
					bmcAddressText.setText(node.getHttpsAddress());
					bmcUserText.setText(httpsPort == null?"":httpsPort);
					bmcPasswordText.setText(httpsPass == null?"":httpsPass);
					eventHandlerAddressText.setText(httpBasicUser == null?"":httpBasicUser);
				} else if (connectorUName.equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
					powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
				}
			} else if (entityType.equals(EntityType.DCM_SERVER)){
				// Management server entities load the address, port, event handler address and
				// port, measurement periods and TLS. These are the fields validateInput writes for
				// the DCM_Server type.
				typeCombo.setText("DCM_Server");
				this.typeChanged("DCM_Server");
				connectorNameCombo.setText(node.getConnectorDName());
				connectorNameChanged(node.getConnectorDName());

				bmcAddressText.setText(node.getDcmServerAddress());
				bmcUserText.setText(node.getDcmServerPort());
				eventHandlerAddressText.setText(eventHandlerAddress == null?"":eventHandlerAddress);
				eventHandlerPortText.setText(eventHandlerPort == null?"":eventHandlerPort);
				powerMeasurementPeriodText.setText(powerMeasurementPeriod == null?"":powerMeasurementPeriod);
				thermalMeasurementPeriodText.setText(thermalMeasurementPeriod == null?"":thermalMeasurementPeriod);
				enableTlsButton.setSelection(node.isEnableTls());

				namePlatePowerText.setText(pduPowerLimit == null?"":pduPowerLimit);
				deratedPowerText.setText(unmanagedEquipmentPower == null?"":unmanagedEquipmentPower);
			}
			
			// Location, dimension and description are filled for every DcmNode, whatever its type.
			locationText.setText(location == null?"":location);
			dimensionText.setText(dimension == null?"":dimension);
			descriptionText.setText(description == null?"":description);
		} else if (entity instanceof DcmEnclosure){
			// Enclosure objects load under the ENCLOSURE type, and only the unmanaged power goes
			// into a power row.
			DcmEnclosure dcmEnclosure = (DcmEnclosure)entity;
			
			String sshPort = dcmEnclosure.getSshPort();
			String sshPass = dcmEnclosure.getSshPassword();
			String sshUser = dcmEnclosure.getSshUser();
			String httpsPort = dcmEnclosure.getHttpsPort();
			String httpsPass = dcmEnclosure.getHttpBasicPassword();
			String httpBasicUser = dcmEnclosure.getHttpBasicUser();
			String nameplatePwrUnmngdEqpmnt = dcmEnclosure.getNameplatePwrUnmngdEqpmnt();
			String powerEstimator = dcmEnclosure.getPwrEstimator();
			int managementDcmServerId = dcmEnclosure.getManagementDcmServerId();
			
			clearNodePoliciesLabel.setVisible(false);
			clearNodePoliciesButton.setVisible(false);
			
			nameText.setText(dcmEnclosure.getName());
			typeCombo.setEnabled(false);
			typeComboSelectionListener.widgetSelected(null);
			connectorNameCombo.setEnabled(false);
			
			if (managementDcmServerId > 0){
				for (INode server : dcmServers){
					if (managementDcmServerId == server.getId()){
						managementDcmServerCombo.setText(server.getName());
					}
				}
			} else {
				managementDcmServerCombo.setText(Application.MESSAGES.getString("common.centralServer"));
			}
			managementDcmServerCombo.setEnabled(false);
			
			typeCombo.setText("ENCLOSURE");
			this.typeChanged("ENCLOSURE");
			connectorNameCombo.setText(dcmEnclosure.getConnectorDName());
			connectorNameChanged(dcmEnclosure.getConnectorDName());
			deratedPowerText.setText(nameplatePwrUnmngdEqpmnt == null?"":nameplatePwrUnmngdEqpmnt);
			
			// Connection data is read with the same SSH or HTTPS split that validateInput uses
			// when writing dcmEnclosure.
			String connectorUName = dcmEnclosure.getConnectorUName();
			if (connectorUName.equals("com.intel.dcm.plugin.ibmAMMPlugin") || connectorUName.equals("com.intel.dcm.plugin.hpBladeOAPlugin")){
				bmcAddressText.setText(dcmEnclosure.getSshAddress());
				bmcUserText.setText(sshPort == null?"":sshPort);
				bmcPasswordText.setText(sshPass == null?"":sshPass);
				eventHandlerAddressText.setText(sshUser == null?"":sshUser);
			} else if (connectorUName.equals("com.intel.dcm.plugin.dellCMCPlugin")){
				bmcAddressText.setText(dcmEnclosure.getHttpsAddress());
				bmcUserText.setText(httpsPort == null?"":httpsPort);
				bmcPasswordText.setText(httpsPass == null?"":httpsPass);
				eventHandlerAddressText.setText(httpBasicUser == null?"":httpBasicUser);
			} else if (connectorUName.equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
				powerEstimatorText.setText(powerEstimator == null?"":powerEstimator);
			}	
		}
	}
	
	public void setSpmWeb(SpmWeb spmWeb){
		this.spmWeb = spmWeb;
	}
	
	/**
	 * Adapts the form to a type and rebuilds the connector list for it. The first part sets rows
	 * for the type and, for servers and enclosures, for the connector still shown from before. The
	 * last part refills connectorNameCombo and connectorUNames from connectorInfo and calls
	 * connectorNameChanged for the first entry, which has the final say over rows that both parts
	 * touch. The list is filtered by typeCombo's text, not by the argument, so callers set the
	 * combo first.
	 */
	public void typeChanged(String type){

		// Read before the combo is cleared at the end, so the type branches below see the
		// connector chosen before the type change.
		String connectorName = connectorNameCombo.getText();

		// The estimator and hard capping rows start hidden. The Server branch and the dummy
		// enclosure show the estimator again, and connectorNameChanged decides hard capping.
		powerEstimatorLabel.setVisible(false);
		powerEstimatorText.setVisible(false);
		hardCappingLabel.setVisible(false);
		hardCappingButton.setVisible(false);
		
		if (type.equals("Server")){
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
			// Switching to Server clears any estimator value. setSelectedEntity writes the stored
			// value afterwards.
			powerEstimatorText.setText("");
			
			if (connectorName.equals("Intel(R) Intelligent Power Node Manager V1.5") ||
					connectorName.equals("Intel(R) Intelligent Power Node Manager V2.0") ||
					connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0") ||
					connectorName.equals("Velvera Node Manager") ||
					connectorName.equals("IPMI 2.0 Node Connector") ||
					connectorName.equalsIgnoreCase("DELL iDRAC 6 Server")||
					connectorName.equalsIgnoreCase("DELL iDRAC 7 Server")||
					connectorName.equals("Data Center Manageability Interface") ||
					connectorName.equals("WMI Windows")){
				
				if (connectorName.equals("WMI Windows")){
					bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osAddressLabel.text"));
					bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osUserLabel.text"));
					bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.osPasswordLabel.text"));
					bmcKeyLabel.setVisible(false);
					bmcKeyText.setVisible(false);
				} else {
					if (connectorName.equals("Intel(R) Intelligent Power Node Manager V3.0") ||
							connectorName.equals("Velvera Node Manager")){
						hardCappingLabel.setVisible(true);
						hardCappingButton.setVisible(true);
					}
					bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcAddressLabel.text"));
					bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcUserLabel.text"));
					bmcPasswordLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.bmcPasswordLabel.text"));
					bmcKeyLabel.setVisible(true);
					bmcKeyText.setVisible(true);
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
			} else if (connectorName.equals("IBM Blade") || connectorName.equals("HP Blade Server")){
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
		} else if (type.equals("UPS") || type.equals("PDU")|| type.equals("Network Device")){
			// The SNMP types show the version combo and prepare the address and community rows.
			// protocolChanged is not run here, and the final connectorNameChanged refills the
			// version list.
			snmpProtocolLabel.setVisible(true);
			snmpProtocolCombo.setVisible(true);
			snmpProtocolCombo.select(0);
			bmcAddressLabel.setVisible(true);
			bmcAddressText.setVisible(true);
			bmcUserLabel.setVisible(true);
			bmcUserText.setVisible(true);
			bmcAddressLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.snmpAddress"));
			bmcAddressText.setText("");
			bmcUserLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.text.snmpCommunity"));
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
			namePlatePowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.namePlatePowerLabel.text"));
			deratedPowerLabel.setText(Application.MESSAGES.getString("AddDcmNodeComposite.deratedPowerLabel.text"));
			enableTlsLabel.setVisible(false);
			enableTlsButton.setVisible(false);
		} else if (type.equals("ENCLOSURE")) {
			// Enclosures show the address, port, password and user rows, with SSH or HTTPS labels
			// chosen by connector below. Unlike connectorNameChanged, nothing is prefilled here.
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
			
			if (connectorName.equals("IBM AMM") || connectorName.equals("HP Blade OA")) {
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
			// Management servers show the address and port in the first rows, the event handler
			// address and port (prefilled with 8686), both measurement periods, and TLS.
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

		bmcKeyText.getParent().layout();

		// count is the next free slot in connectorUNames. It always equals the number of combo
		// items added so far.
		int count = 0;

		connectorNameCombo.removeAll();
		// connectorUNames is rebuilt together with the combo items so that combo index i always
		// names connectorUNames[i]. For the Server type the four node manager entries take slots 0
		// to 3. A reported connector with one of those display names is skipped so it does not
		// appear twice. Example: if the reported server connectors are "Velvera Node Manager"
		// and "IPMI 2.0 Node Connector", the combo lists the four fixed names and then the IPMI
		// connector at index 4, and count ends at 5.
		connectorUNames = new String[connectorInfo.length];
		
		for (int i = 0; i < connectorInfo.length; i++) {
			if (typeCombo.getText().equalsIgnoreCase("Server")){
				if (connectorInfo[i].getType().equalsIgnoreCase("Server")){
					// node manager connectors are always listed first, in a fixed order
					if (count == 0){
						connectorNameCombo.add("Velvera Node Manager", 0);
						connectorNameCombo.add("Intel(R) Intelligent Power Node Manager V3.0", 1);
						connectorNameCombo.add("Intel(R) Intelligent Power Node Manager V2.0", 2);
						connectorNameCombo.add("Intel(R) Intelligent Power Node Manager V1.5", 3);
						
						connectorUNames[0] = "com.intel.dcm.plugin.smcNMPlugin";
						connectorUNames[1] = "com.intel.dcm.plugin.Nm30Plugin";
						connectorUNames[2] = "com.intel.dcm.plugin.Nm20Plugin";
						connectorUNames[3] = "com.intel.dcm.plugin.Nm15Plugin";
						
						count = 4;
					}
					
					if (!connectorInfo[i].getDisplayName().equalsIgnoreCase("Velvera Node Manager") && 
							!connectorInfo[i].getDisplayName().equalsIgnoreCase("Intel(R) Intelligent Power Node Manager V3.0") && 
							!connectorInfo[i].getDisplayName().equalsIgnoreCase("Intel(R) Intelligent Power Node Manager V2.0") && 
							!connectorInfo[i].getDisplayName().equalsIgnoreCase("Intel(R) Intelligent Power Node Manager V1.5")){
						connectorNameCombo.add(connectorInfo[i].getDisplayName());
						connectorUNames[count++] = connectorInfo[i].getUname();
					}
				}
			} else {
				// Other types list each connector whose reported type equals the combo text,
				// ignoring case, in the order of connectorInfo. Index i therefore matches
				// connectorUNames[i] directly.
				if (connectorInfo[i].getType().equalsIgnoreCase(typeCombo.getText())){
					connectorNameCombo.add(connectorInfo[i].getDisplayName());
					connectorUNames[count++] = connectorInfo[i].getUname();
				}
			}
		}
		// The first listed connector is selected after every type change, and connectorNameChanged
		// relabels the rows for it. A type with no connectors leaves the combo empty.
		connectorNameCombo.select(0);
		connectorNameChanged(connectorNameCombo.getText());
	}
	
	/**
	 * Checks the form for the current type and connector and throws an Exception with a localized
	 * message at the first problem. Otherwise it copies the form into dcmNode and dcmEnclosure.
	 * Checks run in this order: name, required connection rows, derated power, integer rows, then
	 * dimension and the two power values. It may show a confirmation dialog for the BMC key and
	 * reads widget text, so it runs on the SWT UI thread.
	 */
	private void validateInput() throws Exception {

		int nodeType = 0;
		String type = typeCombo.getText();
		String name = nameText.getText();
		// The selected combo index is used as the index into connectorUNames. The internal name it
		// yields drives every connector check below.
		String connectorUName = connectorUNames[connectorNameCombo.getSelectionIndex()];
		String snmpProtocol = snmpProtocolCombo.getText();
		String bmcKey = bmcKeyText.getText();
		String bmcUser = bmcUserText.getText();
		String bmcAddress = bmcAddressText.getText();
		String bmcPassword = bmcPasswordText.getText();
		// distinguishedName and eventHandlerPort come from the same field, which holds one or the
		// other depending on the connector.
		String distinguishedName = eventHandlerPortText.getText();
		String location = locationText.getText();
		String dimension = dimensionText.getText();
		String namePlatePower = namePlatePowerText.getText();
		String deratedPower = deratedPowerText.getText();
		String powerEstimator = powerEstimatorText.getText();
		String eventHandlerPort = eventHandlerPortText.getText();
		String powerMeasurementPeriod = powerMeasurementPeriodText.getText();
		String thermalMeasurementPeriod = thermalMeasurementPeriodText.getText();
		
		if (name.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyName"));
		}
		
		if (type.equals("Server")){
			// nodeType groups the types: 1 for Server; 2 for UPS, PDU or Network Device; 3 for
			// ENCLOSURE; 4 for DCM_Server. It stays 0 only for a type text that matches none of
			// these.
			nodeType = 1;
			// BMC-based server connectors need an address; the user, password and key may be
			// empty.
			if (connectorUName.equals("com.intel.dcm.plugin.Nm15Plugin") || connectorUName.equals("com.intel.dcm.plugin.Nm20Plugin") ||
					connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin") || connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin") ||
					connectorUName.equals("com.intel.dcm.plugin.Ipmi20Plugin") || connectorUName.equals("com.intel.dcm.plugin.dellIdrac6Plugin") ||
					connectorUName.equals("com.intel.dcm.plugin.dellIdrac7Plugin") || connectorUName.equals("com.intel.dcm.plugin.Dcmi10Plugin")){
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyBmcAddress"));
				}
			} else if(connectorUName.equals("com.intel.dcm.plugin.WMIWindowsPlugin")){
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyOsAddress"));
				}
				if (bmcUser.length() == 0){
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyOsUser"));
				}
				if (bmcPassword.length() == 0){
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyOsPassword"));
				}
			} else if (connectorUName.equals("com.intel.dcm.plugin.ibmBladePlugin") || connectorUName.equals("com.intel.dcm.plugin.hpBladeServerPlugin")){
				if (bmcAddress.length() == 0){
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyUuid"));
				}
			} else if (connectorUName.equals("com.intel.dcm.plugin.DummyPlugin")){
				// do nothing
			} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoUCSPlugin")){
				// This connector needs the address and then the distinguished name, checked in
				// that order.
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyAddress"));
				}else if (distinguishedName.length() == 0){
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyDistinguishedName"));
				}
			}
		} else if (type.equals("UPS") || type.equals("PDU") || type.equals("Network Device")){
			nodeType = 2;
			// SNMP devices need an address and, depending on the version, a community string or a
			// V3 user. The V3 passwords may be empty, and an empty version text skips both checks.
			if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")){
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpAddress"));
				}
				if (bmcUser.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpCommunity"));
				}
			} else if (snmpProtocol.equals("V3")){
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpAddress"));
				}
				if (bmcUser.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptySnmpUser"));
				}
			}
		} else if (type.equals("ENCLOSURE")) {
			nodeType = 3;
			if (!connectorUName.equals("com.intel.dcm.plugin.DummyEnclosurePlugin")){
				if (bmcAddress.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyAddress"));
				}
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

		// Servers and SNMP devices must give a derated power.
		if (nodeType == 1 || nodeType == 2){
			if (deratedPower.length() == 0) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.emptyDeratedPower"));
			}
		}
		// A BMC key, if given, must be an integer: for example, 123 passes and 12a fails. The user
		// must then confirm the dialog; declining it aborts with the clearBmcKey message.
		if (nodeType == 1){
			try {
				if (!bmcKey.isEmpty()){
					Integer.parseInt(bmcKey);
				}
			} catch (NumberFormatException exception) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.bmcKeyNotInteger"));
			}
			if (!bmcKey.isEmpty() && !Application.messageDialog(1, Application.MESSAGES.getString("AddDcmNodeComposite.dialog.setBmcKey"), null)) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.clearBmcKey"));
			}
		} else if (nodeType == 3){
			try {
				if (!bmcUser.isEmpty()){
					Integer.parseInt(bmcUser);
				}
			} catch (NumberFormatException exception) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.portNotInteger"));
			}
		} else if (nodeType == 4){
			try {
				if (!bmcUser.isEmpty()){
					Integer.parseInt(bmcUser);
				}
			} catch (NumberFormatException exception) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.serverPortNotInteger"));
			}

			try {
				if (!eventHandlerPort.isEmpty()){
					Integer.parseInt(eventHandlerPort);
				}
			} catch (NumberFormatException exception) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.eventHandlerPortNotInteger"));
			}

			try {
				if (!powerMeasurementPeriod.isEmpty()){
					Integer.parseInt(powerMeasurementPeriod);
				}
			} catch (NumberFormatException exception) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.powerMeasurementPeriodNotInteger"));
			}

			try {
				if (!thermalMeasurementPeriod.isEmpty()){
					Integer.parseInt(thermalMeasurementPeriod);
				}
			} catch (NumberFormatException exception) {
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.thermalMeasurementPeriodNotInteger"));
			}
		}

		// Dimension accepts any float text, for example 1.5; empty is allowed.
		try {
			if (!dimension.isEmpty()){
				Float.parseFloat(dimension);
			}
		} catch (NumberFormatException exception) {
			throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.dimensionNotFloat"));
		}

		// The nameplate row holds the power limit for types 3 and 4, so the error message matches
		// the label shown.
		try {
			if (!namePlatePower.isEmpty()){
				Integer.parseInt(namePlatePower);
			}
		} catch (NumberFormatException exception) {
			if (nodeType == 3 || nodeType == 4){
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.pduPowerLimitNotInteger"));
			}
			throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.namplatePowerNotInteger"));
		}

		// Derated power may be empty only for enclosures. Every other type parses it even when
		// empty, so an empty value for a management server fails here with the unmanaged power
		// message. Types 1 and 2 already failed earlier on empty text, so here they fail only on
		// non-integer text such as 10.5.
		try {
			if (nodeType == 3){ 
				if (!deratedPower.isEmpty()){
					Integer.parseInt(deratedPower);
				}
			} else {
				Integer.parseInt(deratedPower);
			}
		} catch (NumberFormatException exception) {
			if (nodeType == 3 || nodeType == 4){
				throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.unmanagedEquipmentPowerNotInteger"));
			}
			throw new Exception(Application.MESSAGES.getString("AddDcmNodeComposite.exception.deratedPowerNotInteger"));
		}

		// The shared objects are created on first use and reused by later calls.
		if (dcmNode == null) {
			dcmNode = new DcmNode();
		}
		if (dcmEnclosure == null) {
			dcmEnclosure = new DcmEnclosure();
		}
		
		// Copies the reused rows into the setters that match the connector's meaning, mirroring
		// how setSelectedEntity reads them back.
		if (nodeType == 1) {
			if (connectorUName.equals("com.intel.dcm.plugin.Nm15Plugin") || connectorUName.equals("com.intel.dcm.plugin.Nm20Plugin") ||
				connectorUName.equals("com.intel.dcm.plugin.Nm30Plugin") || connectorUName.equals("com.intel.dcm.plugin.smcNMPlugin") ||
				connectorUName.equals("com.intel.dcm.plugin.Ipmi20Plugin") || connectorUName.equals("com.intel.dcm.plugin.dellIdrac6Plugin") ||
				connectorUName.equals("com.intel.dcm.plugin.dellIdrac7Plugin") || connectorUName.equals("com.intel.dcm.plugin.Dcmi10Plugin")){
				dcmNode.setBmcPassword(bmcPasswordText.getText());
				dcmNode.setBmcKey(bmcKey);
				dcmNode.setBmcUser(bmcUser);
				dcmNode.setBmcAddress(bmcAddress);
			} else if(connectorUName.equals("com.intel.dcm.plugin.WMIWindowsPlugin")){
				dcmNode.setInbandPassword(bmcPassword);
				dcmNode.setInbandUsername(bmcUser);
				dcmNode.setInbandAddress(bmcAddress);
			} else if (connectorUName.equals("com.intel.dcm.plugin.ibmBladePlugin") || connectorUName.equals("com.intel.dcm.plugin.hpBladeServerPlugin")){
				dcmNode.setUuid(bmcAddress);
				dcmNode.setEnclosureAddress(bmcUser);
			} else if (connectorUName.equals("com.intel.dcm.plugin.DummyPlugin")){
				// do nothing
			} else if (connectorUName.equals("com.intel.dcm.plugin.ciscoUCSPlugin")){
				dcmNode.setHttpsAddress(bmcAddress);
				dcmNode.setHttpsPort(bmcUser);
				dcmNode.setUcsPassword(bmcPasswordText.getText());
				dcmNode.setUcsUser(eventHandlerAddressText.getText());
				dcmNode.setDistinguishedName(eventHandlerPort);
			}
			dcmNode.setNamePlatePwr(namePlatePower);
			dcmNode.setDeratedPwr(deratedPower);
			dcmNode.setPowerEstimator(powerEstimator);
		} else if (nodeType ==2) {
			dcmNode.setSnmpProtocol(snmpProtocol);
			dcmNode.setSnmpAddress(bmcAddress);
			
			if (snmpProtocol.equals("V1") || snmpProtocol.equals("V2") || snmpProtocol.equals("V2C")){ 
				dcmNode.setSnmpCommunityString(bmcUser);
			} else if (snmpProtocol.equals("V3")){ 
				dcmNode.setSnmpProtocol("V3");
				dcmNode.setSnmpUser(bmcUser);
				dcmNode.setSnmpAuthenticationPass(bmcPasswordText.getText());
				dcmNode.setSnmpEncryptionPass(bmcKey);
			}
			dcmNode.setNamePlatePwr(namePlatePower);
			dcmNode.setDeratedPwr(deratedPower);
		} else if (nodeType ==3) {
			// DELL CMC is stored through the HTTPS setters, as it is read back; every other
			// enclosure connector, the dummy enclosure included, through the SSH setters.
			if (connectorUName.equals("com.intel.dcm.plugin.dellCMCPlugin")){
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
			// Enclosure power values go through the power limit and unmanaged power setters. TLS
			// is stored from the check box, whose row is hidden for enclosures.
			dcmNode.setPduPowerLimit(namePlatePower);
			dcmNode.setUnmanagedEquipmentPower(deratedPower);
			dcmNode.setEnableTls(enableTlsButton.getSelection());
			
			dcmEnclosure.setNameplatePwrUnmngdEqpmnt(deratedPower);
		} else if (nodeType ==4) {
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
		
		// The stored type is ENCLOSURE or DCM_SERVER for those groups and NODE for servers and
		// SNMP devices. The estimator is written here for enclosures, having been set for servers
		// above.
		EntityType filterType = EntityType.NODE;
		if (nodeType == 3){
			filterType = EntityType.ENCLOSURE;
			dcmNode.setPowerEstimator(powerEstimator);
			dcmEnclosure.setPwrEstimator(powerEstimator);
		} else if (nodeType == 4){
			filterType = EntityType.DCM_SERVER;
		}
		
		dcmNode.setType(ArrayUtility.getIndex(EntityType.values(), filterType));
		dcmNode.setConnectorUName(connectorUName);
		dcmNode.setConnectorDName(connectorNameCombo.getText());
		dcmNode.setLocation(location);
		dcmNode.setDimension(dimension);
		dcmNode.setDescription(descriptionText.getText());
		// Hard capping is stored for every type, whether its row is shown or not.
		dcmNode.setHardCapping(hardCappingButton.getSelection());
		
		dcmEnclosure.setType(ArrayUtility.getIndex(EntityType.values(), filterType));
		dcmEnclosure.setConnectorUName(connectorUName);
		dcmEnclosure.setConnectorDName(connectorNameCombo.getText());
		dcmEnclosure.setDimension(dimension);
		dcmEnclosure.setDescription(descriptionText.getText());

		// The two options are read here, so the task in save, which runs later, uses the values
		// seen at validation.
		forceAddition = yesButton.getSelection();
		clearPolicies = clearNodePoliciesButton.getSelection();
		
		// With no management servers, the id -2 is stored. Otherwise the server whose name equals
		// the combo text gives the id; the central server entry matches no name and leaves the
		// previous id in place.
		if (dcmServers.size() == 0){
			dcmNode.setManagementDcmServerId(-2);
			dcmEnclosure.setManagementDcmServerId(-2);
		} else {
			String dcmServerName = managementDcmServerCombo.getText();
			for (INode node : dcmServers){
				if (dcmServerName.equals(node.getName())){
					dcmNode.setManagementDcmServerId((int) node.getId());
					dcmEnclosure.setManagementDcmServerId((int) node.getId());
				}
			}
		}
	}
}
