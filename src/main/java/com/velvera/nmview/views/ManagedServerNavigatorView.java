/*
 * Eclipse view that shows the server hierarchy held by the application's NodeManager as a
 * single-selection tree and lets the user add, edit and remove groups and servers, and open a
 * server. createPartControl sets root and builds the viewer before the actions, bars and popup, so
 * all of them exist before any action or autoConnectToADcm runs. Every change goes to the
 * NodeManager first; refresh then re-reads the tree, selects the changed node and recomputes which
 * actions are enabled. Opening a server logs in through ServerLoginDialog, stores the server back
 * and hands the connection to a view keyed by the server's id.
 */
package com.velvera.nmview.views;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dialogs.DcmServerTitleAreaDialog;
import com.velvera.nmview.dialogs.GroupDialog;
import com.velvera.nmview.dialogs.ServerLoginDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.views.adapter.ManagedServerNavigatorViewAdapterFactory;
import com.velvera.nmview.views.listeners.ManagedServerNavigatorViewListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.part.ViewPart;

/**
 * Generation 1 navigator: the groups and servers of the servers XML as a tree. A DCM server
 * (type 1) opens in a DcmServerView and an IPMI server (type 2) in an IPMIView, each with the
 * server's id as secondary id, so one view per server.
 */
public class ManagedServerNavigatorView extends ViewPart {

	public static final String ID = "com.velvera.nmview.views.ManagedServerNavigatorView";

