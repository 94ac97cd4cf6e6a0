/*
 * Builds a two-part panel for managing automatic discovery tasks tied to groups. The upper table
 * lists the tasks fetched through spmWeb, and the lower checkable table shows the discovered
 * devices of the selected task. Selecting a task calls showTasksData to load its devices and
 * enabledButton to decide which actions apply, based on whether the task's status text reads
 * "Running". Task dialogs and actions are followed by getTasks, which reloads both tables, while a
 * Timer thread calls showTasks about every ten seconds. Both loaders marshal their work onto the
 * UI thread with syncExec.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.data.AutoDiscoveryForGroupTask;
import com.velvera.jdcm.data.DcmEntityDiscoverInfo;
import com.velvera.jdcm.data.DiscoveryRule;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.g2.dialogs.DcmAutoDiscoveryForGroupDataTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmAutoDiscoverySummaryTitleAreaDialog;
import com.velvera.nmview.g2.views.comparators.DcmAvailableDevicesComparator;
import com.velvera.nmview.views.DcmServerView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DcmAutoDiscoveryForGroupComposite extends Composite {

	/**
	 * Header texts for the task table, used with discoveryTaskTableColumnsWidth as parallel
	 * arrays. Both hold six entries, and the constructor indexes them together.
	 */
	private final String[] discoveryTaskTableColumns = { Application.MESSAGES.getString("common.id"), //$NON-NLS-1$
			Application.MESSAGES.getString("common.groupName"), Application.MESSAGES.getString("common.groupType"), //$NON-NLS-1$ //$NON-NLS-2$
			Application.MESSAGES.getString("common.status"), Application.MESSAGES.getString("common.progress"), Application.MESSAGES.getString("common.nextRunTime") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final int[] discoveryTaskTableColumnsWidth = { 60, 200, 100, 60, 80, 150 };

	private final String[] availableDeviceTableColumns = { Application.MESSAGES.getString("common.ip"), //$NON-NLS-1$
			Application.MESSAGES.getString("common.hostname"), Application.MESSAGES.getString("common.type"), //$NON-NLS-1$ //$NON-NLS-2$
			Application.MESSAGES.getString("common.model"), Application.MESSAGES.getString("dcm.node.connectorName"), //$NON-NLS-1$ //$NON-NLS-2$
			Application.MESSAGES.getString("dcm.node.platformId"), Application.MESSAGES.getString("dcm.node.nodeCaps"), //$NON-NLS-1$ //$NON-NLS-2$
			Application.MESSAGES.getString("dcm.node.assetTag"), Application.MESSAGES.getString("dcm.node.name"), //$NON-NLS-1$ //$NON-NLS-2$
			Application.MESSAGES.getString("dcm.node.deviceSize"), Application.MESSAGES.getString("dcm.node.distinguishedName"), //$NON-NLS-1$ //$NON-NLS-2$
			Application.MESSAGES.getString("dcm.node.serialNumber"), Application.MESSAGES.getString("dcm.node.otherInfo") }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * One width per device column, parallel to availableDeviceTableColumns. Both hold thirteen
	 * entries, matching the thirteen label providers. Index 1 (100) is the hostname width that
	 * showTasksData restores.
	 */
	private final int[] availableDeviceTableColumnsWidth = { 120, 100, 60, 200, 230, 150, 400, 80, 100, 80, 100, 100, 100 };

	/**
	 * Task rows keep the task id as text in column 0, and every action parses it back from there.
	 * Column 4 holds the status text that the "Running" checks compare against.
	 */
	private Table discoveryTasksTable;
	private TableViewer availableDeviceTableViewer;
	private Button copyButton;
	private Button editButton;
	private Button deleteButton;
	private Button restartButton;
	private Button stopButton;
	private Button summaryButton;
	private Button enableButton;
	private Button disableButton;
	private Button checkAllButton;
	private Button uncheckAllButton;
	private Button saveCheckStatusButton;

	/**
	 * Read by getTasks. When false, one load runs without the progress runnable and the flag goes
	 * back to true.
	 */
	private boolean showProgress = true;
	/**
	 * Set to true whenever a dialog closes with OK and reports isAdd. Nothing in the shown code
	 * sets it back to false, and isAdd exposes it to callers.
	 */
	private boolean add = false;

	private SpmWeb spmWeb;

	/**
	 * Last list fetched in showTasks, which showTaskDialog searches by group id. It is written
	 * from inside syncExec, so it is always replaced on the UI thread.
	 */
	private List<AutoDiscoveryForGroupTask> autoDiscoveryForGroupTasks;

	/**
	 * Created once in init. Each RefreshTimerTask schedules its successor on this timer.
	 */
	private Timer refreshTimer;

	/**
	 * Shared by the device viewer and every column header listener, so a header click changes the
	 * one sort order that the viewer applies.
	 */
	private DcmAvailableDevicesComparator comparator;

	/**
	 * Current contents of the filter box. It is empty by default, which lets every device through
	 * the viewer filter.
	 */
	private String filterString = ""; //$NON-NLS-1$

	/**
	 * The hostname column is hidden by setting its width to 0. hostnameColumnWidth remembers the
	 * width to restore when it is shown again.
	 */
	private TableColumn hostnameColumn;

	private int hostnameColumnWidth;

	/**
	 * Builds both groups and their listeners, then calls init to load tasks and start the refresh
	 * timer. The device viewer must exist before its columns, filter and listeners are attached,
	 * and init runs last because the loaders touch every button field.
	 */
	public DcmAutoDiscoveryForGroupComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());

		Composite child = new Composite(this, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		child.setLayout(new GridLayout());

		Group discoveryTasksGroup = new Group(child, SWT.NONE);
		discoveryTasksGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// Nine grid columns hold the nine action buttons on one row. The table above them spans
		// all nine columns.
		discoveryTasksGroup.setLayout(new GridLayout(9, false));
		discoveryTasksGroup.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.discoveryTasksGroup.text")); //$NON-NLS-1$

		discoveryTasksTable = new Table(discoveryTasksGroup, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-clicking a row opens the edit dialog (action 2) for that task, the same dialog
		// the Edit button opens. Rows whose status text is "Running" are ignored, and the task
		// list is reloaded only when the dialog returns OK.
		discoveryTasksTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				TableItem[] selectedItems = discoveryTasksTable.getSelection();
				if (selectedItems.length == 0) {
					return;
				}
				// Column 4 carries the status text written by showTasks. A running task cannot be
				// edited, which matches enabledButton disabling Edit for it.
				if (discoveryTasksTable.getSelection()[0].getText(4).equals("Running")) { //$NON-NLS-1$
					return;
				}

				DcmAutoDiscoveryForGroupDataTitleAreaDialog dcmAutoDiscoveryForGroupDataTitleAreaDialog = new DcmAutoDiscoveryForGroupDataTitleAreaDialog(getShell());
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.create();
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.setAction(2, spmWeb.getAutoDiscoveryForGroupTask((Integer.parseInt(selectedItems[0].getText(0)))), null);
				if (dcmAutoDiscoveryForGroupDataTitleAreaDialog.open() == Window.OK) {
					getTasks();
				}
			}
		});

		discoveryTasksTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 9, 1));
		discoveryTasksTable.setLinesVisible(true);
		discoveryTasksTable.setHeaderVisible(true);
		discoveryTasksTable.setFocus();
		// Selecting a task first loads its device list and then sets the buttons. This order lets
		// enabledButton see the new device row count when it decides on the check and save
		// buttons.
		discoveryTasksTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showTasksData();
				enabledButton(true);
			}

		});

		// Each header gets the shared sort listener, and showTasks later re-sorts with
		// DcmServerView.sortTable. Column 0 is the initial sort key, in ascending order.
		for (int i = 0; i < discoveryTaskTableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(discoveryTasksTable, SWT.NONE);
			tableColumn.setText(discoveryTaskTableColumns[i]);
			tableColumn.setWidth(discoveryTaskTableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(discoveryTasksTable));
		}
		discoveryTasksTable.setSortColumn(discoveryTasksTable.getColumn(0));
		discoveryTasksTable.setSortDirection(SWT.UP);

		Button newButton = new Button(discoveryTasksGroup, SWT.NONE);
		newButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		newButton.setText(Application.MESSAGES.getString("common.new")); //$NON-NLS-1$
		// Action 0 with no task and no group opens an empty dialog for a new task. The add flag is
		// raised only if the dialog reports that a task was added, but the list reloads on any OK.
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmAutoDiscoveryForGroupDataTitleAreaDialog dcmAutoDiscoveryForGroupDataTitleAreaDialog = new DcmAutoDiscoveryForGroupDataTitleAreaDialog(getShell());
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.create();
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.setAction(0, null, null);
				if (dcmAutoDiscoveryForGroupDataTitleAreaDialog.open() == Window.OK) {
					if (dcmAutoDiscoveryForGroupDataTitleAreaDialog.isAdd()) {
						add = true;
					}

					getTasks();
				}
			}
		});

		editButton = new Button(discoveryTasksGroup, SWT.NONE);
		editButton.setEnabled(false);
		editButton.setText(Application.MESSAGES.getString("common.edit")); //$NON-NLS-1$
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmAutoDiscoveryForGroupDataTitleAreaDialog dcmAutoDiscoveryForGroupDataTitleAreaDialog = new DcmAutoDiscoveryForGroupDataTitleAreaDialog(getShell());
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.create();
				// Edit uses action 2 with the selected task looked up by its id. The button is
				// only enabled while a row is selected and not running, so getSelection()[0] is
				// present here.
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.setAction(2, spmWeb.getAutoDiscoveryForGroupTask((Integer.parseInt(discoveryTasksTable.getSelection()[0].getText(0)))), null);
				if (dcmAutoDiscoveryForGroupDataTitleAreaDialog.open() == Window.OK) {
					getTasks();
				}
			}
		});

		copyButton = new Button(discoveryTasksGroup, SWT.NONE);
		copyButton.setEnabled(false);
		copyButton.setText(Application.MESSAGES.getString("common.duplicate")); //$NON-NLS-1$
		copyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmAutoDiscoveryForGroupDataTitleAreaDialog dcmAutoDiscoveryForGroupDataTitleAreaDialog = new DcmAutoDiscoveryForGroupDataTitleAreaDialog(getShell());
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.create();
				// Duplicate passes the selected task with action 1. copyButton's state follows the
				// argument given to enabledButton, not the selection checks.
				dcmAutoDiscoveryForGroupDataTitleAreaDialog.setAction(1, spmWeb.getAutoDiscoveryForGroupTask((Integer.parseInt(discoveryTasksTable.getSelection()[0].getText(0)))), null);

				if (dcmAutoDiscoveryForGroupDataTitleAreaDialog.open() == Window.OK) {
					getTasks();
				}
			}
		});

		deleteButton = new Button(discoveryTasksGroup, SWT.NONE);
		deleteButton.setEnabled(false);
		deleteButton.setText(Application.MESSAGES.getString("common.delete")); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guards against an empty selection, then asks for confirmation with the task id
				// appended to the message. The task is removed only when messageDialog returns
				// true.
				TableItem[] selectedItems = discoveryTasksTable.getSelection();
				if (selectedItems.length == 0) {
					return;
				}

				if (!Application.messageDialog(1, Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.dialog.deleteTask") + selectedItems[0].getText(0), null)) { //$NON-NLS-1$
					return;
				}
				spmWeb.removeAutoDiscoveryForGroupTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				getTasks();
			}
		});

		enableButton = new Button(discoveryTasksGroup, SWT.NONE);
		enableButton.setEnabled(false);
		enableButton.setText(Application.MESSAGES.getString("common.enable")); //$NON-NLS-1$
		enableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The task is fetched fresh by id and written back only if it is currently
				// disabled. After a successful update, only this button is greyed out until the
				// next refresh re-evaluates all the buttons.
				AutoDiscoveryForGroupTask task = spmWeb.getAutoDiscoveryForGroupTask((Integer.parseInt(discoveryTasksTable.getSelection()[0].getText(0))));
				if (!task.isEnable()) {

					try {
						task.setEnable(true);
						spmWeb.updateAutoDiscoveryForGroupTask(task);
						enableButton.setEnabled(false);
					} catch (UnsupportedEncodingException e1) {
						// A failed update leaves the task's state unchanged on the server side.
						// The error goes to the application handler instead of propagating into
						// SWT.
						Application.handleException(null, e1);
					}
				}
			}
		});

		disableButton = new Button(discoveryTasksGroup, SWT.NONE);
		disableButton.setEnabled(false);
		disableButton.setText(Application.MESSAGES.getString("common.disable")); //$NON-NLS-1$
		disableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirror of Enable: the update is sent only when the task is currently enabled,
				// and then this button is disabled.
				AutoDiscoveryForGroupTask task = spmWeb.getAutoDiscoveryForGroupTask((Integer.parseInt(discoveryTasksTable.getSelection()[0].getText(0))));
				if (task.isEnable()) {

					try {
						task.setEnable(false);
						spmWeb.updateAutoDiscoveryForGroupTask(task);
						disableButton.setEnabled(false);
					} catch (UnsupportedEncodingException e1) {
						Application.handleException(null, e1);
					}
				}
			}
		});

		// Opens the summary dialog for the selected task. It is read-only here, so the list is not
		// reloaded afterwards.
		summaryButton = new Button(discoveryTasksGroup, SWT.NONE);
		summaryButton.setEnabled(false);
		summaryButton.setText(Application.MESSAGES.getString("common.summary")); //$NON-NLS-1$
		summaryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmAutoDiscoverySummaryTitleAreaDialog dcmAutoDiscoverySummaryTitleAreaDialog = new DcmAutoDiscoverySummaryTitleAreaDialog(getShell());
				dcmAutoDiscoverySummaryTitleAreaDialog.create();
				dcmAutoDiscoverySummaryTitleAreaDialog.setAutoDiscoveryForGroupTask(spmWeb.getAutoDiscoveryForGroupTask((Integer.parseInt(discoveryTasksTable.getSelection()[0].getText(0)))));
				dcmAutoDiscoverySummaryTitleAreaDialog.open();
			}
		});

		stopButton = new Button(discoveryTasksGroup, SWT.NONE);
		// Horizontal grab with right alignment takes up the spare row width, pushing Stop and the
		// following Restart button to the right edge.
		stopButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		stopButton.setEnabled(false);
		stopButton.setText(Application.MESSAGES.getString("common.stop")); //$NON-NLS-1$
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stop and Restart act on the id in column 0 and then reload. enabledButton(true)
				// re-reads the refreshed status text, so a task that is no longer "Running" gets
				// its edit buttons back.
				spmWeb.stopAutoDiscoveryForGroupTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				getTasks();
				enabledButton(true);
			}
		});

		restartButton = new Button(discoveryTasksGroup, SWT.NONE);
		restartButton.setEnabled(false);
		restartButton.setText(Application.MESSAGES.getString("common.restart")); //$NON-NLS-1$
		restartButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				spmWeb.restartAutoDiscoveryForGroupTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
				getTasks();
				enabledButton(true);
			}
		});

		Group availableDeviceGroup = new Group(child, SWT.NONE);
		availableDeviceGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// Three columns: Check All, Uncheck All and the filter box share the first row. The viewer
		// and the save button each span all three columns.
		availableDeviceGroup.setLayout(new GridLayout(3, false));
		availableDeviceGroup.setText(Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.availableDeviceGroup.text")); //$NON-NLS-1$

		checkAllButton = new Button(availableDeviceGroup, SWT.NONE);
		checkAllButton.setText(Application.MESSAGES.getString("common.checkAll")); //$NON-NLS-1$
		checkAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the rows currently shown are checked, so devices hidden by the filter keep
				// their previous state. Nothing is saved until the save button is pressed.
				TableItem[] tableItems = availableDeviceTableViewer.getTable().getItems();
				for (int i = 0; i < tableItems.length; i++) {
					TableItem tableItem = tableItems[i];
					tableItem.setChecked(true);
				}
			}
		});

		uncheckAllButton = new Button(availableDeviceGroup, SWT.NONE);
		uncheckAllButton.setText(Application.MESSAGES.getString("common.uncheckAll")); //$NON-NLS-1$
		uncheckAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] tableItems = availableDeviceTableViewer.getTable().getItems();
				for (int i = 0; i < tableItems.length; i++) {
					TableItem tableItem = tableItems[i];
					tableItem.setChecked(false);
				}
			}
		});

		final Text filterText = new Text(availableDeviceGroup, SWT.BORDER);
		// On every key release, the filter text is copied into filterString and the viewer
		// re-filters. Refreshing rebuilds the rows, so check marks are restored from each device's
		// selected flag afterwards.
		filterText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				filterString = filterText.getText();
				availableDeviceTableViewer.refresh();
				refreshAvailableDeviceCheck();
			}
		});
		availableDeviceTableViewer = new TableViewer(availableDeviceGroup, SWT.MULTI | SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		createAvailableDeviceTableViewerColumns();
		final Table table = availableDeviceTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Column 1 is the hostname column. Its width is captured here, right after creation, as
		// 100 from the widths array, before showTasksData can set it to 0.
		hostnameColumn = table.getColumn(1);
		hostnameColumnWidth = hostnameColumn.getWidth();

		availableDeviceTableViewer.setContentProvider(new ArrayContentProvider());
		// The comparator sorts the viewer's rows, and the column header listeners change its
		// column and direction.
		comparator = new DcmAvailableDevicesComparator();
		availableDeviceTableViewer.setComparator(comparator);

		availableDeviceTableViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));

		final ViewerFilter viewFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (filterString == null || filterString.length() == 0) {
					return true;
				}

				if (!(element instanceof DcmEntityDiscoverInfo)) {
					return false;
				}

				DcmEntityDiscoverInfo info = (DcmEntityDiscoverInfo) element;
				if (info.getAddress() != null) {
					if (info.getAddress().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getHostname() != null) {
					if (info.getHostname().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getDeviceType() != null) {
					if (info.getDeviceType().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getModel() != null) {
					if (info.getModel().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getConnectorName() != null) {
					if (info.getConnectorName().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getPlatformId() != null) {
					if (info.getPlatformId().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getNodeCaps() != null) {
					if (info.getNodeCaps().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getAssetTag() != null) {
					if (info.getAssetTag().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getName() != null) {
					if (info.getName().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getDeviceSize() != null) {
					if (info.getDeviceSize().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getDistinguishedName() != null) {
					if (info.getDistinguishedName().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getSerialNumber() != null) {
					if (info.getSerialNumber().indexOf(filterString) >= 0) {
						return true;
					}
				}

				if (info.getOtherInfo() != null) {
					if (info.getOtherInfo().indexOf(filterString) >= 0) {
						return true;
					}
				}

				// No field contained the filter text, so the row is hidden.
				return false;
			}
		};
		availableDeviceTableViewer.addFilter(viewFilter);
		availableDeviceTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {

			}
		});

		// The only effect of a selection change is to re-check the save and check buttons against
		// the current task and row count.
		availableDeviceTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				enabledButton2(true);

				if (availableDeviceTableViewer.getTable().getSelectionIndex() < 0) {
					return;
				}
				if (event.getSelection().isEmpty()) {
					return;
				}

				if (event.getSelection() instanceof IStructuredSelection) {

				}

			}
		});

		saveCheckStatusButton = new Button(availableDeviceGroup, SWT.NONE);
		saveCheckStatusButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		saveCheckStatusButton.setText(Application.MESSAGES.getString("common.saveCheckedItems")); //$NON-NLS-1$
		saveCheckStatusButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies each visible row's check mark into its device object. getElementAt(i)
				// returns the element in displayed, sorted and filtered order, matching item i.
				TableItem[] tableItems = availableDeviceTableViewer.getTable().getItems();
				for (int i = 0; i < tableItems.length; i++) {
					TableItem tableItem = tableItems[i];
					DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) availableDeviceTableViewer.getElementAt(i);
					dcmEntityDiscoverInfo.setSelected(tableItem.getChecked());
				}

				try {
					// Re-fetches the selected task, attaches the viewer's input list, which now
					// carries the updated selected flags, and sends it back through
					// updateAutoDiscoveryForGroupTask. A confirmation message is shown only if the
					// update does not throw.
					AutoDiscoveryForGroupTask autoDiscoveryForGroupTask = spmWeb.getAutoDiscoveryForGroupTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));
					@SuppressWarnings("unchecked")
					List<DcmEntityDiscoverInfo> list = (List<DcmEntityDiscoverInfo>) availableDeviceTableViewer.getInput();
					autoDiscoveryForGroupTask.setDcmEntityDiscoverInfos(list);
					spmWeb.updateAutoDiscoveryForGroupTask(autoDiscoveryForGroupTask);
					Application.messageDialog(3, Application.MESSAGES.getString("common.finished"), null); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e1) {
					Application.handleException(null, e1);
				}

			}
		});

		init();
	}

	/**
	 * Creates one resizable, movable device column. It also wires the header click to the
	 * comparator with colNumber, the index the comparator sorts on.
	 */
	private TableViewerColumn createAvailableDeviceTableViewerColumn(String title, int bound, final int colNumber) {
		TableViewerColumn viewerColumn = new TableViewerColumn(availableDeviceTableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(getAvailableDeviceTableViewerSelectionAdapter(column, colNumber));
		return viewerColumn;
	}

	/**
	 * Adds the thirteen device columns in header order. Each label provider casts the element to
	 * DcmEntityDiscoverInfo and shows an empty string for a null field, so rows never display
	 * "null".
	 */
	private void createAvailableDeviceTableViewerColumns() {
		TableViewerColumn col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[0], availableDeviceTableColumnsWidth[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getAddress();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[1], availableDeviceTableColumnsWidth[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getHostname();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[2], availableDeviceTableColumnsWidth[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getDeviceType();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[3], availableDeviceTableColumnsWidth[3], 3);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getModel();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[4], availableDeviceTableColumnsWidth[4], 4);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getConnectorName();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[5], availableDeviceTableColumnsWidth[5], 5);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getPlatformId();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[6], availableDeviceTableColumnsWidth[6], 6);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getNodeCaps();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[7], availableDeviceTableColumnsWidth[7], 7);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getAssetTag();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[8], availableDeviceTableColumnsWidth[8], 8);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getName();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[9], availableDeviceTableColumnsWidth[9], 9);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getDeviceSize();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[10], availableDeviceTableColumnsWidth[10], 10);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getDistinguishedName();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[11], availableDeviceTableColumnsWidth[11], 11);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getSerialNumber();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

		col = createAvailableDeviceTableViewerColumn(availableDeviceTableColumns[12], availableDeviceTableColumnsWidth[12], 12);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) element;
				String p = dcmEntityDiscoverInfo.getOtherInfo();
				return p == null ? "" : p; //$NON-NLS-1$
			}
		});

	}

	/**
	 * Sets the action buttons from the task table's selection. With no selection, everything
	 * except Copy is disabled. For a row whose column 4 reads "Running", only Stop is enabled.
	 * Otherwise every action except Stop is enabled, and the check and save buttons depend on the
	 * device row count.
	 */
	private void enabledButton(boolean enabled) {
		// Copy follows the argument alone: showTasks passes false when nothing is selected or the
		// list is empty, and true otherwise.
		copyButton.setEnabled(enabled);
		if (discoveryTasksTable.getSelection().length > 0) {
			if (!discoveryTasksTable.getSelection()[0].getText(4).equals("Running")) { //$NON-NLS-1$
				editButton.setEnabled(true);
				deleteButton.setEnabled(true);
				summaryButton.setEnabled(true);
				enableButton.setEnabled(true);
				disableButton.setEnabled(true);
				restartButton.setEnabled(true);
				stopButton.setEnabled(false);

				// The check and save buttons are pointless with no device rows, so they follow the
				// viewer's item count. This is why showTasksData runs before this method on
				// selection.
				if (availableDeviceTableViewer.getTable().getItemCount() > 0) {
					saveCheckStatusButton.setEnabled(true);
					checkAllButton.setEnabled(true);
					uncheckAllButton.setEnabled(true);
				} else {
					saveCheckStatusButton.setEnabled(false);
					checkAllButton.setEnabled(false);
					uncheckAllButton.setEnabled(false);
				}

			} else {
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
				summaryButton.setEnabled(false);
				enableButton.setEnabled(false);
				disableButton.setEnabled(false);
				restartButton.setEnabled(false);
				stopButton.setEnabled(true);

				saveCheckStatusButton.setEnabled(false);
				checkAllButton.setEnabled(false);
				uncheckAllButton.setEnabled(false);
			}
		} else {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			summaryButton.setEnabled(false);
			enableButton.setEnabled(false);
			disableButton.setEnabled(false);
			restartButton.setEnabled(false);
			stopButton.setEnabled(false);

			saveCheckStatusButton.setEnabled(false);
			checkAllButton.setEnabled(false);
			uncheckAllButton.setEnabled(false);
		}
	}

	/**
	 * Sets only the check and save buttons, using the same selection, "Running" and row-count
	 * rules as enabledButton. It leaves the task action buttons alone.
	 */
	private void enabledButton2(boolean enabled) {
		// The viewer's selection listener is registered in the constructor before
		// saveCheckStatusButton is created, so an early call returns here.
		if (saveCheckStatusButton == null) {
			return;
		}
		if (discoveryTasksTable.getSelection().length > 0) {
			if (!discoveryTasksTable.getSelection()[0].getText(4).equals("Running")) { //$NON-NLS-1$
				if (availableDeviceTableViewer.getTable().getItemCount() > 0) {
					saveCheckStatusButton.setEnabled(true);
					checkAllButton.setEnabled(true);
					uncheckAllButton.setEnabled(true);
				} else {
					saveCheckStatusButton.setEnabled(false);
					checkAllButton.setEnabled(false);
					uncheckAllButton.setEnabled(false);
				}
			} else {
				saveCheckStatusButton.setEnabled(false);
				checkAllButton.setEnabled(false);
				uncheckAllButton.setEnabled(false);
			}
		} else {
			saveCheckStatusButton.setEnabled(false);
			checkAllButton.setEnabled(false);
			uncheckAllButton.setEnabled(false);
		}
	}

	/**
	 * Builds the header listener for one device column. Each click hands the column index to the
	 * comparator, copies the comparator's reported direction and column onto the table header
	 * indicator, then re-sorts and restores the check marks that the refresh reset.
	 */
	private SelectionAdapter getAvailableDeviceTableViewerSelectionAdapter(final TableColumn column, final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(index);
				int dir = comparator.getDirection();
				availableDeviceTableViewer.getTable().setSortDirection(dir);
				availableDeviceTableViewer.getTable().setSortColumn(column);
				availableDeviceTableViewer.refresh();
				refreshAvailableDeviceCheck();
			}
		};
		return selectionAdapter;
	}

	/**
	 * Reloads the task list and the selected task's devices. Normally this runs through the
	 * application's progress runnable, and both steps marshal onto the UI thread with syncExec, so
	 * the thread that runs the runnable does not matter.
	 */
	private void getTasks() {

		// A single quiet load without the progress monitor. The flag is restored so the next call
		// shows progress again.
		if (!showProgress) {
			showTasks();
			showTasksData();
			showProgress = true;
			return;
		}

		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmNetworkDiscoveryComposite.progressMonitor.getTask"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				showTasks();
				showTasksData();
				progress.subTask(Application.MESSAGES.getString("common.finished")); //$NON-NLS-1$
				progress.done();
			}
		});
	}

	/**
	 * Binds spmWeb from the application's buffer data before the first load, since every loader
	 * reads it. The timer is created only when refreshTimer is null, so a second init call reloads
	 * without starting a second refresh chain.
	 */
	public void init() {
		spmWeb = Application.getDcmBufferData().getSpmWeb();
		getTasks();

		if (refreshTimer == null) {
			refreshTimer = new Timer("refreshTimer-DcmAutoDiscoveryForGroupComposite");
			// The first background refresh runs 10000 ms after init.
			refreshTimer.schedule(new RefreshTimerTask(), 10000);
		}

	}

	/**
	 * Runs on the timer thread. Each run refreshes the task list via syncExec and then schedules
	 * its successor 10000 ms later, forming a chain with one refresh at a time.
	 */
	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			// Once the composite's buttons are disposed, the chain ends by returning without
			// rescheduling. copyButton serves as the disposal probe.
			if (DcmAutoDiscoveryForGroupComposite.this.copyButton.isDisposed()) {
				return;
			}
			// Only the task table is refreshed here, not the device list, so the user's unsaved
			// check marks survive the periodic refresh.
			showTasks();
			refreshTimer.schedule(new RefreshTimerTask(), 10000);
		}

	}

	public boolean isAdd() {
		return add;
	}

	/**
	 * Check marks live on SWT items, which are recreated on refresh, sort and setInput. This
	 * copies each displayed device's selected flag back onto its row, using the viewer's displayed
	 * element order for index i.
	 */
	private void refreshAvailableDeviceCheck() {
		TableItem[] tableItems = availableDeviceTableViewer.getTable().getItems();
		for (int i = 0; i < tableItems.length; i++) {
			TableItem tableItem = tableItems[i];
			DcmEntityDiscoverInfo dcmEntityDiscoverInfo = (DcmEntityDiscoverInfo) availableDeviceTableViewer.getElementAt(i);
			tableItem.setChecked(dcmEntityDiscoverInfo.isSelected());
		}
	}

	/**
	 * Entry point for callers that already hold a group. Action 0 opens the new-task dialog seeded
	 * with the group. Action 2 reloads the tasks and opens the edit dialog for each task whose
	 * group id equals the given group's id. Any other action value does nothing.
	 */
	public void showTaskDialog(int action, DcmGroup dcmGroup) {

		if (action == 0) {
			DcmAutoDiscoveryForGroupDataTitleAreaDialog dcmAutoDiscoveryForGroupDataTitleAreaDialog = new DcmAutoDiscoveryForGroupDataTitleAreaDialog(getShell());
			dcmAutoDiscoveryForGroupDataTitleAreaDialog.create();
			dcmAutoDiscoveryForGroupDataTitleAreaDialog.setAction(0, null, dcmGroup);
			if (dcmAutoDiscoveryForGroupDataTitleAreaDialog.open() == Window.OK && dcmAutoDiscoveryForGroupDataTitleAreaDialog.isAdd()) {
				add = true;
				getTasks();
			}
		} else if (action == 2) {
			// Reloads first so that autoDiscoveryForGroupTasks reflects the server before
			// searching it. An empty or null list ends the call with no dialog.
			getTasks();
			if (autoDiscoveryForGroupTasks == null || autoDiscoveryForGroupTasks.size() == 0) {
				return;
			}
			for (AutoDiscoveryForGroupTask autoDiscoveryForGroupTask : autoDiscoveryForGroupTasks) {
				// Several tasks can share one group, in which case their edit dialogs open one
				// after another.
				if (autoDiscoveryForGroupTask.getDcmGroup().getId() == dcmGroup.getId()) {
					DcmAutoDiscoveryForGroupDataTitleAreaDialog dcmAutoDiscoveryForGroupDataTitleAreaDialog = new DcmAutoDiscoveryForGroupDataTitleAreaDialog(getShell());
					dcmAutoDiscoveryForGroupDataTitleAreaDialog.create();
					dcmAutoDiscoveryForGroupDataTitleAreaDialog.setAction(2, autoDiscoveryForGroupTask, dcmGroup);
					if (dcmAutoDiscoveryForGroupDataTitleAreaDialog.open() == Window.OK && dcmAutoDiscoveryForGroupDataTitleAreaDialog.isAdd()) {
						add = true;
						getTasks();
					}
				}
			}
		}

	}

	/**
	 * Fetches the tasks and rebuilds the task table inside syncExec, so it can be called from the
	 * timer thread. It keeps the previous selection, sorting and button states consistent with the
	 * new rows.
	 */
	private void showTasks() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				autoDiscoveryForGroupTasks = spmWeb.getAutoDiscoveryForGroupTasks();
				String selectedItemText = ""; //$NON-NLS-1$
				if (discoveryTasksTable.getSelectionCount() != 0) {
					// getText() with no index returns column 0, the task id, so the old selection
					// is matched by id. It has to be captured before setItemCount(0) removes the
					// rows.
					selectedItemText = discoveryTasksTable.getSelection()[0].getText();
				}
				discoveryTasksTable.setItemCount(0);
				// With no tasks the table stays empty and only the button states are updated. In
				// that case copyButton is disabled through the false argument.
				if (autoDiscoveryForGroupTasks == null || autoDiscoveryForGroupTasks.size() == 0) {
					enabledButton(false);
					return;
				}

				for (int i = 0; i < autoDiscoveryForGroupTasks.size(); i++) {
					AutoDiscoveryForGroupTask autoDiscoveryForGroupTask = autoDiscoveryForGroupTasks.get(i);
					String groupName = autoDiscoveryForGroupTask.getDcmGroup().getName();
					// Prefers the live node from the node manager so that renamed groups show
					// their current name. The task's group is replaced by that node, which must be
					// a DcmGroup for the cast. If no node is found, the stored group name is kept.
					INode node = Application.getDcmBufferData().getDcmCommander().getDcmView().getNodeManager().getNode(autoDiscoveryForGroupTask.getDcmGroup().getId());
					if (node != null) {
						groupName = node.getName();
						autoDiscoveryForGroupTask.setDcmGroup((DcmGroup) node);
					}
					TableItem tableItem = new TableItem(discoveryTasksTable, i);
					tableItem.setText(0, String.valueOf(autoDiscoveryForGroupTask.getId()));
					tableItem.setText(1, groupName);
					// The group type is used as an index into EntityType.values(): type 0 selects
					// the first constant, and its value() string is shown. The type must lie
					// within the enum's range.
					tableItem.setText(2, EntityType.values()[autoDiscoveryForGroupTask.getDcmGroup().getType()].value());
					tableItem.setText(3, autoDiscoveryForGroupTask.isEnable() ? Application.MESSAGES.getString("common.enabled") : Application.MESSAGES.getString("common.disabled")); //$NON-NLS-1$ //$NON-NLS-2$
					// A task that is not "Running" and has no next run time shows the common.stop
					// text. Every other task shows its raw status string, which the "Running"
					// checks elsewhere compare against.
					if (!autoDiscoveryForGroupTask.getStatus().equals("Running") && autoDiscoveryForGroupTask.getNextRunTime() == null) { //$NON-NLS-1$
						tableItem.setText(4, Application.MESSAGES.getString("common.stop")); //$NON-NLS-1$
					} else {
						tableItem.setText(4, autoDiscoveryForGroupTask.getStatus());
					}

					// The next run time is formatted with the application's shared DATE_FORMAT. An
					// empty cell means no run is scheduled.
					tableItem.setText(5, autoDiscoveryForGroupTask.getNextRunTime() == null ? "" : Application.DATE_FORMAT.format(autoDiscoveryForGroupTask.getNextRunTime().getTime())); //$NON-NLS-1$
					if (tableItem.getText().equals(selectedItemText)) {
						discoveryTasksTable.setSelection(tableItem);
					}
				}

				// Rows were inserted in server order, so the table is re-sorted by its current
				// sort column. Buttons are then set from whether the saved selection was found
				// again.
				DcmServerView.sortTable(discoveryTasksTable);
				if (discoveryTasksTable.getSelectionCount() == 0) {
					enabledButton(false);
				} else {
					enabledButton(true);
				}
			}
		});

	}

	/**
	 * Loads the selected task's discovered devices into the lower viewer inside syncExec. With no
	 * selection, the rows are cleared and the check and save buttons are disabled.
	 */
	private void showTasksData() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (discoveryTasksTable.getSelectionCount() <= 0) {
					availableDeviceTableViewer.setItemCount(0);
					enabledButton2(false);
					return;
				}

				// The task is fetched anew by the id in column 0, so the devices reflect the
				// server rather than the cached list.
				AutoDiscoveryForGroupTask autoDiscoveryForGroupTask = spmWeb.getAutoDiscoveryForGroupTask(Long.parseLong(discoveryTasksTable.getSelection()[0].getText(0)));

				List<DcmEntityDiscoverInfo> dcmEentityDiscoverInfos = autoDiscoveryForGroupTask.getDcmEntityDiscoverInfos();

				// Replacing the input rebuilds the rows, which drops check marks, so they are
				// restored from each device's selected flag on the next line.
				availableDeviceTableViewer.setInput(dcmEentityDiscoverInfos);

				refreshAvailableDeviceCheck();

				// The hostname column is shown only if a rule of type 2 exists
				hostnameColumn.setWidth(0);

				for (DiscoveryRule rule : autoDiscoveryForGroupTask.getRules()) {
					if (rule.getType() == 2) {
						// Restores the width captured in the constructor (100) and stops at the
						// first matching rule.
						hostnameColumn.setWidth(hostnameColumnWidth);
						break;
					}
				}
			}
		});

	}

}
