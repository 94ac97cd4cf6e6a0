/*
 * Shows the properties of the selected group, node or enclosure as a two-column table, with a
 * description box below it and a red lockdown label above it. Each table element is a String of
 * the form "key,value": the content provider gets these from the entity's getElements, and the
 * label providers split them on commas. The composite observes the commander's view, and update
 * receives each DcmResult. For a node, update fetches a fresh copy through the commander, then
 * sets the entity as table input on the UI thread. The latest result is kept so the toolbar button
 * can open a dialog showing the same data.
 */
package com.velvera.nmview.composites;

import static com.intel.dcm.intf.wsdl.EntityProperty.*;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.DcmEntityPropertiesTitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.swproductkey.ProductKeyActivation;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DcmEntityPropertiesComposite
		extends Composite implements Observer {
	// ICON
	public static final Image DESCRIPTION_TOGGLE_ITEM_IMAGE = 
		IconProvider.getImageDescriptor(
				Application.UI.getString("DcmEntityPropertiesComposite.icon.descriptionToggleItem")).createImage();
	
	/**
	 * Filled from the entity's description after new input is set, and also whenever a description
	 * row is labelled; it sits in the lower sash pane, which starts collapsed.
	 */
	private Text descriptionText;
	private TableViewer tableViewer;
	private ToolBar toolBar;
	private ToolItem showInDialogToolItem;
	/**
	 * Supplies the observed view, the wait handler and fresh entities; update dereferences it
	 * without a null check, so it must be set before any result with a selected entity arrives.
	 */
	private DcmCommander dcmCommander;
	/**
	 * Read only inside setDcmCommander, where it decides between observing the view and hiding the
	 * toolbar, so it must be set before that call.
	 */
	private boolean isDialog;
	/**
	 * Together with lastObject, holds the most recent DcmResult and its source; the toolbar
	 * listener replays them into each new dialog.
	 */
	private Observable lastObservable;
	private Object lastObject;
	/**
	 * Set just before the dialog opens and cleared right after open returns; while it is set,
	 * update forwards every stored result to it.
	 */
	private DcmEntityPropertiesTitleAreaDialog dcmEntityPropertiesTitleAreaDialog;
	
	/**
	 * Given through setBMC and used by getElements as the password for the node checks; it stays
	 * null until setBMC runs.
	 */
	private String password;

	/**
	 * Hidden and excluded from the grid layout by default, so it takes no space until getElements
	 * finds a node in lockdown.
	 */
	private Label systemLockdownLabel;	

	/**
	 * Builds the lockdown label, a right-aligned toolbar and a vertical sash that holds the table
	 * above the description box.
	 */
	public DcmEntityPropertiesComposite(final Composite parent, int style) {
		super(parent, style);
		this.setLayout(new GridLayout());

		systemLockdownLabel = new Label(this, SWT.NONE);
		systemLockdownLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		systemLockdownLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_RED));
		systemLockdownLabel.setText(Application.MESSAGES.getString("common.system") + " " + Application.MESSAGES.getString("common.lockdown"));
		systemLockdownLabel.setVisible(false);
		((GridData)systemLockdownLabel.getLayoutData()).exclude = !systemLockdownLabel.getVisible();

		// create the tool bar
		toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT_TO_LEFT);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		toolBar.setLayoutData(gd);

		// create the sash
		final SashForm sashForm = new SashForm(this, SWT.VERTICAL);
		gd = new GridData(GridData.FILL_BOTH);
		sashForm.setLayoutData(gd);
				
		// create the tool items
		showInDialogToolItem = new ToolItem(toolBar, SWT.NONE);
		showInDialogToolItem.setImage(DESCRIPTION_TOGGLE_ITEM_IMAGE);
		showInDialogToolItem.setSelection(false);
		showInDialogToolItem.setToolTipText(Application.MESSAGES.getString("DcmEntityPropertiesComposite.showInDialogToolItem.text"));
		// Each press first resizes the sash, to 3:1 when the item reports selected and to 250:0
		// otherwise, then opens a new dialog seeded with the last observed result.
		showInDialogToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (showInDialogToolItem.getSelection()) {
					sashForm.setWeights(new int[] { 3, 1 });
				} else {
					sashForm.setWeights(new int[] { 250, 0 });
				}
				
				// A fresh dialog on every press; create runs before update so the dialog's
				// controls exist when the last result is pushed into it.
				dcmEntityPropertiesTitleAreaDialog = new DcmEntityPropertiesTitleAreaDialog(getShell());
				dcmEntityPropertiesTitleAreaDialog.create();
				dcmEntityPropertiesTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmEntityPropertiesTitleAreaDialog.update(lastObservable, lastObject);
				
				dcmEntityPropertiesTitleAreaDialog.open();
				// Clearing the field once open returns stops update from forwarding results to a
				// dialog that has closed.
				dcmEntityPropertiesTitleAreaDialog = null;
			}
		});
		
		// create the table viewer
		tableViewer = new TableViewer(sashForm, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer.setContentProvider(getContenProvider());
		tableViewer.setLabelProvider(getTableLabelProvider());

		// Configure the table		
		Table table = tableViewer.getTable();
		table.getHorizontalBar().setVisible(false);
		table.getHorizontalBar().setEnabled(false);
		table.setLayoutDeferred(true);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);		
		tableColumn.setWidth(120);
		tableColumn.setText(Application.MESSAGES
				.getString("DcmEntityPropertiesComposite.propertyTableColumn.text"));
		// Both headers share the sort listener from DcmServerView; update clears the sort column
		// every time it sets new input.
		tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(table));

		// The value column goes through a TableViewerColumn so that it can carry its own label
		// provider.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tableColumn = tableViewerColumn.getColumn();	
		tableColumn.setWidth(2100);
		tableColumn.setText(Application.MESSAGES
				.getString("DcmEntityPropertiesComposite.valueTableColumn.text"));
		tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(table));
		
		// This provider gives the value column its text in place of the viewer-wide label
		// provider. Everything after the first comma is shown, so "Key,a,b,c" shows "a,b,c".
		tableViewerColumn.setLabelProvider(new StyledCellLabelProvider() {
			public void update(ViewerCell cell) {
				String s = cell.getElement().toString();
				// With limit 2, a string that has no comma yields a single part, and the cell is
				// left empty.
				String[] values = s.split(",", 2);
				s = "";
				if (values.length > 1) {
					s = values[1];					
				}
				cell.setText(s);					
				super.update(cell);				
			}			
		});

		// Create the description group
		Composite descriptionGroup = new Composite(sashForm, SWT.NONE);
		descriptionGroup.setLayout(new GridLayout());
		descriptionText = new Text(descriptionGroup, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		descriptionText.setLayoutData(gd);
				
		// Weights 250:0 start the description pane collapsed; the toolbar listener switches
		// between this and 3:1.
		sashForm.setWeights(new int[] { 250, 0 });
	}

	
	protected void checkSubclass() {
		// override the current check to allow to subclass this
	}

	/**
	 * Builds the content provider; because its getElements also drives the lockdown label and the
	 * node checks, that work repeats every time input is set.
	 */
	private IStructuredContentProvider getContenProvider() {
		final IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
			public void dispose() {
			}

			public Object[] getElements(Object inputElement) {
				// Input must be an INode, or this cast throws.
				INode dcmEntity = (INode) inputElement;
				// The lockdown label is shown again below only for a locked-down node.
				systemLockdownLabel.setVisible(false);
				((GridData)systemLockdownLabel.getLayoutData()).exclude = true;
				// layout() is needed after changing exclude, or the hidden label would keep its
				// space.
				systemLockdownLabel.getParent().layout();
				
				if (dcmEntity instanceof DcmGroup) {
					return ((DcmGroup) dcmEntity).getElements();
				} else if (dcmEntity instanceof DcmNode) {
					DcmNode node = (DcmNode)dcmEntity;
					try {
						// A failure here goes to the exception handler and does not stop the
						// checks below or the return of the elements.
						node.parseCustomizedInfo();
					} catch (Exception e) {
						Application.handleException(null, e);
					}
					
					// The remaining checks run only when the login check passes with the node's
					// BMC address and user and the password from setBMC. When update sets the
					// input, they run on the UI thread inside syncExec.
					if (ProductKeyActivation.isIpmiLoginable(
							node.getBmcAddress(), node.getBmcUser(), password)) {
						// A null result leaves the firmware version already stored on the node
						// unchanged.
						String fw = Application.getIPMIFWThree(node.getBmcAddress(), node.getBmcUser(), password);
						if (fw != null) {
							((DcmNode)dcmEntity).setFwVersion(fw);
						}
						// The lockdown label is shown only on this path, after the login check has
						// passed; a failed login leaves it hidden.
						if (Application.isSystemLockdown(node.getBmcAddress(), node.getBmcUser(), password)) {
							systemLockdownLabel.setVisible(true);
							((GridData)systemLockdownLabel.getLayoutData()).exclude = !systemLockdownLabel.getVisible();
							systemLockdownLabel.getParent().layout();
						}
					}
					
					return ((DcmNode) dcmEntity).getElements();
				} else if (dcmEntity instanceof DcmEnclosure) {
					return ((DcmEnclosure) dcmEntity).getElements();
				}

				// Any other kind of INode gives no elements.
				return null;
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		};

		return contentProvider;
	}

	/**
	 * Builds the viewer-wide label provider, which turns "key,value" strings into a localized
	 * property name and a value.
	 */
	private ITableLabelProvider getTableLabelProvider() {
		final ITableLabelProvider labelProvider = new ITableLabelProvider() {
			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			// Splits the element on every comma. Column 0 returns a localized name for a known
			// key, or the raw key otherwise; column 1 returns the value; any other index returns
			// null.
			public String getColumnText(Object element, int columnIndex) {
				String str = ((String) element);				
				String[] values = str.split(",");
				
				// Labelling a description row also copies everything after its first comma into
				// the description box, so "key,first,second" sets "first,second"; a description
				// key with no value leaves the box unchanged.
				if (values[0].equals(DESCRIPTION.value()) && values.length > 1) {
					descriptionText.setText(str.substring(str.indexOf(',') + 1));					
				}
				
				switch (columnIndex) {
				case 0:
					str = values[0];
					// "Id" is matched as a literal, and every other key is compared with a
					// property constant's value(); an unmatched key falls through and is shown as
					// it is.
					if (str.equals("Id")) {
						str = Application.MESSAGES.getString("dcm.entity.id");
					} else if (str.equals(NAME.value())) {
						str = Application.MESSAGES.getString("dcm.entity.name");
					} else if (str.equals(DESCRIPTION.value())) {
						str = Application.MESSAGES.getString("dcm.entity.description");
					} else if (str.equals(LOCATION.value())) {
						str = Application.MESSAGES.getString("dcm.entity.location");
					} else if (str.equals(ENTITY_TYPE.value())) {
						str = Application.MESSAGES.getString("dcm.entity.type");
					} else if (str.equals(DIMENSION.value())) {
						str = Application.MESSAGES.getString("dcm.group.dimension");
					} else if (str.equals(NAMEPLATE_PWR_UNMNGD_EQPMNT.value())) {
						str = Application.MESSAGES.getString("dcm.group.nameplatePwrUnmngdEqpmnt");
					} else if (str.equals(PDU_PWR_LIMIT.value())) {
						str = Application.MESSAGES.getString("dcm.group.pduPowerLimit");
					} else if (str.equals(CONNECTOR_NAME.value())) {
						str = Application.MESSAGES.getString("dcm.node.connectorName");
					} else if (str.equals(BMC_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.bmcAddress");
					} else if (str.equals(BMC_USER.value())) {
						str = Application.MESSAGES.getString("dcm.node.bmcUser");
					} else if (str.equals(BMC_PASSWORD.value())) {
						str = Application.MESSAGES.getString("dcm.node.bmcPassword");
					} else if (str.equals(BMC_KEY.value())) {
						str = Application.MESSAGES.getString("dcm.node.bmcKey");
					} else if (str.equals(BMC_PORT.value())) {
						str = Application.MESSAGES.getString("dcm.node.bmcPort");
					} else if (str.equals(BMC_MAC_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.bmcMacAddress");
					} else if (str.equals(FIRMWARE_VERSION.value())) {
						str = Application.MESSAGES.getString("dcm.node.firmwareVersion");
					} else if (str.equals(BMC_GUID.value())) {
						str = Application.MESSAGES.getString("dcm.node.bmcGuid");
					} else if (str.equals(IPMI_CIPHER_SUITE.value())) {
						str = Application.MESSAGES.getString("dcm.node.ipmiCipherSuite");
					} else if (str.equals(CAPABILITIES.value())) {
						str = Application.MESSAGES.getString("dcm.node.capabilities");
					} else if (str.equals(NAMEPLATE_PWR.value())) {
						str = Application.MESSAGES.getString("dcm.node.nameplatePower");
					} else if (str.equals(DERATED_PWR.value())) {
						str = Application.MESSAGES.getString("dcm.node.deratedPower");
					} else if (str.equals(NODE_STATUS.value())) {
						str = Application.MESSAGES.getString("dcm.node.status");
					} else if (str.equals(SNMP_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.snmpAddress");
					} else if (str.equals(SNMP_PROTOCOL.value())) {
						str = Application.MESSAGES.getString("dcm.node.snmpProtocol");
					} else if (str.equals(SNMP_COMMUNITY_STRING.value())) {
						str = Application.MESSAGES.getString("dcm.node.snmpCommunityString");
					} else if (str.equals(SNMP_USER.value())) {
						str = Application.MESSAGES.getString("dcm.node.snmpUser");
					} else if (str.equals(SNMP_AUTHENTICATION_PASSWORD.value())) {
						str = Application.MESSAGES.getString("dcm.node.snmpAuthenticationPassword");
					} else if (str.equals(SNMP_ENCRYPTION_PASSWORD.value())) {
						str = Application.MESSAGES.getString("dcm.node.snmpEncryptionPassword");
					} else if (str.equals(SNMP_PORT.value())) {
						str = Application.MESSAGES.getString("dcm.node.snmpPort");
					} else if (str.equals(SSH_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.sshAddress");
					} else if (str.equals(SSH_USER.value())) {
						str = Application.MESSAGES.getString("dcm.node.sshUser");
					} else if (str.equals(SSH_PASSWORD.value())) {
						str = Application.MESSAGES.getString("dcm.node.sshPassword");
					} else if (str.equals(SSH_PORT.value())) {
						str = Application.MESSAGES.getString("dcm.node.sshPort");
					} else if (str.equals(HTTPS_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.httpsAddress");
					} else if (str.equals(HTTP_BASIC_USER.value())) {
						str = Application.MESSAGES.getString("dcm.node.httpBasicUser");
					} else if (str.equals(HTTP_BASIC_PASSWORD.value())) {
						str = Application.MESSAGES.getString("dcm.node.httpBasicPassword");
					} else if (str.equals(HTTPS_PORT.value())) {
						str = Application.MESSAGES.getString("dcm.node.httpsPort");
					} else if (str.equals(UCS_USER.value())) {
						str = Application.MESSAGES.getString("dcm.node.uscUser");
					} else if (str.equals(UCS_PASSWORD.value())) {
						str = Application.MESSAGES.getString("dcm.node.ucsPassword");
					} else if (str.equals(DISTINGUISHED_NAME.value())) {
						str = Application.MESSAGES.getString("dcm.node.distinguishedName");
					} else if (str.equals(DCM_SERVER_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.dcmServerAddress");
					} else if (str.equals(DCM_SERVER_PORT.value())) {
						str = Application.MESSAGES.getString("dcm.node.dcmServerPort");
					} else if (str.equals(DCM_SERVER_ID.value())) {
						str = Application.MESSAGES.getString("dcm.node.dcmServerId");
					} else if (str.equals(EVENT_HANDLER_HOST_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.eventHandlerHostAddress");
					} else if (str.equals(EVENT_HANDLER_PORT.value())) {
						str = Application.MESSAGES.getString("dcm.node.eventHandlerPort");
					} else if (str.equals(ENABLE_TLS.value())) {
						str = Application.MESSAGES.getString("dcm.node.enableTls");
					} else if (str.equals(SERVER_POWER_SAMPLING_PERIOD.value())) {
						str = Application.MESSAGES.getString("dcm.node.serverPowerSamplingPeriod");
					} else if (str.equals(SERVER_THERMAL_SAMPLING_PERIOD.value())) {
						str = Application.MESSAGES.getString("dcm.node.serverThermalSamplingPeriod");
					} else if (str.equals(EVENT_HANDLER_PORT.value())) {
						str = Application.MESSAGES.getString("dcm.node.eventHandlerPort");
					} else if (str.equals(ENCLOSURE_STATUS.value())) {
						str = Application.MESSAGES.getString("dcm.node.enclosureStatus");
					} else if (str.equals(NODE_POLICY_STATUS.value())) {
						str = Application.MESSAGES.getString("dcm.node.policyStatus");
					} else if (str.equals(NODE_PWR_LIMIT.value())) {
						str = Application.MESSAGES.getString("dcm.node.powerLimit");
					} else if (str.equals(BLADE_FORM_FACTOR.value())) {
						str = Application.MESSAGES.getString("dcm.node.bladeFromFactor");
					} else if (str.equals(CUSTOMIZED_PROPERTY.value())) {
						str = Application.MESSAGES.getString("dcm.node.customizedProperty");
					} else if (str.equals(CUSTOMIZED_INFO.value())) {
						str = Application.MESSAGES.getString("dcm.node.customizedInfo");
					} else if (str.equals(INBAND_OS_TYPE.value())) {
						str = Application.MESSAGES.getString("dcm.node.inbandOsType");
					} else if (str.equals(INBAND_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.inbandAddress");
					} else if (str.equals(INBAND_USERNAME.value())) {
						str = Application.MESSAGES.getString("dcm.node.inbandUserName");
					} else if (str.equals(INBAND_PASSWORD.value())) {
						str = Application.MESSAGES.getString("dcm.node.inbandPassword");
					} else if (str.equals(PLATFORM_ID.value())) {
						str = Application.MESSAGES.getString("dcm.node.platformId");
					} else if (str.equals(DEVICE_TYPE.value())) {
						str = Application.MESSAGES.getString("dcm.node.deviceType");
					} else if (str.equals(DEVICE_MODEL.value())) {
						str = Application.MESSAGES.getString("dcm.node.deviceModel");
					} else if (str.equals(DEVICE_SIZE.value())) {
						str = Application.MESSAGES.getString("dcm.node.deviceSize");
					} else if (str.equals(AUTHENTICATE_ENTITY.value())) {
						str = Application.MESSAGES.getString("dcm.node.authenticateEntity");
					} else if (str.equals(MIN_POWER_DRAW.value())) {
						str = Application.MESSAGES.getString("dcm.node.minPowerDraw");
					} else if (str.equals(MAX_POWER_DRAW.value())) {
						str = Application.MESSAGES.getString("dcm.node.maxPowerDraw");
					} else if (str.equals(MIN_PWR_BUDGET.value())) {
						str = Application.MESSAGES.getString("dcm.node.minPowerBudget");
					} else if (str.equals(MAX_PWR_BUDGET.value())) {
						str = Application.MESSAGES.getString("dcm.node.maxPowerBudget");
					} else if (str.equals(AGGREGATION_MULTIPLIER.value())) {
						str = Application.MESSAGES.getString("dcm.node.aggregationMultiplier");
					} else if (str.equals(UUID.value())) {
						str = Application.MESSAGES.getString("dcm.node.uuid");
					} else if (str.equals(ENCLOSURE_ADDRESS.value())) {
						str = Application.MESSAGES.getString("dcm.node.enclosureAddress");
					} else if (str.equals(ASSET_TAG.value())) {
						str = Application.MESSAGES.getString("dcm.node.assetTag");
					} else if (str.equals(PWR_ESTIMATOR.value())) {
						str = Application.MESSAGES.getString("dcm.node.powerEstimator");
					} else if (str.equals(HARD_CAPPING.value())) {
						str = Application.MESSAGES.getString("dcm.node.hardCapping");
					} else if (str.equals(REQUESTED_TIMEOUT.value())) {
						str = Application.MESSAGES.getString("dcm.node.requestedTimeout");
					} else if (str.equals(ORIGINAL_CAPABILITY.value())) {
						str = Application.MESSAGES.getString("dcm.node.originalCapability");
					} else if (str.equals(CAPABILITY_DISABLED.value())) {
						str = Application.MESSAGES.getString("dcm.node.capabilityDisabled");
					} else if (str.equals(EFFICIENT_LOWER_LIMIT.value())) {
						str = Application.MESSAGES.getString("dcm.node.efficientLowerLimit");
					} else if (str.equals(BIRTHDAY.value())) {
						str = Application.MESSAGES.getString("dcm.node.birthday");
					} else if (str.equals(CREATION_DATE.value())) {
						str = Application.MESSAGES.getString("dcm.node.creationDate");
					} else if (str.equals(USER_DEFINED_TAG.value())) {
						str = Application.MESSAGES.getString("dcm.node.userDefinedTag");
					}
					return str;
				case 1:
					// A row that has a key but no comma, such as "Name", gets an empty value cell.
					if (values.length < 2) {
						 return "";
					}
					
					// the value itself contained two commas
					if (values.length == 4) {
						values[1] = values[1] + "," + values[2] + "," + values[3];
					}

					return values[1];
				}

				return null;
			}

			public boolean isLabelProperty(Object element, String property) {
				// No property change ever requires a row to be relabelled.
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		};

		return labelProvider;
	}

	public boolean isDialog() {
		return isDialog;
	}

	/**
	 * Stores only the password; the BMC address and user used with it in getElements come from the
	 * node itself. It must be called before input is set for the checks to use it.
	 */
	public void setBMC(String ip, String id, String password) {
		this.password = password;
	}	

	/**
	 * Outside a dialog, registers this composite with the commander's view so results arrive
	 * through update. Inside a dialog, it instead disables the toolbar item, hides the toolbar and
	 * excludes it from the layout.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		
		if (!this.isDialog) {
			dcmCommander.getDcmView().addObserver(this);
		} else {
			this.showInDialogToolItem.setEnabled(false);
			this.toolBar.setVisible(false);
			((GridData) this.toolBar.getLayoutData()).exclude = true;
			this.toolBar.getParent().layout();
		}
	}

	/**
	 * Must be called before setDcmCommander, which reads the flag only once.
	 */
	public void setDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	/**
	 * Ignores null arguments and anything that is not a DcmResult. It stores the result, forwards
	 * it to an open dialog, and then refreshes the table only for result types 0, 2, 3 and 4.
	 */
	public void update(Observable observable, final Object object) {
		if (observable == null || object == null) {
			return;
		}
		
		if (!(object instanceof DcmResult)) {
			return;
		}

		// Saved before the cancel, entity and selection checks, so even a canceled result becomes
		// the one a new dialog replays.
		this.lastObservable = observable;
		this.lastObject = object;
		
		if (this.dcmEntityPropertiesTitleAreaDialog != null) {
			this.dcmEntityPropertiesTitleAreaDialog.update(observable, object);
		}
		
		DcmResult dcmResult = (DcmResult) object;
		int type = dcmResult.type;
		final INode entity = dcmResult.selectedEntity;

		if (dcmResult.canceled) {
			return;
		}

		if (entity == null) {
			return;
		}

		// The table is left as it is while the view has no selection, even when the result carries
		// an entity.
		if (this.dcmCommander.getDcmView().getSelectedEntity() == null) {
			return;
		}

		// Other result types are stored and forwarded above but leave the table unchanged.
		if (type == 0
				|| type == 4
				|| type == 2
				|| type == 3) {

			if (entity instanceof DcmNode) {
				// The commander's wait handler must be an NMViewWaitDcm, or this cast throws.
				NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm)this.dcmCommander.getGuiWaitDcm();
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(null);
				try {
					// Fetches a fresh copy of the node by its id, narrowed to int. A null reply
					// marks the result canceled and skips the refresh.
					INode aEntity = this.dcmCommander.getEntity((int)entity.getId(), false);
					if (aEntity == null) {
						dcmResult.canceled = true;
						return;
					}

					// The fresh node replaces the old one in the node manager and becomes the
					// result's selected entity for the refresh below. Its data is also copied into
					// every model entity with the same id.
					this.dcmCommander.getDcmView().getNodeManager().updateNode(aEntity);
					dcmResult.selectedEntity = aEntity;

					List<INode> entities = ((DcmModel)(Object)this.dcmCommander.getDcmView().getModel()).getEntities();
					for (INode aentity : entities) {
						if (aentity.getId() == aEntity.getId()) {
							((DcmNode)aentity).copy(aEntity);
						}
					}	
				} catch(InterruptedException e) {
					// An interrupted fetch is reported with the server name, and the table is not
					// refreshed.
					Application.handleException(this.dcmCommander.getDcmView().getServer().getName(), e);
					return;
				}
			}
			
			// For groups and enclosures this is the result's entity unchanged; for nodes it is the
			// fresh copy fetched above.
			final INode aEntity = dcmResult.selectedEntity;
			try {									
				// syncExec blocks this thread until the UI thread has run the refresh, so the
				// content provider's node checks also run on the UI thread.
				if (!this.descriptionText.isDisposed()) {
					getDisplay().syncExec(new Runnable() {
						public void run() {
							// Checked again inside the runnable, because the widget can be
							// disposed between posting and running.
							if (descriptionText.isDisposed()) {
								return;
							}
							
							if (aEntity == null) {
								// Setting the item count of the virtual table to zero empties it.
								tableViewer.getTable().setItemCount(0);
							} else {
								// setInput makes the viewer call getElements, which resets the
								// lockdown label and, for a node, may fetch the firmware version
								// and show the label again.
								tableViewer.setInput(aEntity);
								// Ensure that never sorted
								tableViewer.getTable().setSortColumn(null);
								// A null description, or an entity that is neither a group nor a
								// node, leaves the previous text in the box.
								if (aEntity instanceof DcmGroup) {
									String description = ((DcmGroup)aEntity).getDescription();
									if (description != null) {
										descriptionText.setText(description);
									}
								} else if (aEntity instanceof DcmNode) {
									String description = ((DcmNode)aEntity).getDescription();
									if (description != null) {
										descriptionText.setText(description);										
									}
								}
							}
						}
					});
				}
			} catch (Exception e) {
				// Any failure during the refresh is reported with the server name rather than
				// thrown back to the observable.
				Application.handleException(this.dcmCommander.getDcmView().getServer().getName(), e);
			}
		}
	}
}
