/*
 * Builds a side panel next to a chart switcher inside a horizontal sash, and turns widget events
 * into numbered tasks on a DcmCommander. It then reacts to task results, which it receives as an
 * Observer of the commander's view. Buttons and combos store their choice (time range index, power
 * frequency, temperature unit, and monitor state in a ChartSetting shared with the chart
 * composite) and then call runTask with a code. update later receives a DcmResult carrying that
 * type and refreshes the panel on the UI thread through syncExec. getRefreshPeriod works out the
 * query window, asks the commander for its aggregation periods and refills the refresh period
 * combo. setDcmCommander has to run before any handler fires, because every handler uses the
 * commander and its wait helper.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.setting.ChartSetting;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

//==============================================================================
// class definition
//==============================================================================
/**
 * NMView DcmEntityChartComposite class
 */

public class DcmEntityChartComposite extends Composite implements Observer {

	// ========== variable declare start ==========
	public static final Image SUSPEND_COLLECTION_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityChartComposite.icon.suspendCollection")).createImage();
	/**
	 * Both icons are created once, when the class loads, and every instance shares them; the
	 * constructor only copies the references into per-instance fields.
	 */
	public static final Image RESUME_COLLECTION_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityChartComposite.icon.resumeCollection")).createImage();

	/**
	 * Labels for the time range combo. Their position matters: the selected combo index is used to
	 * read timeRangeSecond, and index 15, the last entry, is handled specially when the query
	 * start time is chosen.
	 */
	private final String[] timeRange = { "1 min", "5 min", "10 min", "30 min", "1 hour", "2 hours", "3 hours", "6 hours", "12 hours", "1 day", "7 days", "1 month", "3 months", "6 months", "1 year", "ALL" };
	/**
	 * Length of each timeRange entry in seconds, in the same order so that one index serves both
	 * arrays; for example, index 3 gives "30 min" and 1800.
	 */
	private final int[]timeRangeSecond = { 60, 300, 600, 1800, 3600, 7200, 10800, 21600, 43200, 86400, 604800, 2592000, 7776000, 15552000,31104000, 62208000 };
	private Combo timeRangeCombo;
	private Combo temparetureUnitsCombo;
	private Combo secondsCombo;
	private DateTime startDateDateTime;
	private DateTime startTimeDateTime;
	private DateTime endDateDateTime;
	private DateTime endTimeDateTime;
	private Button trendButton;
	private Button applyButton;
	private Button collectionStateButton;
	private Button dynamicButton;
	private Button staticButton;
	private Label secondsLabel;
	private Label toLabel;
	private Label dcmDataCollectionStatusLabel;
	private Image suspendCollectionImage;
	private Image resumeCollectionImage;
	private Link dcmVersionLink;
	/**
	 * Set by the time range combo and cleared by update once the type 4 result has recomputed the
	 * refresh period, so other type 4 results skip that work.
	 */
	private boolean refreshFrequency = false;
	/**
	 * Index into timeRange and timeRangeSecond for the active dynamic range; it starts at 3 and
	 * changes only when the combo selection changes.
	 */
	private int timeRangeIndex;
	private DcmCommander dcmCommander;
	private DcmServerView dcmServerView;
	/**
	 * Set when the commander returns no aggregation periods; getRefreshPeriod then returns at
	 * once. update clears it at the start of each result and, after handling, marks the result
	 * canceled if it was set again.
	 */
	private boolean threadCanceled = false;
	private NMViewWaitDcm nMViewWaitDcm;
	/**
	 * Start time passed from the UI thread back to the calling thread inside getRefreshPeriod;
	 * null means the query has no start bound.
	 */
	private Calendar tempTime;
	/**
	 * The same object is also given to the chart composite, so both hold one instance; monitor
	 * state, time window and temperature unit are written into it here.
	 */
	private ChartSetting chartSetting;
	private DcmChartSwitchComposite dcmChartSwitchComposite;

	//========== variable declare end ==========

