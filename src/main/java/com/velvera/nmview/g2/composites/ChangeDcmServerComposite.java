/*
 * Builds a tree of the stored server entries rooted at the application's server root group, with
 * Add and Edit buttons beside it, and connects to the chosen entry when the hosting dialog asks.
 * The tree gets its labels and children by adapting each element through the platform adapter
 * manager, so the factory must be registered before the tree gets its input. The current selection
 * drives the Edit button and the double-click shortcut, and connectToDcm reads the same selection.
 * The hosting dialog must pass itself in through setChangeServerTitleAreaDialog before
 * double-click can do anything.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dialogs.DcmServerTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.ChangeServerTitleAreaDialog;
import com.velvera.nmview.views.adapter.ChangeDcmServerCompositeAdapterFactory;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user pick the DCM server to monitor from the servers XML (groups and DCM servers, IPMI
 * servers left out), add and edit server entries, and connect to the picked one. A double-click
 * on a server connects at once through the dialog's change button.
 */
public class ChangeDcmServerComposite extends Composite {

	/**
	 * The adapter manager is platform wide, so the factory is registered once for all instances.
	 */
	private static ChangeDcmServerCompositeAdapterFactory adapterFactory;

	/**
	 * Assigned when the instance is built, before the constructor body runs. Add and edit write
	 * entries through it, and new ids come from its getNewId.
	 */
	private NodeManager serverNodeManager = Application.getServerNodeManager();
	/**
	 * Input of the tree and fallback parent for new entries. Its direct children are what the
	 * server dialog receives as the existing entries.
	 */
	private Group root;
	private TreeViewer treeViewer;
	private Button editButton;
	/**
	 * Null until the hosting dialog sets it, and a double-click does nothing while it is null.
	 */
	private ChangeServerTitleAreaDialog changeServerTitleAreaDialog;

