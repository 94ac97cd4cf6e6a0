/*
 * Draws a live or fixed-window chart of power, thermal and usage readings for one selected entity,
 * plus its power-cap and thermal-trigger policy history, inside an SWT composite that embeds a
 * JFreeChart panel. The composite observes the commander's view. update receives a DcmResult and
 * picks dynamic or static querying by its type; server calls run on the calling thread, while
 * every chart change runs through Display.syncExec. getQueryData builds DcmQueryData rows per
 * aggregation period, and setQueryData copies them into fixed series. getPolicyHistory appends
 * policy segments after those series, and the refresh methods then apply colors, store visibility
 * flags and highlight strokes by series index.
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
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.setting.ChartSetting;
import com.velvera.nmview.views.DcmServerView;

import java.awt.BasicStroke;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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
import org.jfree.ui.RectangleInsets;

/**
 * Observer of the commander's view. setChartSetting and then setDcmCommander must both run before
 * the first update arrives, because the fetch paths read chartSetting and the refresh paths read
 * dcmServerView and the temperature tooltip generators.
 */
public class DcmPowerThermalChartComposite extends Composite implements Observer {

    /**
     * The single chart; its title becomes the entity name for a dynamic or static fetch and an
     * empty string when getQueryData is called with a null entity.
     */
    private JFreeChart chart;
    /**
     * Renderer for datasetPower: indices 0 to 34 are the fixed series in initChart order, and
     * every index from 35 up is a policy segment appended by getPolicyHistory.
     */
    private XYItemRenderer rendererPower;
    /**
     * Renderer for datasetTemp on the second range axis: indices 0 to 3 are inlet max, average and
     * min and outlet temperature, and later indices are thermal-trigger segments.
     */
    private XYItemRenderer rendererTemp;
    /**
     * Primary dataset: 35 fixed series built once in initChart, followed by the actual and
     * requested power-policy segments that getPolicyHistory removes and re-adds on each run.
     */
    private TimeSeriesCollection datasetPower;
    /**
     * Temperature dataset: four fixed series followed by thermal-trigger segments, mapped to range
     * axis 1 in initChart.
     */
    private TimeSeriesCollection datasetTemp;

    /**
     * Query series: getQueryData clears each of them and re-adds every point through setQueryData
     * on each run, so none of them keeps points from an earlier window.
     */
    private TimeSeries maxPower;
    private TimeSeries avgPower;
    private TimeSeries minPower;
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
     * Inlet max, average and min temperature; with avgOutletTemperature they are the four fixed
     * series of datasetTemp.
     */
    private TimeSeries maxTemp;
    private TimeSeries avgTemp;
    private TimeSeries minTemp;
    /**
     * Flat lines from the node's nameplate and derated strings, drawn from startTime to endTime by
     * getPolicyHistory rather than filled from query rows.
     */
    private TimeSeries nameplatePower;
    private TimeSeries deratedPower;
    /**
     * Usage series share the power axis but get percentage tooltips in refreshQueryDataChartLines,
     * and some of them are always hidden there.
     */
    private TimeSeries cpuUsed;
    private TimeSeries memUsed;
    private TimeSeries ioUsed;
    private TimeSeries estimatedCpuUsed;
    private TimeSeries estimatedMemUsed;
    private TimeSeries estimatedDiskUsed;
    private TimeSeries networkUsed;
    private TimeSeries instantaneousPower;
    /**
     * PDU series are filled only when the entity is not a DcmNode whose device type is set to
     * something other than PDU.
     */
    private TimeSeries pduPower;
    private TimeSeries observedMaxPduPower;
    private TimeSeries cups;
    private TimeSeries avgOutletTemperature;
    private TimeSeries airflow;
    private TimeSeries estimatedPower;
    private TimeSeries micPower;
    private TimeSeries cpuUtil;
    private TimeSeries diskIo;

    /**
     * Segments of one policy history: a negative sample splits the line, so each run of readings
     * becomes its own series. The arrays outlive the run and tell refreshPolicyHistoryChartLines
     * how many renderer indices to style.
     */
    private TimeSeries[] actualPowerPolicy;
    private TimeSeries[] requestedPowerPolicy;
    private TimeSeries[] thermalTriggerPolicy;

    /**
     * Shared time axis; getQueryData sets its fixed auto range from the dynamic range or from the
     * static window's span.
     */
    private DateAxis domain;

    /**
     * Generators taken from DcmChartUtility in initChart; the temperature array is built in
     * setDcmCommander, one per unit symbol, and indexed by
     * chartSetting.getTemparetureUnitsIndex().
     */
    private StandardXYToolTipGenerator standardXYToolTipGenerator;
    private StandardXYToolTipGenerator powerStandardXYToolTipGenerator;
    private StandardXYToolTipGenerator[] tempStandardXYToolTipGenerator;
    private StandardXYToolTipGenerator percentageStandardXYToolTipGenerator;
    private StandardXYToolTipGenerator cfmStandardXYToolTipGenerator;

    /**
     * Last SWT color applied to each series. The refresh code repaints a series only when the
     * view's color differs from this cache in red, green or blue. Every cache starts black, so a
     * view color that is still black triggers no paint call on the first refresh.
     */
    private Color blackColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
    private Color maxPowerSwtColor = blackColor;
    private Color avgPowerSwtColor = blackColor;
    private Color minPowerSwtColor = blackColor;
    private Color maxCpuPowerSwtColor = blackColor;
    private Color avgCpuPowerSwtColor = blackColor;
    private Color minCpuPowerSwtColor = blackColor;
    private Color maxMemPowerSwtColor = blackColor;
    private Color avgMemPowerSwtColor = blackColor;
    private Color minMemPowerSwtColor = blackColor;
    private Color maxAvgPowerSwtColor = blackColor;
    private Color totalMaxPowerSwtColor = blackColor;
    private Color totalAvgPowerSwtColor = blackColor;
    private Color maxAvgPowerCapSwtColor = blackColor;
    private Color totalMaxPowerCapSwtColor = blackColor;
    private Color totalAvgPowerCapSwtColor = blackColor;
    private Color totalMinPowerSwtColor = blackColor;
    private Color minAvgPowerSwtColor = blackColor;
    private Color maxTempSwtColor = blackColor;
    private Color avgTempSwtColor = blackColor;
    private Color minTempSwtColor = blackColor;
    private Color nameplatePowerSwtColor = blackColor;
    private Color deratedPowerSwtColor = blackColor;
    private Color actualPowerPolicySwtColor = blackColor;
    private Color requestedPowerPolicySwtColor = blackColor;
    private Color thermalTriggerPolicySwtColor = blackColor;
    private Color cpuUsedSwtColor = blackColor;
    private Color memUsedSwtColor = blackColor;
    private Color ioUsedSwtColor = blackColor;
    private Color estimatedCpuUsedSwtColor = blackColor;
    private Color estimatedMemUsedSwtColor = blackColor;
    private Color estimatedDiskUsedSwtColor = blackColor;
    private Color networkUsedSwtColor = blackColor;
    private Color instantaneousPowerSwtColor = blackColor;
    private Color pduPowerSwtColor = blackColor;
    private Color observedMaxPduPowerSwtColor = blackColor;
    private Color cupsSwtColor = blackColor;
    private Color avgOutletTemperatureSwtColor = blackColor;
    private Color airflowSwtColor = blackColor;
    private Color estimatedPowerSwtColor = blackColor;
    private Color micPowerSwtColor = blackColor;
    private Color cpuUtilSwtColor = blackColor;
    private Color diskIoSwtColor = blackColor;

    /**
     * AWT starting value for the three policy colors; refreshPolicyHistoryChartLines with init
     * true replaces them from the view.
     */
    private java.awt.Color blackAwtColor = new java.awt.Color(blackColor.getRed(), blackColor.getBlue(),
            blackColor.getGreen());
    private java.awt.Color actualPowerPolicyAwtColor = blackAwtColor;
    private java.awt.Color requestedPowerPolicyAwtColor = blackAwtColor;
    private java.awt.Color thermalTriggerPolicyAwtColor = blackAwtColor;

    /**
     * Number of fixed series in datasetPower (35) and in datasetTemp (4). Policy segments start at
     * these indices, and the removal loops strip every series at or past them, so adding a fixed
     * series in initChart needs the matching value raised.
     */
    private int policyHistoryPowerIndex = 35;
    private int policyHistoryThermalIndex = 4;

    /**
     * Raw policy samples from the last getPolicyHistory run, fetched on the caller's thread and
     * read inside the syncExec block that follows.
     */
    private PtData[] actualPower;
    private PtData[] requestedPower;
    private PtData[] thermalTrigger;

    /**
     * Source of every server call, the system time and the view whose power frequency sets the
     * snapping rule.
     */
    private DcmCommander dcmCommander;
    /**
     * Source of series colors and temperature unit symbols; set only when the view's reference
     * object is a DcmServerView.
     */
    private DcmServerView dcmServerView;

    /**
     * Set when any server call returns null. Both fetch methods return at once while it is set;
     * update clears it at the start of each notification and copies it into the DcmResult at the
     * end.
     */
    private boolean threadCanceled = false;

    /**
     * Wait helper cast from the commander; it receives null control and progress before each group
     * of blocking server calls.
     */
    private NMViewWaitDcm nMViewWaitDcm;
    /**
     * Workbench preference store: the unprefixed show* keys drive series visibility, and keys
     * prefixed with an entity id and a dash keep each entity's own choice.
     */
    private IPreferenceStore store = PlatformUI.getPreferenceStore();

    /**
     * Stroke width used for every series whose HIGHLIGHT_* flag is on.
     */
    private float highlightLineWidth = 5;

    /**
     * Holds monitor state (1 means dynamic), dynamic range seconds, static start and end, and the
     * temperature unit index.
     */
    private ChartSetting chartSetting;

