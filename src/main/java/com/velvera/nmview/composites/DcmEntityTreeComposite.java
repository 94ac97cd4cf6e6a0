/*
 * Shows the entities of one DCM server as a tree, builds the actions that work on them, and keeps
 * both in step with the DcmView. setDcmCommander must run after construction: until then the
 * commander, wait helper and node manager are null, the tree has no content provider and every
 * action stays disabled. A selection change stores selectedEntity, updates the actions and asks
 * the commander for a type 2 task. Actions that change the hierarchy end in refreshHierarchy,
 * which reloads through Application and redraws through treeRefreshed. DcmView notifications reach
 * update, which hands type 3 results to treeRefreshed on the UI thread.
 */
package com.velvera.nmview.composites;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.ActivateSWFRUTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmFindEntityTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmGroupTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNetworkDiscoveryTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.DiagnosisIpmiNodeTitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.tree.providers.DcmEntityTreeContentProvider;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.nmview.views.IPMIView;
import com.velvera.nmview.views.ManagedServerNavigatorView;
import com.velvera.nmview.views.adapter.ManagedServerNavigatorViewAdapterFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Monitor tab tree of the entities of one DCM server, with the actions on them. Selecting an
 * entity makes it the DcmView's selected entity, and the other panes follow through the DcmView
 * notification. The tree reloads when a hierarchy refresh (result type 3) arrives.
 */
public class DcmEntityTreeComposite extends Composite implements Observer {
	// ICON
	public static final Image DCM_SERVER_IMAGE = ManagedServerNavigatorViewAdapterFactory.DCM_SERVER_IMAGEDESCIRPTOR.createImage();
	/**
	 * Created once when the class loads and shared by every tree instance; getEntityImage picks
	 * among them by entity type.
	 */
	public static final Image DCM_DATA_CENTER_IMAGE = IconProvider.getImageDescriptor(
			Application.UI.getString("DcmEntityTreeComposite.icon.dataCenter")).createImage();
	public static final Image DCM_ROOM_IMAGE = IconProvider.getImageDescriptor(
			Application.UI.getString("DcmEntityTreeComposite.icon.room")).createImage();
	public static final Image DCM_ROW_IMAGE = IconProvider.getImageDescriptor(
			Application.UI.getString("DcmEntityTreeComposite.icon.row")).createImage();
	public static final Image DCM_RACK_IMAGE = IconProvider.getImageDescriptor(
			Application.UI.getString("DcmEntityTreeComposite.icon.rack")).createImage();
	public static final Image DCM_ENCLOSURE_IMAGE = IconProvider.getImageDescriptor(
			Application.UI.getString("DcmEntityTreeComposite.icon.enclosure")).createImage();
	public static final Image DCM_LOGICAL_GROUP_IMAGE = IconProvider.getImageDescriptor(
			Application.UI.getString("DcmEntityTreeComposite.icon.logicalGroup")).createImage();