	public ChangeDcmServerComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));

		root = Application.getServerRootGroup();

		// Because of the null check, later instances reuse the first factory and the node manager
		// it was built with.
		if (adapterFactory == null) {
			adapterFactory = new ChangeDcmServerCompositeAdapterFactory(serverNodeManager);
			// WorkbenchLabelProvider and BaseWorkbenchContentProvider find labels and children by
			// adapting each element, so both element types must be registered before setInput.
			Platform.getAdapterManager().registerAdapters(adapterFactory, Group.class);
			Platform.getAdapterManager().registerAdapters(adapterFactory, Server.class);
		}

		treeViewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.setContentProvider(new BaseWorkbenchContentProvider());
		treeViewer.setInput(root);
		// Every group is opened, so all entries are visible without clicking.
		treeViewer.expandAll();

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only a Server selection enables Edit. A group or an empty selection disables it.
				editButton.setEnabled(getSelectedServer() != null);
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (getSelectedServer() != null && changeServerTitleAreaDialog != null) {
					// Hands the double-click to the hosting dialog's OK path, so both routes end
					// in the same steps. Double-clicking a group does nothing.
					changeServerTitleAreaDialog.clickOk();
				}
			}
		});

		Composite buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayout(new GridLayout());
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.setText(Application.MESSAGES.getString("common.add"));
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addServer();
			}
		});

		editButton = new Button(buttonComposite, SWT.NONE);
		editButton.setText(Application.MESSAGES.getString("common.edit"));
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editServer();
			}
		});

		// Setting the selection fires the listener above. The next line still sets the button
		// state, because with no server preselected the listener never runs and Edit would stay
		// enabled.
		selectMonitoredServer();
		editButton.setEnabled(getSelectedServer() != null);
	}

	/**
	 * Adds a server entry under the selected group, or under the group of the selected server, or
	 * under the root. The dialog refuses a name or address that is already stored.
	 */
	private void addServer() {
		DcmServerTitleAreaDialog dcmServerTitleAreaDialog = new DcmServerTitleAreaDialog(getShell());
		dcmServerTitleAreaDialog.create();
		// Only the root's direct children are handed over, whichever group the new entry ends up
		// in.
		dcmServerTitleAreaDialog.setChildren(serverNodeManager.getChildren(root.getId()));
		dcmServerTitleAreaDialog.setIsNew(true);

		if (dcmServerTitleAreaDialog.open() != Window.OK) {
			return;
		}

		// The parent is chosen like this: with a server whose parent list is [7, 9] selected, the
		// entry goes under group 7; with nothing selected, or with an empty or null list, it goes
		// under the root.
		long parentId = root.getId();
		// The selection is read after the dialog closes, so it is whatever is selected at that
		// moment.
		Object selected = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
		if (selected instanceof Group) {
			parentId = ((Group) selected).getId();
		} else if (selected instanceof Server) {
			List<Long> parents = ((Server) selected).getParent();
			if (parents != null && !parents.isEmpty()) {
				parentId = parents.get(0);
			}
		}

		Server server = dcmServerTitleAreaDialog.getDcmServerComposite().getServer();
		// A fresh id is drawn only after OK, so a cancelled add uses no id.
		server.setId(serverNodeManager.getNewId());
		serverNodeManager.addNode(server, parentId);

		treeViewer.refresh();
		treeViewer.expandAll();
		// Selecting the new entry fires the listener, which enables Edit.
		treeViewer.setSelection(new StructuredSelection(server), true);
	}

	/**
	 * Connects to the selected server, reusing a registered commander for its address. On success
	 * the commander becomes the one every view shows, this console's event handler is subscribed,
	 * and the server is remembered for the next start.
	 *
	 * @return whether a connection was made; on false the user has been told why
	 */
	public boolean connectToDcm() {
		final Server server = getSelectedServer();

		if (server == null) {
			Application.messageDialog(5,
					Application.MESSAGES.getString("ChangeDcmServerComposite.warning.noServerSelect"), null);
			return false;
		}

		// A null result means no connection was made. The message names both the entry's name and
		// its address.
		if (Application.connectToDcm(server) == null) {
			Application.messageDialog(2, String.format(
					Application.MESSAGES.getString("ChangeDcmServerComposite.errorMessage.cannotConnect"),
					server.getName(), server.getIp()), null);
			return false;
		}

		// Storing the id lets selectMonitoredServer preselect this entry on a later start, when no
		// commander exists yet.
		PlatformUI.getPreferenceStore().setValue(Application.LAST_MONITOR_DCM_ID, server.getId());
		// refresh(true) also updates the labels of items already in the tree, not only its
		// structure.
		treeViewer.refresh(true);

		return true;
	}

	/**
	 * Edits the selected server entry in place and stores it.
	 */
	private void editServer() {
		Server server = getSelectedServer();

		if (server == null) {
			return;
		}

		DcmServerTitleAreaDialog dcmServerTitleAreaDialog = new DcmServerTitleAreaDialog(getShell());
		dcmServerTitleAreaDialog.create();
		dcmServerTitleAreaDialog.setChildren(serverNodeManager.getChildren(root.getId()));
		dcmServerTitleAreaDialog.setIsNew(false);
		// The entry's current name and address are given as the originals before its fields are
		// loaded into the composite.
		dcmServerTitleAreaDialog.setOriginalName(server.getName());
		dcmServerTitleAreaDialog.setOriginalIp(server.getIp());
		// The composite receives the stored Server object itself, so on OK updateNode stores that
		// same changed object.
		dcmServerTitleAreaDialog.getDcmServerComposite().setDcmServer(server);

		if (dcmServerTitleAreaDialog.open() == Window.OK) {
			serverNodeManager.updateNode(server);
			treeViewer.refresh(true);
		}
	}

	/**
	 * Returns the first selected element when it is a Server and null otherwise, so a group is
	 * never taken as the choice.
	 */
	private Server getSelectedServer() {
		Object selected = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();

		if (selected instanceof Server) {
			return (Server) selected;
		}

		return null;
	}

	/**
	 * Preselects the server being monitored, or else the one monitored last.
	 */
	private void selectMonitoredServer() {
		INode server = null;
		DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();

		// A live commander wins over the remembered id. When no id was ever stored, getLong
		// returns the store's default value.
		if (dcmCommander != null) {
			server = dcmCommander.getDcmView().getServer();
		} else {
			server = serverNodeManager.getNode(PlatformUI.getPreferenceStore().getLong(Application.LAST_MONITOR_DCM_ID));
		}

		// The instanceof test also drops null and any group the stored id might resolve to.
		if (server instanceof Server) {
			treeViewer.setSelection(new StructuredSelection(server), true);
		}
	}

	/**
	 * Called by the hosting dialog. Until then a double-click is ignored.
	 */
	public void setChangeServerTitleAreaDialog(ChangeServerTitleAreaDialog changeServerTitleAreaDialog) {
		this.changeServerTitleAreaDialog = changeServerTitleAreaDialog;
	}

}