    /**
     * FillLayout lets the one embedded child made by initChart take all of this composite's space;
     * the series, datasets and chart exist as soon as the constructor returns, before any
     * commander is attached.
     */
    public DcmPowerThermalChartComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        initChart(this);
    }

    /**
     * SWT's own check throws when a widget class is subclassed outside its packages; the empty
     * override lets this Composite subclass be created.
     */
    protected void checkSubclass() {

    }

    public ChartSetting getChartSetting() {
        return this.chartSetting;
    }

    /**
     * Loads the actual and requested power-cap history and the thermal-trigger history for entity
     * and redraws them as segment series, plus nameplate and derated lines for a DcmNode. Time
     * bounds and all dataset edits run on the UI thread through syncExec; the three server calls
     * run on the caller's thread between them. A null answer from any call sets threadCanceled and
     * returns before the old segments are removed.
     */
    private void getPolicyHistory(final Calendar nowTime, final INode entity) throws InterruptedException {
        if (threadCanceled) {
            return;
        }

        // No entity: strip every policy segment and empty the nameplate and derated lines, leaving
        // the fixed query series as they are.
        if (entity == null) {
            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    // Removing at the first policy index pulls each later series down into that
                    // slot, so the loop stops with exactly the fixed series left.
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

        final boolean useSelf = false;
        final AggregationLevel au = AggregationLevel.SELF;
        // Power refresh period in seconds; whether it is a whole number of minutes decides if
        // bounds snap only to :00 or also to :30.
        final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();

        final Calendar startTime = Calendar.getInstance();
        // Alias, not a copy: endTime and nowTime are the same Calendar, so every write to endTime
        // below also changes the caller's nowTime.
        final Calendar endTime = nowTime;
        getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                // Monitor state 1 is dynamic: the window ends now and reaches back the configured
                // range. Any other state takes the static start and end from chartSetting.
                if (chartSetting.getMonitorState() != 1) {
                    startTime.setTime(chartSetting.getStaticStartTime().getTime());
                    endTime.setTime(chartSetting.getStaticEndTime().getTime());
                } else {
                    int second = nowTime.get(Calendar.SECOND);
                    startTime.setTime(nowTime.getTime());
                    // Setting the millisecond field replaces the current milliseconds, and the
                    // lenient Calendar rolls the negative value back into seconds: now
                    // 10:15:42.350 with a 3600 s range gives 09:15:42.000.
                    startTime.set(Calendar.MILLISECOND, -chartSetting.getDynamicTimeRangeSeconds() * 1000);
                    // Snaps now to a half-minute: below 30 s goes to :00; otherwise to :30 when
                    // the refresh period is not a whole number of minutes and to :00 when it is.
                    // With a 30 s refresh, 10:15:42 becomes 10:15:30; with 60 s it becomes
                    // 10:15:00.
                    if (second < 30) {
                        nowTime.set(Calendar.SECOND, 0);
                    } else {
                        if (refreshSeconds % 60 != 0) {
                            nowTime.set(Calendar.SECOND, 30);
                        } else {
                            nowTime.set(Calendar.SECOND, 0);
                        }
                    }
                }
                // A start second of 30 or less moves to :30 when the refresh period is not a whole
                // number of minutes, so 09:15:12 with a 30 s refresh becomes 09:15:30; every other
                // case goes through branches that end by setting the second to 0.
                int second = startTime.get(Calendar.SECOND);
                if (second > 30) {
                    startTime.set(Calendar.SECOND, 60);
                    startTime.set(Calendar.SECOND, 0);
                } else {
                    if (refreshSeconds % 60 != 0) {
                        startTime.set(Calendar.SECOND, 30);
                    } else {
                        startTime.set(Calendar.SECOND, 60);
                        startTime.set(Calendar.SECOND, 0);
                    }
                }

                // The end follows the same rule as now above; in dynamic mode endTime is nowTime,
                // already snapped, and in static mode this snaps the configured end.
                second = endTime.get(Calendar.SECOND);
                if (second < 30) {
                    endTime.set(Calendar.SECOND, 0);
                } else {
                    if (refreshSeconds % 60 != 0) {
                        endTime.set(Calendar.SECOND, 30);
                    } else {
                        endTime.set(Calendar.SECOND, 0);
                    }
                }
            }
        });

        // Null control and progress go to the wait helper before the three blocking history calls.
        nMViewWaitDcm.setControl(null);
        nMViewWaitDcm.setProgress(null);

        // Histories are fetched in turn, each with the entity id narrowed to int; the first null
        // answer cancels the run, so later histories are not requested.
        actualPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_ACTUAL, au,
                startTime, endTime, useSelf);
        if (actualPower == null) {
            threadCanceled = true;
            return;
        }
        requestedPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_REQUESTED, au,
                startTime, endTime, useSelf);
        if (requestedPower == null) {
            threadCanceled = true;
            return;
        }
        thermalTrigger = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.THERMAL_TRIGGER, au,
                startTime, endTime, useSelf);
        if (thermalTrigger == null) {
            threadCanceled = true;
            return;
        }
        // All removal and rebuilding of segments, and the nameplate and derated lines, happen
        // inside this one UI-thread block.
        getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                FixedMillisecond fixedMillisecond;
                TimeSeries timeSeries = null;
                PtData ptData;
                // value carries the previous sample between loop steps; -1 stands for no reading
                // yet, and index counts segments opened so far.
                int value = -1;
                int length = 0;
                int index = 0;

                int itemCount = 0;
                // Last run's segments go first, because each run appends fresh series starting at
                // the policy indices.
                while (datasetPower.getSeriesCount() > policyHistoryPowerIndex) {
                    datasetPower.removeSeries(policyHistoryPowerIndex);
                }
                while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex) {
                    datasetTemp.removeSeries(policyHistoryThermalIndex);
                }
                nameplatePower.clear();
                deratedPower.clear();

                // The view's last actual power starts at -1 and is then updated with every
                // non-negative sample, so after the loop it holds the latest reading even when the
                // history ends in a gap.
                dcmCommander.getDcmView().setDcmLastActualPower(value);
                if (actualPower != null) {
                    // outRead counts segments: one per negative sample, less one when the history
                    // opens with a negative, plus one when it ends on a reading. For 100, 100, -1,
                    // 120, 120 that is 1 - 0 + 1 = 2; a history of a single -1 gives 0 and draws
                    // nothing.
                    length = actualPower.length;
                    int outRead = 0;
                    for (PtData data : actualPower) {
                        if (data.getValue() < 0) {
                            outRead++;
                        }
                    }
                    if (actualPower[0].getValue() < 0) {
                        outRead--;
                    }
                    if (actualPower[length - 1].getValue() >= 0) {
                        outRead++;
                    }

                    // The first segment opens at the first sample: a reading there is plotted at
                    // once, while a leading negative opens an empty segment that the first later
                    // reading starts.
                    if (outRead != 0) {
                        if (actualPower[0].getValue() >= 0) {
                            actualPowerPolicy = new TimeSeries[outRead];
                            timeSeries = actualPowerPolicy[0] = new TimeSeries("Actual Power Policy");
                            datasetPower.addSeries(timeSeries);
                            fixedMillisecond = new FixedMillisecond(
                                    actualPower[0].getTime().toGregorianCalendar().getTime());
                            value = actualPower[0].getValue();
                            timeSeries.add(fixedMillisecond, value);
                            index++;
                            itemCount++;
                            dcmCommander.getDcmView().setDcmLastActualPower(actualPower[0].getValue());
                        } else if (actualPower[0].getValue() < 0) {
                            actualPowerPolicy = new TimeSeries[outRead];
                            timeSeries = actualPowerPolicy[0] = new TimeSeries("Actual Power Policy");
                            datasetPower.addSeries(timeSeries);
                            index++;
                        }
                    }

                    // From the second sample on, a negative sample closes the current segment at
                    // its own time with the previous value and opens the next segment unless it is
                    // the last sample. For 100 at t0, 100 at t1, -1 at t2, 120 at t3, segment one
                    // holds t0, t1 minus 1 ms, t1 and t2 at 100, and segment two starts at t3 with
                    // 120.
                    for (int i = 1; i < length; i++) {
                        ptData = actualPower[i];
                        fixedMillisecond = new FixedMillisecond(ptData.getTime().toGregorianCalendar().getTime());
                        itemCount++;
                        if (ptData.getValue() < 0) {
                            timeSeries.add(fixedMillisecond, value);
                            // Caps the closed segment at the points counted for it; itemCount
                            // restarts at 1 for the segment that follows.
                            timeSeries.setMaximumItemCount(itemCount);
                            itemCount = 1;
                            if (i + 1 != length) {
                                timeSeries = actualPowerPolicy[index] = new TimeSeries("Actual Power Policy");
                                datasetPower.addSeries(timeSeries);
                                index++;
                            }
                            value = ptData.getValue();
                        } else {
                            // When the previous value was positive, a point 1 ms before the new
                            // sample repeats the old value, so a change draws as a vertical step
                            // rather than a slope between samples.
                            if (value > 0) {
                                Date preDate = fixedMillisecond.getTime();
                                preDate.setTime(preDate.getTime() - 1);
                                FixedMillisecond preFixedMillisecond = new FixedMillisecond(
                                        preDate);
                                timeSeries.add(preFixedMillisecond, value);
                                itemCount++;
                            }
                            value = ptData.getValue();
                            timeSeries.add(fixedMillisecond, value);
                            dcmCommander.getDcmView().setDcmLastActualPower(value);
                        }
                    }
                    // A history ending on a reading is extended flat to endTime, so the last level
                    // reaches the right edge of the window.
                    if (actualPower[length - 1].getValue() >= 0) {
                        fixedMillisecond = new FixedMillisecond(endTime.getTime());
                        timeSeries.add(fixedMillisecond, value);
                        itemCount++;
                        timeSeries.setMaximumItemCount(itemCount);
                    }
                }

                // Requested caps use the same segment building as the actual history; their
                // segments are appended to datasetPower right after the actual ones, an order that
                // refreshPolicyHistoryChartLines relies on when it assigns indices.
                value = -1;
                dcmCommander.getDcmView().setDcmLastRequestedPower(value);
                if (requestedPower != null) {
                    value = -1;
                    length = 0;
                    index = 0;
                    length = requestedPower.length;
                    itemCount = 0;
                    timeSeries = null;
                    int outRead = 0;
                    for (PtData data : requestedPower) {
                        if (data.getValue() < 0) {
                            outRead++;
                        }
                    }
                    if (requestedPower[0].getValue() < 0) {
                        outRead--;
                    }
                    if (requestedPower[length - 1].getValue() >= 0) {
                        outRead++;
                    }

                    if (outRead != 0) {
                        if (requestedPower[0].getValue() >= 0) {
                            requestedPowerPolicy = new TimeSeries[outRead];
                            timeSeries = requestedPowerPolicy[0] = new TimeSeries("Requested Power Policy");
                            datasetPower.addSeries(timeSeries);
                            fixedMillisecond = new FixedMillisecond(
                                    requestedPower[0].getTime().toGregorianCalendar().getTime());
                            value = requestedPower[0].getValue();
                            timeSeries.add(fixedMillisecond, value);
                            index++;
                            itemCount++;
                            dcmCommander.getDcmView().setDcmLastRequestedPower(requestedPower[0].getValue());
                        } else if (requestedPower[0].getValue() < 0) {
                            requestedPowerPolicy = new TimeSeries[outRead];
                            timeSeries = requestedPowerPolicy[0] = new TimeSeries("Requested Power Policy");
                            datasetPower.addSeries(timeSeries);
                            index++;
                        }
                    }

                    for (int i = 1; i < length; i++) {
                        ptData = requestedPower[i];
                        fixedMillisecond = new FixedMillisecond(ptData.getTime().toGregorianCalendar().getTime());
                        itemCount++;
                        if (ptData.getValue() < 0) {
                            timeSeries.add(fixedMillisecond, value);
                            timeSeries.setMaximumItemCount(itemCount);
                            itemCount = 1;
                            if (i + 1 != length) {
                                timeSeries = requestedPowerPolicy[index] = new TimeSeries("Requested Power Policy");
                                datasetPower.addSeries(timeSeries);
                                index++;
                            }
                            value = ptData.getValue();
                        } else {
                            if (value > 0) {
                                Date preDate = fixedMillisecond.getTime();
                                preDate.setTime(preDate.getTime() - 1);
                                FixedMillisecond preFixedMillisecond = new FixedMillisecond(
                                        preDate);
                                timeSeries.add(preFixedMillisecond, value);
                                itemCount++;
                            }
                            value = ptData.getValue();
                            timeSeries.add(fixedMillisecond, value);
                            dcmCommander.getDcmView().setDcmLastRequestedPower(value);
                        }
                    }
                    if (requestedPower[length - 1].getValue() >= 0) {
                        fixedMillisecond = new FixedMillisecond(endTime.getTime());
                        timeSeries.add(fixedMillisecond, value);
                        itemCount++;
                        timeSeries.setMaximumItemCount(itemCount);
                    }
                }

                value = -1;
                dcmCommander.getDcmView().setDcmLastThermalTrigger(value);
                // Thermal triggers use the same segment building, but go into datasetTemp from
                // index 4 up so they plot against the temperature axis.
                if (thermalTrigger != null) {
                    value = -1;
                    index = 0;
                    length = thermalTrigger.length;
                    itemCount = 0;
                    timeSeries = null;
                    int outRead = 0;
                    for (PtData data : thermalTrigger) {
                        if (data.getValue() < 0) {
                            outRead++;
                        }
                    }
                    if (thermalTrigger[0].getValue() < 0) {
                        outRead--;
                    }
                    if (thermalTrigger[length - 1].getValue() >= 0) {
                        outRead++;
                    }

                    if (outRead != 0) {
                        if (thermalTrigger[0].getValue() >= 0) {
                            thermalTriggerPolicy = new TimeSeries[outRead];
                            timeSeries = thermalTriggerPolicy[0] = new TimeSeries("Thermal Trigger Policy");
                            datasetTemp.addSeries(timeSeries);
                            fixedMillisecond = new FixedMillisecond(
                                    thermalTrigger[0].getTime().toGregorianCalendar().getTime());
                            value = thermalTrigger[0].getValue();
                            timeSeries.add(fixedMillisecond, value);
                            index++;
                            itemCount++;
                            dcmCommander.getDcmView().setDcmLastThermalTrigger(thermalTrigger[0].getValue());
                        } else if (thermalTrigger[0].getValue() < 0) {
                            thermalTriggerPolicy = new TimeSeries[outRead];
                            timeSeries = thermalTriggerPolicy[0] = new TimeSeries("Thermal Trigger Policy");
                            datasetTemp.addSeries(timeSeries);
                            index++;
                        }
                    }

                    for (int i = 1; i < length; i++) {
                        ptData = thermalTrigger[i];
                        fixedMillisecond = new FixedMillisecond(ptData.getTime().toGregorianCalendar().getTime());
                        itemCount++;
                        if (ptData.getValue() < 0) {
                            timeSeries.add(fixedMillisecond, value);
                            timeSeries.setMaximumItemCount(itemCount);
                            itemCount = 1;
                            if (i + 1 != length) {
                                timeSeries = thermalTriggerPolicy[index] = new TimeSeries("Thermal Trigger Policy");
                                datasetTemp.addSeries(timeSeries);
                                index++;
                            }
                            value = ptData.getValue();
                        } else {
                            if (value > 0) {
                                Date preDate = fixedMillisecond.getTime();
                                preDate.setTime(preDate.getTime() - 1);
                                FixedMillisecond preFixedMillisecond = new FixedMillisecond(
                                        preDate);
                                timeSeries.add(preFixedMillisecond, value);
                                itemCount++;
                            }
                            value = ptData.getValue();
                            timeSeries.add(fixedMillisecond, value);
                            dcmCommander.getDcmView().setDcmLastThermalTrigger(value);
                        }
                    }
                    if (thermalTrigger[length - 1].getValue() >= 0) {
                        fixedMillisecond = new FixedMillisecond(endTime.getTime());
                        timeSeries.add(fixedMillisecond, value);
                        itemCount++;
                        timeSeries.setMaximumItemCount(itemCount);
                    }
                }

                // Only a DcmNode carries nameplate and derated strings. A null or empty string
                // becomes -1 and draws nothing; a non-numeric one makes parseInt throw out of this
                // block, and update's catch reports it.
                if (entity instanceof DcmNode) {
                    DcmNode dcmNode = (DcmNode) entity;
                    String namePlatePwrS = dcmNode.getNamePlatePwr();
                    String deratedPwrS = dcmNode.getDeratedPwr();

                    int namePlatePwr = (namePlatePwrS != null && !namePlatePwrS.isEmpty()) ? Integer
                            .parseInt(namePlatePwrS) : -1;
                    int deratedPwr = (deratedPwrS != null && !deratedPwrS.isEmpty()) ? Integer.parseInt(deratedPwrS)
                            : -1;

                    // Two points at most: a flat line from startTime to endTime, or only the start
                    // point when both bounds are the same instant.
                    nameplatePower.setMaximumItemCount(2);
                    deratedPower.setMaximumItemCount(2);

                    fixedMillisecond = new FixedMillisecond(startTime.getTime().getTime());
                    if (namePlatePwr >= 0) {
                        nameplatePower.add(fixedMillisecond, namePlatePwr);
                    }
                    if (deratedPwr >= 0) {
                        deratedPower.add(fixedMillisecond, deratedPwr);
                    }
                    if (startTime.getTime().getTime() != endTime.getTime().getTime()) {
                        fixedMillisecond = new FixedMillisecond(endTime.getTime().getTime());
                        if (namePlatePwr >= 0) {
                            nameplatePower.add(fixedMillisecond, namePlatePwr);
                        }
                        if (deratedPwr >= 0) {
                            deratedPower.add(fixedMillisecond, deratedPwr);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one DcmQueryData row per MAX_PWR sample across the server's aggregation periods,
     * fills the other metrics into those rows by position, then clears and re-fills every fixed
     * series on the UI thread. Type 1 is a dynamic window ending now and type 3 the static window
     * from chartSetting; any other type only hands chartSetting a new empty list. Synchronized on
     * this composite, so overlapping callers run one after another, and a null server answer sets
     * threadCanceled with the series untouched.
     */
    synchronized private void getQueryData(final int type, final Calendar nowTime, final INode entity)
            throws InterruptedException {
        if (threadCanceled) {
            return;
        }
        // No entity: empty every fixed query series and blank the title; nameplate, derated and
        // policy series are left to getPolicyHistory.
        if (entity == null) {
            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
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

        final boolean useSelf = false;
        final AggregationLevel au = AggregationLevel.SELF;
        AggregationPeriod[] queryAggregationPeriods = null;
        // A new list on every call, handed to chartSetting here and filled by the first pass
        // below.
        List<DcmQueryData> queryData = new ArrayList<DcmQueryData>();
        chartSetting.setDynamicQueryData(queryData);

        final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();

        final Calendar startTime = Calendar.getInstance();
        final Calendar endTime = nowTime;
        // Dynamic window: title and axis range first, then the start bound, then the period list.
        if (type == 1) { // Dynamic
            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    chart.setTitle(entity.getName());
                    // A range of 0 seconds turns the fixed auto range off so the axis fits all
                    // data. Otherwise the axis spans the range less 30 s: 3600 s gives 3,570,000
                    // ms.
                    if (chartSetting.getDynamicTimeRangeSeconds() == 0) {
                        domain.setFixedAutoRange(-1);
                        domain.setAutoRange(true);
                    } else {
                        domain.setFixedAutoRange(chartSetting.getDynamicTimeRangeSeconds() * 1000L - 30000);
                    }
                }
            });

            // Start is now minus the range with milliseconds dropped, then snapped by now's own
            // second: under 30 s to :00, else :30 or :00 depending on whether the refresh period
            // is a whole number of minutes. Now 10:15:42 with 3600 s and a 30 s refresh gives
            // 09:15:30; the end is not snapped here.
            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    int second = nowTime.get(Calendar.SECOND);
                    startTime.setTime(nowTime.getTime());
                    startTime.set(Calendar.MILLISECOND, -chartSetting.getDynamicTimeRangeSeconds() * 1000);
                    if (second < 30) {
                        startTime.set(Calendar.SECOND, 0);
                    } else {
                        if (refreshSeconds % 60 != 0) {
                            startTime.set(Calendar.SECOND, 30);
                        } else {
                            startTime.set(Calendar.SECOND, 0);
                        }
                    }
                }
            });
            nMViewWaitDcm.setControl(null);
            nMViewWaitDcm.setProgress(null);
            // With a zero range only the end bound is sent for the period list.
            if (chartSetting.getDynamicTimeRangeSeconds() == 0) {
                queryAggregationPeriods = dcmCommander.getQueryAggregationPeriodList(null, endTime,
                        QueryType.MAX_PWR, useSelf);
            } else {
                queryAggregationPeriods = dcmCommander.getQueryAggregationPeriodList(startTime, endTime,
                        QueryType.MAX_PWR, useSelf);
            }
        } else if (type == 3) { // Static
            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    chart.setTitle(entity.getName());
                }
            });
            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    startTime.setTime(chartSetting.getStaticStartTime().getTime());
                    // Writing endTime also rewrites the caller's nowTime, which is the same
                    // object, so getPolicyHistory later receives the static end.
                    endTime.setTime(chartSetting.getStaticEndTime().getTime());
                    int second = startTime.get(Calendar.SECOND);
                    if (second > 30) {
                        startTime.set(Calendar.SECOND, 60);
                        startTime.set(Calendar.SECOND, 0);
                    } else {
                        if (refreshSeconds % 60 != 0) {
                            startTime.set(Calendar.SECOND, 30);
                        } else {
                            startTime.set(Calendar.SECOND, 60);
                            startTime.set(Calendar.SECOND, 0);
                        }
                    }

                    second = endTime.get(Calendar.SECOND);
                    if (second < 30) {
                        endTime.set(Calendar.SECOND, 0);
                    } else {
                        if (refreshSeconds % 60 != 0) {
                            endTime.set(Calendar.SECOND, 30);
                        } else {
                            endTime.set(Calendar.SECOND, 0);
                        }
                    }
                }
            });

            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    domain.setFixedAutoRange(endTime.getTimeInMillis() - startTime.getTimeInMillis());
                }
            });

            nMViewWaitDcm.setControl(null);
            nMViewWaitDcm.setProgress(null);
            queryAggregationPeriods = dcmCommander.getQueryAggregationPeriodList(startTime, endTime, QueryType.MAX_PWR,
                    useSelf);
        }

        if (type == 1 || type == 3) {
            // A null period list cancels the run before any series is touched.
            if (queryAggregationPeriods == null) {
                threadCanceled = true;
                return;
            }
            // periodRows[i] records how many MAX_PWR rows period i produced; the second pass uses
            // it to find that period's slice of queryData.
            int[] periodRows = new int[queryAggregationPeriods.length];
            if (queryAggregationPeriods.length > 0) {
                boolean first = true;
                // First pass: one MAX_PWR request per period creates the rows that every other
                // metric is written into later.
                for (int i = 0; i < queryAggregationPeriods.length; i++) {
                    int aggPeriod;
                    long length = 0;
                    int value = queryAggregationPeriods[i].getValue();
                    Calendar start = queryAggregationPeriods[i].getStart().toGregorianCalendar();
                    Calendar end = queryAggregationPeriods[i].getEnd().toGregorianCalendar();
                    // The last period is stretched to endTime so the newest samples fall inside
                    // it.
                    if (i + 1 == queryAggregationPeriods.length) {
                        end = endTime;
                    }

                    // A period finer than the refresh rate is queried at the refresh rate;
                    // otherwise its own value is used, and a period shorter than that value ends
                    // the loop, dropping it and all later periods. Value 10 with a 30 s refresh
                    // queries every 30 s; value 300 over a 120 s span breaks.
                    if (value < refreshSeconds) {
                        aggPeriod = refreshSeconds;
                    } else {
                        length = (end.getTimeInMillis() - start.getTimeInMillis()) / 1000;
                        if (length < value) {
                            break;
                        }
                        aggPeriod = value;
                    }

                    PtData[] aQueryData;
                    // An interrupt is logged with entity id, aggregation and time span, then
                    // rethrown for update's catch to report.
                    try {
                        aQueryData = dcmCommander.getQueryData((int) entity.getId(), QueryType.MAX_PWR, au, start, end,
                                aggPeriod, useSelf);
                    } catch (InterruptedException ie) {
                        Application.logException(entity.getId() + ":" + aggPeriod + ":" + start.getTime() + "-"
                                + end.getTime(), null);
                        throw ie;
                    }

                    if (aQueryData == null) {
                        threadCanceled = true;
                        return;
                    }

                    // Each sample becomes a row holding entity id, time and max power; all other
                    // fields are written into it later by position.
                    periodRows[i] = aQueryData.length;
                    for (PtData data : aQueryData) {
                        DcmQueryData dcmQueryData = new DcmQueryData();
                        dcmQueryData.setEntityId(data.getEntityId());
                        dcmQueryData.setTime(data.getTime().toGregorianCalendar());
                        dcmQueryData.setMaxPower(data.getValue());
                        queryData.add(dcmQueryData);
                    }

                    // Past 5000 rows the user is asked once per call whether to go on; declining
                    // returns before any series is cleared, so the chart keeps its earlier content
                    // and threadCanceled stays false.
                    if (first && queryData.size() > 5000) {
                        first = false;
                        String msg = Application.MESSAGES
                                .getString("DcmPowerThermalChartComposite.dialog.queryDataToMuch"); //$NON-NLS-1$
                        boolean next = Application.messageDialog(1, msg, null);
                        if (!next) {
                            return;
                        }
                    }
                }

                // Second pass: it must repeat the first pass's period and break rules exactly, or
                // index and periodRows would point at the wrong rows.
                int index = 0;
                int tempIndex = 0;
                for (int i = 0; i < queryAggregationPeriods.length; i++) {
                    int aggPeriod;
                    long length = 0;
                    int value = queryAggregationPeriods[i].getValue();
                    Calendar start = queryAggregationPeriods[i].getStart().toGregorianCalendar();
                    Calendar end = queryAggregationPeriods[i].getEnd().toGregorianCalendar();
                    if (i + 1 == queryAggregationPeriods.length) {
                        end = endTime;
                    }

                    if (value < refreshSeconds) {
                        aggPeriod = refreshSeconds;
                    } else {
                        length = (end.getTimeInMillis() - start.getTimeInMillis()) / 1000;
                        if (length < value) {
                            break;
                        }
                        aggPeriod = value;
                    }

                    // entity.getType() is used as an ordinal into EntityType.values().
                    EntityType entityType = EntityType.values()[entity.getType()];
                    QueryType[] qTypes = QueryType.values();
                    // Every QueryType is considered in enum order. CPU, memory and MIC types need
                    // a DcmNode that is not DCM_SERVER; PDU types are skipped only for a DcmNode
                    // whose device type is set and is not PDU in any letter case.
                    for (QueryType queryType : qTypes) {
                        // qType selects the setter below; a type with no branch here keeps 0 and
                        // its samples reach no setter, so a new metric needs both a branch and a
                        // setter.
                        int qType = 0;
                        PtData[] aQueryData = null;
                        if (queryType.equals(QueryType.MAX_PWR)) {
                            continue;
                        } else if (queryType.equals(QueryType.AVG_PWR)) {
                            qType = 1;
                        } else if (queryType.equals(QueryType.MIN_PWR)) {
                            qType = 2;
                        } else if (queryType.equals(QueryType.MAX_CPU_PWR)) {
                            if (!(entity instanceof DcmNode) || entityType.equals(EntityType.DCM_SERVER)) {
                                continue;
                            }
                            qType = 3;
                        } else if (queryType.equals(QueryType.AVG_CPU_PWR)) {
                            if (!(entity instanceof DcmNode) || entityType.equals(EntityType.DCM_SERVER)) {
                                continue;
                            }
                            qType = 4;
                        } else if (queryType.equals(QueryType.MIN_CPU_PWR)) {
                            if (!(entity instanceof DcmNode) || entityType.equals(EntityType.DCM_SERVER)) {
                                continue;
                            }
                            qType = 5;
                        } else if (queryType.equals(QueryType.MAX_MEM_PWR)) {
                            if (!(entity instanceof DcmNode) || entityType.equals(EntityType.DCM_SERVER)) {
                                continue;
                            }
                            qType = 6;
                        } else if (queryType.equals(QueryType.AVG_MEM_PWR)) {
                            if (!(entity instanceof DcmNode) || entityType.equals(EntityType.DCM_SERVER)) {
                                continue;
                            }
                            qType = 7;
                        } else if (queryType.equals(QueryType.MIN_MEM_PWR)) {
                            if (!(entity instanceof DcmNode) || entityType.equals(EntityType.DCM_SERVER)) {
                                continue;
                            }
                            qType = 8;
                        } else if (queryType.equals(QueryType.MAX_AVG_PWR)) {
                            qType = 9;
                        } else if (queryType.equals(QueryType.TOTAL_MAX_PWR)) {
                            qType = 10;
                        } else if (queryType.equals(QueryType.TOTAL_AVG_PWR)) {
                            qType = 11;
                        } else if (queryType.equals(QueryType.MAX_AVG_PWR_CAP)) {
                            qType = 12;
                        } else if (queryType.equals(QueryType.TOTAL_MAX_PWR_CAP)) {
                            qType = 13;
                        } else if (queryType.equals(QueryType.TOTAL_AVG_PWR_CAP)) {
                            qType = 14;
                        } else if (queryType.equals(QueryType.TOTAL_MIN_PWR)) {
                            qType = 15;
                        } else if (queryType.equals(QueryType.MIN_AVG_PWR)) {
                            qType = 16;
                        } else if (queryType.equals(QueryType.MAX_INLET_TEMP)) {
                            qType = 17;
                        } else if (queryType.equals(QueryType.AVG_INLET_TEMP)) {
                            qType = 18;
                        } else if (queryType.equals(QueryType.MIN_INLET_TEMP)) {
                            qType = 19;
                        } else if (queryType.equals(QueryType.INS_PWR)) {
                            continue;
                        } else if (queryType.equals(QueryType.PDU_PWR)) {
                            if ((entity instanceof DcmNode)
                                    && (((DcmNode) entity).getDeviceType() != null && !((DcmNode) entity)
                                            .getDeviceType().equalsIgnoreCase("PDU"))) {
                                continue;
                            }
                            qType = 21;
                        } else if (queryType.equals(QueryType.OBSV_MAX_PDU_PWR)) {
                            if ((entity instanceof DcmNode)
                                    && (((DcmNode) entity).getDeviceType() != null && !((DcmNode) entity)
                                            .getDeviceType().equalsIgnoreCase("PDU"))) {
                                continue;
                            }
                            qType = 22;
                        } else if (queryType.equals(QueryType.AVG_OUTLET_TEMP)) {
                            qType = 23;
                        } else if (queryType.equals(QueryType.AIRFLOW)) {
                            qType = 24;
                        } else if (queryType.equals(QueryType.ESTIMATED_PWR)) {
                            qType = 25;
                        } else if (queryType.equals(QueryType.CUPS)) {
                            continue;
                        } else if (queryType.equals(QueryType.CPU_USED)) {
                            qType = 27;
                        } else if (queryType.equals(QueryType.MEMORY_USED)) {
                            qType = 28;
                        } else if (queryType.equals(QueryType.IO_USED)) {
                            qType = 29;
                        } else if (queryType.equals(QueryType.ESTIMATED_CPU_USED)
                                || queryType.equals(QueryType.ESTIMATED_MEMORY_USED)
                                || queryType.equals(QueryType.ESTIMATED_DISK_USED)
                                || queryType.equals(QueryType.NETWORK_USED)) {
                            continue;
                        } else if (queryType.equals(QueryType.MIC_PWR)) {
                            if (!(entity instanceof DcmNode) || entityType.equals(EntityType.DCM_SERVER)) {
                                continue;
                            }
                            qType = 34;
                        } else if (queryType.equals(QueryType.CPU_UTIL)) {
                            continue;
                        } else if (queryType.equals(QueryType.DISK_IO)) {
                            continue;
                        }

                        // Each metric is requested with the same bounds and aggregation as the
                        // period's MAX_PWR request, since the positional writing below assumes its
                        // samples line up with those rows.
                        aQueryData = dcmCommander.getQueryData((int) entity.getId(), queryType, au, start, end,
                                aggPeriod, useSelf);
                        // A null answer cancels the whole query, leaving the rows built so far
                        // undrawn.
                        if (aQueryData == null) {
                            threadCanceled = true;
                            return;
                        }

                        // Every type for this period starts writing at the period's first row.
                        // Samples beyond this period's rows are ignored.
                        tempIndex = index;
                        for (PtData data : aQueryData) {
                            if (tempIndex >= index + periodRows[i]) {
                                break;
                            }
                            DcmQueryData dcmQueryData = queryData.get(tempIndex++);
                            if (qType == 1) {
                                dcmQueryData.setAvgPower(data.getValue());
                            } else if (qType == 2) {
                                dcmQueryData.setMinPower(data.getValue());
                            } else if (qType == 3) {
                                dcmQueryData.setMaxCpuPower(data.getValue());
                            } else if (qType == 4) {
                                dcmQueryData.setAvgCpuPower(data.getValue());
                            } else if (qType == 5) {
                                dcmQueryData.setMinCpuPower(data.getValue());
                            } else if (qType == 6) {
                                dcmQueryData.setMaxMemPower(data.getValue());
                            } else if (qType == 7) {
                                dcmQueryData.setAvgMemPower(data.getValue());
                            } else if (qType == 8) {
                                dcmQueryData.setMinMemPower(data.getValue());
                            } else if (qType == 9) {
                                dcmQueryData.setMaxAvgPower(data.getValue());
                            } else if (qType == 10) {
                                dcmQueryData.setTotalMaxPower(data.getValue());
                            } else if (qType == 11) {
                                dcmQueryData.setTotalAvgPower(data.getValue());
                            } else if (qType == 12) {
                                dcmQueryData.setMaxAvgPowerCap(data.getValue());
                            } else if (qType == 13) {
                                dcmQueryData.setTotalMaxPowerCap(data.getValue());
                            } else if (qType == 14) {
                                dcmQueryData.setTotalAvgPowerCap(data.getValue());
                            } else if (qType == 15) {
                                dcmQueryData.setTotalMinPower(data.getValue());
                            } else if (qType == 16) {
                                dcmQueryData.setMinAvgPower(data.getValue());
                            } else if (qType == 17) {
                                dcmQueryData.setMaxInletTemp(data.getValue());
                            } else if (qType == 18) {
                                dcmQueryData.setAvgInletTemp(data.getValue());
                            } else if (qType == 19) {
                                dcmQueryData.setMinInletTemp(data.getValue());
                            } else if (qType == 20) {
                                dcmQueryData.setInsPower(data.getValue());
                            } else if (qType == 21) {
                                dcmQueryData.setPduPower(data.getValue());
                            } else if (qType == 22) {
                                dcmQueryData.setObsvMaxPduPower(data.getValue());
                            } else if (qType == 23) {
                                dcmQueryData.setAvgOutletTemp(data.getValue());
                            } else if (qType == 24) {
                                dcmQueryData.setAirFlow(data.getValue());
                            } else if (qType == 25) {
                                dcmQueryData.setEstimatedPower(data.getValue());
                            } else if (qType == 26) {
                                dcmQueryData.setCups(data.getValue());
                            } else if (qType == 27) {
                                dcmQueryData.setCpuUsed(data.getValue());
                            } else if (qType == 28) {
                                dcmQueryData.setMemoryUsed(data.getValue());
                            } else if (qType == 29) {
                                dcmQueryData.setIoUsed(data.getValue());
                            } else if (qType == 30) {
                                dcmQueryData.setEstimatedCpuUsed(data.getValue());
                            } else if (qType == 31) {
                                dcmQueryData.setEstimatedMemoryUsed(data.getValue());
                            } else if (qType == 32) {
                                dcmQueryData.setEstimatedDiskUsed(data.getValue());
                            } else if (qType == 33) {
                                dcmQueryData.setNetworkUsed(data.getValue());
                            } else if (qType == 34) {
                                dcmQueryData.setMicPower(data.getValue());
                            } else if (qType == 35) {
                                dcmQueryData.setCpuUtil(data.getValue());
                            } else if (qType == 36) {
                                dcmQueryData.setDiskIo(data.getValue());
                            }
                        }
                    }
                    // The next period starts after this period's MAX_PWR rows.
                    index += periodRows[i];
                }
            }

            // Clearing and filling run in separate UI-thread blocks after all fetching, so a
            // cancel or a refused dialog above leaves the previous series intact.
            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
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

            getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    // Each cap is the row count plus one, large enough that no row added below
                    // pushes out an earlier one. The CPU and memory caps are set only for a
                    // DcmNode, and the PDU caps only for entities whose PDU series setQueryData
                    // fills.
                    int itemCount = queryData.size();

                    maxPower.setMaximumItemCount(itemCount + 1);
                    avgPower.setMaximumItemCount(itemCount + 1);
                    minPower.setMaximumItemCount(itemCount + 1);
                    if (entity instanceof DcmNode) {
                        maxCpuPower.setMaximumItemCount(itemCount + 1);
                        avgCpuPower.setMaximumItemCount(itemCount + 1);
                        minCpuPower.setMaximumItemCount(itemCount + 1);
                        maxMemPower.setMaximumItemCount(itemCount + 1);
                        avgMemPower.setMaximumItemCount(itemCount + 1);
                        minMemPower.setMaximumItemCount(itemCount + 1);
                    }
                    maxAvgPower.setMaximumItemCount(itemCount + 1);
                    totalMaxPower.setMaximumItemCount(itemCount + 1);
                    totalAvgPower.setMaximumItemCount(itemCount + 1);
                    maxAvgPowerCap.setMaximumItemCount(itemCount + 1);
                    totalMaxPowerCap.setMaximumItemCount(itemCount + 1);
                    totalAvgPowerCap.setMaximumItemCount(itemCount + 1);
                    totalMinPower.setMaximumItemCount(itemCount + 1);
                    minAvgPower.setMaximumItemCount(itemCount + 1);
                    maxTemp.setMaximumItemCount(itemCount + 1);
                    avgTemp.setMaximumItemCount(itemCount + 1);
                    minTemp.setMaximumItemCount(itemCount + 1);
                    cpuUsed.setMaximumItemCount(itemCount + 1);
                    memUsed.setMaximumItemCount(itemCount + 1);
                    ioUsed.setMaximumItemCount(itemCount + 1);
                    estimatedCpuUsed.setMaximumItemCount(itemCount + 1);
                    estimatedMemUsed.setMaximumItemCount(itemCount + 1);
                    estimatedDiskUsed.setMaximumItemCount(itemCount + 1);
                    networkUsed.setMaximumItemCount(itemCount + 1);
                    instantaneousPower.setMaximumItemCount(itemCount + 1);

                    if (!(entity instanceof DcmNode) || ((DcmNode) entity).getDeviceType() == null
                            || ((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
                        pduPower.setMaximumItemCount(itemCount + 1);
                        observedMaxPduPower.setMaximumItemCount(itemCount + 1);
                    }

                    cups.setMaximumItemCount(itemCount + 1);
                    avgOutletTemperature.setMaximumItemCount(itemCount + 1);
                    airflow.setMaximumItemCount(itemCount + 1);
                    estimatedPower.setMaximumItemCount(itemCount + 1);
                    micPower.setMaximumItemCount(itemCount + 1);
                    cpuUtil.setMaximumItemCount(itemCount + 1);
                    diskIo.setMaximumItemCount(itemCount + 1);

                    // Rows are added in list order; setDcmLastQueryData is called for each, so the
                    // view ends up holding the last row.
                    for (DcmQueryData data : queryData) {
                        setQueryData(entity, data);
                        dcmCommander.getDcmView().setDcmLastQueryData(data);
                    }
                }
            });
        }
    }

    /**
     * Builds every fixed series with a localized name, groups them into the power and temperature
     * datasets, sets up a shared time axis with a power axis and a second temperature axis, and
     * embeds the chart panel in an SWT_AWT frame inside a new child of parent. Runs once from the
     * constructor; nothing is fetched or colored here.
     */
    private void initChart(Composite parent) {
        maxPower = new TimeSeries(Application.MESSAGES.getString("DCM.maxPower")); //$NON-NLS-1$
        avgPower = new TimeSeries(Application.MESSAGES.getString("DCM.avgPower")); //$NON-NLS-1$
        minPower = new TimeSeries(Application.MESSAGES.getString("DCM.minPower")); //$NON-NLS-1$
        maxCpuPower = new TimeSeries(Application.MESSAGES.getString("DCM.maxCpuPower")); //$NON-NLS-1$
        avgCpuPower = new TimeSeries(Application.MESSAGES.getString("DCM.avgCpuPower")); //$NON-NLS-1$
        minCpuPower = new TimeSeries(Application.MESSAGES.getString("DCM.minCpuPower")); //$NON-NLS-1$
        maxMemPower = new TimeSeries(Application.MESSAGES.getString("DCM.maxMemPower")); //$NON-NLS-1$
        avgMemPower = new TimeSeries(Application.MESSAGES.getString("DCM.avgMemPower")); //$NON-NLS-1$
        minMemPower = new TimeSeries(Application.MESSAGES.getString("DCM.minMemPower")); //$NON-NLS-1$
        maxAvgPower = new TimeSeries(Application.MESSAGES.getString("DCM.maxAvgPower")); //$NON-NLS-1$
        totalMaxPower = new TimeSeries(Application.MESSAGES.getString("DCM.totalMaxPower")); //$NON-NLS-1$
        totalAvgPower = new TimeSeries(Application.MESSAGES.getString("DCM.totalAvgPower")); //$NON-NLS-1$
        maxAvgPowerCap = new TimeSeries(Application.MESSAGES.getString("DCM.maxAvgPowerCap")); //$NON-NLS-1$
        totalMaxPowerCap = new TimeSeries(Application.MESSAGES.getString("DCM.totalMaxPowerCap")); //$NON-NLS-1$
        totalAvgPowerCap = new TimeSeries(Application.MESSAGES.getString("DCM.totalAvgPowerCap")); //$NON-NLS-1$
        totalMinPower = new TimeSeries(Application.MESSAGES.getString("DCM.totalMinPower")); //$NON-NLS-1$
        minAvgPower = new TimeSeries(Application.MESSAGES.getString("DCM.minAvgPower")); //$NON-NLS-1$
        maxTemp = new TimeSeries(Application.MESSAGES.getString("DCM.maxTemp")); //$NON-NLS-1$
        avgTemp = new TimeSeries(Application.MESSAGES.getString("DCM.avgTemp")); //$NON-NLS-1$
        minTemp = new TimeSeries(Application.MESSAGES.getString("DCM.minTemp")); //$NON-NLS-1$
        nameplatePower = new TimeSeries(Application.MESSAGES.getString("DCM.nameplatePower")); //$NON-NLS-1$
        deratedPower = new TimeSeries(Application.MESSAGES.getString("DCM.deratedPower")); //$NON-NLS-1$
        cpuUsed = new TimeSeries(Application.MESSAGES.getString("DCM.cpuUsed")); //$NON-NLS-1$
        memUsed = new TimeSeries(Application.MESSAGES.getString("DCM.memUsed")); //$NON-NLS-1$
        ioUsed = new TimeSeries(Application.MESSAGES.getString("DCM.ioUsed")); //$NON-NLS-1$
        estimatedCpuUsed = new TimeSeries(Application.MESSAGES.getString("DCM.estimatedCpuUsed")); //$NON-NLS-1$
        estimatedMemUsed = new TimeSeries(Application.MESSAGES.getString("DCM.estimatedMemUsed")); //$NON-NLS-1$
        estimatedDiskUsed = new TimeSeries(Application.MESSAGES.getString("DCM.estimatedDiskUsed")); //$NON-NLS-1$
        networkUsed = new TimeSeries(Application.MESSAGES.getString("DCM.networkUsed")); //$NON-NLS-1$
        instantaneousPower = new TimeSeries(Application.MESSAGES.getString("DCM.instantaneousPower")); //$NON-NLS-1$
        pduPower = new TimeSeries(Application.MESSAGES.getString("DCM.pduPower")); //$NON-NLS-1$
        observedMaxPduPower = new TimeSeries(Application.MESSAGES.getString("DCM.observedMaxPduPower")); //$NON-NLS-1$
        cups = new TimeSeries(Application.MESSAGES.getString("DCM.cups")); //$NON-NLS-1$
        avgOutletTemperature = new TimeSeries(Application.MESSAGES.getString("DCM.avgOutletTemperature")); //$NON-NLS-1$
        airflow = new TimeSeries(Application.MESSAGES.getString("DCM.airflow")); //$NON-NLS-1$
        estimatedPower = new TimeSeries(Application.MESSAGES.getString("DCM.estimatedPower")); //$NON-NLS-1$
        micPower = new TimeSeries(Application.MESSAGES.getString("DCM.micPower")); //$NON-NLS-1$
        cpuUtil = new TimeSeries(Application.MESSAGES.getString("DCM.cpuUtil")); //$NON-NLS-1$
        diskIo = new TimeSeries(Application.MESSAGES.getString("DCM.diskIo")); //$NON-NLS-1$

        // the series order fixes the renderer indices used in refreshQueryDataChartLines
        datasetPower = new TimeSeriesCollection();
        // Nameplate and derated sit at 17 and 18 and the PDU lines at 33 and 34; the total of 35
        // must equal policyHistoryPowerIndex, where the policy segments begin.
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
        // Four temperature series; their count must equal policyHistoryThermalIndex.
        datasetTemp = new TimeSeriesCollection();
        datasetTemp.addSeries(maxTemp);
        datasetTemp.addSeries(avgTemp);
        datasetTemp.addSeries(minTemp);
        datasetTemp.addSeries(avgOutletTemperature);

        domain = new DateAxis(Application.MESSAGES.getString("common.time")); //$NON-NLS-1$
        domain.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12)); //$NON-NLS-1$
        domain.setLabelFont(new Font("SansSerif", Font.PLAIN, 14)); //$NON-NLS-1$
        // Zero margins put the first and last points on the plot's edges.
        domain.setAutoRange(true);
        domain.setLowerMargin(0);
        domain.setUpperMargin(0);
        domain.setTickLabelsVisible(true);
        final NumberAxis rangePower = new NumberAxis(Application.MESSAGES.getString("common.power")); //$NON-NLS-1$
        rangePower.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12)); //$NON-NLS-1$
        rangePower.setLabelFont(new Font("SansSerif", Font.PLAIN, 14)); //$NON-NLS-1$
        // Integer tick units keep power labels to whole numbers.
        rangePower.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        final NumberAxis rangeTemp = new NumberAxis(Application.MESSAGES.getString("common.temperature")); //$NON-NLS-1$
        rangeTemp.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12)); //$NON-NLS-1$
        rangeTemp.setLabelFont(new Font("SansSerif", Font.PLAIN, 14)); //$NON-NLS-1$
        rangePower.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Lines with point markers for every power series, fixed or policy.
        rendererPower = new XYLineAndShapeRenderer(true, true);

        standardXYToolTipGenerator = DcmChartUtility.STANDARD_XY_TOOL_TIP_GENERATOR;
        powerStandardXYToolTipGenerator = DcmChartUtility.POWER_XY_TOOL_TIP_GENERATOR;
        percentageStandardXYToolTipGenerator = DcmChartUtility.PERCENTAGE_XY_TOOL_TIP_GENERATOR;
        cfmStandardXYToolTipGenerator = DcmChartUtility.CFM_XY_TOOL_TIP_GENERATOR;
        // Power tooltips go on the 35 fixed indices and serve as the base for later ones;
        // refreshQueryDataChartLines then swaps in percentage, plain or airflow tooltips for some
        // usage series.
        for (int i = 0; i < policyHistoryPowerIndex; i++) {
            rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
        }
        rendererPower.setBaseToolTipGenerator(powerStandardXYToolTipGenerator);

        rendererTemp = new XYLineAndShapeRenderer(true, true);
        // Temperature tooltips start with the first unit's generator until setDcmCommander assigns
        // the chosen unit.
        rendererTemp.setBaseToolTipGenerator(DcmChartUtility.TEMP_XY_TOOL_TIP_GENERATOR[0]);

        // The power dataset uses axis 0; mapping dataset 1 to range axis 1 puts temperatures on
        // their own scale.
        XYPlot plot = new XYPlot(datasetPower, domain, rangePower, rendererPower);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setRangeAxis(1, rangeTemp);
        plot.setDataset(1, datasetTemp);
        plot.setRenderer(1, rendererTemp);
        plot.mapDatasetToRangeAxis(1, 1);

        // The legend flag is true, but the legend is removed straight after, so the chart shows
        // none.
        chart = new JFreeChart("", new Font("Tahoma", Font.BOLD, 24), plot, true); //$NON-NLS-1$ //$NON-NLS-2$
        chart.removeLegend();
        chart.setAntiAlias(true);

        // An SWT.EMBEDDED child hosts the AWT frame that SWT_AWT creates, and the chart panel is
        // added to that frame.
        Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
        swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        java.awt.Frame frame = SWT_AWT.new_Frame(swtAwtComponent);
        frame.add(DcmChartUtility.createChartPanel(chart, true, false, false));
    }

    /**
     * Styles the segments getPolicyHistory appended: actual-power segments from index 35,
     * requested-power segments right after them, thermal segments in the temperature renderer from
     * index 4. With 2 actual and 1 requested segments, indices 35 and 36 get the actual color and
     * 37 the requested one. Must run on the UI thread after getPolicyHistory, since the ranges
     * come from the arrays' lengths.
     */
    private void refreshPolicyHistoryChartLines(final boolean init) {
        // policy history
        int powerIndex = policyHistoryPowerIndex;
        int thermalIndex = policyHistoryThermalIndex;
        int length = 0;
        org.eclipse.swt.graphics.Color swtColor;
        if (actualPowerPolicy != null) {
            swtColor = dcmServerView.actualPowerPolicyColor;

            // length is an end index, not a count: 35 plus the number of actual segments.
            length = powerIndex + actualPowerPolicy.length;
            // init true always rebuilds the AWT color from the view's current color; init false
            // rebuilds it only when the view's RGB differs from the cached SWT color, which it
            // then updates.
            if (init) {
                actualPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                        swtColor.getBlue());
            } else {
                if (swtColor.getRed() != actualPowerPolicySwtColor.getRed()
                        || swtColor.getGreen() != actualPowerPolicySwtColor.getGreen()
                        || swtColor.getBlue() != actualPowerPolicySwtColor.getBlue()) {
                    actualPowerPolicySwtColor = swtColor;
                    actualPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                            swtColor.getBlue());
                }
            }

            // Every segment of one history gets the same color, visibility key and tooltip; from
            // the second segment on, the series shape is copied from the previous index.
            for (int i = powerIndex; i < length; i++) {
                rendererPower.setSeriesPaint(i, actualPowerPolicyAwtColor);
                rendererPower.setSeriesVisible(i, store.getBoolean("showActualPowerPolicy")); //$NON-NLS-1$
                rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
                if (i > powerIndex) {
                    rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i - 1));
                }
            }
            // Requested segments begin at the index where the actual ones ended.
            powerIndex = length;
        }
        if (requestedPowerPolicy != null) {
            swtColor = dcmServerView.requestedPowerPolicyColor;

            length = powerIndex + requestedPowerPolicy.length;
            if (init) {
                requestedPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                        swtColor.getBlue());
            } else {
                if (swtColor.getRed() != requestedPowerPolicySwtColor.getRed()
                        || swtColor.getGreen() != requestedPowerPolicySwtColor.getGreen()
                        || swtColor.getBlue() != requestedPowerPolicySwtColor.getBlue()) {
                    requestedPowerPolicySwtColor = swtColor;
                    requestedPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                            swtColor.getBlue());
                }
            }

            for (int i = powerIndex; i < length; i++) {
                rendererPower.setSeriesPaint(i, requestedPowerPolicyAwtColor);
                rendererPower.setSeriesVisible(i, store.getBoolean("showRequestedPowerPolicy")); //$NON-NLS-1$
                rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
                if (i > powerIndex) {
                    rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i - 1));
                }
            }
            powerIndex = length;
        }
        if (thermalTriggerPolicy != null) {
            swtColor = dcmServerView.thermalTriggerPolicyColor;

            // Thermal segments count from the temperature renderer's own fixed total of 4.
            length = thermalIndex + thermalTriggerPolicy.length;
            if (init) {
                thermalTriggerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                        swtColor.getBlue());
            } else {
                if (swtColor.getRed() != thermalTriggerPolicySwtColor.getRed()
                        || swtColor.getGreen() != thermalTriggerPolicySwtColor.getGreen()
                        || swtColor.getBlue() != thermalTriggerPolicySwtColor.getBlue()) {
                    thermalTriggerPolicySwtColor = swtColor;
                    thermalTriggerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                            swtColor.getBlue());
                }
            }

            for (int i = thermalIndex; i < length; i++) {
                rendererTemp.setSeriesPaint(i, thermalTriggerPolicyAwtColor);
                // Thermal tooltips follow the current temperature unit; the generator array exists
                // only after setDcmCommander has built it.
                rendererTemp.setSeriesVisible(i, store.getBoolean("showThermalTriggerPolicy")); //$NON-NLS-1$
                rendererTemp.setSeriesToolTipGenerator(i,
                        tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);
                if (i > thermalIndex) {
                    rendererTemp.setSeriesShape(i, rendererTemp.getSeriesShape(i - 1));
                }
            }
            thermalIndex = length;
        }
    }

    /**
     * Applies color, visibility and highlight stroke to every fixed series by the indices
     * initChart fixed. Paint is set only when the view's RGB changed, while visibility and stroke
     * are set on every call. Visibility reads the unprefixed store keys, which update copies from
     * the entity's own keys; indices 22 to 27, 31 and 32 are always hidden. Must run on the UI
     * thread with dcmServerView set.
     */
    private void refreshQueryDataChartLines() {
        org.eclipse.swt.graphics.Color swtColor;

        // from query data
        swtColor = dcmServerView.maxPowerColor;
        // Channels are compared instead of objects, so a different Color object with the same RGB
        // causes no repaint.
        if (swtColor.getRed() != maxPowerSwtColor.getRed() || swtColor.getGreen() != maxPowerSwtColor.getGreen()
                || swtColor.getBlue() != maxPowerSwtColor.getBlue()) {
            maxPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(0, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(0, store.getBoolean("showMaxPower")); //$NON-NLS-1$
        // HIGHLIGHT_* flags are static fields of DcmServerView; a set flag draws a stroke of
        // highlightLineWidth, and null removes the per-series stroke so the renderer's default
        // applies.
        if (DcmServerView.HIGHLIGHT_MAX_POWER) {
            rendererPower.setSeriesStroke(0, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(0, null);
        }
        swtColor = dcmServerView.avgPowerColor;
        if (swtColor.getRed() != avgPowerSwtColor.getRed() || swtColor.getGreen() != avgPowerSwtColor.getGreen()
                || swtColor.getBlue() != avgPowerSwtColor.getBlue()) {
            avgPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(1, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(1, store.getBoolean("showAvgPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_AVG_POWER) {
            rendererPower.setSeriesStroke(1, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(1, null);
        }
        swtColor = dcmServerView.minPowerColor;
        if (swtColor.getRed() != minPowerSwtColor.getRed() || swtColor.getGreen() != minPowerSwtColor.getGreen()
                || swtColor.getBlue() != minPowerSwtColor.getBlue()) {
            minPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(2, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(2, store.getBoolean("showMinPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MIN_POWER) {
            rendererPower.setSeriesStroke(2, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(2, null);
        }

        // cpu
        swtColor = dcmServerView.maxCpuPowerColor;
        if (swtColor.getRed() != maxCpuPowerSwtColor.getRed() || swtColor.getGreen() != maxCpuPowerSwtColor.getGreen()
                || swtColor.getBlue() != maxCpuPowerSwtColor.getBlue()) {
            maxCpuPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(3, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(3, store.getBoolean("showMaxCpuPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MAX_CPU_POWER) {
            rendererPower.setSeriesStroke(3, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(3, null);
        }
        swtColor = dcmServerView.avgCpuPowerColor;
        if (swtColor.getRed() != avgCpuPowerSwtColor.getRed() || swtColor.getGreen() != avgCpuPowerSwtColor.getGreen()
                || swtColor.getBlue() != avgCpuPowerSwtColor.getBlue()) {
            avgCpuPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(4, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(4, store.getBoolean("showAvgCpuPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_AVG_CPU_POWER) {
            rendererPower.setSeriesStroke(4, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(4, null);
        }
        swtColor = dcmServerView.minCpuPowerColor;
        if (swtColor.getRed() != minCpuPowerSwtColor.getRed() || swtColor.getGreen() != minCpuPowerSwtColor.getGreen()
                || swtColor.getBlue() != minCpuPowerSwtColor.getBlue()) {
            minCpuPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(5, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(5, store.getBoolean("showMinCpuPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MIN_CPU_POWER) {
            rendererPower.setSeriesStroke(5, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(5, null);
        }

        // memory
        swtColor = dcmServerView.maxMemPowerColor;
        if (swtColor.getRed() != maxMemPowerSwtColor.getRed() || swtColor.getGreen() != maxMemPowerSwtColor.getGreen()
                || swtColor.getBlue() != maxMemPowerSwtColor.getBlue()) {
            maxMemPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(6, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(6, store.getBoolean("showMaxMemPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MAX_MEM_POWER) {
            rendererPower.setSeriesStroke(6, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(6, null);
        }
        swtColor = dcmServerView.avgMemPowerColor;
        if (swtColor.getRed() != avgMemPowerSwtColor.getRed() || swtColor.getGreen() != avgMemPowerSwtColor.getGreen()
                || swtColor.getBlue() != avgMemPowerSwtColor.getBlue()) {
            avgMemPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(7, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(7, store.getBoolean("showAvgMemPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_AVG_MEM_POWER) {
            rendererPower.setSeriesStroke(7, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(7, null);
        }
        swtColor = dcmServerView.minMemPowerColor;
        if (swtColor.getRed() != minMemPowerSwtColor.getRed() || swtColor.getGreen() != minMemPowerSwtColor.getGreen()
                || swtColor.getBlue() != minMemPowerSwtColor.getBlue()) {
            minMemPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(8, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(8, store.getBoolean("showMinMemPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MIN_MEM_POWER) {
            rendererPower.setSeriesStroke(8, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(8, null);
        }

        // group
        swtColor = dcmServerView.maxAvgPowerColor;
        if (swtColor.getRed() != maxAvgPowerSwtColor.getRed() || swtColor.getGreen() != maxAvgPowerSwtColor.getGreen()
                || swtColor.getBlue() != maxAvgPowerSwtColor.getBlue()) {
            maxAvgPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(9, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(9, store.getBoolean("showMaxAvgPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MAX_AVG_POWER) {
            rendererPower.setSeriesStroke(9, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(9, null);
        }
        swtColor = dcmServerView.totalMaxPowerColor;
        if (swtColor.getRed() != totalMaxPowerSwtColor.getRed()
                || swtColor.getGreen() != totalMaxPowerSwtColor.getGreen()
                || swtColor.getBlue() != totalMaxPowerSwtColor.getBlue()) {
            totalMaxPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(10, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(10, store.getBoolean("showTotalMaxPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER) {
            rendererPower.setSeriesStroke(10, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(10, null);
        }
        swtColor = dcmServerView.totalAvgPowerColor;
        if (swtColor.getRed() != totalAvgPowerSwtColor.getRed()
                || swtColor.getGreen() != totalAvgPowerSwtColor.getGreen()
                || swtColor.getBlue() != totalAvgPowerSwtColor.getBlue()) {
            totalAvgPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(11, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(11, store.getBoolean("showTotalAvgPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER) {
            rendererPower.setSeriesStroke(11, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(11, null);
        }
        swtColor = dcmServerView.maxAvgPowerCapColor;
        if (swtColor.getRed() != maxAvgPowerCapSwtColor.getRed()
                || swtColor.getGreen() != maxAvgPowerCapSwtColor.getGreen()
                || swtColor.getBlue() != maxAvgPowerCapSwtColor.getBlue()) {
            maxAvgPowerCapSwtColor = swtColor;
            rendererPower.setSeriesPaint(12, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(12, store.getBoolean("showMaxAvgPowerCap")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP) {
            rendererPower.setSeriesStroke(12, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(12, null);
        }
        swtColor = dcmServerView.totalMaxPowerCapColor;
        if (swtColor.getRed() != totalMaxPowerCapSwtColor.getRed()
                || swtColor.getGreen() != totalMaxPowerCapSwtColor.getGreen()
                || swtColor.getBlue() != totalMaxPowerCapSwtColor.getBlue()) {
            totalMaxPowerCapSwtColor = swtColor;
            rendererPower.setSeriesPaint(13, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(13, store.getBoolean("showTotalMaxPowerCap")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP) {
            rendererPower.setSeriesStroke(13, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(13, null);
        }
        swtColor = dcmServerView.totalAvgPowerCapColor;
        if (swtColor.getRed() != totalAvgPowerCapSwtColor.getRed()
                || swtColor.getGreen() != totalAvgPowerCapSwtColor.getGreen()
                || swtColor.getBlue() != totalAvgPowerCapSwtColor.getBlue()) {
            totalAvgPowerCapSwtColor = swtColor;
            rendererPower.setSeriesPaint(14, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(14, store.getBoolean("showTotalAvgPowerCap")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP) {
            rendererPower.setSeriesStroke(14, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(14, null);
        }
        swtColor = dcmServerView.totalMinPowerColor;
        if (swtColor.getRed() != totalMinPowerSwtColor.getRed()
                || swtColor.getGreen() != totalMinPowerSwtColor.getGreen()
                || swtColor.getBlue() != totalMinPowerSwtColor.getBlue()) {
            totalMinPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(15, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(15, store.getBoolean("showTotalMinPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER) {
            rendererPower.setSeriesStroke(15, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(15, null);
        }
        swtColor = dcmServerView.minAvgPowerColor;
        if (swtColor.getRed() != minAvgPowerSwtColor.getRed() || swtColor.getGreen() != minAvgPowerSwtColor.getGreen()
                || swtColor.getBlue() != minAvgPowerSwtColor.getBlue()) {
            minAvgPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(16, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(16, store.getBoolean("showMinAvgPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MIN_AVG_POWER) {
            rendererPower.setSeriesStroke(16, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(16, null);
        }

        // Inlet temperatures are styled in rendererTemp at indices 0 to 2.
        swtColor = dcmServerView.maxTemperatureColor;
        if (swtColor.getRed() != maxTempSwtColor.getRed() || swtColor.getGreen() != maxTempSwtColor.getGreen()
                || swtColor.getBlue() != maxTempSwtColor.getBlue()) {
            maxTempSwtColor = swtColor;
            rendererTemp.setSeriesPaint(0, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererTemp.setSeriesVisible(0, store.getBoolean("showMaxTemperature")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MAX_TEMPERATURE) {
            rendererTemp.setSeriesStroke(0, new BasicStroke(highlightLineWidth));
        } else {
            rendererTemp.setSeriesStroke(0, null);
        }
        swtColor = dcmServerView.avgTemperatureColor;
        if (swtColor.getRed() != avgTempSwtColor.getRed() || swtColor.getGreen() != avgTempSwtColor.getGreen()
                || swtColor.getBlue() != avgTempSwtColor.getBlue()) {
            avgTempSwtColor = swtColor;
            rendererTemp.setSeriesPaint(1, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererTemp.setSeriesVisible(1, store.getBoolean("showAvgTemperature")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_AVG_TEMPERATURE) {
            rendererTemp.setSeriesStroke(1, new BasicStroke(highlightLineWidth));
        } else {
            rendererTemp.setSeriesStroke(1, null);
        }
        swtColor = dcmServerView.minTemperatureColor;
        if (swtColor.getRed() != minTempSwtColor.getRed() || swtColor.getGreen() != minTempSwtColor.getGreen()
                || swtColor.getBlue() != minTempSwtColor.getBlue()) {
            minTempSwtColor = swtColor;
            rendererTemp.setSeriesPaint(2, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererTemp.setSeriesVisible(2, store.getBoolean("showMinTemperature")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_MIN_TEMPERATURE) {
            rendererTemp.setSeriesStroke(2, new BasicStroke(highlightLineWidth));
        } else {
            rendererTemp.setSeriesStroke(2, null);
        }

        // Nameplate and derated sit at 17 and 18, between the group series and the usage series,
        // as in initChart.
        swtColor = dcmServerView.nameplatePowerColor;
        if (swtColor.getRed() != nameplatePowerSwtColor.getRed()
                || swtColor.getGreen() != nameplatePowerSwtColor.getGreen()
                || swtColor.getBlue() != nameplatePowerSwtColor.getBlue()) {
            nameplatePowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(17, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(17, store.getBoolean("showNameplatePower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_NAMEPLATE_POWER) {
            rendererPower.setSeriesStroke(17, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(17, null);
        }
        swtColor = dcmServerView.deratedPowerColor;
        if (swtColor.getRed() != deratedPowerSwtColor.getRed()
                || swtColor.getGreen() != deratedPowerSwtColor.getGreen()
                || swtColor.getBlue() != deratedPowerSwtColor.getBlue()) {
            deratedPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(18, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(18, store.getBoolean("showDeratedPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_DERATED_POWER) {
            rendererPower.setSeriesStroke(18, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(18, null);
        }

        swtColor = dcmServerView.cpuUsedColor;
        if (swtColor.getRed() != cpuUsedSwtColor.getRed() || swtColor.getGreen() != cpuUsedSwtColor.getGreen()
                || swtColor.getBlue() != cpuUsedSwtColor.getBlue()) {
            cpuUsedSwtColor = swtColor;
            rendererPower.setSeriesPaint(19, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(19, store.getBoolean("showCpuUsed")); //$NON-NLS-1$
        // CPU, memory and I/O usage show percentage tooltips in place of the power tooltip set in
        // initChart.
        rendererPower.setSeriesToolTipGenerator(19, percentageStandardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_CPU_USED) {
            rendererPower.setSeriesStroke(19, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(19, null);
        }
        swtColor = dcmServerView.memUsedColor;
        if (swtColor.getRed() != memUsedSwtColor.getRed() || swtColor.getGreen() != memUsedSwtColor.getGreen()
                || swtColor.getBlue() != memUsedSwtColor.getBlue()) {
            memUsedSwtColor = swtColor;
            rendererPower.setSeriesPaint(20, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(20, store.getBoolean("showMemUsed")); //$NON-NLS-1$
        rendererPower.setSeriesToolTipGenerator(20, percentageStandardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_MEM_USED) {
            rendererPower.setSeriesStroke(20, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(20, null);
        }
        swtColor = dcmServerView.ioUsedColor;
        if (swtColor.getRed() != ioUsedSwtColor.getRed() || swtColor.getGreen() != ioUsedSwtColor.getGreen()
                || swtColor.getBlue() != ioUsedSwtColor.getBlue()) {
            ioUsedSwtColor = swtColor;
            rendererPower.setSeriesPaint(21, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(21, store.getBoolean("showIoUsed")); //$NON-NLS-1$
        rendererPower.setSeriesToolTipGenerator(21, percentageStandardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_IO_USED) {
            rendererPower.setSeriesStroke(21, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(21, null);
        }
        swtColor = dcmServerView.estimatedCpuUsedColor;
        if (swtColor.getRed() != estimatedCpuUsedSwtColor.getRed()
                || swtColor.getGreen() != estimatedCpuUsedSwtColor.getGreen()
                || swtColor.getBlue() != estimatedCpuUsedSwtColor.getBlue()) {
            estimatedCpuUsedSwtColor = swtColor;
            rendererPower.setSeriesPaint(
                    22, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        if (DcmServerView.HIGHLIGHT_ESTIMATED_CPU_USED) {
            rendererPower.setSeriesStroke(22, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(22, null);
        }
        // Estimated usage, network, instantaneous power, CUPS, CPU utilization and disk I/O series
        // are hidden whatever the store says; getQueryData requests none of their metrics.
        rendererPower.setSeriesVisible(22, false);
        rendererPower.setSeriesToolTipGenerator(22, percentageStandardXYToolTipGenerator);
        swtColor = dcmServerView.estimatedMemUsedColor;
        if (swtColor.getRed() != estimatedMemUsedSwtColor.getRed()
                || swtColor.getGreen() != estimatedMemUsedSwtColor.getGreen()
                || swtColor.getBlue() != estimatedMemUsedSwtColor.getBlue()) {
            estimatedMemUsedSwtColor = swtColor;
            rendererPower.setSeriesPaint(
                    23, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(23, false);
        rendererPower.setSeriesToolTipGenerator(23, percentageStandardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_ESTIMATED_MEM_USED) {
            rendererPower.setSeriesStroke(23, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(23, null);
        }
        swtColor = dcmServerView.estimatedDiskUsedColor;
        if (swtColor.getRed() != estimatedDiskUsedSwtColor.getRed()
                || swtColor.getGreen() != estimatedDiskUsedSwtColor.getGreen()
                || swtColor.getBlue() != estimatedDiskUsedSwtColor.getBlue()) {
            estimatedDiskUsedSwtColor = swtColor;
            rendererPower.setSeriesPaint(
                    24, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(24, false);
        rendererPower.setSeriesToolTipGenerator(24, percentageStandardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_ESTIMATED_DISK_USED) {
            rendererPower.setSeriesStroke(24, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(24, null);
        }
        swtColor = dcmServerView.networkUsedColor;
        if (swtColor.getRed() != networkUsedSwtColor.getRed()
                || swtColor.getGreen() != networkUsedSwtColor.getGreen()
                || swtColor.getBlue() != networkUsedSwtColor.getBlue()) {
            networkUsedSwtColor = swtColor;
            rendererPower.setSeriesPaint(
                    25, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(25, false);
        rendererPower.setSeriesToolTipGenerator(25, percentageStandardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_NETWORK_USED) {
            rendererPower.setSeriesStroke(25, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(25, null);
        }

        swtColor = dcmServerView.instantaneousPowerColor;
        if (swtColor.getRed() != instantaneousPowerSwtColor.getRed()
                || swtColor.getGreen() != instantaneousPowerSwtColor.getGreen()
                || swtColor.getBlue() != instantaneousPowerSwtColor.getBlue()) {
            instantaneousPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(26, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(26, false);
        if (DcmServerView.HIGHLIGHT_INSTANTANEOUS_POWER) {
            rendererPower.setSeriesStroke(26, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(26, null);
        }

        swtColor = dcmServerView.cupsColor;
        if (swtColor.getRed() != cupsSwtColor.getRed() || swtColor.getGreen() != cupsSwtColor.getGreen()
                || swtColor.getBlue() != cupsSwtColor.getBlue()) {
            cupsSwtColor = swtColor;
            rendererPower.setSeriesPaint(27, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(27, false);
        rendererPower.setSeriesToolTipGenerator(27, standardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_CUPS) {
            rendererPower.setSeriesStroke(27, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(27, null);
        }

        // Outlet temperature is the fourth fixed series of rendererTemp.
        swtColor = dcmServerView.avgOutletTemperatureColor;
        if (swtColor.getRed() != avgOutletTemperatureSwtColor.getRed()
                || swtColor.getGreen() != avgOutletTemperatureSwtColor.getGreen()
                || swtColor.getBlue() != avgOutletTemperatureSwtColor.getBlue()) {
            avgOutletTemperatureSwtColor = swtColor;
            rendererTemp.setSeriesPaint(3, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererTemp.setSeriesVisible(3, store.getBoolean("showOutletTemperature")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE) {
            rendererTemp.setSeriesStroke(3, new BasicStroke(highlightLineWidth));
        } else {
            rendererTemp.setSeriesStroke(3, null);
        }

        swtColor = dcmServerView.airflowColor;
        if (swtColor.getRed() != airflowSwtColor.getRed() || swtColor.getGreen() != airflowSwtColor.getGreen()
                || swtColor.getBlue() != airflowSwtColor.getBlue()) {
            airflowSwtColor = swtColor;
            rendererPower.setSeriesPaint(28, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(28, store.getBoolean("showAirflow")); //$NON-NLS-1$
        // Airflow uses its own tooltip generator on the power axis.
        rendererPower.setSeriesToolTipGenerator(28, cfmStandardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_AIRFLOW) {
            rendererPower.setSeriesStroke(28, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(28, null);
        }

        swtColor = dcmServerView.estimatedPowerColor;
        if (swtColor.getRed() != estimatedPowerSwtColor.getRed()
                || swtColor.getGreen() != estimatedPowerSwtColor.getGreen()
                || swtColor.getBlue() != estimatedPowerSwtColor.getBlue()) {
            estimatedPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(29, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(29, store.getBoolean("showEstimatedPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_ESTIMATED_POWER) {
            rendererPower.setSeriesStroke(29, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(29, null);
        }

        swtColor = dcmServerView.micPowerColor;
        if (swtColor.getRed() != micPowerSwtColor.getRed() || swtColor.getGreen() != micPowerSwtColor.getGreen()
                || swtColor.getBlue() != micPowerSwtColor.getBlue()) {
            micPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(30, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        // MIC power may show only when Application.micFeature is on; otherwise it is hidden
        // regardless of its store flag.
        if (Application.micFeature) {
            rendererPower.setSeriesVisible(30, store.getBoolean("showMicPower")); //$NON-NLS-1$
        } else {
            rendererPower.setSeriesVisible(30, false);
        }
        if (DcmServerView.HIGHLIGHT_MIC_POWER) {
            rendererPower.setSeriesStroke(30, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(30, null);
        }

        swtColor = dcmServerView.cpuUtilColor;
        if (swtColor.getRed() != cpuUtilSwtColor.getRed() || swtColor.getGreen() != cpuUtilSwtColor.getGreen()
                || swtColor.getBlue() != cpuUtilSwtColor.getBlue()) {
            cpuUtilSwtColor = swtColor;
            rendererPower.setSeriesPaint(31, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(31, false);
        rendererPower.setSeriesToolTipGenerator(31, standardXYToolTipGenerator);
        if (DcmServerView.HIGHLIGHT_CPU_UTIL) {
            rendererPower.setSeriesStroke(31, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(31, null);
        }

        swtColor = dcmServerView.diskIoColor;
        if (swtColor.getRed() != diskIoSwtColor.getRed() || swtColor.getGreen() != diskIoSwtColor.getGreen()
                || swtColor.getBlue() != diskIoSwtColor.getBlue()) {
            diskIoSwtColor = swtColor;
            rendererPower.setSeriesPaint(32, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        if (DcmServerView.HIGHLIGHT_DISK_IO) {
            rendererPower.setSeriesStroke(32, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(32, null);
        }
        rendererPower.setSeriesVisible(32, false);
        rendererPower.setSeriesToolTipGenerator(32, standardXYToolTipGenerator);

        // PDU series take the last two fixed indices, 33 and 34, right before the first policy
        // segment.
        swtColor = dcmServerView.pduPowerColor;
        if (swtColor.getRed() != pduPowerSwtColor.getRed() || swtColor.getGreen() != pduPowerSwtColor.getGreen()
                || swtColor.getBlue() != pduPowerSwtColor.getBlue()) {
            pduPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(33, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(33, store.getBoolean("showPduPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_PDU_POWER) {
            rendererPower.setSeriesStroke(33, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(33, null);
        }
        swtColor = dcmServerView.observedMaxPduPowerColor;
        if (swtColor.getRed() != observedMaxPduPowerSwtColor.getRed()
                || swtColor.getGreen() != observedMaxPduPowerSwtColor.getGreen()
                || swtColor.getBlue() != observedMaxPduPowerSwtColor.getBlue()) {
            observedMaxPduPowerSwtColor = swtColor;
            rendererPower.setSeriesPaint(34, new java.awt.Color(
                    swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
        }
        rendererPower.setSeriesVisible(34, store.getBoolean("showObservedMaxPduPower")); //$NON-NLS-1$
        if (DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER) {
            rendererPower.setSeriesStroke(34, new BasicStroke(highlightLineWidth));
        } else {
            rendererPower.setSeriesStroke(34, null);
        }
    }

    /**
     * Must be called before setDcmCommander, which reads the temperature unit index from it.
     */
    public void setChartSetting(ChartSetting chartSetting) {
        this.chartSetting = chartSetting;
    }

    /**
     * Attaches the commander, registers this composite as an observer of its view, takes the
     * view's DcmServerView for colors and unit symbols, and builds one temperature tooltip
     * generator per unit symbol. When the reference object is not a DcmServerView it returns right
     * after registering, leaving dcmServerView and the temperature generators unset.
     */
    public void setDcmCommander(DcmCommander dcmCommander) {
        this.dcmCommander = dcmCommander;
        // The commander's wait helper must be an NMViewWaitDcm; the cast throws otherwise.
        this.nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
        // Registration comes before the type check, so notifications arrive even when
        // dcmServerView stays unset.
        dcmCommander.getDcmView().addObserver(this);
        Object o = dcmCommander.getDcmView().getReferenceObject();
        if (o instanceof DcmServerView) {
            dcmServerView = (DcmServerView) o;
        } else {
            return;
        }

        String[] temperatureUnitsSymbol = dcmServerView.temperatureUnitsSymbol;
        tempStandardXYToolTipGenerator = new StandardXYToolTipGenerator[temperatureUnitsSymbol.length];
        // HTML tooltip: {1} is the time formatted with Application.DATE_FORMAT, {0} the series
        // name and {2} the value as a whole number, followed by the unit symbol for that index.
        for (int i = 0; i < temperatureUnitsSymbol.length; i++) {
            tempStandardXYToolTipGenerator[i] = new StandardXYToolTipGenerator(
                    "<html><body>{1} <br>{0}: <font size='4'><b>{2}</b></fon> " + temperatureUnitsSymbol[i]
                            + "</body></html>",
                    Application.DATE_FORMAT,
                    new DecimalFormat("0"));
        }

        // The four fixed temperature series get the generator for the chosen unit; thermal
        // segments get theirs in refreshPolicyHistoryChartLines.
        for (int i = 0; i < 4; i++) {
            rendererTemp.setSeriesToolTipGenerator(i,
                    tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);
        }
    }

    /**
     * Adds one row's values, at the row's time, to the fixed series; a negative value means no
     * reading and is skipped. CPU, memory and MIC series fill only for a DcmNode; power,
     * temperature and usage series for anything but a DcmEnclosure; cap and estimated power series
     * for every entity; PDU series unless the entity is a DcmNode with a non-PDU device type. Runs
     * on the UI thread after getQueryData has cleared the series.
     */
    private void setQueryData(final INode entity, DcmQueryData data) {
        int value;
        // All of a row's values share one FixedMillisecond, so readings from the same row line up
        // at the same x position across series.
        FixedMillisecond fixedMillisecond = new FixedMillisecond(data.getTime().getTime());

        if (entity instanceof DcmNode) {
            value = data.getMaxCpuPower();
            if (value >= 0) {
                maxCpuPower.add(fixedMillisecond, value);
            }
            value = data.getAvgCpuPower();
            if (value >= 0) {
                avgCpuPower.add(fixedMillisecond, value);
            }
            value = data.getMinCpuPower();
            if (value >= 0) {
                minCpuPower.add(fixedMillisecond, value);
            }
            value = data.getMaxMemPower();
            if (value >= 0) {
                maxMemPower.add(fixedMillisecond, value);
            }
            value = data.getAvgMemPower();
            if (value >= 0) {
                avgMemPower.add(fixedMillisecond, value);
            }
            value = data.getMinMemPower();
            if (value >= 0) {
                minMemPower.add(fixedMillisecond, value);
            }
            value = data.getMicPower();
            if (value >= 0) {
                micPower.add(fixedMillisecond, value);
            }
        }
        if (!(entity instanceof DcmEnclosure)) {
            value = data.getMaxPower();
            if (value >= 0) {
                maxPower.add(fixedMillisecond, value);
            }
            value = data.getAvgPower();
            if (value >= 0) {
                avgPower.add(fixedMillisecond, value);
            }
            value = data.getMinPower();
            if (value >= 0) {
                minPower.add(fixedMillisecond, value);
            }
            value = data.getMaxAvgPower();
            if (value >= 0) {
                maxAvgPower.add(fixedMillisecond, value);
            }
            value = data.getMinAvgPower();
            if (value >= 0) {
                minAvgPower.add(fixedMillisecond, value);
            }
            value = data.getTotalMaxPower();
            if (value >= 0) {
                totalMaxPower.add(fixedMillisecond, value);
            }
            value = data.getTotalAvgPower();
            if (value >= 0) {
                totalAvgPower.add(fixedMillisecond, value);
            }
            value = data.getTotalMinPower();
            if (value >= 0) {
                totalMinPower.add(fixedMillisecond, value);
            }
            value = data.getMaxInletTemp();
            if (value >= 0) {
                maxTemp.add(fixedMillisecond, value);
            }
            value = data.getAvgInletTemp();
            if (value >= 0) {
                avgTemp.add(fixedMillisecond, value);
            }
            value = data.getMinInletTemp();
            if (value >= 0) {
                minTemp.add(fixedMillisecond, value);
            }
            value = data.getCpuUsed();
            if (value >= 0) {
                cpuUsed.add(fixedMillisecond, value);
            }
            value = data.getMemoryUsed();
            if (value >= 0) {
                memUsed.add(fixedMillisecond, value);
            }
            value = data.getIoUsed();
            if (value >= 0) {
                ioUsed.add(fixedMillisecond, value);
            }
            value = data.getEstimatedCpuUsed();
            if (value >= 0) {
                estimatedCpuUsed.add(fixedMillisecond, value);
            }
            value = data.getEstimatedMemoryUsed();
            if (value >= 0) {
                estimatedMemUsed.add(fixedMillisecond, value);
            }
            value = data.getEstimatedDiskUsed();
            if (value >= 0) {
                estimatedDiskUsed.add(fixedMillisecond, value);
            }
            value = data.getNetworkUsed();
            if (value >= 0) {
                networkUsed.add(fixedMillisecond, value);
            }
            value = data.getInsPower();
            if (value >= 0) {
                instantaneousPower.add(fixedMillisecond, value);
            }
            value = data.getCups();
            if (value >= 0) {
                cups.add(fixedMillisecond, value);
            }
            value = data.getAvgOutletTemp();
            if (value >= 0) {
                avgOutletTemperature.add(fixedMillisecond, value);
            }
            value = data.getAirFlow();
            if (value >= 0) {
                airflow.add(fixedMillisecond, value);
            }
            value = data.getCpuUtil();
            if (value >= 0) {
                cpuUtil.add(fixedMillisecond, value);
            }
            value = data.getDiskIo();
            if (value >= 0) {
                diskIo.add(fixedMillisecond, value);
            }
        }
        value = data.getMaxAvgPowerCap();
        if (value >= 0) {
            maxAvgPowerCap.add(fixedMillisecond, value);
        }
        value = data.getTotalMaxPowerCap();
        if (value >= 0) {
            totalMaxPowerCap.add(fixedMillisecond, value);
        }
        value = data.getTotalAvgPowerCap();
        if (value >= 0) {
            totalAvgPowerCap.add(fixedMillisecond, value);
        }
        value = data.getEstimatedPower();
        if (value >= 0) {
            estimatedPower.add(fixedMillisecond, value);
        }
        // The early return keeps PDU readings off a node whose device type is set to something
        // other than PDU; a DcmNode with no device type still gets them.
        if ((entity instanceof DcmNode)
                && (((DcmNode) entity).getDeviceType() != null && !((DcmNode) entity).getDeviceType()
                        .equalsIgnoreCase("PDU"))) {
            return;
        }
        value = data.getPduPower();
        if (value >= 0) {
            pduPower.add(fixedMillisecond, value);
        }
        value = data.getObsvMaxPduPower();
        if (value >= 0) {
            observedMaxPduPower.add(fixedMillisecond, value);
        }
    }

    /**
     * Handles each DcmResult notification from the view. Types 4 and 0 redraw a dynamic window and
     * 5 a static one; 2 and 3 follow chartSetting's monitor state, with type 2 first loading the
     * entity's saved visibility; 6 only restyles; other types change nothing but the cancel flag.
     * Each fetching type needs an entity id of at least 1 and runs query data, policy history and
     * both style refreshes in that order.
     */
    @Override
    public void update(Observable observable, Object object) {
        // Null arguments, objects that are not a DcmResult and results already marked canceled are
        // ignored.
        if (observable == null || object == null) {
            return;
        }
        if (!(object instanceof DcmResult)) {
            return;
        }
        DcmResult result = (DcmResult) object;
        int type = result.type;
        final INode entity = result.selectedEntity;
        if (result.canceled) {
            return;
        }
        // Cleared before fetching (types 0 and 2 to 5), so the view holds no stale row if this
        // fetch fails or is canceled; the other types keep the row the statistics show.
        if (type == 0 || type >= 2 && type <= 5) {
            dcmCommander.getDcmView().setDcmLastQueryData(null);
        }
        // Reset before each run so a cancel from an earlier notification does not stop this one.
        threadCanceled = false;
        try {
            // One nowTime is shared by both fetches; getQueryData and getPolicyHistory may rewrite
            // it in place, and the later call snaps whatever the earlier one left.
            Calendar nowTime = this.dcmCommander.getSystemTime(false);

            if (type == 4) {
                // Ids below 1 count as no entity, and nothing is fetched.
                if (entity == null || entity.getId() < 1) {
                    return;
                }
                // Query rows first, then policy history, then styling; the policy styling needs
                // the segment arrays that getPolicyHistory just rebuilt.
                getQueryData(1, nowTime, entity);
                getPolicyHistory(nowTime, entity);
                getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        refreshQueryDataChartLines();
                        refreshPolicyHistoryChartLines(true);
                    }
                });
            } else if (type == 5) {
                if (entity == null || entity.getId() < 1) {
                    return;
                }
                // Static window from chartSetting, whatever the monitor state says.
                getQueryData(3, nowTime, entity);
                getPolicyHistory(nowTime, entity);
                getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        refreshQueryDataChartLines();
                        refreshPolicyHistoryChartLines(true);
                    }
                });
            } else if (type == 2 || type == 3) {
                if (entity == null || entity.getId() < 1) {
                    return;
                }
                // Type 2 also re-applies the temperature unit to the fixed temperature tooltips
                // and copies the entity's saved show flags into the unprefixed keys the refresh
                // code reads.
                if (type == 2) {
                    getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 4; i++) {
                                rendererTemp.setSeriesToolTipGenerator(i,
                                        tempStandardXYToolTipGenerator[chartSetting
                                                .getTemparetureUnitsIndex()]);
                            }
                        }
                    });
                    // setDefault makes every flag default to shown for an entity with nothing
                    // saved; a key is the id, a dash and the flag name, so entity 12 uses
                    // 12-showMaxPower.
                    long id = entity.getId();
                    store.setDefault(id + "-" + "showMaxPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showAvgPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMinPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMaxCpuPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showAvgCpuPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMinCpuPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMaxMemPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showAvgMemPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMinMemPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMaxAvgPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showTotalMaxPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showTotalAvgPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMaxAvgPowerCap", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showTotalMaxPowerCap", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showTotalAvgPowerCap", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showTotalMinPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMinAvgPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMaxTemperature", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showAvgTemperature", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMinTemperature", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showNameplatePower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showDeratedPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showActualPowerPolicy", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showRequestedPowerPolicy", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showThermalTriggerPolicy", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showCpuUsed", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMemUsed", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showIoUsed", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showEstimatedCpuUsed", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showEstimatedMemUsed", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showEstimatedDiskUsed", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showNetworkUsed", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showInstantaneousPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showPduPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showObservedMaxPduPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showCups", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showOutletTemperature", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showAirflow", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showEstimatedPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showMicPower", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showCpuUtil", true); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setDefault(id + "-" + "showDiskIo", true); //$NON-NLS-1$ //$NON-NLS-2$

                    // Each entity flag is copied into the shared key, because both refresh methods
                    // read only the shared keys.
                    store.setValue("showMaxPower", store.getBoolean(id + "-" + "showMaxPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showAvgPower", store.getBoolean(id + "-" + "showAvgPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMinPower", store.getBoolean(id + "-" + "showMinPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMaxCpuPower", store.getBoolean(id + "-" + "showMaxCpuPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showAvgCpuPower", store.getBoolean(id + "-" + "showAvgCpuPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMinCpuPower", store.getBoolean(id + "-" + "showMinCpuPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMaxMemPower", store.getBoolean(id + "-" + "showMaxMemPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showAvgMemPower", store.getBoolean(id + "-" + "showAvgMemPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMinMemPower", store.getBoolean(id + "-" + "showMinMemPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMaxAvgPower", store.getBoolean(id + "-" + "showMaxAvgPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showTotalMaxPower", store.getBoolean(id + "-" + "showTotalMaxPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showTotalAvgPower", store.getBoolean(id + "-" + "showTotalAvgPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMaxAvgPowerCap", store.getBoolean(id + "-" + "showMaxAvgPowerCap")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showTotalMaxPowerCap", store.getBoolean(id + "-" + "showTotalMaxPowerCap")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showTotalAvgPowerCap", store.getBoolean(id + "-" + "showTotalAvgPowerCap")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showTotalMinPower", store.getBoolean(id + "-" + "showTotalMinPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMinAvgPower", store.getBoolean(id + "-" + "showMinAvgPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMaxTemperature", store.getBoolean(id + "-" + "showMaxTemperature")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showAvgTemperature", store.getBoolean(id + "-" + "showAvgTemperature")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMinTemperature", store.getBoolean(id + "-" + "showMinTemperature")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showNameplatePower", store.getBoolean(id + "-" + "showNameplatePower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showDeratedPower", store.getBoolean(id + "-" + "showDeratedPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showActualPowerPolicy", store.getBoolean(id + "-" + "showActualPowerPolicy")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showRequestedPowerPolicy", //$NON-NLS-1$
                            store.getBoolean(id + "-" + "showRequestedPowerPolicy")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showThermalTriggerPolicy", //$NON-NLS-1$
                            store.getBoolean(id + "-" + "showThermalTriggerPolicy")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showCpuUsed", store.getBoolean(id + "-" + "showCpuUsed")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showMemUsed", store.getBoolean(id + "-" + "showMemUsed")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showIoUsed", store.getBoolean(id + "-" + "showIoUsed")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showEstimatedCpuUsed", store.getBoolean(id + "-" + "showEstimatedCpuUsed")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showEstimatedMemUsed", //$NON-NLS-1$
                            store.getBoolean(id + "-" + "showEstimatedMemUsed")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showEstimatedDiskUsed", //$NON-NLS-1$
                            store.getBoolean(id + "-" + "showEstimatedDiskUsed")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showNetworkUsed", store.getBoolean(id + "-" + "showNetworkUsed")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showInstantaneousPower", //$NON-NLS-1$
                            store.getBoolean(id + "-" + "showInstantaneousPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showPduPower", store.getBoolean(id + "-" + "showPduPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showObservedMaxPduPower", //$NON-NLS-1$
                            store.getBoolean(id + "-" + "showObservedMaxPduPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showCups", store.getBoolean(id + "-" + "showCups")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showOutletTemperature", store.getBoolean(id + "-" + "showOutletTemperature")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showAirflow", store.getBoolean(id + "-" + "showAirflow")); //$NON-NLS-1$ //$NON-NLS-2$
                    // Estimated power can show only for an enclosure or a group; any other entity
                    // has it switched off regardless of its saved flag.
                    if (entity instanceof DcmEnclosure || entity instanceof DcmGroup) {
                        store.setValue("showEstimatedPower", //$NON-NLS-1$
                                store.getBoolean(id + "-" + "showEstimatedPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        store.setValue("showEstimatedPower", false); //$NON-NLS-1$
                    }
                    store.setValue("showMicPower", store.getBoolean(id + "-" + "showMicPower")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showCpuUtil", store.getBoolean(id + "-" + "showCpuUtil")); //$NON-NLS-1$ //$NON-NLS-2$
                    store.setValue("showDiskIo", store.getBoolean(id + "-" + "showDiskIo")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Monitor state 1 queries a dynamic window ending now; any other state uses the
                // static bounds.
                if (chartSetting.getMonitorState() == 1) {
                    getQueryData(1, nowTime, entity);
                } else {
                    getQueryData(3, nowTime, entity);
                }
                getPolicyHistory(nowTime, entity);
                getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        refreshQueryDataChartLines();
                        refreshPolicyHistoryChartLines(true);
                    }
                });
            } else if (type == 0) {
                if (entity == null || entity.getId() < 1) {
                    return;
                }
                // When the model reports collection off, type 0 first switches it on through the
                // commander, with null control and progress passed to the wait helper.
                if (!((DcmModel) dcmCommander.getDcmView().getModel()).getCollectionState()) {
                    nMViewWaitDcm.setControl(null);
                    nMViewWaitDcm.setProgress(null);
                    dcmCommander.setCollectionState(true, false);
                }
                getQueryData(1, nowTime, entity);
                getPolicyHistory(nowTime, entity);
                getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        refreshQueryDataChartLines();
                        refreshPolicyHistoryChartLines(true);
                    }
                });
            } else if (type == 6) {
                // Restyle only: series data stay, and policy colors are rebuilt only where the
                // view's RGB changed since the last rebuild.
                getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        refreshQueryDataChartLines();
                        refreshPolicyHistoryChartLines(false);
                    }
                });
            }

            // A cancel raised by any fetch is reported back through the same DcmResult object.
            if (threadCanceled) {
                result.canceled = true;
            }
        } catch (Exception e) {
            // Catches everything from the fetches and the syncExec blocks, including an interrupt
            // rethrown by getQueryData, and reports it under the server's name; the chart keeps
            // whatever state it had reached.
            Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
        }
    }
}
