/*
 * Builds an SWT panel that shows the state of a remote SpmWeb service and the DCM server it
 * connects to, and sends control commands to that service. The constructor only lays out widgets:
 * an outer scrolled area holds an expand bar with daemon, usage and settings sections (plus a node
 * and group section in debug mode), a row with the service URL and a refresh button, and a column
 * of action buttons. No values appear until queryData pulls them from the SpmWeb object and writes
 * them into the read-only fields. setSpmWeb must be called before queryData or any button. Most
 * buttons call one SpmWeb operation and then either rerun queryData or show the status the call
 * returns. The disk list is shared between queryData and the file-system combo's listener.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.web.domain.DcmServer;
import com.velvera.jdcm.web.domain.Disk;
import com.velvera.jdcm.web.domain.Memory;
import com.velvera.jdcm.web.domain.Service;
import com.velvera.jdcm.web.domain.TimerStatus;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.dialogs.DcmWrapperGroupTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmWrapperNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.GroupPowerOnOffTitleAreaDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Holds references only to the widgets whose contents change after construction; labels, groups
 * and buttons are created as locals and reached only through the SWT parent tree.
 */
public class SpmWebServiceComposite extends Composite {
	/**
	 * Each Text field below is set non-editable in the constructor, so it only displays values
	 * written by queryData or by a button handler.
	 */
	private Text dcmStatus;
	private Text dcmIp;
	private Text dcmPort;
	private Text dcmTls;
	private Text dcmVersion;
	private Text dcmService;
	private Text dcmSnmpService;
	private Text dcmTomcatService;
	private Text dcmDatabaseService;
	private Text lastUpdate;
	private Text thermalPolling;
	private Text checkNodeKeyTimer;
	private Text refreshHierarchyTimer;
	private Text freeMemory;
	private Text maxMemory;
	private Text totalMemory;
	private Text heapInitialMemory;
	private Text heapUsedMemory;
	private Text heapCommittedMemory;
	private Text heapMaxMemory;
	private Text nonHeapInitialMemory;
	private Text nonHeapUsedMemory;
	private Text nonHeapCommittedMemory;
	private Text nonHeapMaxMemory;
	/**
	 * Read-only combo whose items queryData rebuilds in the same order as disks, so selection
	 * index i always refers to disks.get(i).
	 */
	private Combo fileSystemRoot;
	private Text totalSpace;
	private Text freeSpace;
	private Text usableSpace;
	private Text httpHost;
	/**
	 * Offers six fixed level names. Because it is read-only, setText only changes it when the
	 * given string equals one of those items.
	 */
	private Combo spmLogLevelCombo;
	/**
	 * Settings section child that receives the same SpmWeb through setSpmWeb and loads its own
	 * data at the end of queryData.
	 */
	private AlertConfigComposite snmpAlertComposite;

	/**
	 * Bytes per mebibyte, 1048576, used to show every memory figure in whole MB.
	 */
	private int toMB = 1024 * 1024;
	/**
	 * Bytes per gibibyte, 1073741824, still below Integer.MAX_VALUE (2147483647), so the int does
	 * not overflow. Used to show disk figures in GB.
	 */
	private int toGB = 1024 * 1024 * 1024;
	/**
	 * Replaced on each successful queryData and read by the file-system combo's listener; it stays
	 * null until the first query reaches the disk step.
	 */
	private List<Disk> disks;
	/**
	 * Backend for every query and command in this panel; null until setSpmWeb is called.
	 */
	private SpmWeb spmWeb;
	/**
	 * Only passed on to the two debug-mode dialogs that add a node or a group; nothing else here
	 * reads it.
	 */
	private DcmCommander dcmCommander;

