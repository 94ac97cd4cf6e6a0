/*
 * Builds an SWT panel with a JFreeChart plot on the left and, on the right, controls for time
 * range, refresh period and temperature unit, and redraws the plot when the observed DCM view
 * posts a DcmResult. The control listeners only change widgets or settings and start numbered
 * commander tasks. The fetching and drawing happen in update, which for chart-refresh results
 * calls getQueryData, then getPolicyHistory, then the two line-styling refresh methods.
 * getQueryData fills fixed series at indexes 0 to 34 of the power dataset and 0 to 3 of the
 * temperature dataset, getPolicyHistory appends policy segments after them, and the refresh
 * methods style those same indexes, so all three must agree on series order. The threadCanceled
 * field, set when a DCM call returns null, stops the remaining steps of a run, and setDcmCommander
 * must run before any listener fires.
 */
package com.velvera.nmview.composites;
import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.HistoryType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.views.DcmServerView;

import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

/**
 * Composite that charts power and thermal time series from DCM data and updates as an Observer of
 * other objects.
 *
 * Chart view for one DCM entity's power, thermal and usage history. Every TimeSeries field is
 * rebuilt from one list of query records, so all series share the same timestamps.
 *
 * Chart composite that plots power-type series against a left "Power" axis and temperature series
 * against a right "Temperature" axis, sharing one time axis.
 *
 * Composite that drives two JFreeChart renderers, one for power-axis series and one for
 * temperature. It keeps the last colour pushed to each series so a paint is reset only when the
 * RGB changes.
 *
 * Holds one time series per DCM metric and fills them from query data for the selected entity.
 *
 * Observer that turns each DcmResult into data queries and chart updates. Queries run on the
 * notifying thread. Every widget access goes through syncExec on the display thread. syncExec
 * blocks until the runnable finishes, so each step sees the previous UI step complete.
 */
