/*
 * Shows power, temperature and related metrics of a selected DCM entity as time-series lines in
 * three stacked JFreeChart charts, reloaded whenever the observed DCM view publishes a DcmResult.
 * update picks a path by the result type. getQueryData turns the chart setting's query data into
 * points through setQueryData, and getPolicyHistory fetches the actual, requested and
 * thermal-trigger policy histories and draws them as step lines. The two refresh methods then
 * restyle the series from the server view's colours and the preference store's show flags. Remote
 * fetches run on the calling thread, while the series and renderer changes made during update are
 * handed to the display thread with syncExec. Renderer indexes depend on the order in which
 * initChart adds series (35 fixed power series and 4 fixed temperature series, with policy
 * segments appended after them), and setChartSetting has to run before setDcmCommander.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.HistoryType;
import com.intel.dcm.intf.wsdl.PtData;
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
import com.velvera.nmview.setting.ChartSetting;
import com.velvera.nmview.views.DcmServerView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.PlotEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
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
 * Registered as an Observer of the DCM view in setDcmCommander, so update is the entry point
 * through which the charts get reloaded.
 */
public class DcmPowerThermalMultiChartComposite extends Composite implements Observer
{
	/**
	 * Main chart: datasetPower drawn against the power axis and datasetTemp against range axis
	 * index 1; its title is reset when no entity is selected.
	 */
	private JFreeChart chart;
	/**
	 * Shared by the main power plot and both single-series charts, so a paint, stroke or
	 * visibility set for an index applies to that index in all three plots.
	 */
	private XYItemRenderer rendererPower;
	/**
	 * Draws datasetTemp only; its indexes 0 to 3 are the fixed temperature series and any higher
	 * index is a thermal-trigger segment.
	 */
	private XYItemRenderer rendererTemp;
	/**
	 * The order of series in this collection is the index contract for rendererPower:
	 * refreshQueryDataChartLines addresses the fixed series by the numbers 0 to 34, and policy
	 * segments are appended from policyHistoryPowerIndex on.
	 */
	private TimeSeriesCollection datasetPower;
	/**
	 * Holds maxTemp, avgTemp, minTemp and avgOutletTemperature at indexes 0 to 3, followed by the
	 * thermal-trigger segments that getPolicyHistory adds.
	 */
	private TimeSeriesCollection datasetTemp;
	/**
	 * The fixed metric series are created once in initChart and are not reassigned afterwards;
	 * reloads only clear them and set new item caps, so the datasets and renderers keep pointing
	 * at the same objects.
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
	 * Segments of the actual power cap history; a new series starts after each negative sample so
	 * the line breaks where no cap applied. The array outlives the fetch because
	 * refreshPolicyHistoryChartLines sizes its index loop by its length.
	 */
	private TimeSeries[] actualPowerPolicy;
	/**
	 * Requested power cap segments, built the same way and appended to datasetPower right after
	 * the actual ones.
	 */
	private TimeSeries[] requestedPowerPolicy;
	/**
	 * Thermal-trigger segments, appended to datasetTemp after the four fixed temperature series.
	 */
	private TimeSeries[] thermalTriggerPolicy;
	/**
	 * Time axis passed to all three plots.
	 */
	private DateAxis domain;
	/**
	 * Tooltip without a unit, used for the CUPS, CPU utilisation and disk I/O series; like the
	 * others it shows the date, the series name and the value rounded to a whole number.
	 */
	private StandardXYToolTipGenerator standardXYToolTipGenerator;
	private StandardXYToolTipGenerator powerStandardXYToolTipGenerator; //Power in Watt
	/**
	 * Built in setDcmCommander with one generator per temperature unit symbol; it stays null when
	 * the view's reference object is not a DcmServerView, and is indexed by the chart setting's
	 * temperature unit index.
	 */
	private StandardXYToolTipGenerator [] tempStandardXYToolTipGenerator; //Temperature, one per unit
	private StandardXYToolTipGenerator percentageStandardXYToolTipGenerator; //%
	private StandardXYToolTipGenerator cfmStandardXYToolTipGenerator; //For airflow

	/**
	 * Resolved through Display.getDefault() when the widget is constructed.
	 */
	private org.eclipse.swt.graphics.Color blackColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	/**
	 * Last SWT colour applied to each series. Paint is set only when the server view's colour
	 * differs in red, green or blue from the cached one, so while the two are equal no
	 * setSeriesPaint call is made.
	 */
	private org.eclipse.swt.graphics.Color maxPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color avgPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color minPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxCpuPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color avgCpuPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color minCpuPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxMemPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color avgMemPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color minMemPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxAvgPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color totalMaxPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color totalAvgPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxAvgPowerCapSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color totalMaxPowerCapSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color totalAvgPowerCapSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color totalMinPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color minAvgPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color maxTempSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color avgTempSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color minTempSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color nameplatePowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color deratedPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color actualPowerPolicySwtColor = blackColor;
	private org.eclipse.swt.graphics.Color requestedPowerPolicySwtColor = blackColor;
	private org.eclipse.swt.graphics.Color thermalTriggerPolicySwtColor = blackColor;
	private org.eclipse.swt.graphics.Color cpuUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color memUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color ioUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color estimatedCpuUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color estimatedMemUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color estimatedDiskUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color networkUsedSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color instantaneousPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color pduPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color observedMaxPduPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color cupsSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color avgOutletTemperatureSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color airflowSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color estimatedPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color micPowerSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color cpuUtilSwtColor = blackColor;
	private org.eclipse.swt.graphics.Color diskIoSwtColor = blackColor;
	/**
	 * AWT starting colour for the three policy types until refreshPolicyHistoryChartLines converts
	 * the server view's colours.
	 */
	private java.awt.Color blackAwtColor = new java.awt.Color(blackColor.getRed(), blackColor.getBlue(), blackColor.getGreen());
	private java.awt.Color actualPowerPolicyAwtColor = blackAwtColor;
	private java.awt.Color requestedPowerPolicyAwtColor = blackAwtColor;
	private java.awt.Color thermalTriggerPolicyAwtColor = blackAwtColor;
	/**
	 * Equal to the 35 series that initChart adds to datasetPower; if the number of fixed power
	 * series changes, this value has to follow, or segment removal and styling would hit the wrong
	 * indexes.
	 */
	private int policyHistoryPowerIndex = 35; //Policy history series follow the fixed power series
	/**
	 * Equal to the four series that initChart adds to datasetTemp, under the same rule as the
	 * power index.
	 */
	private int policyHistoryThermalIndex = 4; //Policy history series follow the fixed temperature series

	/**
	 * Raw histories from the last fetch; written on the calling thread and read inside the
	 * syncExec block that builds the segments.
	 */
	private PtData[] actualPower;
	private PtData[] requestedPower;
	private PtData[] thermalTrigger;
	/**
	 * Used for the remote calls, the system time and the view that receives the last-value
	 * updates.
	 */
	private DcmCommander dcmCommander;
	/**
	 * Source of all configured series colours; the refresh methods read its fields, so they need
	 * setDcmCommander to have found a DcmServerView.
	 */
	private DcmServerView dcmServerView;
	/**
	 * Set when a policy fetch returns null or the query data list is missing or empty; later steps
	 * of the same update return early, and update copies the flag into the result's canceled
	 * field. It is reset at the start of each update.
	 */
	private boolean threadCanceled = false;
	/**
	 * Wait helper taken from the commander; its control and progress are set to null before the
	 * policy fetches and before collection is started.
	 */
	private NMViewWaitDcm nMViewWaitDcm;
	/**
	 * Holds the global show flags read by the refresh methods, and the per-entity copies stored
	 * under keys made of the entity id, a dash and the flag name.
	 */
	private IPreferenceStore store = PlatformUI.getPreferenceStore();
	/**
	 * Stroke width for any series whose highlight flag in DcmServerView is set; otherwise the
	 * stroke is reset to null so the renderer's default applies.
	 */
	private float highlightLineWidth = 5.0f;
	/**
	 * Supplies the monitor state, the dynamic and static time ranges, the query data list and the
	 * temperature unit index.
	 */
	private ChartSetting chartSetting;

	public DcmPowerThermalMultiChartComposite(Composite parent, int style)
	{
		super(parent, style);

		setLayout(new FillLayout());
		
		// FillLayout gives this inner composite all the space, and its GridLayout defaults to one
		// column, so the three ChartComposites made in initChart stack vertically and share the
		// height through their grab flags.
		Composite powerComposite = new Composite(this, SWT.NONE);
		powerComposite.setLayout(new GridLayout());
		initChart(powerComposite);
	}
	
	/**
	 * Empty override, so no subclass check is made when this class extends Composite.
	 */
	protected void checkSubclass()
	{

	}

	public ChartSetting getChartSetting()
	{
		return chartSetting;
	}
	
