/*
 * Lists DCM policies in a sortable SWT table that can be filtered by text, and draws the threshold
 * of the primary selected policy on an embedded JFreeChart meter. The nested ModelProvider fetches
 * the rows from the DcmCommander. It returns either one entity's policies or all of them,
 * depending on the static showAllPolicy flag that the show-all action sets. Toolbar items,
 * double-click and the popup menu manager all hand off to Action objects built in createActions.
 * Every action that changes policies ends with refreshTable, which reloads the input, disables the
 * selection-dependent buttons and clears the meter. Selecting rows re-enables those buttons and
 * redraws the meter through updatePolicyMeter.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.awt.AWTColor;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.dialogs.DcmFindEntityTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmPolicyMeterTitleAreaDialog;
import com.velvera.nmview.g2.views.comparators.PolicyMeterComparator;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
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
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

@SuppressWarnings("restriction")
public class ManagePolicyMeterComposite extends Composite {

	/**
	 * Singleton that supplies the table input. A nested enum is implicitly static, so it can read
	 * only the static showAllPolicy flag and no instance state.
	 */
	enum ModelProvider {

		INSTANCE;

		public DcmPolicy[] getPolicies() {
			DcmBufferData dcmBufferData = Application.getDcmBufferData();

			INode selectedEntity = dcmBufferData.getChartSetting().getSelectedEntity();

			// -1 is sent as the entity id when show-all is on or when the chart settings have no
			// selected entity. Otherwise the selected node's id is narrowed to int. Example:
			// show-all off and node 12 selected gives getPolicies(12, false).
			int selectedEntityId = -1;
			if (!showAllPolicy && null != selectedEntity) {
				selectedEntityId = (int) selectedEntity.getId();
			}

			try {
				DcmPolicy[] dcmPolicies = dcmBufferData.getDcmCommander().getPolicies(selectedEntityId, false);
				return dcmPolicies;
			} catch (InterruptedException e) {
				// On interruption the error is reported and null is returned. ArrayContentProvider
				// treats a null input as no elements, so the table ends up empty rather than
				// failing.
				Application.handleException(null, e);
			}
			return null;
		}
	}

	private static final String POLICY_TYPE_TABLE_COLUMN = Application.MESSAGES
			.getString("ManagePolicyMeterComposite.tableColumn.policyType");
	private static final String DESCRIPTION_TABLE_COLUMN = Application.MESSAGES
			.getString("ManagePolicyMeterComposite.tableColumn.description");
	private static final String LIMIT_TABLE_COLUMN = Application.MESSAGES
			.getString("ManagePolicyMeterComposite.tableColumn.limit");
	private static final String STATUS_TABLE_COLUMN = Application.MESSAGES
			.getString("ManagePolicyMeterComposite.tableColumn.status");
	/**
	 * Created once when the class loads and shared by every instance. The status column shows
	 * CHECKED for enabled policies and UNCHECKED for disabled ones, and the enable and disable
	 * tool items reuse the same two images.
	 */
	private static final Image CHECKED = DcmServerView.DYNAMIC_TREND_IMAGEDESCRIPTOR.createImage();
	private static final Image UNCHECKED = DcmServerView.DYNAMIC_TREND_STOP_IMAGEDESCRIPTOR.createImage();
	private TableViewer tableViewer;
	private ToolItem newPolicyToolItem;
	private ToolItem removeToolItem;
	private ToolItem editToolItem;
	private ToolItem refreshToolItem;
	private ToolItem showAllToolItem;
	private ToolItem copyToToolItem;
	private ToolItem enablePolicyToolItem;
	private ToolItem disablePolicyToolItem;
	private Action newPolicyAction;
	private Action editAction;
	private Action removeAction;
	private Action refreshAction;
	private Action showAllAction;
	private Action copyToAction;
	private Action enablePolicyAction;
	private Action disablePolicyAction;
	/**
	 * Static, so the show-all choice is shared by all instances of this composite. Only the
	 * constructor and the show-all action's run write it, and ModelProvider reads it on each
	 * fetch.
	 */
	private static boolean showAllPolicy;
	/**
	 * Current filter text. It is updated on each key release in the toolbar text box and read by
	 * the viewer filter; an empty string means every row is shown.
	 */
	public String filterString = "";
	private PolicyMeterComparator comparator;
	/**
	 * Built in the constructor. Afterwards updatePolicyMeter and refreshTable change only the
	 * title, range and intervals, never the chart objects themselves.
	 */
	private JFreeChart jfreeChart;
	private MeterPlot meterplot;

	public ManagePolicyMeterComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new FillLayout(SWT.HORIZONTAL));

		// The scrolled composite holds a two-column grid in which the toolbar and the table each
		// span both columns.
		ScrolledComposite sc = new ScrolledComposite(this,
				SWT.H_SCROLL | SWT.V_SCROLL);

		Composite composite = new Composite(sc, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		showAllToolItem = new ToolItem(toolBar, SWT.CHECK);
		showAllToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.showAll"));
		showAllToolItem.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL)
				.createImage());
		// The SWT.CHECK item toggles its own pressed look, while this listener flips the separate
		// checked state of showAllAction and runs it, which reloads the table input. The action
		// field is filled later by createActions, before any event can arrive.
		showAllToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (showAllAction.isChecked()) {
					showAllAction.setChecked(false);
				} else {
					showAllAction.setChecked(true);
				}
				showAllAction.run();
			}
		});

		newPolicyToolItem = new ToolItem(toolBar, SWT.PUSH);
		newPolicyToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.newPolicy"));
		newPolicyToolItem.setImage(Application.ADD_IMAGEDESCRIPTOR
				.createImage());
		// The tool items call run directly, so the actions' enabled flags do not gate them. Only
		// enabledButton, acting on the tool items themselves, controls whether they can be
		// clicked.
		newPolicyToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				newPolicyAction.run();
			}
		});

		copyToToolItem = new ToolItem(toolBar, SWT.PUSH);
		copyToToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.copyTo"));
		copyToToolItem.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY)
				.createImage());
		copyToToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				copyToAction.run();
			}
		});

		removeToolItem = new ToolItem(toolBar, SWT.PUSH);
		removeToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.remove"));
		removeToolItem.setImage(ManagedServerNavigatorView.REMOVE_IMAGEDESCIRPTOR
				.createImage());
		removeToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				removeAction.run();
			}
		});

		editToolItem = new ToolItem(toolBar, SWT.PUSH);
		editToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.edit"));
		editToolItem.setImage(ManagedServerNavigatorView.UPDATE_IMAGEDESCIRPTOR
				.createImage());
		editToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				editAction.run();
			}
		});

		enablePolicyToolItem = new ToolItem(toolBar, SWT.PUSH);
		enablePolicyToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.enablePolicy"));
		enablePolicyToolItem.setImage(CHECKED);
		enablePolicyToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				enablePolicyAction.run();
			}
		});

		disablePolicyToolItem = new ToolItem(toolBar, SWT.PUSH);
		disablePolicyToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.disablePolicy"));
		disablePolicyToolItem.setImage(UNCHECKED);
		disablePolicyToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				disablePolicyAction.run();
			}
		});

		refreshToolItem = new ToolItem(toolBar, SWT.PUSH);
		refreshToolItem.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.refresh"));
		refreshToolItem
				.setImage(ManagedServerNavigatorView.REFRESH_IMAGEDESCIRPTOR
						.createImage());
		refreshToolItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				refreshAction.run();
			}
		});

		// SWT toolbars embed a control through a separator item. Its width is set to the packed
		// width of the text box so the box is visible.
		ToolItem itemSeparator = new ToolItem (toolBar, SWT.SEPARATOR);
		final Text filterText = new Text (toolBar, SWT.BORDER);
		filterText.pack ();
		itemSeparator.setWidth (filterText.getBounds ().width);
		itemSeparator.setControl (filterText);
		// Each key release stores the text and refreshes the viewer, so the filter below checks
		// every row again without fetching from the server.
		filterText.addListener (SWT.KeyUp, new Listener (){

			public void handleEvent (Event e){
				filterString = filterText.getText ();
				tableViewer.refresh();
			}
		});

		// Create table:
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// Columns and label providers are created before setInput so the first rendering of the
		// rows already has them.
		createColumns(parent, tableViewer);
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setInput(ModelProvider.INSTANCE.getPolicies());

		// Sorting:
		comparator = new PolicyMeterComparator();
		tableViewer.setComparator(comparator);
		tableViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Keeps a policy row when the lower-cased filter text occurs in any of these: status as
		// "true" or "false", description, policy type value, threshold, entity id or entity name.
		// Example: "fal" keeps only disabled policies, and "12" matches a threshold of 120 or
		// entity id 12. Non-policy elements, and every row under an empty filter, pass.
		ViewerFilter viewFilter = new ViewerFilter(){

			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if(element instanceof DcmPolicy){
					NodeManager  nodeManager = Application.getDcmNodeManager();	
					DcmPolicy dcmPolicy =(DcmPolicy) element;
					
					String policyStatus = Boolean.toString(dcmPolicy.isEnable()).toLowerCase();
					String desc = (dcmPolicy.getPolicyDescription() + "").toLowerCase();
					String policyType = dcmPolicy.getPolicyType().value().toLowerCase();
					String threshold =  Integer.toString(dcmPolicy.getThreshold()); 
					String id = Long.toString(dcmPolicy.getEntityId());
					// The entity name is looked up on each evaluation. An unknown entity
					// contributes an empty name, so such a row can match only through its other
					// fields.
					INode entity = nodeManager.getNode(dcmPolicy.getEntityId());
					String name = entity == null ? "" : entity.getName().toLowerCase();
					
					String fString = filterString.toLowerCase();
					if (filterString.length() != 0) {
						if (policyStatus.contains(fString)
								|| desc.contains(fString) || policyType.contains(fString)
								|| threshold.contains(fString) 
								|| id.contains(fString) || name.contains(fString)) {
							return true;
						}
						return false;
					}
				}
				
				return true;
			}

		};
		tableViewer.addFilter(viewFilter);
		
		// Double-click edits the primary selected row, exactly like the edit tool item.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				editAction.run();
			}
		});
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// Buttons are enabled on every selection change, before the index check. The meter
				// is then drawn from the primary selected row, fetched with getElementAt so the
				// index refers to the sorted and filtered order on screen.
				enabledButton(true);
				if (tableViewer.getTable().getSelectionIndex() < 0) {
					return;
				}

				DcmPolicy dcmPolicy = (DcmPolicy) tableViewer.getElementAt(tableViewer.getTable().getSelectionIndex());
				updatePolicyMeter(dcmPolicy);

				if (event.getSelection().isEmpty()) {
					return;
				}
				if (event.getSelection() instanceof IStructuredSelection) {
					
				}
			}
		});

		// Create chart:

		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);

		swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT_AWT bridges an AWT Frame into the SWT.EMBEDDED composite, and the Swing ChartPanel
		// is placed in that frame.
		Frame frame = SWT_AWT.new_Frame(swtAwtComponent);

		final JPanel containerPanel = new JPanel();
		// One row with two cells inside a scroll pane that scrolls only vertically; the chart
		// panel takes the first cell.
		containerPanel.setLayout(new java.awt.GridLayout(1, 2));

		final JScrollPane scrollPane = new JScrollPane(containerPanel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		frame.add(scrollPane);

		containerPanel.setPreferredSize(frame.getSize());
		// Nothing in this class changes the dataset value, so the needle stays at 0.0. Only the
		// range, the coloured intervals and the title change when a policy is selected.
		DefaultValueDataset defaultValueDataset = new DefaultValueDataset(0.0D);

		meterplot = DcmChartUtility.createMeterPlot();
		// The initial 0 to 500 scale is shown until a selection makes updatePolicyMeter replace
		// it.
		meterplot.setRange(new Range(0, 500));
		meterplot.setDataset(defaultValueDataset);
		
		jfreeChart = DcmChartUtility.createJFreeChart("", meterplot);
		containerPanel.add(new ChartPanel(jfreeChart));

		// Table and chart composite.
		sc.setContent(composite);
		// The minimum size is the composite's preferred size, so scroll bars appear once the view
		// is smaller than that.
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		// Must run before the show-all reset below and before user input, because the listeners,
		// the popup menu and that reset all use the action fields it fills.
		createActions();
		initializePopupMenu();
		// Disable the buttons while nothing is selected.
		enabledButton(false);
		// Initialize show all:
		showAllPolicy = false;
		// Unchecking and running showAllAction resets the shared static flag and reloads the table
		// with only the selected entity's policies, replacing the input set earlier.
		showAllAction.setChecked(false);
		showAllAction.run();
		swtAwtComponent.setFocus();
	}

	private void createActions() {
		newPolicyAction = new Action(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.newPolicy")) {

			@Override
			public void run() {
				// Opens the policy dialog with -1 as the policy id, since no policy exists yet.
				// The table reloads only when the user confirms with OK.
				DcmPolicyMeterTitleAreaDialog dcmPolicyMeterTitleAreaDialog = new DcmPolicyMeterTitleAreaDialog(getShell());
				dcmPolicyMeterTitleAreaDialog.create();
				dcmPolicyMeterTitleAreaDialog.setAction(0, -1);

				if (dcmPolicyMeterTitleAreaDialog.open() == Window.OK) {
					refreshTable();
				}
			}
		};
		newPolicyAction.setId(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.newPolicy"));
		// Stays disabled for the popup menu, but the toolbar item still runs this action directly.
		newPolicyAction.setEnabled(false);
		newPolicyAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJ_ADD));

		removeAction = new Action(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.remove")) {

			@Override
			public void run() {
				// With no selected row nothing happens. Otherwise the user must confirm in a
				// message dialog before anything is removed.
				if (tableViewer.getTable().getSelectionCount() <= 0) {
					return;
				}
				if (!Application.messageDialog(1,
						Application.MESSAGES
								.getString("ManagePolicyMeterComposite.confirm.deletePolicy"),
						null)) {
					return;
				}
				try {
					int[] selectionIndices = tableViewer.getTable()
							.getSelectionIndices();

					// Each selected row is removed by its policy id in the order shown on screen.
					// An interruption ends the loop and later rows stay in place; the table is
					// refreshed either way.
					for (int index : selectionIndices) {
						DcmPolicy dcmPolicy = (DcmPolicy) tableViewer
								.getElementAt(index);
						Application.getDcmBufferData()
								.getDcmCommander()
								.removePolicy(dcmPolicy.getId(), false);

					}
				} catch (InterruptedException e) {
					Application.handleException(null, e);
				}

				refreshTable();
			}
		};
		removeAction.setId(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.remove"));
		removeAction.setEnabled(false);
		removeAction.setImageDescriptor(ManagedServerNavigatorView.REMOVE_IMAGEDESCIRPTOR);

		editAction = new Action(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.edit")) {

			@Override
			public void run() {
				if (tableViewer.getTable().getSelectionIndex() < 0) {
					return;
				}

				// With several rows selected, only the primary selected row is edited.
				DcmPolicy dcmPolicy = (DcmPolicy) tableViewer.getElementAt(tableViewer.getTable().getSelectionIndex());

				DcmPolicyMeterTitleAreaDialog dcmPolicyMeterTitleAreaDialog = new DcmPolicyMeterTitleAreaDialog(
						getShell());

				dcmPolicyMeterTitleAreaDialog.create();

				dcmPolicyMeterTitleAreaDialog
						.setTitle(Application.MESSAGES
								.getString("DcmPolicyComposite.dialog.updatePolicy.title"));
				// The dialog receives the selected policy's id. If it then reports that it cannot
				// open, the action returns without showing the dialog or refreshing the table.
				dcmPolicyMeterTitleAreaDialog.setAction(2,
						dcmPolicy.getId());
				if (!dcmPolicyMeterTitleAreaDialog.isCanOpen()) {
					return;
				}

				if (dcmPolicyMeterTitleAreaDialog.open() == Window.OK) {
					refreshTable();
				}
			}
		};
		editAction.setId(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.edit"));
		editAction.setEnabled(false);
		editAction.setImageDescriptor(ManagedServerNavigatorView.UPDATE_IMAGEDESCIRPTOR);

		refreshAction = new Action(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.refresh")) {

			@Override
			public void run() {
				refreshTable();
			}
		};
		refreshAction.setId(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.refresh"));
		refreshAction.setImageDescriptor(ManagedServerNavigatorView.REFRESH_IMAGEDESCIRPTOR);

		showAllAction = new Action(
				Application.MESSAGES
						.getString("ManagePolicyMeterComposite.action.showAll"),
				Action.AS_CHECK_BOX) {

			@Override
			public void run() {
				// The checked state is copied into the static flag before the reload, because
				// ModelProvider reads that flag rather than the action.
				if (showAllAction.isChecked()) {
					showAllPolicy = true;
				} else {
					showAllPolicy = false;
				}

				tableViewer.setInput(ModelProvider.INSTANCE.getPolicies());
			}
		};
		showAllAction.setId(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.showAll"));
		showAllAction.setToolTipText(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.showAll"));
		showAllAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL));

		copyToAction = new Action(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.copyTo")) {

			@Override
			public void run() {
				// Copies each selected policy to each entity picked in the find dialog. The
				// selected policy object itself is retargeted: its entity id is set, and the id
				// returned by setPolicy is stored on it before scheduling and the state call.
				// Example: 2 selected policies and 3 chosen entities make 6 setPolicy calls.
				if (tableViewer.getTable().getSelectionIndex() < 0) {
					return;
				}

				DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();

				DcmFindEntityTitleAreaDialog dcmFindEntityTitleAreaDialog = new DcmFindEntityTitleAreaDialog(getShell());
				dcmFindEntityTitleAreaDialog.create();
				dcmFindEntityTitleAreaDialog.setDcmCommander(dcmCommander);
				if (dcmFindEntityTitleAreaDialog.open() == Window.OK) {
					List<Integer> selectedEntityIds = dcmFindEntityTitleAreaDialog.getSelectedEntityIds();

					int[] selectionIndices = tableViewer.getTable().getSelectionIndices();

					for (int index : selectionIndices) {
						DcmPolicy dcmPolicy = (DcmPolicy) tableViewer.getElementAt(index);

						for (int id : selectedEntityIds) {
							dcmPolicy.setEntityId(id);
							dcmPolicy.setUpdatePriorityLists(false);

							try {
								int newPolicyId = dcmCommander.setPolicy(dcmPolicy, false);

								dcmPolicy.setId(newPolicyId);
								dcmCommander.schedulePolicy(dcmPolicy, false);
								dcmCommander.setPolicyState(dcmPolicy, false);
							} catch (Exception e) {
								// A failure for one policy and entity pair is reported and the
								// loops go on. A server message saying the policy type does not
								// apply is replaced by one naming the type and the entity's node
								// name.
								if (e.getMessage().contains("The policy type does not apply to the entity")) {
									INode node = Application.getDcmBufferData().getDcmCommander().getDcmView().getNodeManager().getNode(dcmPolicy.getEntityId());
									String nodeName = node.getName();
									e = new Exception("The policy type \"" + dcmPolicy.getPolicyType() + "\" does not apply to the entity \"" + nodeName + "\"", e);
								}
								Application.handleException(null, e);
							}
						}
					}

					// The completion message appears after all attempts, whether or not some
					// failed. The refresh after this block also runs when the find dialog was
					// cancelled.
					Application.messageDialog(
							3,
							Application.MESSAGES
							.getString("ManagePolicyMeterComposite.message.copyToComplete"),
							null);
				}
				refreshTable();
			}
		};
		copyToAction.setId(Application.MESSAGES
				.getString("ManagePolicyMeterComposite.action.copyTo"));
		copyToAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		copyToAction.setEnabled(false);

		enablePolicyAction = new Action(
				Application.MESSAGES
						.getString("ManagePolicyMeterComposite.action.enablePolicy")) {

			@Override
			public void run() {
				if (tableViewer.getTable().getSelectionIndex() < 0) {
					return;
				}
				try {
					DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();

					int[] selectionIndices = tableViewer.getTable().getSelectionIndices();

					// Sets the enable flag on each selected policy object and sends its state to
					// the server. An interruption stops the remaining rows, and the table is still
					// refreshed from the server.
					for (int index : selectionIndices) {
						DcmPolicy dcmPolicy = (DcmPolicy) tableViewer.getElementAt(index);
						dcmPolicy.setEnable(true);
						dcmCommander.setPolicyState(dcmPolicy, false);
					}

				} catch (InterruptedException e) {
					Application.handleException(null, e);
				}
				refreshTable();
			}
		};
		enablePolicyAction
				.setId(Application.MESSAGES
						.getString("ManagePolicyMeterComposite.action.enablePolicy"));
		enablePolicyAction
				.setImageDescriptor(DcmServerView.DYNAMIC_TREND_IMAGEDESCRIPTOR);
		enablePolicyAction.setEnabled(false);

		disablePolicyAction = new Action(
				Application.MESSAGES
						.getString("ManagePolicyMeterComposite.action.disablePolicy")) {

			@Override
			public void run() {
				if (tableViewer.getTable().getSelectionIndex() < 0) {
					return;
				}
				try {
					DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();

					int[] selectionIndices = tableViewer.getTable().getSelectionIndices();

					for (int index : selectionIndices) {
						// Mirrors enablePolicyAction, clearing the enable flag on each selected
						// policy instead of setting it.
						DcmPolicy dcmPolicy = (DcmPolicy) tableViewer.getElementAt(index);
						dcmPolicy.setEnable(false);
						dcmCommander.setPolicyState(dcmPolicy, false);
					}

				} catch (InterruptedException e) {
					Application.handleException(null, e);
				}
				refreshTable();
			}
		};
		disablePolicyAction
				.setId(Application.MESSAGES
						.getString("ManagePolicyMeterComposite.action.disablePolicy"));
		disablePolicyAction
				.setImageDescriptor(DcmServerView.DYNAMIC_TREND_STOP_IMAGEDESCRIPTOR);
		disablePolicyAction.setEnabled(false);

	}

	// This will create the columns for the table
	private void createColumns(final Composite parent, final TableViewer viewer) {
		// titles and bounds are parallel arrays. Index i gives the header and pixel width of
		// column i, and the same i is passed on as the comparator's column index.
		String[] titles = { STATUS_TABLE_COLUMN, DESCRIPTION_TABLE_COLUMN,
				POLICY_TYPE_TABLE_COLUMN, LIMIT_TABLE_COLUMN,
				DcmEntityReportComposite.ENTITY_ID_TABLE_COLUMN,
				DcmEntityReportComposite.ENTITY_NAME_TABLE_COLUMN };
		int[] bounds = { 60, 250, 150, 70, 80, 200 };

		// Status:
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				// The status column shows only an image chosen by the enable flag; returning null
				// text leaves the cell without a label.
				return ((DcmPolicy) element).isEnable() ? CHECKED : UNCHECKED;
			}

			@Override
			public String getText(Object element) {
				return null;
			}

		});
		// Description:
		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmPolicy p = (DcmPolicy) element;
				// Appending "" turns a null description into text instead of passing null to the
				// cell.
				return p.getPolicyDescription() + "";
			}
		});

		// Policy Type:
		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmPolicy p = (DcmPolicy) element;
				return p.getPolicyType() + "";
			}
		});

		// Limit:
		col = createTableViewerColumn(titles[3], bounds[3], 3);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmPolicy p = (DcmPolicy) element;
				int value = p.getThreshold();

				// A negative threshold shows as blank. Example: 40 shows as "40 ", with a trailing
				// space, in the right-aligned column.
				return value > -1 ? (value + " ") : "";
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);

		// Entity Id:
		col = createTableViewerColumn(titles[4], bounds[4], 4);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmPolicy p = (DcmPolicy) element;
				return p.getEntityId() + "";
			}
		});

		// Entity Name:
		col = createTableViewerColumn(titles[5], bounds[5], 5);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DcmPolicy p = (DcmPolicy) element;
				// The entity name is resolved on each render through the node manager; an unknown
				// entity id shows as blank.
				INode entity = Application.getDcmNodeManager().getNode(p.getEntityId());
				return entity == null ? "" : entity.getName() + "";
			}
		});
	}

	/**
	 * Builds one resizable, movable column. Clicking its header sorts the table by colNumber
	 * through getSelectionAdapter.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound,
			final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(
				tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(getSelectionAdapter(column, colNumber));
		return viewerColumn;
	}

	/**
	 * Switches only the selection-dependent tool items. New, refresh and show-all stay clickable,
	 * and the enabled flags of the popup actions are not touched.
	 */
	private void enabledButton(boolean enabled) {
		copyToToolItem.setEnabled(enabled);
		editToolItem.setEnabled(enabled);
		removeToolItem.setEnabled(enabled);
		enablePolicyToolItem.setEnabled(enabled);
		disablePolicyToolItem.setEnabled(enabled);
	}

	private SelectionAdapter getSelectionAdapter(final TableColumn column,
			final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The comparator is told which column was clicked. The table's sort arrow and sort
				// column then follow whatever direction the comparator reports, and refresh
				// re-sorts the rows.
				comparator.setColumn(index);
				int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);
				tableViewer.refresh();
			}
		};
		return selectionAdapter;
	}

	private void initializePopupMenu() {
		// Collects the actions in the same order as the toolbar, with show-all first.
		MenuManager menuManager = new MenuManager("");
		menuManager.add(showAllAction);
		menuManager.add(newPolicyAction);
		menuManager.add(copyToAction);
		menuManager.add(removeAction);
		menuManager.add(editAction);
		menuManager.add(enablePolicyAction);
		menuManager.add(disablePolicyAction);
		menuManager.add(refreshAction);
	}

	/**
	 * Fetches the rows again through ModelProvider, so the show-all flag is respected. The new
	 * input clears the selection, so the selection buttons are disabled. The meter bands and title
	 * are cleared, while the range keeps its last value.
	 */
	private void refreshTable() {
		tableViewer.setInput(ModelProvider.INSTANCE.getPolicies());
		enabledButton(false);
		meterplot.clearIntervals();
		jfreeChart.setTitle("");
	}

	/**
	 * Scales the meter to three times the threshold: a green normal band from 0 to the threshold
	 * and a red limit band from the threshold to the maximum. Example: threshold 40 gives range 0
	 * to 120, normal 0 to 40 and limit 40 to 120. A negative threshold is clamped to 0, so the
	 * maximum falls back to 10 and the limit band spans 0 to 10.
	 */
	private void updatePolicyMeter(DcmPolicy dcmPolicy) {
		jfreeChart.setTitle(dcmPolicy.getPolicyDescription()+"");
		int threshold = Math.max(0, dcmPolicy.getThreshold());
		int max = threshold * 3;
		if (max <= 0) {
			max = 10;
		}
		meterplot.setRange(new Range(0, max));
		// Old intervals are cleared before the new ones are added, so bands from the previously
		// selected policy do not pile up.
		meterplot.clearIntervals();
		meterplot.addInterval(new MeterInterval(Application.MESSAGES.getString("common.normal"), new Range(0, threshold),
				Color.green, new BasicStroke(2F), AWTColor.LIGHT_GREEN_COLOR));
		meterplot.addInterval(new MeterInterval(Application.MESSAGES.getString("common.limit"), new Range(threshold,
				max), Color.red, new BasicStroke(2F), AWTColor.LIGHT_RED_COLOR));
	}
}
