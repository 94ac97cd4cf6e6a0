/*
 * An SWT form for scheduling a power-on or power-off task for a group of servers. The user picks
 * the type, a power-off option, a delay in seconds and a start date and time, and can turn on
 * weekly repetition with an optional end date. Servers are moved as "id-name" strings from an
 * available list into a configured list. setSpmWeb stores the service, fills the available list
 * through getEntities and seeds the delay, so it is expected before save. save reads every widget,
 * validates the input and calls either powerOnGroup or powerOffGroup on that service.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.PowerOffOption;
import com.intel.dcm.intf.wsdl.Property;
import com.velvera.jdcm.factories.DcmEntityFactory;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class GroupPowerOnOffTaskComposite extends Composite
{
	/**
	 * These strings are both the visible combo items and the values that save and typeChanged
	 * compare against, so changing one changes both.
	 */
	public static final String POWER_ON     = "Power On"; // NOI18N
	public static final String POWER_OFF    = "Power Off"; // NOI18N
	
	/**
	 * Enabled together with powerOffOptionCombo only while the type is POWER_OFF.
	 */
	private Label              optionLabel;
	private Combo              powerOnOffCombo;
	private Combo              powerOffOptionCombo;
	private Text               delayText;
	/**
	 * Available servers; entries are "id-name" strings built in getEntities and moved to and from
	 * powerOnOffServerList by the four buttons.
	 */
	private List               serverList;
	/**
	 * Servers the task targets; save parses the numeric id before the first "-" of each entry.
	 */
	private List               powerOnOffServerList;
	private Group              scheduleGroup;
	private Button             repeatButton;
	private Button             endDateButton;
	private DateTime           startDateDateTime;
	private DateTime           startTimeDateTime;
	private DateTime           endDateDateTime;
	private DateTime           endTimeDateTime;
	private Button             sundayButton;
	private Button             mondayButton;
	private Button             tuesdayButton;
	private Button             wednesdayButton;
	private Button             thursdayButton;
	private Button             fridayButton;
	private Button             saturdayButton;

	/**
	 * Null until setSpmWeb is called; getEntities and save both dereference it.
	 */
	private SpmWeb             spmWeb;

	/**
	 * Create the composite.
	 */
	public GroupPowerOnOffTaskComposite(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());
		
		// Content is scrollable in both directions once the form is smaller than the minimum size
		// set at the end of the constructor.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		
		Composite child = new Composite(sc, SWT.NULL);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		child.setLayout(new GridLayout(1, false));
		
		Composite topComposite = new Composite(child, SWT.NULL);
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topComposite.setLayout(new GridLayout(4, false));
		
		Label typeLabel = new Label(topComposite, SWT.NULL);
		typeLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.typeLabel.text") + ":");
		
		powerOnOffCombo = new Combo(topComposite, SWT.READ_ONLY);
		powerOnOffCombo.add(POWER_ON);
		powerOnOffCombo.add(POWER_OFF);
		// Power On is the default, which is why the option label and combo below start disabled.
		powerOnOffCombo.select(0);
		powerOnOffCombo.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Only a real selection change reacts; typeChanged toggles the power-off option
				// widgets.
				typeChanged(powerOnOffCombo.getText());
			}
		});
		
		optionLabel = new Label(topComposite, SWT.NULL);
		optionLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.optionLabel.text") + ":");
		optionLabel.setEnabled(false);
		
		powerOffOptionCombo = new Combo(topComposite, SWT.READ_ONLY);
		// The combo holds PowerOffOption value strings so that save can map the chosen text back
		// with PowerOffOption.fromValue.
		powerOffOptionCombo.add(PowerOffOption.HARD_OFF.value());
		powerOffOptionCombo.add(PowerOffOption.SOFT_OFF.value());
		powerOffOptionCombo.select(0);
		powerOffOptionCombo.setEnabled(false);
		
		Label delayLabel = new Label(topComposite, SWT.NULL);
		delayLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		delayLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.delayLabel.text") + ":");
		
		// Delay in seconds; save multiplies it by 1000, and an empty field makes Long.parseLong
		// throw out of save.
		delayText = new Text(topComposite, SWT.BORDER);
		delayText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		delayText.addVerifyListener(Application.DigitalVerifyListener);
		
		Label delayUnitLabel = new Label(topComposite, SWT.NULL);
		delayUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		delayUnitLabel.setText(Application.MESSAGES.getString("unit.second"));
		
		// Filler cell that completes the 4-column row (label, text, unit, blank) so the start-date
		// label begins a new row.
		new Label(topComposite, SWT.NULL);
		
		Label startDateLabel = new Label(topComposite, SWT.CHECK);
		startDateLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.startDateLabel") + ":");
		
		startDateDateTime = new DateTime(topComposite, SWT.NULL);
		startDateDateTime.setLayoutData(new GridData());
		
		// Clicking the start date field pops up a CalendarTip bound to that same DateTime.
		final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
		startCalendarTip.setCoWorkDateTime(startDateDateTime);
		startDateDateTime.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				startCalendarTip.show(SWT.LEFT);
			}
		});
		
		startTimeDateTime = new DateTime(topComposite, SWT.TIME | SWT.SHORT);
		// Spans two columns so the start-date row fills all four grid columns.
		startTimeDateTime.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		Composite scheduleComposite = new Composite(topComposite, SWT.NULL);
		scheduleComposite.setLayout(new GridLayout());
		scheduleComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		
		repeatButton = new Button(scheduleComposite, SWT.CHECK);
		repeatButton.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.repeatButton"));
		repeatButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				repeatSelect(repeatButton.getSelection());
			}
		});
		
		scheduleGroup = new Group(scheduleComposite, SWT.NULL);
		// The repeat schedule starts disabled because repeatButton starts unchecked; repeatSelect
		// switches these widgets on and off.
		scheduleGroup.setEnabled(false);
		scheduleGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		scheduleGroup.setLayout(new GridLayout(4, false));
		
		endDateButton = new Button(scheduleGroup, SWT.CHECK);
		endDateButton.setEnabled(false);
		endDateButton.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.endDateButton"));
		
		endDateDateTime = new DateTime(scheduleGroup, SWT.NULL);
		endDateDateTime.setEnabled(false);
		
		// Filler that keeps the end date and end time in the 4-column grid of scheduleGroup as:
		// checkbox, date, blank, time.
		new Label(scheduleGroup, SWT.NULL);
		
		final CalendarTip endCalendarTip = new CalendarTip(endDateDateTime);
		endCalendarTip.setCoWorkDateTime(endDateDateTime);
		endDateDateTime.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				endCalendarTip.show(SWT.LEFT);
			}
		});
		
		endTimeDateTime = new DateTime(scheduleGroup, SWT.TIME | SWT.SHORT);
		endTimeDateTime.setEnabled(false);
		
		// End date and time follow this checkbox directly; repeatSelect re-applies the same rule
		// when repetition is turned back on.
		endDateButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Boolean buttonSelection = endDateButton.getSelection();
				endDateDateTime.setEnabled(buttonSelection);
				endTimeDateTime.setEnabled(buttonSelection);
			}
		});
		
		// Spans all four columns of scheduleGroup and lays the seven day checkboxes out three per
		// row.
		Group daysGroup = new Group(scheduleGroup, SWT.NULL);
		daysGroup.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.daysGroup"));
		daysGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		daysGroup.setLayout(gridLayout);
		
		// Every day starts checked, so turning on repetition without touching the days repeats
		// daily.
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
		
		// Three columns: available list, the button column, configured list; the blank label keeps
		// the two headings above their lists.
		Composite bottumComposite = new Composite(child, SWT.NULL);
		bottumComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		bottumComposite.setLayout(new GridLayout(3, false));
		
		Label availableLabel = new Label(bottumComposite, SWT.NULL);
		availableLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.availableLabel.text") + ":");
		
		new Label(bottumComposite, SWT.NULL);
		
		Label configuredLabel = new Label(bottumComposite, SWT.NULL);
		configuredLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.configuredLabel.text") + ":");
		
		// Created before the button column and the configured list so the grid places it in the
		// first column.
		serverList = new List(bottumComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		serverList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		serverList.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
		
		Composite buttons = new Composite(bottumComposite, SWT.NULL);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		buttons.setLayout(new GridLayout());
		
		Button addButton = new Button(buttons, SWT.NULL);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		addButton.setText(Application.MESSAGES.getString("common.add") + ">");
		addButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// New items are inserted before the selected item of the target list, or appended
				// when nothing is selected. Example: target [A,B,C] with B at index 1 selected,
				// moving X and Y gives [A,X,Y,B,C].
				int index = powerOnOffServerList.getSelectionIndex();
				if (index < 0)
					index = powerOnOffServerList.getItemCount();
				
				String[] selection = serverList.getSelection();
				for (String src : selection)
				{
					powerOnOffServerList.add(src, index++);
				}
				// The strings were copied first, so removing by index afterwards does not affect
				// what was inserted.
				serverList.remove(serverList.getSelectionIndices());
			}
		});
		
		Button removeButton = new Button(buttons, SWT.NULL);
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		removeButton.setText("<" + Application.MESSAGES.getString("common.remove"));
		removeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Mirror of the add button: items return to serverList before its selected item,
				// or at its end.
				int index = serverList.getSelectionIndex();
				if (index < 0)
					index = serverList.getItemCount();
				
				String[] selection = powerOnOffServerList.getSelection();
				for (String src : selection)
				{
					serverList.add(src, index++);
				}
				powerOnOffServerList.remove(powerOnOffServerList.getSelectionIndices());
			}
		});
		
		// Blank spacer that separates the single-item buttons from the move-all buttons.
		new Label(buttons, SWT.NULL);
		
		Button addAllButton = new Button(buttons, SWT.NULL);
		addAllButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		addAllButton.setText(Application.MESSAGES.getString("common.addAll") + ">>");
		addAllButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Same insertion rule as the add button, but every available item is moved in its
				// current order.
				int index = powerOnOffServerList.getSelectionIndex();
				if (index < 0)
					index = powerOnOffServerList.getItemCount();
				
				for (String src : serverList.getItems())
				{
					powerOnOffServerList.add(src, index++);
				}
				serverList.removeAll();
			}
		});
		
		Button removeAllButton = new Button(buttons, SWT.NULL);
		removeAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		removeAllButton.setText("<<" + Application.MESSAGES.getString("common.removeAll"));
		removeAllButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Same insertion rule as the remove button, applied to every configured item.
				int index = serverList.getSelectionIndex();
				if (index < 0)
					index = serverList.getItemCount();
				
				for (String src : powerOnOffServerList.getItems())
				{
					serverList.add(src, index++);
				}
				powerOnOffServerList.removeAll();
			}
		});
		
		// Created after the button column so it falls into the third grid column.
		powerOnOffServerList = new List(bottumComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		powerOnOffServerList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		powerOnOffServerList.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
		
		sc.setContent(child);
		// The minimum size is computed after all children exist, so scrollbars appear only when
		// the viewport is smaller than the full form.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
	}
	
	/**
	 * The field initializer of the anonymous runnable calls getDcmEntitiesWithDetails when the
	 * runnable is constructed, which is on the calling thread before progressHandleException
	 * starts run.
	 */
	private void getEntities()
	{
		Application.progressHandleException(new IRunnableWithProgress()
		{
			java.util.List<EntityDetailedInfo> entities = spmWeb.getDcmEntitiesWithDetails();
			
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException
			{
				progress.beginTask(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.progressMonitor.getEntities"), IProgressMonitor.UNKNOWN);
				
				if (entities == null)
					return;
				
				// Widget access must happen on the display thread, so the list is filled inside
				// syncExec whatever thread run is executing on.
				Display.getDefault().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						for (int i = 0; i < entities.size(); i++)
						{
							// Each entity is built from its id and property list, and its
							// "id-name" label is what save later splits on "-".
							INode entity = DcmEntityFactory.createEntity(entities.get(i).getEntityId(), entities.get(i).getEntityProperty().toArray(new Property[0]));
							serverList.add(entity.getId() + "-" + entity.getName());
						}
					}
				});
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}
	
	/**
	 * End date and time are enabled only when both repeat and the end-date checkbox are selected.
	 * Turning repetition off disables them without clearing any checkbox or day selection, so the
	 * earlier choices return when it is turned on again.
	 */
	public void repeatSelect(boolean select)
	{
		scheduleGroup.setEnabled(select);
		endDateButton.setEnabled(select);
		if (select)
		{
			boolean endSelect = endDateButton.getSelection();
			endDateDateTime.setEnabled(endSelect);
			endTimeDateTime.setEnabled(endSelect);
		}
		else
		{
			endDateDateTime.setEnabled(false);
			endTimeDateTime.setEnabled(false);
		}
		sundayButton.setEnabled(select);
		mondayButton.setEnabled(select);
		tuesdayButton.setEnabled(select);
		wednesdayButton.setEnabled(select);
		thursdayButton.setEnabled(select);
		fridayButton.setEnabled(select);
		saturdayButton.setEnabled(select);
	}
	
	/**
	 * Builds the task from the widgets and sends it through spmWeb. It throws with a localized
	 * message when no server is configured or when the end time is not after the start time, and
	 * parse errors in the delay or ids propagate unchanged.
	 */
	public void save() throws Exception
	{
		try
		{
			String[] items = powerOnOffServerList.getItems();
			if (items.length == 0)
				throw new Exception(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.errorMessage.notSelect"));
			
			long delay = Long.parseLong(delayText.getText());
			
			java.util.List<Integer> ids = new ArrayList<Integer>();
			java.util.List<String> servers = new ArrayList<String>();
			for (String server : items)
			{
				servers.add(server);
				// For "12-web" the id is 12; only the text before the first "-" is parsed.
				ids.add(Integer.parseInt(server.split("-")[0]));
			}
			
			Calendar startTime = Calendar.getInstance();
			// DateTime months are 0-based like Calendar's, so they pass through unchanged. Seconds
			// are set to 0, but the milliseconds left from getInstance are not cleared.
			startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), 0);
			
			// Both stay null without repetition; endTime also stays null when repeating with no
			// end date.
			Calendar endTime = null;
			java.util.List<Day> daysList = null;
			if (repeatButton.getSelection())
			{
				if (endDateButton.getSelection())
				{
					endTime = Calendar.getInstance();
					endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), 0);
					// Equal times are rejected as well, so the end must be at least one
					// millisecond after the start.
					if (startTime.getTimeInMillis() >= endTime.getTimeInMillis())
						throw new Exception(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.exception.endTimeBeforeStartTime"));
				}
				
				// The days are collected in Sunday-to-Saturday order; if every box is unchecked
				// the list is sent empty.
				daysList = new ArrayList<Day>();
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
			}
			// Any type other than POWER_ON is sent as a power-off task, with the delay converted
			// to milliseconds (for example 5 seconds becomes 5000).
			if (powerOnOffCombo.getText().equals(POWER_ON))
				spmWeb.powerOnGroup(ids, servers, delay * 1000, startTime, repeatButton.getSelection(), endTime, daysList);
			else
			{
				PowerOffOption option = PowerOffOption.fromValue(powerOffOptionCombo.getText());
				spmWeb.powerOffGroup(ids, servers, option, delay * 1000, startTime, repeatButton.getSelection(), endTime, daysList);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	public void setSpmWeb(SpmWeb spmWeb)
	{
		// Stored before getEntities runs, because its runnable reads this field when it is
		// constructed.
		this.spmWeb = spmWeb;
		getEntities();
		// Seeds the delay so that save can parse it even if the user never edits the field.
		delayText.setText("0");
	}
	
	private void typeChanged(String type)
	{
		// Strings matching neither constant leave the option widgets as they are.
		if (type.equals(POWER_ON))
		{
			optionLabel.setEnabled(false);
			powerOffOptionCombo.setEnabled(false);
		}
		else if (type.equals(POWER_OFF))
		{
			optionLabel.setEnabled(true);
			powerOffOptionCombo.setEnabled(true);
		}
	}

}
