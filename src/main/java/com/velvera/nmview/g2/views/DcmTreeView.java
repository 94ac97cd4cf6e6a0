/*
 * Shows the entity hierarchy held by the current DcmCommander from the buffer data, and turns the
 * user's tree selections into the entity that the data views show. DcmBufferData drives the view
 * through update: a new commander leads to a fetch and a redraw, while other refresh types redraw
 * the tree, reselect the entity or redraw the node states. Every hierarchy change follows the same
 * path: a dialog or a progress job works on the commander, reloadHierarchy fetches again, and
 * showHierarchy rebuilds the tree, keeping expansion and selection by id. The selecting flag keeps
 * selections the view makes itself from being taken as user choices.
 */
package com.velvera.nmview.g2.views;

import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.util.SecretUtility;
import com.velvera.nmview.Application;
import com.velvera.nmview.SSMCFG;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.DcmEntityTreeComposite;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.dialogs.ActivateSWFRUTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmEntityPropertiesTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmFindEntityTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmGroupTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNetworkDiscoveryTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmQuickGroupingTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmWrapperGroupTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmWrapperNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.FlashFiremwareTitleAreaDialog;
import com.velvera.nmview.g2.composites.ImprotSSMHierarchySummaryComposite;
import com.velvera.nmview.g2.dialogs.DcmAutoDiscoveryForGroupTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmLogTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmSpmServerTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmTreeSortingTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.G2TitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.tree.providers.DcmEntityTreeContentProvider;
import com.velvera.nmview.views.IPMIView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Left pane of the DCM perspective: the entity hierarchy of the DCM server being monitored.
 * Selecting an entity makes it the entity every data view shows. The view menu and the context
 * menu reach the hierarchy maintenance dialogs and the per-node tools.
 */
public class DcmTreeView extends ViewPart {
	/**
	 * The id the workbench uses to find or open this view.
	 */
	public static final String ID = "com.velvera.nmview.views.DcmTreeView";

	/**
	 * Node state images, also shown as the legend of IconExpressionComposite. The power images are
	 * the application's power status images, which carry this view's ui keys.
	 */
	public static final Image NODE_POWER_ON_IMAGE = Application.POWER_ON_STATUS_IMAGE;
	public static final Image NODE_POWER_OFF_IMAGE = Application.POWER_OFF_STATUS_IMAGE;
	/**
	 * Created when the class is loaded and held for the life of the class, shared by every
	 * instance.
	 */
	public static final Image NODE_UNKNOWN_IMAGE = IconProvider.getImageDescriptor("g2/unknown.png").createImage();
	public static final Image NODE_CLIENT_CANNOT_CONNECT_NODE_IMAGE = IconProvider.getImageDescriptor("g2/disconnect.png").createImage();

	/**
	 * Connector id given to every imported host. Its display name is looked up through DcmModel.
	 */
	private static final String SMC_NM_CONNECTOR = "com.intel.dcm.plugin.smcNMPlugin";

	/**
	 * Top-level elements are the root entities of the DCM model given as input; below them the
	 * children come from the node manager as the inherited provider finds them.
	 */
	private static class RootEntityContentProvider extends DcmEntityTreeContentProvider {
		/**
		 * Null in the placeholder provider set in createPartControl. That provider is only asked
		 * for elements while the input is null, so it never looks up a node.
		 */
		private NodeManager nodeManager;

		RootEntityContentProvider(NodeManager nodeManager) {
			super(nodeManager);
			this.nodeManager = nodeManager;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			List<INode> roots = new ArrayList<INode>();

			if (inputElement instanceof DcmModel) {
				// Ids with no node in the manager are skipped, so a stale root id drops out
				// instead of showing an empty row.
				List<Long> ids = ((DcmModel) inputElement).getEntitiesOfRoot();
				if (ids != null) {
					for (Long id : ids) {
						INode node = nodeManager.getNode(id);
						if (node != null) {
							roots.add(node);
						}
					}
				}
			}

			// A null input, another input type or a model without roots gives an empty tree.
			return roots.toArray();
		}
	}

