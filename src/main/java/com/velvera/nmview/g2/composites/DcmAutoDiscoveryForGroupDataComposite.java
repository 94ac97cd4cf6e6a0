/*
 * Builds a three-tab SWT form for an auto-discovery task tied to a DCM group, and turns its fields
 * into an AutoDiscoveryForGroupTask sent through SpmWeb. The constructor lays out the settings,
 * rules and schedule tabs. init then fetches the commander and SpmWeb from Application's buffer
 * data, and initActions creates the rule actions that the buttons and the double-click call. A
 * caller picks the mode with setAction, which fills the widgets from a given task through
 * showTask; save then validates the credentials and rules, builds the task, and adds or updates
 * it. discoveryRules is the model behind the rules table: the actions change it and showRules
 * redraws the table from it.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.Day;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.AutoDiscoveryForGroupTask;
import com.velvera.jdcm.data.DiscoveryRule;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.composites.DcmGroupComposite;
import com.velvera.nmview.g2.dialogs.DiscoveryRuleTitleAreaDialog;
import com.velvera.nmview.views.DcmServerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps form state in widget fields plus discoveryRules, the mode, the task being cloned or edited
 * and the preset group; save reads all of them back into one task.
 */
public class DcmAutoDiscoveryForGroupDataComposite extends Composite {

	/**
	 * Header texts for the rules table; index i pairs with rulesTableColumnsWidth[i] in the
	 * constructor loop, so both arrays must keep the same length.
	 */
	private final String[] rulesTableColumns = {
			Application.MESSAGES.getString("common.id"),
			Application.MESSAGES.getString("common.type"),
			Application.MESSAGES.getString("common.value") };

	/**
	 * Pixel widths for the ID, type and value columns, in that order.
	 */
	private final int[] rulesTableColumnsWidth = { 50, 100, 300 };

	private DcmGroupComposite dcmGroupComposite;

	private Text bmcUserText;
	private Text bmcPasswordText;

	private Button rulesStatusButton;
	private Table rulesTable;
	private Button newRuleButton;
	private Button editRuleButton;
	private Button removeRuleButton;

	private DateTime startDateDateTime;
	private DateTime startTimeDateTime;
	private DateTime endDateDateTime;
	private DateTime endTimeDateTime;
	private Button permanentButton;

	private Button sundayButton;
	private Button mondayButton;
	private Button tuesdayButton;
	private Button wednesdayButton;
	private Button thursdayButton;
	private Button fridayButton;
	private Button saturdayButton;

	private Action newRuleAction;
	private Action editRuleAction;
	private Action removeRuleAction;

	private Button onlyDiscoverVelveraButton;

	/**
	 * Mode set by setAction. save adds the task for 0 and 1 and updates it for 2; showTask shows
	 * the group one way for 1 and another for 2.
	 */
	private int action = 0; // 0:new 1:clone 2:edit

	private DcmCommander dcmCommander;
	private SpmWeb spmWeb;

	/**
	 * Model for the rules table. The ID column shows each rule's index in this list, and the edit
	 * and remove actions parse that index back.
	 */
	private List<DiscoveryRule> discoveryRules;

	/**
	 * Set only after a successful add in save, so isAdd tells a caller whether a new task was
	 * sent.
	 */
	private boolean add = false;

	/**
	 * Group passed to setAction; in mode 0 it is preselected in dcmGroupComposite.
	 */
	private DcmGroup dcmGroup;

	/**
	 * Task passed to setAction. Mode 2 writes the form back into this same object instead of
	 * building a new one.
	 */
	private AutoDiscoveryForGroupTask autoDiscoveryForGroupTask;

	public DcmAutoDiscoveryForGroupDataComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT);
		tabFolder.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		// Gradient for the selected tab: the first color shades into the second, with the change
		// at 75 percent, drawn vertically.
		tabFolder.setSelectionBackground(
				new Color[] {
						new Color(Display.getDefault(), 220, 231, 251),
						new Color(Display.getDefault(), 153, 186, 243) },
				new int[] { 75 }, true);

		CTabItem settingTabItem = new CTabItem(tabFolder, SWT.NONE);
		settingTabItem.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.settingTabItem.text")); //$NON-NLS-1$

		Composite settingComposite = new Composite(tabFolder, SWT.NONE);
		settingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		settingComposite.setLayout(new GridLayout(1, false));
		settingTabItem.setControl(settingComposite);

		Group groupPropertiesGroup = new Group(settingComposite, SWT.NONE);
		groupPropertiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		groupPropertiesGroup.setLayout(new GridLayout(1, false));
		groupPropertiesGroup
				.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.groupPropertiesGroup.text")); //$NON-NLS-1$

		// Group chooser and group fields; save calls its save and then takes the task's group from
		// its getEntity.
		this.dcmGroupComposite = new DcmGroupComposite(groupPropertiesGroup,
				SWT.NONE);
		this.dcmGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		Group nodepPropertiesGroup = new Group(settingComposite, SWT.NONE);
		nodepPropertiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		nodepPropertiesGroup.setLayout(new GridLayout(2, false));
		nodepPropertiesGroup
				.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.nodepPropertiesGroup.text")); //$NON-NLS-1$

		Label bmcUserLabel = new Label(nodepPropertiesGroup, SWT.NONE);
		bmcUserLabel.setText(Application.MESSAGES.getString("dcm.node.bmcUser")
				+ ":");

		this.bmcUserText = new Text(nodepPropertiesGroup, SWT.BORDER);
		this.bmcUserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Label bmcPasswordLabel = new Label(nodepPropertiesGroup, SWT.NONE);
		bmcPasswordLabel.setText(Application.MESSAGES
				.getString("dcm.node.bmcPassword") + ":");

		// PASSWORD style masks the typed characters.
		this.bmcPasswordText = new Text(nodepPropertiesGroup, SWT.PASSWORD
				| SWT.BORDER);
		this.bmcPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		CTabItem rulesTabItem = new CTabItem(tabFolder, SWT.NONE);
		rulesTabItem.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.rulesTabItem.text")); //$NON-NLS-1$

		Composite rulesComposite = new Composite(tabFolder, SWT.NONE);
		rulesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		rulesComposite.setLayout(new GridLayout(1, false));
		rulesTabItem.setControl(rulesComposite);

		// Starts unchecked; save stores its state as the task's enable flag.
		this.rulesStatusButton = new Button(rulesComposite, SWT.CHECK);
		this.rulesStatusButton.setSelection(false);
		this.rulesStatusButton
				.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.rulesStatusButton.text")); //$NON-NLS-1$

		Group rulesGroup = new Group(rulesComposite, SWT.NONE);
		rulesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		rulesGroup.setLayout(new GridLayout(2, false));

		rulesTable = new Table(rulesGroup, SWT.BORDER | SWT.FULL_SELECTION);

		// Double-click opens the selected rule for editing; editRuleAction returns at once if no
		// row is selected.
		rulesTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {

				editRuleAction.run();
			}
		});

		rulesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));

		rulesTable.setLinesVisible(true);
		rulesTable.setHeaderVisible(true);
		rulesTable.setFocus();
		// Any selection enables edit and remove; showRules disables them again when the table ends
		// up empty or unselected.
		rulesTable.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				enabledButton(true);

			}
		});

		// create table columns
		for (int i = 0; i < rulesTableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(rulesTable, SWT.NONE);
			tableColumn.setText(rulesTableColumns[i]);
			tableColumn.setWidth(rulesTableColumnsWidth[i]);
			// A header click sorts the table through the listener from DcmServerView.
			tableColumn.addListener(SWT.Selection,
					DcmServerView.getSortListener(rulesTable));
		}

		// The table starts sorted ascending on the ID column.
		rulesTable.setSortColumn(rulesTable.getColumn(0));
		rulesTable.setSortDirection(SWT.UP);

		Composite manageRulesComposite = new Composite(rulesGroup, SWT.NONE);
		manageRulesComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL,
				false, false));
		manageRulesComposite.setLayout(new GridLayout(1, true));

		this.newRuleButton = new Button(manageRulesComposite, SWT.NONE);
		this.newRuleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false));
		this.newRuleButton.setText(Application.MESSAGES.getString("common.new"));
		this.newRuleButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				newRuleAction.run();
			}
		});

		this.editRuleButton = new Button(manageRulesComposite, SWT.NONE);
		this.editRuleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false));
		this.editRuleButton.setText(Application.MESSAGES
				.getString("common.edit"));
		this.editRuleButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				editRuleAction.run();
			}
		});
		// Disabled until a row is selected, because edit and remove act on the selection.
		this.editRuleButton.setEnabled(false);

		this.removeRuleButton = new Button(manageRulesComposite, SWT.NONE);
		this.removeRuleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false));
		this.removeRuleButton.setText(Application.MESSAGES
				.getString("common.remove"));
		this.removeRuleButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				removeRuleAction.run();
			}
		});
		this.removeRuleButton.setEnabled(false);

		CTabItem scheduleTabItem = new CTabItem(tabFolder, SWT.NONE);
		scheduleTabItem.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.scheduleTabItem.text")); //$NON-NLS-1$

		Composite scheduleComposite = new Composite(tabFolder, SWT.NONE);
		scheduleComposite.setLayout(new GridLayout(3, false));
		scheduleTabItem.setControl(scheduleComposite);

		Label startDateLabel = new Label(scheduleComposite, SWT.NONE);
		startDateLabel
				.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.startDateLabel.text")); //$NON-NLS-1$

		this.startDateDateTime = new DateTime(scheduleComposite, SWT.NONE);
		this.startDateDateTime.setLayoutData(new GridData());
		// A mouse-down on the start date opens its CalendarTip; the end date below is wired the
		// same way.
		final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
		startCalendarTip.setCoWorkDateTime(startDateDateTime);
		startDateDateTime.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				startCalendarTip.show(SWT.LEFT);
			}
		});

		this.startTimeDateTime = new DateTime(scheduleComposite, SWT.TIME
				| SWT.SHORT);

		Label endDateLabel = new Label(scheduleComposite, SWT.NONE);
		endDateLabel
				.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.endDateLabel.text")); //$NON-NLS-1$

		this.endDateDateTime = new DateTime(scheduleComposite, SWT.NONE);
		this.endDateDateTime.setLayoutData(new GridData());
		final CalendarTip endCalendarTip = new CalendarTip(endDateDateTime);
		endCalendarTip.setCoWorkDateTime(endDateDateTime);
		endDateDateTime.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				endCalendarTip.show(SWT.LEFT);
			}
		});

		this.endTimeDateTime = new DateTime(scheduleComposite, SWT.TIME
				| SWT.SHORT);

		// The empty label fills the first grid column, so the check box lines up under the date
		// controls.
		new Label(scheduleComposite, SWT.NONE);
		this.permanentButton = new Button(scheduleComposite, SWT.CHECK);
		this.permanentButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 2, 1));
		this.permanentButton.setSelection(true);
		this.permanentButton.setText(Application.MESSAGES
				.getString("common.permanent"));
		// Checking permanent disables the end date and time, and save then stores no end time.
		this.permanentButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				permanentButton(permanentButton.getSelection());
			}
		});
		// Applies the initial checked state, so the end fields start disabled.
		permanentButton(this.permanentButton.getSelection());

		Group daysGroup = new Group(scheduleComposite, SWT.NONE);
		daysGroup.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.repeatGroup.text")); //$NON-NLS-1$
		daysGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
				4, 1));
		daysGroup.setLayout(new GridLayout(3, false));

		// All seven days start checked; a loaded task's day list replaces this in showTask.
		this.sundayButton = new Button(daysGroup, SWT.CHECK);
		this.sundayButton.setSelection(true);
		this.sundayButton
				.setText(Application.MESSAGES.getString("common.sunday"));

		this.mondayButton = new Button(daysGroup, SWT.CHECK);
		this.mondayButton.setSelection(true);
		this.mondayButton
				.setText(Application.MESSAGES.getString("common.monday"));

		this.tuesdayButton = new Button(daysGroup, SWT.CHECK);
		this.tuesdayButton.setSelection(true);
		this.tuesdayButton
				.setText(Application.MESSAGES.getString("common.tuesday"));

		this.wednesdayButton = new Button(daysGroup, SWT.CHECK);
		this.wednesdayButton.setSelection(true);
		this.wednesdayButton.setText(Application.MESSAGES
				.getString("common.wednesday"));

		this.thursdayButton = new Button(daysGroup, SWT.CHECK);
		this.thursdayButton.setSelection(true);
		this.thursdayButton.setText(Application.MESSAGES
				.getString("common.thursday"));

		this.fridayButton = new Button(daysGroup, SWT.CHECK);
		this.fridayButton.setSelection(true);
		this.fridayButton
				.setText(Application.MESSAGES.getString("common.friday"));

		this.saturdayButton = new Button(daysGroup, SWT.CHECK);
		this.saturdayButton.setSelection(true);
		this.saturdayButton.setText(Application.MESSAGES
				.getString("common.saturday"));

		// Added to the rules tab after the rules group, so it appears below the table.
		onlyDiscoverVelveraButton = new Button(rulesComposite, SWT.CHECK);
		onlyDiscoverVelveraButton
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		onlyDiscoverVelveraButton
				.setText(Application.MESSAGES
				.getString("DcmAutoDiscoveryForGroupDataComposite.onlyDiscoverVelveraButton.text")); //$NON-NLS-1$
		onlyDiscoverVelveraButton.setSelection(true);
		// init must run before setAction, because showTask uses the commander it sets. initActions
		// only has to finish before the first button or double-click event, since the listeners
		// read the action fields when they fire.
		init();

		initActions();
	}

	/**
	 * Toggles edit and remove together; the new button is never changed here.
	 */
	private void enabledButton(boolean enabel) {

		editRuleButton.setEnabled(enabel);
		removeRuleButton.setEnabled(enabel);
	}

	/**
	 * Starts an empty rule list and hands the commander to the group composite, which needs it
	 * before any group is shown.
	 */
	public void init() {

		dcmCommander = Application.getDcmBufferData().getDcmCommander();
		spmWeb = Application.getDcmBufferData().getSpmWeb();
		discoveryRules = new ArrayList<DiscoveryRule>();

		this.dcmGroupComposite.setDcmCommander(dcmCommander);
	}

	public void initActions() {

		// Opens the rule dialog with no rule and appends the result only on OK; cancel returns
		// without redrawing.
		newRuleAction = new Action("New Rule") { //$NON-NLS-1$
			@Override
			public void run() {

				DiscoveryRuleTitleAreaDialog discoveryRuleTitleAreaDialog = new DiscoveryRuleTitleAreaDialog(
						getShell());
				discoveryRuleTitleAreaDialog.create();

				discoveryRuleTitleAreaDialog.setRule(null, true);

				if (discoveryRuleTitleAreaDialog.open() == Window.OK) {
					discoveryRules.add(discoveryRuleTitleAreaDialog.getRule());
				} else {
					return;
				}

				showRules();
			}
		};

		editRuleAction = new Action("Edit Rule") { //$NON-NLS-1$
			@Override
			public void run() {

				// The first selected row's ID text is its index in discoveryRules, so "2" names
				// discoveryRules.get(2).
				TableItem[] tableItems = rulesTable.getSelection();
				if (tableItems.length == 0) {
					return;
				}

				DiscoveryRule discoveryRule = discoveryRules.get(Integer
						.parseInt(tableItems[0].getText()));

				DiscoveryRuleTitleAreaDialog discoveryRuleTitleAreaDialog = new DiscoveryRuleTitleAreaDialog(
						getShell());
				discoveryRuleTitleAreaDialog.create();

				// The dialog gets the existing rule with false, where the new action passes null
				// and true.
				discoveryRuleTitleAreaDialog.setRule(discoveryRule, false);

				if (discoveryRuleTitleAreaDialog.open() == Window.OK) {
					discoveryRule = discoveryRuleTitleAreaDialog.getRule();
				} else {
					return;
				}

				showRules();
			}
		};

		removeRuleAction = new Action("Remove Rule") { //$NON-NLS-1$
			@Override
			public void run() {

				TableItem[] tableItems = rulesTable.getSelection();
				if (tableItems.length == 0) {
					return;
				}

				// parseInt yields an int, so this removes by index. Later rules shift down and get
				// new IDs on redraw; for example, removing "1" from three rules makes the old "2"
				// become "1".
				discoveryRules.remove(Integer
						.parseInt(tableItems[0].getText()));

				showRules();
			}
		};
	}

	public boolean isAdd() {

		return add;
	}

	/**
	 * Enables the end date and time only when the schedule is not permanent.
	 */
	private void permanentButton(boolean permanent) {

		this.endDateDateTime.setEnabled(!permanent);
		this.endTimeDateTime.setEnabled(!permanent);
	}

	/**
	 * Runs saveDiscoveryTask and rethrows whatever it throws, so the caller receives either the
	 * validation message or the failure from SpmWeb.
	 */
	public void save() throws Exception {

		try {

			saveDiscoveryTask();
		} catch (Exception e) {
			if (action != 0) {
			}
			throw e;
		}
	}

	private void saveDiscoveryTask() throws Exception {

		String bmcUser = bmcUserText.getText();
		String bmcPassword = bmcPasswordText.getText();

		// An empty user or password stops the save before anything is built or sent.
		if (bmcUser.isEmpty()) {
			throw new Exception(Application.MESSAGES
					.getString("common.errorMessage.emptyBmcUser"));
		}

		if (bmcPassword.isEmpty()) {
			throw new Exception(Application.MESSAGES
					.getString("common.errorMessage.emptyBmcPassword"));
		}

		// at least one IP range or IP range list rule is required
		boolean pass = false;
		// A type 0 or type 1 rule anywhere in the list passes at once; for example, [hostname, IP
		// range] passes on its second rule.
		for (int i = 0; i < discoveryRules.size(); i++) {
			DiscoveryRule discoveryRule = discoveryRules.get(i);
			if (discoveryRule.getType() == 0
					|| discoveryRule.getType() == 1) {
				pass = true;
				break;
			}
		}

		// otherwise a hostname rule of an accepted wildcard type will do
		if (!pass) {
			// Scans in list order and stops at the first type 2 rule. Wildcard type 3 throws
			// mustAIpRange, and any other wildcard passes, so [type 2 wildcard 3, type 2 wildcard
			// 1] fails on its first rule. Rules of type 3 and 4 are stepped over.
			for (int i = 0; i < discoveryRules.size(); i++) {
				DiscoveryRule discoveryRule = discoveryRules.get(i);
				if (discoveryRule.getType() == 2
						&& discoveryRule.getWildcardType() != 3) {
					pass = true;
					break;
				} else if (discoveryRule.getType() == 2
						&& discoveryRule.getWildcardType() == 3) {
					throw new Exception(Application.MESSAGES
							.getString("DcmAutoDiscoveryForGroupDataComposite.errorMessage.mustAIpRange"));
				}
			}

			// Reached with an empty list or with only type 3 and 4 rules.
			if (!pass) {
				throw new Exception(Application.MESSAGES
						.getString("DcmAutoDiscoveryForGroupDataComposite.errorMessage.mustAIpRangeHostname"));
			}
		}

		AutoDiscoveryForGroupTask autoDiscoveryForGroupTask = new AutoDiscoveryForGroupTask();

		// Mode 2 writes into the task passed to setAction, and other modes build a new one; both
		// branches replace the object created on the line above.
		if (this.action == 2) {
			autoDiscoveryForGroupTask = this.autoDiscoveryForGroupTask;
		} else {
			autoDiscoveryForGroupTask = new AutoDiscoveryForGroupTask();
		}

		Calendar startDate = Calendar.getInstance();
		// DateTime months run 0 to 11, like Calendar's, so they pass straight through; seconds are
		// set to 0.
		startDate.set(startDateDateTime.getYear(),
				startDateDateTime.getMonth(), startDateDateTime.getDay(),
				startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), 0);

		// The end is built even when permanent is checked, but it is stored only when permanent is
		// not checked.
		Calendar endDate = Calendar.getInstance();
		endDate.set(endDateDateTime.getYear(), endDateDateTime.getMonth(),
				endDateDateTime.getDay(), endTimeDateTime.getHours(),
				endTimeDateTime.getMinutes(), 0);

		// Checked days are added in Sunday-to-Saturday order; with none checked the list is empty.
		List<Day> daysList = new ArrayList<Day>();

		if (sundayButton.getSelection()) {
			daysList.add(Day.SUNDAY);
		}
		if (mondayButton.getSelection()) {
			daysList.add(Day.MONDAY);
		}
		if (tuesdayButton.getSelection()) {
			daysList.add(Day.TUESDAY);
		}
		if (wednesdayButton.getSelection()) {
			daysList.add(Day.WEDNESDAY);
		}
		if (thursdayButton.getSelection()) {
			daysList.add(Day.THURSDAY);
		}
		if (fridayButton.getSelection()) {
			daysList.add(Day.FRIDAY);
		}
		if (saturdayButton.getSelection()) {
			daysList.add(Day.SATURDAY);
		}

		autoDiscoveryForGroupTask.setBmcUser(bmcUser);
		autoDiscoveryForGroupTask.setBmcPassword(bmcPassword);
		autoDiscoveryForGroupTask.setEnable(rulesStatusButton.getSelection());
		autoDiscoveryForGroupTask
				.setOnlyDiscoverVelvera(onlyDiscoverVelveraButton
						.getSelection());
		autoDiscoveryForGroupTask.setRules(discoveryRules);
		autoDiscoveryForGroupTask.setStartTime(startDate);

		if (permanentButton.getSelection()) {
			autoDiscoveryForGroupTask.setEndTime(null);
		} else {
			autoDiscoveryForGroupTask.setEndTime(endDate);
		}

		autoDiscoveryForGroupTask.setDays(daysList);
		// The composite is saved first. The group stored on the task is the one getEntity returns,
		// because it is set after the preset dcmGroup.
		dcmGroupComposite.save();
		if(dcmGroup != null)
			autoDiscoveryForGroupTask.setDcmGroup(dcmGroup);
		
		autoDiscoveryForGroupTask.setDcmGroup(dcmGroupComposite.getEntity());

		// Case 0 has no break and falls into case 1, so new and clone both add the task and set
		// add, while edit updates it. Any other action value sends nothing.
		switch (action) {
		case 0:

		case 1:

			(spmWeb).addAutoDiscoveryForGroupTask(autoDiscoveryForGroupTask);
			add = true;
			break;
		case 2:
			(spmWeb).updateAutoDiscoveryForGroupTask(autoDiscoveryForGroupTask);
			break;
		}
	}

	/**
	 * Stores the mode, task and group, then fills the form. Case 0 preselects dcmGroup when one is
	 * given and, having no break, falls into showTask, which returns at once when the task is
	 * null.
	 */
	public void setAction(int action,
			AutoDiscoveryForGroupTask autoDiscoveryForGroupTask,DcmGroup dcmGroup) {
		this.action = action;
		this.autoDiscoveryForGroupTask = autoDiscoveryForGroupTask;
		this.dcmGroup = dcmGroup;

		switch (action) {
		case 0:
			if (dcmGroup != null) {
				dcmGroupComposite.setSelectedEntity(dcmGroup, false);
			}
		case 1:
			showTask();
			break;
		case 2:
			showTask();
			break;
		}
	}

	private void showRules() {
		// syncExec runs the redraw on the UI thread and waits for it; when called from the UI
		// thread itself, it runs immediately.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {

				// Remembers the selected row's ID so that the same index can be selected again
				// after the rows are rebuilt.
				String selectedItemText = "";
				if (rulesTable.getSelectionCount() != 0) {
					selectedItemText = rulesTable.getSelection()[0].getText();
				}

				// Clears every row. With no rules, edit and remove are disabled and nothing else
				// is drawn.
				rulesTable.setItemCount(0);
				if (discoveryRules == null || discoveryRules.size() == 0) {
					enabledButton(false);
					return;
				}

				for (int i = 0; i < discoveryRules.size(); i++) {

					DiscoveryRule discoveryRule = discoveryRules.get(i);

					String type = "";
					String value = "";

					// The type picks the label from DiscoveryRuleComposite.RULES and decides what
					// the value column shows; an unknown type leaves both blank.
					switch (discoveryRule.getType()) {
					case 0:
						type = DiscoveryRuleComposite.RULES[0];
						// Shown as start, " - ", end, " /" and then the net mask.
						value = discoveryRule.getStartIP() + " - "
								+ discoveryRule.getEndIP() + " /"
								+ discoveryRule.getNetMask();
						break;
					case 1:
						type = DiscoveryRuleComposite.RULES[1];
						List<String> ipRanges = discoveryRule.getIpRanges();
						String text = "";
						if (ipRanges != null) {
							// Joins the ranges with ";" and no trailing separator, so [a, b, c]
							// gives "a;b;c"; a null list gives an empty value.
							for (int j = 0; j < ipRanges.size(); j++) {
								String ipRange = ipRanges.get(j);
								if (j == ipRanges.size() - 1) {
									text += ipRange;
								} else {
									text += ipRange + ";";
								}
							}
						}
						value = text;
						break;
					case 2:
						type = DiscoveryRuleComposite.RULES[2];
						value = discoveryRule.getHostname();
						break;
					case 3:
						type = DiscoveryRuleComposite.RULES[3];
						value = discoveryRule.getSeialNum();
						break;
					case 4:
						type = DiscoveryRuleComposite.RULES[4];
						value = discoveryRule.getAssetTag();
						break;
					default:
						break;
					}

					// The second argument inserts the row at index i, so rows are built in list
					// order and sorted afterwards.
					TableItem tableItem = new TableItem(rulesTable, i);
					tableItem.setText(0, String.valueOf(i));
					tableItem.setText(1, type);
					tableItem.setText(2, value);

					// getText() returns the ID column, so this reselects the row holding the
					// remembered index.
					if (tableItem.getText().equals(selectedItemText)) {
						rulesTable.setSelection(tableItem);
					}
				}

				// Falls back to the last row when nothing matched, as after the first add or after
				// removing the last rule.
				if (rulesTable.getSelectionCount() == 0) {
					rulesTable.setSelection(discoveryRules.size() - 1);
				}

				DcmServerView.sortTable(rulesTable);

				// The buttons follow the final selection.
				if (rulesTable.getSelectionCount() == 0) {
					enabledButton(false);
				} else {
					enabledButton(true);
				}
			}
		});
	}

	/**
	 * Does nothing without a task; otherwise it fills every tab from the task.
	 */
	private void showTask() {

		if (autoDiscoveryForGroupTask == null) {
			return;
		}

		INode node = null;
		try {
			// Looks up the task's group through the commander. An interruption is swallowed and
			// leaves node null, so the group part is skipped while the other fields still load.
			node = dcmCommander.getEntity(((int) autoDiscoveryForGroupTask
					.getDcmGroup().getId()), false);
		} catch (InterruptedException e) {
		}

		if (node != null) {

			// Replaces the task's group with the node from the commander; save later sets the
			// group again from the composite.
			autoDiscoveryForGroupTask.setDcmGroup((DcmGroup) node);

			switch (action) {
			case 1:
				dcmGroupComposite.showEntity(node);
				break;
			case 2:
				dcmGroupComposite.setSelectedEntity(node, false);
				break;
			}
		}

		bmcUserText.setText(autoDiscoveryForGroupTask.getBmcUser());
		bmcPasswordText.setText(autoDiscoveryForGroupTask.getBmcPassword());
		rulesStatusButton.setSelection(autoDiscoveryForGroupTask.isEnable());
		onlyDiscoverVelveraButton
				.setSelection(autoDiscoveryForGroupTask
						.isOnlyDiscoverVelvera());
		// Makes the task's rule list the table's model and redraws, so later rule actions work on
		// that list.
		discoveryRules = autoDiscoveryForGroupTask.getRules();
		showRules();

		Calendar startDate = autoDiscoveryForGroupTask.getStartTime();
		// Calendar.MONTH is 0-based, like DateTime's month, so it maps straight across.
		startDateDateTime.setDate(startDate.get(Calendar.YEAR),
				startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
		startTimeDateTime.setTime(startDate.get(Calendar.HOUR_OF_DAY),
				startDate.get(Calendar.MINUTE), startDate.get(Calendar.SECOND));

		Calendar endDate = autoDiscoveryForGroupTask.getEndTime();
		// A null end time means permanent. The permanentButton call after this block enables or
		// disables the end fields to match.
		if (endDate != null) {
			endDateDateTime.setDate(endDate.get(Calendar.YEAR),
					endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));
			endTimeDateTime.setTime(endDate.get(Calendar.HOUR_OF_DAY),
					endDate.get(Calendar.MINUTE), endDate.get(Calendar.SECOND));
			permanentButton.setSelection(false);
		} else {
			permanentButton.setSelection(true);
		}
		this.permanentButton(permanentButton.getSelection());

		List<Day> days = autoDiscoveryForGroupTask.getDays();

		// Every day is cleared first, so a null or empty list leaves none checked; each listed day
		// then rechecks its box, and duplicate days do no harm.
		sundayButton.setSelection(false);
		mondayButton.setSelection(false);
		tuesdayButton.setSelection(false);
		wednesdayButton.setSelection(false);
		thursdayButton.setSelection(false);
		fridayButton.setSelection(false);
		saturdayButton.setSelection(false);

		if (days == null) {
			return;
		}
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

	}

}