	/**
	 * Kept as descriptors because Action.setImageDescriptor takes a descriptor, not an image.
	 */
	public static final ImageDescriptor DIAGNOSIS_IPMI_NODE_IMAGEDESCRIPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("ApplicationActionBarAdvisor.icon.diagnoseIpmiNodeAction"));
	public static final ImageDescriptor NETWORK_DISCOVERY_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmEntityTreeComposite.icon.networkDiscovery"));
	public static final ImageDescriptor FIND_ENTITY_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmEntityTreeComposite.icon.findEntity"));
	public static final ImageDescriptor AUTO_GROUP_MULTI_NODE_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmEntityTreeComposite.icon.autoGroupMultiNode"));
	public static final ImageDescriptor IMPORT_HIERARCHY_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmEntityTreeComposite.icon.importHierarchy"));
	public static final ImageDescriptor EXPORT_HIERARCHY_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmEntityTreeComposite.icon.exportHierarchy"));
	public static final ImageDescriptor REDISCOVER_ENTITY_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmEntityTreeComposite.icon.rediscoverEntity"));
	public static final ImageDescriptor DISABLE_CORE_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmEntityTreeComposite.icon.disableCore"));

	/**
	 * Single-selection viewer, so at most one entity is ever the selected entity.
	 */
	private TreeViewer treeViewer;
	/**
	 * Null until setDcmCommander runs, and helpChangeActionStatus keeps every action disabled
	 * while it is null.
	 */
	private DcmCommander dcmCommander;
	/**
	 * Cast from the commander's wait helper in setDcmCommander; its control and progress are reset
	 * before every blocking commander call in this class.
	 */
	private NMViewWaitDcm nMViewWaitDcm;
	/**
	 * Node manager of the DcmView: it supplies the tree's children and resolves ids for the find
	 * action and treeRefreshed.
	 */
	private NodeManager nodeManager;
	/**
	 * Set by the selection listener and by treeRefreshed, and null when nothing is selected; every
	 * action reads this field, not the viewer's live selection.
	 */
	private INode selectedEntity;

	/**
	 * Built once by createActions in the constructor and never replaced; only
	 * helpChangeActionStatus changes their enabled state.
	 */
	private Action newGroupAction;
	private Action newNodeAction;
	private Action removeEntityAction;
	private Action updateEntityAction;
	private Action autoGroupMultiNodeAction;
	private Action refreshAction;
	private Action findEntityAction;
	private Action networkDiscoveryAction;
	private Action importHierarchyAction;
	private Action exportHierarchyAction;
	private Action powerOnAction;
	private Action powerOffAction;
	private Action rediscoverEntityAction;
	private Action disableCoreAction;
	private Action ipmiAction;
	private Action activateSWFRUAction;
	private Action diagnosisIpmiNodeAction;

	/**
	 * The tree stays empty until setDcmCommander gives it a content provider and an input.
	 */
	public DcmEntityTreeComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		treeViewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER);
		// Each element is cast to INode; the label is the entity name and the icon comes from
		// getEntityImage.
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				return getEntityImage((INode) element);
			}

			@Override
			public String getText(Object element) {
				return ((INode) element).getName();
			}
		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				INode node = (INode) ((IStructuredSelection) event.getSelection()).getFirstElement();
				// Also true when code reselects the object already stored, which is how
				// treeRefreshed reselects without rerunning the task below.
				if (node == selectedEntity) {
					return;
				}
				selectedEntity = node;
				// Actions follow the selection before the null checks, so clearing the selection
				// still disables the entity actions.
				helpChangeActionStatus(node);
				if (node == null || dcmCommander == null) {
					return;
				}
				// The other panes of the monitor tab pick the entity up from the type 2 result.
				dcmCommander.getDcmView().setSelectedEntity(node);
				// Same reset of control and progress as before every other commander call here.
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(null);
				try {
					// An interrupt is reported against the server name, and the new selection
					// stays in place.
					dcmCommander.runTask(2, true);
				} catch (InterruptedException e) {
					Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
				}
			}
		});

		// The actions must exist before helpChangeActionStatus calls setEnabled on each; with no
		// commander yet, all of them start disabled.
		createActions();
		helpChangeActionStatus(null);
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * BMC address, user and password of a node; the password comes from its customized info,
	 * as the product key checks read it. Null when the info cannot be parsed.
	 */
	private String[] getBmc(DcmNode dcmNode) {
		// Customized info must be parsed before the password getters are read; a parse failure is
		// reported without a server name, and every caller then stops.
		try {
			dcmNode.parseCustomizedInfo();
		} catch (Exception e) {
			Application.handleException(null, e);
			return null;
		}
		String password = dcmNode.getSwPassword();
		// A missing or empty SW password falls back to the BMC password.
		if (password == null || password.isEmpty()) {
			password = dcmNode.getBmcPassword();
		}
		// Index 0 is the address, 1 the user, 2 the password; ipmiAction, activateSWFRUAction and
		// power read them in this order.
		return new String[] { dcmNode.getBmcAddress(), dcmNode.getBmcUser(), password };
	}

	/** A property of an entity of an exported hierarchy, empty when it has none. */
	private static String getProperty(JsonObject properties, EntityProperty name) {
		// Keys are the enum's value() strings; a missing key and a JSON null both give an empty
		// string, so callers never get null.
		JsonElement value = properties.get(name.value());
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private Image getEntityImage(INode node) {
		// The type is used as an index into EntityType.values(), so an out-of-range type gets no
		// icon instead of an exception; for example, -1 or values().length both return null.
		int type = node.getType();
		if (type < 0 || type >= EntityType.values().length) {
			return null;
		}
		switch (EntityType.values()[type]) {
		case NODE:
			// Only a DcmNode whose status is exactly "on" gets the power-on icon; any other
			// status, null included, gets the power-off icon.
			if (node instanceof DcmNode && "on".equals(((DcmNode) node).getNodeStatus())) {
				return Application.POWER_ON_STATUS_IMAGE;
			}
			return Application.POWER_OFF_STATUS_IMAGE;
		case ENCLOSURE:
			return DCM_ENCLOSURE_IMAGE;
		case RACK:
			return DCM_RACK_IMAGE;
		case ROW:
			return DCM_ROW_IMAGE;
		case ROOM:
			return DCM_ROOM_IMAGE;
		case DATACENTER:
			return DCM_DATA_CENTER_IMAGE;
		case LOGICAL_GROUP:
			return DCM_LOGICAL_GROUP_IMAGE;
		case DCM_SERVER:
			return DCM_SERVER_IMAGE;
		default:
			return null;
		}
	}

	private void createActions() {
		newGroupAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.newGroup")) {
			@Override
			public void run() {
				DcmGroupTitleAreaDialog dcmGroupTitleAreaDialog = new DcmGroupTitleAreaDialog(getShell());
				dcmGroupTitleAreaDialog.create();
				dcmGroupTitleAreaDialog.setDcmCommander(dcmCommander);
				// In add mode the selected group becomes the parent of the new one.
				dcmGroupTitleAreaDialog.setSelectedEntity(selectedEntity, true);
				// The tree reloads only when the dialog ends with OK; a cancelled dialog reads
				// nothing again.
				if (dcmGroupTitleAreaDialog.open() == Window.OK) {
					refreshHierarchy();
				}
			}
		};
		newGroupAction.setImageDescriptor(ManagedServerNavigatorViewAdapterFactory.GROUP_IMAGEDESCIRPTOR);
		newNodeAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.newNode")) {
			@Override
			public void run() {
				DcmNodeTitleAreaDialog dcmNodeTitleAreaDialog = new DcmNodeTitleAreaDialog(getShell());
				dcmNodeTitleAreaDialog.create();
				dcmNodeTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmNodeTitleAreaDialog.setSelectedEntity(selectedEntity, Application.ADD_ACTION);
				if (dcmNodeTitleAreaDialog.open() == Window.OK) {
					refreshHierarchy();
					// Read after the reload; a null added node, or a reference object that is not
					// a DcmServerView, skips the product key check.
					INode addedNode = dcmNodeTitleAreaDialog.getAddedNode();
					Object view = dcmCommander.getDcmView().getReferenceObject();
					if (addedNode != null && view instanceof DcmServerView) {
						((DcmServerView) view).checkSwProductKey(addedNode.getId());
					}
				}
			}
		};
		newNodeAction.setImageDescriptor(Application.ADD_IMAGEDESCRIPTOR);
		removeEntityAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.removeEntity")) {
			@Override
			public void run() {
				// Kept in a local so that the restore on interrupt uses the entity that was asked
				// to be removed.
				final INode entity = selectedEntity;
				if (entity == null || !Application.messageDialog(1, String.format(
						Application.MESSAGES.getString("DcmEntityTreeComposite.confirm.removeEntity"), entity.getName()), null)) {
					return;
				}
				// Unselected first: the panes must not query the removed entity when the removal
				// is announced.
				dcmCommander.getDcmView().setSelectedEntity(null);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(null);
				try {
					// The long id is cast to int because the commander takes an int.
					dcmCommander.removeEntity((int) entity.getId(), true);
				} catch (InterruptedException e) {
					// On interrupt, the DcmView's selection goes back to the entity and the tree
					// is not reloaded.
					dcmCommander.getDcmView().setSelectedEntity(entity);
					Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
					return;
				}
				refreshHierarchy();
			}
		};
		removeEntityAction.setImageDescriptor(ManagedServerNavigatorView.REMOVE_IMAGEDESCIRPTOR);
		updateEntityAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.updateEntity")) {
			@Override
			public void run() {
				int result;
				// Nodes and enclosures are edited in the node dialog in edit mode; every other
				// entity type, null included, goes to the group dialog with add mode off.
				if (selectedEntity instanceof DcmNode || selectedEntity instanceof DcmEnclosure) {
					DcmNodeTitleAreaDialog dcmNodeTitleAreaDialog = new DcmNodeTitleAreaDialog(getShell());
					dcmNodeTitleAreaDialog.create();
					dcmNodeTitleAreaDialog.setDcmCommander(dcmCommander);
					dcmNodeTitleAreaDialog.setSelectedEntity(selectedEntity, Application.EDIT_ACTION);
					result = dcmNodeTitleAreaDialog.open();
				} else {
					DcmGroupTitleAreaDialog dcmGroupTitleAreaDialog = new DcmGroupTitleAreaDialog(getShell());
					dcmGroupTitleAreaDialog.create();
					dcmGroupTitleAreaDialog.setDcmCommander(dcmCommander);
					dcmGroupTitleAreaDialog.setSelectedEntity(selectedEntity, false);
					result = dcmGroupTitleAreaDialog.open();
				}
				if (result == Window.OK) {
					refreshHierarchy();
				}
			}
		};
		updateEntityAction.setImageDescriptor(ManagedServerNavigatorView.UPDATE_IMAGEDESCIRPTOR);
		autoGroupMultiNodeAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.autoGroupMultiNode")) {
			@Override
			public void run() {
				// The tree reloads only when autoGroupMultiNode returns true.
				if (Application.autoGroupMultiNode(dcmCommander)) {
					refreshHierarchy();
				}
			}
		};
		autoGroupMultiNodeAction.setImageDescriptor(AUTO_GROUP_MULTI_NODE_IMAGEDESCIRPTOR);
		refreshAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.refresh")) {
			@Override
			public void run() {
				refreshHierarchy();
			}
		};
		refreshAction.setImageDescriptor(ManagedServerNavigatorView.REFRESH_IMAGEDESCIRPTOR);
		findEntityAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.findEntity")) {
			@Override
			public void run() {
				DcmFindEntityTitleAreaDialog dcmFindEntityTitleAreaDialog = new DcmFindEntityTitleAreaDialog(getShell());
				dcmFindEntityTitleAreaDialog.create();
				dcmFindEntityTitleAreaDialog.setDcmCommander(dcmCommander);
				if (dcmFindEntityTitleAreaDialog.open() == Window.OK) {
					// The dialog gives an id; an id the node manager does not hold selects
					// nothing.
					INode entity = nodeManager.getNode(dcmFindEntityTitleAreaDialog.getSelectedEntityId());
					if (entity != null) {
						// The content provider reports no parents, so the tree is expanded for
						// the entity to be found at any depth.
						treeViewer.expandAll();
						// setSelection fires the selection listener, so the found entity becomes
						// selectedEntity and runs the type 2 task just as a click would.
						treeViewer.setSelection(new StructuredSelection(entity), true);
					}
				}
			}
		};
		findEntityAction.setImageDescriptor(FIND_ENTITY_IMAGEDESCIRPTOR);
		networkDiscoveryAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.networkDiscovery")) {
			@Override
			public void run() {
				DcmNetworkDiscoveryTitleAreaDialog dcmNetworkDiscoveryTitleAreaDialog = new DcmNetworkDiscoveryTitleAreaDialog(
						getShell());
				dcmNetworkDiscoveryTitleAreaDialog.create();
				dcmNetworkDiscoveryTitleAreaDialog.setDcmCommander(dcmCommander);
				// The dialog's return code is ignored; only isAdd decides whether to reload.
				dcmNetworkDiscoveryTitleAreaDialog.open();
				// Devices added from the found list change the hierarchy.
				if (dcmNetworkDiscoveryTitleAreaDialog.isAdd()) {
					refreshHierarchy();
				}
			}
		};
		networkDiscoveryAction.setImageDescriptor(NETWORK_DISCOVERY_IMAGEDESCIRPTOR);
		importHierarchyAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.importHierarchy")) {
			@Override
			public void run() {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				String fileName = fileDialog.open();
				// A cancelled file dialog returns null, and nothing is imported.
				if (fileName == null) {
					return;
				}
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(null);
				// Each accepted node appends a placeholder DcmNode and stores the list back with
				// setEntities. If all are accepted, three file nodes on top of 9 entities are
				// checked with list sizes 9, 10 and 11.
				DcmModel dcmModel = (DcmModel) dcmCommander.getDcmView().getModel();
				List<INode> counted = dcmModel.getEntities();
				// Gets one "name (address)" line, led by a newline, for each refused node; the
				// lines are shown after the reload.
				StringBuilder refused = new StringBuilder();
				try {
					String hierarchy = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
					// Each node of the file passes the license or product key check of a node added by
					// hand, counted with the nodes before it as the SSM import counts its hosts; the
					// nodes that fail are left out.
					JsonArray entities = JsonParser.parseString(hierarchy).getAsJsonArray();
					for (Iterator<JsonElement> iterator = entities.iterator(); iterator.hasNext();) {
						JsonObject entity = iterator.next().getAsJsonObject();
						// Only entries whose type equals the NODE value are checked, and the
						// others pass through unchanged. An entry with no "type" throws here, and
						// the catch reports it before anything is sent.
						if (!EntityType.NODE.value().equals(entity.get("type").getAsString())) {
							continue;
						}
						JsonObject properties = entity.getAsJsonObject("properties");
						String ip = getProperty(properties, EntityProperty.BMC_ADDRESS);
						String user = getProperty(properties, EntityProperty.BMC_USER);
						String password = getProperty(properties, EntityProperty.BMC_PASSWORD);
						// Nodes that support SW FRU must pass the product key check with the
						// file's BMC credentials; the other nodes must stay within the monitored
						// node license limit.
						if (Application.isSWFRUSupported(ip, user, password) ? !Application.checkSWProductKey(ip, user, password)
								: Application.overLicenseLimitMonitorNodes(dcmCommander)) {
							// Removed through the iterator, so the array sent below no longer
							// holds the node.
							iterator.remove();
							refused.append('\n').append(getProperty(properties, EntityProperty.NAME)).append(" (").append(ip).append(')');
						} else {
							counted.add(new DcmNode());
							dcmModel.setEntities(counted);
						}
					}
					// The filtered array is sent back as JSON text; a read, parse or import
					// failure is reported in the catch against the server name.
					dcmCommander.importHierarchy(entities.toString(), true);
				} catch (Exception e) {
					Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
				}
				// read again either way, which also drops the nodes counted above
				refreshHierarchy();
				// Refused nodes are reported even when the import itself failed.
				if (refused.length() > 0) {
					Application.messageDialog(2, Application.MESSAGES.getString("Application.errorMessage.overLicenseNode")
							+ refused, dcmCommander.getDcmView().getServer().getName());
				}
			}
		};
		importHierarchyAction.setImageDescriptor(IMPORT_HIERARCHY_IMAGEDESCIRPTOR);
		exportHierarchyAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.exportHierarchy")) {
			@Override
			public void run() {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				// With overwrite on, the save dialog asks before replacing an existing file.
				fileDialog.setOverwrite(true);
				String fileName = fileDialog.open();
				if (fileName == null) {
					return;
				}
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(null);
				try {
					String hierarchy = dcmCommander.exportHierarchy(true);
					// Written as UTF-8, the charset the import reads, so an exported file can be
					// imported back.
					Files.write(new File(fileName).toPath(), hierarchy.getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
				}
			}
		};
		exportHierarchyAction.setImageDescriptor(EXPORT_HIERARCHY_IMAGEDESCIRPTOR);
		powerOnAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.powerOn")) {
			@Override
			public void run() {
				power(true);
			}
		};
		// The power actions reuse the node status icons as their descriptors.
		powerOnAction.setImageDescriptor(ImageDescriptor.createFromImage(Application.POWER_ON_STATUS_IMAGE));
		powerOffAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.powerOff")) {
			@Override
			public void run() {
				power(false);
			}
		};
		powerOffAction.setImageDescriptor(ImageDescriptor.createFromImage(Application.POWER_OFF_STATUS_IMAGE));
		rediscoverEntityAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.rediscoverEntity")) {
			@Override
			public void run() {
				if (!(selectedEntity instanceof DcmNode)) {
					return;
				}
				// The node is sent back with every value the DCM server reads from the device
				// cleared, so the server reads them again, as the product key refresh does.
				DcmNode dcmNode = new DcmNode();
				// The update goes out on a new DcmNode filled by copy, not on the selected entity
				// itself.
				dcmNode.copy(selectedEntity);
				try {
					dcmNode.parseCustomizedInfo();
				} catch (Exception e) {
					Application.handleException(null, e);
					return;
				}
				// Set from the SW password parsed just above; unlike getBmc, there is no fallback
				// when that password is empty.
				dcmNode.setBmcPassword(dcmNode.getSwPassword());
				dcmNode.setCapabilities(null);
				dcmNode.setNodeStatus(null);
				dcmNode.setNodePolicyStatus(null);
				dcmNode.setBmcMacAddress(null);
				dcmNode.setNodePowerLimit(null);
				dcmNode.setFwVersion(null);
				dcmNode.setBmcGuid(null);
				dcmNode.setDeviceModel(null);
				dcmNode.setDeviceType(null);
				dcmNode.setPlatformId(null);
				dcmNode.setMinPowerDraw(null);
				dcmNode.setMaxPowerDraw(null);
				dcmNode.setAssetTag(null);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(null);
				try {
					// The tree reloads only when the call was not interrupted.
					dcmCommander.updateEntity(dcmNode, false, true);
				} catch (InterruptedException e) {
					Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
					return;
				}
				refreshHierarchy();
			}
		};
		rediscoverEntityAction.setImageDescriptor(REDISCOVER_ENTITY_IMAGEDESCIRPTOR);
		disableCoreAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.disableCore")) {
			@Override
			public void run() {
				if (!(selectedEntity instanceof DcmNode)) {
					return;
				}
				// The default text is "0". The validator accepts any int of zero or more: "4"
				// passes, while "-1", "a" and "2147483648" (too big for an int) show the error
				// message.
				InputDialog inputDialog = new InputDialog(getShell(), Application.MESSAGES.getString("DcmEntityTreeComposite.action.disableCore"),
						Application.MESSAGES.getString("DcmEntityTreeComposite.disableCore.message"), "0", new IInputValidator() {
							@Override
							public String isValid(String newText) {
								try {
									if (Integer.parseInt(newText) >= 0) {
										return null;
									}
								} catch (NumberFormatException e) {
								}
								return Application.MESSAGES.getString("DcmEntityTreeComposite.disableCore.errorMessage");
							}
						});
				if (inputDialog.open() != Window.OK) {
					return;
				}
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(null);
				try {
					// Parsing again here does not throw, because InputDialog keeps OK disabled
					// while the validator returns an error; no tree reload follows.
					dcmCommander.disableCore((int) selectedEntity.getId(), Integer.parseInt(inputDialog.getValue()), true);
				} catch (InterruptedException e) {
					Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
				}
			}
		};
		disableCoreAction.setImageDescriptor(DISABLE_CORE_IMAGEDESCIRPTOR);
		ipmiAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.ipmi")) {
			@Override
			public void run() {
				if (!(selectedEntity instanceof DcmNode)) {
					return;
				}
				DcmNode dcmNode = (DcmNode) selectedEntity;
				String[] bmc = getBmc(dcmNode);
				if (bmc == null) {
					return;
				}
				// One view per BMC; a secondary id may not hold the colons of an IPv6 address.
				String secondaryId = bmc[0].replace(':', '-');
				try {
					// An open view for the same BMC is brought to the front, and no new IPMI
					// session is opened.
					if (Application.viewIsOpened(IPMIView.ID, secondaryId)) {
						Application.showView(IPMIView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
						return;
					}
				} catch (PartInitException e) {
					Application.handleException(null, e);
					return;
				}
				IPMI ipmi = new IPMI();
				ipmi.login(bmc[0], bmc[1], bmc[2]);
				// A failed login ends the action before any view is opened.
				if (!Application.isLoginIPMI(ipmi)) {
					return;
				}
				// The view shows the node as an IPMI server entry.
				Server server = new Server();
				server.setType(2);
				server.setName(dcmNode.getName());
				server.setIp(bmc[0]);
				server.setUser(bmc[1]);
				server.setDescription(dcmNode.getDescription());
				try {
					// The view gets the logged-in session; the session is logged out here only
					// when the view cannot be shown.
					IPMIView ipmiView = (IPMIView) Application.showView(IPMIView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
					ipmiView.setTitleName(dcmNode.getName());
					ipmiView.setIPMI(ipmi);
					ipmiView.setServer(server);
				} catch (PartInitException e) {
					ipmi.logout();
					Application.handleException(null, e);
				}
			}
		};
		ipmiAction.setImageDescriptor(ManagedServerNavigatorViewAdapterFactory.IPMI_IMAGEDESCIRPTOR);
		activateSWFRUAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.activateSWFRU")) {
			@Override
			public void run() {
				if (!(selectedEntity instanceof DcmNode)) {
					return;
				}
				String[] bmc = getBmc((DcmNode) selectedEntity);
				if (bmc == null) {
					return;
				}
				ActivateSWFRUTitleAreaDialog activateSWFRUTitleAreaDialog = new ActivateSWFRUTitleAreaDialog(getShell());
				activateSWFRUTitleAreaDialog.create();
				Object view = dcmCommander.getDcmView().getReferenceObject();
				if (view instanceof DcmServerView) {
					activateSWFRUTitleAreaDialog.setDcmServerView((DcmServerView) view);
				}
				activateSWFRUTitleAreaDialog.setEntityId(selectedEntity.getId());
				activateSWFRUTitleAreaDialog.setBMC(bmc[0], bmc[1], bmc[2]);
				// The dialog decides from the values it was given whether it may open; if it may
				// not, it is never shown.
				if (activateSWFRUTitleAreaDialog.isCanOpen()) {
					activateSWFRUTitleAreaDialog.open();
				}
			}
		};
		activateSWFRUAction.setImageDescriptor(IconProvider.getImageDescriptor(Application.UI
				.getString("ApplicationActionBarAdvisor.icon.batchActivateSwFru")));
		// Enabled for any selected entity, not only nodes; the dialog gets the DcmView and the
		// entity and decides itself whether to open.
		diagnosisIpmiNodeAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.diagnosisIpmiNode") + "...") {
			@Override
			public void run() {
				DiagnosisIpmiNodeTitleAreaDialog diagnosisIpmiNodeTitleAreaDialog = new DiagnosisIpmiNodeTitleAreaDialog(getShell());
				diagnosisIpmiNodeTitleAreaDialog.create();
				diagnosisIpmiNodeTitleAreaDialog.setData(dcmCommander.getDcmView(), selectedEntity);
				if (diagnosisIpmiNodeTitleAreaDialog.isCanOpen()) {
					diagnosisIpmiNodeTitleAreaDialog.open();
				}
			}
		};
		diagnosisIpmiNodeAction.setImageDescriptor(DIAGNOSIS_IPMI_NODE_IMAGEDESCRIPTOR);
	}

	/**
	 * The getters hand out the actions built in the constructor, which are never replaced.
	 */
	public Action getActivateSWFRUAction() {
		return activateSWFRUAction;
	}

	public Action getAutoGroupMultiNodeAction() {
		return autoGroupMultiNodeAction;
	}

	public Action getDiagnosisIpmiNodeAction() {
		return diagnosisIpmiNodeAction;
	}

	public Action getDisableCoreAction() {
		return disableCoreAction;
	}

	public Action getExportHierarchyAction() {
		return exportHierarchyAction;
	}

	public Action getFindEntityAction() {
		return findEntityAction;
	}

	public Action getImportHierarchyAction() {
		return importHierarchyAction;
	}

	public Action getIpmiAction() {
		return ipmiAction;
	}

	public Action getNetworkDiscoveryAction() {
		return networkDiscoveryAction;
	}

	public Action getNewGroupAction() {
		return newGroupAction;
	}

	public Action getNewNodeAction() {
		return newNodeAction;
	}

	public Action getPowerOffAction() {
		return powerOffAction;
	}

	public Action getPowerOnAction() {
		return powerOnAction;
	}

	public Action getRediscoverEntityAction() {
		return rediscoverEntityAction;
	}

	public Action getRefreshAction() {
		return refreshAction;
	}

	public Action getRemoveEntityAction() {
		return removeEntityAction;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public Action getUpdateEntityAction() {
		return updateEntityAction;
	}

	/**
	 * Enables the actions that fit the given entity: the server-wide ones once a commander is
	 * set, edit and remove for any entity, and the device ones for nodes.
	 */
	public void helpChangeActionStatus(INode node) {
		// With a commander and a group selected, the server-wide actions, edit, remove and
		// diagnosis are on, and the six node actions are off; with no commander, everything is
		// off.
		boolean connected = dcmCommander != null;
		boolean isNode = connected && node instanceof DcmNode;

		newGroupAction.setEnabled(connected);
		newNodeAction.setEnabled(connected);
		removeEntityAction.setEnabled(connected && node != null);
		updateEntityAction.setEnabled(connected && node != null);
		autoGroupMultiNodeAction.setEnabled(connected);
		refreshAction.setEnabled(connected);
		findEntityAction.setEnabled(connected);
		networkDiscoveryAction.setEnabled(connected);
		importHierarchyAction.setEnabled(connected);
		exportHierarchyAction.setEnabled(connected);
		powerOnAction.setEnabled(isNode);
		powerOffAction.setEnabled(isNode);
		rediscoverEntityAction.setEnabled(isNode);
		disableCoreAction.setEnabled(isNode);
		ipmiAction.setEnabled(isNode);
		activateSWFRUAction.setEnabled(isNode);
		diagnosisIpmiNodeAction.setEnabled(connected && node != null);
	}

	/**
	 * Powers the selected node on or off through its BMC, after the user confirms.
	 */
	private void power(boolean on) {
		// The steps run in order: type check, confirmation, credentials, login, command, logout.
		// An early step that fails ends the action with no power command sent.
		if (!(selectedEntity instanceof DcmNode)) {
			return;
		}
		DcmNode dcmNode = (DcmNode) selectedEntity;
		if (!Application.messageDialog(1, String.format(
				Application.MESSAGES.getString(on ? "DcmEntityTreeComposite.confirm.powerOn" : "DcmEntityTreeComposite.confirm.powerOff"),
				dcmNode.getName()), null)) {
			return;
		}
		String[] bmc = getBmc(dcmNode);
		if (bmc == null) {
			return;
		}
		IPMI ipmi = new IPMI();
		ipmi.login(bmc[0], bmc[1], bmc[2]);
		if (!Application.isLoginIPMI(ipmi)) {
			return;
		}
		// The session is logged out whatever the command returned; the tree reloads only when
		// popupIPMICommandError returns true.
		boolean result = on ? ipmi.powerUp() : ipmi.powerDown();
		ipmi.logout();
		if (Application.popupIPMICommandError(result)) {
			refreshHierarchy();
		}
	}

	private void refreshHierarchy() {
		// treeRefreshed is called directly, so the tree redraws without waiting for a
		// notification.
		Application.refreshDcmHierarchy(dcmCommander);
		treeRefreshed();
	}

	/**
	 * Must be called after the composite is built. The tree shows the entities at the top of
	 * the hierarchy and, below them, the children the DcmView's node manager holds.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		// The commander's wait helper must be an NMViewWaitDcm, or this cast throws.
		this.nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		final DcmView dcmView = dcmCommander.getDcmView();
		this.nodeManager = dcmView.getNodeManager();
		// Only getElements is replaced. The top-level items are the DcmModel's root entity ids,
		// read again on every refresh, and ids the node manager does not hold are dropped.
		treeViewer.setContentProvider(new DcmEntityTreeContentProvider(nodeManager) {
			@Override
			public Object[] getElements(Object inputElement) {
				List<INode> entities = new ArrayList<INode>();
				List<Long> ids = ((DcmModel) dcmView.getModel()).getEntitiesOfRoot();
				if (ids != null) {
					for (Long id : ids) {
						INode entity = nodeManager.getNode(id);
						if (entity != null) {
							entities.add(entity);
						}
					}
				}
				return entities.toArray();
			}
		});
		// The input is the DcmView; the getElements above ignores it and reads the model instead.
		treeViewer.setInput(dcmView);
		// Registered after the content provider and input are set, so update never redraws a tree
		// without them; Observable ignores a second registration of the same observer.
		dcmView.addObserver(this);
		// Re-enables the actions now that a commander exists.
		helpChangeActionStatus(selectedEntity);
	}

	/**
	 * Reloads the tree from the node manager, keeping the expanded entities and the selection
	 * (matched by id, since a reload may bring new node objects).
	 */
	public void treeRefreshed() {
		// Returns early while nodeManager is null, before setDcmCommander, or once the tree widget
		// is disposed.
		if (treeViewer.getTree().isDisposed() || nodeManager == null) {
			return;
		}
		// Example: racks 5 and 7 are expanded and node 12 is selected. After refresh, 5 and 7 are
		// expanded again if the node manager still holds them and 12 is reselected; if 12 is gone,
		// the field becomes null and the entity actions disable.
		List<Long> expandedIds = new ArrayList<Long>();
		for (Object element : treeViewer.getExpandedElements()) {
			expandedIds.add(((INode) element).getId());
		}
		// -1 marks "no selection", and any negative id is treated the same way.
		long selectedId = selectedEntity == null ? -1 : selectedEntity.getId();

		treeViewer.refresh();
		for (Long id : expandedIds) {
			INode entity = nodeManager.getNode(id);
			if (entity != null) {
				treeViewer.setExpandedState(entity, true);
			}
		}
		INode entity = selectedId < 0 ? null : nodeManager.getNode(selectedId);
		// Set before setSelection, so the listener sees the same object and does not rerun the
		// type 2 task.
		selectedEntity = entity;
		if (entity != null) {
			treeViewer.setSelection(new StructuredSelection(entity), true);
		}
		helpChangeActionStatus(entity);
	}

	@Override
	public void update(Observable observable, Object object) {
		// Ignores anything that is not a DcmResult, as well as notifications that come with no
		// Observable.
		if (observable == null || !(object instanceof DcmResult)) {
			return;
		}
		DcmResult dcmResult = (DcmResult) object;
		// 3: the hierarchy was read again
		if (dcmResult.canceled || dcmResult.type != 3 || isDisposed()) {
			return;
		}
		// The reload is posted to the UI thread with asyncExec; treeRefreshed checks for disposal
		// again because the widget may be gone by the time it runs.
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				treeRefreshed();
			}
		});
	}
}
