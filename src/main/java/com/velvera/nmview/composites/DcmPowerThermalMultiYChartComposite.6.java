package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.views.DcmServerView;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Observer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

/**
 * Chart composite that plots power-type series against a left "Power" axis and temperature series
 * against a right "Temperature" axis, sharing one time axis.
 */
public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {
	
	/**
	 * Selectable time ranges in seconds, indexed by timeRangeIndex: 1 min up to 24*30 days. The
	 * last entry is special-cased in getRefreshPeriod and queries with no start time.
	 */
	private final int[] timeRangeSecond = new int[]{60, 5*60, 10*60, 30*60, 60*60, 2*60*60, 3*60*60, 6*60*60, 12*60*60, 24*60*60, 7*24*60*60, 30*24*60*60, 3*30*24*60*60, 6*30*24*60*60, 12*30*24*60*60, 24*30*24*60*60};

	// Time Series Chart /////////////////////////////////////////////////////
	private JFreeChart chart;
	private XYItemRenderer rendererPower;
	private XYItemRenderer rendererTemp;
	private TimeSeriesCollection datasetPower;
	private TimeSeriesCollection datasetTemp;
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
	private TimeSeries[] actualPowerPolicy;
	private TimeSeries[] requestedPowerPolicy;
	private TimeSeries[] thermalTriggerPolicy;
	private DateAxis domain;
	private StandardXYToolTipGenerator standardXYToolTipGenerator;
	private StandardXYToolTipGenerator powerStandardXYToolTipGenerator;	
	private StandardXYToolTipGenerator[] tempStandardXYToolTipGenerator;
	private StandardXYToolTipGenerator percentageStandardXYToolTipGenerator;
	private StandardXYToolTipGenerator cfmStandardXYToolTipGenerator;

	private Combo temparetureUnitsCombo;	
	private Combo secondsCombo;
	private org.eclipse.swt.graphics.Color actualPowerPolicySwtColor = blackColor;
	private org.eclipse.swt.graphics.Color requestedPowerPolicySwtColor = blackColor;
	private org.eclipse.swt.graphics.Color thermalTriggerPolicySwtColor = blackColor;
	
	private java.awt.Color actualPowerPolicyAwtColor = blackAwtColor;
	private java.awt.Color requestedPowerPolicyAwtColor = blackAwtColor;
	private java.awt.Color thermalTriggerPolicyAwtColor = blackAwtColor;
	
	private DateTime startDateDateTime, startTimeDateTime, endDateDateTime, endTimeDateTime;

	private Button trendButton;
	private Button dynamicButton;

	/**
	 * First power-renderer series index for policy history lines. It must equal the number of
	 * fixed series added to datasetPower in initChart (35), or policy styling lands on the wrong
	 * series.
	 */
	private int policyHistoryPowerIndex = 35;
	/**
	 * First temperature-renderer series index for thermal policy lines; it matches the 4 fixed
	 * series in datasetTemp.
	 */
	private int policyHistoryThermalIndex = 4;
	private int timeRangeIndex;
	private DcmCommander dcmCommander;
	private DcmServerView dcmServerView;
	private boolean threadCanceled = false;
	private NMViewWaitDcm nMViewWaitDcm;
	
	private Calendar tempTime;
	
	IPreferenceStore store = PlatformUI.getPreferenceStore();

	/**
	 * Runs off the UI thread. It computes the query window, asks the commander for the available
	 * aggregation periods, and refills secondsCombo. Widgets are only touched inside syncExec, and
	 * disposal is checked both before and inside each block because the view can close in between.
	 */
	private void getRefreshPeriod() throws InterruptedException {
		// Once a query has returned null, every later call returns at once.
		if (threadCanceled)
			return;
		final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();
		final Calendar startTime = Calendar.getInstance();
		final Calendar endTime = Calendar.getInstance();
		if (trendButton.isDisposed())
			return;
		getDisplay().syncExec( new Runnable() {
			public void run() {
				if (trendButton.isDisposed())
					return;

				int second;

				if (dynamicButton.getSelection()) {
					int timeRangeSeconds = timeRangeSecond[timeRangeIndex];
					
					second = endTime.get(Calendar.SECOND);
					
					startTime.setTime(endTime.getTime());
					// Calendar is lenient, so these out-of-range field values roll the time back
					// when the calendar is next read. With end 10:15:42 and a 300 s range, the
					// seconds field becomes -60 (10:14:00), and the milliseconds field -300000
					// moves that to 10:09:00.
					startTime.set(Calendar.MILLISECOND, -timeRangeSeconds*1000);
					startTime.set(Calendar.SECOND, -60);
					
					// Rounds the end to the minute when under 30 s. Otherwise it goes to :30 only
					// when the refresh period is not a whole number of minutes.
					if (second < 30)
						endTime.set(Calendar.SECOND, 0);
					else if (refreshSeconds % 60 != 0) {
						endTime.set(Calendar.SECOND, 30);
					} else {
						endTime.set(Calendar.SECOND, 0);
					}
				} else {
					// Copying the end time first means fields the date/time widgets do not set,
					// such as milliseconds, come from the current time. SWT DateTime months are
					// 0-based, like Calendar's.
					startTime.setTime(endTime.getTime());
					startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), 
							startTimeDateTime.getHours(), startTimeDateTime.getMinutes(), startTimeDateTime.getSeconds());
					endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), 
							endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());					
				}

				// Start alignment for both modes. Over 30 s it snaps to :00 of that minute. At 30
				// s or less, it goes to :30 if the refresh period is not whole minutes, and to :00
				// otherwise. This keeps query boundaries on the same half-minute grid as the end
				// time.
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
				// The longest dynamic range passes a null start to the query. Every other case
				// passes the computed start.
				if (dynamicButton.getSelection()) {
					if (timeRangeIndex == timeRangeSecond.length - 1)
						tempTime = null;
					else
						tempTime = startTime;
				} else
					tempTime = startTime;
			}
		});
		// tempTime is read here, after syncExec has returned, so it holds the value set in the
		// block above.
		final AggregationPeriod[] queryAggregationPeriods = dcmCommander.getQueryAggregationPeriodList(tempTime, endTime, QueryType.MAX_PWR, false);
		
		if (queryAggregationPeriods == null) {
			// A null period list stops further refreshes through threadCanceled.
			threadCanceled = true;
			return;
		}
		if (trendButton.isDisposed())
			return;
		getDisplay().syncExec( new Runnable() {
			public void run() {
				if (trendButton.isDisposed())
					return;
				secondsCombo.removeAll();
				int initAggregationPeriod;
				// The combo gets each distinct period once and selects the largest. With an empty
				// list, it falls back to the server's power refresh frequency as the only choice.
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
				// Re-layout so the parent resizes to fit the new combo items before the text is
				// set.
				secondsCombo.getParent().layout();
				secondsCombo.setText(String.valueOf(initAggregationPeriod));
			}
		});
	}
	
	/**
	 * Builds every series once. The order of addSeries calls fixes each series' renderer index,
	 * which the tooltip loop and policyHistory*Index depend on.
	 */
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
		
		datasetTemp = new TimeSeriesCollection();
		datasetTemp.addSeries(maxTemp);
		datasetTemp.addSeries(avgTemp);
		datasetTemp.addSeries(minTemp);
		datasetTemp.addSeries(avgOutletTemperature);

		domain = new DateAxis("Time");			
		domain.setTickLabelFont(new Font("Tahoma", Font.PLAIN, 12));
		domain.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
		domain.setAutoRange(true);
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
		standardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2}", Application.DATE_FORMAT, new DecimalFormat("0"));
		powerStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} Watt", Application.DATE_FORMAT, new DecimalFormat("0"));		
		percentageStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} %", Application.DATE_FORMAT, new DecimalFormat("0"));
		cfmStandardXYToolTipGenerator = new StandardXYToolTipGenerator("{1} \n{0}: {2} CFM", Application.DATE_FORMAT, new DecimalFormat("0"));
		// Only the fixed power series get the Watt tooltip here. Policy series are set in
		// refreshPolicyHistoryChartLines.
		for (int i = 0; i < policyHistoryPowerIndex; i++) {
			rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
		}
		rendererTemp = new XYLineAndShapeRenderer(true, true);

		final XYPlot plot = new XYPlot(datasetPower, domain, rangePower, rendererPower);
		plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
		plot.setRangeAxis(1, rangeTemp );
		plot.setDataset(1, datasetTemp );
		plot.setRenderer(1, rendererTemp );
		// Dataset 1 (temperatures) is drawn against range axis 1, not the power axis.
		plot.mapDatasetToRangeAxis(1, 1);			

		// The legend is created by the constructor flag and then removed.
		chart = new JFreeChart("", new Font("Tahoma", Font.BOLD, 24), plot, true);
		chart.removeLegend();
		chart.setAntiAlias(false);

		final ChartComposite chartComposite = new ChartComposite(parent, SWT.BORDER, chart, true);
		chartComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));			
		chartComposite.pack();
	}
	
	/**
	 * Styles policy history series appended after the fixed series. Actual and then requested
	 * power policy take consecutive power indices starting at policyHistoryPowerIndex. Thermal
	 * trigger policy series start at policyHistoryThermalIndex on the temperature renderer. When
	 * init is true, the AWT colors are always rebuilt from the view's colors. Otherwise they are
	 * rebuilt only when the RGB differs from the cached SWT color.
	 */
	private void refreshPolicyHistoryChartLines(boolean init) {
		int powerIndex = policyHistoryPowerIndex;
		int thermalIndex = policyHistoryThermalIndex;
		int length = 0;
		if (actualPowerPolicy != null) {
			final org.eclipse.swt.graphics.Color swtColor = dcmServerView.actualPowerPolicyColor;
			length = powerIndex + actualPowerPolicy.length;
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
				// Visibility follows the preference flags and is re-read on every call.
				rendererPower.setSeriesVisible(i, store.getBoolean("showActualPowerPolicy"));
				rendererPower.setSeriesToolTipGenerator(i, powerStandardXYToolTipGenerator);
				// Every series after the first in a group copies the previous shape, so a whole
				// policy group shares the first series' marker.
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
				// Needs a selection in the units combo whose index exists in
				// tempStandardXYToolTipGenerator; otherwise the array access throws.
				rendererTemp.setSeriesToolTipGenerator(i, tempStandardXYToolTipGenerator[temparetureUnitsCombo.getSelectionIndex()]);
				if (i>thermalIndex)
					rendererTemp.setSeriesShape(i, rendererTemp.getSeriesShape(i-1));
			}
			thermalIndex = length;
		}
	}

}