	/**
	 * Create the composite.
	 */
	public SpmWebServiceComposite(Composite parent, int style) {
		super(parent, style);
		// FillLayout makes the single scrolled composite below take this panel's whole area.
		setLayout(new FillLayout());

		// Outer scroller for the whole panel. Its content and minimum size are set at the end of
		// the constructor, once every child exists and computeSize can measure them.
		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		Composite child = new Composite(sc, SWT.NONE);
		// Two columns: the expand bar spans both, then serverSc lands in the left cell and the URL
		// and refresh row in the right cell, in creation order.
		child.setLayout(new GridLayout(2, false));

		// Each section of the bar is an ExpandItem whose control is its own ScrolledComposite, so
		// a long section scrolls inside its item.
		final ExpandBar bar = new ExpandBar(child, SWT.H_SCROLL | SWT.V_SCROLL);
		ExpandItem serverDaemonItem = new ExpandItem(bar, SWT.NONE, 0);
		ExpandItem serverUsageItem = new ExpandItem(bar, SWT.NONE, 1);
		ExpandItem serverSettingItem = new ExpandItem(bar, SWT.NONE, 2);

		// Spans both grid columns and grabs extra space both ways, so the bar gets most of the
		// panel.
		bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		bar.addExpandListener(new ExpandListener() {
			@Override
			public void itemExpanded(ExpandEvent event) {
				ExpandItem expandItem = (ExpandItem) event.item;
				// Sizes the opened item to 83 percent of the bar's current height using integer
				// arithmetic. For example, a 600-pixel bar gives 600 * 83 / 100 = 498 pixels. The
				// height is set again each time an item opens, so it follows any resizing of the
				// bar.
				expandItem.setHeight(bar.getBounds().height * 83 / 100);
			}

			// Collapsing needs no handling; the item keeps its last height for the next time it
			// opens.
			@Override
			public void itemCollapsed(ExpandEvent event) {
			}
		});

		// Daemon section: connection info, service and timer status, and log controls, in two
		// columns. Its content is attached near the end of the constructor.
		ScrolledComposite daemonSc = new ScrolledComposite(bar, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite serverDaemonComposite = new Composite(daemonSc, SWT.NONE);
		serverDaemonComposite.setLayout(new GridLayout(2, false));
		serverDaemonItem.setText(Application.MESSAGES.getString("SpmWebServiceComposite.expandItem.serverDeamon"));
		serverDaemonItem.setControl(daemonSc);

		// Usage section: memory and disk groups side by side in two columns.
		ScrolledComposite serverUsageSc = new ScrolledComposite(bar, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite serverUsageComposite = new Composite(serverUsageSc, SWT.NONE);
		serverUsageComposite.setLayout(new GridLayout(2, false));
		serverUsageItem.setText(Application.MESSAGES.getString("SpmWebServiceComposite.expandItem.serverUsage"));
		serverUsageItem.setControl(serverUsageSc);

		// Settings section: one column holding the alert configuration group.
		ScrolledComposite serverSettingSc = new ScrolledComposite(bar, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite serverSettingComposite = new Composite(serverSettingSc, SWT.NONE);
		serverSettingComposite.setLayout(new GridLayout(1, false));
		serverSettingItem.setText(Application.MESSAGES.getString("SpmWebServiceComposite.expandItem.serverSetting"));
		serverSettingItem.setControl(serverSettingSc);

		// Scroller for the column of action buttons; it occupies the left cell of the second row
		// of child.
		ScrolledComposite serverSc = new ScrolledComposite(child, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite serverComposite = new Composite(serverSc, SWT.NONE);
		serverComposite.setLayout(new GridLayout(1, false));

		// The fourth section exists only in debug mode. It is placed at index 3, after the three
		// sections created above, and its scroller is finished inside this block because its
		// content composite is local here.
		if (Application.isDebug()) {
			ExpandItem serverDcmWrapperItem = new ExpandItem(bar, SWT.NONE, 3);
			ScrolledComposite serverDcmWrapperSc = new ScrolledComposite(bar, SWT.H_SCROLL | SWT.V_SCROLL);
			Composite serverDcmWrapperComposite = new Composite(serverDcmWrapperSc, SWT.NONE);
			serverDcmWrapperComposite.setLayout(new GridLayout(1, false));
			serverDcmWrapperItem.setText(Application.MESSAGES.getString("SpmWebServiceComposite.expandItem.serverDcmWrapper"));
			serverDcmWrapperItem.setControl(serverDcmWrapperSc);

			Button addNodeButton = new Button(serverDcmWrapperComposite, SWT.NONE);
			addNodeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			addNodeButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.addNodeButton.text"));
			addNodeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The dialog is created first, then given the commander and the SpmWeb, then
					// opened. This order means the dialog's contents already exist when the
					// collaborators arrive.
					DcmWrapperNodeTitleAreaDialog dcmWrapperNodeTitleAreaDialog = new DcmWrapperNodeTitleAreaDialog(getShell());
					dcmWrapperNodeTitleAreaDialog.create();
					dcmWrapperNodeTitleAreaDialog.setDcmCommander(dcmCommander);
					dcmWrapperNodeTitleAreaDialog.setSpmWeb(spmWeb);
					// A new, empty DcmNode is passed, so the dialog starts from a blank node
					// rather than an existing one.
					dcmWrapperNodeTitleAreaDialog.setSelectedEntity(new DcmNode(), 0);
					dcmWrapperNodeTitleAreaDialog.open();
				}
			});

			Button addGroupButton = new Button(serverDcmWrapperComposite, SWT.NONE);
			addGroupButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			addGroupButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.addGroupButton.text"));
			addGroupButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DcmWrapperGroupTitleAreaDialog dcmWrapperGroupTitleAreaDialog = new DcmWrapperGroupTitleAreaDialog(getShell());
					dcmWrapperGroupTitleAreaDialog.create();
					dcmWrapperGroupTitleAreaDialog.setDcmCommander(dcmCommander);
					dcmWrapperGroupTitleAreaDialog.setSpmWeb(spmWeb);
					// Same sequence as the node dialog, with a fresh DcmNode and the flag set to
					// true.
					dcmWrapperGroupTitleAreaDialog.setSelectedEntity(new DcmNode(), true);
					dcmWrapperGroupTitleAreaDialog.open();
				}
			});

			serverDcmWrapperSc.setContent(serverDcmWrapperComposite);
			// The minimum size is computed after both buttons are added, so the scroller knows
			// their full extent.
			serverDcmWrapperSc.setMinSize(serverDcmWrapperComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			serverDcmWrapperSc.setExpandHorizontal(true);
			serverDcmWrapperSc.setExpandVertical(true);
		}