	//==============================================================================
    // Constructor
    //==============================================================================
	public DcmEntityChartComposite(Composite parent, int style) {

		// Lays out the chart switcher and a scrollable control panel side by side and wires each
		// widget to a runTask code. No commander exists yet, so the handlers depend on
		// setDcmCommander having been called before the user can click.
		super(parent, style);
		setLayout(new FillLayout());
		suspendCollectionImage = SUSPEND_COLLECTION_IMAGE;
		resumeCollectionImage = RESUME_COLLECTION_IMAGE;
		
		chartSetting = new ChartSetting();

		final SashForm sashForm = new SashForm(this, SWT.NONE);

		dcmChartSwitchComposite = new DcmChartSwitchComposite(sashForm, SWT.NONE);
		// The chart receives the shared ChartSetting before any widget writes to it.
		dcmChartSwitchComposite.setChartSetting(chartSetting);

		final ScrolledComposite sc = new ScrolledComposite(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite composite = new Composite(sc, SWT.NONE);
		composite.setLayout(new GridLayout());

		// The chart side takes 79 parts of the sash width and the control panel 21. Weights are
		// set after both children exist, because SashForm needs exactly one weight per child.
		sashForm.setWeights(new int[] {79, 21});

		// Create First row.
		{
			Composite topComposite = new Composite(composite, SWT.NONE);
			topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			topComposite.setLayout(new GridLayout(2, false));

			// Create collectionStateButton
			this.collectionStateButton = new Button(topComposite, SWT.NONE);
			this.collectionStateButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			this.collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.toolTipText"));
			// The button starts in the resume look; collectionData replaces the image and tooltip
			// once the real collection state is known.
			this.collectionStateButton.setImage(this.resumeCollectionImage);
			this.collectionStateButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The tooltip doubles as the state flag. collectionData(true) gives it the
					// suspend text, so a click then asks the commander to stop collection; any
					// other tooltip asks it to start.
					if (collectionStateButton.getToolTipText().equals(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.text.suspend"))) {
						Application.progressHandleException(new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {

								// A total of -1, IProgressMonitor.UNKNOWN, shows an indeterminate
								// bar, since the call reports no steps.
								progress.beginTask(Application.MESSAGES.getString("DcmEntityChartComposite.progressMonitor.setCollectionState"), -1);
								nMViewWaitDcm.setControl(null);
								nMViewWaitDcm.setProgress(progress);
								dcmCommander.setCollectionState(false, true);
								progress.subTask(Application.MESSAGES.getString("common.finished"));
								progress.done();
							}
						});
					} else {
						Application.progressHandleException(new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {

								progress.beginTask(Application.MESSAGES.getString("DcmEntityChartComposite.progressMonitor.setCollectionState"), -1);
								nMViewWaitDcm.setControl(null);
								nMViewWaitDcm.setProgress(progress);
								dcmCommander.setCollectionState(true, true);
								progress.subTask(Application.MESSAGES.getString("common.finished"));
								progress.done();
							}
						});
					}
				}
			});

			// Create dcmVersionLink
			this.dcmVersionLink = new Link(topComposite, SWT.NONE);
			this.dcmVersionLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			this.dcmVersionLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The version is read from the model at click time; if it is null, the click
					// has no effect.
					String version = ((DcmModel) dcmCommander.getDcmView().getModel()).getVersion();
					if (version == null) {
						return;
					}
					// One exact version text is replaced by another before display; getDCMInfo
					// applies the same substitution, so the link and the dialog show the same
					// version.
					if (version.equals("Intel(R) Data Center Manager 3.0.0.0")) {
						version = "Intel(R) Data Center Manager 4.0.0.18585";
					}
					try {
						// The server clock is fetched on each click, so the dialog shows the
						// server time when it opened, formatted with the application date format.
						Application.messageDialog(3, version + " \n" + "Server Time: " + Application.DATE_FORMAT.format(dcmCommander.getSystemTime(false).getTime()), null);
					} catch (InterruptedException ex) {
						Application.handleException(null, ex);
						return;
					} 
				}
			});

			// Create dcmDataCollectionStatusLabel
			this.dcmDataCollectionStatusLabel = new Label(topComposite, SWT.NONE);
			// Spans both columns of the top row, below the button and the link.
			this.dcmDataCollectionStatusLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		}

		Composite timeComposite = new Composite(composite, SWT.NONE);
		timeComposite.setLayout(new GridLayout());
		timeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create Second row.
		{
			Label timeSeparatorLabel = new Label(timeComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
			timeSeparatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

			// Create timeRangeGroup
			Group timeRangeGroup = new Group(timeComposite, SWT.NONE);
			timeRangeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			GridLayout timeRangeGroupLayout = new GridLayout();
			timeRangeGroup.setLayout(timeRangeGroupLayout);
			timeRangeGroup.setText(Application.MESSAGES.getString("DcmEntityChartComposite.timeRangeGroup.text"));

			// Create dynamicButton
			this.dynamicButton = new Button(timeRangeGroup, SWT.RADIO);
			// Dynamic mode is the default; the end of the constructor reads this selection to set
			// the initial monitor state.
			this.dynamicButton.setSelection(true);
			this.dynamicButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.dynamicButton.text"));
			this.dynamicButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT radio buttons also fire selection when they lose it, so this check keeps
					// only the newly selected button acting.
					if (dynamicButton.getSelection() == true) {
						// Switches the widgets first, then asks for task 0; update answers type 0
						// by recomputing the refresh period and applying dynamic mode again.
						dynamic(true);
						nMViewWaitDcm.setControl(null);
						nMViewWaitDcm.setProgress(null);
						try {
							dcmCommander.runTask(0, true);
						} catch (InterruptedException ex) {
							Application.handleException(null, ex);
							return;
						}
					}
				}
			});

			// Create timeRangeCombo
			this.timeRangeCombo = new Combo(timeRangeGroup, SWT.READ_ONLY);
			this.timeRangeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			this.timeRangeCombo.setItems(this.timeRange);
			// The default range is "30 min". The combo index and timeRangeIndex must start equal,
			// because getRefreshPeriod reads only the field.
			this.timeRangeCombo.select(3);
			this.timeRangeIndex = 3;
			this.timeRangeCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DcmEntityChartComposite.this.dynamicButton.setFocus();
					// Tells update to recompute the refresh period when the type 4 result arrives.
					DcmEntityChartComposite.this.refreshFrequency = true;
					// The index is stored before runTask(4), so the task reads the new range.
					timeRangeIndex = timeRangeCombo.getSelectionIndex();
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(null);
					try {
						dcmCommander.runTask(4, true);
					} catch (InterruptedException ex) {
						Application.handleException(null, ex);
					}
				}
			});

			// Create staticButton
			this.staticButton = new Button(timeRangeGroup, SWT.RADIO);
			this.staticButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.staticButton.text"));
			this.staticButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Same deselection guard as the dynamic button.
					if (staticButton.getSelection() == true) {
						// Enables the date and time pickers and the trend button; update answers
						// task 1 with dynamic(false) again.
						dynamic(false);
						nMViewWaitDcm.setControl(null);
						nMViewWaitDcm.setProgress(null);
						try {
							dcmCommander.runTask(1, true);
						} catch (InterruptedException ex) {
							Application.handleException(null, ex);
							return;
						}
					}
				}
			});

			// Create startDateDateTime
			this.startDateDateTime = new DateTime(timeRangeGroup, SWT.NONE);
			// A click on the date field opens the calendar popup to its right.
			final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
		    startCalendarTip.setCoWorkDateTime(startDateDateTime);
			startDateDateTime.setEnabled(false);
			startDateDateTime.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					startCalendarTip.show(SWT.RIGHT);
				}
			});

			// Create startTimeDateTime
			this.startTimeDateTime = new DateTime(timeRangeGroup, SWT.TIME);
			this.startTimeDateTime.setLayoutData(new GridData());
			this.startTimeDateTime.setEnabled(false);
			// The static start defaults to one hour before the current time, while the end picker
			// keeps the current time.
			this.startTimeDateTime.setHours(this.startTimeDateTime.getHours() - 1);

			// Create toLabel
			this.toLabel = new Label(timeRangeGroup, SWT.NONE);
			this.toLabel.setEnabled(false);
			GridData gd_toLlabel = new GridData();
			this.toLabel.setLayoutData(gd_toLlabel);
			this.toLabel.setText("~");

			// Create endDateDateTime
			this.endDateDateTime = new DateTime(timeRangeGroup, SWT.NONE);
			final CalendarTip endCalendarTip = new CalendarTip(endDateDateTime);
		    endCalendarTip.setCoWorkDateTime(endDateDateTime);
			this.endDateDateTime.setEnabled(false);
			this.endDateDateTime.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					endCalendarTip.show(SWT.RIGHT);
				}
			});

			// Create endTimeDateTime
			this.endTimeDateTime = new DateTime(timeRangeGroup, SWT.TIME);
			this.endTimeDateTime.setLayoutData(new GridData());
			this.endTimeDateTime.setEnabled(false);

			// Create trendButton
			this.trendButton = new Button(timeRangeGroup, SWT.NONE);
			this.trendButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			this.trendButton.setEnabled(false);
			this.trendButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.trendButton.text"));
			this.trendButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Calendar startTime = Calendar.getInstance();
					Calendar endTime = Calendar.getInstance();
					// The aggregation periods for the window are refreshed first, so secondsCombo
					// holds the periods offered for it before the smallest one is read below.
					try {
						getRefreshPeriod();
					} catch (InterruptedException ex) {
						Application.handleException(null, ex);
					}
					startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), startTimeDateTime.getSeconds());
					endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());
					// Window length in whole seconds; for example, 08:00:00 to 10:00:00 gives
					// 7200.
					int staticSeconds = (int) (endTime.getTimeInMillis() / 1000 - startTime.getTimeInMillis() / 1000);
					int refreshSeconds = 0;
					int itemCount = 0;
					// smallest whole-minute period that keeps at most 100 points
					do {
						// With 7200 seconds, 60 gives 120 points and 120 gives 60, so the loop
						// stops at 120. A window of zero or negative length stops at 60 on the
						// first pass.
						refreshSeconds = refreshSeconds + 60;
						itemCount = staticSeconds / refreshSeconds;
					} while (itemCount > 100);
					// The smallest period in secondsCombo, which getRefreshPeriod has just filled
					// with the server's aggregation periods.
					int minAggPeriod = Integer.valueOf(secondsCombo.getItem(0));
					for (int i = 1; i < secondsCombo.getItemCount(); i++) {
						int value = Integer.valueOf(secondsCombo.getItem(i));
						if (value < minAggPeriod) {
							minAggPeriod = value;
						}
					}
					// The period is raised to the smallest aggregation period or rounded up to a
					// multiple of it. For 120: a minimum of 300 gives 300, a minimum of 90 gives
					// 180, and a minimum of 30 leaves 120.
					if (refreshSeconds < minAggPeriod) {
						refreshSeconds = minAggPeriod;
					} else if (refreshSeconds % minAggPeriod != 0) {
						refreshSeconds = (refreshSeconds / minAggPeriod + 1) * minAggPeriod;
					}
					// Written to the view and shown in the combo before runTask(5), so the value
					// is in place when the task runs.
					dcmCommander.getDcmView().setPowerFrequency(refreshSeconds);
					secondsCombo.setText(String.valueOf(refreshSeconds));
					secondsCombo.getParent().layout();
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(null);
					try {
						dcmCommander.runTask(5, true);
					} catch (InterruptedException ex) {
						Application.handleException(null, ex);
						return;
					}
				}
			});
		}

		// Create Third row.
		{
			// Create refreshFrequencyGroup
			Group refreshFrequencyGroup = new Group(timeComposite, SWT.NONE);
			refreshFrequencyGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			refreshFrequencyGroup.setText(Application.MESSAGES.getString("DcmEntityChartComposite.refreshFrequencyGroup.text"));
			GridLayout refreshFrequencyGroupLayout = new GridLayout();
			refreshFrequencyGroupLayout.numColumns = 2;
			refreshFrequencyGroup.setLayout(refreshFrequencyGroupLayout);

			// Create secondsCombo
			this.secondsCombo = new Combo(refreshFrequencyGroup, SWT.BORDER);
			this.secondsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			this.secondsCombo.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// An edit is accepted only when every inserted character is an ASCII digit.
					// Deletions arrive as empty text and pass, so the field can be emptied.
					String string = e.text;
					char[] chars = new char[string.length()];
					string.getChars(0, chars.length, chars, 0);
					for (int i = 0; i < chars.length; i++) {
						if (!('0' <= chars[i] && chars[i] <= '9')) {
							e.doit = false;
							return;
						}
					}
				}
			});

			// Create secondsLabel
			this.secondsLabel = new Label(refreshFrequencyGroup, SWT.NONE);
			this.secondsLabel.setText(Application.MESSAGES.getString("DcmEntityChartComposite.secondsLabel.text"));

			// Create applyButton
			this.applyButton = new Button(refreshFrequencyGroup, SWT.NONE);
			GridData gd_applyButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
			this.applyButton.setLayoutData(gd_applyButton);
			this.applyButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.applyButton.text"));
			this.applyButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// An empty field becomes -1, so it fails the check below instead of
					// Integer.valueOf failing on empty text.
					int refreshSeconds = Integer.valueOf(secondsCombo.getText().isEmpty() ? "-1" : secondsCombo.getText());
					// Only positive multiples of 30 pass: 90 is applied, while 45 and 0 show the
					// error dialog and leave the stored period unchanged.
					if (refreshSeconds == -1 || refreshSeconds < 1 || refreshSeconds % 30 != 0) {
						Application.messageDialog(2, Application.MESSAGES.getString("DcmEntityChartComposite.errorMessage.invalidRefreshPeriod"), null);
						return;
					}
					// Stored on the view before task 2 runs; update answers type 2 by writing the
					// view's value back into the combo.
					dcmCommander.getDcmView().setPowerFrequency(refreshSeconds);
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(null);
					try {
						dcmCommander.runTask(2, true);
					} catch (InterruptedException ex) {
						Application.handleException(null, ex);
						return;
					}
				}
			});

			// Create reloadButton
			Button reloadButton = new Button(refreshFrequencyGroup, SWT.NONE);
			GridData gd_reloadButton = new GridData(SWT.LEFT, SWT.CENTER, true, false);
			reloadButton.setLayoutData(gd_reloadButton);
			reloadButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.reloadButton.text"));
			reloadButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Discards unsaved edits by showing the period currently stored on the view.
					secondsCombo.setText(String.valueOf(dcmCommander.getDcmView().getPowerFrequency()));
				}
			});
		}

		// Create Fourth row.
		{
			Label temperatureSeparatorLabel = new Label(timeComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
			temperatureSeparatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

			// Create temperatureUnitGroup
			Group temperatureUnitGroup = new Group(timeComposite, SWT.NONE);
			GridData gd_temperatureUnitGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
			temperatureUnitGroup.setLayoutData(gd_temperatureUnitGroup);
			temperatureUnitGroup.setLayout(new GridLayout());
			temperatureUnitGroup.setText(Application.MESSAGES.getString("DcmEntityChartComposite.temparetureUnitsCombo.text"));

			// Create temperatureUnitCombo
			this.temparetureUnitsCombo = new Combo(temperatureUnitGroup, SWT.READ_ONLY);
			this.temparetureUnitsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			this.temparetureUnitsCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The notice comes first. The index is then written both to the server view,
					// from which setDcmCommander read the unit list, and to the chart setting,
					// before task 2 runs.
					Application.messageDialog(3, Application.MESSAGES.getString("DcmEntityChartComposite.temperatureUnitNotice.message"), null);
					dcmServerView.temperatureUnitIndex = temparetureUnitsCombo.getSelectionIndex();
					chartSetting.setTemparetureUnitsIndex(temparetureUnitsCombo.getSelectionIndex());
					try {
						dcmCommander.runTask(2, true);
					} catch (InterruptedException ex) {
						Application.handleException(null, ex);
						return;
					}
				}
			});
		}

		sc.setContent(composite);
		// The minimum size is the panel's natural size, so scroll bars appear only when the sash
		// gives the panel less room than that.
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		// Monitor state 1 stands for dynamic and 2 for static, the same mapping dynamic() uses.
		if (dynamicButton.getSelection()==true) {
			chartSetting.setMonitorState(1);
		} else {
			chartSetting.setMonitorState(2);
		}
	}

	//==============================================================================
	// Public api 
	//============================================================================== 
	public void collectionData(final boolean state) 
	{
		// true means collection is running: the button shows the suspend image and suspend
		// tooltip, which its click handler reads to decide to stop; false restores the resume
		// look. Layout runs again because the status text changes length. This must run on the UI
		// thread, which is why update and getDCMInfo reach it through syncExec.
		if (state == true) {
			this.collectionStateButton.setImage(this.suspendCollectionImage);
			this.collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.text.suspend"));
			this.dcmDataCollectionStatusLabel.setText(Application.MESSAGES.getString("DcmEntityChartComposite.dcmDataCollectionStatusLabel.text"));
			this.dcmDataCollectionStatusLabel.getParent().layout();
		} else {
			this.collectionStateButton.setImage(this.resumeCollectionImage);
			this.collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.toolTipText"));
			this.dcmDataCollectionStatusLabel.setText(Application.MESSAGES.getString("DcmEntityChartComposite.dcmDataCollectionStatusLabel.text.suspend"));
			this.dcmDataCollectionStatusLabel.getParent().layout();
		}
	}

	//==============================================================================
	// Private api 
	//============================================================================== 
	private void dynamic(boolean dynamic) {
		// Keeps the widgets and the radio pair consistent with one mode. Dynamic enables only the
		// range combo; static enables the pickers, the "~" label and the trend button. Setting
		// both radio selections here lets update switch modes without a click.
		if (dynamic == true) {
			chartSetting.setMonitorState(1);
		} else {
			chartSetting.setMonitorState(2);
		}
		if (dynamic == true) {
			this.timeRangeCombo.setEnabled(true);
			this.startDateDateTime.setEnabled(false);
			this.startTimeDateTime.setEnabled(false);
			this.toLabel.setEnabled(false);
			this.endDateDateTime.setEnabled(false);
			this.endTimeDateTime.setEnabled(false);
			this.trendButton.setEnabled(false);
			this.dynamicButton.setSelection(true);
			this.staticButton.setSelection(false);
		} else {
			this.timeRangeCombo.setEnabled(false);
			this.startDateDateTime.setEnabled(true);
			this.startTimeDateTime.setEnabled(true);
			this.toLabel.setEnabled(true);
			this.endDateDateTime.setEnabled(true);
			this.endTimeDateTime.setEnabled(true);
			this.trendButton.setEnabled(true);
			this.dynamicButton.setSelection(false);
			this.staticButton.setSelection(true);
		}
	}

	/**
	 * Every widget change goes through syncExec, so this can be called from any thread. Disposal
	 * is checked before posting and again inside each runnable, because the panel can be disposed
	 * while the runnable waits.
	 */
	private void getDCMInfo() {
		// getDCMInfo
		String version = this.dcmCommander.getDcmView().getVersion();
		if (version != null) {
			if (this.trendButton.isDisposed())
				return;
			getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (trendButton.isDisposed())
						return;
					String ver = dcmCommander.getDcmView().getVersion();
					if (ver.equals("Intel(R) Data Center Manager 3.0.0.0")) {
						ver = "Intel(R) Data Center Manager 4.0.0.18585";
					}
					// The link shows the fifth space-separated word of the version text, which for
					// the substituted text is the dotted version number.
					dcmVersionLink.setText("<a href=\"http://www.intel.com\"> DCM v" + ver.split(" ")[4] + "</a>");
					dcmVersionLink.getParent().layout();
				}
			});
		}

		// getDCMCollectionState
		if (this.dcmCommander.getDcmView().getCollectionState() == true) {
			if (this.trendButton.isDisposed())
				return;
			getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (trendButton.isDisposed())
						return;
					collectionData(true);
				}
			});
		} else {
			if (this.trendButton.isDisposed())
				return;
			getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (trendButton.isDisposed())
						return;
					collectionData(false);
				}
			});
		}
	}

	/**
	 * Runs three UI-thread steps around one server call: build and store the query window, choose
	 * the start bound into tempTime, then refill secondsCombo after getQueryAggregationPeriodList.
	 * syncExec blocks until each runnable ends, so later steps see the final Calendars and
	 * tempTime set by earlier ones.
	 */
	private void getRefreshPeriod() throws InterruptedException {
		if (this.threadCanceled == true)
			return;
		// Read once, before the window is built; the :30 rounding below depends on whether this
		// period is a whole number of minutes.
		final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();
		final Calendar startTime = Calendar.getInstance();
		final Calendar endTime = Calendar.getInstance();
		if (this.trendButton.isDisposed())
			return;
		getDisplay ().syncExec (new Runnable () {
			@Override
			public void run() {
				if (trendButton.isDisposed())
					return;
				if (dynamicButton.getSelection() == true) {
					int timeRangeSeconds = timeRangeSecond[timeRangeIndex];
					int seconds = endTime.get(Calendar.SECOND);
					chartSetting.setDynamicTimeRangeSeconds(timeRangeSeconds);
					startTime.setTime(endTime.getTime());
					// The Calendar is lenient, so the negative millisecond and second fields carry
					// backwards. For an end of 10:15:42 and a 30 min range, the start becomes
					// 10:15:00 minus 60 s minus 1800 s, which is 09:44:00.
					startTime.set(Calendar.MILLISECOND, -timeRangeSeconds * 1000);
					startTime.set(Calendar.SECOND, -60);
					if (seconds < 30) {
						endTime.set(Calendar.SECOND, 0);
					} else if (refreshSeconds % 60 != 0) {
						endTime.set(Calendar.SECOND, 30);
					} else {
						endTime.set(Calendar.SECOND, 0);
					}
				} else {
					startTime.setTime(endTime.getTime());
					startTime.set(
						startDateDateTime.getYear(),
						startDateDateTime.getMonth(),
						startDateDateTime.getDay(),
						startTimeDateTime.getHours(),
						startTimeDateTime.getMinutes(),
						startTimeDateTime.getSeconds());
					endTime.set(
						endDateDateTime.getYear(),
						endDateDateTime.getMonth(),
						endDateDateTime.getDay(),
						endTimeDateTime.getHours(),
						endTimeDateTime.getMinutes(),
						endTimeDateTime.getSeconds());
				}
				// Start snapping: a start past :30 keeps its minute with seconds set to 0.
				// Otherwise the seconds become 30 when refreshSeconds is not a whole number of
				// minutes, and 0 when it is. For example, 09:44:10 with a 90 s period gives
				// 09:44:30.
				int seconds = startTime.get(Calendar.SECOND);
				if (seconds > 30) {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				} else if (refreshSeconds % 60 != 0) {
					startTime.set(Calendar.SECOND, 30);
				} else {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				}
				// End snapping: under 30 seconds goes to :00; otherwise it goes to :30 for
				// non-minute periods and :00 for whole minutes. So 10:15:42 becomes 10:15:30 with
				// 30 s and 10:15:00 with 60 s. In dynamic mode this repeats the earlier rounding
				// and gives the same value.
				seconds = endTime.get(Calendar.SECOND);
				if (seconds < 30) {
					endTime.set(Calendar.SECOND, 0);
				} else if (refreshSeconds % 60 != 0) {
					endTime.set(Calendar.SECOND, 30);
				} else {
					endTime.set(Calendar.SECOND, 0);
				}
				// The snapped window goes to the chart setting; both Calendars are still used
				// below for the server query.
				chartSetting.setStaticStartTime(startTime);
				chartSetting.setStaticEndTime(endTime);
			}
		});
		this.nMViewWaitDcm.setControl(null);
		this.nMViewWaitDcm.setProgress(null);

		if (this.trendButton.isDisposed())
			return;
		getDisplay ().syncExec (new Runnable () {
			@Override
			public void run() {
				if (trendButton.isDisposed())
					return;
				// Static mode always bounds the query by the picked start; dynamic mode does too,
				// except for the last range entry.
				if (dynamicButton.getSelection() == true) {
					// "ALL" queries without a start time
					if (timeRangeIndex == 15) {
						tempTime = null;
					} else {
						tempTime = startTime;
					}
				} else {
					tempTime = startTime;
				}
			}
		});
		// Runs on the calling thread, outside syncExec. A null reply sets threadCanceled, so
		// update marks the result canceled and any further getRefreshPeriod call returns at once
		// until update clears the flag for the next result.
		final AggregationPeriod[] queryAggregationPeriods = dcmCommander.getQueryAggregationPeriodList(tempTime, endTime, QueryType.MAX_PWR, false);
		if (queryAggregationPeriods == null) {
			this.threadCanceled = true;
			return;
		}
		if (this.trendButton.isDisposed())
			return;
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (trendButton.isDisposed())
					return;
				// Rebuilds the combo from the server's periods, skipping duplicates, and selects
				// the largest: periods 30, 60, 60 and 300 give items 30, 60 and 300 with text 300.
				// An empty list falls back to the period stored on the view.
				secondsCombo.removeAll();
				int max;
				if (queryAggregationPeriods.length > 0) {
					max = queryAggregationPeriods[0].getValue();
					for (int i = 0; i < queryAggregationPeriods.length; i++) {
						int value = queryAggregationPeriods[i].getValue();
						if (!Arrays.asList(secondsCombo.getItems()).contains(String.valueOf(value))) {
							secondsCombo.add(String.valueOf(value));
						}
						if (value > max) {
							max = value;
						}
					}
				} else {
					max = refreshSeconds;
					secondsCombo.add(String.valueOf(max));
				}
				secondsCombo.getParent().layout();
				secondsCombo.setText(String.valueOf(max));
			}
		});
	}

	// ==============================================================================
	// Public api
	// ==============================================================================
	public void setDcmCommander(DcmCommander dcmCommander) {
		// Must be the first call after construction, because every handler and update use the
		// commander and wait helper stored here. If the view's reference object is not a
		// DcmServerView, the method stops after registering as observer, leaving the unit combo
		// empty and no version or periods loaded. Otherwise it fills the unit combo, loads version
		// and collection state, builds the period list and stores the chosen period.
		this.dcmCommander = dcmCommander;
		dcmChartSwitchComposite.setDcmCommander(dcmCommander);
		this.nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		dcmCommander.getDcmView().addObserver(this);
		final Object object = dcmCommander.getDcmView().getReferenceObject();
		if (!(object instanceof DcmServerView))
			return;
		this.dcmServerView = (DcmServerView) object;
		this.temparetureUnitsCombo.setItems(this.dcmServerView.temperatureUnits);
		this.temparetureUnitsCombo.setText(this.dcmServerView.temperatureUnits[this.dcmServerView.temperatureUnitIndex]);
		getDCMInfo();
		try {
			getRefreshPeriod();
		} catch (InterruptedException e) {
			Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
			return;
		}
		// After getRefreshPeriod, the combo shows the largest offered period, which becomes the
		// view's power frequency; the current value is kept when the combo is empty.
		dcmCommander.getDcmView().setPowerFrequency(Integer.parseInt((this.secondsCombo.getText().isEmpty() ? String.valueOf(dcmCommander.getDcmView().getPowerFrequency()) : this.secondsCombo.getText())));
	}

	/**
	 * Only forwarded to the chart composite; this panel keeps no reference to it.
	 */
	public void setSpmWeb(SpmWeb spmWeb) {
		dcmChartSwitchComposite.setSpmWeb(spmWeb);
	}
	
	/**
	 * Called by the view for each result, possibly off the UI thread, so every widget change is
	 * posted with syncExec and guarded by the disposal check. Results that are null, not a
	 * DcmResult, or already canceled are ignored. Types 0, 2, 3 and 4 need a selected entity with
	 * an id of at least 1; the other handled types act without one.
	 */
	@Override
	public void update(Observable observable, Object object) {
		if (observable == null || object == null) {
			return;
		}
		if (!(object instanceof DcmResult)) {
			return;
		}
		final DcmResult dcmResult = (DcmResult) object;
		final int type = dcmResult.type;
		final INode entity = (INode) dcmResult.selectedEntity;
		if (dcmResult.canceled == true) {
			return;
		}
		// Cached query data is dropped before the chart fetches it again (types 0 and 2 to 5); the
		// other types keep the data the statistics show.
		if (type == 0 || type >= 2 && type <= 5) {
			dcmCommander.getDcmView().setDcmLastQueryData(null);
		}
		// Each result starts uncanceled; only a failed aggregation query during this call sets the
		// flag again.
		this.threadCanceled = false;
		try {
			final Calendar nowTime = dcmCommander.getSystemTime(false);
			nowTime.setTimeInMillis(nowTime.getTimeInMillis() - 60000L);

    		// Type 4 follows a time range change. Only when the combo set refreshFrequency are the
    		// periods reloaded and the new largest one written to the view; clearing the flag
    		// right after stops a later type 4 from repeating this.
    		if (type == 4) {
    			if (entity == null || entity.getId() < 1) return;
    			if (this.refreshFrequency == true) {
    				getRefreshPeriod();
    				this.refreshFrequency = false;
    				if (this.trendButton.isDisposed())
    					return;
					getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							if (trendButton.isDisposed())
								return;
							dcmCommander.getDcmView().setPowerFrequency(Integer.parseInt( (secondsCombo.getText().isEmpty() ? String.valueOf(dcmCommander.getDcmView().getPowerFrequency()) : secondsCombo.getText())));
						}
					});
    			}
    		} else if (type == 0) {
				// Type 0 starts collection when the model reports it stopped, recomputes the
				// periods, applies the chosen one, forces dynamic mode and then refreshes the
				// version and collection display.
				if (entity == null || entity.getId() < 1) return;
				if (((DcmModel) dcmCommander.getDcmView().getModel()).getCollectionState() == false) {
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(null);
					dcmCommander.setCollectionState(true, false);
				}
				if (this.trendButton.isDisposed())
					return;
				getRefreshPeriod();
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (trendButton.isDisposed())
							return;
						dcmCommander.getDcmView().setPowerFrequency(Integer.parseInt((secondsCombo.getText().isEmpty() ? String.valueOf(dcmCommander.getDcmView().getPowerFrequency()) : secondsCombo.getText())));
						dynamic(true);
					}
				});
				getDCMInfo();
    		} else if (type == 1) {
    			if (this.trendButton.isDisposed())
    				return;
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (trendButton.isDisposed())
							return;
						dynamic(false);
					}
				});
    		} else if (type == 72) {
    			// Type 72 shows whatever collection state the view currently holds, while types 10
    			// and 9 set the running and suspended looks without reading it.
    			if (dcmCommander.getDcmView().getCollectionState() == true) {
    				if (this.trendButton.isDisposed())
    					return;
					getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							if (trendButton.isDisposed())
								return;
							collectionData(true);
						}
					});
				} else {
					if (this.trendButton.isDisposed())
						return;
					getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							if (trendButton.isDisposed())
								return;
							collectionData(false);
						}
					});
				}
    		} else if (type == 10) {
    			if (this.trendButton.isDisposed())
    				return;
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (trendButton.isDisposed())
							return;
						collectionData(true);
					}
				});
    		} else if (type == 9) {
    			if (this.trendButton.isDisposed())
    				return;
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (trendButton.isDisposed())
							return;
						collectionData(false);
					}
				});
    		} else if (type == 2 || type == 3) {
    			// Types 2 and 3 show the period now stored on the view, such as the value Apply
    			// has just validated.
    			if (entity == null || entity.getId() < 1) return;
    			if (this.trendButton.isDisposed())
    				return;
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (trendButton.isDisposed())
							return;
						secondsCombo.setText(String.valueOf(dcmCommander.getDcmView().getPowerFrequency()));
						secondsCombo.getParent().layout();
					}
				});
			}
    		// Reports a failed aggregation query on the result object itself, which the caller
    		// still holds.
    		if (this.threadCanceled == true) {
    			dcmResult.canceled = true;
    		}
		} catch (Exception e) {
			// Any failure, including an interrupted server call, is reported with the server name
			// and ends this update.
			Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
			return;
		}
	}

}
