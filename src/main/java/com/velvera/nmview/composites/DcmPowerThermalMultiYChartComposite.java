package com.velvera.nmview.composites;
import com.intel.dcm.intf.wsdl.PtData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.views.DcmServerView;

import java.util.Calendar;
import java.util.Observer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Composite that charts power and thermal time series from DCM data and updates as an Observer of
 * other objects.
 */
public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {
	/**
	 * Both images are created when the class is first loaded, so Application.UI and the icon
	 * provider must be usable by then; all instances share them.
	 */
	public final static Image SUSPEND_COLLECTION_IMAGE = IconProvider
	        .getImageDescriptor(Application.UI.getString("DcmChartComposite.icon.suspendCollection")).createImage();

	public final static Image RESUME_COLLECTION_IMAGE = IconProvider.getImageDescriptor(
	        Application.UI.getString("DcmChartComposite.icon.resumeCollection")).createImage();

	private JFreeChart chart;
	/**
	 * Power and temperature each get their own dataset and renderer, so their series can be drawn
	 * against different value ranges in the one chart.
	 */
	private XYItemRenderer rendererPower, rendererTemp;
	private TimeSeriesCollection datasetPower, datasetTemp;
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

	private Combo timeRangeCombo;
	private Combo temparetureUnitsCombo;
	private Combo secondsCombo;

	/**
	 * Labels are index-aligned with timeRangeMillisecond and timeRangeSecond, so reordering one
	 * array means reordering all three.
	 */
	private final String[] timeRange = { "1 min", "5 min", "10 min", "30 min", "1 hour", "2 hours", "3 hours",
	        "6 hours", "12 hours", "1 day", "7 days", "1 month", "3 months", "6 months", "1 year", "ALL" };
	/**
	 * A month is taken as 30 days, so 3 months is 86400000 * 90 = 7776000000 ms and a year is 360
	 * days. Only indexes 0 to 14 exist here; the "ALL" label at index 15 has no entry in this
	 * array.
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
	 * This is a system color owned by the display, so it must not be disposed. Every SWT color
	 * field below starts as this shared black until it is reassigned.
	 */
	private org.eclipse.swt.graphics.Color blackColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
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

	/**
	 * JFreeChart paints with java.awt colors, so black needs an AWT counterpart; the policy colors
	 * below start from it.
	 */
	private java.awt.Color blackAwtColor = new java.awt.Color(blackColor.getRed(), blackColor.getBlue(),
	        blackColor.getGreen());

	private java.awt.Color actualPowerPolicyAwtColor = blackAwtColor, requestedPowerPolicyAwtColor = blackAwtColor,
	        thermalTriggerPolicyAwtColor = blackAwtColor;

	private DateTime startDateDateTime, startTimeDateTime, endDateDateTime, endTimeDateTime;
	private Button trendButton, applyButton, collectionStateButton;
	private Button dynamicButton, staticButton;
	private Label secondsLabel, toLabel, dcmDataCollectionStatusLabel;
	private Image suspendCollectionImage, resumeCollectionImage;
	private Link dcmVersionLink;

	private int policyHistoryPowerIndex = 35, policyHistoryThermalIndex = 4;
	private boolean dynamicButtonSelected, staticButtonSelected;
	private boolean refreshFrequency = false;

	private int timeRangeIndex;

	private PtData[] actualPower;
	private PtData[] requestedPower;
	private PtData[] thermalTrigger;

	private DcmCommander dcmCommander;
	private DcmServerView dcmServerView;
	private boolean threadCanceled = false;

	private NMViewWaitDcm nMViewWaitDcm;

	private Calendar tempTime;

	IPreferenceStore store = PlatformUI.getPreferenceStore();

}