		// Connection details of the DCM server as SpmWeb reports them, one label and one value per
		// row.
		Group connectedDcmGroup = new Group(serverDaemonComposite, SWT.NONE);
		connectedDcmGroup.setText(Application.MESSAGES.getString("SpmWebServiceComposite.connectedDcmGroup.text"));
		connectedDcmGroup.setLayout(new GridLayout(2, false));
		connectedDcmGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Label dcmStatusLabel = new Label(connectedDcmGroup, SWT.NONE);
		// Each label's text comes from the message bundle with a colon appended; every label in
		// the panel follows this pattern.
		dcmStatusLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmStatusLabel") + ":");
		dcmStatus = new Text(connectedDcmGroup, SWT.NONE);
		dcmStatus.setEditable(false);

		Label dcmIpLabel = new Label(connectedDcmGroup, SWT.NONE);
		dcmIpLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmIpLabel") + ":");
		dcmIp = new Text(connectedDcmGroup, SWT.NONE);
		dcmIp.setEditable(false);

		Label dcmPortLabel = new Label(connectedDcmGroup, SWT.NONE);
		dcmPortLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmPortLabel") + ":");
		dcmPort = new Text(connectedDcmGroup, SWT.NONE);
		dcmPort.setEditable(false);

		Label dcmTlsLabel = new Label(connectedDcmGroup, SWT.NONE);
		dcmTlsLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmTlsLabel") + ":");
		dcmTls = new Text(connectedDcmGroup, SWT.NONE);
		dcmTls.setEditable(false);

		Label dcmVersionLabel = new Label(connectedDcmGroup, SWT.NONE);
		dcmVersionLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmVersionLabel") + ":");
		dcmVersion = new Text(connectedDcmGroup, SWT.NONE);
		dcmVersion.setEditable(false);

		Label lastUpdateLabel = new Label(connectedDcmGroup, SWT.NONE);
		lastUpdateLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.lastUpdateLabel") + ":");
		lastUpdate = new Text(connectedDcmGroup, SWT.NONE);
		lastUpdate.setEditable(false);

