/*
 * Builds and refreshes an Eclipse view that charts power, temperature and policy history for the
 * entity selected in the shared chart settings, drawing a JFreeChart inside an SWT composite.
 * createPartControl builds every TimeSeries, two large collections indexed by fixed series
 * positions and a four-dataset plot, then adds a trending-options action to the view's menu and
 * toolbar. Each call to update rebuilds the temperature tooltips, refills the series from the
 * buffered query rows and policy point arrays held by Application.getDcmBufferData(), and then
 * restyles series by index from the chart settings and the platform preference store. All changes
 * to series, axes and titles run inside Display.syncExec, so the calling thread waits for the UI
 * thread each time. Series positions are shared between initChart, getPolicyHistory and both
 * refresh methods, so reordering the addSeries calls shifts every index they use.
 */
package com.velvera.nmview.g2.views;

import com.intel.dcm.intf.wsdl.PtData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.dialogs.DcmChartTrendingOptionsTitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.jfreechart.TempNumberTickUnit;
import com.velvera.nmview.jfreechart.WattNumberTickUnit;
import com.velvera.nmview.setting.ChartSetting;
import com.velvera.nmview.views.DcmServerView;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * The workbench calls createPartControl once; update must come after it, because every renderer,
 * series, axis and tick unit it touches is created there.
 */
public class DcmMultiLineChartView extends ViewPart {

	/**
	 * Identifier string of this view part; any lookup of the view by id must use exactly this
	 * value.
	 */
	public static final String ID = "com.velvera.nmview.views.DcmMultiLineChartView";

	/**
	 * Icon for the trending-options action, resolved once when the class loads from a UI bundle
	 * key and attached to the action in makeActions.
	 */
	private static final ImageDescriptor TRENDING_OPTIONS_IMAGEDESCRIPTOR = IconProvider
			.getImageDescriptor(Application.UI.getString("DcmChartView.icon.trendingOptionsAction"));

	/**
	 * Chart whose title getQueryData sets to the selected entity's name and clears to an empty
	 * string when nothing is selected.
	 */
	private JFreeChart chart;

	/**
	 * Holds per-series paint, visibility, stroke, shape and tooltip settings keyed by positions in
	 * datasetPower: 0 to 34 for the fixed series and 35 upward for the policy segments appended by
	 * getPolicyHistory.
	 */
	private XYItemRenderer rendererPower;
	/**
	 * Renderer for plot dataset 0, the average power line drawn against the Avg Power axis.
	 */
	private XYItemRenderer rendererPower1;
	/**
	 * Renderer for plot dataset 2, the average CPU power line drawn against its own left-side
	 * axis.
	 */
	private XYItemRenderer rendererPower2;
	/**
	 * Renderer for plot dataset 3, the average memory power line drawn against its own left-side
	 * axis.
	 */
	private XYItemRenderer rendererPower3;
	/**
	 * Per-series settings keyed by positions in datasetTemp: 0 to 3 for the fixed temperature
	 * series, 4 upward for thermal trigger segments.
	 */
	private XYItemRenderer rendererTemp;
	/**
	 * Renderer for plot dataset 1, the average temperature line; its tooltip is set by update once
	 * the selected temperature unit is known.
	 */
	private XYItemRenderer rendererTemp1;

	/**
	 * Holds the 35 fixed series added in initChart, followed by policy segment series that
	 * getPolicyHistory appends on each refresh and trims back to policyHistoryPowerIndex before
	 * rebuilding.
	 */
	private TimeSeriesCollection datasetPower;
	/**
	 * Holds the four fixed temperature series, followed by thermal trigger segments at positions
	 * from policyHistoryThermalIndex upward.
	 */
	private TimeSeriesCollection datasetTemp;
	/**
	 * Fixed series filled point by point from query rows by setQueryData, cleared and capped by
	 * getQueryData; their order of addition to datasetPower fixes the renderer index used to style
	 * each one.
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
	private TimeSeries maxTemp;
	private TimeSeries avgTemp;
	private TimeSeries minTemp;
	/**
	 * Flat reference lines rebuilt by getPolicyHistory from the node's nameplate and derated
	 * strings; each holds at most two points, one at each end of the window.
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
	private TimeSeries instantaneousPower;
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
	 * One series per policy segment, since a negative point value in the source data ends a
	 * segment. Array lengths change with each refresh, and refreshPolicyHistoryChartLines uses
	 * them to find each segment's position in the datasets.
	 */
	private TimeSeries actualPowerPolicy[];
	private TimeSeries requestedPowerPolicy[];
	private TimeSeries thermalTriggerPolicy[];

	/**
	 * Time axis shared by all four plot datasets; getQueryData sets its fixed auto range according
	 * to the monitoring mode.
	 */
	private DateAxis domain;

	/**
	 * Shows series name, formatted time and the value rounded to a whole number with no unit; used
	 * for the CUPS, CPU utilisation and disk I/O series.
	 */
	private StandardXYToolTipGenerator standardXYToolTipGenerator;
	private StandardXYToolTipGenerator powerStandardXYToolTipGenerator;
	/**
	 * One generator per temperature unit symbol, built in update and indexed by the chart
	 * setting's unit index; it stays null until update has run.
	 */
	private StandardXYToolTipGenerator tempStandardXYToolTipGenerator[];
	private StandardXYToolTipGenerator percentageStandardXYToolTipGenerator;
	private StandardXYToolTipGenerator cfmStandardXYToolTipGenerator;

	/**
	 * Starting value for the cached colours below; both refresh methods compare a configured
	 * colour's RGB with its cache and only build a new AWT paint when they differ.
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
	private java.awt.Color blackAwtColor = new java.awt.Color(blackColor.getRed(), blackColor.getBlue(),
			blackColor.getGreen());
	/**
	 * AWT paints for the policy segments, reused for every segment of the same policy so all of
	 * them draw in one colour.
	 */
	private java.awt.Color actualPowerPolicyAwtColor = blackAwtColor;
	private java.awt.Color requestedPowerPolicyAwtColor = blackAwtColor;
	private java.awt.Color thermalTriggerPolicyAwtColor = blackAwtColor;

	/**
	 * Created in makeActions and shared by the view's pull-down menu and toolbar.
	 */
	private Action trendingOptionsAction;

	/**
	 * Equals the number of fixed series added to datasetPower in initChart (35), so the first
	 * policy segment lands right after observedMaxPduPower; adding or removing a fixed series
	 * means changing this value too.
	 */
	private int policyHistoryPowerIndex = 35;
	/**
	 * Number of fixed series in datasetTemp (four), and so the first position for thermal trigger
	 * segments.
	 */
	private int policyHistoryThermalIndex = 4;

	/**
	 * Stroke width for series whose DcmServerView highlight flag is set; other series get a null
	 * stroke, which falls back to the renderer's default.
	 */
	private float highlightLineWidth = 5f;

	/**
	 * Platform preference store read for the boolean keys that decide which series are visible.
	 */
	private IPreferenceStore store = PlatformUI.getPreferenceStore();

	/**
	 * Tick units of the two temperature axes, kept in fields so the unit symbol can be changed on
	 * each refresh without rebuilding the axes.
	 */
	private TempNumberTickUnit tempNumberTickUnit;
	private TempNumberTickUnit tempNumberTickUnit2;

	/**
	 * Adds the same action to both the pull-down menu and the toolbar; trendingOptionsAction must
	 * already exist, so this runs only after makeActions.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Builds the chart first, then the action, then the menus; swapping the last two would hand
	 * the menu and toolbar managers a null action.
	 */
	@Override
	public void createPartControl(Composite parent) {
		initChart(parent);
		makeActions();
		contributeToActionBars();
	}

