/*
 * Shows the server hierarchy in a tree so the user can pick the server a DCM issue concerns. The
 * tree is rooted at group id 0, which is created and added to the server NodeManager if it is
 * missing. ChangeDcmServerCompositeAdapterFactory is registered so the workbench label and content
 * providers can render groups and servers. CheckIssueTypesPage sets selected: when it is false the
 * page completes with no input, and when it is true a Server must be chosen, which
 * checkPageComplete stores for getServer.
 */
package com.velvera.nmview.wizard;

import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.adapter.ChangeDcmServerCompositeAdapterFactory;
import com.velvera.nmview.views.listeners.ManagedServerNavigatorViewListener;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class DcmIssuePage extends WizardPage {

	private TreeViewer treeViewer;
	private Server server;
	/**
	 * Package-private and also written through setSelected; it decides whether a server pick is
	 * required.
	 */
	boolean selected;

	/**
	 * Create the wizard page.
	 */
	protected DcmIssuePage() {
		super(Application.MESSAGES.getString("DcmIssuePage.title"));
		setTitle(Application.MESSAGES.getString("DcmIssuePage.title"));
		setDescription(Application.MESSAGES.getString("DcmIssuePage.description"));
	}

	/**
	 * Public because CheckIssueTypesPage calls it after changing selected.
	 */
	public void checkPageComplete() {
		if (!selected) {
			setPageComplete(true);
		} else {
			TreeSelection selection = (TreeSelection) treeViewer.getSelection();
			Object obj = selection.getFirstElement();
			// Picking a group or clearing the selection makes the page incomplete, but server
			// keeps the last Server chosen.
			if (selection.isEmpty() || !(obj instanceof Server)) {
				setPageComplete(false);
			} else {
				server = (Server) obj;
				setPageComplete(true);
			}
		}
	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		NodeManager serverNodeManager = Application.getServerNodeManager();
		// Id 0 is taken as the root group of the hierarchy.
		INode node = serverNodeManager.getNode(0L);
		Group root;
		if (node != null && node instanceof Group) {
			root = (Group) node;
		} else {
			root = new Group(Application.UI.getString("ManagedServerNavigatorView.rootGroupName"));
			root.setId(0L);
			// The new root is added to the manager so child and parent lookups by id 0 can resolve
			// it.
			serverNodeManager.addNode(root);
		}

		treeViewer = new TreeViewer(container, SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ChangeDcmServerCompositeAdapterFactory adapterFactory = new ChangeDcmServerCompositeAdapterFactory(serverNodeManager);
		// WorkbenchLabelProvider and BaseWorkbenchContentProvider get their IWorkbenchAdapter
		// through the platform adapter manager, so without this the nodes would have no labels or
		// children.
		Platform.getAdapterManager().registerAdapters(adapterFactory, com.velvera.jhierarchy.nodes.Group.class);
		Platform.getAdapterManager().registerAdapters(adapterFactory, Server.class);

		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.setContentProvider(new BaseWorkbenchContentProvider());
		treeViewer.addTreeListener(new ManagedServerNavigatorViewListener());
		// The root itself is the input and is not shown; its children become the top-level items.
		treeViewer.setInput(root);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				checkPageComplete();
			}
		});

		setControl(container);
		// Starts incomplete even if selected is false, since nothing has been evaluated yet.
		setPageComplete(false);
	}

	/**
	 * Returns null until a Server has been selected in the tree.
	 */
	public Server getServer() {
		return server;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