public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {
	/**
	 * Both images are created when the class is first loaded, so Application.UI and the icon
	 * provider must be usable by then; all instances share them.
	 * Created once per class and shared by every instance. No single instance may dispose of them.
	 */
	public final static Image SUSPEND_COLLECTION_IMAGE = IconProvider
	        .getImageDescriptor(Application.UI.getString("DcmChartComposite.icon.suspendCollection")).createImage();

	/**
	 * Shown on the collection button while collection is stopped, and used as the button's first
	 * image before any state is known; collectionData(true) swaps in the suspend image.
	 */
	public final static Image RESUME_COLLECTION_IMAGE = IconProvider.getImageDescriptor(
	        Application.UI.getString("DcmChartComposite.icon.resumeCollection")).createImage();

	/**
	 * Its title is set to the selected entity's name by getQueryData and reset to an empty string
	 * when no entity is selected.
	 */
	private JFreeChart chart;
	/**
	 * Power and temperature each get their own dataset and renderer, so their series can be drawn
	 * against different value ranges in the one chart.
	 * rendererPower:
	 * Carries series 0 to 34. Besides power lines, these include utilisation, airflow, PDU and mic
	 * lines, so this index space is shared by all of them.
	 * rendererTemp:
	 * Carries series 0 to 3: maximum, average and minimum temperature, then outlet temperature.
	 */
	private XYItemRenderer rendererPower, rendererTemp;
	/**
	 * datasetPower holds the 35 fixed series in initChart's add order, followed by any policy
	 * segments; datasetTemp holds four fixed series followed by thermal trigger segments and is
	 * mapped to the plot's second range axis.
	 */
	private TimeSeriesCollection datasetPower, datasetTemp;
	/**
	 * Index 0 of datasetPower. Like every fixed series it is cleared and refilled in full on each
	 * query run, never appended to, and its maximum item count is reset each time to the record
	 * count plus one.
	 */
	private TimeSeries maxPower;
	private TimeSeries avgPower;
	private TimeSeries minPower;
	/**
	 * The CPU and memory component series are filled only when the entity is a DcmNode whose
	 * EntityType is not DCM_SERVER, because getQueryData skips those query types otherwise.
	 */
	private TimeSeries maxCpuPower;
	private TimeSeries avgCpuPower;
	private TimeSeries minCpuPower;
	private TimeSeries maxMemPower;
	private TimeSeries avgMemPower;
	private TimeSeries minMemPower;
	private TimeSeries maxAvgPower;
	private TimeSeries totalMaxPower;
	private TimeSeries totalAvgPower;
	private TimeSeries maxAvgPowerCap;
	private TimeSeries totalMaxPowerCap;
	private TimeSeries totalAvgPowerCap;
	private TimeSeries totalMinPower;
	private TimeSeries minAvgPower;
	/**
	 * Index 0 of datasetTemp, drawn against the Temperature axis. The four fixed temperature
	 * series get the tool tip of the unit selected in the unit combo.
	 */
	private TimeSeries maxTemp;
	private TimeSeries avgTemp;
	private TimeSeries minTemp;
	/**
	 * Not filled from query data: getPolicyHistory adds at most two flat points, at the start and
	 * end of the range, and only when the entity is a DcmNode with a numeric value.
	 */
	private TimeSeries nameplatePower;
	private TimeSeries deratedPower;
	private TimeSeries cpuUsed;
	private TimeSeries memUsed;
	private TimeSeries ioUsed;
	private TimeSeries estimatedCpuUsed;
	private TimeSeries estimatedMemUsed;
	private TimeSeries estimatedDiskUsed;
	private TimeSeries networkUsed;
	/**
	 * getQueryData skips the INS_PWR query, so no value for this series is fetched here, and
	 * refreshQueryDataChartLines always hides it at index 26.
	 */
	private TimeSeries instantaneousPower;
	private TimeSeries pduPower;
	private TimeSeries observedMaxPduPower;
	private TimeSeries cups;
	private TimeSeries avgOutletTemperature;
	private TimeSeries airflow;
	private TimeSeries estimatedPower;

	/**
	 * Its value is queried only for a DcmNode that is not DCM_SERVER, and its line is shown only
	 * when Application.micFeature is set and the showMicPower flag is on.
	 */
	private TimeSeries micPower;
	private TimeSeries cpuUtil;
	private TimeSeries diskIo;

	// Policy history is split into one series per continuous segment,
	// and each series' maximum item count is set to its number of points.
	private TimeSeries[] actualPowerPolicy;
	/**
	 * These segments are added to datasetPower after the actual-power segments, so their renderer
	 * indexes start right after those.
	 */
	private TimeSeries[] requestedPowerPolicy;
	/**
	 * Added to datasetTemp rather than datasetPower, so its segments are styled on rendererTemp
	 * starting at policyHistoryThermalIndex.
	 */
	private TimeSeries[] thermalTriggerPolicy;

	/**
	 * Shared time axis. Dynamic mode gives it a fixed auto range of the chosen span minus 30 s,
	 * static mode the span between the pickers, and the ALL choice plain auto range.
	 */
	private DateAxis domain;
	/**
	 * Tool tip with no unit, used for the CUPS, CPU utilisation and disk I/O series; the other
	 * generators add Watt, %, CFM or a temperature symbol to the same pattern.
	 */
	private StandardXYToolTipGenerator standardXYToolTipGenerator;
	private StandardXYToolTipGenerator powerStandardXYToolTipGenerator;
	/**
	 * One generator per temperature unit, built in setDcmCommander from the server view's symbols
	 * and indexed by the unit combo's selection; it is null until setDcmCommander has run.
	 */
	private StandardXYToolTipGenerator[] tempStandardXYToolTipGenerator;
	private StandardXYToolTipGenerator percentageStandardXYToolTipGenerator;
	private StandardXYToolTipGenerator cfmStandardXYToolTipGenerator;

	private Combo timeRangeCombo;
	/**
	 * Its items are the server view's unit names, and its selection index picks the temperature
	 * tool tip and is written back to the view's temperatureUnitIndex.
	 */
	private Combo temparetureUnitsCombo;
	/**
	 * Holds the refresh period in seconds. getRefreshPeriod loads it with the distinct aggregation
	 * periods the server reports, and several paths parse its text with Integer.parseInt, which is
	 * why its verify listener admits digits only.
	 */
	private Combo secondsCombo;

	/**
	 * Labels are index-aligned with timeRangeMillisecond and timeRangeSecond, so reordering one
	 * array means reordering all three.
	 * The combo shows these labels in this order; "1 hour" is at index 4, and "ALL" is last.
	 */
	private final String[] timeRange = { "1 min", "5 min", "10 min", "30 min", "1 hour", "2 hours", "3 hours",
	        "6 hours", "12 hours", "1 day", "7 days", "1 month", "3 months", "6 months", "1 year", "ALL" };
	/**
	 * Used only to size the dynamic domain axis, minus 30000 ms. It has 15 entries and none for
	 * ALL, so index 15 must be handled before any lookup, as getQueryData does; 1 month here is 30
	 * days, 2592000000 ms.
	 */
	private final Double[] timeRangeMillisecond = { (new Double(60000.0)), // 1 minute
	        (new Double(300000.0)), // 5
	        (new Double(600000.0)), // 10
	        (new Double(1800000.0)), // 30
	        (new Double(3600000.0)), // 1 hour
	        (new Double(7200000.0)), // 2
	        (new Double(10800000.0)), // 3
	        (new Double(21600000.0)), // 6
	        (new Double(43200000.0)), // 12
	        (new Double(86400000.0)), // 24
	        (new Double(604800000.0)), // 7
	        (new Double(86400000.0 * 30.0)), // 1 Month
	        (new Double(86400000.0 * 30.0 * 3.0)), // 3
	        (new Double(86400000.0 * 30.0 * 6.0)), // 6
	        (new Double(86400000.0 * 30.0 * 12.0)) // 1 year
	};

	/**
	 * Same 30-day months and 360-day year as above, for example 1 year = 31104000 s. Unlike
	 * timeRangeMillisecond, this array has an entry at index 15, matching "ALL", of 62208000 s,
	 * which is twice the year value.
	 * Span in seconds for each time-range index, e.g. index 0 is 60 s, 4 is 3600 s (one hour) and
	 * 9 is 86400 s (one day). Index 15 is never used as a span here: it means no start bound and
	 * an auto-ranged axis.
	 * Selectable dynamic ranges in seconds, from one minute up to 720 days, chosen by
	 * timeRangeIndex.
	 * Selectable time ranges in seconds, indexed by timeRangeIndex: 1 min up to 24*30 days. The
	 * last entry is special-cased in getRefreshPeriod and queries with no start time.
	 */
	private final int[] timeRangeSecond = { 60, // 1 minute
	        300, // 5
	        600, // 10
	        1800, // 30
	        3600, // 3600
	        7200, // 2
	        10800, // 3
	        21600, // 6
	        43200, // 12
	        86400, // 24
	        604800, // 7 days
	        2592000, // 1 month
	        7776000, // 3 month
	        15552000, // 6
	        31104000, // 1 year
	        62208000 };// 2 year

	/**
	 * A system colour owned by the display, so this panel does not dispose of it; it is the
	 * starting value of every colour cache below.
	 */
	private org.eclipse.swt.graphics.Color blackColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	/**
	 * Each cache holds the SWT colour last applied to its series. refreshQueryDataChartLines
	 * compares RGB values against it and builds a new AWT paint only when a component differs,
	 * then stores the new colour here.
	 */
	private org.eclipse.swt.graphics.Color maxPowerSwtColor = blackColor, avgPowerSwtColor = blackColor,
	        minPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxCpuPowerSwtColor = blackColor,
	        avgCpuPowerSwtColor = blackColor, minCpuPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxMemPowerSwtColor = blackColor,
	        avgMemPowerSwtColor = blackColor, minMemPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxAvgPowerSwtColor = blackColor,
	        totalMaxPowerSwtColor = blackColor, totalAvgPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxAvgPowerCapSwtColor = blackColor,
	        totalMaxPowerCapSwtColor = blackColor, totalAvgPowerCapSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color totalMinPowerSwtColor = blackColor, minAvgPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxTempSwtColor = blackColor, avgTempSwtColor = blackColor,
	        minTempSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color nameplatePowerSwtColor = blackColor, deratedPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color actualPowerPolicySwtColor = blackColor,
	        requestedPowerPolicySwtColor = blackColor, thermalTriggerPolicySwtColor = blackColor;
	private org.eclipse.swt.graphics.Color cpuUsedSwtColor = blackColor, memUsedSwtColor = blackColor,
	        ioUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color estimatedCpuUsedSwtColor = blackColor,
	        estimatedMemUsedSwtColor = blackColor, estimatedDiskUsedSwtColor = blackColor,
	        networkUsedSwtColor = blackColor;

	private org.eclipse.swt.graphics.Color instantaneousPowerSwtColor = blackColor,
	        pduPowerSwtColor = blackColor, observedMaxPduPowerSwtColor = blackColor,
	        cupsSwtColor = blackColor, avgOutletTemperatureSwtColor = blackColor,
	        airflowSwtColor = blackColor, estimatedPowerSwtColor = blackColor, micPowerSwtColor = blackColor,
	        cpuUtilSwtColor = blackColor, diskIoSwtColor = blackColor;

	private java.awt.Color blackAwtColor = new java.awt.Color(blackColor.getRed(), blackColor.getBlue(),
	        blackColor.getGreen());

	/**
	 * Cached AWT paints for the policy segments; refreshPolicyHistoryChartLines rebuilds them on
	 * init or when the view's colour changes, and applies the same paint to every segment of that
	 * policy.
	 */
	private java.awt.Color actualPowerPolicyAwtColor = blackAwtColor, requestedPowerPolicyAwtColor = blackAwtColor,
	        thermalTriggerPolicyAwtColor = blackAwtColor;

	/**
	 * Together the four pickers define the static range; wherever a static range is read, the date
	 * and time parts are combined into one Calendar. dynamic(false) enables them and dynamic(true)
	 * disables them.
	 */
	private DateTime startDateDateTime, startTimeDateTime, endDateDateTime, endTimeDateTime;
	private Button trendButton, applyButton, collectionStateButton;
	private Button dynamicButton, staticButton;
	private Label secondsLabel, toLabel, dcmDataCollectionStatusLabel;
	private Image suspendCollectionImage, resumeCollectionImage;
	private Link dcmVersionLink;

	/**
	 * policyHistoryPowerIndex:
	 * First power-renderer series index for policy history lines. It must equal the number of
	 * fixed series added to datasetPower in initChart (35), or policy styling lands on the wrong
	 * series.
	 * policyHistoryThermalIndex:
	 * First temperature-renderer series index for thermal policy lines; it matches the 4 fixed
	 * series in datasetTemp.
	 */
	private int policyHistoryPowerIndex = 35, policyHistoryThermalIndex = 4;
	/**
	 * Copies of the radio states, taken on the display thread in update's type 2 and 3 branch, so
	 * the code after syncExec can choose a dynamic or static query without touching widgets.
	 */
	private boolean dynamicButtonSelected, staticButtonSelected;
	/**
	 * Set by the time-range combo. The next type 4 update reloads the aggregation periods through
	 * getRefreshPeriod before querying, then clears it.
	 */
	private boolean refreshFrequency = false;

	/**
	 * Index into timeRange and timeRangeSecond, with 15 meaning ALL. The combo writes it on the
	 * display thread, and getQueryData and getRefreshPeriod also read it off that thread.
	 */
	private int timeRangeIndex;

	/**
	 * Raw policy history from the last getPolicyHistory run, kept in fields so the drawing
	 * runnable can read it; a negative value marks a gap in the history.
	 */
	private PtData[] actualPower;
	private PtData[] requestedPower;
	private PtData[] thermalTrigger;

	/**
	 * Set by setDcmCommander. Every listener and fetch goes through it, so the panel cannot act
	 * until that call has been made.
	 */
	private DcmCommander dcmCommander;
	/**
	 * Source of series colours, unit names and unit symbols; assigned only when the commander
	 * view's reference object is a DcmServerView.
	 */
	private DcmServerView dcmServerView;
	/**
	 * Set when a DCM call returns null, and each fetch method returns at once while it is set.
	 * update clears it at the start of a result that is not canceled and copies it to
	 * dcmResult.canceled at the end.
	 */
	private boolean threadCanceled = false;

	/**
	 * Wait helper taken from the commander. Each call site clears its control and sets or clears
	 * its progress just before a commander call, so the helper reflects the call about to run.
	 */
	private NMViewWaitDcm nMViewWaitDcm;

	/**
	 * Carries the query start out of a syncExec runnable in getRefreshPeriod; null means no start
	 * bound, which is the ALL range.
	 */
	private Calendar tempTime;

	/**
	 * Workbench preference store. The global show keys decide series visibility, and update's type
	 * 2 branch copies per-node keys of the form id-showX into them.
	 */
	IPreferenceStore store = PlatformUI.getPreferenceStore();

    /**
     * Constructor.
     *
     * @param parent
     *            The parent
     * @param style
     *            The style
     */
    public DcmPowerThermalMultiYChartComposite(Composite parent, int style) {
        // Builds a chart area on the left and a scrolling control panel on the right, split 79 to
        // 21. The listeners created here need dcmCommander and nMViewWaitDcm, which only
        // setDcmCommander supplies.
        super(parent, style);
        this.setLayout(new FillLayout());

        suspendCollectionImage = SUSPEND_COLLECTION_IMAGE;
        resumeCollectionImage = RESUME_COLLECTION_IMAGE;

        final SashForm sashForm = new SashForm(this, SWT.NONE);
        final SashForm sashLeftForm = new SashForm(sashForm, SWT.SMOOTH | SWT.HORIZONTAL);
        initChart(sashLeftForm);
        sashLeftForm.setOrientation(SWT.VERTICAL);
        sashLeftForm.setWeights(new int[] { 1, 1, 1 });
        final ScrolledComposite sc = new ScrolledComposite(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
        final Composite composite = new Composite(sc, SWT.NONE);
        composite.setLayout(new GridLayout());
        sashForm.setWeights(new int[] { 79, 21 });

        final Composite topComposite = new Composite(composite, SWT.NONE);
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        topComposite.setLayout(gridLayout);

        // The button's tool tip also records the collection state; collectionData switches both
        // the image and the tool tip.
        collectionStateButton = new Button(topComposite, SWT.NONE);
        collectionStateButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmChartComposite.collectionStateButton.toolTipText"));
        collectionStateButton.setImage(resumeCollectionImage);
        collectionStateButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // collectionData sets this suspend text as the tool tip while collection runs, so
                // a match means the click should stop collection, and any other tool tip text
                // starts it.
                if (collectionStateButton.getToolTipText().equals(
                        Application.MESSAGES.getString("DcmChartComposite.collectionStateButton.text.suspend"))) {
                    Application.progressHandleException(new IRunnableWithProgress() {
                        @Override
                        public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                            progress.beginTask(Application.MESSAGES.getString("DcmChartComposite.progressMonitor.setCollectionState"),
                                    IProgressMonitor.UNKNOWN);

                            nMViewWaitDcm.setControl(null);
                            nMViewWaitDcm.setProgress(progress);
                            // The first argument is the requested state. The second is true in
                            // both branches here, while update's automatic start passes false.
                            dcmCommander.setCollectionState(false, true);
                            progress.subTask(Application.MESSAGES.getString("common.finished"));
                            progress.done();
                        }
                    });
                } else {
                    Application.progressHandleException(new IRunnableWithProgress() {
                        @Override
                        public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                            progress.beginTask(Application.MESSAGES.getString("DcmChartComposite.progressMonitor.setCollectionState"),
                                    IProgressMonitor.UNKNOWN);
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

        dcmVersionLink = new Link(topComposite, SWT.NONE);
        dcmVersionLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        dcmVersionLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Reads the version from the model on each click; a null version means nothing is
                // known yet, so the click is ignored.
                String version = ((DcmModel) (Object) dcmCommander.getDcmView().getModel()).getVersion();
                if (version == null) {
                    return;
                }
                // One specific version string is replaced by another before display, the same
                // substitution getDCMInfo makes for the link text.
                if (version.equals("Intel(R) Data Center Manager 3.0.0.0")) {
                    // Report DCM 3.0.0.0 as DCM 4.0
                    version = "Intel(R) Data Center Manager 4.0.0.18585";
                }
                try {
                    // Shows a type 3 dialog with the version and the server's current time from
                    // getSystemTime; if that call is interrupted, the interruption is reported
                    // instead of showing the dialog.
                    Application.messageDialog(3, new StringBuilder(version).append(" \nServer Time: ")
                                                                           .append(Application.DATE_FORMAT.format(
                                                                                   dcmCommander.getSystemTime(false).getTime()))
                                                                           .toString(), null);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
            }
        });

        // Spans both columns of the top grid, below the button and the version link.
        dcmDataCollectionStatusLabel = new Label(topComposite, SWT.NONE);
        dcmDataCollectionStatusLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        final Composite timeComposite = new Composite(composite, SWT.NONE);
        timeComposite.setLayout(new GridLayout());
        timeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label label_1 = new Label(timeComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final Group timeRangeGroup = new Group(timeComposite, SWT.NONE);
        timeRangeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        GridLayout gridLayout_1 = new GridLayout();
        timeRangeGroup.setLayout(gridLayout_1);

        timeRangeGroup.setText(Application.MESSAGES.getString("DcmChartComposite.timeRangeGroup.text"));

        // Starts selected, which matches the combo being enabled and the pickers being disabled
        // when they are created.
        dynamicButton = new Button(timeRangeGroup, SWT.RADIO);
        dynamicButton.setSelection(true);
        dynamicButton.setText(Application.MESSAGES.getString("DcmChartComposite.dynamicButton.text"));
        dynamicButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT radio buttons also fire when they lose selection, so only the newly selected
                // button acts; switching to dynamic mode starts task 0.
                if (dynamicButton.getSelection()) {
                    dynamic(true);

                    nMViewWaitDcm.setControl(null);
                    nMViewWaitDcm.setProgress(null);
                    try {
                        dcmCommander.runTask(0, true);
                    } catch (InterruptedException ex) {
                        Application.handleException(null, ex);
                    }
                }
            }
        });
        timeRangeCombo = new Combo(timeRangeGroup, SWT.READ_ONLY);
        timeRangeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        timeRangeCombo.setItems(timeRange);
        // Index 4 is the one-hour entry. The field is set by hand as well because select() does
        // not fire the selection listener.
        timeRangeCombo.select(4);
        timeRangeIndex = 4;
        timeRangeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                dynamicButton.setFocus();
                // Tells the next type 4 update to reload the aggregation periods for the new range
                // before it queries.
                refreshFrequency = true;
                // The stored index is updated before the task is started, so the task sees the
                // new range index in this field.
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

        staticButton = new Button(timeRangeGroup, SWT.RADIO);
        staticButton.setText("Static");
        staticButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Acts only on the button that became selected; it switches the widgets to picker
                // mode before task 1 starts.
                if (staticButton.getSelection()) {

                    dynamic(false);

                    nMViewWaitDcm.setControl(null);
                    nMViewWaitDcm.setProgress(null);
                    try {
                        dcmCommander.runTask(1, true);
                    } catch (InterruptedException ex) {
                        Application.handleException(null, ex);
                    }

                }
            }
        });

        startDateDateTime = new DateTime(timeRangeGroup, SWT.NONE);
        final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
        startCalendarTip.setCoWorkDateTime(startDateDateTime);
        startDateDateTime.setEnabled(false);
        startDateDateTime.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                startCalendarTip.show(SWT.RIGHT);
            }
        });

        startTimeDateTime = new DateTime(timeRangeGroup, SWT.TIME);
        startTimeDateTime.setLayoutData(new GridData());
        startTimeDateTime.setEnabled(false);
        // The start time picker begins one hour before the current time, so the default static
        // range lines up with the default one-hour dynamic range.
        startTimeDateTime.setHours(startTimeDateTime.getHours() - 1);

        toLabel = new Label(timeRangeGroup, SWT.NONE);
        toLabel.setEnabled(false);
        GridData gd_toLlabel = new GridData();
        toLabel.setLayoutData(gd_toLlabel);
        toLabel.setText("~");

        endDateDateTime = new DateTime(timeRangeGroup, SWT.NONE);
        final CalendarTip endCalendarTip = new CalendarTip(endDateDateTime);
        endCalendarTip.setCoWorkDateTime(endDateDateTime);
        endDateDateTime.setEnabled(false);
        endDateDateTime.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                endCalendarTip.show(SWT.RIGHT);
            }
        });
        endTimeDateTime = new DateTime(timeRangeGroup, SWT.TIME);
        endTimeDateTime.setLayoutData(new GridData());
        endTimeDateTime.setEnabled(false);

        trendButton = new Button(timeRangeGroup, SWT.NONE);
        trendButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        trendButton.setEnabled(false);
        trendButton.setText(Application.MESSAGES.getString("DcmChartComposite.trendButton.text"));
        trendButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();

                try {
                    // Reloads secondsCombo with the aggregation periods for the chosen range; the
                    // smallest of those periods is used below.
                    getRefreshPeriod();
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
                startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), startTimeDateTime.getHours(),
                        startTimeDateTime.getMinutes(), startTimeDateTime.getSeconds());
                endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), endTimeDateTime.getHours(),
                        endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());

                // calculate best refresh frequency
                final int staticSeconds = (int) (endTime.getTimeInMillis() / 1000 - startTime.getTimeInMillis() / 1000);
                // The loop grows the period in 60 s steps until the range holds at most 100
                // points. Example: a 6-hour range of 21600 s gives 360 points at 60 s, 120 at 180
                // s and 90 at 240 s, so 240 is kept. A zero or negative range stops after one step
                // at 60 s.
                int refreshSeconds = 0;
                int itemCount = 0;
                // The axis width is set here from the raw picker values; getQueryData sets it
                // again from the aligned range when the task runs.
                domain.setFixedAutoRange(endTime.getTimeInMillis() - startTime.getTimeInMillis());
                do {
                    refreshSeconds += 60;// step in whole minutes until at most 100 points remain
                    itemCount = staticSeconds / refreshSeconds;
                } while (itemCount > 100);

                // round up to a multiple of the smallest listed period
                int minAggPeriod = Integer.valueOf(secondsCombo.getItem(0));
                // Finds the smallest listed period. The combo items are the distinct periods
                // getRefreshPeriod just loaded, or the current frequency when the server listed
                // none.
                for (int i = 1; i < secondsCombo.getItemCount(); i++) {
                    int value = Integer.valueOf(secondsCombo.getItem(i));
                    if (value < minAggPeriod) {
                        minAggPeriod = value;
                    }
                }
                // Example: 240 s with a smallest period of 300 becomes 300; with a smallest period
                // of 180, 240 is not a multiple, so it becomes (240 / 180 + 1) * 180 = 360.
                if (refreshSeconds < minAggPeriod) {
                    refreshSeconds = minAggPeriod;
                } else if (refreshSeconds % minAggPeriod != 0) {
                    refreshSeconds = (refreshSeconds / minAggPeriod + 1) * minAggPeriod;
                }

                // The period is stored in the view and shown in the combo, so the task started
                // below reads this value as its refresh period.
                dcmCommander.getDcmView().setPowerFrequency(refreshSeconds);
                secondsCombo.setText(String.valueOf(refreshSeconds));
                secondsCombo.getParent().layout();

                nMViewWaitDcm.setControl(null);
                nMViewWaitDcm.setProgress(null);
                try {
                    dcmCommander.runTask(5, true);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
            }
        });

        final Group refreshFrequencyGroup = new Group(timeComposite, SWT.NONE);
        refreshFrequencyGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        refreshFrequencyGroup.setText(Application.MESSAGES.getString("DcmChartComposite.refreshFrequencyGroup.text"));
        GridLayout gridLayout_2 = new GridLayout();
        gridLayout_2.numColumns = 2;
        refreshFrequencyGroup.setLayout(gridLayout_2);

        secondsCombo = new Combo(refreshFrequencyGroup, SWT.BORDER);
        secondsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        secondsCombo.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                // Rejects any inserted text that contains a character other than a digit;
                // deletions arrive with empty text and pass. This keeps letters and signs out of
                // the text that later parseInt calls read.
                final String string = e.text;
                final char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
            }
        });

        secondsLabel = new Label(refreshFrequencyGroup, SWT.NONE);
        secondsLabel.setText(Application.MESSAGES.getString("DcmChartComposite.secondsLabel.text"));

        applyButton = new Button(refreshFrequencyGroup, SWT.NONE);
        GridData gd_applyButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        applyButton.setLayoutData(gd_applyButton);
        applyButton.setText(Application.MESSAGES.getString("DcmChartComposite.applyButton.text"));
        applyButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Empty text maps to -1 so it fails the check below. Example: 90 passes, 45 fails
                // because 45 % 30 is 15, and 0 fails the lower bound.
                final int refreshSeconds = Integer.valueOf(secondsCombo.getText().isEmpty() ? "-1" : secondsCombo.getText());
                if (refreshSeconds == -1 || refreshSeconds < 1 || refreshSeconds % 30 != 0) {
                    Application.messageDialog(2,
                            Application.MESSAGES.getString("DcmChartComposite.errorMessage.invalidRefreshPeriod"), null);
                    return;
                }
                // Only a valid period reaches the view; task 2 then redraws with it.
                dcmCommander.getDcmView().setPowerFrequency(refreshSeconds);

                nMViewWaitDcm.setControl(null);
                nMViewWaitDcm.setProgress(null);
                try {
                    dcmCommander.runTask(2, true);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }

            }
        });

        Button reloadButton = new Button(refreshFrequencyGroup, SWT.NONE);
        GridData gd_reloadButton = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        reloadButton.setLayoutData(gd_reloadButton);
        reloadButton.setText(Application.MESSAGES.getString("DcmChartComposite.reloadButton.text"));
        reloadButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Puts the view's stored frequency back into the combo, which discards an edit
                // that was never applied.
                secondsCombo.setText(String.valueOf(dcmCommander.getDcmView().getPowerFrequency()));
            }
        });

        final Label label_2 = new Label(timeComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final Group temperatureUnitGroup = new Group(timeComposite, SWT.NONE);
        GridData gd_temperatureUnitGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
        temperatureUnitGroup.setLayoutData(gd_temperatureUnitGroup);
        temperatureUnitGroup.setLayout(new GridLayout());
        temperatureUnitGroup.setText(Application.MESSAGES.getString("DcmChartComposite.temparetureUnitsCombo.text"));

        temparetureUnitsCombo = new Combo(temperatureUnitGroup, SWT.READ_ONLY);
        temparetureUnitsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        temparetureUnitsCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Application.messageDialog(3,
                        Application.MESSAGES.getString("DcmChartComposite.temperatureUnitNotice.message"), null);
                // The same index picks the unit name in the combo and the tool tip generator, so
                // both arrays must follow the order of the server view's unit lists.
                int selectionIndex = temparetureUnitsCombo.getSelectionIndex();
                // Only the four fixed temperature series change here; thermal policy segments get
                // their generator in refreshPolicyHistoryChartLines.
                for (int i = 0; i < 4; i++) {
                    rendererTemp.setSeriesToolTipGenerator(i, tempStandardXYToolTipGenerator[selectionIndex]);
                }
                dcmServerView.temperatureUnitIndex = selectionIndex;
                try {
                    dcmCommander.runTask(2, true);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
            }
        });

        // The minimum size is computed after every child exists, so the scroll area covers the
        // whole control panel.
        sc.setContent(composite);
        sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    /**
     * An empty override lets this class extend Composite; SWT's default check throws for
     * subclasses outside its own packages.
     */
    @Override
    protected void checkSubclass() {
    }

	/**
	 * Updates the collection state button and the status label.
	 * 
	 * @param flag
	 *            true if data collection is running
	 */
	public void collectionData(boolean flag) {
		// Touches widgets, so it must run on the display thread; update and getDCMInfo call it
		// inside syncExec.
		if (flag) {
			collectionStateButton.setImage(suspendCollectionImage);
			collectionStateButton.setToolTipText(Application.MESSAGES
					.getString("DcmChartComposite.collectionStateButton.text.suspend")); //$NON-NLS-1$
			dcmDataCollectionStatusLabel
					.setText(Application.MESSAGES
							.getString("DcmChartComposite.dcmDataCollectionStatusLabel.text")); //$NON-NLS-1$
			dcmDataCollectionStatusLabel.getParent().layout();
		} else {
			collectionStateButton.setImage(resumeCollectionImage);
			collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmChartComposite.collectionStateButton.toolTipText")); //$NON-NLS-1$
			dcmDataCollectionStatusLabel
					.setText(Application.MESSAGES
							.getString("DcmChartComposite.dcmDataCollectionStatusLabel.text.suspend")); //$NON-NLS-1$
			dcmDataCollectionStatusLabel.getParent().layout();

		}

	}

	/**
	 * Switches between combo-driven ranges and the picker range. Both radio selections are set so
	 * they stay consistent when this is called from update rather than from a click.
	 */
	private void dynamic(boolean dynamic) {
		if (dynamic) {
			timeRangeCombo.setEnabled(true);
			startDateDateTime.setEnabled(false);
			startTimeDateTime.setEnabled(false);
			toLabel.setEnabled(false);
			endDateDateTime.setEnabled(false);
			endTimeDateTime.setEnabled(false);
			trendButton.setEnabled(false);
			dynamicButton.setSelection(true);
			staticButton.setSelection(false);

		} else {
			timeRangeCombo.setEnabled(false);
			startDateDateTime.setEnabled(true);
			startTimeDateTime.setEnabled(true);
			toLabel.setEnabled(true);
			endDateDateTime.setEnabled(true);
			endTimeDateTime.setEnabled(true);
			trendButton.setEnabled(true);
			dynamicButton.setSelection(false);
			staticButton.setSelection(true);

		}
	}

	/**
	 * Updates the DCM version link and the collection state display.
	 */
	private void getDCMInfo() {
		// The version and collection state are read on the calling thread; only the widget work is
		// sent to the display thread.
		String verInfo = dcmCommander.getDcmView().getVersion();
		if (verInfo != null) {
			// trendButton stands for the whole panel. The disposed check is repeated inside each
			// runnable because the panel can be disposed between this check and the display thread
			// running it.
			if (trendButton.isDisposed()) {
				return;
			}

			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					String fullInfo = dcmCommander.getDcmView().getVersion();

					// DCM 3.0.0.0 is shown as version 4.0.0.18585
					if (fullInfo.equals("Intel(R) Data Center Manager 3.0.0.0")) { //$NON-NLS-1$
						fullInfo = "Intel(R) Data Center Manager 4.0.0.18585";
					}

					// Takes the fifth space-separated token of the version text as the version
					// shown in the link.
					dcmVersionLink
							.setText("<a href=\"http://www.intel.com\"> DCM v" + fullInfo.split(" ")[4] + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
					dcmVersionLink.getParent().layout();

				}
			});
		}

		// Each branch only picks which state collectionData shows; both follow the same
		// disposed-check pattern.
		if (dcmCommander.getDcmView().getCollectionState()) {
			if (trendButton.isDisposed()) {
				return;
			}

			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					collectionData(true);

				}
			});
		} else {
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					collectionData(false);

				}
			});
		}
	}

	// Get policy history and draw it on the chart
	private void getPolicyHistory(Calendar nowTime, INode entity) throws InterruptedException {
		// Check if thread already been canceled
		if (threadCanceled) {
			return;
		}

		// If entity is null, just clear chart
		if (entity == null) {
			// Check button life circle
			if (trendButton.isDisposed()) {
				return;
			}

			// Operation of UI
			getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					// Check button life circle
					if (trendButton.isDisposed()) {
						return;
					}
					// Removing at the first policy index until the count falls back to it deletes
					// every policy segment and leaves the fixed series untouched.
					while (datasetPower.getSeriesCount() > policyHistoryPowerIndex) {
						datasetPower.removeSeries(policyHistoryPowerIndex);
					}
					while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex) {
						datasetTemp.removeSeries(policyHistoryThermalIndex);
					}
					nameplatePower.clear();
					deratedPower.clear();
				}
			});
			return;
		}

		// Get the refresh rate first
		int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();

		// Set the time range
		Calendar startTime = Calendar.getInstance();
		// endTime is the same object as nowTime, so aligning nowTime in dynamic mode also aligns
		// endTime, and static mode overwrites the caller's nowTime with the end picker's value.
		Calendar endTime = nowTime;

		// Check button life circle
		if (trendButton.isDisposed()) {
			return;
		}

		// Operation of UI
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Check button life circle
				if (trendButton.isDisposed()) {
					return;
				}

				// Get trend time range
				if (dynamicButton.getSelection()) {
					// Get the time range of duration
					int timeRangeSeconds = timeRangeSecond[timeRangeIndex];
					int seconds = nowTime.get(Calendar.SECOND);
					startTime.setTime(nowTime.getTime());
					// A lenient Calendar turns a negative MILLISECOND and a SECOND of -60 into a
					// move back in time instead of an error. Example: at 10:15:42.500 with a
					// one-hour range, seconds -60 give 10:14:00 and milliseconds -3600000 give
					// 09:14:00.
					startTime.set(Calendar.MILLISECOND, -timeRangeSeconds * 1000);
					// set the time of start for negative one minute
					startTime.set(Calendar.SECOND, -60);
					// Align the seconds to 0 or 30
					if (seconds < 30) {
						// Seconds of 30 or more go to :30 only when the refresh period is not a
						// whole minute; otherwise the end is cut to the minute. Example: 10:15:42
						// becomes 10:15:30 with a 90 s period and 10:15:00 with a 60 s period.
						nowTime.set(Calendar.SECOND, 0);
					} else if (refreshSeconds % 60 != 0) {
						nowTime.set(Calendar.SECOND, 30);
					} else {
						nowTime.set(Calendar.SECOND, 0);
					}
				} else {
					// Get start and end time from GUI
					startTime.setTime(nowTime.getTime());
					// Copying nowTime first keeps its milliseconds, because set() then replaces
					// only the year through second fields from the pickers.
					startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(),
							startDateDateTime.getDay(), startTimeDateTime.getHours(), startTimeDateTime.getMinutes(),
							startTimeDateTime.getSeconds());
					endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(),
							endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());
				}
				// Align the seconds to 0 or 30
				int seconds = startTime.get(Calendar.SECOND);
				// Start seconds above 30 go to :00 of the same minute; otherwise to :30 when the
				// period is not a whole minute, else :00. Two set calls with no read between them
				// leave only the last value, 0, in the field. Example: 09:14:45 becomes 09:14:00,
				// and 09:14:00 with a 90 s period becomes 09:14:30.
				if (seconds > 30) {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				} else if (refreshSeconds % 60 != 0) {
					startTime.set(Calendar.SECOND, 30);
				} else {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				}
				// Align the seconds to 0 or 30
				seconds = endTime.get(Calendar.SECOND);
				if (seconds < 30) {
					endTime.set(Calendar.SECOND, 0);
				} else if (refreshSeconds % 60 != 0) {
					endTime.set(Calendar.SECOND, 30);
				} else {
					endTime.set(Calendar.SECOND, 0);
				}

			}
		});

		// Detach the wait dialog from any control and progress
		nMViewWaitDcm.setControl(null);
		nMViewWaitDcm.setProgress(null);

		// Get PolicyHistory for one node
		actualPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_ACTUAL,
				AggregationLevel.SELF, startTime, endTime, false);
		// If something wrong, cancel the thread
		if (actualPower == null) {
			// A null reply stops this run: the remaining policy types are not fetched, the drawing
			// runnable does not run, and the policy lines already on the chart stay as they were.
			threadCanceled = true;
			return;
		}
		requestedPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_REQUESTED,
				AggregationLevel.SELF, startTime, endTime, false);
		// If something wrong, cancel the thread
		if (requestedPower == null) {
			threadCanceled = true;
			return;
		}
		thermalTrigger = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.THERMAL_TRIGGER,
				AggregationLevel.SELF, startTime, endTime, false);
		// If something wrong, cancel the thread
		if (thermalTrigger == null) {
			threadCanceled = true;
			return;
		}

		// Check button life circle
		if (trendButton.isDisposed()) {
			return;
		}

		// Draw chart here
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Check button life circle
				if (trendButton.isDisposed()) {
					return;
				}

				// lastValue carries the previous point's value, -1 for none yet or for a gap;
				// valueSize counts the points added to the current segment; seriesSize is the next
				// free slot in the segment array.
				int lastValue = -1;
				int gapSize = 0;
				int seriesSize = 0;
				int valueSize = 0;
				TimeSeries series = null;

				while (datasetPower.getSeriesCount() > policyHistoryPowerIndex) {
					datasetPower.removeSeries(policyHistoryPowerIndex);
				}
				while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex) {
					datasetTemp.removeSeries(policyHistoryThermalIndex);
				}
				nameplatePower.clear();
				deratedPower.clear();

				// Reset to -1 first, so the view reports none when no value is non-negative. It is
				// updated with each non-negative value and ends at the last one.
				dcmCommander.getDcmView().setDcmLastActualPower(lastValue);
				if (actualPower != null) {
					int actualPowerLength = actualPower.length;
					// Count the series needed
					for (PtData policyHistory : actualPower) {
						// The count of segments: each negative value ends one, a leading negative
						// value ends none, and a trailing non-negative run needs one more.
						// Example: 5, 5, -1, 7, 7 has one negative, a non-negative first value and
						// a non-negative last value, so there are 2 segments.
						if (policyHistory.getValue() < 0) {
							gapSize++;
						}
					}
					if (actualPower[0].getValue() < 0) {
						gapSize--;
					}
					if (actualPower[actualPowerLength - 1].getValue() >= 0) {
						gapSize++;
					}
					if (gapSize != 0) {
						// A non-negative first value opens the first segment with that point; a
						// negative first value opens an empty segment for the values that follow.
						if (actualPower[0].getValue() >= 0) {
							actualPowerPolicy = new TimeSeries[gapSize];
							series = actualPowerPolicy[seriesSize++] = new TimeSeries("Actual Power Policy");
							datasetPower.addSeries(series);
							FixedMillisecond time = new FixedMillisecond(actualPower[0].getTime().toGregorianCalendar().getTime());
							lastValue = actualPower[0].getValue();
							series.add(time, lastValue);
							valueSize++;
							dcmCommander.getDcmView().setDcmLastActualPower(actualPower[0].getValue());
						} else if (actualPower[0].getValue() < 0) {
							actualPowerPolicy = new TimeSeries[gapSize];
							series = actualPowerPolicy[seriesSize++] = new TimeSeries("Actual Power Policy");
							datasetPower.addSeries(series);
						}
					}
					// Starts at 1 because the first value was handled above.
					for (int index = 1; index < actualPowerLength; index++) {
						PtData policyHistory = actualPower[index];
						FixedMillisecond time = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						valueSize++;
						// A negative value closes the segment by repeating the previous value at
						// the gap's time, so the line runs flat up to the gap. No new segment is
						// opened when the gap is the last value.
						if (policyHistory.getValue() < 0) {
							// When gap occurs
							// break series and create a new series
							series.add(time, lastValue);
							// At this point valueSize counts every point of the closing segment,
							// so the cap keeps them all.
							series.setMaximumItemCount(valueSize);
							valueSize = 1;
							// Put data into the new series.
							if (index + 1 != actualPowerLength) {
								series = actualPowerPolicy[seriesSize++] = new TimeSeries("Actual Power Policy");
								datasetPower.addSeries(series);
							}
							lastValue = policyHistory.getValue();
						} else {
							// Step drawing: a point 1 ms before the new one carries the old value,
							// so the line stays flat and then jumps. Example: 300 at 10:00 then
							// 250 at 10:05 adds (10:04:59.999, 300) before (10:05:00, 250). A
							// previous value of 0 or a gap gets no such point.
							if (lastValue > 0) {
								// Add a point just before this one so the line steps
								Date preDate = time.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preTime = new FixedMillisecond(preDate);
								series.add(preTime, lastValue);
								valueSize++;
							}
							lastValue = policyHistory.getValue();
							series.add(time, lastValue);
							dcmCommander.getDcmView().setDcmLastActualPower(lastValue);
						}
					}
					// A trailing non-negative value is extended flat to the aligned range end, so
					// the last cap reaches the right edge of the range.
					if (actualPower[actualPowerLength - 1].getValue() >= 0) {
						FixedMillisecond time = new FixedMillisecond(endTime.getTime());
						series.add(time, lastValue);
						valueSize++;
						series.setMaximumItemCount(valueSize);
					}
				}

				// Requested power is segmented the same way; the locals are reset so nothing
				// carries over from the actual-power pass.
				lastValue = -1;
				gapSize = 0;
				seriesSize = 0;
				valueSize = 0;
				series = null;
				dcmCommander.getDcmView().setDcmLastRequestedPower(lastValue);
				if (requestedPower != null) {
					int requestedPowerLength = requestedPower.length;
					// Count the series needed
					for (PtData policyHistory : requestedPower) {
						if (policyHistory.getValue() < 0) {
							gapSize++;
						}
					}
					if (requestedPower[0].getValue() < 0) {
						gapSize--;
					}
					if (requestedPower[requestedPowerLength - 1].getValue() >= 0) {
						gapSize++;
					}
					// Requested segments are added after the actual-power segments, which is the
					// order refreshPolicyHistoryChartLines uses to assign their indexes.
					if (gapSize != 0) {
						if (requestedPower[0].getValue() >= 0) {
							requestedPowerPolicy = new TimeSeries[gapSize];
							series = requestedPowerPolicy[seriesSize++] = new TimeSeries("Requested Power Policy");
							datasetPower.addSeries(series);
							FixedMillisecond time = new FixedMillisecond(requestedPower[0].getTime().toGregorianCalendar().getTime());
							lastValue = requestedPower[0].getValue();
							series.add(time, lastValue);
							valueSize++;
							dcmCommander.getDcmView().setDcmLastRequestedPower(requestedPower[0].getValue());
						} else if (requestedPower[0].getValue() < 0) {
							requestedPowerPolicy = new TimeSeries[gapSize];
							series = requestedPowerPolicy[seriesSize++] = new TimeSeries("Requested Power Policy");
							datasetPower.addSeries(series);
						}
					}
					for (int index = 1; index < requestedPowerLength; index++) {
						PtData policyHistory = requestedPower[index];
						FixedMillisecond time = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						valueSize++;
						if (policyHistory.getValue() < 0) {
							// When gap occurs
							// break series and create a new series
							series.add(time, lastValue);
							series.setMaximumItemCount(valueSize);
							valueSize = 1;
							// Put data into the new series.
							if (index + 1 != requestedPowerLength) {
								series = requestedPowerPolicy[seriesSize++] = new TimeSeries("Requested Power Policy");
								datasetPower.addSeries(series);
							}
							lastValue = policyHistory.getValue();
						} else {
							if (lastValue > 0) {
								// Add a point just before this one so the line steps
								Date preDate = time.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preTime = new FixedMillisecond(preDate);
								series.add(preTime, lastValue);
								valueSize++;
							}
							lastValue = policyHistory.getValue();
							series.add(time, lastValue);
							dcmCommander.getDcmView().setDcmLastRequestedPower(lastValue);
						}
					}
					if (requestedPower[requestedPowerLength - 1].getValue() >= 0) {
						FixedMillisecond time = new FixedMillisecond(endTime.getTime());
						series.add(time, lastValue);
						valueSize++;
						series.setMaximumItemCount(valueSize);
					}
				}

				// Thermal trigger segments go to datasetTemp, so they are scaled on the
				// Temperature axis and styled through rendererTemp.
				lastValue = -1;
				gapSize = 0;
				seriesSize = 0;
				valueSize = 0;
				series = null;
				dcmCommander.getDcmView().setDcmLastThermalTrigger(lastValue);
				if (thermalTrigger != null) {
					int thermalTriggerLength = thermalTrigger.length;
					// Count the series needed
					for (PtData policyHistory : thermalTrigger) {
						if (policyHistory.getValue() < 0) {
							gapSize++;
						}
					}
					if (thermalTrigger[0].getValue() < 0) {
						gapSize--;
					}
					if (thermalTrigger[thermalTriggerLength - 1].getValue() >= 0) {
						gapSize++;
					}
					if (gapSize != 0) {
						if (thermalTrigger[0].getValue() >= 0) {
							thermalTriggerPolicy = new TimeSeries[gapSize];
							series = thermalTriggerPolicy[seriesSize++] = new TimeSeries("Thermal Trigger Policy");
							datasetTemp.addSeries(series);
							FixedMillisecond time = new FixedMillisecond(thermalTrigger[0].getTime().toGregorianCalendar().getTime());
							lastValue = thermalTrigger[0].getValue();
							series.add(time, lastValue);
							valueSize++;
							dcmCommander.getDcmView().setDcmLastThermalTrigger(thermalTrigger[0].getValue());
						} else if (thermalTrigger[0].getValue() < 0) {
							thermalTriggerPolicy = new TimeSeries[gapSize];
							series = thermalTriggerPolicy[seriesSize++] = new TimeSeries("Thermal Trigger Policy");
							datasetTemp.addSeries(series);
						}
					}
					for (int index = 1; index < thermalTriggerLength; index++) {
						PtData policyHistory = thermalTrigger[index];
						FixedMillisecond time = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						valueSize++;
						if (policyHistory.getValue() < 0) {
							// When gap occurs
							// break series and create a new series
							series.add(time, lastValue);
							series.setMaximumItemCount(valueSize);
							valueSize = 1;
							// Put data into the new series.
							if (index + 1 != thermalTriggerLength) {
								series = thermalTriggerPolicy[seriesSize++] = new TimeSeries("Thermal Trigger Policy");
								datasetTemp.addSeries(series);
							}
							lastValue = policyHistory.getValue();
						} else {
							if (lastValue > 0) {
								// Add a point just before this one so the line steps
								Date preDate = time.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preTime = new FixedMillisecond(preDate);
								series.add(preTime, lastValue);
								valueSize++;
							}
							lastValue = policyHistory.getValue();
							series.add(time, lastValue);
							dcmCommander.getDcmView().setDcmLastThermalTrigger(lastValue);
						}
					}
					if (thermalTrigger[thermalTriggerLength - 1].getValue() >= 0) {
						FixedMillisecond time = new FixedMillisecond(endTime.getTime());
						series.add(time, lastValue);
						valueSize++;
						series.setMaximumItemCount(valueSize);
					}
				}

				// When entity is a DcmNode, get nameplate and derated power, and
				// then display these to chart. Otherwise, we don't need to show
				// these on the chart
				if (entity instanceof DcmNode) {
					// Missing or empty values become -1, and a line with -1 is skipped.
					DcmNode dcmNode = (DcmNode) entity;
					String namePlatePwrS = dcmNode.getNamePlatePwr();
					String deratedPwrS = dcmNode.getDeratedPwr();
					int namePlatePwr = namePlatePwrS == null || namePlatePwrS.isEmpty() ? -1
							: Integer.parseInt(namePlatePwrS);
					int deratedPwr = deratedPwrS == null || deratedPwrS.isEmpty() ? -1
							: Integer.parseInt(deratedPwrS);
					// The cap of two points fits the flat line from start to end; both series were
					// cleared above, so each run starts empty.
					nameplatePower.setMaximumItemCount(2);
					deratedPower.setMaximumItemCount(2);
					FixedMillisecond time = new FixedMillisecond(startTime.getTime().getTime());
					if (namePlatePwr >= 0) {
						nameplatePower.add(time, namePlatePwr);
					}
					if (deratedPwr >= 0) {
						deratedPower.add(time, deratedPwr);
					}
					// When start and end are equal, each line gets only its start point.
					if (startTime.getTime().getTime() != endTime.getTime().getTime()) {
						time = new FixedMillisecond(endTime.getTime().getTime());
						if (namePlatePwr >= 0) {
							nameplatePower.add(time, namePlatePwr);
						}
						if (deratedPwr >= 0) {
							deratedPower.add(time, deratedPwr);
						}
					}
				}

			}
		});
	}

	/**
	 * Get query data.
	 * 
	 * @param entity
	 *            DCM node
	 * @throws InterruptedException
	 */
	private synchronized void getQueryData(final int type, Calendar now, final INode entity) throws InterruptedException {
		// The method is synchronized on this panel, so two calling threads cannot interleave their
		// clearing and refilling of the shared series.
		if (threadCanceled) {
			return;
		}

		// With no entity every fixed series is emptied and the title cleared; getPolicyHistory
		// clears the policy series separately.
		if (entity == null) {
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Clear
					maxPower.clear();
					avgPower.clear();
					minPower.clear();
					maxCpuPower.clear();
					avgCpuPower.clear();
					minCpuPower.clear();
					maxMemPower.clear();
					avgMemPower.clear();
					minMemPower.clear();
					maxAvgPower.clear();
					totalMaxPower.clear();
					totalAvgPower.clear();
					maxAvgPowerCap.clear();
					totalMaxPowerCap.clear();
					totalAvgPowerCap.clear();
					totalMinPower.clear();
					minAvgPower.clear();
					maxTemp.clear();
					avgTemp.clear();
					minTemp.clear();
					cpuUsed.clear();
					memUsed.clear();
					ioUsed.clear();
					estimatedCpuUsed.clear();
					estimatedMemUsed.clear();
					estimatedDiskUsed.clear();
					networkUsed.clear();
					instantaneousPower.clear();
					pduPower.clear();
					observedMaxPduPower.clear();
					cups.clear();
					avgOutletTemperature.clear();
					airflow.clear();
					estimatedPower.clear();
					micPower.clear();
					cpuUtil.clear();
					diskIo.clear();

					chart.setTitle("");
				}
			});

			return;
		}

		// queryData gets one record per MAX_PWR point, and every other query type writes into
		// these same records by position.
		PtData aQueryData[];
		PtData datas[];
		AggregationPeriod aggregationPeriods[] = null;
		List<DcmQueryData> queryData = new ArrayList<DcmQueryData>();
		// Read once, so every period in this run uses the same lower bound for its aggregation
		// interval.
		final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();
		Calendar start = Calendar.getInstance();
		final Calendar end = now;

		// Type 1 is the dynamic range ending now and type 3 the picker range; any other type skips
		// both querying and drawing.
		if (type == 1) {
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Fixed time range when show current data
					chart.setTitle(entity.getName());
					int index = timeRangeCombo.getSelectionIndex();
					// Index 15, ALL, has no entry in timeRangeMillisecond, so it is caught first.
					// Other ranges leave 30 s less than the span: one hour gives 3600000 - 30000 =
					// 3570000 ms.
					if (index == 15) {
						domain.setFixedAutoRange(-1);
						domain.setAutoRange(true);
					} else {
						domain.setFixedAutoRange(timeRangeMillisecond[index] - 30000);
					}
				}
			});

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					int second = now.get(Calendar.SECOND);
					start.setTime(now.getTime());
					// Only MILLISECOND is set, so the start keeps its seconds: 10:15:42.500 with a
					// one-hour range becomes 09:15:42. The end, now, is aligned below and the
					// start is not.
					start.set(Calendar.MILLISECOND, -timeRangeSecond[timeRangeIndex] * 1000);

					if (second < 30) {
						now.set(Calendar.SECOND, 0);
					} else {
						if (refreshSeconds % 60 != 0) {
							now.set(Calendar.SECOND, 30);
						} else {
							now.set(Calendar.SECOND, 0);
						}
					}
				}
			});

			nMViewWaitDcm.setControl(null);
			nMViewWaitDcm.setProgress(null);

			// ALL passes a null start, the same convention getRefreshPeriod uses through tempTime.
			if (timeRangeIndex == 15) {
				aggregationPeriods = dcmCommander.getQueryAggregationPeriodList(null, end, QueryType.MAX_PWR, false);
			} else {
				aggregationPeriods = dcmCommander.getQueryAggregationPeriodList(start, end, QueryType.MAX_PWR, false);
			}
		} else if (type == 3) {
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// When the data is displayed the trend, using customized time range
					chart.setTitle(entity.getName());
				}
			});

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					start.setTime(now.getTime());
					start.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(),
							startTimeDateTime.getHours(), startTimeDateTime.getMinutes(),
							startTimeDateTime.getSeconds());
					end.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(),
							endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());

					// The start and end follow the same :00 or :30 alignment rules as
					// getPolicyHistory.
					int second = start.get(Calendar.SECOND);
					if (second > 30) {
						start.set(Calendar.SECOND, 60);
						start.set(Calendar.SECOND, 0);
					} else {
						if (refreshSeconds % 60 != 0) {
							start.set(Calendar.SECOND, 30);
						} else {
							start.set(Calendar.SECOND, 60);
							start.set(Calendar.SECOND, 0);
						}
					}

					second = end.get(Calendar.SECOND);
					if (second < 30) {
						end.set(Calendar.SECOND, 0);
					} else {
						if (refreshSeconds % 60 != 0) {
							end.set(Calendar.SECOND, 30);
						} else {
							end.set(Calendar.SECOND, 0);
						}
					}
				}
			});

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Fixed time range when show trend data
					domain.setFixedAutoRange(end.getTimeInMillis() - start.getTimeInMillis());
				}
			});

			nMViewWaitDcm.setControl(null);
			nMViewWaitDcm.setProgress(null);

			aggregationPeriods = dcmCommander.getQueryAggregationPeriodList(start, end, QueryType.MAX_PWR, false);
		}

		if (type == 1 || type == 3) {
			// A null list cancels the run. An empty list skips the queries but still clears the
			// series below, which leaves an empty chart.
			if (aggregationPeriods == null) {
				threadCanceled = true;
				return;
			}
			if (aggregationPeriods.length > 0) {
				boolean isAskQueryLong = true;
				// First pass: MAX_PWR for each aggregation period, adding one record per returned
				// point, in period order.
				for (int j = 0; j < aggregationPeriods.length; j++) {
					int aggregationPeriod = aggregationPeriods[j].getValue();
					Calendar queryStart = aggregationPeriods[j].getStart().toGregorianCalendar();
					Calendar queryEnd = aggregationPeriods[j].getEnd().toGregorianCalendar();

					// The last period is cut at the aligned end rather than at the end the server
					// reported.
					if (j + 1 == aggregationPeriods.length) {
						queryEnd = end;
					}
					// Stop when the period is shorter than its aggregation
					if (aggregationPeriod >= refreshSeconds) {
						// A period shorter than its own aggregation interval ends the pass, and
						// later periods are not queried; periods finer than the refresh period are
						// queried at the refresh period instead. Example: 300 s aggregation over
						// 200 s stops; 30 s aggregation with a 60 s refresh is queried at 60 s.
						if ((queryEnd.getTimeInMillis() - queryStart.getTimeInMillis()) / 1000 < aggregationPeriod) {
							break;
						}
					} else {
						aggregationPeriod = refreshSeconds;
					}
					try {
						aQueryData = dcmCommander.getQueryData((int) entity.getId(), QueryType.MAX_PWR,
								AggregationLevel.SELF, queryStart, queryEnd, aggregationPeriod, false);
					} catch (InterruptedException e) {
						// The failing period is logged before the interruption is rethrown to
						// update.
						Application.logException(entity.getId() + ":" + aggregationPeriod + ":" + queryStart.getTime()
								+ "-" + queryEnd.getTime(), null);
						throw e;
					}
					if (aQueryData == null) {
						threadCanceled = true;
						return;
					}
					datas = aQueryData;
					for (PtData data : datas) {
						DcmQueryData dcmQueryData = new DcmQueryData();
						dcmQueryData.setEntityId(data.getEntityId());
						dcmQueryData.setTime(data.getTime().toGregorianCalendar());
						dcmQueryData.setMaxPower(data.getValue());
						queryData.add(dcmQueryData);
					}

					// Ask the user once whether to go on when more than 5000
					// data points are returned
					if (isAskQueryLong && queryData.size() > 5000) {
						// The flag is cleared first, so the question is asked at most once per
						// call; declining returns before any series is cleared, so the chart keeps
						// its old data.
						isAskQueryLong = false;
						if (!Application.messageDialog(1,
								Application.MESSAGES.getString("DcmChartComposite.dialog.queryDataToMuch"), null)) {
							return;
						}
					}
				}

				// dataIndex marks where the current period's records start in queryData. Each
				// query type restarts from it, and after the last type it moves to where that type
				// stopped.
				int dataIndex = 0;
				int arrayIndex = 0;

				// Second pass: it walks the periods with the same end cut and break rule as the
				// first, so the records it fills line up with the MAX_PWR ones.
				for (int j = 0; j < aggregationPeriods.length; j++) {
					int aggregationPeriod = aggregationPeriods[j].getValue();
					Calendar queryStart = aggregationPeriods[j].getStart().toGregorianCalendar();
					Calendar queryEnd = aggregationPeriods[j].getEnd().toGregorianCalendar();

					if (j + 1 == aggregationPeriods.length) {
						queryEnd = end;
					}

					// Stop when the period is shorter than its aggregation
					if (aggregationPeriod >= refreshSeconds) {
						if ((queryEnd.getTimeInMillis() - queryStart.getTimeInMillis()) / 1000 < aggregationPeriod) {
							break;
						}
					} else {
						aggregationPeriod = refreshSeconds;
					}
					// entity.getType() is used as an ordinal into EntityType, so that numbering
					// must follow the enum's declaration order.
					EntityType entityType = EntityType.values()[entity.getType()];
					for (QueryType queryType : QueryType.values()) {
						int queryTypeSelect = 0;
						// MAX_PWR filled the records in the first pass. Component and MIC types
						// need a DcmNode that is not DCM_SERVER, and PDU types are skipped for a
						// node whose device type is set and is not PDU.
						if (queryType.equals(QueryType.MAX_PWR)) {
							// Max power was already queried above
							continue;
						} else if (queryType.equals(QueryType.AVG_PWR)) {
							queryTypeSelect = 1;
						} else if (queryType.equals(QueryType.MIN_PWR)) {
							queryTypeSelect = 2;
						} else if (queryType.equals(QueryType.MAX_CPU_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 3;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.AVG_CPU_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 4;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MIN_CPU_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 5;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MAX_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 6;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.AVG_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 7;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MIN_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 8;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MAX_AVG_PWR)) {
							queryTypeSelect = 9;
						} else if (queryType.equals(QueryType.TOTAL_MAX_PWR)) {
							queryTypeSelect = 10;
						} else if (queryType.equals(QueryType.TOTAL_AVG_PWR)) {
							queryTypeSelect = 11;
						} else if (queryType.equals(QueryType.MAX_AVG_PWR_CAP)) {
							queryTypeSelect = 12;
						} else if (queryType.equals(QueryType.TOTAL_MAX_PWR_CAP)) {
							queryTypeSelect = 13;
						} else if (queryType.equals(QueryType.TOTAL_AVG_PWR_CAP)) {
							queryTypeSelect = 14;
						} else if (queryType.equals(QueryType.TOTAL_MIN_PWR)) {
							queryTypeSelect = 15;
						} else if (queryType.equals(QueryType.MIN_AVG_PWR)) {
							queryTypeSelect = 16;
						} else if (queryType.equals(QueryType.MAX_INLET_TEMP)) {
							queryTypeSelect = 17;
						} else if (queryType.equals(QueryType.AVG_INLET_TEMP)) {
							queryTypeSelect = 18;
						} else if (queryType.equals(QueryType.MIN_INLET_TEMP)) {
							queryTypeSelect = 19;
						} else if (queryType.equals(QueryType.INS_PWR)) {
							// INS_PWR, CUPS, the estimated usage types, NETWORK_USED, CPU_UTIL and
							// DISK_IO are never queried here, so select values 20, 26, 30 to 33,
							// 35 and 36 are never reached below.
							continue;
						} else if (queryType.equals(QueryType.PDU_PWR)) {
							if (entity instanceof DcmNode && ((DcmNode) entity).getDeviceType() != null
									&& !((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
								continue;
							}
							queryTypeSelect = 21;
						} else if (queryType.equals(QueryType.OBSV_MAX_PDU_PWR)) {
							if (entity instanceof DcmNode && ((DcmNode) entity).getDeviceType() != null
									&& !((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
								continue;
							}
							queryTypeSelect = 22;
						} else if (queryType.equals(QueryType.AVG_OUTLET_TEMP)) {
							queryTypeSelect = 23;
						} else if (queryType.equals(QueryType.AIRFLOW)) {
							queryTypeSelect = 24;
						} else if (queryType.equals(QueryType.ESTIMATED_PWR)) {
							queryTypeSelect = 25;
						} else if (queryType.equals(QueryType.CUPS)) {
							continue;
						} else if (queryType.equals(QueryType.CPU_USED)) {
							queryTypeSelect = 27;
						} else if (queryType.equals(QueryType.MEMORY_USED)) {
							queryTypeSelect = 28;
						} else if (queryType.equals(QueryType.IO_USED)) {
							queryTypeSelect = 29;
						} else if (queryType.equals(QueryType.ESTIMATED_CPU_USED)) {
							continue;
						} else if (queryType.equals(QueryType.ESTIMATED_MEMORY_USED)) {
							continue;
						} else if (queryType.equals(QueryType.ESTIMATED_DISK_USED)) {
							continue;
						} else if (queryType.equals(QueryType.NETWORK_USED)) {
							continue;
						} else if (queryType.equals(QueryType.MIC_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 34;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.CPU_UTIL)) {
							continue;
						} else if (queryType.equals(QueryType.DISK_IO)) {
							continue;
						}

						// A query type not listed above keeps select 0; it is still queried, but
						// no field is written.
						aQueryData = null;
						aQueryData = dcmCommander.getQueryData((int) entity.getId(), queryType, AggregationLevel.SELF,
								queryStart, queryEnd, aggregationPeriod, false);

						if (aQueryData == null) {
							threadCanceled = true;
							return;
						}
						// Fill the values into the records collected for this period
						datas = aQueryData;
						arrayIndex = dataIndex;
						// Values are placed by position from dataIndex, not matched by timestamp,
						// and stop at the end of queryData; any values beyond it are dropped.
						for (PtData data : datas) {
							if (arrayIndex >= queryData.size()) {
								break;
							}
							DcmQueryData dcmQueryData = queryData.get(arrayIndex++);
							if (queryTypeSelect == 1) {
								dcmQueryData.setAvgPower(data.getValue());
							} else if (queryTypeSelect == 2) {
								dcmQueryData.setMinPower(data.getValue());
							} else if (queryTypeSelect == 3) {
								dcmQueryData.setMaxCpuPower(data.getValue());
							} else if (queryTypeSelect == 4) {
								dcmQueryData.setAvgCpuPower(data.getValue());
							} else if (queryTypeSelect == 5) {
								dcmQueryData.setMinCpuPower(data.getValue());
							} else if (queryTypeSelect == 6) {
								dcmQueryData.setMaxMemPower(data.getValue());
							} else if (queryTypeSelect == 7) {
								dcmQueryData.setAvgMemPower(data.getValue());
							} else if (queryTypeSelect == 8) {
								dcmQueryData.setMinMemPower(data.getValue());
							} else if (queryTypeSelect == 9) {
								dcmQueryData.setMaxAvgPower(data.getValue());
							} else if (queryTypeSelect == 10) {
								dcmQueryData.setTotalMaxPower(data.getValue());
							} else if (queryTypeSelect == 11) {
								dcmQueryData.setTotalAvgPower(data.getValue());
							} else if (queryTypeSelect == 12) {
								dcmQueryData.setMaxAvgPowerCap(data.getValue());
							} else if (queryTypeSelect == 13) {
								dcmQueryData.setTotalMaxPowerCap(data.getValue());
							} else if (queryTypeSelect == 14) {
								dcmQueryData.setTotalAvgPowerCap(data.getValue());
							} else if (queryTypeSelect == 15) {
								dcmQueryData.setTotalMinPower(data.getValue());
							} else if (queryTypeSelect == 16) {
								dcmQueryData.setMinAvgPower(data.getValue());
							} else if (queryTypeSelect == 17) {
								dcmQueryData.setMaxInletTemp(data.getValue());
							} else if (queryTypeSelect == 18) {
								dcmQueryData.setAvgInletTemp(data.getValue());
							} else if (queryTypeSelect == 19) {
								dcmQueryData.setMinInletTemp(data.getValue());
							} else if (queryTypeSelect == 20) {
								dcmQueryData.setInsPower(data.getValue());
							} else if (queryTypeSelect == 21) {
								dcmQueryData.setPduPower(data.getValue());
							} else if (queryTypeSelect == 22) {
								dcmQueryData.setObsvMaxPduPower(data.getValue());
							} else if (queryTypeSelect == 23) {
								dcmQueryData.setAvgOutletTemp(data.getValue());
							} else if (queryTypeSelect == 24) {
								dcmQueryData.setAirFlow(data.getValue());
							} else if (queryTypeSelect == 25) {
								dcmQueryData.setEstimatedPower(data.getValue());
							} else if (queryTypeSelect == 26) {
								dcmQueryData.setCups(data.getValue());
							} else if (queryTypeSelect == 27) {
								dcmQueryData.setCpuUsed(data.getValue());
							} else if (queryTypeSelect == 28) {
								dcmQueryData.setMemoryUsed(data.getValue());
							} else if (queryTypeSelect == 29) {
								dcmQueryData.setIoUsed(data.getValue());
							} else if (queryTypeSelect == 30) {
								dcmQueryData.setEstimatedCpuUsed(data.getValue());
							} else if (queryTypeSelect == 31) {
								dcmQueryData.setEstimatedMemoryUsed(data.getValue());
							} else if (queryTypeSelect == 32) {
								dcmQueryData.setEstimatedDiskUsed(data.getValue());
							} else if (queryTypeSelect == 33) {
								dcmQueryData.setNetworkUsed(data.getValue());
							} else if (queryTypeSelect == 34) {
								dcmQueryData.setMicPower(data.getValue());
							} else if (queryTypeSelect == 35) {
								dcmQueryData.setCpuUtil(data.getValue());
							} else if (queryTypeSelect == 36) {
								dcmQueryData.setDiskIo(data.getValue());
							}
						}
					}
					dataIndex = arrayIndex;
				}
			}

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Clear
					maxPower.clear();
					avgPower.clear();
					minPower.clear();
					maxCpuPower.clear();
					avgCpuPower.clear();
					minCpuPower.clear();
					maxMemPower.clear();
					avgMemPower.clear();
					minMemPower.clear();
					maxAvgPower.clear();
					totalMaxPower.clear();
					totalAvgPower.clear();
					maxAvgPowerCap.clear();
					totalMaxPowerCap.clear();
					totalAvgPowerCap.clear();
					totalMinPower.clear();
					minAvgPower.clear();
					maxTemp.clear();
					avgTemp.clear();
					minTemp.clear();
					cpuUsed.clear();
					memUsed.clear();
					ioUsed.clear();
					estimatedCpuUsed.clear();
					estimatedMemUsed.clear();
					estimatedDiskUsed.clear();
					instantaneousPower.clear();
					pduPower.clear();
					observedMaxPduPower.clear();
					cups.clear();
					avgOutletTemperature.clear();
					airflow.clear();
					estimatedPower.clear();
					networkUsed.clear();
					micPower.clear();
					cpuUtil.clear();
					diskIo.clear();
				}
			});

			// Chart append
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// The cap is the record count plus one, so a full refill fits without dropping
					// points. CPU and memory caps are set only for a DcmNode, and PDU caps only
					// where setQueryData fills the PDU series.
					int maximumItemCount = queryData.size();
					maxPower.setMaximumItemCount(maximumItemCount + 1);
					avgPower.setMaximumItemCount(maximumItemCount + 1);
					minPower.setMaximumItemCount(maximumItemCount + 1);
					if (entity instanceof DcmNode) {
						maxCpuPower.setMaximumItemCount(maximumItemCount + 1);
						avgCpuPower.setMaximumItemCount(maximumItemCount + 1);
						minCpuPower.setMaximumItemCount(maximumItemCount + 1);
						maxMemPower.setMaximumItemCount(maximumItemCount + 1);
						avgMemPower.setMaximumItemCount(maximumItemCount + 1);
						minMemPower.setMaximumItemCount(maximumItemCount + 1);
					}
					maxAvgPower.setMaximumItemCount(maximumItemCount + 1);
					totalMaxPower.setMaximumItemCount(maximumItemCount + 1);
					totalAvgPower.setMaximumItemCount(maximumItemCount + 1);
					maxAvgPowerCap.setMaximumItemCount(maximumItemCount + 1);
					totalMaxPowerCap.setMaximumItemCount(maximumItemCount + 1);
					totalAvgPowerCap.setMaximumItemCount(maximumItemCount + 1);
					totalMinPower.setMaximumItemCount(maximumItemCount + 1);
					minAvgPower.setMaximumItemCount(maximumItemCount + 1);
					maxTemp.setMaximumItemCount(maximumItemCount + 1);
					avgTemp.setMaximumItemCount(maximumItemCount + 1);
					minTemp.setMaximumItemCount(maximumItemCount + 1);
					cpuUsed.setMaximumItemCount(maximumItemCount + 1);
					memUsed.setMaximumItemCount(maximumItemCount + 1);
					ioUsed.setMaximumItemCount(maximumItemCount + 1);
					estimatedCpuUsed.setMaximumItemCount(maximumItemCount + 1);
					estimatedMemUsed.setMaximumItemCount(maximumItemCount + 1);
					estimatedDiskUsed.setMaximumItemCount(maximumItemCount + 1);
					networkUsed.setMaximumItemCount(maximumItemCount + 1);
					instantaneousPower.setMaximumItemCount(maximumItemCount + 1);
					if (!(entity instanceof DcmNode) || ((DcmNode) entity).getDeviceType() == null
							|| ((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
						pduPower.setMaximumItemCount(maximumItemCount + 1);
						observedMaxPduPower.setMaximumItemCount(maximumItemCount + 1);
					}
					cups.setMaximumItemCount(maximumItemCount + 1);
					avgOutletTemperature.setMaximumItemCount(maximumItemCount + 1);
					airflow.setMaximumItemCount(maximumItemCount + 1);
					estimatedPower.setMaximumItemCount(maximumItemCount + 1);
					micPower.setMaximumItemCount(maximumItemCount + 1);
					cpuUtil.setMaximumItemCount(maximumItemCount + 1);
					diskIo.setMaximumItemCount(maximumItemCount + 1);

					// Each record is plotted and then stored in the view, so the view ends up
					// holding the final record in the list.
					for (DcmQueryData data : queryData) {
						setQueryData(entity, data);
						dcmCommander.getDcmView().setDcmLastQueryData(data);
					}
				}
			});
		}
	}

	private void getRefreshPeriod() throws InterruptedException {
		if (threadCanceled)
			return;
		// Read before the range is built; only its divisibility by 60 and the fallback for an
		// empty period list use it.
		final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();
		final Calendar startTime = Calendar.getInstance();
		final Calendar endTime = Calendar.getInstance();
		if (trendButton.isDisposed())
			return;
		// The range is computed as in getPolicyHistory, but from fresh Calendars of the local
		// clock rather than the server time that update passes in.
		getDisplay().syncExec( new Runnable() {
			public void run() {
				if (trendButton.isDisposed())
					return;

				int second;

				if (dynamicButton.getSelection()) {
					int timeRangeSeconds = timeRangeSecond[timeRangeIndex];
					
					second = endTime.get(Calendar.SECOND);
					
					startTime.setTime(endTime.getTime());
					startTime.set(Calendar.MILLISECOND, -timeRangeSeconds*1000);
					startTime.set(Calendar.SECOND, -60);
					
					if (second < 30)
						endTime.set(Calendar.SECOND, 0);
					else if (refreshSeconds % 60 != 0) {
						endTime.set(Calendar.SECOND, 30);
					} else {
						endTime.set(Calendar.SECOND, 0);
					}
				} else {
					startTime.setTime(endTime.getTime());
					startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), 
							startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), startTimeDateTime.getSeconds());
					endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), 
							endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());					
				}

				second = startTime.get(Calendar.SECOND);				
				if (second > 30) {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				} else if (refreshSeconds % 60 != 0) {
					startTime.set(Calendar.SECOND, 30);
				} else {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				}

				second = endTime.get(Calendar.SECOND);
				if (second < 30)
					endTime.set(Calendar.SECOND, 0);
				else if (refreshSeconds % 60 != 0) {
					endTime.set(Calendar.SECOND, 30);
				} else {
					endTime.set(Calendar.SECOND, 0);
				}
			}
		});

		nMViewWaitDcm.setControl(null);
		nMViewWaitDcm.setProgress(null);

		if (trendButton.isDisposed())
			return;
		getDisplay().syncExec( new Runnable() {
			public void run() {
				if (trendButton.isDisposed())
					return;
				// ALL, the last timeRangeSecond index, gets no start; static mode always passes
				// the picker start.
				if (dynamicButton.getSelection()) {
					if (timeRangeIndex == timeRangeSecond.length - 1)
						tempTime = null;
					else
						tempTime = startTime;
				} else
					tempTime = startTime;
			}
		});
		// tempTime is read here, after syncExec has returned, which is why it has to be a field
		// rather than a local.
		final AggregationPeriod[] queryAggregationPeriods = dcmCommander.getQueryAggregationPeriodList(tempTime, endTime, QueryType.MAX_PWR, false);
		
		if (queryAggregationPeriods == null) {
			threadCanceled = true;
			return;
		}
		if (trendButton.isDisposed())
			return;
		getDisplay().syncExec( new Runnable() {
			public void run() {
				if (trendButton.isDisposed())
					return;
				// The list is rebuilt with distinct periods, and the text is set to the largest
				// one, or to the current frequency when the server lists none. Example: periods
				// 60, 300, 60 give items 60 and 300 with 300 shown.
				secondsCombo.removeAll();
				int initAggregationPeriod;
				if (queryAggregationPeriods.length > 0) {
					initAggregationPeriod = queryAggregationPeriods[0].getValue();
					for (int a = 0; a < queryAggregationPeriods.length; a++) {
						int value = queryAggregationPeriods[a].getValue();
						if (!Arrays.asList(secondsCombo.getItems()).contains(String.valueOf(value)))
							secondsCombo.add(String.valueOf(value));
						if (value > initAggregationPeriod)
							initAggregationPeriod = value;
					}
				} else {
					initAggregationPeriod = refreshSeconds;
					secondsCombo.add(String.valueOf(initAggregationPeriod));
				}
				secondsCombo.getParent().layout();
				secondsCombo.setText(String.valueOf(initAggregationPeriod));
			}
		});
	}

	
	private void initChart(Composite parent) {
		// Time Series Chart /////////////////////////////////////////////////////
		maxPower = new TimeSeries("Max Power");
		avgPower = new TimeSeries("Avg Power");
		minPower = new TimeSeries("Min Power");
		maxCpuPower = new TimeSeries("Max CPU Power");
		avgCpuPower = new TimeSeries("Avg CPU Power");
		minCpuPower = new TimeSeries("Min CPU Power");
		maxMemPower = new TimeSeries("Max MEM Power");
		avgMemPower = new TimeSeries("Avg MEM Power");
		minMemPower = new TimeSeries("Min MEM Power");
		maxAvgPower = new TimeSeries("Max Avg Power");
		totalMaxPower = new TimeSeries("Total Max Power");
		totalAvgPower = new TimeSeries("Total Avg Power");
		maxAvgPowerCap = new TimeSeries("Max Avg Power Cap");
		totalMaxPowerCap = new TimeSeries("Total Max Power Cap");
		totalAvgPowerCap = new TimeSeries("Total Avg Power Cap");
		totalMinPower = new TimeSeries("Total Min Power");
		minAvgPower = new TimeSeries("Min Avg Power");

		maxTemp = new TimeSeries("Max Temperature");
		avgTemp = new TimeSeries("Avg Temperature");
		minTemp = new TimeSeries("Min Temperature");
		nameplatePower = new TimeSeries("Nameplate Power");
		deratedPower = new TimeSeries("Derated Power");
		cpuUsed = new TimeSeries("CPU Used");
		memUsed = new TimeSeries("Memory Used");
		ioUsed = new TimeSeries("IO Used");
		estimatedCpuUsed = new TimeSeries("Estimated CPU Used");
		estimatedMemUsed = new TimeSeries("Estimated Memory Used");
		estimatedDiskUsed = new TimeSeries("Estimated Disk Used");
		networkUsed = new TimeSeries("Network Used");
		instantaneousPower = new TimeSeries("Instantaneous Power");
		pduPower = new TimeSeries("PDU Power");
		observedMaxPduPower = new TimeSeries("Observed Max PDU Power");
		cups = new TimeSeries("CUPS");
		avgOutletTemperature = new TimeSeries("Avg Outlet Temperature");
		airflow = new TimeSeries("Airflow");
		estimatedPower = new TimeSeries("Estimated Power");
		micPower = new TimeSeries("Mic Power");
		cpuUtil = new TimeSeries("CPU Utilization");
		diskIo = new TimeSeries("Disk I/O");

		// The add order fixes each series' renderer index, which refreshQueryDataChartLines relies
		// on; policyHistoryPowerIndex, 35, is the count added here.
		datasetPower = new TimeSeriesCollection();
		datasetPower.addSeries(maxPower);
		datasetPower.addSeries(avgPower);
		datasetPower.addSeries(minPower);
		datasetPower.addSeries(maxCpuPower);
		datasetPower.addSeries(avgCpuPower);
		datasetPower.addSeries(minCpuPower);
		datasetPower.addSeries(maxMemPower);
		datasetPower.addSeries(avgMemPower);
		datasetPower.addSeries(minMemPower);
		datasetPower.addSeries(maxAvgPower);
		datasetPower.addSeries(totalMaxPower);
		datasetPower.addSeries(totalAvgPower);
		datasetPower.addSeries(maxAvgPowerCap);		
		datasetPower.addSeries(totalMaxPowerCap);
		datasetPower.addSeries(totalAvgPowerCap);			
		datasetPower.addSeries(totalMinPower);
		datasetPower.addSeries(minAvgPower);
		datasetPower.addSeries(nameplatePower);
		datasetPower.addSeries(deratedPower);
		datasetPower.addSeries(cpuUsed);
		datasetPower.addSeries(memUsed);
		datasetPower.addSeries(ioUsed);
		datasetPower.addSeries(estimatedCpuUsed);
		datasetPower.addSeries(estimatedMemUsed);
		datasetPower.addSeries(estimatedDiskUsed);
		datasetPower.addSeries(networkUsed);
		datasetPower.addSeries(instantaneousPower);
		datasetPower.addSeries(cups);			
		datasetPower.addSeries(airflow);	
		datasetPower.addSeries(estimatedPower);
		datasetPower.addSeries(micPower);
		datasetPower.addSeries(cpuUtil);
		datasetPower.addSeries(diskIo);	
		datasetPower.addSeries(pduPower);
		datasetPower.addSeries(observedMaxPduPower);
		
		// Four series, so thermal policy segments start at index 4, which is
		// policyHistoryThermalIndex.
		datasetTemp = new TimeSeriesCollection();
		datasetTemp.addSeries(maxTemp);
		datasetTemp.addSeries(avgTemp);
		datasetTemp.addSeries(minTemp);
		datasetTemp.addSeries(avgOutletTemperature);

		domain = new DateAxis("Time");			
		domain.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		domain.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		domain.setAutoRange(true);
		// Zero margins let the fixed auto range fill the axis edge to edge.
		domain.setLowerMargin(0.0);
		domain.setUpperMargin(0.0);
		domain.setTickLabelsVisible(true);
		final NumberAxis rangePower = new NumberAxis("Power");
		rangePower.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangePower.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));		
		rangePower.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		final NumberAxis rangeTemp = new NumberAxis("Temperature");
		rangeTemp.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangeTemp.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		rangePower.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		
		rendererPower = new XYLineAndShapeRenderer(true, true);
		// In these patterns {0} is the series name, {1} the time in Application.DATE_FORMAT, and
		// {2} the value rounded to a whole number.
		standardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2}", Application.DATE_FORMAT, new DecimalFormat("0"));
		powerStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} Watt", Application.DATE_FORMAT, new DecimalFormat("0"));		
		percentageStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} %", Application.DATE_FORMAT, new DecimalFormat("0"));
		cfmStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} CFM", Application.DATE_FORMAT, new DecimalFormat("0"));
		// Every fixed power index starts with the Watt tool tip; refreshQueryDataChartLines later
		// gives some of them the %, CFM or unit-less generator.
		for (int i = 0; i < policyHistoryPowerIndex; i++) {
			rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
		}
		rendererTemp = new XYLineAndShapeRenderer(true, true);

		// Dataset 0 uses the left Power axis. Dataset 1 is mapped to range axis 1, so temperatures
		// get their own scale on the same time axis.
		final XYPlot plot = new XYPlot(datasetPower, domain, rangePower, rendererPower);
		plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
		plot.setRangeAxis(1, rangeTemp );
		plot.setDataset(1, datasetTemp );
		plot.setRenderer(1, rendererTemp );
		plot.mapDatasetToRangeAxis(1, 1);			

		chart = new JFreeChart("", new Font("Tahoma", Font.BOLD, 24), plot, true);
		// The legend is removed because visibility and colours are driven from preferences
		// instead.
		chart.removeLegend();
		chart.setAntiAlias(false);

		// The chart fills its cell of the left sash form.
		final ChartComposite chartComposite = new ChartComposite(parent, SWT.BORDER, chart, true);
		chartComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));			
		chartComposite.pack();
	}

	
	private void refreshPolicyHistoryChartLines(boolean init) {
		// Indexes go upward: actual segments from 35, requested segments after them, and thermal
		// segments from 4 on the temperature renderer, which is the order getPolicyHistory adds
		// them in.
		int powerIndex = policyHistoryPowerIndex;
		int thermalIndex = policyHistoryThermalIndex;
		int length = 0;
		if (actualPowerPolicy != null) {
			final org.eclipse.swt.graphics.Color swtColor = dcmServerView.actualPowerPolicyColor;
			length = powerIndex + actualPowerPolicy.length;
			// With init the AWT colour is always rebuilt; without it, it changes only when an RGB
			// component differs from the cached SWT colour, which is then updated.
			if (init)
				actualPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			else if (swtColor.getRed()!=actualPowerPolicySwtColor.getRed() || 
					swtColor.getGreen()!=actualPowerPolicySwtColor.getGreen() || 
					swtColor.getBlue()!=actualPowerPolicySwtColor.getBlue()) {
				actualPowerPolicySwtColor = swtColor;
				actualPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			for (int i = powerIndex; i < length; i++) {	
				rendererPower.setSeriesPaint(i, actualPowerPolicyAwtColor);
				rendererPower.setSeriesVisible(i, store.getBoolean("showActualPowerPolicy"));
				rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
				// Each later segment copies the shape of the one before it, so every segment of a
				// policy draws the same marker.
				if (i>powerIndex)
					rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i-1));
			}
			powerIndex = length;
		}
		if (requestedPowerPolicy != null) {
			final org.eclipse.swt.graphics.Color swtColor = dcmServerView.requestedPowerPolicyColor;
			length = powerIndex + requestedPowerPolicy.length;
			if (init) 
				requestedPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			else if (swtColor.getRed()!=requestedPowerPolicySwtColor.getRed() || 
					swtColor.getGreen()!=requestedPowerPolicySwtColor.getGreen() || 
					swtColor.getBlue()!=requestedPowerPolicySwtColor.getBlue()) {
				requestedPowerPolicySwtColor = swtColor;
				requestedPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			// The requested loop starts where the actual loop ended, and its first index copies no
			// shape from the actual segments.
			for (int i = powerIndex; i < length; i++) {					
				rendererPower.setSeriesPaint(i, requestedPowerPolicyAwtColor);
				rendererPower.setSeriesVisible(i, store.getBoolean("showRequestedPowerPolicy"));
				rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
				if (i>powerIndex)
					rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i-1));
			}
			powerIndex = length;
		}
		if (thermalTriggerPolicy != null) {
			final org.eclipse.swt.graphics.Color swtColor = dcmServerView.thermalTriggerPolicyColor;
			length = thermalIndex + thermalTriggerPolicy.length;
			if (init) 
				thermalTriggerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			else if (swtColor.getRed()!=thermalTriggerPolicySwtColor.getRed() || 
					swtColor.getGreen()!=thermalTriggerPolicySwtColor.getGreen() || 
					swtColor.getBlue()!=thermalTriggerPolicySwtColor.getBlue()) {
				thermalTriggerPolicySwtColor = swtColor;
				thermalTriggerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			for (int i = thermalIndex; i < length; i++) {
				rendererTemp.setSeriesPaint(i, thermalTriggerPolicyAwtColor);
				rendererTemp.setSeriesVisible(i, store.getBoolean("showThermalTriggerPolicy"));
				// Thermal segments use the tool tip of the unit currently selected, like the fixed
				// temperature series.
				rendererTemp.setSeriesToolTipGenerator(i, tempStandardXYToolTipGenerator[temparetureUnitsCombo.getSelectionIndex()]);
				if (i>thermalIndex)
					rendererTemp.setSeriesShape(i, rendererTemp.getSeriesShape(i-1));
			}
			thermalIndex = length;
		}
	}

    // Copies the server view's series colours (only when changed) and the stored
    // visibility flags onto the power and temperature renderers.
    private void refreshQueryDataChartLines() {
	// Series indexes here are the add order from initChart: power 0 to 34 on rendererPower and
	// temperature 0 to 3 on rendererTemp.
	Color swtColor;
	swtColor = dcmServerView.maxPowerColor;
	if (swtColor.getRed() != maxPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxPowerSwtColor.getBlue()
	    ) {
	    maxPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(0, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Visibility is read from the global show keys on every call, so it follows the values
	// update's type 2 branch copies in for the selected node.
	rendererPower.setSeriesVisible(0, store.getBoolean("showMaxPower"));
	swtColor = dcmServerView.avgPowerColor;
	if (swtColor.getRed() != avgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != avgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != avgPowerSwtColor.getBlue()
	    ) {
	    avgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(1, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(1, store.getBoolean("showAvgPower"));
	swtColor = dcmServerView.minPowerColor;
	if (swtColor.getRed() != minPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minPowerSwtColor.getBlue()
	    ) {
	    minPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(2, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(2, store.getBoolean("showMinPower"));
	swtColor = dcmServerView.maxCpuPowerColor;
	if (swtColor.getRed() != maxCpuPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxCpuPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxCpuPowerSwtColor.getBlue()
	    ) {
	    maxCpuPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(3, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(3, store.getBoolean("showMaxCpuPower"));
	swtColor = dcmServerView.avgCpuPowerColor;
	if (swtColor.getRed() != avgCpuPowerSwtColor.getRed() ||
	    swtColor.getGreen() != avgCpuPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != avgCpuPowerSwtColor.getBlue()
	    ) {
	    avgCpuPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(4, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(4, store.getBoolean("showAvgCpuPower"));
	swtColor = dcmServerView.minCpuPowerColor;
	if (swtColor.getRed() != minCpuPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minCpuPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minCpuPowerSwtColor.getBlue()
	    ) {
	    minCpuPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(5, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(5, store.getBoolean("showMinCpuPower"));
	swtColor = dcmServerView.maxMemPowerColor;
	if (swtColor.getRed() != maxMemPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxMemPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxMemPowerSwtColor.getBlue()
	    ) {
	    maxMemPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(6, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(6, store.getBoolean("showMaxMemPower"));
	swtColor = dcmServerView.avgMemPowerColor;
	if (swtColor.getRed() != avgMemPowerSwtColor.getRed() ||
	    swtColor.getGreen() != avgMemPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != avgMemPowerSwtColor.getBlue()
	    ) {
	    avgMemPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(7, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(7, store.getBoolean("showAvgMemPower"));
	swtColor = dcmServerView.minMemPowerColor;
	if (swtColor.getRed() != minMemPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minMemPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minMemPowerSwtColor.getBlue()
	    ) {
	    minMemPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(8, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(8, store.getBoolean("showMinMemPower"));
	swtColor = dcmServerView.maxAvgPowerColor;
	if (swtColor.getRed() != maxAvgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxAvgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxAvgPowerSwtColor.getBlue()
	    ) {
	    maxAvgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(9, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(9, store.getBoolean("showMaxAvgPower"));
	swtColor = dcmServerView.totalMaxPowerColor;
	if (swtColor.getRed() != totalMaxPowerSwtColor.getRed() ||
	    swtColor.getGreen() != totalMaxPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != totalMaxPowerSwtColor.getBlue()
	    ) {
	    totalMaxPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(10, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(10, store.getBoolean("showTotalMaxPower"));
	swtColor = dcmServerView.totalAvgPowerColor;
	if (swtColor.getRed() != totalAvgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != totalAvgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != totalAvgPowerSwtColor.getBlue()
	    ) {
	    totalAvgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(11, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(11, store.getBoolean("showTotalAvgPower"));
	swtColor = dcmServerView.maxAvgPowerCapColor;
	if (swtColor.getRed() != maxAvgPowerCapSwtColor.getRed() ||
	    swtColor.getGreen() != maxAvgPowerCapSwtColor.getGreen() ||
	    swtColor.getBlue() != maxAvgPowerCapSwtColor.getBlue()
	    ) {
	    maxAvgPowerCapSwtColor = swtColor;
	    rendererPower.setSeriesPaint(12, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(12, store.getBoolean("showMaxAvgPowerCap"));
	swtColor = dcmServerView.totalMaxPowerCapColor;
	if (swtColor.getRed() != totalMaxPowerCapSwtColor.getRed() ||
	    swtColor.getGreen() != totalMaxPowerCapSwtColor.getGreen() ||
	    swtColor.getBlue() != totalMaxPowerCapSwtColor.getBlue()
	    ) {
	    totalMaxPowerCapSwtColor = swtColor;
	    rendererPower.setSeriesPaint(13, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(13, store.getBoolean("showTotalMaxPowerCap"));
	swtColor = dcmServerView.totalAvgPowerCapColor;
	if (swtColor.getRed() != totalAvgPowerCapSwtColor.getRed() ||
	    swtColor.getGreen() != totalAvgPowerCapSwtColor.getGreen() ||
	    swtColor.getBlue() != totalAvgPowerCapSwtColor.getBlue()
	    ) {
	    totalAvgPowerCapSwtColor = swtColor;
	    rendererPower.setSeriesPaint(14, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(14, store.getBoolean("showTotalAvgPowerCap"));
	swtColor = dcmServerView.totalMinPowerColor;
	if (swtColor.getRed() != totalMinPowerSwtColor.getRed() ||
	    swtColor.getGreen() != totalMinPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != totalMinPowerSwtColor.getBlue()
	    ) {
	    totalMinPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(15, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(15, store.getBoolean("showTotalMinPower"));
	swtColor = dcmServerView.minAvgPowerColor;
	if (swtColor.getRed() != minAvgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minAvgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minAvgPowerSwtColor.getBlue()
	    ) {
	    minAvgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(16, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(16, store.getBoolean("showMinAvgPower"));
	// Indexes 0 to 2 on rendererTemp are the fixed maximum, average and minimum temperature series
	// of datasetTemp.
	swtColor = dcmServerView.maxTemperatureColor;
	if (swtColor.getRed() != maxTempSwtColor.getRed() ||
	    swtColor.getGreen() != maxTempSwtColor.getGreen() ||
	    swtColor.getBlue() != maxTempSwtColor.getBlue()
	    ) {
	    maxTempSwtColor = swtColor;
	    rendererTemp.setSeriesPaint(0, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererTemp.setSeriesVisible(0, store.getBoolean("showMaxTemperature"));
	swtColor = dcmServerView.avgTemperatureColor;
	if (swtColor.getRed() != avgTempSwtColor.getRed() ||
	    swtColor.getGreen() != avgTempSwtColor.getGreen() ||
	    swtColor.getBlue() != avgTempSwtColor.getBlue()
	    ) {
	    avgTempSwtColor = swtColor;
	    rendererTemp.setSeriesPaint(1, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererTemp.setSeriesVisible(1, store.getBoolean("showAvgTemperature"));
	swtColor = dcmServerView.minTemperatureColor;
	if (swtColor.getRed() != minTempSwtColor.getRed() ||
	    swtColor.getGreen() != minTempSwtColor.getGreen() ||
	    swtColor.getBlue() != minTempSwtColor.getBlue()
	    ) {
	    minTempSwtColor = swtColor;
	    rendererTemp.setSeriesPaint(2, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererTemp.setSeriesVisible(2, store.getBoolean("showMinTemperature"));
	// Index 17 is the nameplate series, filled only by getPolicyHistory.
	swtColor = dcmServerView.nameplatePowerColor;
	if (swtColor.getRed() != nameplatePowerSwtColor.getRed() ||
	    swtColor.getGreen() != nameplatePowerSwtColor.getGreen() ||
	    swtColor.getBlue() != nameplatePowerSwtColor.getBlue()
	    ) {
	    nameplatePowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(17, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(17, store.getBoolean("showNameplatePower"));
	swtColor = dcmServerView.deratedPowerColor;
	if (swtColor.getRed() != deratedPowerSwtColor.getRed() ||
	    swtColor.getGreen() != deratedPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != deratedPowerSwtColor.getBlue()
	    ) {
	    deratedPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(18, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(18, store.getBoolean("showDeratedPower"));
	swtColor = dcmServerView.cpuUsedColor;
	if (swtColor.getRed() != cpuUsedSwtColor.getRed() ||
	    swtColor.getGreen() != cpuUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != cpuUsedSwtColor.getBlue()
	    ) {
	    cpuUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(19, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(19, store.getBoolean("showCpuUsed"));
	// Usage series 19 to 25 show a % tool tip instead of the Watt tool tip set in initChart.
	rendererPower.setSeriesToolTipGenerator(19, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.memUsedColor;
	if (swtColor.getRed() != memUsedSwtColor.getRed() ||
	    swtColor.getGreen() != memUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != memUsedSwtColor.getBlue()
	    ) {
	    memUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(20, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(20, store.getBoolean("showMemUsed"));
	rendererPower.setSeriesToolTipGenerator(20, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.ioUsedColor;
	if (swtColor.getRed() != ioUsedSwtColor.getRed() ||
	    swtColor.getGreen() != ioUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != ioUsedSwtColor.getBlue()
	    ) {
	    ioUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(21, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(21, store.getBoolean("showIoUsed"));
	rendererPower.setSeriesToolTipGenerator(21, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedCpuUsedColor;
	if (swtColor.getRed() != estimatedCpuUsedSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedCpuUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedCpuUsedSwtColor.getBlue()
	    ) {
	    estimatedCpuUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(22, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Estimated usage series 22 to 25 are always hidden, whatever their preference keys hold.
	rendererPower.setSeriesVisible(22, false);
	rendererPower.setSeriesToolTipGenerator(22, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedMemUsedColor;
	if (swtColor.getRed() != estimatedMemUsedSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedMemUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedMemUsedSwtColor.getBlue()
	    ) {
	    estimatedMemUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(23, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(23, false);
	rendererPower.setSeriesToolTipGenerator(23, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedDiskUsedColor;
	if (swtColor.getRed() != estimatedDiskUsedSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedDiskUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedDiskUsedSwtColor.getBlue()
	    ) {
	    estimatedDiskUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(24, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(24, false);
	rendererPower.setSeriesToolTipGenerator(24, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.networkUsedColor;
	if (swtColor.getRed() != networkUsedSwtColor.getRed() ||
	    swtColor.getGreen() != networkUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != networkUsedSwtColor.getBlue()
	    ) {
	    networkUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(25, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(25, false);
	rendererPower.setSeriesToolTipGenerator(25, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.instantaneousPowerColor;
	if (swtColor.getRed() != instantaneousPowerSwtColor.getRed() ||
	    swtColor.getGreen() != instantaneousPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != instantaneousPowerSwtColor.getBlue()
	    ) {
	    instantaneousPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(26, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Index 26 is instantaneous power, always hidden.
	rendererPower.setSeriesVisible(26, false);
	swtColor = dcmServerView.cupsColor;
	if (swtColor.getRed() != cupsSwtColor.getRed() ||
	    swtColor.getGreen() != cupsSwtColor.getGreen() ||
	    swtColor.getBlue() != cupsSwtColor.getBlue()
	    ) {
	    cupsSwtColor = swtColor;
	    rendererPower.setSeriesPaint(27, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(27, false);
	// CUPS, index 27, is always hidden and has a tool tip without a unit.
	rendererPower.setSeriesToolTipGenerator(27, standardXYToolTipGenerator);
	swtColor = dcmServerView.avgOutletTemperatureColor;
	if (swtColor.getRed() != avgOutletTemperatureSwtColor.getRed() ||
	    swtColor.getGreen() != avgOutletTemperatureSwtColor.getGreen() ||
	    swtColor.getBlue() != avgOutletTemperatureSwtColor.getBlue()
	    ) {
	    avgOutletTemperatureSwtColor = swtColor;
	    // Outlet temperature is index 3 of the temperature renderer, not of the power renderer.
	    rendererTemp.setSeriesPaint(3, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererTemp.setSeriesVisible(3, store.getBoolean("showOutletTemperature"));
	swtColor = dcmServerView.airflowColor;
	if (swtColor.getRed() != airflowSwtColor.getRed() ||
	    swtColor.getGreen() != airflowSwtColor.getGreen() ||
	    swtColor.getBlue() != airflowSwtColor.getBlue()
	    ) {
	    airflowSwtColor = swtColor;
	    rendererPower.setSeriesPaint(28, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(28, store.getBoolean("showAirflow"));
	// Airflow is shown with a CFM tool tip.
	rendererPower.setSeriesToolTipGenerator(28, cfmStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedPowerColor;
	if (swtColor.getRed() != estimatedPowerSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedPowerSwtColor.getBlue()
	    ) {
	    estimatedPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(29, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(29, store.getBoolean("showEstimatedPower"));
	swtColor = dcmServerView.micPowerColor;
	if (swtColor.getRed() != micPowerSwtColor.getRed() ||
	    swtColor.getGreen() != micPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != micPowerSwtColor.getBlue()
	    ) {
	    micPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(30, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// The MIC line also needs the application-wide feature flag; without it the line stays hidden
	// whatever its preference holds.
	if (Application.micFeature) {
	    rendererPower.setSeriesVisible(30, store.getBoolean("showMicPower"));
	} else {
	    rendererPower.setSeriesVisible(30, false);
	}
	swtColor = dcmServerView.cpuUtilColor;
	if (swtColor.getRed() != cpuUtilSwtColor.getRed() ||
	    swtColor.getGreen() != cpuUtilSwtColor.getGreen() ||
	    swtColor.getBlue() != cpuUtilSwtColor.getBlue()
	    ) {
	    cpuUtilSwtColor = swtColor;
	    rendererPower.setSeriesPaint(31, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// CPU utilisation and disk I/O, indexes 31 and 32, are always hidden and use the unit-less
	// tool tip.
	rendererPower.setSeriesVisible(31, false);
	rendererPower.setSeriesToolTipGenerator(31, standardXYToolTipGenerator);
	swtColor = dcmServerView.diskIoColor;
	if (swtColor.getRed() != diskIoSwtColor.getRed() ||
	    swtColor.getGreen() != diskIoSwtColor.getGreen() ||
	    swtColor.getBlue() != diskIoSwtColor.getBlue()
	    ) {
	    diskIoSwtColor = swtColor;
	    rendererPower.setSeriesPaint(32, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(32, false);
	rendererPower.setSeriesToolTipGenerator(32, standardXYToolTipGenerator);
	swtColor = dcmServerView.pduPowerColor;
	if (swtColor.getRed() != pduPowerSwtColor.getRed() ||
	    swtColor.getGreen() != pduPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != pduPowerSwtColor.getBlue()
	    ) {
	    pduPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(33, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// PDU series 33 and 34 follow their preference keys; setQueryData fills them only for PDU
	// nodes and for entities that are not typed nodes.
	rendererPower.setSeriesVisible(33, store.getBoolean("showPduPower"));
	swtColor = dcmServerView.observedMaxPduPowerColor;
	if (swtColor.getRed() != observedMaxPduPowerSwtColor.getRed() ||
	    swtColor.getGreen() != observedMaxPduPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != observedMaxPduPowerSwtColor.getBlue()
	    ) {
	    observedMaxPduPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(34, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(34, store.getBoolean("showObservedMaxPduPower"));
    }

	
	
	public void setDcmCommander(DcmCommander dcmCommander) {

		this.dcmCommander = dcmCommander;
		// The cast requires the commander's wait helper to be an NMViewWaitDcm; every listener and
		// fetch uses it through this field.
		this.nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		// Registering as observer is what delivers DcmResult objects to update.
		dcmCommander.getDcmView().addObserver( this );

		Object o = dcmCommander.getDcmView().getReferenceObject(); 

		// Without a DcmServerView the method stops here, before units, tool tips, version and
		// refresh period are loaded.
		if ( !(o instanceof DcmServerView)  ) return;
		dcmServerView = (DcmServerView) o; 

		// The items and the current text come from the view, so the combo starts at the view's
		// stored unit.
		temparetureUnitsCombo.setItems(dcmServerView.temperatureUnits); 
		temparetureUnitsCombo.setText(dcmServerView.temperatureUnits[dcmServerView.temperatureUnitIndex]); 

		String[] units = dcmServerView.temperatureUnitsSymbol;

		// One generator per unit symbol, in the same order as the unit names, since the combo
		// index selects from both.
		tempStandardXYToolTipGenerator = new StandardXYToolTipGenerator[units.length];
		for ( int i=0; i<units.length; i++) {
			tempStandardXYToolTipGenerator[i] = new StandardXYToolTipGenerator( 
					"{1} \n{0}: {2} "+ units[i], Application.DATE_FORMAT , new DecimalFormat("0"));
		}

		// Only the four fixed temperature series are set here; policy segments are handled in
		// refreshPolicyHistoryChartLines.
		for ( int i=0; i<4; i++) {
			rendererTemp.setSeriesToolTipGenerator(i, 
					tempStandardXYToolTipGenerator[temparetureUnitsCombo.getSelectionIndex()] );
		}

		// Loads the version link and collection status before the refresh period is fetched.
		getDCMInfo();
		try {
			getRefreshPeriod();
		} catch (InterruptedException e) {
			Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
			return;
		}

		// After getRefreshPeriod the combo shows the largest aggregation period; that value, or
		// the existing frequency if the combo is empty, becomes the view's power frequency.
		dcmCommander.getDcmView().setPowerFrequency(
				Integer.parseInt(secondsCombo.getText().isEmpty()?
						String.valueOf(dcmCommander.getDcmView().getPowerFrequency())
						:secondsCombo.getText())); 


	}

	private void setQueryData(INode iGroupEntity, DcmQueryData dcmQueryData) {

		// One timestamp is shared by every series for this record, so all lines plot the same x
		// values.
		FixedMillisecond t = new FixedMillisecond(dcmQueryData.getTime().getTime());
		int x;

		// A negative value means no data, so that series gets no point at this time. Component and
		// MIC values are plotted only for a DcmNode.
		if ( iGroupEntity instanceof DcmNode ) {
			x = dcmQueryData.getMaxCpuPower();
			if ( x >= 0) this.maxCpuPower.add(t, x);
			x = dcmQueryData.getAvgCpuPower();
			if ( x >= 0) this.avgCpuPower.add(t, x);
			x = dcmQueryData.getMinCpuPower();
			if ( x >= 0) this.minCpuPower.add(t, x);
			x = dcmQueryData.getMaxMemPower();
			if ( x >= 0) this.maxMemPower.add(t, x);
			x = dcmQueryData.getAvgMemPower();
			if ( x >= 0) this.avgMemPower.add(t, x);
			x = dcmQueryData.getMinMemPower();
			if ( x >= 0) this.minMemPower.add(t, x);
			x = dcmQueryData.getMicPower();
			if ( x >= 0) this.micPower.add(t, x);
		}

		// Enclosures skip the main power, temperature, usage, CUPS, outlet, airflow, utilisation
		// and disk I/O series and keep only the cap, estimated-power and PDU ones.
		if ( !(iGroupEntity instanceof DcmEnclosure) ) {
			x = dcmQueryData.getMaxPower(); if (x>=0) this.maxPower.add(t, x);
			x = dcmQueryData.getAvgPower(); if (x>=0) this.avgPower.add(t, x);
			x = dcmQueryData.getMinPower(); if (x>=0) this.minPower.add(t, x);
			x = dcmQueryData.getMaxAvgPower(); if (x>=0) this.maxAvgPower.add(t, x);
			x = dcmQueryData.getMinAvgPower(); if (x>=0) this.minAvgPower.add(t, x);
			x = dcmQueryData.getTotalMaxPower(); if (x>=0) this.totalMaxPower.add(t, x);
			x = dcmQueryData.getTotalAvgPower(); if (x>=0)  this.totalAvgPower.add(t, x);
			x = dcmQueryData.getTotalMinPower(); if (x>=0)  this.totalMinPower.add(t, x);
			x = dcmQueryData.getMaxInletTemp(); if (x>=0)  this.maxTemp.add(t, x);
			x = dcmQueryData.getAvgInletTemp(); if (x>=0)  this.avgTemp.add(t, x);
			x = dcmQueryData.getMinInletTemp(); if (x>=0)  this.minTemp.add(t, x);
			// Resource Utilization
			x = dcmQueryData.getCpuUsed(); if (x>=0)  this.cpuUsed.add(t, x);
			x = dcmQueryData.getMemoryUsed();  if (x>=0) this.memUsed.add(t, x);
			x = dcmQueryData.getIoUsed();  if (x>=0) this. ioUsed.add(t, x);
			x = dcmQueryData.getEstimatedCpuUsed();  if (x>=0) this.estimatedCpuUsed.add(t, x);
			x = dcmQueryData.getEstimatedMemoryUsed();  if (x>=0) this.estimatedMemUsed.add(t, x);
			x = dcmQueryData.getEstimatedDiskUsed();  if (x>=0) this.estimatedDiskUsed.add(t, x);
			x = dcmQueryData.getNetworkUsed();  if (x>=0) this.networkUsed.add(t, x);
			x = dcmQueryData.getInsPower();  if (x>=0) this.instantaneousPower.add(t, x);
			// CUPS
			x = dcmQueryData.getCups();  if (x>=0) this.cups.add(t, x);
			x = dcmQueryData.getAvgOutletTemp();  if (x>=0) this.avgOutletTemperature.add(t, x);
			x = dcmQueryData.getAirFlow();  if (x>=0) this.airflow.add(t, x);
			x = dcmQueryData.getCpuUtil();  if (x>=0) this.cpuUtil.add(t, x);
			x = dcmQueryData.getDiskIo();  if (x>=0) this.diskIo.add(t, x);
		}

		// The cap and estimated-power series are filled for every entity class.
		x = dcmQueryData.getMaxAvgPowerCap(); if (x>=0) this.maxAvgPowerCap.add(t, x);
		x = dcmQueryData.getTotalMaxPowerCap(); if (x>=0) this.totalMaxPowerCap.add(t, x);
		x = dcmQueryData.getTotalAvgPowerCap(); if (x>=0) this.totalAvgPowerCap.add(t, x);
		x = dcmQueryData.getEstimatedPower();  if (x>=0) this.estimatedPower.add(t, x);

		// PDU series are only filled for PDU nodes and for entities that are not typed nodes
		if ( iGroupEntity instanceof DcmNode  && ((DcmNode) iGroupEntity).getDeviceType()!=null && !((DcmNode) iGroupEntity).getDeviceType().equalsIgnoreCase("PDU") ) return;

		// Reached only for entities that are not DcmNode, nodes with no device type, or PDU nodes,
		// matching where getQueryData sizes the PDU series.
		x = dcmQueryData.getPduPower(); if (x>=0) this.pduPower.add(t, x);
		x = dcmQueryData.getObsvMaxPduPower();  if (x>=0) this.observedMaxPduPower.add(t, x);

	}

	
	@Override
	public void update(Observable observable, Object object) {
		// Ignores notifications that carry no DcmResult.
		if(observable == null || object == null) {
			return;
		}
		
		if(!(object instanceof DcmResult)) {
			return;
		}
		
		DcmResult dcmResult = (DcmResult)object;
		
		int type = dcmResult.type;
		final INode entity = dcmResult.selectedEntity;
		
		// A result already marked canceled is ignored. Otherwise the last query data is cleared
		// and the cancel flag reset before a new run.
		if(dcmResult.canceled == false) {
			dcmCommander.getDcmView().setDcmLastQueryData(null);
			
			threadCanceled = false;
			
			try {
				
				// query one minute back from the server time
				final Calendar nowTime = dcmCommander.getSystemTime(false);
				// Example: a server time of 10:16:42 becomes 10:15:42, which getQueryData and
				// getPolicyHistory then align further.
				nowTime.setTimeInMillis(nowTime.getTimeInMillis() - 1*60*1000);
				
				// Type 4 redraws after a time-range change; entities with an id below 1 are
				// skipped.
				if(type == 4) {
					if(entity == null || entity.getId() < 1) {
						return;
					}
					
					// The periods are reloaded only after the combo has changed the range; the
					// combo's new text then becomes the view's power frequency.
					if(refreshFrequency) {
						getRefreshPeriod();
						refreshFrequency = false;

						if(!trendButton.isDisposed()) {
							this.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(!trendButton.isDisposed()) {
										dcmCommander.getDcmView().setPowerFrequency(Integer.parseInt(
												secondsCombo.getText().isEmpty() ?
														String.valueOf(dcmCommander.getDcmView().getPowerFrequency()) :
														secondsCombo.getText()));
									}
								}
							});
						} else {
							return;
						}
					}

					// Query data comes before policy history, since both share nowTime and
					// getQueryData aligns it first.
					getQueryData(
							1,
							nowTime,
							entity);

					getPolicyHistory(nowTime, entity);
					
					// Styling runs after both fetches, so the renderer indexes cover every segment
					// just added.
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 5) {
					if(entity == null || entity.getId() < 1) {
						return;
					}

					getQueryData(
							3,
							nowTime,
							entity);

					getPolicyHistory(nowTime, entity);
					
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 0) {
					if(entity == null || entity.getId() < 1) {
						return;
					}

					// start data collection if it is not running yet
					if(!((DcmModel) dcmCommander.getDcmView().getModel()).getCollectionState()) {
						nMViewWaitDcm.setControl(null);
						nMViewWaitDcm.setProgress(null);
						dcmCommander.setCollectionState(true, false);
					}

					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									dcmCommander.getDcmView().setPowerFrequency(Integer.parseInt(
											secondsCombo.getText().isEmpty() ?
													String.valueOf(dcmCommander.getDcmView().getPowerFrequency()) :
													secondsCombo.getText()));
									dynamic(true);
								}
							}
						});
					} else {
						return;
					}

					// Reloads periods after the display runnable has switched the widgets to
					// dynamic mode.
					getRefreshPeriod();
					getDCMInfo();

					getQueryData(
							1,
							nowTime,
							entity);

					getPolicyHistory(nowTime, entity);

					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 1) {
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									dynamic(false);
								}
							}
						});
					} else {
						return;
					}
				} else if(type == 72) {
					if(dcmCommander.getDcmView().getCollectionState()) {
						if(!trendButton.isDisposed()) {
							this.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(!trendButton.isDisposed()) {
										collectionData(true);
									}
								}
							});
						} else {
							return;
						}
					} else {
						if(!trendButton.isDisposed()) {
							this.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(!trendButton.isDisposed()) {
										collectionData(false);
									}
								}
							});
						} else {
							return;
						}
					}
				} else if (type == 10) {
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									collectionData(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 9) {
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									collectionData(false);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 6) {
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(false);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 2 || type == 3) {
					if(entity == null || entity.getId() < 1) {
						return;
					}

					// copy the per-node chart line settings into the global keys
					if (type == 2) {
						// Per-node keys default to true, so a node with no stored settings shows
						// every line; their values are then copied into the global keys the
						// refresh methods read.
						long nodeId = entity.getId();

						store.setDefault(nodeId + "-" + "showMaxPower", true);
						store.setDefault(nodeId + "-" + "showAvgPower", true);
						store.setDefault(nodeId + "-" + "showMinPower", true);

						store.setDefault(nodeId + "-" + "showMaxCpuPower", true);
						store.setDefault(nodeId + "-" + "showAvgCpuPower", true);
						store.setDefault(nodeId + "-" + "showMinCpuPower", true);

						store.setDefault(nodeId + "-" + "showMaxMemPower", true);
						store.setDefault(nodeId + "-" + "showAvgMemPower", true);
						store.setDefault(nodeId + "-" + "showMinMemPower", true);

						store.setDefault(nodeId + "-" + "showMaxAvgPower", true);

						store.setDefault(nodeId + "-" + "showTotalMaxPower", true);
						store.setDefault(nodeId + "-" + "showTotalAvgPower", true);
						
						store.setDefault(nodeId + "-" + "showMaxAvgPowerCap", true);
						store.setDefault(nodeId + "-" + "showTotalMaxPowerCap", true);
						store.setDefault(nodeId + "-" + "showTotalAvgPowerCap", true);

						store.setDefault(nodeId + "-" + "showTotalMinPower", true);
						store.setDefault(nodeId + "-" + "showMinAvgPower", true);

						store.setDefault(nodeId + "-" + "showMaxTemperature", true);
						store.setDefault(nodeId + "-" + "showAvgTemperature", true);
						store.setDefault(nodeId + "-" + "showMinTemperature", true);

						store.setDefault(nodeId + "-" + "showNameplatePower", true);
						store.setDefault(nodeId + "-" + "showDeratedPower", true);
						store.setDefault(nodeId + "-" + "showActualPowerPolicy", true);
						store.setDefault(nodeId + "-" + "showRequestedPowerPolicy", true);
						store.setDefault(nodeId + "-" + "showThermalTriggerPolicy", true);

						store.setDefault(nodeId + "-" + "showCpuUsed", true);
						store.setDefault(nodeId + "-" + "showMemUsed", true);
						store.setDefault(nodeId + "-" + "showIoUsed", true);
						store.setDefault(nodeId + "-" + "showEstimatedCpuUsed", true);
						store.setDefault(nodeId + "-" + "showEstimatedMemUsed", true);
						store.setDefault(nodeId + "-" + "showEstimatedDiskUsed", true);

						store.setDefault(nodeId + "-" + "showNetworkUsed", true);
						
						store.setDefault(nodeId + "-" + "showInstantaneousPower", true);
						store.setDefault(nodeId + "-" + "showPduPower", true);
						store.setDefault(nodeId + "-" + "showObservedMaxPduPower", true);
						
						store.setDefault(nodeId + "-" + "showCups", true);
						store.setDefault(nodeId + "-" + "showOutletTemperature", true);
						
						store.setDefault(nodeId + "-" + "showAirflow", true);
						
						store.setDefault(nodeId + "-" + "showEstimatedPower", true);
						
						store.setDefault(nodeId + "-" + "showMicPower", true);
						
						store.setDefault(nodeId + "-" + "showCpuUtil", true);
						store.setDefault(nodeId + "-" + "showDiskIo", true);
						
						store.setValue("showMaxPower", store.getBoolean(nodeId + "-" + "showMaxPower"));
						store.setValue("showAvgPower", store.getBoolean(nodeId + "-" + "showAvgPower"));
						store.setValue("showMinPower", store.getBoolean(nodeId + "-" + "showMinPower"));

						store.setValue("showMaxCpuPower", store.getBoolean(nodeId + "-" + "showMaxCpuPower"));
						store.setValue("showAvgCpuPower", store.getBoolean(nodeId + "-" + "showAvgCpuPower"));
						store.setValue("showMinCpuPower", store.getBoolean(nodeId + "-" + "showMinCpuPower"));

						store.setValue("showMaxMemPower", store.getBoolean(nodeId + "-" + "showMaxMemPower"));
						store.setValue("showAvgMemPower", store.getBoolean(nodeId + "-" + "showAvgMemPower"));
						store.setValue("showMinMemPower", store.getBoolean(nodeId + "-" + "showMinMemPower"));

						store.setValue("showMaxAvgPower", store.getBoolean(nodeId + "-" + "showMaxAvgPower"));

						store.setValue("showTotalMaxPower", store.getBoolean(nodeId + "-" + "showTotalMaxPower"));
						store.setValue("showTotalAvgPower", store.getBoolean(nodeId + "-" + "showTotalAvgPower"));
						
						store.setValue("showMaxAvgPowerCap", store.getBoolean(nodeId + "-" + "showMaxAvgPowerCap"));
						store.setValue("showTotalMaxPowerCap", store.getBoolean(nodeId + "-" + "showTotalMaxPowerCap"));
						store.setValue("showTotalAvgPowerCap", store.getBoolean(nodeId + "-" + "showTotalAvgPowerCap"));

						store.setValue("showTotalMinPower", store.getBoolean(nodeId + "-" + "showTotalMinPower"));
						store.setValue("showMinAvgPower", store.getBoolean(nodeId + "-" + "showMinAvgPower"));

						store.setValue("showMaxTemperature", store.getBoolean(nodeId + "-" + "showMaxTemperature"));
						store.setValue("showAvgTemperature", store.getBoolean(nodeId + "-" + "showAvgTemperature"));
						store.setValue("showMinTemperature", store.getBoolean(nodeId + "-" + "showMinTemperature"));

						store.setValue("showNameplatePower", store.getBoolean(nodeId + "-" + "showNameplatePower"));
						store.setValue("showDeratedPower", store.getBoolean(nodeId + "-" + "showDeratedPower"));
						store.setValue("showActualPowerPolicy", store.getBoolean(nodeId + "-" + "showActualPowerPolicy"));
						store.setValue("showRequestedPowerPolicy", store.getBoolean(nodeId + "-" + "showRequestedPowerPolicy"));
						store.setValue("showThermalTriggerPolicy", store.getBoolean(nodeId + "-" + "showThermalTriggerPolicy"));

						store.setValue("showCpuUsed", store.getBoolean(nodeId + "-" + "showCpuUsed"));
						store.setValue("showMemUsed", store.getBoolean(nodeId + "-" + "showMemUsed"));
						store.setValue("showIoUsed", store.getBoolean(nodeId + "-" + "showIoUsed"));
						store.setValue("showEstimatedCpuUsed", store.getBoolean(nodeId + "-" + "showEstimatedCpuUsed"));
						store.setValue("showEstimatedMemUsed", store.getBoolean(nodeId + "-" + "showEstimatedMemUsed"));
						store.setValue("showEstimatedDiskUsed", store.getBoolean(nodeId + "-" + "showEstimatedDiskUsed"));
						
						store.setValue("showNetworkUsed", store.getBoolean(nodeId + "-" + "showNetworkUsed"));
						
						store.setValue("showInstantaneousPower", store.getBoolean(nodeId + "-" + "showInstantaneousPower"));
						store.setValue("showPduPower", store.getBoolean(nodeId + "-" + "showPduPower"));
						store.setValue("showObservedMaxPduPower", store.getBoolean(nodeId + "-" + "showObservedMaxPduPower"));
						
						store.setValue("showCups", store.getBoolean(nodeId + "-" + "showCups"));
						store.setValue("showOutletTemperature", store.getBoolean(nodeId + "-" + "showOutletTemperature"));
						
						store.setValue("showAirflow", store.getBoolean(nodeId + "-" + "showAirflow"));
						
						// Estimated power can be shown only for enclosures and groups; for any
						// other entity its global key is forced to false.
						if(entity instanceof DcmEnclosure || entity instanceof DcmGroup) {
							store.setValue("showEstimatedPower", store.getBoolean(nodeId + "-" + "showEstimatedPower"));
						} else {
							store.setValue("showEstimatedPower", false);
						}
						
						store.setValue("showMicPower", store.getBoolean(nodeId + "-" + "showMicPower"));
						
						store.setValue("showCpuUtil", store.getBoolean(nodeId + "-" + "showCpuUtil"));
						store.setValue("showDiskIo", store.getBoolean(nodeId + "-" + "showDiskIo"));
						
					}

					// The view's frequency is shown in the combo and the radio states are captured
					// in the same runnable, before querying.
					final String clockTime = String.valueOf(dcmCommander.getDcmView().getPowerFrequency());
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									secondsCombo.setText(clockTime);
									secondsCombo.getParent().layout();

									dynamicButtonSelected = dynamicButton.getSelection();
									staticButtonSelected = staticButton.getSelection();
								}
							}
						});
					} else {
						return;
					}
					
					//add QueryData.
					if(dynamicButtonSelected) {
						getQueryData(
								1,
								nowTime,
								entity);
					} else if(staticButtonSelected) {
						getQueryData(
								3,
								nowTime,
								entity);
					}

					getPolicyHistory(nowTime, entity);
					
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				}
			
				// A null reply from any fetch in this run marks the result as canceled.
				if(threadCanceled) {
					dcmResult.canceled = true;
				}
			} catch (Exception e) {
				// Any exception from the steps above, including an interruption, is reported under
				// the server's name, and the run ends.
				Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
			}
		}
	}

}
