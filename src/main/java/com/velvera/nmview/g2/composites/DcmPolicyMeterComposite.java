/*
 * Builds an SWT panel for composing one power policy and sending it through the commander, with a
 * details tab (description, type, target entity, threshold, reserve budget, per-child priority
 * table) and a schedule tab (permanent flag, start and end date-times, daily window, weekdays).
 * The constructor builds the widgets, takes the commander, wait helper and preselected entity from
 * shared buffer data, and fills the wasted-energy label. The caller then calls setAction, which
 * records the mode and, through showPolicyData, either fills the priority table for the chosen
 * entity or loads a stored policy into the widgets. save then validates the form, builds
 * addPolicyData and creates or updates, schedules and enables the policy. In modes 0 and 1, a
 * policy created by a failed save is removed again. The methods share selectedEntityId, action,
 * policyId and newPolicyId, policyState and policyData.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.EntityPriority;
import com.intel.dcm.intf.wsdl.MetricType;
import com.intel.dcm.intf.wsdl.PolicyType;
import com.intel.dcm.intf.wsdl.PriorityLevel;
import com.intel.dcm.intf.wsdl.PtData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.jutility.util.CalendarUtility;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.DcmPolicyComposite;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.dialogs.DcmFindEntityTitleAreaDialog;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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

public class DcmPolicyMeterComposite extends Composite {

	/**
	 * Header texts by column index: 0 is the entity id, 1 the name, 2 the priority. savePolicy,
	 * showPolicyData, showEntitiesItem and the in-place editor all read and write cells by these
	 * indices.
	 */
	private final String[] tableColumns = new String[] {
			Application.MESSAGES.getString("DcmPolicyDataComposite.tableColumn.id"),
			Application.MESSAGES.getString("DcmPolicyDataComposite.tableColumn.nodeName"),
			Application.MESSAGES.getString("DcmPolicyDataComposite.tableColumn.priority") };
	/**
	 * Paired by index with tableColumns in the constructor loop, so both arrays must keep the same
	 * length.
	 */
	private final int[] tableColumnsWidth = new int[] { 60, 200, 200 };
	/**
	 * Id returned by setPolicy during a save. 0 means no policy was created, so deletePolicy does
	 * nothing; it is reset to 0 after a removal.
	 */
	private int newPolicyId = 0;
	/**
	 * Id of the policy loaded by setAction in modes 1 and 2. Mode 2 saves update this id; after a
	 * create it takes the new id.
	 */
	private int policyId = 0;
	/**
	 * Mode set by setAction. 0 starts from a blank form. 1 loads a stored policy, adds a copy note
	 * to its description and saves it as a new policy. 2 loads a stored policy, locks type and
	 * entity, and updates it in place.
	 */
	private int action = 0;
	/**
	 * Enable flag of the loaded policy. At save it is compared with the checkbox to decide whether
	 * setPolicyState is called.
	 */
	private boolean policyState = false;
	/**
	 * Checkbox value captured before the save runnable starts, so the runnable reads this field
	 * rather than the widget.
	 */
	private boolean enabledButtonSelected = false;
	private DcmCommander dcmCommander;
	/**
	 * Policy fetched by showPolicyData. If the fetch yields null, showPolicyData disposes this
	 * composite.
	 */
	private DcmPolicy policyData;
	/**
	 * Children of the loaded policy's entity, used to build table rows after the fetch runnable.
	 * It is an empty list when that entity is a DcmNode or unknown.
	 */
	private List<INode> entities;
	private Label wastedPowerLabel;
	private NMViewWaitDcm nMViewWaitDcm;
	/**
	 * Set only in mode 2. It is false when the license check fails for the policy's entity, and
	 * then showPolicyData stops before filling the form.
	 */
	private boolean canOpen;
	private Label forecastElectricityLabel;
	/**
	 * Entity taken from the chart settings at construction; may be null. In mode 0 a DcmNode here
	 * skips filling the priority table.
	 */
	private INode selectedEntity;
	/**
	 * Replaced by a new DcmPolicy on each savePolicy call, so its priority and day lists start
	 * empty every time.
	 */
	private DcmPolicy addPolicyData;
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
	 * Layout order matters: every widget is created before the buffer data is read, because
	 * entityText and the wasted-energy label are written at the end.
	 */
	public DcmPolicyMeterComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT);
		tabFolder.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// Selected tabs get a vertical two-color gradient whose first color covers 75 percent of
		// the height.
		tabFolder.setSelectionBackground(new Color[] { new Color(Display.getDefault(), 220, 231, 251),
				new Color(Display.getDefault(), 153, 186, 243) }, new int[] { 75 }, true);

		// Composite-Details
		CTabItem detailsTabItem = new CTabItem(tabFolder, SWT.NONE);
		detailsTabItem.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.detailsTabItem.text"));

		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		detailsTabItem.setControl(composite);

		wastedPowerLabel = new Label(composite, SWT.NONE);
		wastedPowerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		wastedPowerLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));

		policyEnabledButton = new Button(composite, SWT.CHECK);
		policyEnabledButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		policyEnabledButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.policyEnabledButton.text"));
		policyEnabledButton.setSelection(true);

		Label descriptionLabel = new Label(composite, SWT.NONE);
		descriptionLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.descriptionLabel.text"));

		descriptionText = new Text(composite, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Label policyTypeLabel = new Label(composite, SWT.NONE);
		policyTypeLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.policyTypeLabel.text"));

		policyTypeCombo = new Combo(composite, SWT.READ_ONLY);
		policyTypeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		// The item list depends on the micFeature flag. The initial text is the custom power limit
		// type, which policyTypeComboChange also treats as the default case.
		if (Application.micFeature)
			policyTypeCombo.setItems(DcmPolicyComposite.POLICY_TYPES);
		else
			policyTypeCombo.setItems(DcmPolicyComposite.POLICY_TYPES_WITHOUT_MIC);
		policyTypeCombo.setText(PolicyType.CUSTOM_PWR_LIMIT.value());
		policyTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the type resets the threshold and reserve fields and toggles the
				// priority table, as described at policyTypeComboChange.
				policyTypeComboChange(policyTypeCombo.getText());
			}
		});

		Label entityLabel = new Label(composite, SWT.NONE);
		entityLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.entityLabel.text"));

		entityText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		entityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		selectEntityButton = new Button(composite, SWT.NONE);
		selectEntityButton.setLayoutData(new GridData());
		selectEntityButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.selectEntityButton.text"));
		selectEntityButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On OK with a name, records the chosen entity id and shows its name. A null name
				// keeps the previous selectedEntityId.
				DcmFindEntityTitleAreaDialog dcmFindEntityTitleAreaDialog = new DcmFindEntityTitleAreaDialog(
						getShell());
				dcmFindEntityTitleAreaDialog.create();
				dcmFindEntityTitleAreaDialog.setDcmCommander(dcmCommander);
				if (dcmFindEntityTitleAreaDialog.open() == Window.OK) {
					String entityName = dcmFindEntityTitleAreaDialog.getSelectedEntityName();
					if (entityName != null) {
						selectedEntityId = dcmFindEntityTitleAreaDialog.getSelectedEntityId();
						entityText.setText(entityName);
					}
					// Runs on every OK, even when no name came back. It reloads the children of
					// the current entity into the table, refreshes the energy label, and reapplies
					// the type rules so that in mode 0 a DcmNode gets its reserve budget locked at
					// 0.
					showEntitiesItem(dcmCommander.getDcmView().getNodeManager().getChildren(selectedEntityId));
					refreshWastedPowerLabel();
					policyTypeComboChange(policyTypeCombo.getText());
				}
			}
		});

		Label thresholdLabel = new Label(composite, SWT.NONE);
		thresholdLabel.setLayoutData(new GridData());
		thresholdLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.thresholdLabel.text"));

		thresholdText = new Text(composite, SWT.BORDER);
		thresholdText.setLayoutData(new GridData());
		thresholdText.addVerifyListener(Application.DigitalVerifyListener);
		thresholdText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// An empty field clears the forecast and returns before parseInt, which would
				// throw on an empty string.
				if (thresholdText.getText().isEmpty()) {
					forecastElectricityLabel.setText("");
					forecastElectricityLabel.setBackground(null);
					return;
				}

				// Threshold watts times 24 hours gives watt-hours per day, shown in kWh after
				// dividing by 1000. For example, 500 becomes 12000, shown as 12.0.
				float forecastElectricity = (Integer.parseInt(thresholdText.getText()) * 24f);
				forecastElectricityLabel.setText(Application.MESSAGES.getString("DcmPolicyMeterComposite.forecastElectricityLabel")
						+ ": " + String.valueOf(forecastElectricity / 1000f) + " " + DcmChartUtility.KWH_UNIT + "/"
						+ Application.MESSAGES.getString("common.day"));
				forecastElectricityLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
			}
		});

		thresholdUnitLabel = new Label(composite, SWT.NONE);
		thresholdUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

		forecastElectricityLabel = new Label(composite, SWT.NONE);
		forecastElectricityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label reserveBudgetLabel = new Label(composite, SWT.NONE);
		reserveBudgetLabel.setLayoutData(new GridData());
		reserveBudgetLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.reserveBudgetLabel.text"));

		reserveBudgetText = new Text(composite, SWT.BORDER);
		reserveBudgetText.setLayoutData(new GridData());
		reserveBudgetText.addVerifyListener(Application.DigitalVerifyListener);

		reserveBudgetUnitLabel = new Label(composite, SWT.NONE);
		reserveBudgetUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		reserveBudgetUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

		Label powerLimitMayWrongLabel = new Label(composite, SWT.NONE);
		powerLimitMayWrongLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		powerLimitMayWrongLabel.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.message.powerLimitMayWrong"));

		nodesPriorityTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		nodesPriorityTable.setLinesVisible(true);
		nodesPriorityTable.setHeaderVisible(true);
		nodesPriorityTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		// Each header click sorts through the shared sort listener. The table starts sorted by
		// name, ascending.
		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(nodesPriorityTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(nodesPriorityTable));
		}
		nodesPriorityTable.setSortColumn(nodesPriorityTable.getColumn(1));
		nodesPriorityTable.setSortDirection(SWT.UP);
		// In-place priority editor for the table's priority column
		final Combo combo = new Combo(nodesPriorityTable, SWT.NONE);
		combo.setItems(new String[] { PriorityLevel.LOW.value(), PriorityLevel.MEDIUM.value(),
				PriorityLevel.HIGH.value(), PriorityLevel.CRITICAL.value() });
		Listener comboListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.FocusOut:
					// Writes into whichever row is selected when focus leaves. With no selection
					// nothing is written.
					int selectionIndex = nodesPriorityTable.getSelectionIndex();
					if (selectionIndex < 0)
						break;
					TableItem item = nodesPriorityTable.getItems()[selectionIndex];
					item.setText(2, combo.getText());
					break;
				default:
					break;
				}
			}
		};
		combo.addListener(SWT.FocusOut, comboListener);
		combo.setFocus();
		nodesPriorityTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// Uses the table's current selection, not the mouse position. With no selected row
				// no editor is placed.
				int selectionIndex = nodesPriorityTable.getSelectionIndex();
				if (selectionIndex < 0)
					return;
				TableItem item = nodesPriorityTable.getItems()[selectionIndex];
				combo.setText(item.getText(2));
				TableEditor editor = new TableEditor(nodesPriorityTable);
				editor.grabHorizontal = true;
				editor.setEditor(combo, item, 2);
			}
		});
		/*
		 * Composite-Schedule
		 */
		CTabItem scheduleTabItem = new CTabItem(tabFolder, SWT.NONE);
		scheduleTabItem.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.scheduleTabItem.text"));

		Composite scheduleComposite = new Composite(tabFolder, SWT.NONE);
		scheduleComposite.setLayout(new GridLayout());
		scheduleTabItem.setControl(scheduleComposite);

		// Permanent is on by default, so the schedule group and every control inside it start
		// disabled until permanentSelect enables them.
		permanentPolicyButton = new Button(scheduleComposite, SWT.CHECK);
		permanentPolicyButton.setSelection(true);
		permanentPolicyButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.permanentPolicyButton.text"));

		scheduleGroup = new Group(scheduleComposite, SWT.NONE);
		scheduleGroup.setEnabled(false);
		scheduleGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 4;
		scheduleGroup.setLayout(gridLayout_2);

		permanentPolicyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				permanentSelect(permanentPolicyButton.getSelection());
			}
		});

		startDateButton = new Button(scheduleGroup, SWT.CHECK);
		startDateButton.setEnabled(false);
		startDateButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.startDateButton.text"));

		startDateDateTime = new DateTime(scheduleGroup, SWT.NONE);
		startDateDateTime.setEnabled(false);
		startDateDateTime.setLayoutData(new GridData());

		new Label(scheduleGroup, SWT.NONE);

		// The calendar tip is tied to the date widget and pops up to the left on each mouse press.
		final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
		startCalendarTip.setCoWorkDateTime(startDateDateTime);
		startDateDateTime.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				startCalendarTip.show(SWT.LEFT);
			}
		});

		startTimeDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		startTimeDateTime.setEnabled(false);

		startDateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The start checkbox toggles its date and time pickers together. The end and apply
				// checkboxes below follow the same pattern, and apply also toggles the "~" label.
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
			@Override
			public void mouseDown(MouseEvent event) {
				endCalendarTip.show(SWT.LEFT);
			}
		});

		endTimeDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		endTimeDateTime.setEnabled(false);

		endDateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Boolean buttonSelection = endDateButton.getSelection();
				endDateDateTime.setEnabled(buttonSelection);
				endTimeDateTime.setEnabled(buttonSelection);
			}
		});

		applyButton = new Button(scheduleGroup, SWT.CHECK);
		applyButton.setEnabled(false);
		applyButton.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.applyButton.text"));

		applyStartDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		applyStartDateTime.setEnabled(false);

		final Label toLabel = new Label(scheduleGroup, SWT.NONE);
		toLabel.setText("~");

		applyEndDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		applyEndDateTime.setEnabled(false);

		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Boolean buttonSelection = applyButton.getSelection();
				applyStartDateTime.setEnabled(buttonSelection);
				toLabel.setEnabled(buttonSelection);
				applyEndDateTime.setEnabled(buttonSelection);
			}
		});

		Group daysGroup = new Group(scheduleGroup, SWT.NONE);
		daysGroup.setText(Application.MESSAGES.getString("DcmPolicyDataComposite.daysGroup.text"));
		daysGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.numColumns = 3;
		daysGroup.setLayout(gridLayout_3);

		// All seven days start selected but disabled, matching the full week that savePolicy sends
		// for a permanent policy.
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

		// With no preselected entity, selectedEntityId stays 0 and the entity field stays empty.
		// The energy label is still queried with id 0.
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		dcmCommander = dcmBufferData.getDcmCommander();
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		selectedEntity = dcmBufferData.getChartSetting().getSelectedEntity();
		if (selectedEntity != null) {
			selectedEntityId = (int) selectedEntity.getId();
			entityText.setText(selectedEntity.getName());
		}
		refreshWastedPowerLabel();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Target entity for the metric query, the children list, the license check and the saved
	 * policy. It is set from the chart setting, the entity dialog or the loaded policy.
	 */
	private int selectedEntityId;

	/**
	 * Removes the policy created by the last save, if any, in a progress runnable. save calls it
	 * only in modes 0 and 1, so a new policy whose scheduling or state step threw is removed
	 * again.
	 */
	private void deletePolicy() {
		if (newPolicyId == 0)
			return;
		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmPolicyDataComposite.progressMonitor.deletePolicy"), -1);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				dcmCommander.removePolicy(newPolicyId, false);
				// Clearing the id keeps a second call from removing the same policy twice.
				newPolicyId = 0;
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}

	public DcmPolicy getAddPolicyData() {
		return addPolicyData;
	}

	public boolean isCanOpen() {
		return canOpen;
	}

	/**
	 * Enables the schedule controls when select is false and disables them when it is true. When
	 * enabling, each picker pair follows its own checkbox, so an unticked start date keeps its
	 * pickers off.
	 */
	public void permanentSelect(boolean select) {
		scheduleGroup.setEnabled(!select);

		startDateButton.setEnabled(!select);
		if (!select) {
			boolean startSelect = startDateButton.getSelection();
			startDateDateTime.setEnabled(startSelect);
			startTimeDateTime.setEnabled(startSelect);
		} else {
			startDateDateTime.setEnabled(false);
			startTimeDateTime.setEnabled(false);
		}

		endDateButton.setEnabled(!select);
		if (!select) {
			boolean endSelect = endDateButton.getSelection();
			endDateDateTime.setEnabled(endSelect);
			endTimeDateTime.setEnabled(endSelect);
		} else {
			endDateDateTime.setEnabled(false);
			endTimeDateTime.setEnabled(false);
		}

		applyButton.setEnabled(!select);
		if (!select) {
			boolean applySelect = applyButton.getSelection();
			applyStartDateTime.setEnabled(applySelect);
			applyEndDateTime.setEnabled(applySelect);
		} else {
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
	 * Units are reset to watts first, so leaving the inlet-temperature type restores them. Custom
	 * power limit clears both fields and enables the table. In mode 0, a DcmNode target has its
	 * reserve locked at 0; in mode 2 it is only locked, because showPolicyData fills the value
	 * afterwards. Minimum power fixes both fields at 0. The inlet-temperature type switches units
	 * to centigrade. The remaining listed types leave the threshold editable with reserve 0. A
	 * type matching none of these changes only the units.
	 */
	private void policyTypeComboChange(String policyType) {
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));
		reserveBudgetUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));
		if (policyType.equals(PolicyType.CUSTOM_PWR_LIMIT.value())) {
			thresholdText.setText("");
			thresholdText.setEnabled(true);
			reserveBudgetText.setText("");
			reserveBudgetText.setEnabled(true);
			nodesPriorityTable.setEnabled(true);
			// by default, leaf node has 0 reserve budget
			if (action == 0) {
				// Looks up the entity chosen for a new policy. Only a DcmNode triggers the fixed 0
				// reserve.
				INode entity = dcmCommander.getDcmView().getNodeManager().getNode(selectedEntityId);
				if (entity != null && entity instanceof DcmNode) {
					reserveBudgetText.setText("0");
					reserveBudgetText.setEnabled(false);
				}
			} else if (action == 2) {
				INode entity = dcmCommander.getDcmView().getNodeManager().getNode(policyData.getEntityId());
				if (entity != null && entity instanceof DcmNode) {
					reserveBudgetText.setEnabled(false);
				}
			}
		} else if (policyType.equals(PolicyType.MIN_PWR.value())) {
			thresholdText.setText("0");
			thresholdText.setEnabled(false);
			reserveBudgetText.setText("0");
			reserveBudgetText.setEnabled(false);
			nodesPriorityTable.setEnabled(false);
		} else if (policyType.equals(PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER.value())) {
			thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.centigrade"));
			reserveBudgetUnitLabel.setText(Application.MESSAGES.getString("unit.centigrade"));
			thresholdText.setText("");
			thresholdText.setEnabled(true);
			reserveBudgetText.setText("0");
			reserveBudgetText.setEnabled(false);
			nodesPriorityTable.setEnabled(false);
		} else if (policyType.equals(PolicyType.STATIC_PWR_LIMIT.value())
				|| policyType.equals(PolicyType.CPU_PWR_LIMIT.value())
				|| policyType.equals(PolicyType.MEM_PWR_LIMIT.value())
				|| policyType.equals(PolicyType.PWR_EFFICIENT.value())
				|| policyType.equals(PolicyType.MIC_PWR_LIMIT.value())) {
			thresholdText.setText("");
			thresholdText.setEnabled(true);
			reserveBudgetText.setText("0");
			reserveBudgetText.setEnabled(false);
			nodesPriorityTable.setEnabled(false);
		}
		// Lays out the parent again because the unit label text can change width, from watts to
		// centigrade.
		thresholdUnitLabel.getParent().layout();
	}

	/**
	 * Queries two SELF metrics for selectedEntityId from the start of 2000: energy up to now, and
	 * power. It uses the first point of each. Energy divided by 1000 is shown with the kWh unit.
	 * The period in seconds is energy divided by power per second. For example, energy 7200 and
	 * power 100 give 7200 / (100/3600) = 259200 s, shown as 3 days, 72 hours and 4320 minutes.
	 * Each figure is the whole period in that unit, not a breakdown. Only InterruptedException is
	 * caught, and it is logged.
	 */
	private void refreshWastedPowerLabel() {
		try {
			// Get data from 2000/01/01 to now
			Calendar startTime = Calendar.getInstance();
			startTime.set(2000, 0, 1, 0, 0, 0);
			PtData[] ptDatas = dcmCommander.getMetricData(selectedEntityId, MetricType.IT_EQPMNT_ENERGY,
					AggregationLevel.SELF, startTime, Calendar.getInstance(), -1, false);
			int itEqpmntEnergy = ptDatas[0].getValue();
			float degree = itEqpmntEnergy / 1000f;
			ptDatas = dcmCommander.getMetricData(selectedEntityId, MetricType.IT_EQPMNT_PWR, AggregationLevel.SELF,
					startTime, null, -1, false);
			int itEqpmntPwr = ptDatas[0].getValue();
			int aggregationPeriodForNow = (int) (itEqpmntEnergy / (itEqpmntPwr / 3600f));
			wastedPowerLabel.setText(Application.MESSAGES.getString("DcmPolicyMeterComposite.wastedElectricityLabel") + ": " + degree
					+ " " + DcmChartUtility.KWH_UNIT + " (" + (aggregationPeriodForNow / 3600 / 24) + " "
					+ Application.MESSAGES.getString("unit.days") + "/" + (aggregationPeriodForNow / 3600) + " "
					+ Application.MESSAGES.getString("unit.hours") + "/" + (aggregationPeriodForNow / 60) + " "
					+ Application.MESSAGES.getString("unit.minutes") + ")");
		} catch (InterruptedException e) {
			Application.logException(e);
		}
	}

	/**
	 * Any failure in modes 0 and 1 calls deletePolicy, which acts only if setPolicy already
	 * returned an id, and the exception is then rethrown to the caller. Mode 2 never deletes.
	 */
	public void save() throws Exception {
		try {
			savePolicy();
		} catch (Exception e) {
			if (action == 0 || action == 1)
				deletePolicy();
			throw e;
		}
	}

	/**
	 * Checks run in order: entity, threshold, reserve budget, then license, each throwing a
	 * message exception. Only then is the policy built and sent.
	 */
	private void savePolicy() throws Exception {
		if (entityText.getText().length() == 0)
			throw new Exception(Application.MESSAGES.getString("DcmPolicyDataComposite.exception.emptyEntity"));
		if (thresholdText.getText().length() == 0)
			throw new Exception(Application.MESSAGES.getString("DcmPolicyDataComposite.exception.emptyThreshold"));
		if (reserveBudgetText.getText().length() == 0)
			throw new Exception(Application.MESSAGES.getString("DcmPolicyDataComposite.exception.emptyReserveBudget"));

		if (!Application.isCanSavePolicyLicense(dcmCommander,
				dcmCommander.getDcmView().getNodeManager().getNode(selectedEntityId))) {
			throw new Exception(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"));
		}

		addPolicyData = new DcmPolicy();

		// Stays null if the combo text matches none of the listed types.
		PolicyType policyType = null;
		String tempString = policyTypeCombo.getText();
		if (tempString.equals(PolicyType.MIN_PWR.value()))
			policyType = PolicyType.MIN_PWR;
		else if (tempString.equals(PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER.value()))
			policyType = PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER;
		else if (tempString.equals(PolicyType.CUSTOM_PWR_LIMIT.value()))
			policyType = PolicyType.CUSTOM_PWR_LIMIT;
		else if (tempString.equals(PolicyType.STATIC_PWR_LIMIT.value()))
			policyType = PolicyType.STATIC_PWR_LIMIT;
		else if (tempString.equals(PolicyType.CPU_PWR_LIMIT.value()))
			policyType = PolicyType.CPU_PWR_LIMIT;
		else if (tempString.equals(PolicyType.MEM_PWR_LIMIT.value()))
			policyType = PolicyType.MEM_PWR_LIMIT;
		else if (tempString.equals(PolicyType.PWR_EFFICIENT.value()))
			policyType = PolicyType.PWR_EFFICIENT;
		else if (tempString.equals(PolicyType.MIC_PWR_LIMIT.value()))
			policyType = PolicyType.MIC_PWR_LIMIT;

		addPolicyData.setPolicyDescription(descriptionText.getText());
		addPolicyData.setPolicyType(policyType);
		addPolicyData.setEntityId(selectedEntityId);
		// Integer.valueOf throws NumberFormatException on non-numeric text. save treats that like
		// any other failure.
		addPolicyData.setThreshold(Integer.valueOf(thresholdText.getText()));
		addPolicyData.setReserveBudget(Integer.valueOf(reserveBudgetText.getText()));
		// Priorities are sent only while the table is enabled, which depends on the type rules in
		// policyTypeComboChange. A row whose priority text matches no level keeps the
		// EntityPriority default.
		addPolicyData.setUpdatePriorityLists(false);
		if (nodesPriorityTable.getEnabled()) {
			TableItem[] tableItems = nodesPriorityTable.getItems();
			List<EntityPriority> entityPriorities = addPolicyData.getPriorityList();
			for (int i = 0; i < tableItems.length; i++) {
				TableItem tableItem = tableItems[i];
				String priorityLevel = tableItem.getText(2);
				EntityPriority entityPriority = new EntityPriority();
				entityPriority.setEntityId(Integer.valueOf(tableItem.getText(0)));

				if (priorityLevel.equals(PriorityLevel.LOW.value())) {
					entityPriority.setPriority(PriorityLevel.LOW);
				} else if (priorityLevel.equals(PriorityLevel.MEDIUM.value())) {
					entityPriority.setPriority(PriorityLevel.MEDIUM);
				} else if (priorityLevel.equals(PriorityLevel.HIGH.value())) {
					entityPriority.setPriority(PriorityLevel.HIGH);
				} else if (priorityLevel.equals(PriorityLevel.CRITICAL.value())) {
					entityPriority.setPriority(PriorityLevel.CRITICAL);
				}
				entityPriorities.add(entityPriority);
			}
			addPolicyData.setUpdatePriorityLists(true);
		}
		// Outside permanent mode, start and end are taken only from ticked checkboxes, with
		// seconds set to 0. When both are ticked, the start must be strictly earlier, so equal
		// minutes are rejected.
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		if (!permanentPolicyButton.getSelection()) {
			if (startDateButton.getSelection() && endDateButton.getSelection()) {
				startDate.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(),
						startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), 0);
				endDate.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(),
						endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), 0);
				if (startDate.getTimeInMillis() >= endDate.getTimeInMillis())
					throw new Exception(Application.MESSAGES.getString("DcmPolicyDataComposite.exception.dateFault"));
				addPolicyData.setStartTime(CalendarUtility.calendarToXMLGregorianCalendar(startDate));
				addPolicyData.setEndTime(CalendarUtility.calendarToXMLGregorianCalendar(endDate));
			} else if (startDateButton.getSelection()) {
				startDate.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(),
						startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), 0);
				addPolicyData.setStartTime(CalendarUtility.calendarToXMLGregorianCalendar(startDate));
			} else if (endDateButton.getSelection()) {
				endDate.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(),
						endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), 0);
				addPolicyData.setEndTime(CalendarUtility.calendarToXMLGregorianCalendar(endDate));
			}

			// The daily window is stored as minutes from midnight: 08:30 becomes 8*60+30 = 510.
			// Both values are -1 when there is no window, which showPolicyData reads back as
			// unset.
			if (applyButton.getSelection()) {
				int applyStartTimeHours = applyStartDateTime.getHours();
				int applyStartTimeMinutes = applyStartDateTime.getMinutes();
				int applyEndTimeHours = applyEndDateTime.getHours();
				int applyEndTimeMinutes = applyEndDateTime.getMinutes();

				Calendar applyStartTime = Calendar.getInstance();
				Calendar applyEndTime = Calendar.getInstance();
				applyStartTime.set(Calendar.HOUR_OF_DAY, applyStartTimeHours);
				applyStartTime.set(Calendar.MINUTE, applyStartTimeMinutes);
				applyEndTime.set(Calendar.HOUR_OF_DAY, applyEndTimeHours);
				applyEndTime.set(Calendar.MINUTE, applyEndTimeMinutes);

				addPolicyData.setStartHour(applyStartTimeHours * 60 + applyStartTimeMinutes);
				addPolicyData.setEndHour(applyEndTimeHours * 60 + applyEndTimeMinutes);
			} else {
				addPolicyData.setStartHour(-1);
				addPolicyData.setEndHour(-1);
			}

			// Only ticked days are added, so the list can be empty.
			List<Day> daysList = addPolicyData.getDays();
			if (sundayButton.getSelection())
				daysList.add(Day.SUNDAY);
			if (mondayButton.getSelection())
				daysList.add(Day.MONDAY);
			if (tuesdayButton.getSelection())
				daysList.add(Day.TUESDAY);
			if (wednesdayButton.getSelection())
				daysList.add(Day.WEDNESDAY);
			if (thursdayButton.getSelection())
				daysList.add(Day.THURSDAY);
			if (fridayButton.getSelection())
				daysList.add(Day.FRIDAY);
			if (saturdayButton.getSelection())
				daysList.add(Day.SATURDAY);
		} else {
			// A permanent policy has no start or end time, no window, and all seven days.
			addPolicyData.setStartHour(-1);
			addPolicyData.setEndHour(-1);

			List<Day> daysList = addPolicyData.getDays();
			daysList.add(Day.SUNDAY);
			daysList.add(Day.MONDAY);
			daysList.add(Day.TUESDAY);
			daysList.add(Day.WEDNESDAY);
			daysList.add(Day.THURSDAY);
			daysList.add(Day.FRIDAY);
			daysList.add(Day.SATURDAY);
		}

		// The whole save is one runnable. Mode 2 updates policyId; other modes create a policy,
		// keeping the new id in newPolicyId for rollback and in policyId. Scheduling and state
		// follow the create or update.
		enabledButtonSelected = policyEnabledButton.getSelection();
		Application.progress(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmPolicyDataComposite.exception.savePolicy"), -1);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				DcmView.getShareDcmPack();
				if (action == 2) {
					addPolicyData.setId(policyId);
					dcmCommander.updatePolicy(addPolicyData, false);
				} else {
					newPolicyId = dcmCommander.setPolicy(addPolicyData, false);
					addPolicyData.setId(newPolicyId);
					policyId = newPolicyId;
				}
				dcmCommander.schedulePolicy(addPolicyData, false);
				// In mode 1, when the source policy was enabled, the state is always sent.
				// Otherwise it is sent only when the checkbox differs from the loaded state: for
				// example, mode 0 with the checkbox ticked sends it, and unticked does not.
				if (action == 1 && policyState) {
					addPolicyData.setEnable(enabledButtonSelected);
					dcmCommander.setPolicyState(addPolicyData, false);
				} else if (policyState != enabledButtonSelected) {
					addPolicyData.setEnable(enabledButtonSelected);
					dcmCommander.setPolicyState(addPolicyData, false);
				}
				// Reloads the entity list after the policy calls.
				dcmCommander.getEntities(-1, null, false);
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}

	/**
	 * Cases 1 and 2 store the id and fall through to case 0, so all three modes reach
	 * showPolicyData. Any other value changes only action. Call it after construction and before
	 * save.
	 */
	public void setAction(int action, int policyId) {
		this.action = action;
		switch (action) {
		case 1:
		case 2:
			this.policyId = policyId;
		case 0:
			showPolicyData(policyId);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the default display through syncExec. It remembers the column-0 id text of the first
	 * selected row, clears all rows, adds every child at MEDIUM priority, reselects the row with
	 * the same id, and sorts. A null list leaves the table empty.
	 */
	private void showEntitiesItem(final List<INode> entities) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				String selectedItemText = "";
				if (nodesPriorityTable.getSelectionCount() != 0)
					selectedItemText = nodesPriorityTable.getSelection()[0].getText();
				nodesPriorityTable.setItemCount(0);
				if (entities == null)
					return;
				for (int i = 0; i < entities.size(); i++) {
					INode entity = entities.get(i);
					TableItem tableItem = new TableItem(nodesPriorityTable, i);
					tableItem.setText(0, String.valueOf(entity.getId()));
					tableItem.setText(1, entity.getName());
					tableItem.setText(2, PriorityLevel.MEDIUM.value());
					// Restore selection if applicable
					if (tableItem.getText().equals(selectedItemText))
						nodesPriorityTable.setSelection(tableItem);
				}
				DcmServerView.sortTable(nodesPriorityTable);
			}
		});
	}

	/**
	 * Mode 0 loads nothing: a DcmNode preselection only reapplies the type rules, otherwise the
	 * children fill the table. Modes 1 and 2 fetch the policy and its children in a progress
	 * runnable and then fill the widgets from fields that runnable set.
	 */
	private void showPolicyData(final int policyId) {
		if (action == 0) {
			if (selectedEntity != null && selectedEntity instanceof DcmNode) {
				policyTypeComboChange(policyTypeCombo.getText());
				return;
			}

			showEntitiesItem(dcmCommander.getDcmView().getNodeManager().getChildren(selectedEntityId));
			return;
		}
		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmPolicyDataComposite.progressMonitor.getPolicy"), -1);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				policyData = dcmCommander.getPolicy(policyId, false);
				if (policyData == null)
					return;

				// In mode 2 a failed license check shows a message and clears canOpen, which stops
				// the form fill below.
				if (action == 2) {
					canOpen = true;
					if (!Application.isCanSavePolicyLicense(dcmCommander,
							dcmCommander.getDcmView().getNodeManager().getNode(policyData.getEntityId()))) {
						Application.messageDialog(2,
								Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"), null);
						canOpen = false;
						return;
					}
				}
				INode entity = dcmCommander.getDcmView().getNodeManager().getNode(policyData.getEntityId());
				if (entity == null || entity instanceof DcmNode)
					entities = new ArrayList<INode>();
				else {
					entities = dcmCommander.getDcmView().getNodeManager().getChildren(policyData.getEntityId());
				}
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
		// A fetch that returned no policy disposes this composite.
		if (policyData == null) {
			dispose();
			return;
		}
		// Mode 2 locks the type, entity field and entity button, so an update keeps the same type
		// and target.
		if (action == 2) {
			if (!canOpen)
				return;
			policyTypeCombo.setEnabled(false);
			entityText.setEnabled(false);
			selectEntityButton.setEnabled(false);
		}
		if (action == 1) {
			Calendar nowTime = Calendar.getInstance();
			// Adds the current local time to the description, with the month raised by 1 because
			// Calendar months start at 0. Fields are not zero-padded.
			descriptionText.setText(policyData.getPolicyDescription() + "(copy on " + nowTime.get(Calendar.YEAR) + "/"
					+ (nowTime.get(Calendar.MONTH) + 1) + "/" + nowTime.get(Calendar.DATE) + " "
					+ nowTime.get(Calendar.HOUR_OF_DAY) + ":" + nowTime.get(Calendar.MINUTE) + ":"
					+ nowTime.get(Calendar.SECOND) + ")");
		} else
			descriptionText.setText(policyData.getPolicyDescription());
		// The type rules run before the threshold and reserve are filled, because they clear those
		// fields for some types.
		policyTypeCombo.setText(policyData.getPolicyType().value());
		policyTypeComboChange(policyTypeCombo.getText());
		selectedEntityId = policyData.getEntityId();
		INode policyEntity = dcmCommander.getDcmView().getNodeManager().getNode(policyData.getEntityId());
		if (policyEntity != null)
			entityText.setText(policyEntity.getName());
		thresholdText.setText(String.valueOf(policyData.getThreshold()));
		reserveBudgetText.setText(String.valueOf(policyData.getReserveBudget()));

		policyState = policyData.isEnable();
		policyEnabledButton.setSelection(policyState);

		List<EntityPriority> priorityList = policyData.getPriorityList();
		// Each child starts at MEDIUM. Any priority entry with the same id replaces it, and the
		// last matching entry wins.
		if (entities != null) {
			for (int i = 0; i < entities.size(); i++) {
				INode aEntity = entities.get(i);
				long entityId = aEntity.getId();
				TableItem tableItem = new TableItem(nodesPriorityTable, i);
				tableItem.setText(0, String.valueOf(entityId));
				tableItem.setText(1, aEntity.getName());
				tableItem.setText(2, PriorityLevel.MEDIUM.value());
				for (EntityPriority entityPriority : priorityList) {
					if (entityId == entityPriority.getEntityId())
						tableItem.setText(2, entityPriority.getPriority().value());
				}
			}
			DcmServerView.sortTable(nodesPriorityTable);
		}

		int startHour = policyData.getStartHour();
		int endHour = policyData.getEndHour();
		List<Day> days = policyData.getDays();

		// The policy counts as permanent unless it has a start time, an end time, a daily window,
		// or a day list whose size is not 7. A null day list leaves every day unticked without
		// changing the flag.
		boolean permanent = true;
		if (policyData.getStartTime() != null) {
			Calendar startDate = policyData.getStartTime().toGregorianCalendar();
			startDateButton.setSelection(true);
			startDateDateTime.setEnabled(true);
			startTimeDateTime.setEnabled(true);
			// DATE and DAY_OF_MONTH, used for the end date below, are the same Calendar field.
			startDateDateTime.setDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
					startDate.get(Calendar.DATE));
			startTimeDateTime.setTime(startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE),
					startDate.get(Calendar.SECOND));
			permanent = false;
		}

		if (policyData.getEndTime() != null) {
			Calendar endDate = policyData.getEndTime().toGregorianCalendar();
			endDateButton.setSelection(true);
			endDateDateTime.setEnabled(true);
			endTimeDateTime.setEnabled(true);
			endDateDateTime.setDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
					endDate.get(Calendar.DAY_OF_MONTH));
			endTimeDateTime.setTime(endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE),
					endDate.get(Calendar.SECOND));
			permanent = false;
		}
		// A daily window is restored only when both stored values are zero or more. The value -1 (no
		// window) leaves the apply controls off.
		if (startHour >= 0 && endHour >= 0) {
			applyButton.setSelection(true);
			applyStartDateTime.setEnabled(true);
			applyEndDateTime.setEnabled(true);
			// Minutes from midnight are split back into hours and minutes: 510 becomes 8:30.
			applyStartDateTime.setTime(startHour / 60, startHour % 60, 0);
			applyEndDateTime.setTime(endHour / 60, endHour % 60, 0);
			permanent = false;
		}
		// Days are cleared first so that only the stored days end up ticked.
		sundayButton.setSelection(false);
		mondayButton.setSelection(false);
		tuesdayButton.setSelection(false);
		wednesdayButton.setSelection(false);
		thursdayButton.setSelection(false);
		fridayButton.setSelection(false);
		saturdayButton.setSelection(false);
		if (days != null) {
			for (Day day : days) {
				if (day.equals(Day.SUNDAY)) {
					sundayButton.setSelection(true);
				} else if (day.equals(Day.MONDAY)) {
					mondayButton.setSelection(true);
				} else if (day.equals(Day.TUESDAY)) {
					tuesdayButton.setSelection(true);
				} else if (day.equals(Day.WEDNESDAY)) {
					wednesdayButton.setSelection(true);
				} else if (day.equals(Day.THURSDAY)) {
					thursdayButton.setSelection(true);
				} else if (day.equals(Day.FRIDAY)) {
					fridayButton.setSelection(true);
				} else if (day.equals(Day.SATURDAY)) {
					saturdayButton.setSelection(true);
				}
			}
			if (days.size() != 7)
				permanent = false;
		}
		if (permanent)
			return;
		// Unticks permanent and enables the schedule controls, each picker following the checkbox
		// state set above.
		permanentPolicyButton.setSelection(false);
		permanentSelect(false);
	}
}