		Button connectButton = new Button(connectedDcmGroup, SWT.NONE);
		// Spans both columns and is right-aligned under the value rows.
		connectButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		connectButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.connectButton.text"));
		connectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Asks SpmWeb to connect, then queryData refreshes every field so the new
				// connection status shows. Only the refresh is inside the try, and its failures go
				// to the application's exception handler.
				spmWeb.connectDcm();
				try {
					queryData();
				} catch (Exception ex) {
					Application.handleException(null, ex);
				}
			}
		});
		// The button is always created but shown only in debug mode. An invisible control without
		// an exclude flag still takes its grid cell, so the layout is the same in both modes.
		connectButton.setVisible(Application.isDebug());

		Group serviceGroup = new Group(serverDaemonComposite, SWT.NONE);
		serviceGroup.setText(Application.MESSAGES.getString("SpmWebServiceComposite.serviceGroup.text"));
		// Four columns. Each service row is a label, a value and two empty fillers, and each timer
		// row is a label, a value and enable and disable buttons, so both kinds of row line up.
		serviceGroup.setLayout(new GridLayout(4, false));
		serviceGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Label dcmServiceLabel = new Label(serviceGroup, SWT.NONE);
		dcmServiceLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmServiceLabel") + ":");
		dcmService = new Text(serviceGroup, SWT.NONE);
		dcmService.setEditable(false);
		// Empty labels fill columns three and four so the next label starts a new row.
		new Label(serviceGroup, SWT.NONE);
		new Label(serviceGroup, SWT.NONE);

		Label dcmSnmpServiceLabel = new Label(serviceGroup, SWT.NONE);
		dcmSnmpServiceLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmSnmpServiceLabel") + ":");
		dcmSnmpService = new Text(serviceGroup, SWT.NONE);
		dcmSnmpService.setEditable(false);
		new Label(serviceGroup, SWT.NONE);
		new Label(serviceGroup, SWT.NONE);

		Label dcmTomcatServiceLabel = new Label(serviceGroup, SWT.NONE);
		dcmTomcatServiceLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmTomcatServiceLabel") + ":");
		dcmTomcatService = new Text(serviceGroup, SWT.NONE);
		dcmTomcatService.setEditable(false);

		new Label(serviceGroup, SWT.NONE);
		new Label(serviceGroup, SWT.NONE);

		Label dcmDatabaseServiceLabel = new Label(serviceGroup, SWT.NONE);
		dcmDatabaseServiceLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.dcmDatabaseServiceLabel") + ":");
		dcmDatabaseService = new Text(serviceGroup, SWT.NONE);
		dcmDatabaseService.setEditable(false);

		// Spans all four columns on its own row, right-aligned, and holds the start, restart and
		// stop buttons in three columns of its own.
		final Composite serviceButtonComposite = new Composite(serviceGroup, SWT.NONE);
		serviceButtonComposite.setLayout(new GridLayout(3, false));
		serviceButtonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 4, 1));
		Button startButton = new Button(serviceButtonComposite, SWT.NONE);
		startButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		startButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.startServiceButton.text"));
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Start, restart and stop each call SpmWeb and then run the full queryData,
				// because a service change can affect several status fields at once.
				spmWeb.startDcmServices();
				try {
					queryData();
				} catch (Exception ex) {
					Application.handleException(null, ex);
				}
			}
		});
		startButton.setVisible(Application.isDebug());

		Button restartButton = new Button(serviceButtonComposite, SWT.NONE);
		restartButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		restartButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.restartServiceButton.text"));
		restartButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				spmWeb.restartDcmServices();
				try {
					queryData();
				} catch (Exception ex) {
					Application.handleException(null, ex);
				}
			}
		});
		restartButton.setVisible(Application.isDebug());

		Button stopButton = new Button(serviceButtonComposite, SWT.NONE);
		stopButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		stopButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.stopServiceButton.text"));
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				spmWeb.stopDcmServices();
				try {
					queryData();
				} catch (Exception ex) {
					Application.handleException(null, ex);
				}
			}
		});
		stopButton.setVisible(Application.isDebug());

		Label thermalPollingLabel = new Label(serviceGroup, SWT.NONE);
		thermalPollingLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.thermalPollingLabel") + ":");
		thermalPolling = new Text(serviceGroup, SWT.NONE);
		thermalPolling.setEditable(false);
		// The enable and disable buttons fill the third and fourth cells of this row and are
		// hidden outside debug mode.
		final Button enableThermalPollingButton = new Button(serviceGroup, SWT.NONE);
		enableThermalPollingButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.enableThermalPollingButton.text"));
		enableThermalPollingButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shows the timer status returned by the call itself, so only this one field
				// changes, without a full refresh.
				TimerStatus timerStatus = spmWeb.enableThermalPolling();
				thermalPolling.setText(String.valueOf(timerStatus.isStatus()));
				// The grandparent is the daemon section's composite. Relaying it out lets the grid
				// resize the value cell if the new text is wider.
				thermalPolling.getParent().getParent().layout();
			}
		});
		enableThermalPollingButton.setVisible(Application.isDebug());
		Button disableThermalPollingButton = new Button(serviceGroup, SWT.NONE);
		disableThermalPollingButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.disableThermalPollingButton.text"));
		disableThermalPollingButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TimerStatus timerStatus = spmWeb.disableThermalPolling();
				thermalPolling.setText(String.valueOf(timerStatus.isStatus()));
				thermalPolling.getParent().getParent().layout();
			}
		});
		disableThermalPollingButton.setVisible(Application.isDebug());

		Label checkNodeKeyTimerLabel = new Label(serviceGroup, SWT.NONE);
		checkNodeKeyTimerLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.checkNodeKeyTimerLabel") + ":");
		checkNodeKeyTimer = new Text(serviceGroup, SWT.NONE);
		checkNodeKeyTimer.setEditable(false);
		final Button enableCheckNodeKeyTimerButton = new Button(serviceGroup, SWT.NONE);
		enableCheckNodeKeyTimerButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.enableCheckNodeKeyTimerButton.text"));
		enableCheckNodeKeyTimerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The node key timer follows the same pattern as thermal polling: the call returns
				// a TimerStatus, its flag is written to the field, and the section is relaid out.
				TimerStatus timerStatus = spmWeb.enableCheckNodeKeyTimer();
				checkNodeKeyTimer.setText(String.valueOf(timerStatus.isStatus()));
				checkNodeKeyTimer.getParent().getParent().layout();
			}
		});
		enableCheckNodeKeyTimerButton.setVisible(Application.isDebug());
		Button disableCheckNodeKeyTimerButton = new Button(serviceGroup, SWT.NONE);
		disableCheckNodeKeyTimerButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.disableCheckNodeKeyTimerButton.text"));
		disableCheckNodeKeyTimerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TimerStatus timerStatus = spmWeb.disableCheckNodeKeyTimer();
				checkNodeKeyTimer.setText(String.valueOf(timerStatus.isStatus()));
				checkNodeKeyTimer.getParent().getParent().layout();
			}
		});
		disableCheckNodeKeyTimerButton.setVisible(Application.isDebug());

		Label refreshHierarchyTimerLabel = new Label(serviceGroup, SWT.NONE);
		refreshHierarchyTimerLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.refreshHierarchyTimerLabel") + ":");
		refreshHierarchyTimer = new Text(serviceGroup, SWT.NONE);
		refreshHierarchyTimer.setEditable(false);
		final Button enableRefreshHierarchyTimerButton = new Button(serviceGroup, SWT.NONE);
		enableRefreshHierarchyTimerButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.enableRefreshHierarchyTimerButton.text"));
		enableRefreshHierarchyTimerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The hierarchy refresh timer also follows that pattern. Each of the three timers
				// has its own SpmWeb enable and disable call.
				TimerStatus timerStatus = spmWeb.enableRefreshHierarchyTimer();
				refreshHierarchyTimer.setText(String.valueOf(timerStatus.isStatus()));
				refreshHierarchyTimer.getParent().getParent().layout();
			}
		});
		enableRefreshHierarchyTimerButton.setVisible(Application.isDebug());
		Button disbleRefreshHierarchyTimerButton = new Button(serviceGroup, SWT.NONE);
		disbleRefreshHierarchyTimerButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.disableRefreshHierarchyTimerButton.text"));
		disbleRefreshHierarchyTimerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TimerStatus timerStatus = spmWeb.disableRefreshHierarchyTimer();
				refreshHierarchyTimer.setText(String.valueOf(timerStatus.isStatus()));
				refreshHierarchyTimer.getParent().getParent().layout();
			}
		});
		disbleRefreshHierarchyTimerButton.setVisible(Application.isDebug());

		Group spmLogGroup = new Group(serverDaemonComposite, SWT.NONE);
		spmLogGroup.setText(Application.MESSAGES.getString("SpmWebServiceComposite.spmLogGroup.text"));
		spmLogGroup.setLayout(new GridLayout(4, false));
		spmLogGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Label spmLogDescriptionLabel = new Label(spmLogGroup, SWT.NONE);
		spmLogDescriptionLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.spmLogDescriptionLabel"));
		// The description spans all four columns, so the level controls below start a new row.
		spmLogDescriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));

		Label spmLogLevelLabel = new Label(spmLogGroup, SWT.NONE);
		spmLogLevelLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.spmLogLevelLabel") + ":");
		spmLogLevelCombo = new Combo(spmLogGroup, SWT.READ_ONLY);
		spmLogLevelCombo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		spmLogLevelCombo.setItems(new String[] { "ALL", "TRACE", "DEBUG", "INFO", "WARN", "ERROR" });
		// Index 3 is "INFO", the level shown before queryData replaces it with the level SpmWeb
		// reports.
		spmLogLevelCombo.select(3);
		Button saveSpmLogLevelButton = new Button(spmLogGroup, SWT.NONE);
		saveSpmLogLevelButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		saveSpmLogLevelButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.saveSpmLogLevelButton.text"));
		saveSpmLogLevelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sends the chosen level to SpmWeb and shows the level string it returns. Because
				// the combo is read-only, that string is displayed only if it exactly matches one
				// of the six items.
				spmLogLevelCombo.setText(spmWeb.setSpmLogLevel(spmLogLevelCombo.getText()));
			}
		});

		Button spmLogButton = new Button(spmLogGroup, SWT.NONE);
		spmLogButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		spmLogButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.spmLogButton.text"));
		spmLogButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The log is fetched before the save dialog opens, so it is retrieved even if the
				// user then cancels.
				String spmLog = spmWeb.getSpmLog();
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				String[] filterNames = new String[] { Application.MESSAGES.getString("SpmWebServiceComposite.filterName.*") };
				String[] filterExtensions = new String[] { "*.*" };
				fileDialog.setFilterNames(filterNames);
				fileDialog.setFilterExtensions(filterExtensions);
				String fileName = fileDialog.open();
				// FileDialog.open returns null when the user cancels, and then nothing is written.
				if (fileName != null) {
					try {
						File file = new File(fileName);
						// For an existing file, the user is asked whether to replace it. A false
						// answer returns without touching the file.
						if (file.exists()) {
							boolean replace = Application.messageDialog(4, Application.MESSAGES.getString("SpmWebServiceComposite.question.replaceFile.1") + fileName + Application.MESSAGES.getString("SpmWebServiceComposite.question.replaceFile.2"), null);
							if (replace == false) {
								return;
							}
						}
						// FileOutputStream opens the file from the start, so an existing file is
						// truncated and replaced by the log text.
						PrintStream printStream = new PrintStream(new FileOutputStream(file));
						printStream.print(spmLog);
						printStream.close();
					} catch (FileNotFoundException ex) {
						Application.handleException(null, ex);
					}
				}
			}
		});

		// Memory figures reported by SpmWeb, each shown in whole MB by queryData.
		Group memoryGroup = new Group(serverUsageComposite, SWT.NONE);
		memoryGroup.setText(Application.MESSAGES.getString("SpmWebServiceComposite.memoryGroup.text"));
		memoryGroup.setLayout(new GridLayout(2, false));
		memoryGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Label freeMemoryLabel = new Label(memoryGroup, SWT.NONE);
		freeMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.freeMemoryLabel") + ":");
		freeMemory = new Text(memoryGroup, SWT.NONE);
		freeMemory.setEditable(false);
		Label maxMemoryLabel = new Label(memoryGroup, SWT.NONE);
		maxMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.maxMemoryLabel") + ":");
		maxMemory = new Text(memoryGroup, SWT.NONE);
		maxMemory.setEditable(false);
		Label totalMemoryLabel = new Label(memoryGroup, SWT.NONE);
		totalMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.totalMemoryLabel") + ":");
		totalMemory = new Text(memoryGroup, SWT.NONE);
		totalMemory.setEditable(false);
		Label heapInitialMemoryLabel = new Label(memoryGroup, SWT.NONE);
		heapInitialMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.heapInitialMemoryLabel") + ":");
		heapInitialMemory = new Text(memoryGroup, SWT.NONE);
		heapInitialMemory.setEditable(false);
		Label heapUsedMemoryLabel = new Label(memoryGroup, SWT.NONE);
		heapUsedMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.heapUsedMemoryLabel") + ":");
		heapUsedMemory = new Text(memoryGroup, SWT.NONE);
		heapUsedMemory.setEditable(false);
		Label heapCommittedMemoryLabel = new Label(memoryGroup, SWT.NONE);
		heapCommittedMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.heapCommittedMemoryLabel") + ":");
		heapCommittedMemory = new Text(memoryGroup, SWT.NONE);
		heapCommittedMemory.setEditable(false);
		Label heapMaxMemoryLabel = new Label(memoryGroup, SWT.NONE);
		heapMaxMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.heapMaxMemoryLabel") + ":");
		heapMaxMemory = new Text(memoryGroup, SWT.NONE);
		heapMaxMemory.setEditable(false);
		Label nonHeapInitialMemoryLabel = new Label(memoryGroup, SWT.NONE);
		nonHeapInitialMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.nonHeapInitialMemoryLabel") + ":");
		nonHeapInitialMemory = new Text(memoryGroup, SWT.NONE);
		nonHeapInitialMemory.setEditable(false);
		Label nonHeapUsedMemoryLabel = new Label(memoryGroup, SWT.NONE);
		nonHeapUsedMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.nonHeapUsedMemoryLabel") + ":");
		nonHeapUsedMemory = new Text(memoryGroup, SWT.NONE);
		nonHeapUsedMemory.setEditable(false);
		Label nonHeapCommittedMemoryLabel = new Label(memoryGroup, SWT.NONE);
		nonHeapCommittedMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.nonHeapCommittedMemoryLabel") + ":");
		nonHeapCommittedMemory = new Text(memoryGroup, SWT.NONE);
		nonHeapCommittedMemory.setEditable(false);
		Label nonHeapMaxMemoryLabel = new Label(memoryGroup, SWT.NONE);
		nonHeapMaxMemoryLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.nonHeapMaxMemoryLabel") + ":");
		nonHeapMaxMemory = new Text(memoryGroup, SWT.NONE);
		nonHeapMaxMemory.setEditable(false);

		Button gcButton = new Button(memoryGroup, SWT.NONE);
		gcButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		gcButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.gcButton.text"));
		gcButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Asks SpmWeb to run a collection and then refreshes everything, so the memory
					// group shows the figures after the collection. Both steps are inside the try.
					spmWeb.gc();
					queryData();
				} catch (Exception ex) {
					Application.handleException(null, ex);
				}
			}
		});

		Group diskGroup = new Group(serverUsageComposite, SWT.NONE);
		diskGroup.setText(Application.MESSAGES.getString("SpmWebServiceComposite.diskGroup.text"));
		diskGroup.setLayout(new GridLayout(2, false));
		diskGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		Label fileSystemRootLabel = new Label(diskGroup, SWT.NONE);
		fileSystemRootLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.fileSystemRootLabel") + ":");
		fileSystemRoot = new Combo(diskGroup, SWT.READ_ONLY);
		// Fires when the user picks a root. It reads disks at the same index as the selection,
		// which relies on queryData having filled the combo and disks in the same order.
		fileSystemRoot.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each figure is bytes divided by toGB. For example, 5368709120 free bytes show as
				// 5; with whole-number byte counts, any remainder below 1 GB is dropped.
				freeSpace.setText(String.valueOf(disks.get(fileSystemRoot.getSelectionIndex()).getFreeSpace() / toGB));
				totalSpace.setText(String.valueOf(disks.get(fileSystemRoot.getSelectionIndex()).getTotalSpace() / toGB));
				usableSpace.setText(String.valueOf(disks.get(fileSystemRoot.getSelectionIndex()).getUsableSpace() / toGB));
			}
		});
		Label totalSpaceLabel = new Label(diskGroup, SWT.NONE);
		totalSpaceLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.totalSpaceLabel") + ":");
		totalSpace = new Text(diskGroup, SWT.NONE);
		totalSpace.setEditable(false);
		Label freeSpaceLabel = new Label(diskGroup, SWT.NONE);
		freeSpaceLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.freeSpaceLabel") + ":");
		freeSpace = new Text(diskGroup, SWT.NONE);
		freeSpace.setEditable(false);
		Label usableSpaceLabel = new Label(diskGroup, SWT.NONE);
		usableSpaceLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.usableSpaceLabel") + ":");
		usableSpace = new Text(diskGroup, SWT.NONE);
		usableSpace.setEditable(false);

		Group alertGroup = new Group(serverSettingComposite, SWT.NONE);
		alertGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		alertGroup.setLayout(new GridLayout(1, false));
		alertGroup.setText(Application.MESSAGES.getString("SpmWebServiceComposite.alertGroup.text"));
		// The alert settings form fills the settings section. It gets its SpmWeb through setSpmWeb
		// and its data through getDataFromSpmWebApi.
		snmpAlertComposite = new AlertConfigComposite(alertGroup, SWT.NONE);
		snmpAlertComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		Composite securityComposite = new Composite(child, SWT.NONE);
		// Holds the REST API label, the URL field that grabs the spare width, and the refresh
		// button, left to right.
		securityComposite.setLayout(new GridLayout(6, false));
		securityComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label spmRestApiLabel = new Label(securityComposite, SWT.NONE);
		spmRestApiLabel.setText(Application.MESSAGES.getString("SpmWebServiceComposite.spmRestApiLabel") + ": ");
		httpHost = new Text(securityComposite, SWT.NONE);
		httpHost.setEditable(false);
		httpHost.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// This button belongs to serverComposite, the left-hand button column, even though it is
		// created among the widgets of the security row.
		Button groupPowerOnOffButton = new Button(serverComposite, SWT.NONE);
		groupPowerOnOffButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		groupPowerOnOffButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.groupPowerOnOffButton.text"));
		groupPowerOnOffButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GroupPowerOnOffTitleAreaDialog groupPowerOnOffTitleAreaDialog = new GroupPowerOnOffTitleAreaDialog(getShell());
				groupPowerOnOffTitleAreaDialog.create();
				groupPowerOnOffTitleAreaDialog.setSpmWeb(spmWeb);
				// The power dialog receives only the SpmWeb, after create and before open.
				groupPowerOnOffTitleAreaDialog.open();
			}
		});
		// Database backup and restore buttons exist only in debug mode and are added below the
		// power button.
		if (Application.isDebug()) {
			Button backupDBButton = new Button(serverComposite, SWT.NONE);
			backupDBButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			backupDBButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.backupDBButton.text"));
			backupDBButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					spmWeb.backupDB();
					// The completion message is shown after backupDB returns. Its text is the same
					// bundle entry the refresh button uses.
					Application.messageDialog(3, Application.MESSAGES.getString("SpmWebServiceComposite.message.finishedQueryDcmWeb"), null);
				}
			});
			Button restroeDBButton = new Button(serverComposite, SWT.NONE);
			restroeDBButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			restroeDBButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.restoreDBButton.text"));
			restroeDBButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Restore runs only after the user confirms. A false answer returns before
					// SpmWeb is called.
					boolean confirm = Application.messageDialog(1, Application.MESSAGES.getString("SpmWebServiceComposite.confirm.restoreDcm"), null);
					if (confirm == false) {
						return;
					}

					spmWeb.restoreDB();

					Application.messageDialog(3, Application.MESSAGES.getString("SpmWebServiceComposite.message.finishedQueryDcmWeb"), null);

				}
			});
		}
		Button refreshButton = new Button(securityComposite, SWT.NONE);
		refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		refreshButton.setText(Application.MESSAGES.getString("SpmWebServiceComposite.refreshButton.text"));
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// queryData returns false when it could not get the DCM server and has already
					// shown its own error dialog, so the completion message appears only after a
					// full refresh.
					boolean sucess = queryData();
					if (sucess) {
						Application.messageDialog(3, Application.MESSAGES.getString("SpmWebServiceComposite.message.finishedQueryDcmWeb"), null);
					}
				} catch (Exception ex) {
					Application.handleException(null, ex);
				}
			}
		});
		// Content and minimum sizes are set here, after all widgets exist, because computeSize
		// measures the children present at call time.
		sc.setContent(child);
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		daemonSc.setContent(serverDaemonComposite);
		// Measures the daemon section at a width of 900 pixels. Narrower viewports scroll
		// horizontally instead of squeezing the four-column groups.
		daemonSc.setMinSize(serverDaemonComposite.computeSize(900, SWT.DEFAULT));
		daemonSc.setExpandHorizontal(true);
		daemonSc.setExpandVertical(true);

		serverUsageSc.setContent(serverUsageComposite);
		// The usage section is measured at a width of 400 pixels for the same reason.
		serverUsageSc.setMinSize(serverUsageComposite.computeSize(400, SWT.DEFAULT));
		serverUsageSc.setExpandHorizontal(true);
		serverUsageSc.setExpandVertical(true);

		serverSettingSc.setContent(serverSettingComposite);
		serverSettingSc.setMinSize(serverSettingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		serverSettingSc.setExpandHorizontal(true);
		serverSettingSc.setExpandVertical(true);

		serverSc.setContent(serverComposite);
		serverSc.setMinSize(serverComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		serverSc.setExpandHorizontal(true);
		serverSc.setExpandVertical(true);
	}

	/**
	 * Refreshes every displayed value from SpmWeb in a fixed order: URL, DCM server, timers,
	 * memory, disks, services, log level, then alert settings. It returns false only when the DCM
	 * server is unavailable. Exceptions from SpmWeb calls propagate to the caller, and any fields
	 * already updated keep their new values.
	 */
	public boolean queryData() throws ClientProtocolException, IOException {
		// Shows the service base URL with "/SpmWeb" appended; for example, a host of "myhost:8080"
		// displays as "myhost:8080/SpmWeb". This is set before the DCM check, so it updates even
		// when that check fails.
		httpHost.setText(spmWeb.getHttpHost() + "/" + "SpmWeb");
		httpHost.getParent().getParent().layout();

		DcmServer dcmServer = spmWeb.getDcm();
		// A null server means SpmWeb could not reach the DCM. An error dialog is shown and every
		// other field keeps its previous value.
		if (dcmServer == null) {
			Application.messageDialog(2, Application.MESSAGES.getString("SpmWebServiceComposite.errorMessage.cannotConnectToDCMWeb"), null);
			return false;
		}

		dcmStatus.setText(String.valueOf(dcmServer.isConnect()));
		dcmIp.setText(dcmServer.getIp());
		dcmPort.setText(String.valueOf(dcmServer.getPort()));
		dcmTls.setText(String.valueOf(dcmServer.isTls()));
		// The version is replaced by an empty string when null, because SWT's Text.setText rejects
		// a null argument.
		dcmVersion.setText((dcmServer.getVersion() == null) ? "" : dcmServer.getVersion());
		// The timestamp is this client's current time when the refresh ran, formatted with the
		// application's shared date format.
		lastUpdate.setText(Application.DATE_FORMAT.format(new Date()));

		// Each of the three timer statuses is fetched with its own SpmWeb call and shown as "true"
		// or "false".
		thermalPolling.setText(String.valueOf(spmWeb.getDcmThermalPolling().isStatus()));
		checkNodeKeyTimer.setText(String.valueOf(spmWeb.getDcmCheckNodeKeyTimer().isStatus()));
		refreshHierarchyTimer.setText(String.valueOf(spmWeb.getDcmRefreshHierarchy().isStatus()));
		// One relayout of the daemon section covers the connection and timer fields above, since
		// both groups sit in that composite.
		thermalPolling.getParent().getParent().layout();

		Memory memory = spmWeb.getMemory();
		// Each memory figure is divided by toMB. For example, 268435456 bytes shows as 256.
		freeMemory.setText(String.valueOf(memory.getFreeMemory() / toMB));
		totalMemory.setText(String.valueOf(memory.getTotalMemory() / toMB));
		maxMemory.setText(String.valueOf(memory.getMaxMemory() / toMB));
		heapInitialMemory.setText(String.valueOf(memory.getHeapInit() / toMB));
		heapUsedMemory.setText(String.valueOf(memory.getHeapUsed() / toMB));
		heapCommittedMemory.setText(String.valueOf(memory.getHeapCommitted() / toMB));
		heapMaxMemory.setText(String.valueOf(memory.getHeapMax() / toMB));
		nonHeapInitialMemory.setText(String.valueOf(memory.getNonHeapInit() / toMB));
		nonHeapUsedMemory.setText(String.valueOf(memory.getNonHeapUsed() / toMB));
		nonHeapCommittedMemory.setText(String.valueOf(memory.getNonHeapCommitted() / toMB));
		nonHeapMaxMemory.setText(String.valueOf(memory.getNonHheapMax() / toMB));
		maxMemory.getParent().getParent().layout();

		// Replaces the shared list, then rebuilds the combo from scratch in list order. This keeps
		// combo index i paired with disks.get(i) for the selection listener.
		disks = spmWeb.getDisk();
		fileSystemRoot.removeAll();
		for (Disk disk : disks) {
			fileSystemRoot.add(disk.getFileSystemRoot());
		}
		// Selecting programmatically does not fire the combo's selection listener, so the three
		// space fields for disk 0 are filled directly below. disks.get(0) requires at least one
		// disk; an empty list throws IndexOutOfBoundsException to the caller.
		fileSystemRoot.select(0);
		freeSpace.setText(String.valueOf(disks.get(0).getFreeSpace() / toGB));
		totalSpace.setText(String.valueOf(disks.get(0).getTotalSpace() / toGB));
		usableSpace.setText(String.valueOf(disks.get(0).getUsableSpace() / toGB));
		usableSpace.getParent().getParent().layout();

		// The four service flags come from one Service object and are written to the four service
		// fields in the same order the rows appear.
		Service service = spmWeb.getServices();
		dcmService.setText(String.valueOf(service.isDataCenterManagerServerRunning()));
		dcmSnmpService.setText(String.valueOf(service.isDataCenterManagerSnmpRunning()));
		dcmTomcatService.setText(String.valueOf(service.isDataCenterManagerRunning()));
		dcmDatabaseService.setText(String.valueOf(service.isDataCenterManagerDatabaseRunning()));
		dcmService.getParent().getParent().layout();

		// The reported level is trimmed so it can exactly match a combo item. Otherwise the
		// read-only combo would ignore it.
		spmLogLevelCombo.setText(spmWeb.getSpmLogLevel().trim());
		// Loading alert settings comes last, so it runs only after every earlier step has
		// succeeded.
		snmpAlertComposite.getDataFromSpmWebApi();
		return true;
	}

	/**
	 * Stored only for the debug dialogs that add nodes and groups. It can be set at any time
	 * before those buttons are pressed.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
	}

	/**
	 * Must be called before queryData or any button, because every handler uses this reference. It
	 * also forwards the same instance to the alert settings child.
	 */
	public void setSpmWeb(SpmWeb spmWeb) {
		this.spmWeb = spmWeb;
		snmpAlertComposite.setSpmWeb(spmWeb);
	}
}
