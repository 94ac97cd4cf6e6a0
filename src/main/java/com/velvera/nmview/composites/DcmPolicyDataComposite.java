/*
 * Builds a two-tab SWT editor for a power policy and sends the result through a DcmCommander. The
 * details tab holds the enabled flag, description, policy type, target entity, threshold, reserve
 * budget and a per-child priority table. The schedule tab holds the permanent flag, optional start
 * and end date-times, a daily time window and weekday checkboxes. Callers must call
 * setDcmCommander before setAction, because loading uses the commander and its wait helper.
 * setAction fills the form (0 = new policy for the selected entity, 1 = copy of a stored policy, 2
 * = update of one), and save validates the form, builds a DcmPolicy and runs create-or-update,
 * schedule and state calls in a progress runnable. If save fails under action 0 or 1, it removes
 * the policy it created.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.EntityPriority;
import com.intel.dcm.intf.wsdl.PolicyType;
import com.intel.dcm.intf.wsdl.PriorityLevel;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.jutility.util.CalendarUtility;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.DcmFindEntityTitleAreaDialog;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DcmPolicyDataComposite extends Composite {
	/**
	 * Column order is relied on by index elsewhere: 0 holds the entity id that savePolicy parses
	 * with Integer.valueOf, 1 the name, and 2 the priority that the cell editor and savePolicy
	 * read.
	 */
	private final String[] tableColumns = {
		Application.MESSAGES.getString("DcmPolicyDataComposite.tableColumn.id"),
		Application.MESSAGES.getString("DcmPolicyDataComposite.tableColumn.nodeName"),
		Application.MESSAGES.getString("DcmPolicyDataComposite.tableColumn.priority")};
	/**
	 * Paired by index with tableColumns; the constructor loop reads both arrays with the same
	 * index, so they must stay the same length.
	 */
	private final int[] tableColumnsWidth = {60, 200, 200};


	private Button policyEnabledButton;
	private Table nodesPriorityTable;
	private Text thresholdText;
	private Label thresholdUnitLabel;
	private Text reserveBudgetText;
	private Label reserveBudgetUnitLabel;
	private Text entityText;
	private Button selectEntityButton;
	private Combo policyTypeCombo;
	private Text descriptionText;

	private Group scheduleGroup;
	private Button permanentPolicyButton;
	private Button startDateButton;
	private Button endDateButton;
	private Button applyButton;
	private DateTime startDateDateTime;
	private DateTime startTimeDateTime;
	private DateTime endDateDateTime;
	private DateTime endTimeDateTime;
	private DateTime applyStartDateTime;
	private DateTime applyEndDateTime;
	private Button sundayButton;
	private Button mondayButton;
	private Button tuesdayButton;
	private Button wednesdayButton;
	private Button thursdayButton;
	private Button fridayButton;
	private Button saturdayButton;

	/**
	 * Target entity of the policy. It is set by the find dialog, by showPolicyData, and read by
	 * savePolicy for the license check and setEntityId.
	 */
	private int selectedEntityId;
	/**
	 * Id returned by setPolicy when this composite created a policy. Nonzero means deletePolicy
	 * has something to remove; deletePolicy resets it to 0.
	 */
	private int newPolicyId = 0;
	/**
	 * Id of the stored policy passed to setAction for actions 1 and 2. Under action 2, savePolicy
	 * puts it on the data before updatePolicy.
	 */
	private int policyId = 0;
	/**
	 * 0 creates a policy for the selected entity, 1 loads a stored policy as a copy that is saved
	 * as new, and 2 loads a stored policy for updating.
	 */
	private int action = 0;
	/**
	 * Enabled flag as loaded by showPolicyData, false for a new policy. The save runnable compares
	 * it with the checkbox to decide whether to call setPolicyState.
	 */
	private boolean policyState = false;
	/**
	 * Copied from the checkbox just before the save runnable starts, so the runnable compares a
	 * plain field instead of reading the widget.
	 */
	private boolean enabledButtonSelected = false;

	private DcmCommander dcmCommander;
	/**
	 * Policy as loaded by showPolicyData. savePolicy builds its own local DcmPolicy and does not
	 * write this field.
	 */
	private DcmPolicy policyData;
	/**
	 * Children of the loaded policy's entity, filled inside the load runnable and turned into
	 * table rows afterwards. It is an empty list when the entity is a single DcmNode or cannot be
	 * found.
	 */
	private List<INode> entities;
	private NMViewWaitDcm nMViewWaitDcm;
	/**
	 * Only assigned under action 2: true unless the license check on the policy's entity fails.
	 * Callers read it through isCanOpen.
	 */
	private boolean canOpen;

	/**
	 * Builds both tabs with their defaults: permanent policy checked, every schedule control
	 * disabled, all seven days ticked and the type set to the custom limit. Nothing is loaded
	 * here; data arrives through setDcmCommander and setAction.
	 */
	public DcmPolicyDataComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		final CTabFolder	tabFolder = new CTabFolder(this, SWT.FLAT);
		tabFolder.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// Selected tab background is a vertical gradient from the first colour to the second,
		// reaching the second at 75 percent of the tab height.
		tabFolder.setSelectionBackground(
				new Color[]{
						new Color(Display.getDefault(), 220,231,251),
						new Color(Display.getDefault(), 153,186,243)},
				new int[]{75},
				true);

		final CTabItem	detailsTabItem = new CTabItem(tabFolder, SWT.NONE);
		detailsTabItem.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.detailsTabItem.text"));

		final Composite	composite = new Composite(tabFolder, SWT.NONE);
		GridLayout gl_composite = new GridLayout();
		gl_composite.numColumns = 4;
		composite.setLayout(gl_composite);
		detailsTabItem.setControl(composite);

		policyEnabledButton = new Button(composite, SWT.CHECK);
		policyEnabledButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		policyEnabledButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.policyEnabledButton.text"));

		final Label	descriptionLabel = new Label(composite, SWT.NONE);
		descriptionLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.descriptionLabel.text"));

		descriptionText = new Text(composite, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		final Label	policyTypeLabel = new Label(composite, SWT.NONE);
		policyTypeLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.policyTypeLabel.text"));

		policyTypeCombo = new Combo(composite, SWT.READ_ONLY);
		policyTypeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));

		// The item list depends on the MIC feature flag; savePolicy maps whichever text is chosen
		// back to a PolicyType.
		if(Application.micFeature)
			policyTypeCombo.setItems(DcmPolicyComposite.POLICY_TYPES);
		else
			policyTypeCombo.setItems(DcmPolicyComposite.POLICY_TYPES_WITHOUT_MIC);

		// policyTypeComboChange is not called for this default, but the custom-limit branch it
		// would take enables threshold, reserve budget and table, which are already enabled on
		// construction.
		policyTypeCombo.setText(PolicyType.CUSTOM_PWR_LIMIT.value());
		
		// Each type change clears or fixes the threshold and reserve fields, so values typed
		// before switching type are lost.
		policyTypeCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				policyTypeComboChange(policyTypeCombo.getText());
			}
		});

		final Label	entityLabel = new Label(composite, SWT.NONE);
		entityLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.entityLabel.text"));

		entityText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		entityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		selectEntityButton = new Button(composite, SWT.NONE);
		selectEntityButton.setLayoutData(new GridData());
		selectEntityButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.selectEntityButton.text"));
		selectEntityButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmFindEntityTitleAreaDialog dcmFindEntityTitleAreaDialog = new DcmFindEntityTitleAreaDialog(getShell());
				dcmFindEntityTitleAreaDialog.create();
				dcmFindEntityTitleAreaDialog.setDcmCommander(dcmCommander);

				// 0 is the JFace OK return code; cancelling leaves the entity and table untouched.
				if(dcmFindEntityTitleAreaDialog.open() == 0){
					String entityName = dcmFindEntityTitleAreaDialog.getSelectedEntityName();
					// A null name keeps the previous selectedEntityId, and the table below is then
					// rebuilt from that earlier id.
					if(entityName != null){
						selectedEntityId = dcmFindEntityTitleAreaDialog.getSelectedEntityId();
						entityText.setText(entityName);
					}

					// Rebuilds the priority table from the chosen entity's children, each row
					// starting at MEDIUM.
					showEntitiesItem(dcmCommander.getDcmView().getNodeManager().getChildren(selectedEntityId));
				}
			}
		});

		final Label	thresholdLabel = new Label(composite, SWT.NONE);
		thresholdLabel.setLayoutData(new GridData());
		thresholdLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.thresholdLabel.text"));

		thresholdText = new Text(composite, SWT.BORDER);
		thresholdText.setLayoutData(new GridData());
		// savePolicy parses this text with Integer.valueOf, so content that is not a valid int
		// throws there and the save fails.
		thresholdText.addVerifyListener(Application.DigitalVerifyListener);

		thresholdUnitLabel = new Label(composite, SWT.NONE);
		thresholdUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

		final Label	reserveBudgetLabel = new Label(composite, SWT.NONE);
		reserveBudgetLabel.setLayoutData(new GridData());
		reserveBudgetLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.reserveBudgetLabel.text"));

		reserveBudgetText = new Text(composite, SWT.BORDER);
		reserveBudgetText.setLayoutData(new GridData());
		// Parsed the same way as the threshold in savePolicy.
		reserveBudgetText.addVerifyListener(Application.DigitalVerifyListener);

		reserveBudgetUnitLabel = new Label(composite, SWT.NONE);
		reserveBudgetUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		reserveBudgetUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

		final Label powerLimitMayWrongLabel = new Label(composite, SWT.NONE);
		powerLimitMayWrongLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,3 , 1));
		powerLimitMayWrongLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.message.powerLimitMayWrong"));

		// One row per child entity of the target. Rows are sent as priorities only while the table
		// is enabled, which policyTypeComboChange allows only for the custom power limit type.
		nodesPriorityTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		nodesPriorityTable.setLinesVisible(true);
		nodesPriorityTable.setHeaderVisible(true);
		nodesPriorityTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		for(int i = 0; i < tableColumns.length; i++){
			TableColumn column = new TableColumn(nodesPriorityTable, SWT.NONE);
			column.setText(tableColumns[i]);
			column.setWidth(tableColumnsWidth[i]);
			// Clicking any header sorts the table through the shared listener from DcmServerView.
			column.addListener(SWT.Selection, DcmServerView.getSortListener(nodesPriorityTable));
		}
		// Initial sort indicator is the name column, ascending.
		nodesPriorityTable.setSortColumn(nodesPriorityTable.getColumn(1));
		nodesPriorityTable.setSortDirection(SWT.UP);

		nodesPriorityTable.addMouseListener(new MouseAdapter(){

			// Opens a priority combo over the clicked cell, but only when the click lands in
			// column 2.
			public void mouseDown(MouseEvent event) {
				final Point point = new Point(event.x, event.y);
				Table table = (Table)event.widget;
				final TableItem item = table.getItem(point);
				if (item == null)
					return;

				// Stays -1 when the point is in no cell; if cell bounds overlapped, the last
				// matching index would win.
				int column = -1;
				for (int i = 0; i < table.getColumnCount(); i++) {
					Rectangle rect = item.getBounds(i);
					if (rect.contains(point))
						column = i;
				}
				
				// only the priority column is editable
				if(column != 2)
					return;
				
				
				// The combo is editable. Text that matches none of the four levels is written to
				// the cell as typed, and savePolicy then sets no priority for that row.
				final Combo combo = new Combo(nodesPriorityTable, SWT.NONE);
				combo.setItems(new String[] {
						PriorityLevel.LOW.value(),
						PriorityLevel.MEDIUM.value(),
						PriorityLevel.HIGH.value(),
						PriorityLevel.CRITICAL.value()});
				// Starts from the cell's current level, so closing without a change writes the
				// same text back.
				combo.setText(item.getText(2));

				final TableEditor editor = new TableEditor(nodesPriorityTable);
				// grabHorizontal stretches the combo to the full column width.
				editor.grabHorizontal = true;
				editor.setEditor(combo, item, 2);

				// The chosen value reaches the cell only on FocusOut; the combo is disposed there,
				// so each click creates a fresh one.
				Listener listener = new Listener() {
					public void handleEvent(final Event event) {
						switch (event.type) {
						case SWT.FocusOut:
							item.setText(2, combo.getText());
							combo.dispose();
							break;
						default:
							break;
						}
					}
				};
				combo.addListener(SWT.FocusOut, listener);

				// Focus is needed so that leaving the combo produces the FocusOut that commits the
				// value.
				combo.setFocus();
			}
		});

		final CTabItem scheduleTabItem = new CTabItem(tabFolder, SWT.NONE);
		scheduleTabItem.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.scheduleTabItem.text"));

		final Composite scheduleComposite = new Composite(tabFolder, SWT.NONE);
		scheduleComposite.setLayout(new GridLayout());
		scheduleTabItem.setControl(scheduleComposite);

		permanentPolicyButton = new Button(scheduleComposite, SWT.CHECK);
		// Checked by default, matching the disabled state given to every schedule control below.
		permanentPolicyButton.setSelection(true);
		permanentPolicyButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.permanentPolicyButton.text"));

		scheduleGroup = new Group(scheduleComposite, SWT.NONE);
		scheduleGroup.setEnabled(false);
		scheduleGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout scheduleGroup_layout = new GridLayout();
		scheduleGroup_layout.numColumns = 4;
		scheduleGroup.setLayout(scheduleGroup_layout);

		// Toggling the checkbox by the user fires this listener; showPolicyData calls
		// permanentSelect directly, because setSelection from code sends no Selection event.
		permanentPolicyButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				permanentSelect(permanentPolicyButton.getSelection());
			}
		});

		// Start, end and daily-window rows each pair a checkbox with controls that it enables;
		// permanentSelect restores that pairing when the schedule is unlocked.
		startDateButton = new Button(scheduleGroup, SWT.CHECK);
		startDateButton.setEnabled(false);
		startDateButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.startDateButton.text"));

		startDateDateTime = new DateTime(scheduleGroup, SWT.NONE);
		startDateDateTime.setEnabled(false);
		startDateDateTime.setLayoutData(new GridData());
		// Empty labels fill the third grid column so the time control lands in the fourth of the
		// group's four columns.
		new Label(scheduleGroup, SWT.NONE);
		final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
		startCalendarTip.setCoWorkDateTime(startDateDateTime);
		// Clicking the date control shows the calendar tip to its left, tied to this same
		// DateTime.
		startDateDateTime.addMouseListener(new MouseAdapter() { 
			public void mouseDown(MouseEvent event) {
				startCalendarTip.show(SWT.LEFT); 
			}
		});

		startTimeDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		startTimeDateTime.setEnabled(false);

		// The checkbox enables or disables the date and the time together; savePolicy reads both
		// only while it is checked.
		startDateButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Boolean buttonSelection = startDateButton.getSelection();

				startDateDateTime.setEnabled(buttonSelection);
				startTimeDateTime.setEnabled(buttonSelection);
			}
		});

		endDateButton = new Button(scheduleGroup, SWT.CHECK);
		endDateButton.setEnabled(false);
		endDateButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.endDateButton.text"));

		endDateDateTime = new DateTime(scheduleGroup, SWT.NONE);
		endDateDateTime.setEnabled(false);
		new Label(scheduleGroup, SWT.NONE);
		final CalendarTip endCalendarTip = new CalendarTip(endDateDateTime);
		endCalendarTip.setCoWorkDateTime(endDateDateTime);
		endDateDateTime.addMouseListener(new MouseAdapter() { 
			public void mouseDown(MouseEvent event) {
				endCalendarTip.show(SWT.LEFT); 
			}
		});

		endTimeDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		endTimeDateTime.setEnabled(false);

		endDateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				Boolean buttonSelection = endDateButton.getSelection();
				endDateDateTime.setEnabled(buttonSelection);
				endTimeDateTime.setEnabled(buttonSelection);
			}
		});

		// Turns on the daily window whose start and end savePolicy stores as minutes after
		// midnight.
		applyButton = new Button(scheduleGroup, SWT.CHECK);
		applyButton.setEnabled(false);
		applyButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.applyButton.text"));

		applyStartDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		applyStartDateTime.setEnabled(false);

		final Label toLabel = new Label(scheduleGroup, SWT.NONE);
		toLabel.setText("~");

		applyEndDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		applyEndDateTime.setEnabled(false);

		applyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				Boolean buttonSelection = applyButton.getSelection();
				applyStartDateTime.setEnabled(buttonSelection);
				toLabel.setEnabled(buttonSelection);
				applyEndDateTime.setEnabled(buttonSelection);
			}
		});

		// Spans all four columns of the schedule group and lays the seven day boxes out three per
		// row.
		final Group daysGroup = new Group(scheduleGroup, SWT.NONE);
		daysGroup.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.daysGroup.text"));
		daysGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		daysGroup.setLayout(gridLayout);

		// All days start ticked, which matches the seven-day list that savePolicy writes for a
		// permanent policy.
		sundayButton = new Button(daysGroup, SWT.CHECK);
		sundayButton.setEnabled(false);
		sundayButton.setSelection(true);
		sundayButton.setText(Application.MESSAGES.getString("common.sunday"));

		mondayButton = new Button(daysGroup, SWT.CHECK);
		mondayButton.setEnabled(false);
		mondayButton.setSelection(true);
		mondayButton.setText(Application.MESSAGES.getString("common.monday"));

		tuesdayButton = new Button(daysGroup, SWT.CHECK);
		tuesdayButton.setEnabled(false);
		tuesdayButton.setSelection(true);
		tuesdayButton.setText(Application.MESSAGES.getString("common.tuesday"));

		wednesdayButton = new Button(daysGroup, SWT.CHECK);
		wednesdayButton.setEnabled(false);
		wednesdayButton.setSelection(true);
		wednesdayButton.setText(Application.MESSAGES.getString("common.wednesday"));

		thursdayButton = new Button(daysGroup, SWT.CHECK);
		thursdayButton.setEnabled(false);
		thursdayButton.setSelection(true);
		thursdayButton.setText(Application.MESSAGES.getString("common.thursday"));

		fridayButton = new Button(daysGroup, SWT.CHECK);
		fridayButton.setEnabled(false);
		fridayButton.setSelection(true);
		fridayButton.setText(Application.MESSAGES.getString("common.friday"));

		saturdayButton = new Button(daysGroup, SWT.CHECK);
		saturdayButton.setEnabled(false);
		saturdayButton.setSelection(true);
		saturdayButton.setText(Application.MESSAGES.getString("common.saturday"));
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Returns false if the entity is a DcmNode whose parsed swExpired is 1, or if any descendant
	 * of an enclosure or group is such a node (checked recursively). It returns true otherwise,
	 * including for other types and for a container with no children list. A parse failure is
	 * reported and the node's current swExpired is still read.
	 */
	private boolean checkSwProductKey(INode entity){
		long swExpired = 0;

		if(entity instanceof DcmNode){
			DcmNode node = (DcmNode)entity;
			try {
				node.parseCustomizedInfo();
			} catch (final Exception e) {
				Application.handleException(null, e);
			}
			swExpired = node.getSwExpired();

			if(swExpired == 1)
				return false;

		}else if(entity instanceof DcmEnclosure || entity instanceof DcmGroup){
			List<INode> children = dcmCommander.getDcmView().getNodeManager().getChildren(entity.getId());

			if(children == null)
				return true;

			for(INode child : children){
				if(!checkSwProductKey(child))
					return false;
			}
		}
		return true;
	}

	/**
	 * Removes the policy this composite created, if any. It resets newPolicyId to 0 so a second
	 * call does nothing.
	 */
	private void deletePolicy() {
		if(newPolicyId == 0)
			return;

		Application.progressHandleException(new IRunnableWithProgress(){
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmPolicyDataComposite.progressMonitor.deletePolicy"),
						IProgressMonitor.UNKNOWN);
				// Points the wait helper at this monitor before the commander call, as the other
				// runnables here do.
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				dcmCommander.removePolicy(newPolicyId, false);
				newPolicyId = 0;

				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}

	/**
	 * Returns true if the entity is a DcmNode whose swExpired is 0 or 1, or if any descendant of
	 * an enclosure or group is such a node, checked recursively. It returns false for other types
	 * and for a container with no children list.
	 */
	private boolean existGrantley(INode entity){
		long swExpired = 0;

		if(entity instanceof DcmNode){
			DcmNode dcmnode = (DcmNode)entity;
			try {
				dcmnode.parseCustomizedInfo();
			} catch (final Exception e) {
				Application.handleException(null, e);
			}
			swExpired = dcmnode.getSwExpired();

			if(swExpired == 0 || swExpired == 1)
				return true;

		}else if(entity instanceof DcmEnclosure || entity instanceof DcmGroup){
			List<INode> children = dcmCommander.getDcmView().getNodeManager().getChildren(entity.getId());

			if(children == null)
				return false;

			for(INode child : children){
				if(existGrantley(child))
					return true;
			}
		}
		return false;
	}

	public boolean isCanOpen() {
		return canOpen;
	}

	/**
	 * Decides whether a policy may be saved on the entity. A node with swExpired 0 passes, 1
	 * fails, and any other value defers to the license-limit check. For a group with children
	 * valued 0 and 1, existGrantley is true and checkSwProductKey is false, so it fails. A group
	 * whose only child is valued 5 goes to the license-limit check. Null and other types pass.
	 */
	private boolean isCanSavePolicy (INode entity){
		if(entity instanceof DcmNode){
			final DcmNode node = (DcmNode)entity;

			try {
				node.parseCustomizedInfo();
			} catch (final Exception e) {
				Application.handleException(null, e);
			}
			final long swExpired = node.getSwExpired();

			if(swExpired == 0)
				return true;
			if(swExpired == 1)
				return false;

			return !Application.overLicenseLimitPolicyNodes(dcmCommander);

		}else if(entity instanceof DcmEnclosure || entity instanceof DcmGroup){
			if(existGrantley(entity))
				return checkSwProductKey(entity);

			return !Application.overLicenseLimitPolicyNodes(dcmCommander);
		}

		return true;
	}

	/**
	 * Given true, it disables every schedule control. Given false, it enables the three checkboxes
	 * and the days, and enables each date or time pair only if its checkbox is already ticked.
	 * Checkbox selections themselves are never changed here.
	 */
	public void permanentSelect(boolean select){
		scheduleGroup.setEnabled(!select);
		startDateButton.setEnabled(!select);

		if(!select){
			boolean startSelect = startDateButton.getSelection();
			startDateDateTime.setEnabled(startSelect);
			startTimeDateTime.setEnabled(startSelect);
		}else{
			startDateDateTime.setEnabled(false);
			startTimeDateTime.setEnabled(false);
		}

		endDateButton.setEnabled(!select);
		if(!select){
			boolean endSelect = endDateButton.getSelection();
			endDateDateTime.setEnabled(endSelect);
			endTimeDateTime.setEnabled(endSelect);
		}else{
			endDateDateTime.setEnabled(false);
			endTimeDateTime.setEnabled(false);
		}

		applyButton.setEnabled(!select);
		if(!select){
			boolean applySelect = applyButton.getSelection();
			applyStartDateTime.setEnabled(applySelect);
			applyEndDateTime.setEnabled(applySelect);
		}else{
			applyStartDateTime.setEnabled(false);
			applyEndDateTime.setEnabled(false);
		}

		sundayButton.setEnabled(!select);
		mondayButton.setEnabled(!select);
		tuesdayButton.setEnabled(!select);
		wednesdayButton.setEnabled(!select);
		thursdayButton.setEnabled(!select);
		fridayButton.setEnabled(!select);
		saturdayButton.setEnabled(!select);
	}

	/**
	 * Resets both unit labels to watts, then sets text and enabled state per type. A type string
	 * outside the listed ones only gets the unit reset and keeps the current field contents and
	 * states.
	 */
	private void policyTypeComboChange(String policyType){
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));
		reserveBudgetUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

		// The custom limit is the only type that leaves both fields free and enables the priority
		// table, so it is the only one whose priorities savePolicy sends.
		if(policyType.equals(PolicyType.CUSTOM_PWR_LIMIT.value())){
			thresholdText.setText("");
			thresholdText.setEnabled(true);
			reserveBudgetText.setText("");
			reserveBudgetText.setEnabled(true);
			nodesPriorityTable.setEnabled(true);
		}else if(policyType.equals(PolicyType.MIN_PWR.value())){
			thresholdText.setText("0");
			thresholdText.setEnabled(false);
			reserveBudgetText.setText("0");
			reserveBudgetText.setEnabled(false);
			nodesPriorityTable.setEnabled(false);
		}else if(policyType.equals(PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER.value())){
			thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.centigrade"));
			reserveBudgetUnitLabel.setText(Application.MESSAGES.getString("unit.centigrade"));
			thresholdText.setText("");
			thresholdText.setEnabled(true);
			reserveBudgetText.setText("0");
			reserveBudgetText.setEnabled(false);
			nodesPriorityTable.setEnabled(false);
		}else if(policyType.equals(PolicyType.STATIC_PWR_LIMIT.value()) || 
				policyType.equals(PolicyType.CPU_PWR_LIMIT.value())   ||
				policyType.equals(PolicyType.MEM_PWR_LIMIT.value())   ||
				policyType.equals(PolicyType.PWR_EFFICIENT.value())   ||
				policyType.equals(PolicyType.MIC_PWR_LIMIT.value())   ){
			thresholdText.setText("");
			thresholdText.setEnabled(true);
			reserveBudgetText.setText("0");
			reserveBudgetText.setEnabled(false);
			nodesPriorityTable.setEnabled(false);
		}

		// Relayout so the unit labels resize when their text switches between watts and degrees.
		thresholdUnitLabel.getParent().layout();
	}

	/**
	 * If a create or copy fails partway, for example after setPolicy has returned an id, the catch
	 * removes that policy before rethrowing. Failures before any create leave newPolicyId at 0, so
	 * nothing is deleted.
	 */
	public void save() throws Exception{
		try{
			savePolicy();
		}catch(final Exception e){
			if(action == 0 || action == 1)
				deletePolicy();
			throw e;
		}
	}

	/**
	 * Validates the form, builds a new DcmPolicy from every widget, then runs the commander calls
	 * in one progress runnable. Any exception thrown here reaches save.
	 */
	private void savePolicy () throws Exception{
		// Checks run in order, and the first empty field determines the message.
		if(entityText.getText().length() == 0) 
			throw new Exception (Application.MESSAGES.getString("DcmPolicyDataComposite.exception.emptyEntity"));
		if(thresholdText.getText().length() == 0) 
			throw new Exception (Application.MESSAGES.getString("DcmPolicyDataComposite.exception.emptyThreshold"));
		if(reserveBudgetText.getText().length() == 0) 
			throw new Exception (Application.MESSAGES.getString("DcmPolicyDataComposite.exception.emptyReserveBudget"));

		// The license check uses the currently selected entity; if the node manager returns null,
		// isCanSavePolicy lets the save through.
		if(!isCanSavePolicy(dcmCommander.getDcmView().getNodeManager().getNode(selectedEntityId)))
			throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));

		final DcmPolicy policyData = new DcmPolicy();

		PolicyType policyType = null;

		// Combo text is mapped back to the enum; text matching no listed value leaves policyType
		// null.
		final String tempString = policyTypeCombo.getText();
		if(tempString.equals(PolicyType.MIN_PWR.value())) 
			policyType = PolicyType.MIN_PWR;
		else if(tempString.equals(PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER.value())) 
			policyType = PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER;
		else if(tempString.equals(PolicyType.CUSTOM_PWR_LIMIT.value()))
			policyType = PolicyType.CUSTOM_PWR_LIMIT;
		else if(tempString.equals(PolicyType.STATIC_PWR_LIMIT.value()))
			policyType = PolicyType.STATIC_PWR_LIMIT;
		else if(tempString.equals(PolicyType.CPU_PWR_LIMIT.value()))
			policyType = PolicyType.CPU_PWR_LIMIT;
		else if(tempString.equals(PolicyType.MEM_PWR_LIMIT.value()))
			policyType = PolicyType.MEM_PWR_LIMIT;
		else if(tempString.equals(PolicyType.PWR_EFFICIENT.value()))
			policyType = PolicyType.PWR_EFFICIENT;
		else if(tempString.equals(PolicyType.MIC_PWR_LIMIT.value()))
			policyType = PolicyType.MIC_PWR_LIMIT;

		policyData.setPolicyDescription(descriptionText.getText());
		policyData.setPolicyType(policyType);
		policyData.setEntityId(selectedEntityId);
		// For example "250" becomes 250; text beyond int range, such as "99999999999", throws
		// NumberFormatException and fails the save.
		policyData.setThreshold(Integer.valueOf(thresholdText.getText()));
		policyData.setReserveBudget(Integer.valueOf(reserveBudgetText.getText()));

		policyData.setUpdatePriorityLists(false);
		// Priority rows are sent only while the table is enabled, and the update flag tells the
		// receiver whether the list is meaningful.
		if(nodesPriorityTable.getEnabled()){
			final TableItem[] tableItems = nodesPriorityTable.getItems();
			final List<EntityPriority> entityPriorities = policyData.getPriorityList();

			for(int i = 0; i < tableItems.length; i++){
				
				final TableItem tableItem = tableItems[i];
				final String priorityLevel = tableItem.getText(2);
				final EntityPriority entityPriority = new EntityPriority();
				// Column 0 holds the id written as text by showEntitiesItem or showPolicyData.
				entityPriority.setEntityId(Integer.valueOf(tableItem.getText(0)));
				if(priorityLevel.equals(PriorityLevel.LOW.value()))
					entityPriority.setPriority(PriorityLevel.LOW);
				else if(priorityLevel.equals(PriorityLevel.MEDIUM.value()))
					entityPriority.setPriority(PriorityLevel.MEDIUM);
				else if(priorityLevel.equals(PriorityLevel.HIGH.value()))
					entityPriority.setPriority(PriorityLevel.HIGH);
				else if(priorityLevel.equals(PriorityLevel.CRITICAL.value()))
					entityPriority.setPriority(PriorityLevel.CRITICAL);
				
				entityPriorities.add(entityPriority);
			}
			policyData.setUpdatePriorityLists(true);
		}

		// Both calendars start at now. The six-argument set below overwrites year through second
		// but keeps the current millisecond field.
		final Calendar startDate = Calendar.getInstance();
		final Calendar endDate = Calendar.getInstance();
		if(!permanentPolicyButton.getSelection()){
			// With both bounds chosen, start must be strictly earlier: a start of 10:00 and an end
			// of 10:00 on the same day throws the date error. DateTime months are zero-based like
			// Calendar months, so they pass straight through.
			if (startDateButton.getSelection() && endDateButton.getSelection()){
				startDate.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), 0);
				endDate.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), 0);
				if(startDate.getTimeInMillis() >= endDate.getTimeInMillis())
					throw new Exception (Application.MESSAGES.getString("DcmPolicyDataComposite.exception.dateFault"));

				policyData.setStartTime(CalendarUtility.calendarToXMLGregorianCalendar(startDate));
				policyData.setEndTime(CalendarUtility.calendarToXMLGregorianCalendar(endDate));
			}
			else if (startDateButton.getSelection()){
				startDate.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), 0);
				policyData.setStartTime(CalendarUtility.calendarToXMLGregorianCalendar(startDate));
			}
			else if (endDateButton.getSelection()){
				endDate.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), 0);
				policyData.setEndTime(CalendarUtility.calendarToXMLGregorianCalendar(endDate));
			}

			if (applyButton.getSelection()){
				final int applyStartTimeHours = applyStartDateTime.getHours();
				final int applyStartTimeMinutes = applyStartDateTime.getMinutes();
				final int applyEndTimeHours = applyEndDateTime.getHours();
				final int applyEndTimeMinutes = applyEndDateTime.getMinutes();

				final Calendar applyStartTime = Calendar.getInstance();
				final Calendar applyEndTime = Calendar.getInstance();
				applyStartTime.set(Calendar.HOUR_OF_DAY, applyStartTimeHours);
				applyStartTime.set(Calendar.MINUTE, applyStartTimeMinutes);
				applyEndTime.set(Calendar.HOUR_OF_DAY, applyEndTimeHours);
				applyEndTime.set(Calendar.MINUTE, applyEndTimeMinutes);

				// Stored as minutes after midnight: 08:30 gives 8*60+30 = 510 and 17:45 gives
				// 1065. showPolicyData reverses this with /60 and %60.
				policyData.setStartHour(applyStartTimeHours * 60 + applyStartTimeMinutes);
				policyData.setEndHour(applyEndTimeHours * 60 + applyEndTimeMinutes);
			}else {
				// -1 marks "no daily window". showPolicyData does not restore a window unless both
				// values are zero or greater.
				policyData.setStartHour(-1);
				policyData.setEndHour(-1);
			}

			// Only ticked days are added, in week order; with none ticked the list stays empty.
			final List<Day> daysList = policyData.getDays();
			if(sundayButton.getSelection()) 
				daysList.add(Day.SUNDAY);
			if(mondayButton.getSelection()) 
				daysList.add(Day.MONDAY);
			if(tuesdayButton.getSelection()) 
				daysList.add(Day.TUESDAY);
			if(wednesdayButton.getSelection()) 
				daysList.add(Day.WEDNESDAY);
			if(thursdayButton.getSelection()) 
				daysList.add(Day.THURSDAY);
			if(fridayButton.getSelection()) 
				daysList.add(Day.FRIDAY);
			if(saturdayButton.getSelection()) 
				daysList.add(Day.SATURDAY);
		}
		else{
			// A permanent policy has no start or end time, a window of -1 and all seven days.
			// showPolicyData recognises exactly this combination and keeps the permanent checkbox
			// ticked.
			policyData.setStartHour(-1);
			policyData.setEndHour(-1);

			final List<Day> daysList = policyData.getDays();
			daysList.add(Day.SUNDAY);
			daysList.add(Day.MONDAY);
			daysList.add(Day.TUESDAY);
			daysList.add(Day.WEDNESDAY);
			daysList.add(Day.THURSDAY);
			daysList.add(Day.FRIDAY);
			daysList.add(Day.SATURDAY);
		}

		enabledButtonSelected = policyEnabledButton.getSelection();

		// Runs create-or-update, then scheduling, then the state change, then an entity refresh;
		// the steps depend on the id set in the first step.
		Application.progress(new IRunnableWithProgress(){
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmPolicyDataComposite.exception.savePolicy"), 
						IProgressMonitor.UNKNOWN);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				DcmView.getShareDcmPack();
				// Action 2 updates the stored policy. Any other action creates one and records its
				// id in newPolicyId, so save's catch can remove it, and in policyId.
				if(action == 2){
					policyData.setId(policyId);
					dcmCommander.updatePolicy(policyData,false);
				}else{
					newPolicyId = dcmCommander.setPolicy(policyData, false);
					policyData.setId(newPolicyId);
					policyId = newPolicyId;
				}

				// Scheduling follows the create or update so that policyData carries the policy
				// id.
				dcmCommander.schedulePolicy(policyData, false);

				// For a copy whose source was enabled, the checkbox state is always sent.
				// Otherwise it is sent only when it differs from the loaded state: for a new
				// policy (policyState false), ticking Enabled sends true and leaving it unticked
				// sends nothing.
				if(action == 1 && policyState){
					policyData.setEnable(enabledButtonSelected);
					dcmCommander.setPolicyState(policyData, false);
				}else if(policyState != enabledButtonSelected){
					policyData.setEnable(enabledButtonSelected);
					dcmCommander.setPolicyState(policyData, false);
				}

				// Reloads the entity list through the commander after the changes.
				dcmCommander.getEntities(-1, null, false);

				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}

	/**
	 * Stores the action. Actions 1 and 2 also store the policy id and then fall into the load
	 * shared with action 0. Other values store the action but load nothing.
	 */
	public void setAction(int action, int policyId){
		this.action = action;

		switch(action){
		case 1:
		case 2:
			this.policyId = policyId;
			// falls through
		case 0:
			showPolicyData(policyId);
			break;
		default:
			break;
		}
	}

	/**
	 * The commander's wait helper must be an NMViewWaitDcm; any other type throws
	 * ClassCastException here.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		nMViewWaitDcm = (NMViewWaitDcm)dcmCommander.getGuiWaitDcm();
	}

	/**
	 * Rebuilds the priority table on the UI thread via syncExec, with every row at MEDIUM, then
	 * sorts it. getText() returns the first column, so the row whose id matches the previously
	 * selected id is selected again.
	 */
	private void showEntitiesItem(final List<INode> entities){
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run() {
				String selectedItemText = "";
				if(nodesPriorityTable.getSelectionCount() != 0)
					selectedItemText = nodesPriorityTable.getSelection()[0].getText();
					

				// Removes all rows; a null list leaves the table empty.
				nodesPriorityTable.setItemCount(0);
				if(entities == null)
					return;

				for(int i = 0; i < entities.size(); i++){
					final INode entity = entities.get(i);
					final TableItem tableItem = new TableItem(nodesPriorityTable, i);

					tableItem.setText(0, String.valueOf(entity.getId()));
					tableItem.setText(1, entity.getName());
					tableItem.setText(2, PriorityLevel.MEDIUM.value());

					if(tableItem.getText().equals(selectedItemText))
						nodesPriorityTable.setSelection(tableItem);
				}

				DcmServerView.sortTable(nodesPriorityTable);
			}
		});
	}

	/**
	 * Under action 0, the method fills the entity from the view's selection and, for a container,
	 * lists its children; a single node stops before any table work. Under actions 1 and 2, it
	 * loads the policy in a runnable, then copies it into every widget on the calling thread.
	 */
	private void showPolicyData(int policyId){
		if(action == 0){
			INode entity = dcmCommander.getDcmView().getSelectedEntity();
			if(entity == null)
				return;

			selectedEntityId = (int) entity.getId();
			entityText.setText(entity.getName());

			// Action 0 never assigns policyData, so unless an earlier load set it, the method ends
			// at the null check after the runnable.
			if(entity instanceof DcmNode)
				return;
		}

		Application.progressHandleException(new IRunnableWithProgress(){
			@Override
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmPolicyDataComposite.progressMonitor.getPolicy"),
						IProgressMonitor.UNKNOWN);
				
				if(action == 0){
					showEntitiesItem(dcmCommander.getDcmView().getNodeManager().getChildren(selectedEntityId));
					return;
				}

				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				// A null result stops both the runnable and, through the check after it, the form
				// fill.
				policyData = dcmCommander.getPolicy(policyId, false);
				if(policyData == null)
					return;

				if(action == 2){
					canOpen = true;
					// Under action 2, a failed license check shows the message, sets canOpen false
					// and leaves the form unfilled.
					if(!isCanSavePolicy(dcmCommander.getDcmView().getNodeManager().getNode(policyData.getEntityId()))){
						Application.messageDialog(2,
								Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"), null);
						canOpen = false;
						return;
					}
				}

				final INode entity = dcmCommander.getDcmView().getNodeManager().getNode(policyData.getEntityId());

				// A missing entity also yields an empty list, so the table gets no rows.
				if(entity != null && !(entity instanceof DcmNode))
					entities = dcmCommander.getDcmView().getNodeManager().getChildren(policyData.getEntityId());
				else
					entities = new ArrayList<INode>();

				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});

		if(policyData == null)
			return;

		if(action == 2){
			if(!canOpen)
				return;

			// An update keeps its type and entity; only the other fields stay editable.
			policyTypeCombo.setEnabled(false);
			entityText.setEnabled(false);
			selectEntityButton.setEnabled(false);
		}

		if(action == 1){
			Calendar nowTime = Calendar.getInstance();

			// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9:05:07
			// appears as 9:5:7.
			descriptionText.setText(policyData.getPolicyDescription() + 
					"(copy on " + 
					nowTime.get(Calendar.YEAR) + "/" + 
					(nowTime.get(Calendar.MONTH)+1) + "/" + 
					nowTime.get(Calendar.DATE) + " " + 
					nowTime.get(Calendar.HOUR_OF_DAY) + ":" + 
					nowTime.get(Calendar.MINUTE) + ":" + 
					nowTime.get(Calendar.SECOND) + ")");
		}else
			descriptionText.setText(policyData.getPolicyDescription());

		policyTypeCombo.setText(policyData.getPolicyType().value());
		// policyTypeComboChange clears the threshold and reserve fields, so the stored values must
		// be written after it, as below.
		policyTypeComboChange(policyTypeCombo.getText());

		// If the entity is no longer found, entityText keeps its previous text while the id still
		// comes from the policy.
		selectedEntityId = policyData.getEntityId();
		INode policyEntity = dcmCommander.getDcmView().getNodeManager().getNode(policyData.getEntityId());
		if (policyEntity != null)
			entityText.setText(policyEntity.getName());
		thresholdText.setText(String.valueOf(policyData.getThreshold()));
		reserveBudgetText.setText(String.valueOf(policyData.getReserveBudget()));

		// Remembered so the save runnable sends a state change only when needed.
		policyState = policyData.isEnable();
		policyEnabledButton.setSelection(policyState);

		List<EntityPriority> priorityList = policyData.getPriorityList();

		if(entities != null){
			for(int i = 0; i < entities.size(); i++){
				final INode aEntity = entities.get(i);
				final long entityId = aEntity.getId();
				final TableItem tableItem = new TableItem(nodesPriorityTable, i);

				tableItem.setText(0, String.valueOf(entityId));
				tableItem.setText(1, aEntity.getName());
				tableItem.setText(2, PriorityLevel.MEDIUM.value());

				// Rows default to MEDIUM, and a matching priority entry overrides that; if several
				// entries match, the last one wins.
				for(EntityPriority entityPriority : priorityList)
					if(entityId == entityPriority.getEntityId())
						tableItem.setText(2, entityPriority.getPriority().value());
			}

			DcmServerView.sortTable(nodesPriorityTable);
		}

		final int startHour = policyData.getStartHour();
		final int endHour = policyData.getEndHour();
		final List<Day> days = policyData.getDays();

		// Stays true only if the policy has no start time, no end time, no window with both values
		// at least 0, and a day list that is null or has exactly seven entries.
		boolean permanent = true;

		if(policyData.getStartTime() != null){
			final Calendar startDate = policyData.getStartTime().toGregorianCalendar();

			startDateButton.setSelection(true);
			startDateDateTime.setEnabled(true);
			startTimeDateTime.setEnabled(true);
			startDateDateTime.setDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
			startTimeDateTime.setTime(startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE), startDate.get(Calendar.SECOND));

			permanent = false;
		}

		if(policyData.getEndTime() != null){
			final Calendar endDate = policyData.getEndTime().toGregorianCalendar();

			endDateButton.setSelection(true);
			endDateDateTime.setEnabled(true);
			endTimeDateTime.setEnabled(true);
			endDateDateTime.setDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));
			endTimeDateTime.setTime(endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE), endDate.get(Calendar.SECOND));

			permanent = false;
		}

		if(startHour >= 0 && endHour >= 0){
			applyButton.setSelection(true);
			applyStartDateTime.setEnabled(true);
			applyEndDateTime.setEnabled(true);
			// 510 minutes becomes 8:30.
			applyStartDateTime.setTime(startHour / 60, startHour % 60, 0);
			applyEndDateTime.setTime(endHour / 60, endHour % 60, 0);

			permanent = false;
		}

		// Every box is cleared first so that only the stored days are ticked; a null list leaves
		// them all cleared without affecting permanent.
		sundayButton.setSelection(false);
		mondayButton.setSelection(false);
		tuesdayButton.setSelection(false);
		wednesdayButton.setSelection(false);
		thursdayButton.setSelection(false);
		fridayButton.setSelection(false);
		saturdayButton.setSelection(false);

		if(days != null){
			for(Day day : days){
				if(day.equals(Day.SUNDAY))
					sundayButton.setSelection(true);
				else if(day.equals(Day.MONDAY))
					mondayButton.setSelection(true);
				else if(day.equals(Day.TUESDAY))
					tuesdayButton.setSelection(true);
				else if(day.equals(Day.WEDNESDAY))
					wednesdayButton.setSelection(true);
				else if(day.equals(Day.THURSDAY))
					thursdayButton.setSelection(true);
				else if(day.equals(Day.FRIDAY))
					fridayButton.setSelection(true);
				else if(day.equals(Day.SATURDAY))
					saturdayButton.setSelection(true);
			}

			if(days.size() != 7)
				permanent = false;
		}
		// A permanent policy keeps the constructor state: the permanent checkbox ticked and the
		// schedule locked.
		if(permanent)
			return;

		permanentPolicyButton.setSelection(false);
		// Called directly because setSelection from code does not fire the checkbox listener. The
		// checkboxes ticked above then enable their own date and time controls.
		permanentSelect(false);
	}
}
