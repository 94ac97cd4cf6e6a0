/*
 * Shows one group power on/off task at a time in read-only fields, picked by id from the list
 * handed over through setTasks. setSelectedTaskId, back and next all go through showTask, which
 * scans that list for a matching id and, on a match, fills every field and records the id in
 * selectedId. back and next try the neighbouring id, one lower or one higher, and show a dialog
 * when no task carries it. setTasks must be called before any of these, since showTask iterates
 * the list directly. The form sits in a scrolled container sized to its natural size, so a small
 * window scrolls instead of squeezing the fields.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.PowerOffOption;
import com.velvera.jdcm.web.domain.GroupPowerOnOffTask;
import com.velvera.nmview.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class GroupPowerOnOffTaskDetailComposite extends Composite {
	private Text idText;
	private Text powerOnOff;
	private Text powerOffOptionText;
	private Text delay;
	private Text startDate;
	private Text repeat;
	private Text endDate;
	private Text days;
	private List powerOnOffServerList;
	/**
	 * Id of the task last shown; it starts at 0 and is the base that back and next step from.
	 */
	private int selectedId;
	private java.util.List<GroupPowerOnOffTask> tasks;

	public GroupPowerOnOffTaskDetailComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		child.setLayout(new GridLayout(1, false));
		{
			Composite topComposite = new Composite(child, SWT.NONE);
			topComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			// Four columns: the id and date rows use one label plus a text spanning three columns,
			// type and option share one row as two label/text pairs, and the delay row ends with a
			// two-column unit label.
			topComposite.setLayout(new GridLayout(4, false));
			{
				Label idLabel = new Label(topComposite, SWT.NONE);
				idLabel.setText(Application.MESSAGES.getString("common.id") + ":");
				idText = new Text(topComposite, SWT.READ_ONLY);
				idText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
				Label typeLabel = new Label(topComposite, SWT.NONE);
				typeLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.typeLabel.text") + ":");
				powerOnOff = new Text(topComposite, SWT.READ_ONLY);
				Label optionLabel = new Label(topComposite, SWT.NONE);
				optionLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.optionLabel.text") + ":");
				powerOffOptionText = new Text(topComposite, SWT.READ_ONLY);
				Label delayLabel = new Label(topComposite, SWT.NONE);
				delayLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.delayLabel.text") + ":");
				delay = new Text(topComposite, SWT.READ_ONLY);
				Label delayUnitLabel = new Label(topComposite, SWT.NONE);
				delayUnitLabel.setText(Application.MESSAGES.getString("unit.second"));
				delayUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
				Label startDateLabel = new Label(topComposite, SWT.CHECK);
				startDateLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.startDateLabel") + ":");
				startDate = new Text(topComposite, SWT.READ_ONLY);
				startDate.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 3, 1));
				Label repeatLabel = new Label(topComposite, SWT.CHECK);
				repeatLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.repeatButton") + ":");
				repeat = new Text(topComposite, SWT.READ_ONLY);
				repeat.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 3, 1));
				Label endDateLabel = new Label(topComposite, SWT.CHECK);
				endDateLabel.setText( Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.endDateButton") + ":");
				endDate = new Text(topComposite, SWT.READ_ONLY);
				endDate.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 3, 1));
				Label daysLabel = new Label(topComposite, SWT.CHECK);
				daysLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.daysGroup") + ":");
				days = new Text(topComposite, SWT.READ_ONLY);
				days.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
			}

			Composite bottonComposite = new Composite(child, SWT.NONE);
			bottonComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			bottonComposite.setLayout(new GridLayout(1, false));
			{
				Label configuredLabel = new Label(bottonComposite, SWT.NONE);
				configuredLabel.setText(Application.MESSAGES.getString("GroupPowerOnOffTaskComposite.configuredLabel.text") + ":");
				powerOnOffServerList = new List(bottonComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
				powerOnOffServerList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
				powerOnOffServerList.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
					}
				});
			}
		}
		// Minimum size is computed only after the content is set, so the scroll bars appear once
		// the window is smaller than the form's full layout.
		sc.setContent(child);
		/* Set the minimum size */
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		/* Expand both horizontally and vertically */
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	public void back() {
		// Steps by exactly one id, so ids with gaps stop the walk: with tasks 3 and 5 showing 3,
		// next looks for 4, finds none and reports the last item even though 5 exists.
		if (!showTask(selectedId-1)) {
			Application.messageDialog(3, Application.MESSAGES.getString("GroupPowerOnOffTaskDetailTitleAreaDialog.message.isFirstItem"), null);
		}
	}

	public void next() {
		if (!showTask(selectedId+1)) {
			Application.messageDialog(3, Application.MESSAGES.getString("GroupPowerOnOffTaskDetailTitleAreaDialog.message.isLastItem"), null);
		}
	}

	/**
	 * selectedId is set even when no task has this id, so a later back or next steps from the
	 * requested id while the fields still show the previous task.
	 */
	public void setSelectedTaskId(int id) {
		selectedId = id;
		showTask(selectedId);
	}

	public void setTasks(java.util.List<GroupPowerOnOffTask> tasks) {
		this.tasks = tasks;
	}

	/**
	 * Returns true only when a task with this id exists; on a miss nothing is changed, neither the
	 * fields nor selectedId.
	 */
	public boolean showTask(int id){
		boolean show = false;
		for (GroupPowerOnOffTask task : tasks) {
			if (task.getId() != id) {
				continue;
			}
			selectedId = id;
			PowerOffOption powerOffOption = task.getPowerOffOption();
			idText.setText("" + task.getId());
			// A task with no power-off option is treated as a power-on task, and its option field
			// is cleared further down.
			powerOnOff.setText( powerOffOption == null ? "Power On" : "Power Off");
			// The delay is divided by 1000 to match the seconds unit label, so a stored 5000 shows
			// as 5.
			delay.setText(String.valueOf(task.getDelay() / 1000L));
			// The start time is formatted without a null check, unlike the end time and days, so
			// every task is expected to have one.
			startDate.setText(String.valueOf(Application.DATE_FORMAT.format(task.getStartTime().getTime())));
			repeat.setText(String.valueOf(task.isRepeat()));
			if ( task.getEndTime() != null ) {
				endDate.setText(String.valueOf(Application.DATE_FORMAT.format(task.getEndTime().getTime())));
			} else {
				endDate.setText("");
			}
			if ( task.getDays() != null ) {
				days.setText(task.getDays().toString());
			} else {
				days.setText("");
			}
			powerOffOptionText.setText(powerOffOption == null ? "" : powerOffOption.value());
			// setItems replaces the whole list, so servers from the previously shown task do not
			// remain.
			powerOnOffServerList.setItems(task.getServers().toArray(new String[0]));
			show = true;
			// Ids are taken as unique; only the first matching task is shown.
			break;
		}
		return show;
	}
}