	/**
	 * Fetches the three policy histories for the entity over the chosen time range and rebuilds
	 * their segment series; with a null entity it only removes old segments and clears nameplate
	 * and derated power. The time calculation and the chart changes run on the display thread
	 * through syncExec, while the three getPolicyHistory calls block the calling thread.
	 */
	private void getPolicyHistory(final Calendar nowTime, final INode entity) throws InterruptedException
	{
		// Stops when getQueryData already gave up during the same update.
		if(threadCanceled)
		{
			return;
		}
		
		if(entity == null)
		{
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					//Actual Power Policy
					while (datasetPower.getSeriesCount() > policyHistoryPowerIndex)
					{
						// Removing at the same index repeatedly works because removeSeries shifts
						// later series down; with 38 series and an index of 35 the loop removes
						// three times, leaving only the fixed ones.
						datasetPower.removeSeries(policyHistoryPowerIndex);
					}
					//Thermal Trigger Policy
					while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex)
					{
						datasetTemp.removeSeries(policyHistoryThermalIndex);
					}
					// Nameplate and derated lines depend on the selected node, so they are cleared
					// together with the policy lines.
					nameplatePower.clear();
					deratedPower.clear();
				}
			});
			return;
		}

		// Refresh period in seconds; when it is not a whole number of minutes the range bounds may
		// be placed on the half minute.
		final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();
		// startTime is a new calendar, but endTime is the same object as nowTime, so the dynamic
		// snapping of nowTime and the static setTime on endTime both act on one calendar that the
		// caller also holds.
		final Calendar startTime = Calendar.getInstance();
		final Calendar endTime = nowTime;

		getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				// Monitor state 1 is the dynamic range that follows the current time; any other
				// value uses the fixed start and end stored in the chart setting.
				if(chartSetting.getMonitorState() == 1)
				{
					//Dynamic Time Range
					int seconds = nowTime.get(Calendar.SECOND);
					startTime.setTime(nowTime.getTime());
					// Calendar is lenient by default, so replacing the millisecond field with a
					// negative number moves the time back: with nowTime at 10:15:42.300 and a
					// range of 3600 seconds the start becomes 09:15:42.000. The product is an int,
					// so a range above 2,147,483 seconds overflows.
					startTime.set(Calendar.MILLISECOND, -chartSetting.getDynamicTimeRangeSeconds() * 1000);
					// The end is snapped down. Seconds below 30 become 0; otherwise they become 30
					// when the refresh period is not a whole minute, and 0 when it is. So 10:15:42
					// becomes 10:15:30 with a 30-second period and 10:15:00 with a 60-second one.
					if(seconds < 30)
					{
						nowTime.set(Calendar.SECOND, 0);
					}
					else if(refreshSeconds % 60 != 0)
					{
						nowTime.set(Calendar.SECOND, 30);
					}
					else
					{
						nowTime.set(Calendar.SECOND, 0);
					}
				}
				else
				{
					//Static Time Range
					startTime.setTime(chartSetting.getStaticStartTime().getTime());
					// Because endTime and nowTime are one object, this also overwrites the
					// caller's nowTime with the static end.
					endTime.setTime(chartSetting.getStaticEndTime().getTime());
				}
				int seconds = startTime.get(Calendar.SECOND);
				// Both set calls land before the calendar recomputes, so the second replaces the
				// first and the start goes to second 0 of the same minute; for example 09:15:42
				// becomes 09:15:00.
				if(seconds > 30)
				{
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				}
				else if(refreshSeconds % 60 != 0)
				{
					// Reached only with 30 seconds or less, so the start moves forward to, or
					// stays on, the half minute: 09:15:12 becomes 09:15:30 when the refresh period
					// is 30 seconds.
					startTime.set(Calendar.SECOND, 30);
				}
				else
				{
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				}
				// Same snapping as for nowTime; in dynamic mode endTime already holds that result,
				// so only a static end time is changed here.
				seconds = endTime.get(Calendar.SECOND);
				if(seconds < 30)
				{
					endTime.set(Calendar.SECOND, 0);
				}
				else if(refreshSeconds % 60 != 0)
				{
					endTime.set(Calendar.SECOND, 30);
				}
				else
				{
					endTime.set(Calendar.SECOND, 0);
				}
			}
		});

		// The wait helper gets no control and no progress for the remote calls that follow.
		nMViewWaitDcm.setControl(null);
		nMViewWaitDcm.setProgress(null);

		// Entity ids are narrowed to int for the call. A null result marks the update as canceled,
		// skips the remaining fetches and leaves the chart as it was.
		actualPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_ACTUAL, AggregationLevel.SELF, startTime, endTime, false);
		if(actualPower == null)
		{
			threadCanceled = true;
			return;
		}
		requestedPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_REQUESTED, AggregationLevel.SELF, startTime, endTime, false);
		if(requestedPower == null)
		{
			threadCanceled = true;
			return;
		}
		thermalTrigger = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.THERMAL_TRIGGER, AggregationLevel.SELF, startTime, endTime, false);
		if(thermalTrigger == null)
		{
			threadCanceled = true;
			return;
		}
		
		// Builds the segments on the display thread because the datasets are bound to the live
		// chart.
		getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				// value is the cap value carried forward, with -1 meaning none; size is the number
				// of segments; index is the next free slot in the segment array; maxItemCount
				// counts the items placed in the current segment.
				int value = -1;
				int size = 0;
				int index = 0;
				int maxItemCount = 0;
				TimeSeries timeSeries = null;
				//Actual Power Policy
				while (datasetPower.getSeriesCount() > policyHistoryPowerIndex)
				{
					// Old segments are dropped first, so after this block the series count is the
					// fixed count plus the new segments.
					datasetPower.removeSeries(policyHistoryPowerIndex);
				}
				//Thermal Trigger Policy
				while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex)
				{
					datasetTemp.removeSeries(policyHistoryThermalIndex);
				}
				nameplatePower.clear();
				deratedPower.clear();
				// The view's last actual power is reset to -1 and then set to each non-negative
				// sample, so it ends as the last non-negative value in the history, or -1 if there
				// is none.
				dcmCommander.getDcmView().setDcmLastActualPower(value);
				if(actualPower != null)
				{
					// The first and last elements are read before any length check, so the history
					// has to hold at least one sample.
					int length = actualPower.length;
					for(PtData policyHistory : actualPower)
					{
						if(policyHistory.getValue() < 0)
						{
							size++;
						}
					}
					// Segment count: one per negative sample, minus one when the history starts
					// negative, plus one when it ends non-negative. For 200, 200, -1, 180, 180
					// this gives 1 + 0 + 1 = 2; for 200, -1 it gives 1.
					if(actualPower[0].getValue() < 0)
					{
						size--;
					}
					if(actualPower[length - 1].getValue() >= 0)
					{
						size++;
					}
					// A count of zero happens only for a history of one negative sample; no series
					// is created, and with a single sample neither the loop nor the trailing
					// extension adds anything.
					if(size == 0)
					{
						//Error
					}
					else if(actualPower[0].getValue() >= 0)
					{
						actualPowerPolicy = new TimeSeries[size];
						// The first segment starts with the first sample; its point is added and
						// its value is carried forward.
						timeSeries = actualPowerPolicy[0] = new TimeSeries("Actual Power Policy");
						datasetPower.addSeries(timeSeries);
						// PtData times are converted through a GregorianCalendar to the Date that
						// FixedMillisecond needs.
						FixedMillisecond fixedMillisecond = new FixedMillisecond(actualPower[0].getTime().toGregorianCalendar().getTime());
						value = actualPower[0].getValue();
						timeSeries.add(fixedMillisecond,  value);
						index++;
						maxItemCount++;
						dcmCommander.getDcmView().setDcmLastActualPower(actualPower[0].getValue());
					}
					else if(actualPower[0].getValue() < 0)
					{
						// A negative first sample opens an empty segment; no point is added for
						// it, and value stays -1.
						actualPowerPolicy = new TimeSeries[size];
						timeSeries = actualPowerPolicy[0] = new TimeSeries("Actual Power Policy");
						datasetPower.addSeries(timeSeries);
						index++;
					}
					// Each later sample either closes the segment (negative) or adds a step
					// (non-negative). For 200, 200, -1, 180, 180 segment one gets t0, t1 minus 1
					// ms, t1 and t2 at 200; segment two gets t3, t4 minus 1 ms and t4 at 180, then
					// the end time.
					for(int i = 1; i < length; i++)
					{
						PtData policyHistory = actualPower[i];
						FixedMillisecond fixedMillisecond = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						maxItemCount++;
						if(policyHistory.getValue() < 0)
						{
							// A negative sample ends the segment with the carried value at its own
							// time, so the line runs flat up to the moment the cap stopped.
							timeSeries.add(fixedMillisecond, value);
							// maxItemCount rises at least once for every point added, so this cap
							// is never below the segment's item count and drops nothing; it
							// restarts at 1 for the next segment.
							timeSeries.setMaximumItemCount(maxItemCount);
							maxItemCount = 1;
							// No new segment is opened for a negative last sample, which is why
							// the size count adds nothing for it.
							if(i + 1 != length)
							{
								timeSeries = actualPowerPolicy[index] = new TimeSeries("Actual Power Policy");
								datasetPower.addSeries(timeSeries);
								index++;
							}
							// Carrying the negative value means the next non-negative sample gets
							// no step point and starts the new segment fresh.
							value = (int)policyHistory.getValue();
						}
						else
						{
							// When a positive value is held, a point one millisecond before the
							// new sample repeats it, so the line stays flat and then jumps,
							// drawing a step; a held value of 0 or -1 gets no such point.
							if(value > 0)
							{
								Date preDate = fixedMillisecond.getTime();
								preDate.setTime(preDate.getTime() - 1); //Previous millisecond
								FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
								timeSeries.add(preFixedMillisecond, value);
								maxItemCount++;
							}
							value = (int)policyHistory.getValue();
							
							timeSeries.add(fixedMillisecond, value);
							dcmCommander.getDcmView().setDcmLastActualPower(value);
						}
					}
					// A history that ends with a cap in force is extended flat to endTime, so the
					// last segment reaches the right edge of the range.
					if(actualPower[length - 1].getValue() >= 0)
					{
						FixedMillisecond fixedMillisecond = new FixedMillisecond(endTime.getTime());
						timeSeries.add(fixedMillisecond, value);
						maxItemCount++;
						timeSeries.setMaximumItemCount(maxItemCount);
					}
				}
				
				//Requested Power Policy
				value = -1;
				// Same segment algorithm as the actual power history, including the counting, the
				// step points and the end extension; these segments are appended to datasetPower
				// after the actual ones.
				size = 0;
				index = 0;
				// The view's last requested power ends as the last non-negative requested value,
				// or -1.
				dcmCommander.getDcmView().setDcmLastRequestedPower(value);
				if(requestedPower != null)
				{
					value = -1;
					size = 0;
					index = 0;
					int length = requestedPower.length;
					maxItemCount = 0;
					timeSeries = null;
					for(PtData policyHistory : requestedPower)
					{						
						if(policyHistory.getValue() < 0)
						{
							size++;
						}
					}
					if(requestedPower[0].getValue() < 0)
					{
						size--;
					}
					if(requestedPower[length - 1].getValue() >= 0)
					{
						size++;
					}
					if(size == 0)
					{
						//Error
					}
					else if(requestedPower[0].getValue() >= 0)
					{
						requestedPowerPolicy = new TimeSeries[size];
						timeSeries = requestedPowerPolicy[0] = new TimeSeries("Requested Power Policy");
						datasetPower.addSeries(timeSeries);
						FixedMillisecond fixedMillisecond = new FixedMillisecond(requestedPower[0].getTime().toGregorianCalendar().getTime());
						value = (int)requestedPower[0].getValue();
						timeSeries.add(fixedMillisecond, value);
						index++;
						maxItemCount++;
						dcmCommander.getDcmView().setDcmLastRequestedPower((int)requestedPower[0].getValue());
					}
					else if(requestedPower[0].getValue() < 0)
					{
						requestedPowerPolicy = new TimeSeries[size];
						timeSeries = requestedPowerPolicy[0] = new TimeSeries("Requested Power Policy");
						datasetPower.addSeries(timeSeries);
						index++;
					}
					for(int i = 1; i < length; i++)
					{
						PtData policyHistory = requestedPower[i];
						FixedMillisecond fixedMillisecond = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						maxItemCount++;
						if(policyHistory.getValue() < 0)
						{
							timeSeries.add(fixedMillisecond, value);
							timeSeries.setMaximumItemCount(maxItemCount);
							maxItemCount = 1;
							if(i + 1 != length)
							{
								timeSeries = requestedPowerPolicy[index] = new TimeSeries("Requested Power Policy");
								datasetPower.addSeries(timeSeries);
								index++;
							}
							value = (int)policyHistory.getValue();
						}
						else
						{
							if(value > 0)
							{
								Date preDate = fixedMillisecond.getTime();
								preDate.setTime(preDate.getTime() - 1); //Previous millisecond
								FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
								timeSeries.add(preFixedMillisecond, value);
								maxItemCount++;
							}
							value = (int)policyHistory.getValue();
							
							timeSeries.add(fixedMillisecond, value);
							dcmCommander.getDcmView().setDcmLastRequestedPower(value);
						}
					}
					if(requestedPower[length - 1].getValue() >= 0)
					{
						FixedMillisecond fixedMillisecond = new FixedMillisecond(endTime.getTime());
						timeSeries.add(fixedMillisecond, value);
						maxItemCount++;
						timeSeries.setMaximumItemCount(maxItemCount);
					}
				}
				
				//Thermal Trigger Policy
				value = -1;
				// Same algorithm again, but the thermal-trigger segments go into datasetTemp and
				// are styled by rendererTemp.
				size = 0;
				index = 0;
				// The view's last thermal trigger ends as the last non-negative trigger value, or
				// -1.
				dcmCommander.getDcmView().setDcmLastThermalTrigger(value);
				if(thermalTrigger != null)
				{
					value = -1;
					size = 0;
					index = 0;
					int length = thermalTrigger.length;
					maxItemCount = 0;
					timeSeries = null;
					for(PtData policyHistory : thermalTrigger)
					{						
						if(policyHistory.getValue() < 0)
						{
							size++;
						}
					}
					if(thermalTrigger[0].getValue() < 0)
					{
						size--;
					}
					if(thermalTrigger[length - 1].getValue() >= 0)
					{
						size++;
					}
					if(size == 0)
					{
						//Error
					}
					else if(thermalTrigger[0].getValue() >= 0)
					{
						thermalTriggerPolicy = new TimeSeries[size];
						timeSeries = thermalTriggerPolicy[0] = new TimeSeries("Thermal Trigger Policy");
						datasetTemp.addSeries(timeSeries);
						FixedMillisecond fixedMillisecond = new FixedMillisecond(thermalTrigger[0].getTime().toGregorianCalendar().getTime());
						value = (int)thermalTrigger[0].getValue();
						timeSeries.add(fixedMillisecond, value);
						index++;
						maxItemCount++;
						dcmCommander.getDcmView().setDcmLastThermalTrigger((int)thermalTrigger[0].getValue());
					}
					else if(thermalTrigger[0].getValue() < 0)
					{
						thermalTriggerPolicy = new TimeSeries[size];
						timeSeries = thermalTriggerPolicy[0] = new TimeSeries("Thermal Trigger Policy");
						datasetTemp.addSeries(timeSeries);
						index++;
					}
					for(int i = 1; i < length; i++)
					{
						PtData policyHistory = thermalTrigger[i];
						FixedMillisecond fixedMillisecond = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						maxItemCount++;
						if(policyHistory.getValue() < 0)
						{
							timeSeries.add(fixedMillisecond, value);
							timeSeries.setMaximumItemCount(maxItemCount);
							maxItemCount = 1;
							if(i + 1 != length)
							{
								timeSeries = thermalTriggerPolicy[index] = new TimeSeries("Thermal Trigger Policy");
								datasetTemp.addSeries(timeSeries);
								index++;
							}
							value = (int)policyHistory.getValue();
						}
						else
						{
							if(value > 0)
							{
								Date preDate = fixedMillisecond.getTime();
								preDate.setTime(preDate.getTime() - 1); //Previous millisecond
								FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
								
								timeSeries.add(preFixedMillisecond, value);
								maxItemCount++;
							}
						
							value = (int)policyHistory.getValue();
							
							timeSeries.add(fixedMillisecond, value);
							dcmCommander.getDcmView().setDcmLastThermalTrigger(value);
						}
					}
					if(thermalTrigger[length - 1].getValue() >= 0)
					{
						FixedMillisecond fixedMillisecond = new FixedMillisecond(endTime.getTime());
						timeSeries.add(fixedMillisecond, value);
						maxItemCount++;
						timeSeries.setMaximumItemCount(maxItemCount);
					}
				}
				
				// Nameplate and derated power are drawn only for a DcmNode, as flat lines from
				// startTime to endTime.
				DcmNode dcmNode = null;
				if(entity instanceof DcmNode)
				{
					dcmNode = (DcmNode) entity;
					String string = dcmNode.getNamePlatePwr();
					// A null or empty string gives -1 and no line; any other text goes to
					// Integer.parseInt, which throws on a non-numeric value.
					int namePlatePwr = string != null && string.isEmpty() == false ? Integer.parseInt(string) : -1;
					string = dcmNode.getDeratedPwr();
					int deratedPwr = string != null && string.isEmpty() == false ? Integer.parseInt(string) : -1;
					//NamePlate Power
					//Derated Power
					nameplatePower.setMaximumItemCount(2);
					// Capped at two items because each line consists of just its two end points.
					deratedPower.setMaximumItemCount(2);
					FixedMillisecond fixedMillisecond = new FixedMillisecond(startTime.getTime().getTime());
					if(namePlatePwr >= 0)
					{
						nameplatePower.add(fixedMillisecond, namePlatePwr);
					}
					if(deratedPwr >= 0)
					{
						deratedPower.add(fixedMillisecond, deratedPwr);
					}
					// The second point is skipped when both times are equal, since a TimeSeries
					// keeps one item per period.
					if(startTime.getTime().getTime() != endTime.getTime().getTime())
					{
						fixedMillisecond = new FixedMillisecond(endTime.getTime().getTime());
						if(namePlatePwr >= 0)
						{
							nameplatePower.add(fixedMillisecond, namePlatePwr);
						}
						if(deratedPwr >= 0)
						{
							deratedPower.add(fixedMillisecond, deratedPwr);
						}
					}
				}
			}
		});
	}

	/**
	 * Reloads the fixed metric series from the chart setting's query data list. Types 1 and 3 both
	 * read getDynamicQueryData, any other type changes nothing once the entity is non-null, and
	 * nowTime is not read. The method is synchronized, so two calls of it cannot overlap.
	 */
	private synchronized void getQueryData(final int type, final Calendar nowTime, final INode entity) throws InterruptedException
	{
		if(threadCanceled)
		{
			return;
		}

		// With no entity, every fixed series is emptied and the title is cleared; the policy
		// segments and nameplate lines are handled by getPolicyHistory.
		if(entity == null)
		{
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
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

		final List<DcmQueryData> queryData = chartSetting.getDynamicQueryData();
		
		if(type == 1 || type == 3)
		{
			// A null or empty list cancels the update, so getPolicyHistory returns early and the
			// series keep their previous points.
			if(queryData == null || queryData.size() < 1)
			{
				threadCanceled = true;
				return;
			}
	
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					// Clears every fixed series on the display thread before the refill that
					// follows in a second syncExec.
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

			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					// Each query data item adds at most one point per series, so a cap of the list
					// size plus one keeps all of them; with 120 items each series holds up to 121.
					int itemCount = queryData.size();
					maxPower.setMaximumItemCount(itemCount + 1);
					avgPower.setMaximumItemCount(itemCount + 1);
					minPower.setMaximumItemCount(itemCount + 1);
					// CPU and memory caps are set only for a DcmNode, matching setQueryData, which
					// fills those series only for nodes; for other entities they stay empty after
					// clearing.
					if(entity instanceof DcmNode)
					{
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
					// PDU caps are set for the same entities setQueryData fills the PDU series for.
					if(entity instanceof DcmNode == false ||
							((DcmNode)entity).getDeviceType() == null ||
							((DcmNode)entity).getDeviceType().equalsIgnoreCase("PDU"))
					{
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

					// Items are appended in list order, so the view's last query data ends as the
					// final item of the list.
					for(DcmQueryData data : queryData)
					{
						setQueryData(entity, data);

						dcmCommander.getDcmView().setDcmLastQueryData(data);
					}
				}
			});
		}
	}
	
	/**
	 * Builds every fixed series, both datasets, the axes, the renderers and the three
	 * ChartComposites inside parent. The order of the addSeries calls fixes the renderer indexes
	 * that the refresh methods use.
	 */
	private void initChart(Composite parent)
	{
		// Create the time series.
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
		
		// Create a time series collection to be displayed on the chart.
		datasetPower = new TimeSeriesCollection();
		// Index order: 0 to 16 are power and cap series, 17 nameplate, 18 derated, 19 to 25 usage
		// series, 26 instantaneous, 27 CUPS, 28 airflow, 29 estimated, 30 mic power, 31 CPU
		// utilisation, 32 disk I/O, 33 PDU and 34 observed max PDU; the refresh method hard-codes
		// these numbers.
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
		
		// Temperature indexes 0 to 3: max, avg, min and average outlet temperature.
		datasetTemp = new TimeSeriesCollection();
		datasetTemp.addSeries(maxTemp);
		datasetTemp.addSeries(avgTemp);
		datasetTemp.addSeries(minTemp);
		datasetTemp.addSeries(avgOutletTemperature);


		// Create the time axis.
		domain = new DateAxis("Time");
		domain.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		domain.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		domain.setAutoRange(true);
		// Zero margins let the auto range end exactly at the first and last points, so segment
		// ends extended to endTime meet the plot edge.
		domain.setLowerMargin(0);
		domain.setUpperMargin(0);
		domain.setTickLabelsVisible(true);
		
		// Create the Power axis.
		NumberAxis rangePower = new NumberAxis("Power");
		rangePower.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangePower.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		// Integer tick units match the whole-number tooltip format.
		rangePower.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// Create the Temperature axis.
		NumberAxis rangeTemp = new NumberAxis("Temperature");
		rangeTemp.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		rangeTemp.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		rangeTemp.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// power chart renderer
		rendererPower = new XYLineAndShapeRenderer(true, true);
		// In these patterns {1} is the x value formatted as a date, {0} the series name and {2}
		// the y value with no decimals.
		standardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2}", Application.DATE_FORMAT, new DecimalFormat("0"));
		powerStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} Watt", Application.DATE_FORMAT, new DecimalFormat("0"));
		percentageStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} %", Application.DATE_FORMAT, new DecimalFormat("0"));
		cfmStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} CFM", Application.DATE_FORMAT, new DecimalFormat("0"));
		// Watt tooltips go on every fixed power index first; refreshQueryDataChartLines then
		// replaces them on the percentage, CFM and unit-less series.
		for(int i = 0; i < policyHistoryPowerIndex; i++)
		{
			rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
		}

		// temperature chart renderer
		rendererTemp = new XYLineAndShapeRenderer(true, true);

		// Plot the power history data into plot
		XYPlot plot = new XYPlot(datasetPower, domain, rangePower, rendererPower);
		plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));

		// Map the temperature to the second Y axis
		plot.setRangeAxis(1, rangeTemp);
		// Dataset 1 is drawn by rendererTemp and, after the mapping below, scaled against the
		// temperature axis instead of the power axis.
		plot.setDataset(1, datasetTemp);
		plot.setRenderer(1, rendererTemp);

		// Maps the data to the correct axes
		plot.mapDatasetToRangeAxis(1, 1);

		// Now create the chart and chart panel
		chart = new JFreeChart("", new Font("Tahoma", Font.BOLD, 24), plot, true);
		// The legend that the constructor creates is removed at once.
		chart.removeLegend();
		chart.setAntiAlias(false);
		
		// Acts only when the event source is a chart entity: a PlotEntity resets series 0 of the
		// main plot's renderer to red with a 1-pixel stroke, and an XYItemEntity paints its own
		// series blue with a 2-pixel stroke.
		chart.addChangeListener(new ChartChangeListener()
		{
			public void chartChanged(final ChartChangeEvent event)
			{
				Object entity = event.getSource();
				
				if(entity instanceof PlotEntity)
				{
					chart.getXYPlot().getRenderer().setSeriesPaint(0, Color.RED);
					chart.getXYPlot().getRenderer().setSeriesStroke(0, new BasicStroke(1.0f));
				}
		        if(entity instanceof XYItemEntity)
		        {
		        	XYItemEntity xyEntity = (XYItemEntity)entity;
		            int seriesIndex = xyEntity.getSeriesIndex();
		            
		            chart.getXYPlot().getRenderer().setSeriesPaint(seriesIndex, Color.BLUE);
		            chart.getXYPlot().getRenderer().setSeriesStroke(seriesIndex, new BasicStroke(2.0f));
		            System.out.println("hee...");
		        }
			}
		});
		// Add the chart to a chart viewer widget.
		ChartComposite chartComposite = new ChartComposite(parent, SWT.BORDER, chart, true);
		// Fills its grid cell in both directions and grabs extra space, so the three chart widgets
		// split the height.
		chartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chartComposite.pack();

		
		
		// Second chart with maxPower only; the TimeSeries object is the same one, so the points
		// that getQueryData writes show up here too.
		TimeSeriesCollection datasetPower2 = new TimeSeriesCollection();
		datasetPower2.addSeries(maxPower);
		
		// Map the power to the first Y axis
		XYPlot plot2 = new XYPlot(datasetPower2, domain, rangePower, rendererPower);
		// Reuses domain, rangePower and rendererPower; in this plot maxPower is index 0, so it
		// takes the renderer's series-0 paint, stroke and visibility.
		plot2.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
		
		// Maps the data to the correct axes
		plot2.mapDatasetToRangeAxis(1, 1);
		
		// Now create the chart and chart panel
		JFreeChart powerChart = new JFreeChart("", new Font("Tahoma", Font.BOLD, 24), plot2, true);
		powerChart.removeLegend();
		powerChart.setAntiAlias(false);

		// Add the chart to a chart viewer widget.
		ChartComposite chartComposite2 = new ChartComposite(parent, SWT.BORDER, powerChart, true);
		chartComposite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chartComposite2.pack();

		// Third chart with avgPower only, drawn through the same renderer; avgPower sits at index
		// 0 here, so it gets the settings that refreshQueryDataChartLines gives index 0.
		TimeSeriesCollection datasetPower3 = new TimeSeriesCollection();
		datasetPower3.addSeries(avgPower);

		// Map the power to the first Y axis
		XYPlot plot3 = new XYPlot(datasetPower3, domain, rangePower, rendererPower);
		plot3.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));

		// Maps the data to the correct axes
		plot3.mapDatasetToRangeAxis(1, 1);

		// Now create the chart and chart panel
		JFreeChart thermalChart = new JFreeChart("", new Font("Tahoma", Font.BOLD, 24), plot3, true);
		thermalChart.removeLegend();
		thermalChart.setAntiAlias(false);

		// Add the chart to a chart viewer widget.
		ChartComposite chartComposite3 = new ChartComposite(parent, SWT.BORDER, thermalChart, true);
		chartComposite3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chartComposite3.pack();

	}

	/**
	 * Styles the policy segment series with the server view's colour, the store's policy show
	 * flags, watt or temperature tooltips and one shape per policy. It runs after getPolicyHistory
	 * so the arrays give the segment counts; with init true the AWT colours are rebuilt
	 * unconditionally.
	 */
	private void refreshPolicyHistoryChartLines(boolean init)
	{
		org.eclipse.swt.graphics.Color swtColor = null;
		
		// Actual segments start at the fixed power count and requested ones follow, in the order
		// getPolicyHistory appends them: with 2 actual and 3 requested segments they take indexes
		// 35 and 36, then 37 to 39.
		int powerIndex = policyHistoryPowerIndex;
		int thermalIndex = policyHistoryThermalIndex;
		int length;

		//Actual Power Policy
		if(actualPowerPolicy != null)
		{
			swtColor = dcmServerView.actualPowerPolicyColor;
			length = powerIndex + actualPowerPolicy.length;
			// With init the AWT colour is always rebuilt from the view and the cached SWT colour
			// is left unchanged; otherwise both are replaced only when red, green or blue differs.
			if(init)
			{
				actualPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			else if(swtColor.getRed() != actualPowerPolicySwtColor.getRed() ||
					swtColor.getGreen() != actualPowerPolicySwtColor.getGreen() ||
					swtColor.getBlue() != actualPowerPolicySwtColor.getBlue())
			{
				actualPowerPolicySwtColor = swtColor;
				actualPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			for(int i = powerIndex; i < length; i++)
			{
				rendererPower.setSeriesPaint(i, actualPowerPolicyAwtColor);
				rendererPower.setSeriesVisible(i, store.getBoolean("showActualPowerPolicy"));
				rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
				// Each segment after the first copies the shape stored for the index before it, so
				// all segments of one policy share the first segment's shape setting.
				if(i > powerIndex)
				{
					rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i - 1));
				}
			}
			powerIndex = length;
		}

		//Requested Power Policy
		if(requestedPowerPolicy != null)
		{
			swtColor = dcmServerView.requestedPowerPolicyColor;
			length = powerIndex + requestedPowerPolicy.length;
			if(init)
			{
				requestedPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			else if(swtColor.getRed() != requestedPowerPolicySwtColor.getRed() ||
					swtColor.getGreen() != requestedPowerPolicySwtColor.getGreen() ||
					swtColor.getBlue() != requestedPowerPolicySwtColor.getBlue())
			{
				requestedPowerPolicySwtColor = swtColor;
				requestedPowerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			for(int i = powerIndex; i < length; i++)
			{
				rendererPower.setSeriesPaint(i, requestedPowerPolicyAwtColor);
				rendererPower.setSeriesVisible(i, store.getBoolean("showRequestedPowerPolicy"));
				rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
				if(i > powerIndex)
				{
					rendererPower.setSeriesShape(i, rendererPower.getSeriesShape(i - 1));
				}
			}
			powerIndex = length;
		}
		
		//thermal Trigger Policy
		if(thermalTriggerPolicy != null)
		{
			swtColor = dcmServerView.thermalTriggerPolicyColor;
			length = thermalIndex + thermalTriggerPolicy.length;
			if(init)
			{
				thermalTriggerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			else if(swtColor.getRed() != thermalTriggerPolicySwtColor.getRed() ||
					swtColor.getGreen() != thermalTriggerPolicySwtColor.getGreen() ||
					swtColor.getBlue() != thermalTriggerPolicySwtColor.getBlue())
			{
				thermalTriggerPolicySwtColor = swtColor;
				thermalTriggerPolicyAwtColor = new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
			}
			for(int i = thermalIndex; i < length; i++)
			{
				rendererTemp.setSeriesPaint(i, thermalTriggerPolicyAwtColor);
				rendererTemp.setSeriesVisible(i, store.getBoolean("showThermalTriggerPolicy"));
				// Needs tempStandardXYToolTipGenerator from setDcmCommander and a unit index
				// within its length.
				rendererTemp.setSeriesToolTipGenerator(i, tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);
				if(i > thermalIndex)
				{
					rendererTemp.setSeriesShape(i, rendererTemp.getSeriesShape(i - 1));
				}
			}
			thermalIndex = length;
		}
	}

	/**
	 * Re-applies the paint, visibility, stroke and, for some series, the tooltip of each fixed
	 * series. Paint changes only when the server view's colour differs from the cached one;
	 * visibility comes from the global show flags that update loads per entity, and the stroke
	 * from DcmServerView's highlight flags.
	 */
	private void refreshQueryDataChartLines()
	{
		org.eclipse.swt.graphics.Color swtColor = null;

		//Max Power
		swtColor = dcmServerView.maxPowerColor;
		// Index 0 is maxPower in the main plot and also the only series of the two single-series
		// charts, so these settings reach all three charts.
		if(swtColor.getRed() != maxPowerSwtColor.getRed() ||
				swtColor.getGreen() != maxPowerSwtColor.getGreen() ||
				swtColor.getBlue() != maxPowerSwtColor.getBlue())
		{
			maxPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(0, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(0, store.getBoolean("showMaxPower"));
		if(DcmServerView.HIGHLIGHT_MAX_POWER)
		{
			rendererPower.setSeriesStroke(0, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			// A null stroke removes the per-series stroke, so the renderer's default width is used
			// again.
			rendererPower.setSeriesStroke(0, null);
		}
		
		//Avg Power
		swtColor = dcmServerView.avgPowerColor;
		if(swtColor.getRed() != avgPowerSwtColor.getRed() ||
				swtColor.getGreen() != avgPowerSwtColor.getGreen() ||
				swtColor.getBlue() != avgPowerSwtColor.getBlue())
		{
			avgPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(1, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(1, store.getBoolean("showAvgPower"));
		if(DcmServerView.HIGHLIGHT_AVG_POWER)
		{
			rendererPower.setSeriesStroke(1, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(1, null);
		}

		//Min Power
		swtColor = dcmServerView.minPowerColor;
		if(swtColor.getRed() != minPowerSwtColor.getRed() ||
				swtColor.getGreen() != minPowerSwtColor.getGreen() ||
				swtColor.getBlue() != minPowerSwtColor.getBlue())
		{
			minPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(2, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(2, store.getBoolean("showMinPower"));
		if(DcmServerView.HIGHLIGHT_MIN_POWER)
		{
			rendererPower.setSeriesStroke(2, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(2, null);
		}

		//Max CPU Power
		swtColor = dcmServerView.maxCpuPowerColor;
		// Indexes 3 to 8 are the CPU and memory series that setQueryData fills only for a DcmNode.
		if(swtColor.getRed() != maxCpuPowerSwtColor.getRed() ||
				swtColor.getGreen() != maxCpuPowerSwtColor.getGreen() ||
				swtColor.getBlue() != maxCpuPowerSwtColor.getBlue())
		{
			maxCpuPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(3, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(3, store.getBoolean("showMaxCpuPower"));
		if(DcmServerView.HIGHLIGHT_MAX_CPU_POWER)
		{
			rendererPower.setSeriesStroke(3, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(3, null);
		}

		//Avg CPU Power
		swtColor = dcmServerView.avgCpuPowerColor;
		if(swtColor.getRed() != avgCpuPowerSwtColor.getRed() ||
				swtColor.getGreen() != avgCpuPowerSwtColor.getGreen() ||
				swtColor.getBlue() != avgCpuPowerSwtColor.getBlue())
		{
			avgCpuPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(4, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(4, store.getBoolean("showAvgCpuPower"));
		if(DcmServerView.HIGHLIGHT_AVG_CPU_POWER)
		{
			rendererPower.setSeriesStroke(4, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(4, null);
		}

		//Min CPU Power
		swtColor = dcmServerView.minCpuPowerColor;
		if(swtColor.getRed() != minCpuPowerSwtColor.getRed() ||
				swtColor.getGreen() != minCpuPowerSwtColor.getGreen() ||
				swtColor.getBlue() != minCpuPowerSwtColor.getBlue())
		{
			minCpuPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(5, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(5, store.getBoolean("showMinCpuPower"));
		if(DcmServerView.HIGHLIGHT_MIN_CPU_POWER)
		{
			rendererPower.setSeriesStroke(5, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(5, null);
		}

		//Max Memory Power
		swtColor = dcmServerView.maxMemPowerColor;
		if(swtColor.getRed() != maxMemPowerSwtColor.getRed() ||
				swtColor.getGreen() != maxMemPowerSwtColor.getGreen() ||
				swtColor.getBlue() != maxMemPowerSwtColor.getBlue())
		{
			maxMemPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(6, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(6, store.getBoolean("showMaxMemPower"));
		if(DcmServerView.HIGHLIGHT_MAX_MEM_POWER)
		{
			rendererPower.setSeriesStroke(6, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(6, null);
		}

		//Avg Memory Power
		swtColor = dcmServerView.avgMemPowerColor;
		if(swtColor.getRed() != avgMemPowerSwtColor.getRed() ||
				swtColor.getGreen() != avgMemPowerSwtColor.getGreen() ||
				swtColor.getBlue() != avgMemPowerSwtColor.getBlue())
		{
			avgMemPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(7, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(7, store.getBoolean("showAvgMemPower"));
		if(DcmServerView.HIGHLIGHT_AVG_MEM_POWER)
		{
			rendererPower.setSeriesStroke(7, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(7, null);
		}

		//Min Memory Power
		swtColor = dcmServerView.minMemPowerColor;
		if(swtColor.getRed() != minMemPowerSwtColor.getRed() ||
				swtColor.getGreen() != minMemPowerSwtColor.getGreen() ||
				swtColor.getBlue() != minMemPowerSwtColor.getBlue())
		{
			minMemPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(8, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(8, store.getBoolean("showMinMemPower"));
		if(DcmServerView.HIGHLIGHT_MIN_MEM_POWER)
		{
			rendererPower.setSeriesStroke(8, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(8, null);
		}

		//Max Avg Power
		swtColor = dcmServerView.maxAvgPowerColor;
		if(swtColor.getRed() != maxAvgPowerSwtColor.getRed() ||
				swtColor.getGreen() != maxAvgPowerSwtColor.getGreen() ||
				swtColor.getBlue() != maxAvgPowerSwtColor.getBlue())
		{
			maxAvgPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(9, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(9, store.getBoolean("showMaxAvgPower"));
		if(DcmServerView.HIGHLIGHT_MAX_AVG_POWER)
		{
			rendererPower.setSeriesStroke(9, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(9, null);
		}

		//Total Max Power
		swtColor = dcmServerView.totalMaxPowerColor;
		// Indexes 10 to 16 are aggregate and cap series; the caps at 12 to 14 are filled for any
		// entity type, the others not for a DcmEnclosure.
		if(swtColor.getRed() != totalMaxPowerSwtColor.getRed() ||
				swtColor.getGreen() != totalMaxPowerSwtColor.getGreen() ||
				swtColor.getBlue() != totalMaxPowerSwtColor.getBlue())
		{
			totalMaxPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(10, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(10, store.getBoolean("showTotalMaxPower"));
		if(DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER)
		{
			rendererPower.setSeriesStroke(10, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(10, null);
		}

		//Total Avg Power
		swtColor = dcmServerView.totalAvgPowerColor;
		if(swtColor.getRed() != totalAvgPowerSwtColor.getRed() ||
				swtColor.getGreen() != totalAvgPowerSwtColor.getGreen() ||
				swtColor.getBlue() != totalAvgPowerSwtColor.getBlue())
		{
			totalAvgPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(11, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(11, store.getBoolean("showTotalAvgPower"));
		if(DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER)
		{
			rendererPower.setSeriesStroke(11, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(11, null);
		}

		//Max Avg Power Cap
		swtColor = dcmServerView.maxAvgPowerCapColor;
		if(swtColor.getRed() != maxAvgPowerCapSwtColor.getRed() ||
				swtColor.getGreen() != maxAvgPowerCapSwtColor.getGreen() ||
				swtColor.getBlue() != maxAvgPowerCapSwtColor.getBlue())
		{
			maxAvgPowerCapSwtColor = swtColor;
			rendererPower.setSeriesPaint(12, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(12, store.getBoolean("showMaxAvgPowerCap"));
		if(DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP)
		{
			rendererPower.setSeriesStroke(12, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(12, null);
		}

		//Total Max Power Cap
		swtColor = dcmServerView.totalMaxPowerCapColor;
		if(swtColor.getRed() != totalMaxPowerCapSwtColor.getRed() ||
				swtColor.getGreen() != totalMaxPowerCapSwtColor.getGreen() ||
				swtColor.getBlue() != totalMaxPowerCapSwtColor.getBlue())
		{
			totalMaxPowerCapSwtColor = swtColor;
			rendererPower.setSeriesPaint(13, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(13, store.getBoolean("showTotalMaxPowerCap"));
		if(DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP)
		{
			rendererPower.setSeriesStroke(13, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(13, null);
		}

		//Total Avg Power Cap
		swtColor = dcmServerView.totalAvgPowerCapColor;
		if(swtColor.getRed() != totalAvgPowerCapSwtColor.getRed() ||
				swtColor.getGreen() != totalAvgPowerCapSwtColor.getGreen() ||
				swtColor.getBlue() != totalAvgPowerCapSwtColor.getBlue())
		{
			totalAvgPowerCapSwtColor = swtColor;
			rendererPower.setSeriesPaint(14, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(14, store.getBoolean("showTotalAvgPowerCap"));
		if(DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP)
		{
			rendererPower.setSeriesStroke(14, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(14, null);
		}

		//Total Min Power
		swtColor = dcmServerView.totalMinPowerColor;
		if(swtColor.getRed() != totalMinPowerSwtColor.getRed() ||
				swtColor.getGreen() != totalMinPowerSwtColor.getGreen() ||
				swtColor.getBlue() != totalMinPowerSwtColor.getBlue())
		{
			totalMinPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(15, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(15, store.getBoolean("showTotalMinPower"));
		if(DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER)
		{
			rendererPower.setSeriesStroke(15, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(15, null);
		}

		//Min Avg Power
		swtColor = dcmServerView.minAvgPowerColor;
		if(swtColor.getRed() != minAvgPowerSwtColor.getRed() ||
				swtColor.getGreen() != minAvgPowerSwtColor.getGreen() ||
				swtColor.getBlue() != minAvgPowerSwtColor.getBlue())
		{
			minAvgPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(16, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(16, store.getBoolean("showMinAvgPower"));
		if(DcmServerView.HIGHLIGHT_MIN_AVG_POWER)
		{
			rendererPower.setSeriesStroke(16, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(16, null);
		}
		
		//Max Temperature
		swtColor = dcmServerView.maxTemperatureColor;
		// Temperature series go through rendererTemp, so index 0 here is maxTemp in datasetTemp,
		// not maxPower.
		if(swtColor.getRed() != maxTempSwtColor.getRed() ||
				swtColor.getGreen() != maxTempSwtColor.getGreen() ||
				swtColor.getBlue() != maxTempSwtColor.getBlue())
		{
			maxTempSwtColor = swtColor;
			rendererTemp.setSeriesPaint(0, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererTemp.setSeriesVisible(0, store.getBoolean("showMaxTemperature"));
		if(DcmServerView.HIGHLIGHT_MAX_TEMPERATURE)
		{
			rendererTemp.setSeriesStroke(0, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererTemp.setSeriesStroke(0, null);
		}
		
		//Avg Temperature
		swtColor = dcmServerView.avgTemperatureColor;
		if(swtColor.getRed() != avgTempSwtColor.getRed() ||
				swtColor.getGreen() != avgTempSwtColor.getGreen() ||
				swtColor.getBlue() != avgTempSwtColor.getBlue())
		{
			avgTempSwtColor = swtColor;
			rendererTemp.setSeriesPaint(1, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererTemp.setSeriesVisible(1, store.getBoolean("showAvgTemperature"));
		if(DcmServerView.HIGHLIGHT_AVG_TEMPERATURE)
		{
			rendererTemp.setSeriesStroke(1, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererTemp.setSeriesStroke(1, null);
		}

		//Min Temperature
		swtColor = dcmServerView.minTemperatureColor;
		if(swtColor.getRed() != minTempSwtColor.getRed() ||
				swtColor.getGreen() != minTempSwtColor.getGreen() ||
				swtColor.getBlue() != minTempSwtColor.getBlue())
		{
			minTempSwtColor = swtColor;
			rendererTemp.setSeriesPaint(2, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererTemp.setSeriesVisible(2, store.getBoolean("showMinTemperature"));
		if(DcmServerView.HIGHLIGHT_MIN_TEMPERATURE)
		{
			rendererTemp.setSeriesStroke(2, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererTemp.setSeriesStroke(2, null);
		}
		
		//Nameplate Power
		swtColor = dcmServerView.nameplatePowerColor;
		// Index 17, nameplate power, is filled by getPolicyHistory rather than by setQueryData.
		if(swtColor.getRed() != nameplatePowerSwtColor.getRed() ||
				swtColor.getGreen() != nameplatePowerSwtColor.getGreen() ||
				swtColor.getBlue() != nameplatePowerSwtColor.getBlue())
		{
			nameplatePowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(17, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(17, store.getBoolean("showNameplatePower"));
		if(DcmServerView.HIGHLIGHT_NAMEPLATE_POWER)
		{
			rendererPower.setSeriesStroke(17, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(17, null);
		}

		//Derated Power
		swtColor = dcmServerView.deratedPowerColor;
		if(swtColor.getRed() != deratedPowerSwtColor.getRed() ||
				swtColor.getGreen() != deratedPowerSwtColor.getGreen() ||
				swtColor.getBlue() != deratedPowerSwtColor.getBlue())
		{
			deratedPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(18, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(18, store.getBoolean("showDeratedPower"));
		if(DcmServerView.HIGHLIGHT_DERATED_POWER)
		{
			rendererPower.setSeriesStroke(18, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(18, null);
		}
		
		//CPU Used
		swtColor = dcmServerView.cpuUsedColor;
		// Indexes 19 to 21 hold percentages, so their watt tooltip is replaced by the percentage
		// one.
		if(swtColor.getRed() != cpuUsedSwtColor.getRed() ||
				swtColor.getGreen() != cpuUsedSwtColor.getGreen() ||
				swtColor.getBlue() != cpuUsedSwtColor.getBlue())
		{
			cpuUsedSwtColor = swtColor;
			rendererPower.setSeriesPaint(19, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(19, store.getBoolean("showCpuUsed"));
		rendererPower.setSeriesToolTipGenerator(19, percentageStandardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_CPU_USED)
		{
			rendererPower.setSeriesStroke(19, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(19, null);
		}
		
		//Memory Used
		swtColor = dcmServerView.memUsedColor;
		if(swtColor.getRed() != memUsedSwtColor.getRed() ||
				swtColor.getGreen() != memUsedSwtColor.getGreen() ||
				swtColor.getBlue() != memUsedSwtColor.getBlue())
		{
			memUsedSwtColor = swtColor;
			rendererPower.setSeriesPaint(20, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(20, store.getBoolean("showMemUsed"));
		rendererPower.setSeriesToolTipGenerator(20, percentageStandardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_MEM_USED)
		{
			rendererPower.setSeriesStroke(20, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(20, null);
		}
		
		//IO Used
		swtColor = dcmServerView.ioUsedColor;
		if(swtColor.getRed() != ioUsedSwtColor.getRed() ||
				swtColor.getGreen() != ioUsedSwtColor.getGreen() ||
				swtColor.getBlue() != ioUsedSwtColor.getBlue())
		{
			ioUsedSwtColor = swtColor;
			rendererPower.setSeriesPaint(21, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(21, store.getBoolean("showIoUsed"));
		rendererPower.setSeriesToolTipGenerator(21, percentageStandardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_IO_USED)
		{
			rendererPower.setSeriesStroke(21, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(21, null);
		}


		//Estimated CPU Used
		swtColor = dcmServerView.estimatedCpuUsedColor;
		if(swtColor.getRed() != estimatedCpuUsedSwtColor.getRed() ||
				swtColor.getGreen() != estimatedCpuUsedSwtColor.getGreen() ||
				swtColor.getBlue() != estimatedCpuUsedSwtColor.getBlue())
		{
			estimatedCpuUsedSwtColor = swtColor;
			rendererPower.setSeriesPaint(22, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		if(DcmServerView.HIGHLIGHT_ESTIMATED_CPU_USED)
		{
			rendererPower.setSeriesStroke(22, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(22, null);
		}
		// Hidden regardless of the store; the same holds for indexes 23 to 27, 31 and 32, whose
		// show flags are not read here.
		rendererPower.setSeriesVisible(22, false);
		rendererPower.setSeriesToolTipGenerator(22, percentageStandardXYToolTipGenerator);

		//Estimated Memory Used
		swtColor = dcmServerView.estimatedMemUsedColor;
		if(swtColor.getRed() != estimatedMemUsedSwtColor.getRed() ||
				swtColor.getGreen() != estimatedMemUsedSwtColor.getGreen() ||
				swtColor.getBlue() != estimatedMemUsedSwtColor.getBlue())
		{
			estimatedMemUsedSwtColor = swtColor;
			rendererPower.setSeriesPaint(23, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(23, false);
		rendererPower.setSeriesToolTipGenerator(23, percentageStandardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_ESTIMATED_MEM_USED)
		{
			rendererPower.setSeriesStroke(23, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(23, null);
		}

		//Estimated Disk Used
		swtColor = dcmServerView.estimatedDiskUsedColor;
		if(swtColor.getRed() != estimatedDiskUsedSwtColor.getRed() ||
				swtColor.getGreen() != estimatedDiskUsedSwtColor.getGreen() ||
				swtColor.getBlue() != estimatedDiskUsedSwtColor.getBlue())
		{
			estimatedDiskUsedSwtColor = swtColor;
			rendererPower.setSeriesPaint(24, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(24, false);
		rendererPower.setSeriesToolTipGenerator(24, percentageStandardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_ESTIMATED_DISK_USED)
		{
			rendererPower.setSeriesStroke(24, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(24, null);
		}

		//Network Used
		swtColor = dcmServerView.networkUsedColor;
		if(swtColor.getRed() != networkUsedSwtColor.getRed() ||
				swtColor.getGreen() != networkUsedSwtColor.getGreen() ||
				swtColor.getBlue() != networkUsedSwtColor.getBlue())
		{
			networkUsedSwtColor = swtColor;
			rendererPower.setSeriesPaint(25, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(25, false);
		rendererPower.setSeriesToolTipGenerator(25, percentageStandardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_NETWORK_USED)
		{
			rendererPower.setSeriesStroke(25, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(25, null);
		}

		//Instantaneous Power
		swtColor = dcmServerView.instantaneousPowerColor;
		if(swtColor.getRed() != instantaneousPowerSwtColor.getRed() ||
				swtColor.getGreen() != instantaneousPowerSwtColor.getGreen() ||
				swtColor.getBlue() != instantaneousPowerSwtColor.getBlue())
		{
			instantaneousPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(26, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(26, false);
		if(DcmServerView.HIGHLIGHT_INSTANTANEOUS_POWER)
		{
			rendererPower.setSeriesStroke(26, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(26, null);
		}
		
		//CUPS
		swtColor = dcmServerView.cupsColor;
		if(swtColor.getRed() != cupsSwtColor.getRed() ||
				swtColor.getGreen() != cupsSwtColor.getGreen() ||
				swtColor.getBlue() != cupsSwtColor.getBlue())
		{
			cupsSwtColor = swtColor;
			rendererPower.setSeriesPaint(27, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(27, false);
		rendererPower.setSeriesToolTipGenerator(27, standardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_CUPS)
		{
			rendererPower.setSeriesStroke(27, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(27, null);
		}
		
		//Average Outlet Temperature
		swtColor = dcmServerView.avgOutletTemperatureColor;
		if(swtColor.getRed() != avgOutletTemperatureSwtColor.getRed() ||
				swtColor.getGreen() != avgOutletTemperatureSwtColor.getGreen() ||
				swtColor.getBlue() != avgOutletTemperatureSwtColor.getBlue())
		{
			avgOutletTemperatureSwtColor = swtColor;
			// Average outlet temperature is index 3 of rendererTemp, the last fixed temperature
			// series.
			rendererTemp.setSeriesPaint(3, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererTemp.setSeriesVisible(3, store.getBoolean("showOutletTemperature"));
		if(DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE)
		{
			rendererTemp.setSeriesStroke(3, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererTemp.setSeriesStroke(3, null);
		}

		//Airflow
		swtColor = dcmServerView.airflowColor;
		if(swtColor.getRed() != airflowSwtColor.getRed() ||
				swtColor.getGreen() != airflowSwtColor.getGreen() ||
				swtColor.getBlue() != airflowSwtColor.getBlue())
		{
			airflowSwtColor = swtColor;
			rendererPower.setSeriesPaint(28, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(28, store.getBoolean("showAirflow"));
		// Airflow sits in the power dataset and is scaled on the power axis, but gets the CFM
		// tooltip.
		rendererPower.setSeriesToolTipGenerator(28, cfmStandardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_AIRFLOW)
		{
			rendererPower.setSeriesStroke(28, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(28, null);
		}

		//Estimated Power
		swtColor = dcmServerView.estimatedPowerColor;
		if(swtColor.getRed() != estimatedPowerSwtColor.getRed() ||
				swtColor.getGreen() != estimatedPowerSwtColor.getGreen() ||
				swtColor.getBlue() != estimatedPowerSwtColor.getBlue())
		{
			estimatedPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(29, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(29, store.getBoolean("showEstimatedPower"));
		if(DcmServerView.HIGHLIGHT_ESTIMATED_POWER)
		{
			rendererPower.setSeriesStroke(29, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(29, null);
		}

		//Mic Power
		swtColor = dcmServerView.micPowerColor;
		if(swtColor.getRed() != micPowerSwtColor.getRed() ||
				swtColor.getGreen() != micPowerSwtColor.getGreen() ||
				swtColor.getBlue() != micPowerSwtColor.getBlue())
		{
			micPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(30, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		// Mic power is shown only when Application.micFeature is set, and then follows its store
		// flag.
		if(Application.micFeature)
		{
			rendererPower.setSeriesVisible(30, store.getBoolean("showMicPower"));
		}
		else
		{
			rendererPower.setSeriesVisible(30, false);
		}
		if(DcmServerView.HIGHLIGHT_MIC_POWER)
		{
			rendererPower.setSeriesStroke(30, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(30, null);
		}

		//CPU Util
		swtColor = dcmServerView.cpuUtilColor;
		if(swtColor.getRed() != cpuUtilSwtColor.getRed() ||
				swtColor.getGreen() != cpuUtilSwtColor.getGreen() ||
				swtColor.getBlue() != cpuUtilSwtColor.getBlue())
		{
			cpuUtilSwtColor = swtColor;
			rendererPower.setSeriesPaint(31, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(31, false);
		rendererPower.setSeriesToolTipGenerator(31, standardXYToolTipGenerator);
		if(DcmServerView.HIGHLIGHT_CPU_UTIL)
		{
			rendererPower.setSeriesStroke(31, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(31, null);
		}
		
		//Disk I/O
		swtColor = dcmServerView.diskIoColor;
		if(swtColor.getRed() != diskIoSwtColor.getRed() ||
				swtColor.getGreen() != diskIoSwtColor.getGreen() ||
				swtColor.getBlue() != diskIoSwtColor.getBlue())
		{
			diskIoSwtColor = swtColor;
			rendererPower.setSeriesPaint(32, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		if(DcmServerView.HIGHLIGHT_DISK_IO)
		{
			rendererPower.setSeriesStroke(32, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(32, null);
		}
		rendererPower.setSeriesVisible(32, false);
		rendererPower.setSeriesToolTipGenerator(32, standardXYToolTipGenerator);
		
		//PDU Power
		swtColor = dcmServerView.pduPowerColor;
		if(swtColor.getRed() != pduPowerSwtColor.getRed() ||
				swtColor.getGreen() != pduPowerSwtColor.getGreen() ||
				swtColor.getBlue() != pduPowerSwtColor.getBlue())
		{
			pduPowerSwtColor = swtColor;
			// Indexes 33 and 34 are the last fixed power series; the first policy segment follows
			// at 35.
			rendererPower.setSeriesPaint(33, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(33, store.getBoolean("showPduPower"));
		if(DcmServerView.HIGHLIGHT_PDU_POWER)
		{
			rendererPower.setSeriesStroke(33, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(33, null);
		}

		//Observed Max PDU Power
		swtColor = dcmServerView.observedMaxPduPowerColor;
		if(swtColor.getRed() != observedMaxPduPowerSwtColor.getRed() ||
				swtColor.getGreen() != observedMaxPduPowerSwtColor.getGreen() ||
				swtColor.getBlue() != observedMaxPduPowerSwtColor.getBlue())
		{
			observedMaxPduPowerSwtColor = swtColor;
			rendererPower.setSeriesPaint(34, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
		}
		rendererPower.setSeriesVisible(34, store.getBoolean("showObservedMaxPduPower"));
		if(DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER)
		{
			rendererPower.setSeriesStroke(34, new java.awt.BasicStroke(highlightLineWidth));
		}
		else
		{
			rendererPower.setSeriesStroke(34, null);
		}

	}

	/**
	 * Has to be called before setDcmCommander, which reads the temperature unit index from this
	 * setting.
	 */
	public void setChartSetting(ChartSetting chartSetting)
	{
		this.chartSetting = chartSetting;
	}

	/**
	 * Connects the composite to a commander: it keeps the wait helper, registers for view
	 * notifications and, when the view's reference object is a DcmServerView, builds the
	 * temperature tooltips and applies the selected one to the four fixed temperature series.
	 */
	public void setDcmCommander(DcmCommander dcmCommander)
	{
		this.dcmCommander = dcmCommander;
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		// From here on each notification of the view calls update; the registration comes before
		// the DcmServerView check, so it also happens when that check fails.
		dcmCommander.getDcmView().addObserver(this);
		
		Object object = dcmCommander.getDcmView().getReferenceObject();
		
		// Without a DcmServerView the method returns, leaving dcmServerView and the temperature
		// generators null.
		if(object instanceof DcmServerView == false)
		{
			return;
		}
		
		dcmServerView = (DcmServerView) object;

		String[] temperatureUnitsSymbol = dcmServerView.temperatureUnitsSymbol;
		tempStandardXYToolTipGenerator = new StandardXYToolTipGenerator[temperatureUnitsSymbol.length];
		for(int i = 0; i < temperatureUnitsSymbol.length; i++)
		{
			// One generator per unit symbol, each appending its symbol after the value.
			tempStandardXYToolTipGenerator[i] = new StandardXYToolTipGenerator("{1} \n{0}: {2} " + temperatureUnitsSymbol[i], Application.DATE_FORMAT, new DecimalFormat("0"));
		}
		for(int i = 0; i < 4; i++) //Temperature series 0 to 3 in renderer temp
		{
			// Uses the chart setting's unit index into the array just built, so setChartSetting
			// must have run before.
			rendererTemp.setSeriesToolTipGenerator(i, tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);
		}
	}

	/**
	 * Appends one point per series for one DcmQueryData, all at the item's time; a negative value
	 * means no data and adds nothing. The groups that get filled depend on the entity type. Two
	 * items with the same time would make TimeSeries.add throw for the second, since a series
	 * keeps one item per period.
	 */
	private void setQueryData(INode entity, DcmQueryData data)
	{
		int value;
		
		FixedMillisecond fixedMillisecond = new FixedMillisecond(data.getTime().getTime());

		// CPU power, memory power and mic power are filled only for a DcmNode.
		if(entity instanceof DcmNode)
		{
			value = data.getMaxCpuPower();
			if(value >= 0)
			{
				maxCpuPower.add(fixedMillisecond, value);
			}
			value = data.getAvgCpuPower();
			if(value >= 0)
			{
				avgCpuPower.add(fixedMillisecond, value);
			}
			value = data.getMinCpuPower();
			if(value >= 0)
			{
				minCpuPower.add(fixedMillisecond, value);
			}
			value = data.getMaxMemPower();
			if(value >= 0)
			{
				maxMemPower.add(fixedMillisecond, value);
			}
			value = data.getAvgMemPower();
			if(value >= 0)
			{
				avgMemPower.add(fixedMillisecond, value);
			}
			value = data.getMinMemPower();
			if(value >= 0)
			{
				minMemPower.add(fixedMillisecond, value);
			}
			value = data.getMicPower();
			if(value >= 0)
			{
				micPower.add(fixedMillisecond, value);
			}
		}
		// The power, temperature, usage and airflow group is skipped for a DcmEnclosure.
		if(entity instanceof DcmEnclosure == false)
		{
			value = data.getMaxPower();
			if(value >= 0)
			{
				maxPower.add(fixedMillisecond, value);
			}
			value = data.getAvgPower();
			if(value >= 0)
			{
				avgPower.add(fixedMillisecond, value);
			}
			value = data.getMinPower();
			if(value >= 0)
			{
				minPower.add(fixedMillisecond, value);
			}
			value = data.getMaxAvgPower();
			if(value >= 0)
			{
				maxAvgPower.add(fixedMillisecond, value);
			}
			value = data.getMinAvgPower();
			if(value >= 0)
			{
				minAvgPower.add(fixedMillisecond, value);
			}
			value = data.getTotalMaxPower();
			if(value >= 0)
			{
				totalMaxPower.add(fixedMillisecond, value);
			}
			value = data.getTotalAvgPower();
			if(value >= 0)
			{
				totalAvgPower.add(fixedMillisecond, value);
			}
			value = data.getTotalMinPower();
			if(value >= 0)
			{
				totalMinPower.add(fixedMillisecond, value);
			}
			value = data.getMaxInletTemp();
			if(value >= 0)
			{
				maxTemp.add(fixedMillisecond, value);
			}
			value = data.getAvgInletTemp();
			if(value >= 0)
			{
				avgTemp.add(fixedMillisecond, value);
			}
			value = data.getMinInletTemp();
			if(value >= 0)
			{
				minTemp.add(fixedMillisecond, value);
			}
			value = data.getCpuUsed();
			if(value >= 0)
			{
				cpuUsed.add(fixedMillisecond, value);
			}
			value = data.getMemoryUsed();
			if(value >= 0)
			{
				memUsed.add(fixedMillisecond, value);
			}
			value = data.getIoUsed();
			if(value >= 0)
			{
				ioUsed.add(fixedMillisecond, value);
			}
			value = data.getEstimatedCpuUsed();
			if(value >= 0)
			{
				estimatedCpuUsed.add(fixedMillisecond, value);
			}
			value = data.getEstimatedMemoryUsed();
			if(value >= 0)
			{
				estimatedMemUsed.add(fixedMillisecond, value);
			}
			value = data.getEstimatedDiskUsed();
			if(value >= 0)
			{
				estimatedDiskUsed.add(fixedMillisecond, value);
			}
			value = data.getNetworkUsed();
			if(value >= 0)
			{
				networkUsed.add(fixedMillisecond, value);
			}
			value = data.getInsPower();
			if(value >= 0)
			{
				instantaneousPower.add(fixedMillisecond, value);
			}
			value = data.getCups();
			if(value >= 0)
			{
				cups.add(fixedMillisecond, value);
			}
			value = data.getAvgOutletTemp();
			if(value >= 0)
			{
				avgOutletTemperature.add(fixedMillisecond, value);
			}
			value = data.getAirFlow();
			if(value >= 0)
			{
				airflow.add(fixedMillisecond, value);
			}
			value = data.getCpuUtil();
			if(value >= 0)
			{
				cpuUtil.add(fixedMillisecond, value);
			}
			value = data.getDiskIo();
			if(value >= 0)
			{
				diskIo.add(fixedMillisecond, value);
			}
		}
		// Cap series and estimated power are filled for every entity type.
		value = data.getMaxAvgPowerCap();
		if(value >= 0)
		{
			maxAvgPowerCap.add(fixedMillisecond, value);
		}
		value = data.getTotalMaxPowerCap();
		if(value >= 0)
		{
			totalMaxPowerCap.add(fixedMillisecond, value);
		}
		value = data.getTotalAvgPowerCap();
		if(value >= 0)
		{
			totalAvgPowerCap.add(fixedMillisecond, value);
		}
		value = data.getEstimatedPower();
		if(value >= 0)
		{
			estimatedPower.add(fixedMillisecond, value);
		}
		
		// PDU series are filled for entities that are not a DcmNode and for nodes whose device
		// type is null or equals PDU ignoring case; getQueryData sets the PDU caps under the same
		// test.
		if(entity instanceof DcmNode == false ||
			((DcmNode)entity).getDeviceType() == null ||
			((DcmNode)entity).getDeviceType().equalsIgnoreCase("PDU"))
		{
			value = data.getPduPower();
			if(value >= 0)
			{
				pduPower.add(fixedMillisecond, value);
			}
			value = data.getObsvMaxPduPower();
			if(value >= 0)
			{
				observedMaxPduPower.add(fixedMillisecond, value);
			}
		}
	}

	/**
	 * Observer callback for the DCM view. It ignores anything but a non-canceled DcmResult, then
	 * dispatches on the type: 0, 2, 3, 4 and 5 reload query data and policy history for the
	 * selected entity, and 6 only restyles. Remote calls run on the notifying thread, and chart
	 * changes go through syncExec, which blocks until the display thread has run them.
	 */
	@Override
	public void update(final Observable observable, final Object object)
	{
		if(observable == null || object == null)
		{
			return;
		}
		else if(object instanceof DcmResult == false)
		{
			return;
		}
		
		DcmResult dcmResult = (DcmResult) object;
		int type = dcmResult.type;
		INode entity = dcmResult.selectedEntity;
		if(dcmResult.canceled)
		{
			return;
		}
		// The view's last query data is cleared before reloading, and threadCanceled is reset so a
		// cancel from an earlier update does not block this one.
		dcmCommander.getDcmView().setDcmLastQueryData(null);
		threadCanceled = false;
		try
		{
			Calendar nowTime = dcmCommander.getSystemTime(false);
			// The range is built from the commander's system time minus 60,000 ms, so a system
			// time of 10:16:42 gives 10:15:42 before snapping.
			nowTime.setTimeInMillis(nowTime.getTimeInMillis() - 60000L); // one minute back
			// Type 4 always uses the dynamic load type 1, whatever the chart setting's monitor
			// state.
			if(type == 4)
			{
				// A missing entity or an id below 1 ends the update without changes.
				if(entity == null || entity.getId() < 1)
				{
					return;
				}
				
				getQueryData(1, nowTime, entity);
				// Policy history runs after the query data, so it sees threadCanceled when the
				// query data list was missing.
				getPolicyHistory(nowTime, entity);
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						refreshQueryDataChartLines();
						// Restyling comes after both loads, so the new policy segments exist when
						// their indexes are styled.
						refreshPolicyHistoryChartLines(true);
					}
				});
			}
			else if(type == 5)
			{
				if(entity == null || entity.getId() < 1)
				{
					return;
				}
				
				// Type 5 always uses the static load type 3.
				getQueryData(3, nowTime, entity);
				getPolicyHistory(nowTime, entity);
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						refreshQueryDataChartLines();
						refreshPolicyHistoryChartLines(true);
					}
				});
			}
			else if(type == 2 || type == 3)
			{
				if(entity == null || entity.getId() < 1)
				{
					return;
				}

				// Type 2 first refreshes the temperature tooltips and copies the entity's saved
				// show flags into the global keys; type 3 goes straight to loading.
				if(type == 2)
				{
					getDisplay().syncExec(new Runnable()
					{
						public void run()
						{
							for(int i = 0; i < 4; i++) //Temperature series 0 to 3 in renderer temp
							{
								rendererTemp.setSeriesToolTipGenerator(i, tempStandardXYToolTipGenerator[chartSetting.getTemparetureUnitsIndex()]);
							}
						}
					});

					//Default
					long id = entity.getId();
					// These defaults show every series for an entity without a saved choice;
					// setDefault does not overwrite a value already stored.
					store.setDefault(id + "-" + "showMaxPower", true);
					store.setDefault(id + "-" + "showAvgPower", true);
					store.setDefault(id + "-" + "showMinPower", true);
					store.setDefault(id + "-" + "showMaxCpuPower", true);
					store.setDefault(id + "-" + "showAvgCpuPower", true);
					store.setDefault(id + "-" + "showMinCpuPower", true);
					store.setDefault(id + "-" + "showMaxMemPower", true);
					store.setDefault(id + "-" + "showAvgMemPower", true);
					store.setDefault(id + "-" + "showMinMemPower", true);
					store.setDefault(id + "-" + "showMaxAvgPower", true);
					store.setDefault(id + "-" + "showTotalMaxPower", true);
					store.setDefault(id + "-" + "showTotalAvgPower", true);
					store.setDefault(id + "-" + "showMaxAvgPowerCap", true);
					store.setDefault(id + "-" + "showTotalMaxPowerCap", true);
					store.setDefault(id + "-" + "showTotalAvgPowerCap", true);
					store.setDefault(id + "-" + "showTotalMinPower", true);
					store.setDefault(id + "-" + "showMinAvgPower", true);
					store.setDefault(id + "-" + "showMaxTemperature", true);
					store.setDefault(id + "-" + "showAvgTemperature", true);
					store.setDefault(id + "-" + "showMinTemperature", true);
					store.setDefault(id + "-" + "showNameplatePower", true);
					store.setDefault(id + "-" + "showDeratedPower", true);
					store.setDefault(id + "-" + "showActualPowerPolicy", true);
					store.setDefault(id + "-" + "showRequestedPowerPolicy", true);
					store.setDefault(id + "-" + "showThermalTriggerPolicy", true);
					store.setDefault(id + "-" + "showCpuUsed", true);
					store.setDefault(id + "-" + "showMemUsed", true);
					store.setDefault(id + "-" + "showIoUsed", true);
					store.setDefault(id + "-" + "showEstimatedCpuUsed", true);
					store.setDefault(id + "-" + "showEstimatedMemUsed", true);
					store.setDefault(id + "-" + "showEstimatedDiskUsed", true);
					store.setDefault(id + "-" + "showNetworkUsed", true);
					store.setDefault(id + "-" + "showInstantaneousPower", true);
					store.setDefault(id + "-" + "showPduPower", true);
					store.setDefault(id + "-" + "showObservedMaxPduPower", true);
					store.setDefault(id + "-" + "showCups", true);
					store.setDefault(id + "-" + "showOutletTemperature", true);
					store.setDefault(id + "-" + "showAirflow", true);
					store.setDefault(id + "-" + "showEstimatedPower", true);
					store.setDefault(id + "-" + "showMicPower", true);
					store.setDefault(id + "-" + "showCpuUtil", true);
					store.setDefault(id + "-" + "showDiskIo", true);
					
					//Load
					store.setValue("showMaxPower", store.getBoolean(id + "-" + "showMaxPower"));
					// Copies the per-entity flags into the global keys that the refresh methods
					// read, so switching entity switches the visible series.
					store.setValue("showAvgPower", store.getBoolean(id + "-" + "showAvgPower"));
					store.setValue("showMinPower", store.getBoolean(id + "-" + "showMinPower"));
					store.setValue("showMaxCpuPower", store.getBoolean(id + "-" + "showMaxCpuPower"));
					store.setValue("showAvgCpuPower", store.getBoolean(id + "-" + "showAvgCpuPower"));
					store.setValue("showMinCpuPower", store.getBoolean(id + "-" + "showMinCpuPower"));
					store.setValue("showMaxMemPower", store.getBoolean(id + "-" + "showMaxMemPower"));
					store.setValue("showAvgMemPower", store.getBoolean(id + "-" + "showAvgMemPower"));
					store.setValue("showMinMemPower", store.getBoolean(id + "-" + "showMinMemPower"));
					store.setValue("showMaxAvgPower", store.getBoolean(id + "-" + "showMaxAvgPower"));
					store.setValue("showTotalMaxPower", store.getBoolean(id + "-" + "showTotalMaxPower"));
					store.setValue("showTotalAvgPower", store.getBoolean(id + "-" + "showTotalAvgPower"));
					store.setValue("showMaxAvgPowerCap", store.getBoolean(id + "-" + "showMaxAvgPowerCap"));
					store.setValue("showTotalMaxPowerCap", store.getBoolean(id + "-" + "showTotalMaxPowerCap"));
					store.setValue("showTotalAvgPowerCap", store.getBoolean(id + "-" + "showTotalAvgPowerCap"));
					store.setValue("showTotalMinPower", store.getBoolean(id + "-" + "showTotalMinPower"));
					store.setValue("showMinAvgPower", store.getBoolean(id + "-" + "showMinAvgPower"));
					store.setValue("showMaxTemperature", store.getBoolean(id + "-" + "showMaxTemperature"));
					store.setValue("showAvgTemperature", store.getBoolean(id + "-" + "showAvgTemperature"));
					store.setValue("showMinTemperature", store.getBoolean(id + "-" + "showMinTemperature"));
					store.setValue("showNameplatePower", store.getBoolean(id + "-" + "showNameplatePower"));
					store.setValue("showDeratedPower", store.getBoolean(id + "-" + "showDeratedPower"));
					store.setValue("showActualPowerPolicy", store.getBoolean(id + "-" + "showActualPowerPolicy"));
					store.setValue("showRequestedPowerPolicy", store.getBoolean(id + "-" + "showRequestedPowerPolicy"));
					store.setValue("showThermalTriggerPolicy", store.getBoolean(id + "-" + "showThermalTriggerPolicy"));
					store.setValue("showCpuUsed", store.getBoolean(id + "-" + "showCpuUsed"));
					store.setValue("showMemUsed", store.getBoolean(id + "-" + "showMemUsed"));
					store.setValue("showIoUsed", store.getBoolean(id + "-" + "showIoUsed"));
					store.setValue("showEstimatedCpuUsed", store.getBoolean(id + "-" + "showEstimatedCpuUsed"));
					store.setValue("showEstimatedMemUsed", store.getBoolean(id + "-" + "showEstimatedMemUsed"));
					store.setValue("showEstimatedDiskUsed", store.getBoolean(id + "-" + "showEstimatedDiskUsed"));
					store.setValue("showNetworkUsed", store.getBoolean(id + "-" + "showNetworkUsed"));
					store.setValue("showInstantaneousPower", store.getBoolean(id + "-" + "showInstantaneousPower"));
					store.setValue("showPduPower", store.getBoolean(id + "-" + "showPduPower"));
					store.setValue("showObservedMaxPduPower", store.getBoolean(id + "-" + "showObservedMaxPduPower"));
					store.setValue("showCups", store.getBoolean(id + "-" + "showCups"));
					store.setValue("showOutletTemperature", store.getBoolean(id + "-" + "showOutletTemperature"));
					store.setValue("showAirflow", store.getBoolean(id + "-" + "showAirflow"));
					// Estimated power keeps its saved flag only for an enclosure or a group; for
					// any other entity it is forced off.
					if((entity instanceof DcmEnclosure) || entity instanceof DcmGroup)
					{
						store.setValue("showEstimatedPower", store.getBoolean(id + "-" + "showEstimatedPower"));
					}
					else
					{
						store.setValue("showEstimatedPower", false);
					}
					store.setValue("showMicPower", store.getBoolean(id + "-" + "showMicPower"));
					store.setValue("showCpuUtil", store.getBoolean(id + "-" + "showCpuUtil"));
					store.setValue("showDiskIo", store.getBoolean(id + "-" + "showDiskIo"));
				}
				// Monitor state 1 loads with type 1, and any other state with type 3.
				if(chartSetting.getMonitorState() == 1)
				{
					//Dynamic time range
					getQueryData(1, nowTime, entity);
				}
				else
				{
					//Static time range
					getQueryData(3, nowTime, entity);
				}

				getPolicyHistory(nowTime, entity);
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						refreshQueryDataChartLines();
						refreshPolicyHistoryChartLines(true);
					}
				});
			}
			else if(type == 0)
			{
				if(entity == null || entity.getId() < 1)
				{
					return;
				}

				// When the model is not collecting, collection is started through the commander
				// before loading, after the wait helper's control and progress are set to null.
				if(((DcmModel) dcmCommander.getDcmView().getModel()).getCollectionState() == false)
				{
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(null);
					dcmCommander.setCollectionState(true, false);
				}
	
				getQueryData(1, nowTime, entity);
				getPolicyHistory(nowTime, entity);
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						refreshQueryDataChartLines();
						refreshPolicyHistoryChartLines(true);
					}
				});
			}
			else if(type == 6)
			{
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						refreshQueryDataChartLines();
						// Type 6 only restyles with init false, so policy colours are converted
						// again only when the configured ones changed.
						refreshPolicyHistoryChartLines(false);
					}
				});
			}
			// A cancel from either load is reported back through the result object.
			if(threadCanceled)
			{
				dcmResult.canceled = true;
			}
		}
		catch (Exception exception)
		{
			// Any exception, including one raised inside a syncExec block, is passed to
			// Application.handleException together with the server's name.
			Application.handleException(dcmCommander.getDcmView().getServer().getName(), exception);
		}
	}
}
