/*
 * Shows network discovery tasks in an upper table and the devices found by the selected task in a
 * lower table, and lets the user create, copy, edit, delete, stop and restart tasks and add found
 * devices as nodes. setDcmCommander must be called before any button or refresh runs, because
 * every handler reaches the tasks manager through dcmCommander; that call also registers this
 * composite as an observer of the tasks manager. Each change and each notification leads to
 * getTasks, which runs showTasks and then showTasksData, so the device table always follows the
 * task row that showTasks has just selected. Button enablement is recomputed from the current
 * selection and the task's status text after every refresh.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.NetworkDiscoveryTask;
import com.velvera.jdcm.factories.DcmEntityFactory;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dialogs.DcmNetworkDiscoveryDataTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNodeTitleAreaDialog;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Both refresh methods run their work through Display.syncExec, which runs the body on the UI
 * thread whether update is called from that thread or another.
 */
public class DcmNetworkDiscoveryComposite extends Composite implements Observer {
	
	/**
	 * Header order must match the indices written in showTasks: column 0 holds the task id that
	 * every handler parses, and column 4 holds the status text compared with "Finished".
	 */
	private final String[] discoveryTaskTableColumns = {
			Application.MESSAGES.getString("common.id"),
			Application.MESSAGES.getString("common.protocol"),
			Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.discoveryTaskTableColumns.ipRange"),
			Application.MESSAGES.getString("common.mask"), 
			Application.MESSAGES.getString("common.progress")
	};
	/**
	 * Read in the same loop as the headers with the same index, so this array needs at least as
	 * many entries as the header array (five each).
	 */
	private final int[] discoveryTaskTableColumnsWidth = { 60, 80, 500, 300, 80 };
	
	/**
	 * Thirteen headers matching indices 0 to 12 in showTasksData; the add button reads the address
	 * from column 0, the model from column 2 and the connector name from column 3.
	 */
	private final String[] availableDeviceTableColumns = {
			Application.MESSAGES.getString("common.ip"),
			Application.MESSAGES.getString("common.type"),
			Application.MESSAGES.getString("common.model"),
			Application.MESSAGES.getString("dcm.node.connectorName"),
			Application.MESSAGES.getString("dcm.node.platformId"),
			Application.MESSAGES.getString("dcm.node.nodeCaps"),
			Application.MESSAGES.getString("dcm.node.assetTag"),
			Application.MESSAGES.getString("dcm.node.name"), 			
			Application.MESSAGES.getString("dcm.node.deviceSize"), 
			Application.MESSAGES.getString("dcm.node.address"),
			Application.MESSAGES.getString("dcm.node.distinguishedName"),
			Application.MESSAGES.getString("dcm.node.serialNumber"),
			Application.MESSAGES.getString("dcm.node.otherInfo") 
	};
	/**
	 * Widths paired by index with the thirteen device headers.
	 */
	private final int[] availableDeviceTableColumnsWidth = {
			100, 60, 200, 230, 150, 400, 80, 100, 80, 100, 100, 100,100
		};

	private Table discoveryTasksTable;
	private Table availableDeviceTable;

	private Button copyButton;
	private Button editButton;
	private Button deleteButton;
	private Button restartButton;
	private Button stopButton;
	private Button addButton;

	private DcmCommander dcmCommander;

	/**
	 * When false, the next getTasks refreshes without the progress runnable and then sets this
	 * back to true, so skipping the progress display lasts for one refresh only.
	 */
	private boolean showProgress = true;

	/**
	 * Set to true once a device dialog returns an added node; nothing in this class clears it, and
	 * it is read through isAdd.
	 */
	private boolean add = false;