	/**
	 * Icons resolved once, when the class loads, from keys in Application.UI; the other actions
	 * take theirs from the adapter factory or from Application.
	 */
	public static final ImageDescriptor REFRESH_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("ManagedServerNavigatorView.icon.refresh"));
	public static final ImageDescriptor REMOVE_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("ManagedServerNavigatorView.icon.remove"));
	public static final ImageDescriptor UPDATE_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("ManagedServerNavigatorView.icon.update"));

	/**
	 * Taken when the view is constructed; every read and write of groups and servers in this view
	 * goes through this manager.
	 */
	private NodeManager serverNodeManager = Application.getServerNodeManager();
	private ManagedServerNavigatorViewAdapterFactory adapterFactory;
	/**
	 * Set in createPartControl; the selection is compared with it by identity to keep the root
	 * from being edited or removed.
	 */
	private Group root;
	private TreeViewer treeViewer;

	private Action openAction;
	private Action newGroupAction;
	private Action newServerAction;
	private Action updateAction;
	private Action removeAction;
	private Action refreshAction;

	public ManagedServerNavigatorView() {
	}

	/**
	 * Opens every DCM and IPMI server marked for auto login. Called once by postStartup.
	 */
	public void autoConnectToADcm() {
		// Each openServer call deals with its own failure and returns, so a server that can't be
		// reached does not stop the loop.
		for (Server server : getServers(root.getId())) {
			if (server.isAutoLogin()) {
				openServer(server, true);
			}
		}
	}

	private void createActions() {
		// Each action is created once and shared by the toolbar, the view menu and the popup, so
		// enabling it enables it in all three places.
		openAction = new Action(Application.MESSAGES.getString("ManagedServerNavigatorView.action.open")) {
			@Override
			public void run() {
				Object selected = getSelected();
				if (selected instanceof Server) {
					openServer((Server) selected, false);
				}
			}
		};
		openAction.setImageDescriptor(ManagedServerNavigatorViewAdapterFactory.DCM_SERVER_IMAGEDESCIRPTOR);
		newGroupAction = new Action(Application.MESSAGES.getString("ManagedServerNavigatorView.action.newGroup")) {
			@Override
			public void run() {
				// The parent comes from the selection when the action runs, before the dialog
				// opens.
				long parentId = getParentIdForNew();
				GroupDialog groupDialog = new GroupDialog(getViewSite().getShell());
				groupDialog.setChildren(serverNodeManager.getChildren(parentId));
				if (groupDialog.open() == Window.OK) {
					Group group = new Group(groupDialog.getGroupName());
					// The id comes from the manager, and the node gets it before being added under
					// the parent.
					group.setId(serverNodeManager.getNewId());
					serverNodeManager.addNode(group, parentId);
					refresh(group);
				}
			}
		};
		newGroupAction.setImageDescriptor(ManagedServerNavigatorViewAdapterFactory.GROUP_IMAGEDESCIRPTOR);
		newServerAction = new Action(Application.MESSAGES.getString("ManagedServerNavigatorView.action.newServer")) {
			@Override
			public void run() {
				long parentId = getParentIdForNew();
				DcmServerTitleAreaDialog dcmServerTitleAreaDialog = new DcmServerTitleAreaDialog(getViewSite().getShell());
				dcmServerTitleAreaDialog.create();
				// This dialog gets the root's children, whatever parentId is, while the new group
				// dialog gets the children of parentId.
				dcmServerTitleAreaDialog.setChildren(serverNodeManager.getChildren(root.getId()));
				dcmServerTitleAreaDialog.setIsNew(true);
				if (dcmServerTitleAreaDialog.open() == Window.OK) {
					// The Server object comes from the dialog's composite; it gets its id here and
					// is then added under the chosen group.
					Server server = dcmServerTitleAreaDialog.getDcmServerComposite().getServer();
					server.setId(serverNodeManager.getNewId());
					serverNodeManager.addNode(server, parentId);
					refresh(server);
				}
			}
		};
		newServerAction.setImageDescriptor(Application.ADD_IMAGEDESCRIPTOR);
		updateAction = new Action(Application.MESSAGES.getString("ManagedServerNavigatorView.action.update")) {
			@Override
			public void run() {
				Object selected = getSelected();
				if (selected instanceof Server) {
					Server server = (Server) selected;
					DcmServerTitleAreaDialog dcmServerTitleAreaDialog = new DcmServerTitleAreaDialog(getViewSite().getShell());
					dcmServerTitleAreaDialog.create();
					dcmServerTitleAreaDialog.setChildren(serverNodeManager.getChildren(root.getId()));
					dcmServerTitleAreaDialog.setIsNew(false);
					dcmServerTitleAreaDialog.setOriginalName(server.getName());
					dcmServerTitleAreaDialog.setOriginalIp(server.getIp());
					dcmServerTitleAreaDialog.getDcmServerComposite().setDcmServer(server);
					// On OK, the same Server instance that was handed to the composite is passed
					// to updateNode; nothing is read back from the dialog here.
					if (dcmServerTitleAreaDialog.open() == Window.OK) {
						serverNodeManager.updateNode(server);
						refresh(server);
					}
				} else if (selected instanceof Group && selected != root) {
					Group group = (Group) selected;
					GroupDialog groupDialog = new GroupDialog(getViewSite().getShell(),
							Application.MESSAGES.getString("ManagedServerNavigatorView.action.update"));
					groupDialog.setIsNew(false);
					groupDialog.setOriginalName(group.getName());
					List<Long> parent = group.getParent();
					// A group without a parent list is treated as a child of the root; otherwise
					// only the first parent id is used.
					groupDialog.setChildren(serverNodeManager.getChildren(parent == null ? root.getId() : parent.get(0)));
					groupDialog.create();
					// The name field is filled only after create(), because a JFace dialog builds
					// its widgets there.
					groupDialog.nameText.setText(group.getName());
					if (groupDialog.open() == Window.OK) {
						// The Group is renamed only after OK, so cancelling leaves it as it was.
						group.setName(groupDialog.getGroupName());
						serverNodeManager.updateNode(group);
						refresh(group);
					}
				}
			}
		};
		updateAction.setImageDescriptor(UPDATE_IMAGEDESCIRPTOR);
		removeAction = new Action(Application.MESSAGES.getString("ManagedServerNavigatorView.action.remove")) {
			@Override
			public void run() {
				Object selected = getSelected();
				// Repeats the rule from updateActionStatus, so an empty selection, a non-node or
				// the root is never removed.
				if (!(selected instanceof INode) || selected == root) {
					return;
				}
				INode node = (INode) selected;
				// Nothing is hidden or removed unless the confirmation returns true.
				if (!Application.messageDialog(1, String.format(
						Application.MESSAGES.getString("ManagedServerNavigatorView.confirm.remove"), node.getName()), null)) {
					return;
				}
				// The views of the removed servers close first; removing a group removes its
				// servers with it.
				List<Server> servers = new ArrayList<Server>();
				if (node instanceof Server) {
					servers.add((Server) node);
				} else {
					// getServers walks the whole subtree, so views of servers in nested groups are
					// closed too.
					servers.addAll(getServers(node.getId()));
				}
				IWorkbenchPage page = getViewSite().getPage();
				for (Server server : servers) {
					// Type 2 maps to IPMIView and every other type to DcmServerView, as in
					// openServer; a server with no open view is skipped.
					String viewId = server.getType() == 2 ? IPMIView.ID : DcmServerView.ID;
					IViewReference viewReference = page.findViewReference(viewId, String.valueOf(server.getId()));
					if (viewReference != null) {
						page.hideView(viewReference);
					}
				}
				// The node is removed from the manager only after its views are closed.
				serverNodeManager.removeNode(node.getId());
				// No node is selected, since the removed one is gone; the actions are recomputed
				// for whatever the viewer still has selected.
				refresh(null);
			}
		};
		removeAction.setImageDescriptor(REMOVE_IMAGEDESCIRPTOR);
		refreshAction = new Action(Application.MESSAGES.getString("ManagedServerNavigatorView.action.refresh")) {
			@Override
			public void run() {
				refresh(null);
			}
		};
		refreshAction.setImageDescriptor(REFRESH_IMAGEDESCIRPTOR);
	}

	@Override
	public void createPartControl(Composite parent) {
		// root must be set before the viewer input, and before autoConnectToADcm or any action
		// reads it.
		root = Application.getServerRootGroup();

		// This view's own adapters, not registered on the platform's adapter manager: there they
		// would serve the server lists of Change DCM Server and Report Issue, which leave the IPMI
		// servers out, and a factory registered there earlier would serve this tree.
		adapterFactory = new ManagedServerNavigatorViewAdapterFactory(serverNodeManager);

		treeViewer = new TreeViewer(parent, SWT.SINGLE);
		// Images made through this manager are released when the tree is disposed.
		final LocalResourceManager images = new LocalResourceManager(JFaceResources.getResources(), treeViewer.getTree());
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return workbenchAdapter(element).getLabel(element);
			}

			@Override
			public Image getImage(Object element) {
				return images.create(workbenchAdapter(element).getImageDescriptor(element));
			}
		});
		// Both providers go through workbenchAdapter, so labels, icons and children all come from
		// this view's own factory.
		treeViewer.setContentProvider(new BaseWorkbenchContentProvider() {
			@Override
			protected IWorkbenchAdapter getAdapter(Object element) {
				return workbenchAdapter(element);
			}
		});
		treeViewer.addTreeListener(new ManagedServerNavigatorViewListener());
		treeViewer.setInput(root);
		// Shown fully expanded from the start; refresh expands the tree again after each change.
		treeViewer.expandAll();
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateActionStatus();
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object selected = getSelected();
				if (selected instanceof Server) {
					openServer((Server) selected, false);
				} else if (selected != null) {
					treeViewer.setExpandedState(selected, !treeViewer.getExpandedState(selected));
				}
			}
		});

		// The actions come after the viewer because the bars and the popup use them, and
		// updateActionStatus reads both the actions and the viewer's selection.
		createActions();
		initializeToolBar();
		initializeMenu();
		initPopup();
		updateActionStatus();
	}

	private IWorkbenchAdapter workbenchAdapter(Object element) {
		// Every label, icon and child lookup in the tree passes through here.
		return (IWorkbenchAdapter) adapterFactory.getAdapter(element, IWorkbenchAdapter.class);
	}

	/**
	 * The group a new group or server goes into: the selected group, the group of the selected
	 * server, or the root.
	 */
	private long getParentIdForNew() {
		// Example: a server whose first parent id is 7 gives 7; a server with no parent list, or
		// no selection at all, gives the root's id.
		Object selected = getSelected();
		if (selected instanceof Group) {
			return ((Group) selected).getId();
		}
		if (selected instanceof Server) {
			List<Long> parent = ((Server) selected).getParent();
			if (parent != null && !parent.isEmpty()) {
				return parent.get(0);
			}
		}
		return root.getId();
	}

	private Object getSelected() {
		// The tree allows a single selection, so the first element is the only one; it is null
		// when nothing is selected.
		return ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
	}

	/**
	 * Every server at any depth under the group with this id.
	 */
	private List<Server> getServers(long groupId) {
		List<Server> servers = new ArrayList<Server>();
		// Depth first: the servers of a subgroup come before the nodes that follow that subgroup
		// in its parent's list, and nodes that are neither Group nor Server are left out.
		for (INode node : serverNodeManager.getChildren(groupId)) {
			if (node instanceof Group) {
				servers.addAll(getServers(node.getId()));
			} else if (node instanceof Server) {
				servers.add((Server) node);
			}
		}
		return servers;
	}

	private void initializeMenu() {
		IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		// The view menu, toolbar and popup list the same actions in the same order.
		manager.add(openAction);
		manager.add(new Separator());
		manager.add(newGroupAction);
		manager.add(newServerAction);
		manager.add(updateAction);
		manager.add(removeAction);
		manager.add(refreshAction);
	}

	private void initializeToolBar() {
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(openAction);
		tbm.add(new Separator());
		tbm.add(newGroupAction);
		tbm.add(newServerAction);
		tbm.add(updateAction);
		tbm.add(removeAction);
		tbm.add(refreshAction);
	}

	private void initPopup() {
		MenuManager menuManager = new MenuManager("Managed Server Navigator Menu Manager");
		menuManager.add(openAction);
		menuManager.add(new Separator());
		menuManager.add(newGroupAction);
		menuManager.add(newServerAction);
		menuManager.add(updateAction);
		menuManager.add(removeAction);
		menuManager.add(refreshAction);
		// The popup is set on the tree control and not registered with the site, so it holds only
		// these actions.
		treeViewer.getTree().setMenu(menuManager.createContextMenu(treeViewer.getTree()));
	}

	/**
	 * Opens the server's view, or brings it to the front when it is open already. With auto true
	 * and auto login set, the stored settings are used without asking.
	 */
	private void openServer(Server server, boolean auto) {
		// The server id as a string keeps the views of different servers apart.
		String secondaryId = String.valueOf(server.getId());

		try {
			if (server.getType() == 2) {
				// A view that is already open is only brought to the front; no new login happens.
				if (Application.viewIsOpened(IPMIView.ID, secondaryId)) {
					Application.showView(IPMIView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
					return;
				}
				ServerLoginDialog serverLoginDialog = new ServerLoginDialog(getViewSite().getShell());
				serverLoginDialog.setType(2);
				serverLoginDialog.create();
				serverLoginDialog.setServer(server);
				// The IPMI object is taken from the dialog before either path runs, so the auto
				// login and the dialog login end with the same connection.
				IPMI ipmi = serverLoginDialog.getIPMI();
				if (auto && server.isAutoLogin()) {
					// Logs in with the stored user and password; the dialog opens only if that fails.
					serverLoginDialog.autoConnectIPMI();
					// The connection must be both connected and logged in; if either is missing,
					// no view opens.
					if (!ipmi.isConnected() || !ipmi.isLogin()) {
						return;
					}
				} else if (serverLoginDialog.open() != Window.OK) {
					return;
				}
				// The server is stored back after a successful login on both the auto path and the
				// dialog path.
				serverNodeManager.updateNode(server);
				IPMIView ipmiView = (IPMIView) Application.showView(IPMIView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
				ipmiView.setTitleName(server.getName());
				ipmiView.setIPMI(ipmi);
				ipmiView.setServer(server);
			} else {
				if (Application.viewIsOpened(DcmServerView.ID, secondaryId)) {
					Application.showView(DcmServerView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
					return;
				}
				// On auto login the DCM dialog is skipped and the server is not stored back; the
				// connection below uses the server's current settings either way.
				if (!auto || !server.isAutoLogin()) {
					ServerLoginDialog serverLoginDialog = new ServerLoginDialog(getViewSite().getShell());
					serverLoginDialog.setType(1);
					serverLoginDialog.create();
					serverLoginDialog.setServer(server);
					if (serverLoginDialog.open() != Window.OK) {
						return;
					}
					serverNodeManager.updateNode(server);
				}
				DcmCommander dcmCommander = Application.connectToDcm(server);
				// A null commander means no connection: the user gets an error naming the server
				// and its address, and no view opens.
				if (dcmCommander == null) {
					Application.messageDialog(2, String.format(
							Application.MESSAGES.getString("ManagedServerNavigatorView.errorMessage.cannotConnect"),
							server.getName(), server.getIp()), null);
					return;
				}
				IViewPart viewPart = Application.showView(DcmServerView.ID, server.getId(), IWorkbenchPage.VIEW_ACTIVATE);
				DcmServerView dcmServerView = (DcmServerView) viewPart;
				dcmServerView.setTitleName(server.getName());
				dcmServerView.setDcmCommander(server.getId(), dcmCommander);
				dcmServerView.setSpmWeb(Application.getDcmBufferData().getSpmWeb());
				// The view's received events come from the shared listener; preDispose removes it again.
				Application.getDcmEventHandler().addObserver(dcmServerView.getServerViewEventHandler());
				Application.refreshDcmHierarchy(dcmCommander);
				dcmServerView.checkSwProductKey(0);
			}
		} catch (PartInitException e) {
			// A view that fails to open is reported under the server's name, and the tree is still
			// refreshed below.
			Application.handleException(server.getName(), e);
		}
		// Reached only when no early return was taken; the labels are re-read so changes to the
		// server show.
		treeViewer.refresh(true);
	}

	private void refresh(Object select) {
		// refresh(true) also updates the labels of existing items, and expandAll makes a new node
		// visible before it is selected.
		treeViewer.refresh(true);
		treeViewer.expandAll();
		if (select != null) {
			// true scrolls the new or changed node into view.
			treeViewer.setSelection(new StructuredSelection(select), true);
		}
		// Recomputed even when select is null, because the old selection may have been removed.
		updateActionStatus();
	}

	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	private void updateActionStatus() {
		Object selected = getSelected();
		// Open works only for servers, update for servers and non-root groups, and remove for any
		// node except the root; new group, new server and refresh are never disabled.
		openAction.setEnabled(selected instanceof Server);
		updateAction.setEnabled(selected instanceof Server || (selected instanceof Group && selected != root));
		removeAction.setEnabled(selected instanceof INode && selected != root);
	}
}