	/**
	 * Groups take the image of their type; nodes show their power state.
	 */
	private static class DcmEntityLabelProvider extends LabelProvider {
		/**
		 * DcmEnclosure is checked before anything else, so it gets the enclosure image whatever
		 * its type number.
		 */
		@Override
		public Image getImage(Object element) {
			if (element instanceof DcmEnclosure) {
				return DcmEntityTreeComposite.DCM_ENCLOSURE_IMAGE;
			}

			if (!(element instanceof INode)) {
				return null;
			}

			// Null when the type number is outside EntityType. A group then gets the logical group
			// image, and a node falls through to its power state.
			EntityType type = getEntityType((INode) element);

			// A node whose type is ENCLOSURE or DCM_SERVER is drawn as that kind. Any other node
			// shows its power state.
			if (element instanceof DcmNode) {
				if (type == EntityType.ENCLOSURE) {
					return DcmEntityTreeComposite.DCM_ENCLOSURE_IMAGE;
				} else if (type == EntityType.DCM_SERVER) {
					return DcmEntityTreeComposite.DCM_SERVER_IMAGE;
				}
				return getNodeImage((DcmNode) element);
			}

			if (type == EntityType.RACK) {
				return DcmEntityTreeComposite.DCM_RACK_IMAGE;
			} else if (type == EntityType.ROW) {
				return DcmEntityTreeComposite.DCM_ROW_IMAGE;
			} else if (type == EntityType.ROOM) {
				return DcmEntityTreeComposite.DCM_ROOM_IMAGE;
			} else if (type == EntityType.DATACENTER) {
				return DcmEntityTreeComposite.DCM_DATA_CENTER_IMAGE;
			}
			return DcmEntityTreeComposite.DCM_LOGICAL_GROUP_IMAGE;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof INode) {
				return ((INode) element).getName();
			}
			// Anything that is not a node gets an empty label.
			return "";
		}
	}

	/**
	 * Sorts siblings by the choice of the tree sorting dialog: 0 name, 1 power status (on, off,
	 * then the rest), 2 BMC address. Ties fall back to the name.
	 */
	private static class DcmEntityComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// The sort type and direction are read on every compare, so refreshing after the sort
			// dialog reorders the tree without a new comparator.
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			INode node1 = (INode) e1;
			INode node2 = (INode) e2;
			int rc = 0;

			if (dcmBufferData.getSortTypeForTree() == 1) {
				// For example, "on" (rank 0) against "off" (rank 1) gives -1, so nodes that are on
				// come first when ascending. Groups rank 3, after every node.
				rc = getPowerRank(node1) - getPowerRank(node2);
			} else if (dcmBufferData.getSortTypeForTree() == 2) {
				rc = Application.compareIP(getBmcAddress(node1), getBmcAddress(node2));
			}

			if (rc == 0) {
				// String.valueOf turns a null name into the text "null", so such nodes sort as
				// that text instead of failing.
				rc = String.valueOf(node1.getName()).compareToIgnoreCase(String.valueOf(node2.getName()));
			}

			// Descending negates the whole result, including the name tiebreak.
			return dcmBufferData.isSortAscendingForTree() ? rc : -rc;
		}

		private static String getBmcAddress(INode node) {
			if (node instanceof DcmNode && ((DcmNode) node).getBmcAddress() != null) {
				return ((DcmNode) node).getBmcAddress();
			}
			// Groups and nodes without an address compare as an empty string. compareIP decides
			// where those sort.
			return "";
		}

		private static int getPowerRank(INode node) {
			if (!(node instanceof DcmNode)) {
				return 3;
			}
			String status = ((DcmNode) node).getNodeStatus();
			if ("on".equalsIgnoreCase(status)) {
				return 0;
			} else if ("off".equalsIgnoreCase(status)) {
				return 1;
			}
			return 2;
		}
	}

	private TreeViewer treeViewer;

	/**
	 * The commander whose hierarchy the tree shows. A different commander in the buffer data
	 * means a new connection, and its hierarchy is fetched before it is shown.
	 */
	private DcmCommander dcmCommander;

	/**
	 * True while the view selects an entity itself, so that selection is not taken as the user's.
	 */
	private boolean selecting;

	/**
	 * Built in makeActions. Their enabled state is set only in updateActions.
	 */
	private Action refreshAction;
	private Action findEntityAction;
	private Action sortAction;
	private Action newGroupAction;
	private Action newNodeAction;
	private Action editEntityAction;
	private Action removeEntityAction;
	private Action newWrapperNodeAction;
	private Action newWrapperGroupAction;
	private Action networkDiscoveryAction;
	private Action autoDiscoveryForGroupAction;
	private Action quickGroupingAction;
	private Action importSSMHierarchyAction;
	private Action flashFirmwareAction;
	private Action activateSwFruAction;
	private Action ipmiAction;
	private Action propertiesAction;
	private Action healthMonitoringAction;
	private Action dcmLogAction;
	private Action spmServerAction;

	/**
	 * Maps the type number to EntityType by ordinal, the same ordinal the import writes with
	 * setType. For example, -1, or one past the last constant, gives null.
	 */
	private static EntityType getEntityType(INode node) {
		int type = node.getType();
		if (type < 0 || type >= EntityType.values().length) {
			return null;
		}
		return EntityType.values()[type];
	}

	/**
	 * The DCM reports a node's power state as "on" or "off". No state means it is not known yet;
	 * any other state means the DCM could not reach the node.
	 */
	private static Image getNodeImage(DcmNode node) {
		// A null status is safe here, because equalsIgnoreCase accepts null. The null and empty
		// check follows only after the "on" and "off" tests.
		String status = node.getNodeStatus();

		if ("on".equalsIgnoreCase(status)) {
			return NODE_POWER_ON_IMAGE;
		} else if ("off".equalsIgnoreCase(status)) {
			return NODE_POWER_OFF_IMAGE;
		} else if (status == null || status.isEmpty() || "unknown".equalsIgnoreCase(status)) {
			return NODE_UNKNOWN_IMAGE;
		}
		return NODE_CLIENT_CANNOT_CONNECT_NODE_IMAGE;
	}

	private void activateSwFru() {
		// The action is enabled only for DcmNode selections, which this cast relies on.
		DcmNode node = (DcmNode) getSelectedEntity();
		ActivateSWFRUTitleAreaDialog activateSWFRUTitleAreaDialog = new ActivateSWFRUTitleAreaDialog(getShell());
		activateSWFRUTitleAreaDialog.create();
		activateSWFRUTitleAreaDialog.setBMC(node.getBmcAddress(), node.getBmcUser(), node.getBmcPassword());
		activateSWFRUTitleAreaDialog.setEntityId(node.getId());
		// isCanOpen is read after the BMC data and entity id are set, so the dialog decides from
		// the node's data whether to open at all.
		if (!activateSWFRUTitleAreaDialog.isCanOpen()) {
			return;
		}
		activateSWFRUTitleAreaDialog.open();
	}

	/**
	 * Adds each group, then each host, then links hosts and sub-groups to their groups. Entries
	 * that fail keep the reason, which the summary lists. Hosts pass the same license or product
	 * key check as a node added by hand, counted against the hierarchy as it grows.
	 */
	private void addSSMHierarchy(final List<SSMCFG> entries) {
		// Each entry's exceptions are caught inside the loops, so one failing entry does not stop
		// the rest of the import.
		Application.progressHandleException(new IRunnableWithProgress() {
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmTreeView.progressMonitor.importSSMHierarchy"),
						IProgressMonitor.UNKNOWN);

				NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
				// While the job runs, the commander's wait handler reports to this progress
				// monitor instead of to a control.
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				Map<String, SSMCFG> groups = new HashMap<String, SSMCFG>();
				Map<String, SSMCFG> hosts = new HashMap<String, SSMCFG>();

				for (SSMCFG entry : entries) {
					// Blocks of other kinds, and groups without a name, are skipped and get no
					// reason.
					if (!"hostgroup".equals(entry.getTag()) || entry.getHostgroup_name() == null) {
						continue;
					}
					progress.subTask(entry.getHostgroup_name());
					try {
						DcmGroup group = new DcmGroup();
						group.setName(entry.getHostgroup_name());
						group.setDescription(entry.getAlias() == null ? "" : entry.getAlias());
						EntityType type = EntityType.LOGICAL_GROUP;
						// For example, a hostgroup_type of "Rack" matches RACK regardless of case.
						// A missing or unknown type leaves LOGICAL_GROUP.
						for (EntityType groupType : new EntityType[] { EntityType.RACK, EntityType.ROW,
								EntityType.ROOM, EntityType.DATACENTER }) {
							if (groupType.value().equalsIgnoreCase(entry.getHostgroup_type())) {
								type = groupType;
							}
						}
						group.setType(type.ordinal());
						// The returned id is stored on the entry. associate later treats an id of
						// 0 or less as an entry that was not added.
						entry.setDcmEntityId(dcmCommander.addEntity(group, true, false));
						// A later group with the same name replaces the earlier one in the map, so
						// only the last such group gets linked.
						groups.put(entry.getHostgroup_name(), entry);
					} catch (Exception e) {
						setFailure(entry, e.getMessage());
					}
				}

				for (SSMCFG entry : entries) {
					if (!"host".equals(entry.getTag())) {
						continue;
					}
					// ipmi_address wins over address. The chosen value is written back, so the
					// summary shows the address that was actually used.
					String ip = entry.getIpmi_address() != null ? entry.getIpmi_address() : entry.getAddress();
					entry.setIpmi_address(ip);
					if (ip == null || ip.isEmpty()) {
						setFailure(entry, Application.MESSAGES.getString("common.invalidIp"));
						continue;
					}
					progress.subTask(ip);
					String user = entry.getIpmi_id() == null ? "" : entry.getIpmi_id();
					String password = entry.getIpmi_password() == null ? "" : entry.getIpmi_password();
					try {
						DcmNode node = new DcmNode();
						String name = entry.getDisplay_name() != null ? entry.getDisplay_name() : entry.getHost_name();
						// The name falls back from display_name to host_name, then to the address.
						node.setName(name != null ? name : ip);
						node.setBmcAddress(ip);
						node.setBmcUser(user);
						node.setBmcPassword(password);
						node.setType(EntityType.NODE.ordinal());
						node.setConnectorUName(SMC_NM_CONNECTOR);
						node.setConnectorDName(DcmModel.getConnectorDisplyName(SMC_NM_CONNECTOR));
						// 300 is used when the entry gives no derated AC power.
						node.setDeratedPwr(entry.getDerated_ac_power() != null ? entry.getDerated_ac_power() : "300");

						// checking license or product key, as DcmNodeComposite does for a new node
						if (Application.isSWFRUSupported(ip, user, password)) {
							if (!Application.checkSWProductKey(ip, user, password)) {
								throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));
							}
							node.setCustomizedInfo(SecretUtility.aESEncrypt(ip.getBytes(), password) + ",0");
						} else if (Application.overLicenseLimitMonitorNodes(dcmCommander)) {
							// Without product key support, a host is refused once the license
							// count, taken from the model as last read, is already used up.
							throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));
						} else {
							node.setCustomizedInfo(SecretUtility.aESEncrypt(ip.getBytes(), password) + ",-1");
						}

						entry.setDcmEntityId(dcmCommander.addEntity(node, true, false));
						// Hosts without a host_name are still added, but they cannot become group
						// members, because members are looked up by host_name.
						if (entry.getHost_name() != null) {
							hosts.put(entry.getHost_name(), entry);
						}
						// The model is read again so the next license count includes this node.
						dcmCommander.getEntities(-1, null, false);
					} catch (Exception e) {
						setFailure(entry, e.getMessage());
					}
				}

				// Linking waits until all groups and hosts exist, so members may appear in the
				// file in any order.
				for (SSMCFG group : groups.values()) {
					associate(group, group.getMembers(), hosts);
					// Sub-groups are looked up in the group map by their hostgroup_name.
					associate(group, group.getHostgroup_members(), groups);
				}

				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}

			private void associate(SSMCFG group, String members, Map<String, SSMCFG> entities) {
				if (members == null) {
					return;
				}
				// For example, members "web1, web2" split into "web1" and " web2", and the second
				// is trimmed to "web2" before the lookup.
				for (String member : members.split(",")) {
					SSMCFG entity = entities.get(member.trim());
					// Unknown names, and entries that failed to be added, are skipped with no
					// reason recorded.
					if (entity == null || entity.getDcmEntityId() <= 0) {
						continue;
					}
					try {
						dcmCommander.associateEntity(group.getDcmEntityId(), entity.getDcmEntityId(), false);
					} catch (Exception e) {
						// A failed link records its reason on the member, replacing any earlier
						// reason of that member.
						setFailure(entity, e.getMessage());
					}
				}
			}
		});
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());

		// Single selection, which getSelectedEntity and the actions assume.
		treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setLabelProvider(new DcmEntityLabelProvider());
		// Replaced by one on the commander's node manager once a hierarchy is shown.
		treeViewer.setContentProvider(new RootEntityContentProvider(null));
		treeViewer.setComparator(new DcmEntityComparator());
		// Publishes the tree's selection to the workbench selection service.
		getSite().setSelectionProvider(treeViewer);

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The actions follow every selection change, including the ones the view makes
				// itself.
				updateActions();
				if (!selecting) {
					// Only user selections reach selectEntity. Selections made in showHierarchy or
					// showSelectedEntity set the flag and are ignored here.
					selectEntity(getSelectedEntity());
				}
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				// A double-click only toggles expansion. The first click of it has already changed
				// the shown entity through the selection listener.
				if (element != null && treeViewer.isExpandable(element)) {
					treeViewer.setExpandedState(element, !treeViewer.getExpandedState(element));
				}
			}
		});

		// Actions must exist before the menus are filled and before updateActions sets their
		// enabled state.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		updateActions();

		// The view may open after the connection was made, for example after a perspective reset.
		update(DcmBufferData.REFRESH_DCM_TREE);
	}

	private void editEntity() {
		INode entity = getSelectedEntity();

		// Groups open the group dialog, and any other entity opens the node dialog.
		if (entity instanceof DcmGroup) {
			DcmGroupTitleAreaDialog dcmGroupTitleAreaDialog = new DcmGroupTitleAreaDialog(getShell());
			dcmGroupTitleAreaDialog.create();
			dcmGroupTitleAreaDialog.setDcmCommander(dcmCommander);
			dcmGroupTitleAreaDialog.setSelectedEntity(entity, false);
			if (dcmGroupTitleAreaDialog.open() == Window.OK) {
				reloadHierarchy();
				if (dcmGroupTitleAreaDialog.openAutoDiscover()) {
					// Passes the group object selected before the reload, not the new object the
					// reload created for it.
					openAutoDiscoveryForGroup(2, (DcmGroup) entity);
				}
			}
		} else if (entity != null) {
			DcmNodeTitleAreaDialog dcmNodeTitleAreaDialog = new DcmNodeTitleAreaDialog(getShell());
			dcmNodeTitleAreaDialog.create();
			dcmNodeTitleAreaDialog.setDcmCommander(dcmCommander);
			dcmNodeTitleAreaDialog.setSelectedEntity(entity, Application.EDIT_ACTION);
			if (dcmNodeTitleAreaDialog.open() == Window.OK) {
				reloadHierarchy();
			}
		}
	}

	/**
	 * Called every time the menu is shown, because the manager removes all items before showing.
	 */
	private void fillContextMenu(IMenuManager manager) {
		manager.add(newGroupAction);
		manager.add(newNodeAction);
		manager.add(editEntityAction);
		manager.add(removeEntityAction);
		// The wrapper entries appear only in debug mode.
		if (Application.isDebug()) {
			manager.add(newWrapperGroupAction);
			manager.add(newWrapperNodeAction);
		}
		manager.add(new Separator());
		manager.add(ipmiAction);
		manager.add(flashFirmwareAction);
		manager.add(activateSwFruAction);
		manager.add(new Separator());
		manager.add(autoDiscoveryForGroupAction);
		manager.add(propertiesAction);
		manager.add(healthMonitoringAction);
		manager.add(new Separator());
		manager.add(findEntityAction);
		manager.add(refreshAction);
		// The "additions" group gives workbench contributions a place at the end of the menu.
		manager.add(new Separator("additions"));
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(refreshAction);
		manager.add(findEntityAction);
		manager.add(sortAction);
		manager.add(new Separator());
		manager.add(networkDiscoveryAction);
		manager.add(quickGroupingAction);
		manager.add(importSSMHierarchyAction);
		manager.add(new Separator());
		manager.add(dcmLogAction);
		manager.add(spmServerAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshAction);
		manager.add(findEntityAction);
		manager.add(sortAction);
	}

	/**
	 * Finds the path from a root entity down to the entity with the given id, depth first. The
	 * content provider reports no parents, so paths are found from the top.
	 */
	private boolean findPath(Object[] elements, long id, List<Object> path) {
		RootEntityContentProvider contentProvider = (RootEntityContentProvider) treeViewer.getContentProvider();

		for (Object element : elements) {
			// For example, to find id 12 under root A and group B, the path grows to A, B and then
			// the node with id 12. At a dead end the last element is removed before the next
			// sibling is tried.
			path.add(element);
			// The element's own id is tested before its children, so the first match in
			// depth-first order wins.
			if (((INode) element).getId() == id
					|| findPath(contentProvider.getChildren(element), id, path)) {
				return true;
			}
			path.remove(path.size() - 1);
		}

		return false;
	}

	private void findEntity() {
		DcmFindEntityTitleAreaDialog dcmFindEntityTitleAreaDialog = new DcmFindEntityTitleAreaDialog(getShell());
		dcmFindEntityTitleAreaDialog.create();
		dcmFindEntityTitleAreaDialog.setDcmCommander(dcmCommander);
		if (dcmFindEntityTitleAreaDialog.open() == Window.OK) {
			TreePath treePath = getTreePath(dcmFindEntityTitleAreaDialog.getSelectedEntityId());
			// An id not found in the tree leaves the selection unchanged.
			if (treePath != null) {
				// With reveal, the tree expands to the path. The listener then makes this entity
				// the shown one, because selecting is false here.
				treeViewer.setSelection(new TreeSelection(treePath), true);
			}
		}
	}

	private INode getSelectedEntity() {
		Object element = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
		return element instanceof INode ? (INode) element : null;
	}

	private Shell getShell() {
		return getSite().getShell();
	}

	private TreePath getTreePath(long id) {
		// A null input means no hierarchy has been shown yet.
		if (treeViewer.getInput() == null) {
			return null;
		}

		List<Object> path = new ArrayList<Object>();
		// The roots come from the content provider, so the path starts with the same objects the
		// tree holds.
		Object[] roots = ((RootEntityContentProvider) treeViewer.getContentProvider()).getElements(treeViewer.getInput());

		if (!findPath(roots, id, path)) {
			return null;
		}

		return new TreePath(path.toArray());
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
	}

	private void importSSMHierarchy() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		// *.cfg comes first, so it is the filter offered at first.
		fileDialog.setFilterExtensions(new String[] { "*.cfg", "*.*" });
		String fileName = fileDialog.open();

		// The file dialog returns null on cancel.
		if (fileName == null) {
			return;
		}

		final List<SSMCFG> entries;
		try {
			entries = readSSMHierarchy(fileName);
		} catch (IOException e) {
			Application.handleException(null, e);
			return;
		}

		// The reload follows the import, and the summary opens after both.
		addSSMHierarchy(entries);
		reloadHierarchy();

		// The summary dialog is built inline. The entries now carry their entity ids and failure
		// reasons, and the composite lists them.
		new G2TitleAreaDialog(getShell()) {
			private ImprotSSMHierarchySummaryComposite summaryComposite;

			@Override
			protected void buttonPressed(int buttonId) {
				// Export writes the summary and keeps the dialog open, because this branch returns
				// without calling super.
				if (buttonId == IDialogConstants.CLIENT_ID) {
					summaryComposite.exportAsCVS();
					return;
				}
				super.buttonPressed(buttonId);
			}

			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(Application.MESSAGES.getString("DcmTreeView.action.importSSMHierarchy"));
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.CLIENT_ID, Application.MESSAGES.getString("common.export"), false);
				createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				summaryComposite = new ImprotSSMHierarchySummaryComposite(area, SWT.NONE);
				summaryComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				summaryComposite.setSSMCFG(entries);
				setTitle(Application.MESSAGES.getString("DcmTreeView.action.importSSMHierarchy"));
				setMessage(Application.MESSAGES.getString("DcmTreeView.importSSMHierarchy.message"));
				return area;
			}

			@Override
			protected Point getInitialSize() {
				return new Point(900, 500);
			}

			@Override
			protected boolean isResizable() {
				return true;
			}
		}.open();
	}

	private void makeActions() {
		refreshAction = new Action(Application.MESSAGES.getString("common.refresh")) {
			public void run() {
				reloadHierarchy();
			}
		};
		refreshAction.setImageDescriptor(ManagedServerNavigatorView.REFRESH_IMAGEDESCIRPTOR);

		findEntityAction = new Action(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.text") + "...") {
			public void run() {
				findEntity();
			}
		};
		findEntityAction.setImageDescriptor(DcmEntityTreeComposite.FIND_ENTITY_IMAGEDESCIRPTOR);

		sortAction = new Action(Application.MESSAGES.getString("DcmTreeSortingTitleAreaDialog.text") + "...") {
			public void run() {
				DcmTreeSortingTitleAreaDialog dcmTreeSortingTitleAreaDialog = new DcmTreeSortingTitleAreaDialog(getShell());
				// Only after OK does the tree refresh, and the comparator reads the new sort
				// choice during that refresh.
				if (dcmTreeSortingTitleAreaDialog.open() == Window.OK) {
					treeViewer.refresh();
				}
			}
		};

		newGroupAction = new Action(Application.MESSAGES.getString("DcmGroupTitleAreaDialog.text") + "...") {
			public void run() {
				newGroup();
			}
		};

		newNodeAction = new Action(Application.MESSAGES.getString("DcmNodeTitleAreaDialog.text") + "...") {
			public void run() {
				DcmNodeTitleAreaDialog dcmNodeTitleAreaDialog = new DcmNodeTitleAreaDialog(getShell());
				dcmNodeTitleAreaDialog.create();
				dcmNodeTitleAreaDialog.setDcmCommander(dcmCommander);
				// A selected group becomes the parent of the new node.
				dcmNodeTitleAreaDialog.setSelectedEntity(getSelectedEntity(), Application.ADD_ACTION);
				if (dcmNodeTitleAreaDialog.open() == Window.OK) {
					reloadHierarchy();
				}
			}
		};

		editEntityAction = new Action(Application.MESSAGES.getString("common.edit") + "...") {
			public void run() {
				editEntity();
			}
		};

		removeEntityAction = new Action(Application.MESSAGES.getString("common.remove")) {
			public void run() {
				removeEntity();
			}
		};
		removeEntityAction.setImageDescriptor(ManagedServerNavigatorView.REMOVE_IMAGEDESCIRPTOR);

		newWrapperNodeAction = new Action(Application.MESSAGES.getString("SpmWebServiceComposite.addNodeButton.text")) {
			public void run() {
				DcmWrapperNodeTitleAreaDialog dcmWrapperNodeTitleAreaDialog = new DcmWrapperNodeTitleAreaDialog(getShell());
				dcmWrapperNodeTitleAreaDialog.create();
				dcmWrapperNodeTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmWrapperNodeTitleAreaDialog.setSpmWeb(Application.getDcmBufferData().getSpmWeb());
				INode entity = getSelectedEntity();
				// Without a selected group, a blank DcmNode is passed instead.
				dcmWrapperNodeTitleAreaDialog.setSelectedEntity(entity instanceof DcmGroup ? entity : new DcmNode(),
						Application.ADD_ACTION);
				if (dcmWrapperNodeTitleAreaDialog.open() == Window.OK) {
					reloadHierarchy();
				}
			}
		};

		newWrapperGroupAction = new Action(Application.MESSAGES.getString("SpmWebServiceComposite.addGroupButton.text")) {
			public void run() {
				DcmWrapperGroupTitleAreaDialog dcmWrapperGroupTitleAreaDialog = new DcmWrapperGroupTitleAreaDialog(getShell());
				dcmWrapperGroupTitleAreaDialog.create();
				dcmWrapperGroupTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmWrapperGroupTitleAreaDialog.setSpmWeb(Application.getDcmBufferData().getSpmWeb());
				INode entity = getSelectedEntity();
				dcmWrapperGroupTitleAreaDialog.setSelectedEntity(entity instanceof DcmGroup ? entity : new DcmNode(), true);
				if (dcmWrapperGroupTitleAreaDialog.open() == Window.OK) {
					reloadHierarchy();
				}
			}
		};

		networkDiscoveryAction = new Action(Application.MESSAGES.getString("DcmNetworkDiscoveryTitleAreaDialog.text") + "...") {
			public void run() {
				DcmNetworkDiscoveryTitleAreaDialog dcmNetworkDiscoveryTitleAreaDialog = new DcmNetworkDiscoveryTitleAreaDialog(getShell());
				dcmNetworkDiscoveryTitleAreaDialog.create();
				dcmNetworkDiscoveryTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmNetworkDiscoveryTitleAreaDialog.open();
				// isAdd tells whether the dialog added anything. Only then is the hierarchy
				// fetched again.
				if (dcmNetworkDiscoveryTitleAreaDialog.isAdd()) {
					reloadHierarchy();
				}
			}
		};
		networkDiscoveryAction.setImageDescriptor(DcmEntityTreeComposite.NETWORK_DISCOVERY_IMAGEDESCIRPTOR);

		autoDiscoveryForGroupAction = new Action(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupTitleAreaDialog.text") + "...") {
			public void run() {
				// -1 with no group opens the task list alone.
				openAutoDiscoveryForGroup(-1, null);
			}
		};

		quickGroupingAction = new Action(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.text") + "...") {
			public void run() {
				DcmQuickGroupingTitleAreaDialog dcmQuickGroupingTitleAreaDialog = new DcmQuickGroupingTitleAreaDialog(getShell());
				dcmQuickGroupingTitleAreaDialog.create();
				dcmQuickGroupingTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmQuickGroupingTitleAreaDialog.open();
				// The dialog refreshes the hierarchy after each association; the tree follows.
				showHierarchy();
			}
		};

		importSSMHierarchyAction = new Action(Application.MESSAGES.getString("DcmTreeView.action.importSSMHierarchy") + "...") {
			public void run() {
				importSSMHierarchy();
			}
		};
		importSSMHierarchyAction.setImageDescriptor(DcmEntityTreeComposite.IMPORT_HIERARCHY_IMAGEDESCIRPTOR);

		flashFirmwareAction = new Action(Application.MESSAGES.getString("FlashFiremwareTitleAreaDialog.text") + "...") {
			public void run() {
				FlashFiremwareTitleAreaDialog flashFiremwareTitleAreaDialog = new FlashFiremwareTitleAreaDialog(getShell());
				flashFiremwareTitleAreaDialog.create();
				// The cast relies on the action being enabled only for DcmNode selections.
				flashFiremwareTitleAreaDialog.setNode((DcmNode) getSelectedEntity());
				flashFiremwareTitleAreaDialog.open();
			}
		};

		activateSwFruAction = new Action(Application.MESSAGES.getString("ActivateSWFRUTitleAreaDialog.text") + "...") {
			public void run() {
				activateSwFru();
			}
		};

		ipmiAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.action.ipmi")) {
			public void run() {
				openIpmiView();
			}
		};

		propertiesAction = new Action(Application.MESSAGES.getString("DcmEntityPropertiesTitleAreaDialog.text") + "...") {
			public void run() {
				openProperties();
			}
		};

		healthMonitoringAction = new Action(Application.MESSAGES.getString("DcmTreeView.action.healthMonitoringAnalysis")) {
			public void run() {
				// Opens and activates the analysis view, then tells it the selected entity
				// changed, so it shows the current entity.
				try {
					((DcmHealthMonitoringAnalysisView) Application.showView(DcmHealthMonitoringAnalysisView.ID, null,
							IWorkbenchPage.VIEW_ACTIVATE)).update(DcmBufferData.CHANGE_SELECT_SERVER_IN_DCM_TREE);
				} catch (PartInitException e) {
					Application.handleException(null, e);
				}
			}
		};

		dcmLogAction = new Action(Application.MESSAGES.getString("DcmLogTitleAreaDialog.text") + "...") {
			public void run() {
				DcmLogTitleAreaDialog dcmLogTitleAreaDialog = new DcmLogTitleAreaDialog(getShell());
				dcmLogTitleAreaDialog.create();
				dcmLogTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmLogTitleAreaDialog.open();
			}
		};

		spmServerAction = new Action(Application.MESSAGES.getString("DcmSpmServerTitleAreaDialog.text") + "...") {
			public void run() {
				DcmSpmServerTitleAreaDialog dcmSpmServerTitleAreaDialog = new DcmSpmServerTitleAreaDialog(getShell());
				dcmSpmServerTitleAreaDialog.create();
				dcmSpmServerTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmSpmServerTitleAreaDialog.setSpmWeb(Application.getDcmBufferData().getSpmWeb());
				try {
					// When queryData returns false the dialog is not opened. An IOException is
					// reported instead of opening it.
					if (!dcmSpmServerTitleAreaDialog.queryData()) {
						return;
					}
				} catch (IOException e) {
					Application.handleException(null, e);
					return;
				}
				dcmSpmServerTitleAreaDialog.open();
				// The hierarchy is fetched again after the dialog closes, however it was closed.
				reloadHierarchy();
			}
		};
	}

	private void newGroup() {
		DcmGroupTitleAreaDialog dcmGroupTitleAreaDialog = new DcmGroupTitleAreaDialog(getShell());
		dcmGroupTitleAreaDialog.create();
		dcmGroupTitleAreaDialog.setDcmCommander(dcmCommander);
		// A selected group becomes the parent of the new group when it is of a larger kind.
		dcmGroupTitleAreaDialog.setSelectedEntity(getSelectedEntity(), true);

		if (dcmGroupTitleAreaDialog.open() != Window.OK) {
			return;
		}

		reloadHierarchy();

		if (dcmGroupTitleAreaDialog.openAutoDiscover()) {
			// The new group is looked up by id in the reloaded node manager, so the reload above
			// must come first.
			INode group = dcmCommander.getDcmView().getNodeManager().getNode(dcmGroupTitleAreaDialog.getAddedEntityId());
			if (group instanceof DcmGroup) {
				openAutoDiscoveryForGroup(Application.ADD_ACTION, (DcmGroup) group);
			}
		}
	}

	/**
	 * Opens the auto-discovery tasks. With a group, a new task for it (action 0) or its tasks for
	 * editing (action 2) are opened first.
	 */
	private void openAutoDiscoveryForGroup(int action, DcmGroup dcmGroup) {
		DcmAutoDiscoveryForGroupTitleAreaDialog dcmAutoDiscoveryForGroupTitleAreaDialog = new DcmAutoDiscoveryForGroupTitleAreaDialog(getShell());
		dcmAutoDiscoveryForGroupTitleAreaDialog.create();
		if (dcmGroup != null) {
			dcmAutoDiscoveryForGroupTitleAreaDialog.showTaskDialog(action, dcmGroup);
		}
		dcmAutoDiscoveryForGroupTitleAreaDialog.open();
		// isAdd decides whether the hierarchy is fetched again.
		if (dcmAutoDiscoveryForGroupTitleAreaDialog.isAdd()) {
			reloadHierarchy();
		}
	}

	/**
	 * Logs in to the node's BMC and shows it in an IPMI view of its own, one per node.
	 */
	private void openIpmiView() {
		final DcmNode node = (DcmNode) getSelectedEntity();
		// For example, node 42 uses the secondary id "42".
		String secondaryId = String.valueOf(node.getId());

		try {
			// If the node's view is already open, it is only activated, and no new login is made.
			if (Application.viewIsOpened(IPMIView.ID, secondaryId)) {
				Application.showView(IPMIView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
				return;
			}

			final IPMI ipmi = new IPMI();
			Application.progressHandleException(new IRunnableWithProgress() {
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
					progress.beginTask(Application.MESSAGES.getString("ServerLoginDialog.text.login") + " "
							+ node.getBmcAddress(), IProgressMonitor.UNKNOWN);
					// The login runs inside the progress job. progressHandleException deals with
					// what it throws.
					ipmi.login(node.getBmcAddress(), node.getBmcUser(), node.getBmcPassword());
					progress.done();
				}
			});

			// isLoginIPMI decides whether the login worked. On false, no view opens.
			if (!Application.isLoginIPMI(ipmi)) {
				return;
			}

			// A Server entry is built from the node's name, BMC address and description for the
			// IPMI view.
			Server server = new Server();
			server.setType(2);
			server.setName(node.getName());
			server.setIp(node.getBmcAddress());
			server.setDescription(node.getDescription());

			IPMIView ipmiView = (IPMIView) Application.showView(IPMIView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
			// Title, session and server are handed to the view after it opens.
			ipmiView.setTitleName(node.getName());
			ipmiView.setIPMI(ipmi);
			ipmiView.setServer(server);
		} catch (PartInitException e) {
			Application.handleException(null, e);
		}
	}

	private void openProperties() {
		INode entity = getSelectedEntity();
		DcmEntityPropertiesTitleAreaDialog dcmEntityPropertiesTitleAreaDialog = new DcmEntityPropertiesTitleAreaDialog(getShell());
		dcmEntityPropertiesTitleAreaDialog.create();
		dcmEntityPropertiesTitleAreaDialog.setDcmCommander(dcmCommander);
		if (entity instanceof DcmNode) {
			DcmNode node = (DcmNode) entity;
			// BMC credentials are passed only for nodes. Groups open without them.
			dcmEntityPropertiesTitleAreaDialog.setBMC(node.getBmcAddress(), node.getBmcUser(), node.getBmcPassword());
		}

		// The composite shows an entity when told that the view's entity was read.
		dcmEntityPropertiesTitleAreaDialog.update(dcmCommander.getDcmView(), new DcmResult(0, entity));
		dcmEntityPropertiesTitleAreaDialog.open();
	}

	/**
	 * Reads the hierarchy of an SSM configuration: "define host" and "define hostgroup" blocks
	 * of "key value" lines. The kind of each block is kept in the entry's tag.
	 */
	private List<SSMCFG> readSSMHierarchy(String fileName) throws IOException {
		List<SSMCFG> entries = new ArrayList<SSMCFG>();
		// FileReader reads in the platform's default charset.
		BufferedReader reader = new BufferedReader(new FileReader(fileName));

		try {
			SSMCFG entry = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with # or ; are skipped as comments.
				if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
					continue;
				}
				if (line.startsWith("define ")) {
					entry = new SSMCFG();
					// For example, "define host {" gives the tag "host", and "define hostgroup{"
					// gives "hostgroup".
					entry.setTag(line.substring(7).replace("{", "").trim());
					entries.add(entry);
				} else if (line.startsWith("}")) {
					// A closing brace ends the block. Key lines outside any block are ignored.
					entry = null;
				} else if (entry != null) {
					// Splits at the first run of whitespace. For example, "alias   Rack A" gives
					// key "alias" and value "Rack A". A key on its own gets an empty value.
					String[] pair = line.split("\\s+", 2);
					setSSMCFGValue(entry, pair[0], pair.length > 1 ? pair[1].trim() : "");
				}
			}
		} finally {
			// The finally block closes the reader even when a read fails.
			reader.close();
		}

		return entries;
	}

	/**
	 * Fetches the hierarchy from the DCM server and shows it.
	 */
	private void reloadHierarchy() {
		// Without a commander there is nothing to fetch, and the tree keeps what it shows.
		if (dcmCommander == null) {
			return;
		}

		Application.refreshDcmHierarchy(dcmCommander);
		showHierarchy();
	}

	private void removeEntity() {
		// The action is enabled only with a selection, which the confirmation message needs for
		// its name.
		final INode entity = getSelectedEntity();

		// If the confirmation is declined, nothing changes.
		if (!Application.messageDialog(1, String.format(
				Application.MESSAGES.getString("DcmEntityTreeComposite.confirm.removeEntity"), entity.getName()), null)) {
			return;
		}

		Application.progressHandleException(new IRunnableWithProgress() {
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmTreeView.progressMonitor.removeEntity"),
						IProgressMonitor.UNKNOWN);
				NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				// Runs inside the progress job. The commander's wait handler reports to the
				// monitor set just above.
				dcmCommander.removeEntity((int) entity.getId(), false);
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});

		// A removed entity can no longer be the one the data views show.
		INode selectedEntity = Application.getDcmBufferData().getChartSetting().getSelectedEntity();
		if (selectedEntity != null && selectedEntity.getId() == entity.getId()) {
			Application.getDcmBufferData().getChartSetting().setSelectedEntity(null);
			Application.showQueryDCMDataProgress(DcmBufferData.CHANGE_SELECT_SERVER_IN_DCM_TREE);
		}

		// The reload replaces the tree's objects, so the removed entity drops out of the tree.
		reloadHierarchy();
	}

	/**
	 * Makes the entity the one every data view shows, and remembers it for the next start.
	 */
	private void selectEntity(INode entity) {
		DcmBufferData dcmBufferData = Application.getDcmBufferData();

		// The test compares object identity. Selecting the same object again does nothing, but a
		// reloaded copy of the same entity is a new object and is taken again.
		if (entity == null || dcmCommander == null || entity == dcmBufferData.getChartSetting().getSelectedEntity()) {
			return;
		}

		dcmBufferData.getChartSetting().setSelectedEntity(entity);
		dcmCommander.getDcmView().setSelectedEntity(entity);
		// Stored under a different key from the server id that ChangeDcmServerComposite remembers.
		PlatformUI.getPreferenceStore().setValue(Application.LAST_MONITOR_SERVER_ID_OF_DCM, entity.getId());
		// Asks the data views to query again for the new entity.
		Application.showQueryDCMDataProgress(DcmBufferData.CHANGE_SELECT_SERVER_IN_DCM_TREE);
	}

	/**
	 * Records why an entry was not added, naming the host or group; the summary lists the reason
	 * with the entry's IPMI address, which is empty for a group.
	 */
	private static void setFailure(SSMCFG entry, String reason) {
		String name = "host".equals(entry.getTag()) ? entry.getHost_name() : entry.getHostgroup_name();
		// For example, host "web1" failing with "timeout" gives "web1: timeout". Without a name
		// the reason stands alone, and a null reason becomes "null".
		entry.setReason(name == null ? String.valueOf(reason) : name + ": " + reason);
		if (entry.getIpmi_address() == null) {
			entry.setIpmi_address("");
		}
	}

	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	/**
	 * Unknown keys are ignored. A repeated key keeps its last value.
	 */
	private void setSSMCFGValue(SSMCFG entry, String key, String value) {
		if (key.equals("use")) entry.setUse(value);
		else if (key.equals("register")) entry.setRegister(value);
		else if (key.equals("hostgroup_name")) entry.setHostgroup_name(value);
		else if (key.equals("alias")) entry.setAlias(value);
		else if (key.equals("hostgroup_type")) entry.setHostgroup_type(value);
		else if (key.equals("members")) entry.setMembers(value);
		else if (key.equals("hostgroup_members")) entry.setHostgroup_members(value);
		else if (key.equals("ipmi_id")) entry.setIpmi_id(value);
		else if (key.equals("ipmi_password")) entry.setIpmi_password(value);
		else if (key.equals("ipmi_address")) entry.setIpmi_address(value);
		else if (key.equals("display_name")) entry.setDisplay_name(value);
		else if (key.equals("ipmi_mac_address")) entry.setIpmi_mac_address(value);
		else if (key.equals("max_ps_output")) entry.setMax_ps_output(value);
		else if (key.equals("derated_ac_power")) entry.setDerated_ac_power(value);
		else if (key.equals("derated_dc_power")) entry.setDerated_dc_power(value);
		else if (key.equals("check_interval")) entry.setCheck_interval(value);
		else if (key.equals("retry_interval")) entry.setRetry_interval(value);
		else if (key.equals("max_check_attempts")) entry.setMax_check_attempts(value);
		else if (key.equals("address")) entry.setAddress(value);
		else if (key.equals("host_name")) entry.setHost_name(value);
	}

	/**
	 * Shows the hierarchy the commander holds, keeping the expanded groups and the selected
	 * entity by id, since a reload brings new entity objects.
	 */
	private void showHierarchy() {
		Set<Long> expandedIds = new HashSet<Long>();
		// The ids are collected before the input is cleared, while the old objects are still in
		// the tree.
		for (Object element : treeViewer.getExpandedElements()) {
			expandedIds.add(((INode) element).getId());
		}

		// Set before the input changes, because clearing and reselecting fire selection events
		// that must not count as user choices.
		selecting = true;
		try {
			// With the input cleared, swapping the content provider does not make the viewer read
			// the old model through the new provider.
			treeViewer.setInput(null);
			if (dcmCommander != null) {
				// A new provider is built on the commander's current node manager each time.
				treeViewer.setContentProvider(new RootEntityContentProvider(dcmCommander.getDcmView().getNodeManager()));
				treeViewer.setInput(dcmCommander.getDcmView().getModel());

				// A hierarchy shown for the first time opens its top level.
				if (expandedIds.isEmpty()) {
					treeViewer.expandToLevel(2);
				}
				for (Long id : expandedIds) {
					TreePath treePath = getTreePath(id);
					if (treePath != null) {
						// For example, group 5, expanded before the reload, is found by id in the
						// new tree and expanded one level. Ids that no longer exist are skipped.
						treeViewer.expandToLevel(treePath, 1);
					}
				}
				showSelectedEntity();
			}
		} finally {
			// Reset in finally, so an exception cannot leave later user selections ignored.
			selecting = false;
		}
		// Runs after the flag is reset and reads the selection as it now is.
		updateActions();
	}

	private void showSelectedEntity() {
		INode selectedEntity = Application.getDcmBufferData().getChartSetting().getSelectedEntity();
		// The tree is searched by id, because the buffered entity may be an object from before a
		// reload.
		TreePath treePath = selectedEntity == null ? null : getTreePath(selectedEntity.getId());

		selecting = true;
		try {
			if (treePath == null) {
				// An entity missing from the tree clears the selection, so the tree never shows a
				// stale choice.
				treeViewer.setSelection(TreeSelection.EMPTY);
			} else {
				treeViewer.setSelection(new TreeSelection(treePath), true);
			}
		} finally {
			selecting = false;
		}
	}

	/**
	 * Called by DcmBufferData on the UI thread after the data views' data changed. A new
	 * connection or a full refresh shows the hierarchy again, fetching it first for a new
	 * commander; a new selected entity is shown selected; a periodic refresh redraws the node
	 * states.
	 *
	 * @param type one of the DcmBufferData refresh types
	 */
	public void update(int type) {
		// The view may already be closed while DcmBufferData still calls it.
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return;
		}

		DcmCommander bufferCommander = Application.getDcmBufferData().getDcmCommander();

		if (type == DcmBufferData.REFRESH_ALL || type == DcmBufferData.REFRESH_DCM_TREE
				|| type == DcmBufferData.CHANGE_MONITOR_STATE) {
			// Connecting to another server brings a new commander, so its hierarchy is fetched.
			// The same commander only redraws, and no commander after a disconnect leaves the tree
			// empty.
			if (bufferCommander != dcmCommander && bufferCommander != null) {
				dcmCommander = bufferCommander;
				reloadHierarchy();
			} else {
				dcmCommander = bufferCommander;
				showHierarchy();
			}
		} else if (type == DcmBufferData.CHANGE_SELECT_SERVER_IN_DCM_TREE) {
			showSelectedEntity();
		} else if (type == DcmBufferData.REFRESH_DCM_QUERY_DATA) {
			// refresh(true) also redraws labels, so the power state images follow the new node
			// states.
			treeViewer.refresh(true);
		}
	}

	/**
	 * Entity actions need a selection of the right kind; all need a connection.
	 */
	private void updateActions() {
		INode entity = getSelectedEntity();
		boolean connected = dcmCommander != null;
		// Flash firmware, SW FRU activation and IPMI need a DcmNode, because their actions cast
		// the selection to it.
		boolean node = entity instanceof DcmNode;

		refreshAction.setEnabled(connected);
		findEntityAction.setEnabled(connected);
		sortAction.setEnabled(connected);
		newGroupAction.setEnabled(connected);
		newNodeAction.setEnabled(connected);
		newWrapperNodeAction.setEnabled(connected);
		newWrapperGroupAction.setEnabled(connected);
		networkDiscoveryAction.setEnabled(connected);
		autoDiscoveryForGroupAction.setEnabled(connected);
		quickGroupingAction.setEnabled(connected);
		importSSMHierarchyAction.setEnabled(connected);
		dcmLogAction.setEnabled(connected);
		spmServerAction.setEnabled(connected);
		editEntityAction.setEnabled(connected && entity != null);
		removeEntityAction.setEnabled(connected && entity != null);
		propertiesAction.setEnabled(connected && entity != null);
		healthMonitoringAction.setEnabled(connected && entity != null);
		flashFirmwareAction.setEnabled(connected && node);
		activateSwFruAction.setEnabled(connected && node);
		ipmiAction.setEnabled(connected && node);
	}

}