	/**
	 * Builds two stacked groups; every task button except New and the device Add button start
	 * disabled and are enabled only through selection handling.
	 */
	public DcmNetworkDiscoveryComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());

		Composite child = new Composite(this, SWT.NONE);
		child.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		child.setLayout(new GridLayout());

		Group discoveryTasksGroup = new Group(child, SWT.NONE);
		discoveryTasksGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		GridLayout discoveryTasksGridLayout = new GridLayout();
		// Six grid columns so the table can span the full row and the six task buttons (New, Copy,
		// Edit, Delete, Stop, Restart) sit in one row beneath it.
		discoveryTasksGridLayout.numColumns = 6;
		discoveryTasksGroup.setLayout(discoveryTasksGridLayout);
		discoveryTasksGroup.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.discoveryTasksGroup.text"));

		discoveryTasksTable = new Table(discoveryTasksGroup, SWT.BORDER| SWT.FULL_SELECTION);
		discoveryTasksTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				final TableItem[] selectedItems = discoveryTasksTable.getSelection();
				if (selectedItems.length == 0) {
					return;
				}
				
				// Double-click opens the edit dialog only for rows whose status text is exactly
				// "Finished", the same rule that enables the Edit button in enabledButton.
				if (!discoveryTasksTable.getSelection()[0].getText(4).equals("Finished")) {// not finished
					return;
				}
				
				final DcmNetworkDiscoveryDataTitleAreaDialog dcmNetworkDiscoveryDataTitleAreaDialog = new DcmNetworkDiscoveryDataTitleAreaDialog(getShell());
				dcmNetworkDiscoveryDataTitleAreaDialog.create();
				dcmNetworkDiscoveryDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// Action code 2 with the task id parsed from column 0; the buttons below use 0
				// with id 0 for a new task and 1 with the selected id for a copy.
				dcmNetworkDiscoveryDataTitleAreaDialog.setAction(2, Long.parseLong(selectedItems[0].getText(0)));//EDIT
				// The table is reloaded only when the dialog closes with OK; cancelling leaves it
				// untouched.
				if (dcmNetworkDiscoveryDataTitleAreaDialog.open() == Window.OK) {
					getTasks();
				}
			}
		});
		discoveryTasksTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 6, 1));
		discoveryTasksTable.setLinesVisible(true);
		discoveryTasksTable.setHeaderVisible(true);
		discoveryTasksTable.setFocus();
		discoveryTasksTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new selection turns on Copy and Delete, recomputes Edit, Restart and Stop from
				// that row's status, and reloads the device table for the chosen task.
				enabledButton(true);
				showTasksData();
			}
		});

		for (int i = 0; i < discoveryTaskTableColumns.length; i++) {
			final TableColumn tableColumn = new TableColumn(discoveryTasksTable, SWT.NONE);
			tableColumn.setText(discoveryTaskTableColumns[i]);
			tableColumn.setWidth(discoveryTaskTableColumnsWidth[i]);
			// Each header gets the shared sort listener from DcmServerView for this table.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(discoveryTasksTable));
		}
		discoveryTasksTable.setSortColumn(discoveryTasksTable.getColumn(0));
		discoveryTasksTable.setSortDirection(SWT.UP);

		final Button newButton = new Button(discoveryTasksGroup, SWT.NONE);
		newButton.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER, false,false));
		newButton.setText(Application.MESSAGES.getString("common.new"));
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final DcmNetworkDiscoveryDataTitleAreaDialog dcmNetworkDiscoveryDataTitleAreaDialog = new DcmNetworkDiscoveryDataTitleAreaDialog(getShell());
				dcmNetworkDiscoveryDataTitleAreaDialog.create();
				dcmNetworkDiscoveryDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// A new task has no existing id to base on, so 0 is passed.
				dcmNetworkDiscoveryDataTitleAreaDialog.setAction(0, 0L);// NEW
				if (dcmNetworkDiscoveryDataTitleAreaDialog.open() == Window.OK) {
					getTasks();
				}
			}
		});

		copyButton = new Button(discoveryTasksGroup, SWT.NONE);
		copyButton.setEnabled(false);
		copyButton.setText(Application.MESSAGES.getString("common.copy"));
		copyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final DcmNetworkDiscoveryDataTitleAreaDialog dcmNetworkDiscoveryDataTitleAreaDialog = new DcmNetworkDiscoveryDataTitleAreaDialog(getShell());
				dcmNetworkDiscoveryDataTitleAreaDialog.create();
				dcmNetworkDiscoveryDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// Reads the first selected row; this button becomes enabled only through paths
				// that run after a row is selected.
				dcmNetworkDiscoveryDataTitleAreaDialog.setAction(1, Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));//COPY
				if (dcmNetworkDiscoveryDataTitleAreaDialog.open() == Window.OK) {
					getTasks();
				}				
			}
		});

		editButton = new Button(discoveryTasksGroup, SWT.NONE);
		editButton.setEnabled(false);
		editButton.setText(Application.MESSAGES.getString("common.edit"));
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final DcmNetworkDiscoveryDataTitleAreaDialog dcmNetworkDiscoveryDataTitleAreaDialog = new DcmNetworkDiscoveryDataTitleAreaDialog(getShell());
				dcmNetworkDiscoveryDataTitleAreaDialog.create();
				dcmNetworkDiscoveryDataTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmNetworkDiscoveryDataTitleAreaDialog.setAction(2, Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));//EDIT
				if (dcmNetworkDiscoveryDataTitleAreaDialog.open() == Window.OK) {
					getTasks();
				}
			}
		});

		deleteButton = new Button(discoveryTasksGroup, SWT.NONE);
		deleteButton.setEnabled(false);
		deleteButton.setText(Application.MESSAGES.getString("common.delete"));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final TableItem selectedItems[] = discoveryTasksTable.getSelection();
				if (selectedItems.length == 0) {
					return;
				}
				// Asks for confirmation with the task id appended to the message; a false result
				// aborts before anything is deleted.
				if (!Application.messageDialog(1,Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.dialog.deleteTask")+selectedItems[0].getText(0), null)) {
					return;
				}
				// The task is removed by the id from column 0, then the table is rebuilt so the
				// row disappears and a new selection is chosen.
				dcmCommander.getDcmView().getNetworkDiscoveryTasksManager()
						.deleteTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				getTasks();
			}
		});

		stopButton = new Button(discoveryTasksGroup, SWT.NONE);
		// This cell takes the spare horizontal space and right-aligns, pushing Stop and the
		// Restart button after it to the right end of the row.
		stopButton.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, true,false));
		stopButton.setEnabled(false);
		stopButton.setText(Application.MESSAGES.getString("common.stop"));
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After stopping, the tables are reloaded and the buttons re-evaluated from the
				// refreshed status of the selected row.
				dcmCommander.getDcmView().getNetworkDiscoveryTasksManager()
						.stopTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				getTasks();
				enabledButton(true);
			}
		});

		restartButton = new Button(discoveryTasksGroup, SWT.NONE);
		restartButton.setEnabled(false);
		restartButton.setText(Application.MESSAGES.getString("common.restart"));
		restartButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Restart follows the same pattern as Stop: act by id, reload, then recompute
				// buttons from the new status.
				dcmCommander.getDcmView().getNetworkDiscoveryTasksManager()
						.restartTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				getTasks();
				enabledButton(true);
			}
		});

		Group availableDeviceGroup = new Group(child, SWT.NONE);
		availableDeviceGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		availableDeviceGroup.setLayout(new GridLayout());
		availableDeviceGroup.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.availableDeviceGroup.text"));

		// Multi-selection lets several found devices be added in one Add action, one dialog per
		// device.
		availableDeviceTable = new Table(availableDeviceGroup, SWT.MULTI | SWT.BORDER| SWT.FULL_SELECTION);
		availableDeviceTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});
		availableDeviceTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		availableDeviceTable.setLinesVisible(true);
		availableDeviceTable.setHeaderVisible(true);
		availableDeviceTable.setFocus();
		availableDeviceTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any selection in the device table enables Add; showTasksData disables it again
				// when the table is emptied or nothing is selected.
				enabledButton2(true);
			}
		});

		for (int i = 0; i < availableDeviceTableColumns.length; i++) {
			final TableColumn tableColumn = new TableColumn(availableDeviceTable, SWT.NONE);
			tableColumn.setText(availableDeviceTableColumns[i]);
			tableColumn.setWidth(availableDeviceTableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(availableDeviceTable));
		}
		availableDeviceTable.setSortColumn(availableDeviceTable.getColumn(0));
		availableDeviceTable.setSortDirection(SWT.UP);

		addButton = new Button(availableDeviceGroup, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false,false));
		addButton.setEnabled(false);
		addButton.setText(Application.MESSAGES.getString("common.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The device rows belong to the task selected in the upper table, so that task is
				// looked up again by its id to supply the base properties for the new node.
				NetworkDiscoveryTask networkDiscoveryTask=dcmCommander.getDcmView().getNetworkDiscoveryTasksManager()
						.getTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				List<Property> properties = new ArrayList<Property>();
				properties.addAll(networkDiscoveryTask.getProperties());
				final Property property=new Property();
				property.setName(EntityProperty.ENTITY_TYPE);
				// IPMI, SNMP v1/v2c, SNMP v3 and in-band tasks produce a node entity; SSH and
				// WS-MAN produce an enclosure; for any other protocol the entity type property is
				// added with no value set.
				if (networkDiscoveryTask.getProtocolType().equals(ProtocolType.IPMI) || networkDiscoveryTask.getProtocolType().equals(ProtocolType.SNM_PV_1_V_2_C) || networkDiscoveryTask.getProtocolType().equals(ProtocolType.SNM_PV_3) || networkDiscoveryTask.getProtocolType().equals(ProtocolType.INBAND_PROTOCOL)) {
					property.setValue(EntityType.NODE.value());
				}else if (networkDiscoveryTask.getProtocolType().equals(ProtocolType.SSH) || networkDiscoveryTask.getProtocolType().equals(ProtocolType.WS_MAN)) {
					property.setValue(EntityType.ENCLOSURE.value());
				}
				// The entity type is appended after copying the task's own properties, so the
				// task's list is not modified.
				properties.add(property);
				final TableItem selectedItems[] = availableDeviceTable.getSelection();
				// A single node is created before the loop and reused, so values left on it by one
				// device, such as the default derated power or fields copied back from an added
				// node, are still set when the next device's dialog opens.
				final DcmNode dcmNode = (DcmNode) DcmEntityFactory.createEntity(0, properties.toArray(new Property[0]));
				for (TableItem tableItem : selectedItems) {
					// Column 0 is the device address and column 3 the connector name, as filled in
					// by showTasksData.
					final String address = tableItem.getText(0);
					final String connectorUName = tableItem.getText(3);
					// The same discovered address is written into every address field, whichever
					// protocol the node will later use.
					dcmNode.setName(address);
					dcmNode.setBmcAddress(address);
					dcmNode.setDcmServerAddress(address);
					dcmNode.setEnclosureAddress(address);
					dcmNode.setHttpsAddress(address);
					dcmNode.setSnmpAddress(address);
					dcmNode.setSshAddress(address);
					dcmNode.setInbandAddress(address);
					dcmNode.setConnectorUName(connectorUName);
					
					dcmNode.setConnectorDName(DcmModel.getConnectorDisplyName(connectorUName));
					// A derated power of "300" is supplied only when the created node has none, so
					// a value from the task properties or an earlier device is kept.
					if (dcmNode.getDeratedPwr()==null) {
						dcmNode.setDeratedPwr("300");
					}
					
					final DcmNodeTitleAreaDialog dcmNodeTitleAreaDialog = new DcmNodeTitleAreaDialog(getShell());
					dcmNodeTitleAreaDialog.create();
					dcmNodeTitleAreaDialog.setDcmCommander(dcmCommander);
					dcmNodeTitleAreaDialog.setModelName(tableItem.getText(2));
					dcmNodeTitleAreaDialog.setSelectedEntity(dcmNode,1);
					dcmNodeTitleAreaDialog.open();
					// A non-null result means the dialog actually added a node; its values are
					// copied into the reused node and the add flag is raised.
					final INode addedNode=dcmNodeTitleAreaDialog.getAddedNode();
					if (addedNode!=null) {
						add =  true;
						dcmNode.copy(addedNode);
					}
				}
			}
		});
	}

	/**
	 * The argument sets only Copy and Delete; Edit, Restart and Stop follow the selected row's
	 * status, e.g. "Finished" gives Edit and Restart on with Stop off, while any other status
	 * gives only Stop on, and no selection turns all three off.
	 */
	private void enabledButton(boolean value) {
		copyButton.setEnabled(value);
		deleteButton.setEnabled(value);
		
		if (discoveryTasksTable.getSelection().length>0) {
			//check stats
			if (discoveryTasksTable.getSelection()[0].getText(4).equals("Finished")) {// finished
				editButton.setEnabled(true);
				restartButton.setEnabled(true);
				stopButton.setEnabled(false);
			}else {//running or Stopped
				editButton.setEnabled(false);
				restartButton.setEnabled(false);
				stopButton.setEnabled(true);				
			}
		}else {
			editButton.setEnabled(false);
			restartButton.setEnabled(false);
			stopButton.setEnabled(false);
		}
	}
	
	/**
	 * Controls only the device Add button.
	 */
	private void enabledButton2(boolean value) {
		addButton.setEnabled(value);
	}

	/**
	 * Reloads both tables; showTasks must run first because showTasksData reads the task selection
	 * that showTasks restores or picks.
	 */
	private void getTasks() {
		if (!showProgress) {
			showTasks();
			showTasksData();
			showProgress = true;
			return;
		}
		// Normally wraps the reload in a runnable with an indeterminate progress task, handed to
		// Application.progressHandleException.
		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor progressMonitor)
					throws InvocationTargetException, InterruptedException {
				progressMonitor.beginTask(Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.progressMonitor.getTask"), IProgressMonitor.UNKNOWN);
				showTasks();
				showTasksData();
				progressMonitor.subTask(Application.MESSAGES.getString("common.finished"));
				progressMonitor.done();
			}
		});
	}
	
	/**
	 * Reports whether any device has been added through the Add button since this composite was
	 * created.
	 */
	public boolean isAdd() {
		return add;
	}
	
	/**
	 * Registers for task manager notifications and loads the tasks at once; no handler works until
	 * this has been called.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		this.dcmCommander.getDcmView().getNetworkDiscoveryTasksManager().addObserver(this);
		getTasks();
	}

	/**
	 * Rebuilds the task table from the manager's list while keeping the user's selection when that
	 * task still exists.
	 */
	private void showTasks() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				final List<NetworkDiscoveryTask> networkDiscoveryTasks = dcmCommander.getDcmView().getNetworkDiscoveryTasksManager().getNekworkDiscoveryTasks();
				String selectedItemText = "";//NOT "null"
				if (discoveryTasksTable.getSelectionCount() != 0) {
					// TableItem.getText() returns the first column, so the saved value is the task
					// id.
					selectedItemText = discoveryTasksTable.getSelection()[0].getText();//Save selected id
				}
				// Setting the item count to zero removes every row before the list is written
				// again.
				discoveryTasksTable.setItemCount(0);
				// With no tasks the table stays empty and every selection-driven task button is
				// disabled.
				if (networkDiscoveryTasks==null || networkDiscoveryTasks.size()==0) {
					enabledButton(false);
					return;
				}
				for (int i = 0; i < networkDiscoveryTasks.size(); i++) {

					final NetworkDiscoveryTask networkDiscoveryTask = networkDiscoveryTasks.get(i);
					// Rows are inserted at index i, so before sorting they follow the manager's
					// list order.
					final TableItem tableItem = new TableItem(discoveryTasksTable, i);

					tableItem.setText(0, "" + networkDiscoveryTask.getId());
					tableItem.setText(1, networkDiscoveryTask.getProtocolType().value());
					tableItem.setText(2, networkDiscoveryTask.getStartIP()+"-" + networkDiscoveryTask.getEndIP());
					tableItem.setText(3, networkDiscoveryTask.getNetMask());
					tableItem.setText(4, networkDiscoveryTask.getStatus());
					// Matching on the first-column text restores the selection by task id.
					if (tableItem.getText().equals(selectedItemText)) {
						discoveryTasksTable.setSelection(tableItem);// restore selected task
					}
				}
				if (discoveryTasksTable.getSelectionCount() == 0) {// not selected any item
					// If the saved task is gone (for example after Delete) the last row in list
					// order is selected; with three tasks that is index 2, chosen before the table
					// is sorted.
					discoveryTasksTable.setSelection(networkDiscoveryTasks.size()-1);
				}
				DcmServerView.sortTable(discoveryTasksTable);// refresh all, must call sortTable
				// Buttons are recomputed only after sorting so they reflect the row that ends up
				// selected.
				if (discoveryTasksTable.getSelectionCount() == 0) {
					enabledButton(false);
				} else {
					enabledButton(true);
				}
			}
		});
	}

	/**
	 * Fills the device table from the discovery results of the first selected task, clearing it
	 * and disabling Add when no task is selected.
	 */
	private void showTasksData() {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (discoveryTasksTable.getSelectionCount() <= 0) {
					availableDeviceTable.setItemCount(0);
					enabledButton2(false);
					return;
				}
				final NetworkDiscoveryTask networkDiscoveryTask = dcmCommander.getDcmView().getNetworkDiscoveryTasksManager()
				.getTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				List<EntityDiscoverInfo> entityDiscoverInfos=networkDiscoveryTask.getEntityDiscoverInfos();
				String selectedItemText = "";//NOT "null"
				if (availableDeviceTable.getSelectionCount() != 0) {
					// The first column of a device row is its address, so the saved value
					// identifies the device across reloads.
					selectedItemText = availableDeviceTable.getSelection()[0].getText();//Save selected address
				}
				availableDeviceTable.setItemCount(0);
				// A task with no results leaves the device table empty and Add disabled.
				if (entityDiscoverInfos==null || entityDiscoverInfos.size()==0) {
					enabledButton2(false);
					return;
				}
				for (int i = 0; i < entityDiscoverInfos.size(); i++) {
					
					final EntityDiscoverInfo entityDiscoverInfo = entityDiscoverInfos.get(i);
					String deviceType=entityDiscoverInfo.getDeviceType();
					String connectorName=entityDiscoverInfo.getConnectorName();

					final TableItem tableItem = new TableItem(availableDeviceTable, i);
					tableItem.setText(0, entityDiscoverInfo.getAddress());
					tableItem.setText(1, deviceType);
					tableItem.setText(2, entityDiscoverInfo.getModel());
					tableItem.setText(3, connectorName);
					tableItem.setText(4,entityDiscoverInfo.getPlatformId());
					tableItem.setText(5, entityDiscoverInfo.getNodeCaps());
					tableItem.setText(6, entityDiscoverInfo.getAssetTag());
					// Name, the repeated address, distinguished name, serial number and other info
					// are guarded with an empty string; SWT rejects null text, so the unguarded
					// values must be non-null.
					tableItem.setText(7, entityDiscoverInfo.getName()==null?"":entityDiscoverInfo.getName());
					tableItem.setText(8, entityDiscoverInfo.getDeviceSize());
					tableItem.setText(9, entityDiscoverInfo.getAddress()==null?"":entityDiscoverInfo.getAddress());
					tableItem.setText(10, entityDiscoverInfo.getDistinguishedName()==null?"":entityDiscoverInfo.getDistinguishedName());
					tableItem.setText(11, entityDiscoverInfo.getSerialNumber()==null?"":entityDiscoverInfo.getSerialNumber());
					tableItem.setText(12, entityDiscoverInfo.getOtherInfo()==null?"":entityDiscoverInfo.getOtherInfo());
					
					// Reselects the previously selected device by its address; with
					// multi-selection only the first selected row is kept.
					if (tableItem.getText().equals(selectedItemText)) {
						availableDeviceTable.setSelection(tableItem);// restore selected device
					}
				}
				// Add stays enabled only if a row is still selected once the table has been
				// rebuilt and sorted.
				DcmServerView.sortTable(availableDeviceTable);// refresh all, must call sortTable
				if (availableDeviceTable.getSelectionCount() == 0) {
					enabledButton2(false);
				} else {
					enabledButton2(true);
				}
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object value) {
		// Notifications from the tasks manager can arrive after the widgets are disposed;
		// returning early keeps the refresh from touching disposed tables.
		if (discoveryTasksTable.isDisposed()) {
			return;
		}
		getTasks();
	}
}