	/**
	 * The pull-down menu holds only the trending-options entry.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(trendingOptionsAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(trendingOptionsAction);
	}

	/**
	 * Rebuilds the actual power, requested power and thermal trigger policy segments and the
	 * nameplate and derated reference lines for a window ending near nowTime. The window ends are
	 * aligned to a whole or half minute first, then each policy array from the buffer is split
	 * into segments on the UI thread. nowTime itself is changed in place by the alignment.
	 */
	private void getPolicyHistory(Calendar nowTime, final INode entity) throws InterruptedException {

		// With no selection only the appended policy series and the two reference lines are
		// removed; the fixed series are left for getQueryData to clear.
		if (entity == null) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// Removing at the same position repeatedly shifts later series down, so the
					// loop runs until only the fixed series remain.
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

		// Commander and chart settings come from the shared buffer; the refresh period is read
		// once so all three boundaries below follow the same rule.
		final DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();
		final ChartSetting chartSetting = Application.getDcmBufferData().getChartSetting();

		// Refresh period in seconds; a period that is not a multiple of 60 lets boundaries fall on
		// the half minute, otherwise they snap to the whole minute.
		final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();

		// startTime starts as the current clock and is overwritten in both branches below.
		final Calendar startTime = Calendar.getInstance();
		// endTime is the same Calendar object as nowTime, not a copy, so every change to one is
		// seen through the other, including in the caller's variable.
		final Calendar endTime = nowTime;

		// Align the start and end times of the policy range to half or full minutes
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Monitor state 1 is the dynamic mode: the window ends at nowTime and starts the
				// configured number of seconds earlier; any other state takes both ends from the
				// static start and end times in the settings.
				if (chartSetting.getMonitorState() == 1) {
					int seconds = nowTime.get(Calendar.SECOND);
					startTime.setTime(nowTime.getTime());
					// Calendar is lenient by default, so a negative millisecond field rolls the
					// time back. With a dynamic range of 3600 s the field becomes -3600000 and
					// startTime lands one hour before nowTime, less the milliseconds it held
					// before.
					startTime.set(Calendar.MILLISECOND, -chartSetting.getDynamicTimeRangeSeconds() * 1000);
					// Example with refreshSeconds 30: 12:00:47 becomes 12:00:30 and 12:00:12
					// becomes 12:00:00; with refreshSeconds 60 both become 12:00:00.
					if (seconds < 30) {
						nowTime.set(Calendar.SECOND, 0);
					} else {
						if (refreshSeconds % 60 != 0) {
							nowTime.set(Calendar.SECOND, 30);
						} else {
							nowTime.set(Calendar.SECOND, 0);
						}
					}
				} else {
					startTime.setTime(chartSetting.getStaticStartTime().getTime());
					// Because endTime aliases nowTime, the static end time also overwrites
					// nowTime.
					endTime.setTime(chartSetting.getStaticEndTime().getTime());
				}

				// Start boundary: seconds above 30 end at :00 of the same minute, since the later
				// set of the second field is the one that counts; 30 or less end at :30 when the
				// period is not a multiple of 60, else at :00.
				int seconds = startTime.get(Calendar.SECOND);
				if (seconds > 30) {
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

				// End boundary follows the rule used for nowTime; in dynamic mode it is applied to
				// the same already-aligned object and leaves it unchanged, because :00 stays :00
				// and :30 only occurs when the period is not a multiple of 60.
				seconds = endTime.get(Calendar.SECOND);
				if (seconds < 30) {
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

		// Each policy array must be present; a missing one ends the method before the second UI
		// step, so segments from the previous refresh are not removed.
		final PtData actualPower[] = Application.getDcmBufferData().getActualPower();
		if (actualPower == null) {
			return;
		}

		final PtData requestedPower[] = Application.getDcmBufferData().getRequestedPower();
		if (requestedPower == null) {
			return;
		}

		final PtData thermalTrigger[] = Application.getDcmBufferData().getThermalTrigger();
		if (thermalTrigger == null) {
			return;
		}

		// A negative value ends a policy segment; each segment becomes its own series
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Working state shared by the three passes below and reset between them: size is
				// the segment count, value the last point value (-1 while in a gap), index the
				// next free array slot, and maxItemCount the points written to the current
				// segment.
				int size = 0;
				int value = -1;
				int index = 0;
				int length = 0;
				TimeSeries timeSeries = null;
				int maxItemCount = 0;

				// Old segments are dropped before new ones are appended, so the positions
				// refreshPolicyHistoryChartLines computes from the array lengths line up with the
				// dataset.
				while (datasetPower.getSeriesCount() > policyHistoryPowerIndex) {
					datasetPower.removeSeries(policyHistoryPowerIndex);
				}

				while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex) {
					datasetTemp.removeSeries(policyHistoryThermalIndex);
				}

				nameplatePower.clear();
				deratedPower.clear();

				// -1 means no actual power value has been seen; each non-negative value met below
				// replaces it.
				dcmCommander.getDcmView().setDcmLastActualPower(value);

				// Segment count: one per negative value, minus one when the first value is
				// negative because nothing precedes it, plus one when the last value is
				// non-negative because that segment is still open. Example: [50, 60, -1, 70, 80]
				// gives 1 - 0 + 1 = 2. Reading [0] and [length - 1] requires at least one element.
				if (actualPower != null) {
					length = actualPower.length;
					for (PtData ptData : actualPower) {
						if (ptData.getValue() < 0) {
							size++;
						}
					}

					if (actualPower[0].getValue() < 0) {
						size--;
					}

					if (actualPower[length - 1].getValue() >= 0) {
						size++;
					}

					if (size != 0) {
						// A non-negative first value opens the first segment with its own point; a
						// negative first value opens an empty first segment that the next
						// non-negative value starts.
						if (actualPower[0].getValue() >= 0) {
							actualPowerPolicy = new TimeSeries[size];
							// Each segment is both stored in the array slot and appended to
							// datasetPower, so array order and dataset order match.
							actualPowerPolicy[0] = timeSeries = new TimeSeries("Actual Power Policy");
							datasetPower.addSeries(timeSeries);
							FixedMillisecond fixedMillisecond = new FixedMillisecond(
									actualPower[0].getTime().toGregorianCalendar().getTime());
							value = actualPower[0].getValue();
							timeSeries.add(fixedMillisecond, value);
							++index;
							++maxItemCount;
							// Records the first value as the last seen actual power; each later
							// non-negative value overwrites it.
							dcmCommander.getDcmView().setDcmLastActualPower(actualPower[0].getValue());
						} else if (actualPower[0].getValue() < 0) {
							actualPowerPolicy = new TimeSeries[size];
							actualPowerPolicy[0] = timeSeries = new TimeSeries("Actual Power Policy");
							datasetPower.addSeries(timeSeries);
							++index;
						}
					}

					// Trace for [50, 60, -1, 70, 80] at times t0 to t4: segment 0 gets t0=50,
					// t1-1ms=50, t1=60 and the closing t2=60; segment 1 gets t3=70, t4-1ms=70,
					// t4=80 and then endTime=80 after the loop.
					for (int i = 1; i < length; ++i) {
						PtData ptData = actualPower[i];
						FixedMillisecond fixedMillisecond = new FixedMillisecond(
								ptData.getTime().toGregorianCalendar().getTime());
						++maxItemCount;

						// A negative value closes the segment by repeating the last value at this
						// time, then caps the segment at the points it already holds so the count
						// matches what was written.
						if (ptData.getValue() < 0) {
							timeSeries.add(fixedMillisecond, value);
							timeSeries.setMaximumItemCount(maxItemCount);
							maxItemCount = 1;

							// When the negative value is the last element no empty trailing
							// segment is opened, which is why the size count does not add one for
							// it.
							if (i + 1 != length) {
								timeSeries = actualPowerPolicy[index] = new TimeSeries("Actual Power Policy");
								datasetPower.addSeries(timeSeries);
								++index;
							}

							// value becomes negative, so the next non-negative point starts a
							// segment without a step point.
							value = ptData.getValue();
						} else {
							// Adding the previous value one millisecond before the new sample
							// draws a vertical step instead of a slope; it is skipped after a gap
							// and also when the previous value is 0.
							if (value > 0) {
								Date preDate = fixedMillisecond.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
								timeSeries.add(preFixedMillisecond, value);
								++maxItemCount;
							}
							value = ptData.getValue();
							timeSeries.add(fixedMillisecond, value);
							dcmCommander.getDcmView().setDcmLastActualPower(value);
						}
					}

					// An open last segment is extended flat to endTime so the line reaches the
					// aligned right edge of the window.
					if (actualPower[length - 1].getValue() >= 0) {
						FixedMillisecond fixedMillisecond = new FixedMillisecond(endTime.getTime());
						timeSeries.add(fixedMillisecond, value);
						++maxItemCount;
						timeSeries.setMaximumItemCount(maxItemCount);
					}
				}

				// Same segmentation for requested power, appended to datasetPower after the actual
				// power segments.
				size = 0;
				index = 0;
				length = 0;
				timeSeries = null;
				maxItemCount = 0;
				value = -1;
				// Reset to -1 so an empty or gap-only requested power history reports no last
				// value.
				dcmCommander.getDcmView().setDcmLastRequestedPower(value);

				if (requestedPower != null) {
					length = requestedPower.length;
					for (PtData ptData : requestedPower) {
						if (ptData.getValue() < 0) {
							size++;
						}
					}

					if (requestedPower[0].getValue() < 0) {
						size--;
					}

					if (requestedPower[length - 1].getValue() >= 0) {
						size++;
					}

					if (size != 0) {
						if (requestedPower[0].getValue() >= 0) {
							requestedPowerPolicy = new TimeSeries[size];
							requestedPowerPolicy[0] = timeSeries = new TimeSeries("Requested Power Policy");
							datasetPower.addSeries(timeSeries);
							FixedMillisecond fixedMillisecond = new FixedMillisecond(
									requestedPower[0].getTime().toGregorianCalendar().getTime());
							value = requestedPower[0].getValue();
							timeSeries.add(fixedMillisecond, value);
							++index;
							++maxItemCount;
							dcmCommander.getDcmView().setDcmLastRequestedPower(requestedPower[0].getValue());
						} else if (requestedPower[0].getValue() < 0) {
							requestedPowerPolicy = new TimeSeries[size];
							requestedPowerPolicy[0] = timeSeries = new TimeSeries("Requested Power Policy");
							datasetPower.addSeries(timeSeries);
							++index;
						}
					}

					for (int i = 1; i < length; ++i) {
						PtData ptData = requestedPower[i];
						FixedMillisecond fixedMillisecond = new FixedMillisecond(
								ptData.getTime().toGregorianCalendar().getTime());
						++maxItemCount;

						if (ptData.getValue() < 0) {
							timeSeries.add(fixedMillisecond, value);
							timeSeries.setMaximumItemCount(maxItemCount);
							maxItemCount = 1;
							if (i + 1 != length) {
								timeSeries = requestedPowerPolicy[index] = new TimeSeries("Requested Power Policy");
								datasetPower.addSeries(timeSeries);
								++index;
							}

							value = ptData.getValue();
						} else {
							if (value > 0) {
								Date preDate = fixedMillisecond.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
								timeSeries.add(preFixedMillisecond, value);
								++maxItemCount;
							}
							value = ptData.getValue();
							timeSeries.add(fixedMillisecond, value);
							dcmCommander.getDcmView().setDcmLastRequestedPower(value);
						}
					}

					if (requestedPower[length - 1].getValue() >= 0) {
						FixedMillisecond fixedMillisecond = new FixedMillisecond(endTime.getTime());
						timeSeries.add(fixedMillisecond, value);
						++maxItemCount;
						timeSeries.setMaximumItemCount(maxItemCount);
					}
				}

				// Thermal trigger segments go to datasetTemp, starting at
				// policyHistoryThermalIndex, with the same segment rules as the power policies.
				size = 0;
				index = 0;
				length = 0;
				timeSeries = null;
				maxItemCount = 0;
				value = -1;
				// Reset to -1 before the thermal pass, as for the two power policies.
				dcmCommander.getDcmView().setDcmLastThermalTrigger(value);

				if (thermalTrigger != null) {
					length = thermalTrigger.length;
					for (PtData ptData : thermalTrigger) {
						if (ptData.getValue() < 0) {
							size++;
						}
					}

					if (thermalTrigger[0].getValue() < 0) {
						size--;
					}

					if (thermalTrigger[length - 1].getValue() >= 0) {
						size++;
					}

					if (size != 0) {
						if (thermalTrigger[0].getValue() >= 0) {
							thermalTriggerPolicy = new TimeSeries[size];
							thermalTriggerPolicy[0] = timeSeries = new TimeSeries("Thermal Trigger Policy");
							datasetTemp.addSeries(timeSeries);
							FixedMillisecond fixedMillisecond = new FixedMillisecond(
									thermalTrigger[0].getTime().toGregorianCalendar().getTime());
							value = thermalTrigger[0].getValue();
							timeSeries.add(fixedMillisecond, value);
							++index;
							++maxItemCount;
							dcmCommander.getDcmView().setDcmLastThermalTrigger(thermalTrigger[0].getValue());
						} else if (thermalTrigger[0].getValue() < 0) {
							thermalTriggerPolicy = new TimeSeries[size];
							thermalTriggerPolicy[0] = timeSeries = new TimeSeries("Thermal Trigger Policy");
							datasetTemp.addSeries(timeSeries);
							++index;
						}
					}

					for (int i = 1; i < length; ++i) {
						PtData ptData = thermalTrigger[i];
						FixedMillisecond fixedMillisecond = new FixedMillisecond(
								ptData.getTime().toGregorianCalendar().getTime());
						++maxItemCount;

						if (ptData.getValue() < 0) {
							timeSeries.add(fixedMillisecond, value);
							timeSeries.setMaximumItemCount(maxItemCount);
							maxItemCount = 1;
							if (i + 1 != length) {
								timeSeries = thermalTriggerPolicy[index] = new TimeSeries("Thermal Trigger Policy");
								datasetTemp.addSeries(timeSeries);
								++index;
							}

							value = ptData.getValue();
						} else {
							if (value > 0) {
								Date preDate = fixedMillisecond.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
								timeSeries.add(preFixedMillisecond, value);
								++maxItemCount;
							}
							value = ptData.getValue();
							timeSeries.add(fixedMillisecond, value);
							dcmCommander.getDcmView().setDcmLastThermalTrigger(value);
						}
					}

					if (thermalTrigger[length - 1].getValue() >= 0) {
						FixedMillisecond fixedMillisecond = new FixedMillisecond(endTime.getTime());
						timeSeries.add(fixedMillisecond, value);
						++maxItemCount;
						timeSeries.setMaximumItemCount(maxItemCount);
					}
				}

				// Reference lines are drawn only for DcmNode entities; the strings must hold plain
				// integers or parseInt throws NumberFormatException, while null or empty strings
				// give -1 and no line.
				if (entity instanceof DcmNode) {
					DcmNode dcmNode = (DcmNode) entity;

					String namePlatePwrS = dcmNode.getNamePlatePwr();
					String deratedPwrS = dcmNode.getDeratedPwr();

					int namePlatePwr = (namePlatePwrS != null && !namePlatePwrS.isEmpty())
							? Integer.parseInt(namePlatePwrS)
							: -1;

					int deratedPwr = (deratedPwrS != null && !deratedPwrS.isEmpty()) ? Integer.parseInt(deratedPwrS)
							: -1;

					// Two points, at window start and end, make a flat line; when both ends are
					// the same millisecond only one point is added, because a TimeSeries rejects a
					// second point for the same period.
					nameplatePower.setMaximumItemCount(2);
					deratedPower.setMaximumItemCount(2);

					// startTime.getTime().getTime() is the window start in milliseconds since the
					// epoch.
					FixedMillisecond fixedMillisecond = new FixedMillisecond(startTime.getTime().getTime());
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
	 * Reloads every fixed series from the buffered query rows for the given entity. Type 1 is the
	 * dynamic window and type 3 the static one; they differ only in how the domain range is set,
	 * and any other type changes nothing after the null check. A null entity clears all fixed
	 * series and the title.
	 */
	private void getQueryData(int type, final INode entity) {

		// Nameplate and derated lines are not cleared here; getPolicyHistory clears them.
		if (entity == null) {
			Display.getDefault().syncExec(new Runnable() {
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

					// An empty title leaves the chart untitled while nothing is selected.
					chart.setTitle("");
				}
			});

			return;
		}

		final DcmBufferData dcmBufferData = Application.getDcmBufferData();
		final ChartSetting chartSetting = dcmBufferData.getChartSetting();

		// Type 1 shows a sliding window whose width comes from the dynamic range in seconds; type
		// 3 uses a fixed width stored in the settings.
		if (type == 1) {

			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					chart.setTitle(entity.getName());

					// A dynamic range of 0 means no fixed window: a negative fixed range together
					// with auto range lets the axis follow the data.
					if (chartSetting.getDynamicTimeRangeSeconds() == 0) {
						domain.setFixedAutoRange(-1d);
						domain.setAutoRange(true);
					} else {
						// A date axis works in milliseconds. 30000, i.e. 30 s, is taken off the
						// configured value once it is converted to milliseconds.
						domain.setFixedAutoRange(chartSetting.getDynamicTimeRangeSeconds() * 1000L - 30000);
					}
				}
			});
		} else if (type == 3) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// Title and range are set in two separate UI calls, both before the series are
					// cleared and refilled.
					chart.setTitle(entity.getName());
				}
			});

			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// Static mode takes its fixed width from the chart settings as stored, with no
					// conversion.
					domain.setFixedAutoRange(dcmBufferData.getChartSetting().getDomainFixedAutoRange());
				}
			});
		}

		if (type == 1 || type == 3) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// All fixed series are emptied before refilling, so points from a previously
					// selected entity never mix with the new rows.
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

			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// Each series is capped at the number of query rows plus one; a TimeSeries
					// over its cap drops its oldest item. Example: 120 rows give a cap of 121.
					int itemCount = dcmBufferData.getQueryData().size();
					maxPower.setMaximumItemCount(itemCount + 1);
					avgPower.setMaximumItemCount(itemCount + 1);
					minPower.setMaximumItemCount(itemCount + 1);
					// CPU and memory series are capped only for DcmNode entities, the same case in
					// which setQueryData fills them.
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
					// PDU series are capped for non-node entities, nodes without a device type,
					// and PDU nodes, the same cases in which setQueryData fills them.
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

					// Rows are added in list order; each series keeps its points sorted by time,
					// and two rows with the same time would make add throw.
					for (DcmQueryData data : dcmBufferData.getQueryData()) {
						setQueryData(entity, data);
					}
				}
			});
		}
	}

	/**
	 * Creates all series, the two indexed collections, the axes, renderers and plot, and embeds
	 * the chart in an AWT frame under parent. The order of the addSeries calls fixes the positions
	 * used by refreshQueryDataChartLines and by policyHistoryPowerIndex.
	 */
	private void initChart(Composite parent) {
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

		// Positions 0 to 34 in this order are the renderer indexes used in
		// refreshQueryDataChartLines: for example cpuUsed is 19, airflow 28 and
		// observedMaxPduPower 34.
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

		// Positions 0 to 3: max, average and min inlet temperature, then average outlet
		// temperature.
		datasetTemp = new TimeSeriesCollection();
		datasetTemp.addSeries(maxTemp);
		datasetTemp.addSeries(avgTemp);
		datasetTemp.addSeries(minTemp);
		datasetTemp.addSeries(avgOutletTemperature);

		// One date axis is shared by every dataset of the plot.
		domain = new DateAxis("Time");
		domain.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		domain.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		// Zero margins let the first and last points touch the plot edges.
		domain.setAutoRange(true);
		domain.setLowerMargin(0);
		domain.setUpperMargin(0);
		domain.setTickLabelsVisible(true);

		NumberAxis rangePower = new NumberAxis("Power");
		rangePower.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangePower.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		rangePower.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangePower.setTickUnit(new WattNumberTickUnit(1));

		NumberAxis rangeTemp = new NumberAxis("Temperature");
		rangeTemp.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangeTemp.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		rangeTemp.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// The temperature tick unit is stored in a field so its unit symbol can follow the
		// selected temperature unit later.
		rangeTemp.setTickUnit(tempNumberTickUnit = new TempNumberTickUnit(1));

		// Lines with a shape drawn at each point; the second flag turns shapes on.
		rendererPower = new XYLineAndShapeRenderer(true, true);

		// Tooltip pattern: {0} is the series name, {1} the time formatted by
		// Application.DATE_FORMAT, {2} the value with DecimalFormat "0", so 231.6 shows as 232
		// and, for the power generator, as 232 Watt.
		standardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2}", Application.DATE_FORMAT,
				new DecimalFormat("0"));
		powerStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} Watt", Application.DATE_FORMAT,
				new DecimalFormat("0"));
		percentageStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} %",
				Application.DATE_FORMAT, new DecimalFormat("0"));
		cfmStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} CFM", Application.DATE_FORMAT,
				new DecimalFormat("0"));

		// Every fixed power position gets the Watt tooltip first; refreshQueryDataChartLines later
		// replaces it for the percentage, CFM and unitless series.
		for (int i = 0; i < policyHistoryPowerIndex; ++i) {
			rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
		}

		rendererTemp = new XYLineAndShapeRenderer(true, true);

		// These one-series collections share the series objects with datasetPower and datasetTemp,
		// so points added by setQueryData appear in both without copying.
		TimeSeriesCollection datasetPower1 = new TimeSeriesCollection();
		datasetPower1.addSeries(avgPower);
		TimeSeriesCollection datasetPower2 = new TimeSeriesCollection();
		datasetPower2.addSeries(avgCpuPower);
		TimeSeriesCollection datasetPower3 = new TimeSeriesCollection();
		datasetPower3.addSeries(avgMemPower);
		TimeSeriesCollection datasetTemp1 = new TimeSeriesCollection();
		datasetTemp1.addSeries(avgTemp);

		NumberAxis rangePower1 = new NumberAxis("Avg Power");
		rangePower1.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangePower1.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		// Axis label colour equals the paint of the matching renderer below, so each line can be
		// read against its own axis.
		rangePower1.setLabelPaint(new java.awt.Color(100, 10, 100));
		rangePower1.setTickLabelPaint(new java.awt.Color(100, 10, 100));
		rangePower1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangePower1.setTickUnit(new WattNumberTickUnit(1));

		NumberAxis rangePower2 = new NumberAxis("Avg CPU Power");
		rangePower2.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangePower2.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		rangePower2.setLabelPaint(new java.awt.Color(200, 10, 200));
		rangePower2.setTickLabelPaint(new java.awt.Color(200, 10, 200));
		rangePower2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangePower2.setTickUnit(new WattNumberTickUnit(1));

		NumberAxis rangePower3 = new NumberAxis("Avg Memory Power");
		rangePower3.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangePower3.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		rangePower3.setLabelPaint(new java.awt.Color(100, 100, 10));
		rangePower3.setTickLabelPaint(new java.awt.Color(100, 100, 10));
		rangePower3.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangePower3.setTickUnit(new WattNumberTickUnit(1));

		NumberAxis rangeTemp1 = new NumberAxis("Avg Temperature");
		rangeTemp1.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangeTemp1.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		rangeTemp1.setLabelPaint(new java.awt.Color(10, 10, 200));
		rangeTemp1.setTickLabelPaint(new java.awt.Color(10, 10, 200));
		rangeTemp1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeTemp1.setTickUnit(tempNumberTickUnit2 = new TempNumberTickUnit(1));

		// Each secondary renderer styles series 0 of its one-series dataset, with the same RGB as
		// its axis labels.
		rendererPower1 = new XYLineAndShapeRenderer(true, true);
		rendererPower1.setSeriesToolTipGenerator(0, powerStandardXYToolTipGenerator);
		rendererPower1.setSeriesPaint(0, new java.awt.Color(100, 10, 100));

		rendererPower2 = new XYLineAndShapeRenderer(true, true);
		rendererPower2.setSeriesToolTipGenerator(0, powerStandardXYToolTipGenerator);
		rendererPower2.setSeriesPaint(0, new java.awt.Color(200, 10, 200));

		rendererPower3 = new XYLineAndShapeRenderer(true, true);
		rendererPower3.setSeriesToolTipGenerator(0, powerStandardXYToolTipGenerator);
		rendererPower3.setSeriesPaint(0, new java.awt.Color(100, 100, 10));

		// No tooltip is set here; update sets it once the temperature unit is known.
		rendererTemp1 = new XYLineAndShapeRenderer(true, true);
		rendererTemp1.setSeriesPaint(0, new java.awt.Color(10, 10, 200));

		// Dataset 0 uses the shared domain axis and the Avg Power axis; datasets 1 to 3 are each
		// mapped to the range axis of the same index, with 2 and 3 placed on the bottom-or-left
		// side.
		XYPlot plot = new XYPlot(datasetPower1, domain, rangePower1, rendererPower1);
		// Both axes can be panned; mouse-wheel zoom is switched on at the panel below.
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
		plot.setRangeAxis(1, rangeTemp1);
		plot.setDataset(1, datasetTemp1);
		plot.setRenderer(1, rendererTemp1);
		plot.mapDatasetToRangeAxis(1, 1);

		plot.setRangeAxis(2, rangePower2);
		plot.setDataset(2, datasetPower2);
		plot.setRenderer(2, rendererPower2);
		plot.mapDatasetToRangeAxis(2, 2);
		plot.setRangeAxisLocation(2, AxisLocation.BOTTOM_OR_LEFT);

		plot.setRangeAxis(3, rangePower3);
		plot.setDataset(3, datasetPower3);
		plot.setRenderer(3, rendererPower3);
		plot.mapDatasetToRangeAxis(3, 3);
		plot.setRangeAxisLocation(3, AxisLocation.BOTTOM_OR_LEFT);

		// Title starts empty and is set to the entity name on update; the legend created by this
		// constructor is removed right after.
		chart = new JFreeChart("", new Font("Tahoma", Font.BOLD, 24), plot, true);
		chart.removeLegend();
		chart.setAntiAlias(true);

		// Crosshairs start at NaN, meaning no value; the mouse listener below moves them.
		final CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
		final Crosshair xCrosshair = new Crosshair(Double.NaN, java.awt.Color.GRAY, new BasicStroke(0f));
		xCrosshair.setLabelVisible(true);
		final Crosshair yCrosshair = new Crosshair(Double.NaN, java.awt.Color.GRAY, new BasicStroke(0f));
		yCrosshair.setLabelVisible(true);
		crosshairOverlay.addDomainCrosshair(xCrosshair);
		crosshairOverlay.addRangeCrosshair(yCrosshair);

		// ChartPanel is the Swing component that draws the chart and passes mouse events to the
		// listener.
		final ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setMouseWheelEnabled(true);
		chartPanel.setRequestFocusEnabled(true);
		chartPanel.addChartMouseListener(new ChartMouseListener() {
			// Clicks are ignored; only movement updates the crosshairs.
			public void chartMouseClicked(ChartMouseEvent clickEvent) {

			}

			// Converts the mouse x pixel to a time on the domain axis, then looks up the y of
			// series 0 in dataset 0, the average power line, at that time.
			public void chartMouseMoved(ChartMouseEvent event) {
				Rectangle2D dataArea = chartPanel.getScreenDataArea();
				JFreeChart chart = event.getChart();
				XYPlot plot = (XYPlot) chart.getPlot();
				ValueAxis xAxis = plot.getDomainAxis();
				double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
				double y = DatasetUtilities.findYValue(plot.getDataset(), 0, x);
				xCrosshair.setValue(x);
				yCrosshair.setValue(y);
			}

		});

		// Embed the AWT chart panel in the SWT view
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED; the chart panel lives
		// inside the AWT frame it returns.
		Frame frame = SWT_AWT.new_Frame(swtAwtComponent);
		frame.add(chartPanel);
	}

	/**
	 * Builds the action that opens the trending options dialog on the view's shell; create builds
	 * the dialog's controls before open shows it.
	 */
	private void makeActions() {
		trendingOptionsAction = new Action(Application.MESSAGES.getString("DcmChartView.action.trendingOptions")) {
			@Override
			public void run() {
				DcmChartTrendingOptionsTitleAreaDialog dcmChartTrendingOptionsTitleAreaDialog = new DcmChartTrendingOptionsTitleAreaDialog(
						DcmMultiLineChartView.this.getViewSite().getShell());
				dcmChartTrendingOptionsTitleAreaDialog.create();
				dcmChartTrendingOptionsTitleAreaDialog.open();
			}
		};
		trendingOptionsAction.setImageDescriptor(TRENDING_OPTIONS_IMAGEDESCRIPTOR);
	}

	/**
	 * Styles the policy segment series by position: actual power from policyHistoryPowerIndex,
	 * requested power right after, thermal triggers from policyHistoryThermalIndex. Example: 2
	 * actual and 3 requested segments take power positions 35 to 36 and 37 to 39. init true
	 * rebuilds the AWT colours unconditionally; false rebuilds only when the RGB differs from the
	 * cached SWT colour.
	 */
	private void refreshPolicyHistoryChartLines(boolean init) {
		ChartSetting chartSetting = Application.getDcmBufferData().getChartSetting();
		int powerIndex = policyHistoryPowerIndex;
		int thermalIndex = policyHistoryThermalIndex;
		Color color;
		int length = 0;

		// A null array means no segments have been built for that policy yet, so its block is
		// skipped.
		if (actualPowerPolicy != null) {
			color = chartSetting.actualPowerPolicyColor;
			// length is the exclusive end position of this policy's segments in datasetPower.
			length = powerIndex + actualPowerPolicy.length;
			if (init) {
				actualPowerPolicyAwtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
			} else {
				// Outside init the paint changes only if the configured RGB differs from the
				// cached SWT colour, which is then replaced.
				if (color.getRed() != actualPowerPolicySwtColor.getRed()
						|| color.getGreen() != actualPowerPolicySwtColor.getGreen()
						|| color.getBlue() != actualPowerPolicySwtColor.getBlue()) {
					actualPowerPolicySwtColor = color;
					actualPowerPolicyAwtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
				}
			}

			for (int i = powerIndex; i < length; ++i) {
				rendererPower.setSeriesPaint(i, actualPowerPolicyAwtColor);
				// Visibility of every segment of one policy comes from a single preference.
				rendererPower.setSeriesVisible(i, store.getBoolean("showActualPowerPolicy"));
				rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
				// Each later segment copies the shape of the one before, so all segments of one
				// policy share the first segment's shape.
				if (i > powerIndex) {
					rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i - 1));
				}
			}

			// The requested power block starts right after the last actual power segment.
			powerIndex = length;
		}

		if (requestedPowerPolicy != null) {
			// powerIndex carries on from the actual power block, or stays at
			// policyHistoryPowerIndex when that block was skipped.
			color = chartSetting.requestedPowerPolicyColor;
			length = powerIndex + requestedPowerPolicy.length;
			if (init) {
				requestedPowerPolicyAwtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
			} else {
				if (color.getRed() != requestedPowerPolicySwtColor.getRed()
						|| color.getGreen() != requestedPowerPolicySwtColor.getGreen()
						|| color.getBlue() != requestedPowerPolicySwtColor.getBlue()) {
					requestedPowerPolicySwtColor = color;
					requestedPowerPolicyAwtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
				}
			}

			for (int i = powerIndex; i < length; ++i) {
				rendererPower.setSeriesPaint(i, requestedPowerPolicyAwtColor);
				rendererPower.setSeriesVisible(i, store.getBoolean("showRequestedPowerPolicy"));
				rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
				if (i > powerIndex) {
					rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i - 1));
				}
			}

			powerIndex = length;
		}

		if (thermalTriggerPolicy != null) {
			color = chartSetting.thermalTriggerPolicyColor;
			// Thermal segments use their own base position in datasetTemp.
			length = thermalIndex + thermalTriggerPolicy.length;
			if (init) {
				thermalTriggerPolicyAwtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
			} else {
				if (color.getRed() != thermalTriggerPolicySwtColor.getRed()
						|| color.getGreen() != thermalTriggerPolicySwtColor.getGreen()
						|| color.getBlue() != thermalTriggerPolicySwtColor.getBlue()) {
					thermalTriggerPolicySwtColor = color;
					thermalTriggerPolicyAwtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
				}
			}

			for (int i = thermalIndex; i < length; ++i) {
				rendererTemp.setSeriesPaint(i, thermalTriggerPolicyAwtColor);
				rendererTemp.setSeriesVisible(i, store.getBoolean("showThermalTriggerPolicy"));
				// The tooltip follows the selected temperature unit index;
				// tempStandardXYToolTipGenerator must already have been built by update.
				rendererTemp.setSeriesToolTipGenerator(i,
						tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);
				// Both temperature tick units receive the selected unit symbol here too, once per
				// segment.
				tempNumberTickUnit.setUnit(ChartSetting.temperatureUnitsSymbol[chartSetting.getTemparetureUnitsIndex()]);
				tempNumberTickUnit2.setUnit(ChartSetting.temperatureUnitsSymbol[chartSetting.getTemparetureUnitsIndex()]);
				if (i > thermalIndex) {
					rendererTemp.setSeriesShape(i, rendererTemp.getSeriesShape(i - 1));
				}
			}

			thermalIndex = length;
		}

	}

	/**
	 * Applies the configured colour, preference-driven visibility, highlight stroke and tooltip to
	 * each fixed series by its position in datasetPower or datasetTemp. A new AWT paint is built
	 * only when the RGB differs from the cached SWT colour, so a configured colour equal to the
	 * starting black sets no paint and the renderer keeps its own default.
	 */
	private void refreshQueryDataChartLines() {
		ChartSetting chartSetting = Application.getDcmBufferData().getChartSetting();

		Color color;

		// Example: a configured RGB (255, 0, 0) differs from the cached black in red, so the cache
		// becomes that colour and series 0 gets a new red paint; a later refresh with the same
		// colour builds nothing.
		color = chartSetting.maxPowerColor;
		if (color.getRed() != maxPowerSwtColor.getRed() || color.getGreen() != maxPowerSwtColor.getGreen()
				|| color.getBlue() != maxPowerSwtColor.getBlue()) {
			maxPowerSwtColor = color;
			rendererPower.setSeriesPaint(0, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		// Visibility comes from boolean preference keys; a key with no stored or default value
		// reads as false and hides the series.
		rendererPower.setSeriesVisible(0, store.getBoolean("showMaxPower"));
		// A set highlight flag widens the line to highlightLineWidth; null restores the renderer's
		// default stroke.
		if (DcmServerView.HIGHLIGHT_MAX_POWER) {
			rendererPower.setSeriesStroke(0, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(0, null);
		}

		color = chartSetting.avgPowerColor;
		if (color.getRed() != avgPowerSwtColor.getRed() || color.getGreen() != avgPowerSwtColor.getGreen()
				|| color.getBlue() != avgPowerSwtColor.getBlue()) {
			avgPowerSwtColor = color;
			rendererPower.setSeriesPaint(1, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(1, store.getBoolean("showAvgPower"));
		if (DcmServerView.HIGHLIGHT_AVG_POWER) {
			rendererPower.setSeriesStroke(1, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(1, null);
		}

		color = chartSetting.minPowerColor;
		if (color.getRed() != minPowerSwtColor.getRed() || color.getGreen() != minPowerSwtColor.getGreen()
				|| color.getBlue() != minPowerSwtColor.getBlue()) {
			minPowerSwtColor = color;
			rendererPower.setSeriesPaint(2, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(2, store.getBoolean("showMinPower"));
		if (DcmServerView.HIGHLIGHT_MIN_POWER) {
			rendererPower.setSeriesStroke(2, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(2, null);
		}

		color = chartSetting.maxCpuPowerColor;
		if (color.getRed() != maxCpuPowerSwtColor.getRed() || color.getGreen() != maxCpuPowerSwtColor.getGreen()
				|| color.getBlue() != maxCpuPowerSwtColor.getBlue()) {
			maxCpuPowerSwtColor = color;
			rendererPower.setSeriesPaint(3, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(3, store.getBoolean("showMaxCpuPower"));
		if (DcmServerView.HIGHLIGHT_MAX_CPU_POWER) {
			rendererPower.setSeriesStroke(3, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(3, null);
		}

		color = chartSetting.avgCpuPowerColor;
		if (color.getRed() != avgCpuPowerSwtColor.getRed() || color.getGreen() != avgCpuPowerSwtColor.getGreen()
				|| color.getBlue() != avgCpuPowerSwtColor.getBlue()) {
			avgCpuPowerSwtColor = color;
			rendererPower.setSeriesPaint(4, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(4, store.getBoolean("showAvgCpuPower"));
		if (DcmServerView.HIGHLIGHT_AVG_CPU_POWER) {
			rendererPower.setSeriesStroke(4, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(4, null);
		}

		color = chartSetting.minCpuPowerColor;
		if (color.getRed() != minCpuPowerSwtColor.getRed() || color.getGreen() != minCpuPowerSwtColor.getGreen()
				|| color.getBlue() != minCpuPowerSwtColor.getBlue()) {
			minCpuPowerSwtColor = color;
			rendererPower.setSeriesPaint(5, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(5, store.getBoolean("showMinCpuPower"));
		if (DcmServerView.HIGHLIGHT_MIN_CPU_POWER) {
			rendererPower.setSeriesStroke(5, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(5, null);
		}

		color = chartSetting.maxMemPowerColor;
		if (color.getRed() != maxMemPowerSwtColor.getRed() || color.getGreen() != maxMemPowerSwtColor.getGreen()
				|| color.getBlue() != maxMemPowerSwtColor.getBlue()) {
			maxMemPowerSwtColor = color;
			rendererPower.setSeriesPaint(6, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(6, store.getBoolean("showMaxMemPower"));
		if (DcmServerView.HIGHLIGHT_MAX_MEM_POWER) {
			rendererPower.setSeriesStroke(6, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(6, null);
		}

		color = chartSetting.avgMemPowerColor;
		if (color.getRed() != avgMemPowerSwtColor.getRed() || color.getGreen() != avgMemPowerSwtColor.getGreen()
				|| color.getBlue() != avgMemPowerSwtColor.getBlue()) {
			avgMemPowerSwtColor = color;
			rendererPower.setSeriesPaint(7, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(7, store.getBoolean("showAvgMemPower"));
		if (DcmServerView.HIGHLIGHT_AVG_MEM_POWER) {
			rendererPower.setSeriesStroke(7, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(7, null);
		}

		color = chartSetting.minMemPowerColor;
		if (color.getRed() != minMemPowerSwtColor.getRed() || color.getGreen() != minMemPowerSwtColor.getGreen()
				|| color.getBlue() != minMemPowerSwtColor.getBlue()) {
			minMemPowerSwtColor = color;
			rendererPower.setSeriesPaint(8, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(8, store.getBoolean("showMinMemPower"));
		if (DcmServerView.HIGHLIGHT_MIN_MEM_POWER) {
			rendererPower.setSeriesStroke(8, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(8, null);
		}

		color = chartSetting.maxAvgPowerColor;
		if (color.getRed() != maxAvgPowerSwtColor.getRed() || color.getGreen() != maxAvgPowerSwtColor.getGreen()
				|| color.getBlue() != maxAvgPowerSwtColor.getBlue()) {
			maxAvgPowerSwtColor = color;
			rendererPower.setSeriesPaint(9, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(9, store.getBoolean("showMaxAvgPower"));
		if (DcmServerView.HIGHLIGHT_MAX_AVG_POWER) {
			rendererPower.setSeriesStroke(9, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(9, null);
		}

		color = chartSetting.totalMaxPowerColor;
		if (color.getRed() != totalMaxPowerSwtColor.getRed() || color.getGreen() != totalMaxPowerSwtColor.getGreen()
				|| color.getBlue() != totalMaxPowerSwtColor.getBlue()) {
			totalMaxPowerSwtColor = color;
			rendererPower.setSeriesPaint(10, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(10, store.getBoolean("showTotalMaxPower"));
		if (DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER) {
			rendererPower.setSeriesStroke(10, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(10, null);
		}

		color = chartSetting.totalAvgPowerColor;
		if (color.getRed() != totalAvgPowerSwtColor.getRed() || color.getGreen() != totalAvgPowerSwtColor.getGreen()
				|| color.getBlue() != totalAvgPowerSwtColor.getBlue()) {
			totalAvgPowerSwtColor = color;
			rendererPower.setSeriesPaint(11, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(11, store.getBoolean("showTotalAvgPower"));
		if (DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER) {
			rendererPower.setSeriesStroke(11, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(11, null);
		}

		color = chartSetting.maxAvgPowerCapColor;
		if (color.getRed() != maxAvgPowerCapSwtColor.getRed() || color.getGreen() != maxAvgPowerCapSwtColor.getGreen()
				|| color.getBlue() != maxAvgPowerCapSwtColor.getBlue()) {
			maxAvgPowerCapSwtColor = color;
			rendererPower.setSeriesPaint(12, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(12, store.getBoolean("showMaxAvgPowerCap"));
		if (DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP) {
			rendererPower.setSeriesStroke(12, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(12, null);
		}

		color = chartSetting.totalMaxPowerCapColor;
		if (color.getRed() != totalMaxPowerCapSwtColor.getRed()
				|| color.getGreen() != totalMaxPowerCapSwtColor.getGreen()
				|| color.getBlue() != totalMaxPowerCapSwtColor.getBlue()) {
			totalMaxPowerCapSwtColor = color;
			rendererPower.setSeriesPaint(13, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(13, store.getBoolean("showTotalMaxPowerCap"));
		if (DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP) {
			rendererPower.setSeriesStroke(13, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(13, null);
		}

		color = chartSetting.totalAvgPowerCapColor;
		if (color.getRed() != totalAvgPowerCapSwtColor.getRed()
				|| color.getGreen() != totalAvgPowerCapSwtColor.getGreen()
				|| color.getBlue() != totalAvgPowerCapSwtColor.getBlue()) {
			totalAvgPowerCapSwtColor = color;
			rendererPower.setSeriesPaint(14, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(14, store.getBoolean("showTotalAvgPowerCap"));
		if (DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP) {
			rendererPower.setSeriesStroke(14, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(14, null);
		}

		color = chartSetting.totalMinPowerColor;
		if (color.getRed() != totalMinPowerSwtColor.getRed() || color.getGreen() != totalMinPowerSwtColor.getGreen()
				|| color.getBlue() != totalMinPowerSwtColor.getBlue()) {
			totalMinPowerSwtColor = color;
			rendererPower.setSeriesPaint(15, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(15, store.getBoolean("showTotalMinPower"));
		if (DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER) {
			rendererPower.setSeriesStroke(15, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(15, null);
		}

		color = chartSetting.minAvgPowerColor;
		if (color.getRed() != minAvgPowerSwtColor.getRed() || color.getGreen() != minAvgPowerSwtColor.getGreen()
				|| color.getBlue() != minAvgPowerSwtColor.getBlue()) {
			minAvgPowerSwtColor = color;
			rendererPower.setSeriesPaint(16, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(16, store.getBoolean("showMinAvgPower"));
		if (DcmServerView.HIGHLIGHT_MIN_AVG_POWER) {
			rendererPower.setSeriesStroke(16, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(16, null);
		}

		// Positions 0 to 2 of rendererTemp are the inlet temperature series in datasetTemp.
		color = chartSetting.maxTemperatureColor;
		if (color.getRed() != maxTempSwtColor.getRed() || color.getGreen() != maxTempSwtColor.getGreen()
				|| color.getBlue() != maxTempSwtColor.getBlue()) {
			maxTempSwtColor = color;
			rendererTemp.setSeriesPaint(0, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererTemp.setSeriesVisible(0, store.getBoolean("showMaxTemperature"));
		if (DcmServerView.HIGHLIGHT_MAX_TEMPERATURE) {
			rendererTemp.setSeriesStroke(0, new BasicStroke(highlightLineWidth));
		} else {
			rendererTemp.setSeriesStroke(0, null);
		}

		color = chartSetting.avgTemperatureColor;
		if (color.getRed() != avgTempSwtColor.getRed() || color.getGreen() != avgTempSwtColor.getGreen()
				|| color.getBlue() != avgTempSwtColor.getBlue()) {
			avgTempSwtColor = color;
			rendererTemp.setSeriesPaint(1, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererTemp.setSeriesVisible(1, store.getBoolean("showAvgTemperature"));
		if (DcmServerView.HIGHLIGHT_AVG_TEMPERATURE) {
			rendererTemp.setSeriesStroke(1, new BasicStroke(highlightLineWidth));
		} else {
			rendererTemp.setSeriesStroke(1, null);
		}

		color = chartSetting.minTemperatureColor;
		if (color.getRed() != minTempSwtColor.getRed() || color.getGreen() != minTempSwtColor.getGreen()
				|| color.getBlue() != minTempSwtColor.getBlue()) {
			minTempSwtColor = color;
			rendererTemp.setSeriesPaint(2, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererTemp.setSeriesVisible(2, store.getBoolean("showMinTemperature"));
		if (DcmServerView.HIGHLIGHT_MIN_TEMPERATURE) {
			rendererTemp.setSeriesStroke(2, new BasicStroke(highlightLineWidth));
		} else {
			rendererTemp.setSeriesStroke(2, null);
		}

		// Nameplate and derated lines sit at positions 17 and 18, after the power cap and total
		// series.
		color = chartSetting.nameplatePowerColor;
		if (color.getRed() != nameplatePowerSwtColor.getRed() || color.getGreen() != nameplatePowerSwtColor.getGreen()
				|| color.getBlue() != nameplatePowerSwtColor.getBlue()) {
			nameplatePowerSwtColor = color;
			rendererPower.setSeriesPaint(17, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(17, store.getBoolean("showNameplatePower"));
		if (DcmServerView.HIGHLIGHT_NAMEPLATE_POWER) {
			rendererPower.setSeriesStroke(17, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(17, null);
		}

		color = chartSetting.deratedPowerColor;
		if (color.getRed() != deratedPowerSwtColor.getRed() || color.getGreen() != deratedPowerSwtColor.getGreen()
				|| color.getBlue() != deratedPowerSwtColor.getBlue()) {
			deratedPowerSwtColor = color;
			rendererPower.setSeriesPaint(18, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(18, store.getBoolean("showDeratedPower"));
		if (DcmServerView.HIGHLIGHT_DERATED_POWER) {
			rendererPower.setSeriesStroke(18, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(18, null);
		}

		color = chartSetting.cpuUsedColor;
		if (color.getRed() != cpuUsedSwtColor.getRed() || color.getGreen() != cpuUsedSwtColor.getGreen()
				|| color.getBlue() != cpuUsedSwtColor.getBlue()) {
			cpuUsedSwtColor = color;
			rendererPower.setSeriesPaint(19, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(19, store.getBoolean("showCpuUsed"));
		// CPU, memory and IO used are percentages, so they switch to the % tooltip.
		rendererPower.setSeriesToolTipGenerator(19, percentageStandardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_CPU_USED) {
			rendererPower.setSeriesStroke(19, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(19, null);
		}

		color = chartSetting.memUsedColor;
		if (color.getRed() != memUsedSwtColor.getRed() || color.getGreen() != memUsedSwtColor.getGreen()
				|| color.getBlue() != memUsedSwtColor.getBlue()) {
			memUsedSwtColor = color;
			rendererPower.setSeriesPaint(20, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(20, store.getBoolean("showMemUsed"));
		rendererPower.setSeriesToolTipGenerator(20, percentageStandardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_MEM_USED) {
			rendererPower.setSeriesStroke(20, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(20, null);
		}

		color = chartSetting.ioUsedColor;
		if (color.getRed() != ioUsedSwtColor.getRed() || color.getGreen() != ioUsedSwtColor.getGreen()
				|| color.getBlue() != ioUsedSwtColor.getBlue()) {
			ioUsedSwtColor = color;
			rendererPower.setSeriesPaint(21, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(21, store.getBoolean("showIoUsed"));
		rendererPower.setSeriesToolTipGenerator(21, percentageStandardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_IO_USED) {
			rendererPower.setSeriesStroke(21, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(21, null);
		}

		color = chartSetting.estimatedCpuUsedColor;
		if (color.getRed() != estimatedCpuUsedSwtColor.getRed()
				|| color.getGreen() != estimatedCpuUsedSwtColor.getGreen()
				|| color.getBlue() != estimatedCpuUsedSwtColor.getBlue()) {
			estimatedCpuUsedSwtColor = color;
			rendererPower.setSeriesPaint(22, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		if (DcmServerView.HIGHLIGHT_ESTIMATED_CPU_USED) {
			rendererPower.setSeriesStroke(22, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(22, null);
		}
		// Estimated CPU used is hidden whatever the preferences say; positions 22 to 27, 31 and 32
		// are forced hidden the same way.
		rendererPower.setSeriesVisible(22, false);
		rendererPower.setSeriesToolTipGenerator(22, percentageStandardXYToolTipGenerator);

		color = chartSetting.estimatedMemUsedColor;
		if (color.getRed() != estimatedMemUsedSwtColor.getRed()
				|| color.getGreen() != estimatedMemUsedSwtColor.getGreen()
				|| color.getBlue() != estimatedMemUsedSwtColor.getBlue()) {
			estimatedMemUsedSwtColor = color;
			rendererPower.setSeriesPaint(23, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(23, false);
		rendererPower.setSeriesToolTipGenerator(23, percentageStandardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_ESTIMATED_MEM_USED) {
			rendererPower.setSeriesStroke(23, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(23, null);
		}

		color = chartSetting.estimatedDiskUsedColor;
		if (color.getRed() != estimatedDiskUsedSwtColor.getRed()
				|| color.getGreen() != estimatedDiskUsedSwtColor.getGreen()
				|| color.getBlue() != estimatedDiskUsedSwtColor.getBlue()) {
			estimatedDiskUsedSwtColor = color;
			rendererPower.setSeriesPaint(24, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(24, false);
		rendererPower.setSeriesToolTipGenerator(24, percentageStandardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_ESTIMATED_DISK_USED) {
			rendererPower.setSeriesStroke(24, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(24, null);
		}

		color = chartSetting.networkUsedColor;
		if (color.getRed() != networkUsedSwtColor.getRed() || color.getGreen() != networkUsedSwtColor.getGreen()
				|| color.getBlue() != networkUsedSwtColor.getBlue()) {
			networkUsedSwtColor = color;
			rendererPower.setSeriesPaint(25, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(25, false);
		rendererPower.setSeriesToolTipGenerator(25, percentageStandardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_NETWORK_USED) {
			rendererPower.setSeriesStroke(25, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(25, null);
		}

		color = chartSetting.instantaneousPowerColor;
		if (color.getRed() != instantaneousPowerSwtColor.getRed()
				|| color.getGreen() != instantaneousPowerSwtColor.getGreen()
				|| color.getBlue() != instantaneousPowerSwtColor.getBlue()) {
			instantaneousPowerSwtColor = color;
			rendererPower.setSeriesPaint(26, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(26, false);
		if (DcmServerView.HIGHLIGHT_INSTANTANEOUS_POWER) {
			rendererPower.setSeriesStroke(26, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(26, null);
		}

		color = chartSetting.cupsColor;
		if (color.getRed() != cupsSwtColor.getRed() || color.getGreen() != cupsSwtColor.getGreen()
				|| color.getBlue() != cupsSwtColor.getBlue()) {
			cupsSwtColor = color;
			rendererPower.setSeriesPaint(27, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(27, false);
		// CUPS has no unit, so it gets the plain tooltip.
		rendererPower.setSeriesToolTipGenerator(27, standardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_CUPS) {
			rendererPower.setSeriesStroke(27, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(27, null);
		}

		color = chartSetting.avgOutletTemperatureColor;
		if (color.getRed() != avgOutletTemperatureSwtColor.getRed()
				|| color.getGreen() != avgOutletTemperatureSwtColor.getGreen()
				|| color.getBlue() != avgOutletTemperatureSwtColor.getBlue()) {
			avgOutletTemperatureSwtColor = color;
			rendererTemp.setSeriesPaint(3, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		// Outlet temperature is position 3 in datasetTemp, after the three inlet series.
		rendererTemp.setSeriesVisible(3, store.getBoolean("showOutletTemperature"));
		if (DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE) {
			rendererTemp.setSeriesStroke(3, new BasicStroke(highlightLineWidth));
		} else {
			rendererTemp.setSeriesStroke(3, null);
		}

		color = chartSetting.airflowColor;
		if (color.getRed() != airflowSwtColor.getRed() || color.getGreen() != airflowSwtColor.getGreen()
				|| color.getBlue() != airflowSwtColor.getBlue()) {
			airflowSwtColor = color;
			rendererPower.setSeriesPaint(28, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(28, store.getBoolean("showAirflow"));
		// Airflow is shown with the CFM tooltip.
		rendererPower.setSeriesToolTipGenerator(28, cfmStandardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_AIRFLOW) {
			rendererPower.setSeriesStroke(28, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(28, null);
		}

		color = chartSetting.estimatedPowerColor;
		if (color.getRed() != estimatedPowerSwtColor.getRed() || color.getGreen() != estimatedPowerSwtColor.getGreen()
				|| color.getBlue() != estimatedPowerSwtColor.getBlue()) {
			estimatedPowerSwtColor = color;
			rendererPower.setSeriesPaint(29, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(29, store.getBoolean("showEstimatedPower"));
		if (DcmServerView.HIGHLIGHT_ESTIMATED_POWER) {
			rendererPower.setSeriesStroke(29, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(29, null);
		}

		color = chartSetting.micPowerColor;
		if (color.getRed() != micPowerSwtColor.getRed() || color.getGreen() != micPowerSwtColor.getGreen()
				|| color.getBlue() != micPowerSwtColor.getBlue()) {
			micPowerSwtColor = color;
			rendererPower.setSeriesPaint(30, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		// Mic power is shown only when Application.micFeature is on and its preference is set.
		if (Application.micFeature) {
			rendererPower.setSeriesVisible(30, store.getBoolean("showMicPower"));
		} else {
			rendererPower.setSeriesVisible(30, false);
		}
		if (DcmServerView.HIGHLIGHT_MIC_POWER) {
			rendererPower.setSeriesStroke(30, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(30, null);
		}

		color = chartSetting.cpuUtilColor;
		if (color.getRed() != cpuUtilSwtColor.getRed() || color.getGreen() != cpuUtilSwtColor.getGreen()
				|| color.getBlue() != cpuUtilSwtColor.getBlue()) {
			cpuUtilSwtColor = color;
			rendererPower.setSeriesPaint(31, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(31, false);
		rendererPower.setSeriesToolTipGenerator(31, standardXYToolTipGenerator);
		if (DcmServerView.HIGHLIGHT_CPU_UTIL) {
			rendererPower.setSeriesStroke(31, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(31, null);
		}

		color = chartSetting.diskIoColor;
		if (color.getRed() != diskIoSwtColor.getRed() || color.getGreen() != diskIoSwtColor.getGreen()
				|| color.getBlue() != diskIoSwtColor.getBlue()) {
			diskIoSwtColor = color;
			rendererPower.setSeriesPaint(32, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		if (DcmServerView.HIGHLIGHT_DISK_IO) {
			rendererPower.setSeriesStroke(32, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(32, null);
		}

		rendererPower.setSeriesVisible(32, false);
		rendererPower.setSeriesToolTipGenerator(32, standardXYToolTipGenerator);

		// PDU series are the last two fixed positions, 33 and 34, just before the first policy
		// segment at policyHistoryPowerIndex.
		color = chartSetting.pduPowerColor;
		if (color.getRed() != pduPowerSwtColor.getRed() || color.getGreen() != pduPowerSwtColor.getGreen()
				|| color.getBlue() != pduPowerSwtColor.getBlue()) {
			pduPowerSwtColor = color;
			rendererPower.setSeriesPaint(33, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(33, store.getBoolean("showPduPower"));
		if (DcmServerView.HIGHLIGHT_PDU_POWER) {
			rendererPower.setSeriesStroke(33, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(33, null);
		}

		color = chartSetting.observedMaxPduPowerColor;
		if (color.getRed() != observedMaxPduPowerSwtColor.getRed()
				|| color.getGreen() != observedMaxPduPowerSwtColor.getGreen()
				|| color.getBlue() != observedMaxPduPowerSwtColor.getBlue()) {
			observedMaxPduPowerSwtColor = color;
			rendererPower.setSeriesPaint(34, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		rendererPower.setSeriesVisible(34, store.getBoolean("showObservedMaxPduPower"));
		if (DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER) {
			rendererPower.setSeriesStroke(34, new BasicStroke(highlightLineWidth));
		} else {
			rendererPower.setSeriesStroke(34, null);
		}
	}

	public void setFocus() {
	}

	/**
	 * Adds one query row to the fixed series at the row's time; any value below 0 means no reading
	 * and adds no point. Which series are filled depends on the entity type: CPU, memory and mic
	 * power only for DcmNode, most power, temperature and usage series for anything but
	 * DcmEnclosure, caps and estimated power always, and PDU series only for PDU nodes or
	 * non-nodes.
	 */
	private void setQueryData(INode entity, DcmQueryData data) {
		// FixedMillisecond keys the point to the exact row time; adding a second row with the same
		// time to a series throws.
		FixedMillisecond fixedMillisecond = new FixedMillisecond(data.getTime().getTime());

		if (entity instanceof DcmNode) {
			int value = data.getMaxCpuPower();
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

		// A DcmEnclosure skips this block, so for an enclosure none of these series receive
		// points.
		if (!(entity instanceof DcmEnclosure)) {
			int value = data.getMaxPower();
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

		// Cap and estimated power series are filled for every entity type.
		int value = data.getMaxAvgPowerCap();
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

		// PDU series are only filled for PDU devices and non-node entities
		if (entity instanceof DcmNode && ((DcmNode) entity).getDeviceType() != null
				&& !((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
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
	 * Refreshes the whole chart: rebuilds temperature tooltips for each unit symbol, applies the
	 * selected unit, reloads query data and policy history for the selected entity and restyles
	 * all series. The argument is not read. Must run after createPartControl, since it uses the
	 * renderers, tick units and series built there.
	 */
	public void update(Object object) {
		ChartSetting chartSetting = Application.getDcmBufferData().getChartSetting();
		String temperatureUnitsSymbol[] = ChartSetting.temperatureUnitsSymbol;

		// One generator per unit symbol, each pattern ending with that symbol after the rounded
		// value.
		tempStandardXYToolTipGenerator = new StandardXYToolTipGenerator[temperatureUnitsSymbol.length];

		for (int i = 0; i < temperatureUnitsSymbol.length; ++i) {
			tempStandardXYToolTipGenerator[i] = new StandardXYToolTipGenerator(
					"{1} \n{0}: {2} " + temperatureUnitsSymbol[i], Application.DATE_FORMAT, new DecimalFormat("0"));
		}

		// The four fixed temperature positions get the tooltip of the selected unit; the plot's
		// average temperature line uses rendererTemp1, set next.
		for (int i = 0; i < 4; ++i) {
			rendererTemp.setSeriesToolTipGenerator(i,
					tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);
		}

		rendererTemp1.setSeriesToolTipGenerator(0,
				tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);

		// Both temperature axes' tick units receive the selected unit symbol.
		tempNumberTickUnit.setUnit(ChartSetting.temperatureUnitsSymbol[chartSetting.getTemparetureUnitsIndex()]);
		tempNumberTickUnit2.setUnit(ChartSetting.temperatureUnitsSymbol[chartSetting.getTemparetureUnitsIndex()]);

		try {
			// The selected entity may be null; both loaders then only clear the chart.
			final INode entity = Application.getDcmBufferData().getChartSetting().getSelectedEntity();
			// Policy history ends one minute (60000 ms) before the commander's system time;
			// getPolicyHistory then aligns nowTime in place.
			Calendar nowTime = Application.getDcmBufferData().getDcmCommander().getSystemTime(false);
			nowTime.setTimeInMillis(nowTime.getTimeInMillis() - 60000);
			// Monitor state 1 selects the dynamic window (type 1); any other state uses the static
			// window (type 3). Query data and policy history load before styling, because the
			// refresh methods size their loops from the freshly built policy arrays.
			if (Application.getDcmBufferData().getChartSetting().getMonitorState() == 1) {
				getQueryData(1, entity);
				getPolicyHistory(nowTime, entity);
			} else {
				getQueryData(3, entity);
				getPolicyHistory(nowTime, entity);
			}

			// init true rebuilds every policy colour from the settings, not only the ones that
			// changed.
			refreshQueryDataChartLines();
			refreshPolicyHistoryChartLines(true);
		} catch (InterruptedException e) {
			Application.handleException(Application.getDcmBufferData().getDcmCommander().getDcmView().getServer()
					.getName(), e);
		}
	}
}
