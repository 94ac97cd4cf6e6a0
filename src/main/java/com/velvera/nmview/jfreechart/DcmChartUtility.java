/*
 * Builds and styles JFreeChart charts, axes, renderers and panels for power, temperature,
 * utilization and policy trends, and also holds the trend data itself. Static factory methods
 * share one set of fonts, unit formats, palettes, strokes and tool tip generators. An instance,
 * normally reached through getInstance, owns one TimeSeries per metric plus SHOW_ flags that pick
 * which series appear. setQueryData and setStaticPower feed samples into those series, and
 * getPolicyHistory splits policy samples into step-line segments. getShowPowerTimeSeries and then
 * getShowTempTimeSeries collect the enabled series with matching names, tool tips and colors,
 * which setPowerXYItemRenderer applies by position. createChartPanel can add mouse-over
 * highlighting of a series and its range axis.
 */
package com.velvera.nmview.jfreechart;

import com.intel.dcm.intf.wsdl.PtData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.dialogs.DcmChartTrendingDataOptionsTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmChartTrendingOptionsTitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.setting.ChartSetting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

/**
 * Mixes static chart factories used by every caller with per-instance trend state. The static
 * style fields are read each time a factory runs, so changing one, such as labelFont, changes
 * every chart built afterwards but not charts already built.
 */
public class DcmChartUtility {
	/**
	 * Shared instance created lazily by getInstance; being public and non-final, it can also be
	 * read or replaced directly.
	 */
	public static DcmChartUtility	dcmChartUtility;

	/**
	 * Icon for the trending options action, resolved once when the class loads, from a key in the
	 * UI bundle.
	 */
	private static final ImageDescriptor	TRENDING_OPTIONS_IMAGEDESCRIPTOR	= IconProvider.getImageDescriptor(Application.UI
																						.getString("Action.dcmTrendingOptions"));
	/**
	 * Icon for the trending data options action, resolved the same way at class load.
	 */
	private static final ImageDescriptor	TRENDING_DATA_OPTIONS_IMAGEDESCRIPTOR	= IconProvider.getImageDescriptor(Application.UI
																							.getString("Action.dcmTrendingDataOptions"));

	/**
	 * Localized series names. Each one doubles as the key of the matching TimeSeries built in
	 * initChartTimeSeries, as the legend label and as the entry in the name lists, so the same
	 * text names a metric everywhere it appears.
	 */
	public static final String				MAX_POWER								= Application.MESSAGES.getString("DCM.maxPower");
	public static final String				AVG_POWER								= Application.MESSAGES.getString("DCM.avgPower");
	public static final String				MIN_POWER								= Application.MESSAGES.getString("DCM.minPower");
	public static final String				MAX_CPU_POWER							= Application.MESSAGES.getString("DCM.maxCpuPower");
	public static final String				AVG_CPU_POWER							= Application.MESSAGES.getString("DCM.avgCpuPower");
	public static final String				MIN_CPU_POWER							= Application.MESSAGES.getString("DCM.minCpuPower");
	public static final String				MAX_MEM_POWER							= Application.MESSAGES.getString("DCM.maxMemPower");
	public static final String				AVG_MEM_POWER							= Application.MESSAGES.getString("DCM.avgMemPower");
	public static final String				MIN_MEM_POWER							= Application.MESSAGES.getString("DCM.minMemPower");
	public static final String				MAX_AVG_POWER							= Application.MESSAGES.getString("DCM.maxAvgPower");
	public static final String				TOTAL_MAX_POWER							= Application.MESSAGES.getString("DCM.totalMaxPower");
	public static final String				TOTAL_AVG_POWER							= Application.MESSAGES.getString("DCM.totalAvgPower");
	public static final String				TOTAL_MIN_POWER							= Application.MESSAGES.getString("DCM.totalMinPower");
	public static final String				MAX_AVG_POWER_CAP						= Application.MESSAGES.getString("DCM.maxAvgPowerCap");
	public static final String				TOTAL_MAX_POWER_CAP						= Application.MESSAGES.getString("DCM.totalMaxPowerCap");
	public static final String				TOTAL_AVG_POWER_CAP						= Application.MESSAGES.getString("DCM.totalAvgPowerCap");
	public static final String				MIN_AVG_POWER							= Application.MESSAGES.getString("DCM.minAvgPower");
	public static final String				MAX_TEMP								= Application.MESSAGES.getString("DCM.maxTemp");
	public static final String				AVG_TEMP								= Application.MESSAGES.getString("DCM.avgTemp");
	public static final String				MIN_TEMP								= Application.MESSAGES.getString("DCM.minTemp");
	public static final String				NAMEPLATE_POWER							= Application.MESSAGES.getString("DCM.nameplatePower");
	public static final String				DERATED_POWER							= Application.MESSAGES.getString("DCM.deratedPower");
	public static final String				CPU_USED								= Application.MESSAGES.getString("DCM.cpuUsed");
	public static final String				MEM_USED								= Application.MESSAGES.getString("DCM.memUsed");
	public static final String				IO_USED									= Application.MESSAGES.getString("DCM.ioUsed");
	public static final String				ESTIMATED_CPU_USED						= Application.MESSAGES.getString("DCM.estimatedCpuUsed");
	public static final String				ESTIMATED_MEM_USED						= Application.MESSAGES.getString("DCM.estimatedMemUsed");
	public static final String				ESTIMATED_DISK_USED						= Application.MESSAGES.getString("DCM.estimatedDiskUsed");
	public static final String				NETWORK_USED							= Application.MESSAGES.getString("DCM.networkUsed");
	public static final String				INSTANTANEOUS_POWER						= Application.MESSAGES.getString("DCM.instantaneousPower");
	public static final String				PDU_POWER								= Application.MESSAGES.getString("DCM.pduPower");
	public static final String				OBSERVED_MAX_PDU_POWER					= Application.MESSAGES.getString("DCM.observedMaxPduPower");
	public static final String				CUPS									= Application.MESSAGES.getString("DCM.cups");
	public static final String				AVG_OUTLET_TEMP							= Application.MESSAGES.getString("DCM.avgOutletTemperature");
	public static final String				AIRFLOW									= Application.MESSAGES.getString("DCM.airflow");
	public static final String				ESTIMATED_POWER							= Application.MESSAGES.getString("DCM.estimatedPower");
	public static final String				MIC_POWER								= Application.MESSAGES.getString("DCM.micPower");
	public static final String				CPU_UTIL								= Application.MESSAGES.getString("DCM.cpuUtil");
	public static final String				DISK_IO									= Application.MESSAGES.getString("DCM.diskIo");
	/**
	 * The three policy names also prefix the per-segment series that getPolicyHistory builds;
	 * later segments append a space and the segment index to the name.
	 */
	public static final String				ACTUAL_POWER_POLICY						= Application.MESSAGES.getString("DCM.actualPowerPolicy");
	public static final String				REQUESTED_POWER_POLICY					= Application.MESSAGES.getString("DCM.requestedPowerPolicy");
	public static final String				THERMAL_TRIGGER_POLICY					= Application.MESSAGES.getString("DCM.thermalTriggerPolicy");

	/**
	 * In the pattern, {0} is the series key, {1} is the x value formatted as a date with
	 * Application.DATE_FORMAT, and {2} is the y value rounded to a whole number by the "0"
	 * pattern, so 231.6 shows as 232. This variant appends no unit.
	 */
	public static final StandardXYToolTipGenerator		STANDARD_XY_TOOL_TIP_GENERATOR		= new StandardXYToolTipGenerator(
																									"<html><body>{1} <br>{0}: <font size='4'><b>{2}</b></fon></body></html>",
																									Application.DATE_FORMAT,
																									new DecimalFormat("0"));
	/**
	 * Same layout with a W suffix; used for every power series and for the policy series.
	 */
	public static final StandardXYToolTipGenerator		POWER_XY_TOOL_TIP_GENERATOR			= new StandardXYToolTipGenerator(
																									"<html><body>{1} <br>{0}: <font size='4'><b>{2}</b></fon> W</body></html>",
																									Application.DATE_FORMAT,
																									new DecimalFormat("0"));
	/**
	 * Same layout with a percent suffix, used for the utilization series.
	 */
	public static final StandardXYToolTipGenerator		PERCENTAGE_XY_TOOL_TIP_GENERATOR	= new StandardXYToolTipGenerator(
																									"<html><body>{1} <br>{0}: <font size='4'><b>{2}</b></fon>%</body></html>",
																									Application.DATE_FORMAT,
																									new DecimalFormat("0"));
	/**
	 * Same layout with a CFM suffix, used for airflow.
	 */
	public static final StandardXYToolTipGenerator		CFM_XY_TOOL_TIP_GENERATOR			= new StandardXYToolTipGenerator(
																									"<html><body>{1} <br>{0}: <font size='4'><b>{2}</b></fon> CFM</body></html>",
																									Application.DATE_FORMAT,
																									new DecimalFormat("0"));
	/**
	 * One generator per temperature symbol, in the same order as
	 * ChartSetting.temperatureUnitsSymbol, so the array is indexed with the chart setting's
	 * temperature unit index.
	 */
	public static final StandardXYToolTipGenerator[]	TEMP_XY_TOOL_TIP_GENERATOR;
	static {
		final String[] temperatureUnitsSymbol = ChartSetting.temperatureUnitsSymbol;
		// The array is sized from the symbol list as it stands when this class loads, and each
		// entry puts its symbol after the bolded value.
		TEMP_XY_TOOL_TIP_GENERATOR = new StandardXYToolTipGenerator[temperatureUnitsSymbol.length];

		for (int i = 0; i < temperatureUnitsSymbol.length; i++) {
			TEMP_XY_TOOL_TIP_GENERATOR[i] = new StandardXYToolTipGenerator(
					"<html><body>{1} <br>{0}: <font size='4'><b>{2}</b></fon> "
							+ temperatureUnitsSymbol[i] + "</body></html>",
					Application.DATE_FORMAT, new DecimalFormat("0"));
		}
	}

	/**
	 * Unit suffixes for createNumberAxis and changeNumberAxisUnit; these are public, non-final
	 * statics.
	 */
	public static String	WATT_UNIT			= "W";
	public static String	PERCENTAGE_UNIT		= "%";
	public static String	CFM_UNIT			= Application.MESSAGES.getString("unit.cfm");
	public static String	KWH_UNIT			= Application.MESSAGES.getString("unit.kWh");

	/**
	 * Title font used by createJFreeChart, createElectricityBarLineChart and
	 * createReportBarLineChart.
	 */
	public static Font		jfreeChartFont		= new Font("SansSerif", Font.BOLD, 18);

	/**
	 * Axis fonts; labelFont also serves legend text, legend items and pie section labels.
	 */
	public static Font		tickLabelFont		= new Font("SansSerif", Font.BOLD, 12);
	public static Font		labelFont			= new Font("SansSerif", Font.BOLD, 12);

	/**
	 * A 6 by 6 circle whose bounds run from -3 to 3, so it is centered on the data point where the
	 * renderer places the shape origin.
	 */
	public static Shape		circlePoint			= new Ellipse2D.Double(-3, -3, 6, 6);
	/**
	 * Width 2 with round caps and joins; the dash array repeats 6 units drawn and 6 skipped,
	 * starting at phase 0.
	 */
	public static Stroke	dotLine				= new BasicStroke(2, BasicStroke.CAP_ROUND,
																BasicStroke.JOIN_ROUND, 1f,
																new float[] { 6, 6 }, 0);
	/**
	 * Dash-dot pattern of 21 drawn, 9 gap, 3 drawn, 9 gap, repeating every 42 units.
	 */
	public static Stroke	dotDashLine			= new BasicStroke(2, BasicStroke.CAP_ROUND,
																BasicStroke.JOIN_ROUND, 1f,
																new float[] { 21, 9, 3, 9 }, 0);
	/**
	 * Series colors by index for createPowerXYItemRenderer, which reads entries 0 to 49, so this
	 * array must keep at least 50 entries.
	 */
	public static final Color[]	COLORS					= new Color[] { Color.RED, Color.BLUE,
			                                                                Color.GREEN, Color.CYAN, Color.DARK_GRAY,
			                                                                Color.GRAY, Color.LIGHT_GRAY,
			                                                                Color.MAGENTA,
			                                                                Color.ORANGE, Color.PINK, Color.YELLOW,
			                                                                new Color(16711731),
			                                                                new Color(16724736),
			                                                                new Color(3407616),
			                                                                new Color(65331),
			                                                                new Color(13311),
			                                                                new Color(16711748),
			                                                                new Color(16729088),
			                                                                new Color(4028536),
			                                                                new Color(16760831),
			                                                                new Color(12272895),
			                                                                new Color(16777015),
			                                                                new Color(8273270),
			                                                                new Color(25495),
			                                                                new Color(3947580),
			                                                                new Color(13303586),
			                                                                new Color(7105644),
			                                                                new Color(6369328),
			                                                                new Color(12320767),
			                                                                new Color(12718440),
			                                                                new Color(6381872),
			                                                                new Color(56505),
			                                                                new Color(16742264),
			                                                                new Color(12500670),
			                                                                new Color(65399),
			                                                                new Color(30719),
			                                                                new Color(16711816),
			                                                                new Color(16746496),
			                                                                new Color(8978176),
			                                                                new Color(65416),
			                                                                new Color(35071),
			                                                                new Color(16711833),
			                                                                new Color(16750848),
			                                                                new Color(10092288),
			                                                                new Color(65433),
			                                                                new Color(39423),
			                                                                new Color(16711850),
			                                                                new Color(16755200),
			                                                                new Color(11206400),
			                                                                new Color(65450),
			                                                                new Color(43775) };
	/**
	 * Series colors for createTempXYItemRenderer, read at entries 0 to 49 in the same way, so it
	 * too needs at least 50 entries.
	 */
	public static final Color[]	COLORS_2				= new Color[] { new Color(7667829),
			                                                                new Color(15204584),
			                                                                new Color(16748287),
			                                                                new Color(3342591),
			                                                                new Color(16724787),
			                                                                new Color(3407667),
			                                                                new Color(8388736),
			                                                                new Color(3355647),
			                                                                new Color(4456703),
			                                                                new Color(16729156),
			                                                                new Color(4521796),
			                                                                new Color(8393088),
			                                                                new Color(4474111),
			                                                                new Color(5570815),
			                                                                new Color(16733525),
			                                                                new Color(5635925),
			                                                                new Color(8397440),
			                                                                new Color(5592575),
			                                                                new Color(6684927),
			                                                                new Color(16737894),
			                                                                new Color(6750054),
			                                                                new Color(8401792),
			                                                                new Color(6711039),
			                                                                new Color(7799039),
			                                                                new Color(16742263),
			                                                                new Color(7864183),
			                                                                new Color(8406144),
			                                                                new Color(7829503),
			                                                                new Color(8913151),
			                                                                new Color(16746632),
			                                                                new Color(8978312),
			                                                                new Color(8410496),
			                                                                new Color(8947967),
			                                                                new Color(10027263),
			                                                                new Color(16751001),
			                                                                new Color(10092441),
			                                                                new Color(8414848),
			                                                                new Color(10066431),
			                                                                new Color(11141375),
			                                                                new Color(16755370),
			                                                                new Color(11206570),
			                                                                new Color(8419200),
			                                                                new Color(11184895),
			                                                                new Color(12255487),
			                                                                new Color(16759739),
			                                                                new Color(12320699),
			                                                                new Color(8423552),
			                                                                new Color(12303359),
			                                                                new Color(13369599),
			                                                                new Color(16764108),
			                                                                new Color(13434828),
			                                                                new Color(8427904),
			                                                                new Color(13421823),
			                                                                new Color(14483711),
			                                                                new Color(16768477),
			                                                                new Color(14548957),
			                                                                new Color(8432256),
			                                                                new Color(14540287) };

	/**
	 * Both actions are created on first request by their getters and reused on every later call.
	 */
	private static Action trendingOptionsAction=null;
	private static Action trendingDataOptionsAction=null;

	/**
	 * Replaces the axis tick format with "#.### " plus the unit, so 1234.5678 with unit W shows as
	 * 1234.568 W and 12 shows as 12 W. The unit text becomes part of a DecimalFormat pattern, so
	 * any characters in it that carry pattern meaning are interpreted by DecimalFormat. Returns
	 * the same axis so calls can be chained.
	 */
	public static NumberAxis changeNumberAxisUnit(NumberAxis numberAxis, String unit) {
		numberAxis.setNumberFormatOverride(new DecimalFormat("#.### " + unit));
		return numberAxis;
	}

	/**
	 * Builds a renderer for a single temperature series: only series 0 gets the circle marker and
	 * the tool tip for the temperature unit selected at the moment of the call. Because that
	 * generator is picked once here, a later change of unit is only reflected by a newly built
	 * renderer.
	 */
	public static XYItemRenderer createATempXYItemRenderer(boolean smooth) {
		XYItemRenderer xyitemrenderer;
		// Smooth mode uses XYCardinalSplineRenderer; otherwise a plain XYLineAndShapeRenderer
		// draws both the lines and the point shapes.
		if (smooth) {
			xyitemrenderer = new XYCardinalSplineRenderer(true, false);
		} else {
			xyitemrenderer = new XYLineAndShapeRenderer(true, true);
		}

		xyitemrenderer.setSeriesShape(0, circlePoint);
		xyitemrenderer.setSeriesToolTipGenerator(0, TEMP_XY_TOOL_TIP_GENERATOR[Application.getDcmBufferData().getChartSetting()
				.getTemparetureUnitsIndex()]);

		((AbstractXYItemRenderer) xyitemrenderer).setBaseLegendTextFont(labelFont);
		// Both renderer choices are AbstractXYItemRenderer subclasses, which the casts around here
		// rely on. The legend generator is handed the renderer it serves before it is installed as
		// the legend item tool tip generator.
		LegendXYSeriesLabelGenerator legendXYSeriesLabelGenerator =
				new LegendXYSeriesLabelGenerator("{0}:{1} {2}");
		legendXYSeriesLabelGenerator.setRenderer(xyitemrenderer);
		((AbstractXYItemRenderer) xyitemrenderer).setLegendItemToolTipGenerator(legendXYSeriesLabelGenerator);

		return xyitemrenderer;
	}

	/**
	 * Same construction as createATempXYItemRenderer, but the caller supplies the tool tip; it is
	 * set as the generator for series 0 only, and every other series gets no marker or tool tip
	 * from this method.
	 */
	public static XYItemRenderer createAXYItemRenderer(StandardXYToolTipGenerator standardXYToolTipGenerator, boolean smooth) {
		XYItemRenderer xyitemrenderer;
		if (smooth) {
			xyitemrenderer = new XYCardinalSplineRenderer(true, false);
		} else {
			xyitemrenderer = new XYLineAndShapeRenderer(true, true);
		}

		xyitemrenderer.setSeriesShape(0, circlePoint);

		xyitemrenderer.setSeriesToolTipGenerator(0, standardXYToolTipGenerator);

		((AbstractXYItemRenderer) xyitemrenderer).setBaseLegendTextFont(labelFont);
		LegendXYSeriesLabelGenerator legendXYSeriesLabelGenerator =
				new LegendXYSeriesLabelGenerator("{0}:{1} {2}");
		legendXYSeriesLabelGenerator.setRenderer(xyitemrenderer);
		((AbstractXYItemRenderer) xyitemrenderer).setLegendItemToolTipGenerator(legendXYSeriesLabelGenerator);

		return xyitemrenderer;
	}

	/**
	 * Wraps the chart in an SPMChartPanel with mouse wheel zoom and optional horizontal and
	 * vertical axis traces. When highlight is true it attaches a listener that thickens the
	 * hovered series and paints its range axis in the series color.
	 */
	public static ChartPanel createChartPanel(JFreeChart chart, boolean highlight, boolean setHorizontalAxisTrace, boolean setVerticalAxisTrace) {

		ChartPanel chartPanel = new SPMChartPanel(chart);
		chartPanel.setMouseWheelEnabled(true);
		// A zero initial delay makes tool tips appear as soon as the pointer rests on an item.
		chartPanel.setInitialDelay(0);
		chartPanel.setHorizontalAxisTrace(setHorizontalAxisTrace);
		chartPanel.setVerticalAxisTrace(setVerticalAxisTrace);
		// Each zoom step scales the visible range by ten percent: zooming out multiplies it by 1.1
		// and zooming in by 0.9.
		chartPanel.setZoomOutFactor(1.1d);
		chartPanel.setZoomInFactor(0.9d);

		// The listener remembers the one series currently highlighted, namely its renderer, index,
		// original stroke, and the range axis whose paint it changed, so that the next mouse move
		// can undo exactly that change.
		ChartMouseListener chartMouseListener = new ChartMouseListener() {

			// Non-null exactly while a highlight is applied; it is cleared during restore and set
			// again only once a new target has been found.
			private XYItemRenderer	lastHighlightXYItemRenderer;
			private NumberAxis		lastValueAxis;
			private int				lastHighlightIndex;
			private Paint			lastHighlightValueAxisColor;
			private Stroke			lastStroke;

			@Override
			public void chartMouseClicked(ChartMouseEvent chartmouseevent) {
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent chartmouseevent) {
				// Mouse moves are handled one at a time on this listener, so a restore and the
				// following highlight cannot interleave.
				synchronized (this) {
					ChartEntity chartEnity = chartmouseevent.getEntity();
					// restore the previously highlighted series and axis
					if (lastHighlightXYItemRenderer != null) {
						lastHighlightXYItemRenderer.setSeriesStroke(lastHighlightIndex, lastStroke);
						lastHighlightXYItemRenderer = null;
						lastValueAxis.setLabelPaint(lastHighlightValueAxisColor);
						lastValueAxis.setTickLabelPaint(lastHighlightValueAxisColor);

					}

					if (lastHighlightXYItemRenderer != null) {
						return;
					}

					// Only plot items and legend entries trigger a highlight; moving anywhere else
					// just leaves the restored, unhighlighted state.
					if ((chartEnity instanceof XYItemEntity) || (chartEnity instanceof LegendItemEntity)) {

						XYDataset xyDataset = null;
						// Becomes the first series holding at least one item; it is used only to
						// sample a tool tip below, and if every series is empty the listener gives
						// up without highlighting.
						int hasValueIndex = -1;
						if (chartEnity instanceof XYItemEntity) {
							XYItemEntity xyItemEntity = (XYItemEntity) chartEnity;
							// For a plot item the hovered series index comes straight from the
							// entity.
							lastHighlightIndex = xyItemEntity.getSeriesIndex();
							xyDataset = xyItemEntity.getDataset();
							for (int i = 0; i < xyDataset.getSeriesCount(); i++) {
								if (hasValueIndex == -1 && xyDataset.getItemCount(i) > 0) {
									hasValueIndex = i;
								}
							}
						} else if (chartEnity instanceof LegendItemEntity) {
							LegendItemEntity legendItemEntity = (LegendItemEntity) chartEnity;
							xyDataset = (XYDataset) legendItemEntity.getDataset();
							// For a legend entry the series is found by comparing keys with ==, so
							// it matches only when the legend holds the very same key object as
							// the dataset. The loop breaks at that match, so the first non-empty
							// series is searched only up to and including it.
							for (int i = 0; i < xyDataset.getSeriesCount(); i++) {
								if (hasValueIndex == -1 && xyDataset.getItemCount(i) > 0) {
									hasValueIndex = i;
								}
								if (legendItemEntity.getSeriesKey() == xyDataset.getSeriesKey(i)) {
									lastHighlightIndex = i;
									break;
								}
							}
						}

						if (hasValueIndex < 0) {
							return;
						}

						// Highlighting assumes the chart's plot is an XYPlot, since getXYPlot is
						// used to reach the renderer and axes.
						XYPlot xyplot = chartPanel.getChart().getXYPlot();
						lastHighlightXYItemRenderer = xyplot.getRendererForDataset(xyDataset);
						// Generates the tool tip for item 0 of the first non-empty series with the
						// renderer's base generator, so the renderer needs a base tool tip
						// generator. The resulting text is scanned for a unit; power text ends in
						// W, so range axis 0 is kept.
						String parseString = lastHighlightXYItemRenderer.getBaseToolTipGenerator().generateToolTip(xyDataset, hasValueIndex, 0);

						// temperature series are drawn against the second range axis
						lastValueAxis = (NumberAxis) xyplot.getRangeAxis(0);
						// A temperature symbol anywhere in the sampled text switches to range axis
						// 1, which must then exist and be a NumberAxis.
						for (String tempUnit : ChartSetting.temperatureUnitsSymbol) {
							if (parseString.contains(tempUnit)) {
								lastValueAxis = (NumberAxis) xyplot.getRangeAxis(1);
								break;
							}
						}
						// Only the label paint is saved; on restore it is written back to both the
						// label and the tick labels.
						lastHighlightValueAxisColor = lastValueAxis.getLabelPaint();
						// The series' own stroke is saved before it is replaced, so the next move
						// can put it back even if it had never been set.
						lastStroke = lastHighlightXYItemRenderer.getSeriesStroke(lastHighlightIndex);

						// A width 5 stroke marks the highlighted series.
						lastHighlightXYItemRenderer.setSeriesStroke(lastHighlightIndex, new BasicStroke(5.0f));

						// The series paint is copied onto the axis label and tick labels, tying
						// the thick line to the axis it is measured against.
						Paint rendererColor = lastHighlightXYItemRenderer.getSeriesPaint(lastHighlightIndex);
						lastValueAxis.setLabelPaint(rendererColor);
						lastValueAxis.setTickLabelPaint(rendererColor);
					}

				}
			}
		};

		// Without highlight the listener is built but never registered, so hovering changes
		// nothing.
		if (highlight) {
			chartPanel.addChartMouseListener(chartMouseListener);
		}

		return chartPanel;
	}

	/**
	 * Zero lower and upper margins make the auto range end exactly at the first and last
	 * timestamps, with no padding on either side.
	 */
	public static DateAxis createDateAxis(String name) {
		DateAxis dateaxis = new DateAxis(name);
		dateaxis.setTickLabelFont(tickLabelFont);
		dateaxis.setLabelFont(labelFont);
		dateaxis.setLowerMargin(0.0D);
		dateaxis.setUpperMargin(0.0D);
		dateaxis.setAutoRange(true);
		dateaxis.setTickLabelsVisible(true);
		return dateaxis;
	}
	
	/**
	 * Combines energy bars on the primary range axis with cost lines on a secondary range axis.
	 * ChartFactory.createBarChart is asked for a legend and tool tips but no URLs, and the legend
	 * lookup just below relies on that legend existing.
	 */
	public static JFreeChart createElectricityBarLineChart(String title, String categoryAxisLable, String electricityAxisLable, 
			String costAxisLable, CategoryDataset electricityCategoryDataset, CategoryDataset lineCategoryDataset, PlotOrientation orientation) {
		JFreeChart jfreechart = ChartFactory.createBarChart(title, categoryAxisLable, electricityAxisLable,
				electricityCategoryDataset, orientation, true, true, false);

		jfreechart.setAntiAlias(true);
		jfreechart.setTitle(new TextTitle(title, jfreeChartFont));
		jfreechart.getLegend().setItemFont(labelFont);

		CategoryPlot categoryPlot = jfreechart.getCategoryPlot();
		categoryPlot.setRangePannable(true);
		CategoryAxis domainAxis = categoryPlot.getDomainAxis();
		domainAxis.setLabelFont(labelFont);
		domainAxis.setTickLabelFont(tickLabelFont);

		// The factory's default range axis is a NumberAxis, so the cast holds; its ticks get the
		// kWh suffix through changeNumberAxisUnit.
		NumberAxis numberAxis = (NumberAxis) categoryPlot.getRangeAxis();
		numberAxis.setLabelFont(labelFont);
		numberAxis.setTickLabelFont(tickLabelFont);
		changeNumberAxisUnit(numberAxis, KWH_UNIT);

		// the electricity using the bar chart
		CategoryItemRenderer categoryItemRenderer = categoryPlot.getRenderer();
		// Only the first three bar series get fixed colors; any later series keep the renderer's
		// default paint sequence.
		categoryItemRenderer.setSeriesPaint( 0, Color.RED);
		categoryItemRenderer.setSeriesPaint( 1, Color.YELLOW);
		categoryItemRenderer.setSeriesPaint( 2, Color.GREEN);
		
		DecimalFormat decimalFormat= new DecimalFormat("#.### " + KWH_UNIT);
		// Tool tips read (series, category) = value, and the item labels show the value alone;
		// both use up to three decimals plus the kWh suffix.
		categoryItemRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator("({0}, {1}) = {2}", decimalFormat));
		categoryItemRenderer.setBaseItemLabelsVisible(true);
		categoryItemRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", decimalFormat));

		// the line is drawn with the price of electricity
		NumberAxis priceAxis = new NumberAxis(costAxisLable);
		decimalFormat= new DecimalFormat("$ #.### ");
		// Price axis ticks show a dollar sign, a space and up to three decimals, so 0.125 shows as
		// $ 0.125.
		priceAxis.setNumberFormatOverride(new DecimalFormat("$ #.###"));
		categoryPlot.setRangeAxis(1, priceAxis);
		
		// The line data goes in as dataset 1 and is mapped to range axis 1, so it is scaled
		// against the price axis rather than the kWh axis.
		categoryPlot.setDataset(1, lineCategoryDataset);
		categoryPlot.mapDatasetToRangeAxis(1, 1);
		
		// Line series 0 to 2 are styled blue solid, magenta dotted and black dash-dot, each with
		// the circle marker; their tool tips use the dollar format.
		CategoryItemRenderer lineAndShapeRenderer = new LineAndShapeRenderer();
		lineAndShapeRenderer.setSeriesPaint( 0, Color.BLUE);
		lineAndShapeRenderer.setSeriesShape(0, circlePoint);
		lineAndShapeRenderer.setSeriesPaint(1, Color.MAGENTA);
		lineAndShapeRenderer.setSeriesStroke(1, dotLine );
		lineAndShapeRenderer.setSeriesShape(1, circlePoint);
		lineAndShapeRenderer.setSeriesPaint(2, Color.BLACK);
		lineAndShapeRenderer.setSeriesStroke(2, dotDashLine );
		lineAndShapeRenderer.setSeriesShape(2, circlePoint);

		lineAndShapeRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator("({0}, {1}) = {2}", new DecimalFormat("$ #.###")));
		categoryPlot.setRenderer(1, lineAndShapeRenderer);
		
		return jfreechart;
	}

	/**
	 * Passes true for the legend argument, so the chart shows a legend, and uses jfreeChartFont
	 * for the title; anti-aliasing smooths lines and text.
	 */
	public static JFreeChart createJFreeChart(String chartTitle, Plot plot) {
		JFreeChart jfreechart = new JFreeChart(chartTitle, jfreeChartFont, plot, true);
		jfreechart.setAntiAlias(true);
		return jfreechart;
	}

	/**
	 * Builds an XY plot from the dataset, domain axis, range axis and renderer, in that argument
	 * order. It is pannable in both directions, has a 5 pixel gap between the axes and the data
	 * area, and optional crosshairs.
	 */
	public static XYPlot createJFreeChartPlot(XYDataset xydataset, ValueAxis valueAxis, ValueAxis valueAxis1, XYItemRenderer xyitemrenderer,
			boolean setDomainCrosshairVisible, boolean setRangeCrosshairVisible) {
		XYPlot xyplot = new XYPlot(xydataset, valueAxis, valueAxis1, xyitemrenderer);
		xyplot.setDomainPannable(true);
		xyplot.setRangePannable(true);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(setDomainCrosshairVisible);
		xyplot.setRangeCrosshairVisible(setRangeCrosshairVisible);
		return xyplot;
	}

	/**
	 * Returns a half-circle dial with a chord-shaped outline and no dataset. A null dial
	 * background leaves the dial unfilled, and the value text and needle are drawn in blue.
	 */
	public static MeterPlot createMeterPlot() {
		MeterPlot meterplot = new MeterPlot();
		meterplot.setNeedlePaint(Color.BLUE);
		meterplot.setDialBackgroundPaint(null);
		meterplot.setDialOutlinePaint(Color.black);
		meterplot.setDialShape(DialShape.CHORD);
		meterplot.setMeterAngle(180);
		meterplot.setTickLabelsVisible(true);
		meterplot.setTickLabelFont(new Font("SansSerif", Font.BOLD, 20));
		meterplot.setTickLabelPaint(Color.black);
		meterplot.setTickSize(5D);
		meterplot.setTickPaint(Color.gray);
		meterplot.setValuePaint(Color.BLUE);
		meterplot.setValueFont(new Font("SansSerif", Font.BOLD, 14));
		meterplot.setDialOutlinePaint(Color.RED);
		return meterplot;
	}

	/**
	 * Integer tick units keep ticks on whole numbers even though the format allows three decimals;
	 * the unit is appended the same way as in changeNumberAxisUnit.
	 */
	public static NumberAxis createNumberAxis(String name, String unit) {
		NumberAxis numberaxis = new NumberAxis(name);
		numberaxis.setTickLabelFont(tickLabelFont);
		numberaxis.setLabelFont(labelFont);
		numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		numberaxis.setAutoRange(true);
		numberaxis.setNumberFormatOverride(new DecimalFormat("#.### " + unit));
		return numberaxis;
	}

	/**
	 * Pie with tool tips but no legend or URLs. setCircular(false) lets the pie stretch to an
	 * ellipse that fills the plot, a label gap of 0.02 sets the label spacing, and 0.6 foreground
	 * alpha makes sections partly transparent.
	 */
	public static JFreeChart createPieChart(String title, PieDataset pieDataset) {
		JFreeChart jfreechart = ChartFactory.createPieChart(title, pieDataset, false, true, false);
		jfreechart.setBackgroundPaint(Color.yellow);

		PiePlot piePlot = (PiePlot) jfreechart.getPlot();
		piePlot.setLabelFont(labelFont);
		piePlot.setNoDataMessage("No data available");
		piePlot.setCircular(false);
		piePlot.setLabelGap(0.02D);
		piePlot.setForegroundAlpha(0.6F);
		return jfreechart;
	}

	/**
	 * 3D variant with the same styling, plus a Rotator created for the plot and started before the
	 * chart is returned.
	 */
	public static JFreeChart createPieChart3D(String title, PieDataset pieDataset) {
		JFreeChart jfreechart = ChartFactory.createPieChart3D(title, pieDataset, false, true, false);
		jfreechart.setBackgroundPaint(Color.yellow);

		PiePlot3D piePlot3D = (PiePlot3D) jfreechart.getPlot();
		piePlot3D.setLabelFont(labelFont);
		piePlot3D.setNoDataMessage("No data available");
		piePlot3D.setCircular(false);
		piePlot3D.setLabelGap(0.02D);
		piePlot3D.setForegroundAlpha(0.6F);

		Rotator rotator = new Rotator(piePlot3D);
		rotator.start();

		return jfreechart;
	}

	/**
	 * Builds the shared renderer for many power series: series 0 to 49 each get the circle marker
	 * and the COLORS entry at the same index. In smooth mode the stroke cycles by index modulo 3,
	 * so series 0, 3 and 6 keep the default solid line, series 1, 4 and 7 are dotted, and series
	 * 2, 5 and 8 use dash-dot. In non-smooth mode every series stays solid.
	 */
	public static XYItemRenderer createPowerXYItemRenderer(boolean smooth) {
		XYLineAndShapeRenderer xyitemrenderer;
		if (smooth) {
			xyitemrenderer = new XYCardinalSplineRenderer(true, false);
		} else {
			xyitemrenderer = new XYLineAndShapeRenderer(true, true);
		}

		// Series past index 49 get no explicit shape or color from this loop.
		for (int i = 0; i < 50; i++) {
			if (smooth) {
				switch (i % 3) {
				case 1:
					((AbstractXYItemRenderer) xyitemrenderer).setSeriesStroke(i, dotLine);
					break;
				case 2:
					((AbstractXYItemRenderer) xyitemrenderer).setSeriesStroke(i, dotDashLine);
					break;
				}
			}
			((AbstractXYItemRenderer) xyitemrenderer).setSeriesShape(i, circlePoint);
			((AbstractXYItemRenderer) xyitemrenderer).setSeriesPaint(i, COLORS[i]);
		}

		((AbstractXYItemRenderer) xyitemrenderer).setBaseToolTipGenerator(POWER_XY_TOOL_TIP_GENERATOR);

		((AbstractXYItemRenderer) xyitemrenderer).setBaseLegendTextFont(labelFont);
		// The base tool tip shows every series in watts; per-series generators set later by
		// setPowerXYItemRenderer take precedence for the series they cover.
		LegendXYSeriesLabelGenerator legendXYSeriesLabelGenerator =
				new LegendXYSeriesLabelGenerator("{0}:{1} {2}");
		legendXYSeriesLabelGenerator.setRenderer(xyitemrenderer);
		((AbstractXYItemRenderer) xyitemrenderer).setLegendItemToolTipGenerator(legendXYSeriesLabelGenerator);

		return xyitemrenderer;
	}

	/**
	 * Report bar chart with legend and tool tips but no URLs. Category labels are rotated upward
	 * by pi/5, which is 36 degrees, and values appear as item labels with up to three decimals and
	 * no unit.
	 */
	public static JFreeChart createReportBarLineChart(String title, String categoryAxisLable, String valueAxisLable, CategoryDataset categoryDataset,
			PlotOrientation orientation) {
		JFreeChart jfreechart = ChartFactory.createBarChart(title, categoryAxisLable, valueAxisLable,
				categoryDataset, orientation, true, true, false);
		jfreechart.setAntiAlias(true);
		jfreechart.setTitle(new TextTitle(title, jfreeChartFont));
		jfreechart.getLegend().setItemFont(labelFont);

		CategoryPlot categoryPlot = jfreechart.getCategoryPlot();
		categoryPlot.setRangePannable(true);
		// rotate the category labels
		CategoryAxis domainAxis = categoryPlot.getDomainAxis();

		domainAxis.setLabelFont(labelFont);
		domainAxis.setTickLabelFont(tickLabelFont);

		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 5.0));
		NumberAxis numberAxis = (NumberAxis) categoryPlot.getRangeAxis();
		numberAxis.setLabelFont(labelFont);
		numberAxis.setTickLabelFont(tickLabelFont);

		CategoryItemRenderer categoryItemRenderer = categoryPlot.getRenderer();

		DecimalFormat decimalFormat= new DecimalFormat("#.###");
		categoryItemRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator("({0}, {1}) = {2}", decimalFormat));
		categoryItemRenderer.setBaseItemLabelsVisible(true);
		categoryItemRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", decimalFormat));

		return jfreechart;
	}

	/**
	 * Temperature counterpart of createPowerXYItemRenderer: it uses the same stroke cycle and
	 * markers, colors from COLORS_2, and a base tool tip for the temperature unit selected at the
	 * moment of the call.
	 */
	public static XYItemRenderer createTempXYItemRenderer(boolean smooth) {
		XYLineAndShapeRenderer xyitemrenderer;
		if (smooth) {
			xyitemrenderer = new XYCardinalSplineRenderer(true, false);
		} else {
			xyitemrenderer = new XYLineAndShapeRenderer(true, true);
		}

		for (int i = 0; i < 50; i++) {
			if (smooth) {
				switch (i % 3) {
				case 1:
					((AbstractXYItemRenderer) xyitemrenderer).setSeriesStroke(i, dotLine);
					break;
				case 2:
					((AbstractXYItemRenderer) xyitemrenderer).setSeriesStroke(i, dotDashLine);
					break;
				}
			}
			((AbstractXYItemRenderer) xyitemrenderer).setSeriesShape(i, circlePoint);
			((AbstractXYItemRenderer) xyitemrenderer).setSeriesPaint(i, COLORS_2[i]);
		}

		((AbstractXYItemRenderer) xyitemrenderer)
				.setBaseToolTipGenerator(TEMP_XY_TOOL_TIP_GENERATOR[Application.getDcmBufferData().getChartSetting()
						.getTemparetureUnitsIndex()]);

		((AbstractXYItemRenderer) xyitemrenderer).setBaseLegendTextFont(labelFont);
		LegendXYSeriesLabelGenerator legendXYSeriesLabelGenerator =
				new LegendXYSeriesLabelGenerator("{0}:{1} {2}");
		legendXYSeriesLabelGenerator.setRenderer(xyitemrenderer);
		((AbstractXYItemRenderer) xyitemrenderer).setLegendItemToolTipGenerator(legendXYSeriesLabelGenerator);

		return xyitemrenderer;
	}

	/**
	 * Creates the shared instance on first call, which also builds all its empty TimeSeries, and
	 * returns that same object afterwards.
	 */
	public static DcmChartUtility getInstance() {
		if (dcmChartUtility == null) {
			dcmChartUtility = new DcmChartUtility();
		}
		return dcmChartUtility;
	}

	/**
	 * Looks up the symbol for the configured unit index, which must be a valid index into
	 * ChartSetting.temperatureUnitsSymbol.
	 */
	public static String getTemperatureUnit() {
		return ChartSetting.temperatureUnitsSymbol[Application.getDcmBufferData().getChartSetting()
				.getTemparetureUnitsIndex()];
	}

	/**
	 * @return the trendingDataOptionsAction
	 */
	public static Action getTrendingDataOptionsAction() {
		// Built on first call only. Its run method opens the trending data options dialog over the
		// workbench's active shell, calling create before open as JFace dialogs expect.
		if (trendingDataOptionsAction == null) {
			trendingDataOptionsAction = new Action(Application.MESSAGES.getString("Action.dcmTrendingDataOptions")) {
				@Override
				public void run() {
					DcmChartTrendingDataOptionsTitleAreaDialog dcmChartTrendingDataOptionsTitleAreaDialog =
							new DcmChartTrendingDataOptionsTitleAreaDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
					dcmChartTrendingDataOptionsTitleAreaDialog.create();
					dcmChartTrendingDataOptionsTitleAreaDialog.open();
				}
			};

			trendingDataOptionsAction.setImageDescriptor(TRENDING_DATA_OPTIONS_IMAGEDESCRIPTOR);
		}
		return trendingDataOptionsAction;
	}

	/**
	 * @return the trendingOptionsAction
	 */
	public static Action getTrendingOptionsAction() {
		// Built on first call only; running it opens the trending options dialog over the active
		// shell in the same create-then-open order.
		if (trendingOptionsAction == null) {
			trendingOptionsAction = new Action(Application.MESSAGES.getString("Action.dcmTrendingOptions")) {
				@Override
				public void run() {
					DcmChartTrendingOptionsTitleAreaDialog dcmChartTrendingOptionsTitleAreaDialog =
					 new DcmChartTrendingOptionsTitleAreaDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
					dcmChartTrendingOptionsTitleAreaDialog.create();
					dcmChartTrendingOptionsTitleAreaDialog.open();
				}
			};

			trendingOptionsAction.setImageDescriptor(TRENDING_OPTIONS_IMAGEDESCRIPTOR);
		}
		return trendingOptionsAction;
	}

	/**
	 * Applies per-series tool tips and colors by list position, so entry i configures series i.
	 * The lists from getLastXYToolTipGeneratorList and getLastXYColorList line up with the series
	 * order returned by getShowPowerTimeSeries. The color list can be shorter: with average CPU
	 * power and CPU used both shown there are two tool tips but one color, so series 1 keeps the
	 * paint it already had.
	 */
	public static void setPowerXYItemRenderer(XYItemRenderer rendererPower,
			List<StandardXYToolTipGenerator> lastXYToolTipGenerator, List<Color> lastXYColortList) {
		for (int i = 0; i < lastXYToolTipGenerator.size(); i++) {
			rendererPower.setSeriesToolTipGenerator(i, lastXYToolTipGenerator.get(i));
		}
		for (int i = 0; i < lastXYColortList.size(); i++) {
			rendererPower.setSeriesPaint(i, lastXYColortList.get(i));
		}
	}

	/**
	 * Per-instance visibility flags read by getShowPowerTimeSeries, getShowTempTimeSeries and
	 * getPolicyHistory. By default only average CPU, memory and total power, average temperature
	 * and the requested power policy are on.
	 */
	public boolean			SHOW_MAX_POWER							= false;
	public boolean			SHOW_AVG_POWER							= false;
	public boolean			SHOW_MIN_POWER							= false;

	public boolean			SHOW_MAX_CPU_POWER						= false;
	public boolean			SHOW_AVG_CPU_POWER						= true;
	public boolean			SHOW_MIN_CPU_POWER						= false;

	public boolean			SHOW_MAX_MEM_POWER						= false;
	public boolean			SHOW_AVG_MEM_POWER						= true;
	public boolean			SHOW_MIN_MEM_POWER						= false;

	public boolean			SHOW_MAX_AVG_POWER						= false;
	public boolean			SHOW_TOTAL_MAX_POWER					= false;
	public boolean			SHOW_TOTAL_AVG_POWER					= true;
	public boolean			SHOW_TOTAL_MIN_POWER					= false;
	public boolean			SHOW_MAX_AVG_POWER_CAP					= false;
	public boolean			SHOW_TOTAL_MAX_POWER_CAP				= false;
	public boolean			SHOW_TOTAL_AVG_POWER_CAP				= false;
	public boolean			SHOW_MIN_AVG_POWER						= false;

	public boolean			SHOW_MAX_TEMPERATURE					= false;
	public boolean			SHOW_AVG_TEMPERATURE					= true;
	public boolean			SHOW_MIN_TEMPERATURE					= false;

	public boolean			SHOW_CPU_USED							= false;
	public boolean			SHOW_MEM_USED							= false;
	public boolean			SHOW_IO_USED							= false;
	public boolean			SHOW_ESTIMATED_CPU_USED					= false;
	public boolean			SHOW_ESTIMATED_MEM_USED					= false;
	public boolean			SHOW_ESTIMATED_DISK_USED				= false;
	public boolean			SHOW_NETWORK_USED						= false;
	public boolean			SHOW_INSTANTANEOUS_POWER				= false;
	public boolean			SHOW_PDU_POWER							= false;
	public boolean			SHOW_OBSERVED_MAX_PDU_POWER				= false;
	public boolean			SHOW_CUPS								= false;
	public boolean			SHOW_AVG_OUTLET_TEMPERATURE				= false;
	public boolean			SHOW_AIRFLOW							= false;
	public boolean			SHOW_ESTIMATED_POWER					= false;
	public boolean			SHOW_MIC_POWER							= false;
	public boolean			SHOW_CPU_UTIL							= false;
	public boolean			SHOW_DISK_IO							= false;

	public boolean			SHOW_NAMEPLATE_POWER					= false;
	public boolean			SHOW_DERATED_POWER						= false;

	public boolean			SHOW_ACTUAL_POWER_POLICY				= false;
	public boolean			SHOW_REQUESTED_POWER_POLICY				= true;
	public boolean			SHOW_THERMAL_TRIGGER_POLICY				= false;

	/**
	 * One TimeSeries per metric, created by the constructor and filled by setQueryData and
	 * setStaticPower. Points are keyed by FixedMillisecond, so a second sample at the same
	 * millisecond replaces the first.
	 */
	public TimeSeries		maxPower;
	public TimeSeries		avgPower;
	public TimeSeries		minPower;
	public TimeSeries		maxCpuPower;
	public TimeSeries		avgCpuPower;
	public TimeSeries		minCpuPower;
	public TimeSeries		maxMemPower;
	public TimeSeries		avgMemPower;
	public TimeSeries		minMemPower;
	public TimeSeries		maxAvgPower;
	public TimeSeries		totalMaxPower;
	public TimeSeries		totalAvgPower;
	public TimeSeries		totalMinPower;
	public TimeSeries		maxAvgPowerCap;
	public TimeSeries		totalMaxPowerCap;
	public TimeSeries		totalAvgPowerCap;
	public TimeSeries		minAvgPower;

	public TimeSeries		maxTemp;
	public TimeSeries		avgTemp;
	public TimeSeries		minTemp;
	public TimeSeries		cpuUsed;
	public TimeSeries		memUsed;
	public TimeSeries		ioUsed;
	public TimeSeries		estimatedCpuUsed;
	public TimeSeries		estimatedMemUsed;
	public TimeSeries		estimatedDiskUsed;
	public TimeSeries		networkUsed;
	public TimeSeries		instantaneousPower;
	public TimeSeries		pduPower;
	public TimeSeries		observedMaxPduPower;
	public TimeSeries		cups;
	public TimeSeries		avgOutletTemperature;
	public TimeSeries		airflow;
	public TimeSeries		estimatedPower;
	public TimeSeries		micPower;
	public TimeSeries		cpuUtil;
	public TimeSeries		diskIo;
	public TimeSeries		nameplatePower;
	public TimeSeries		deratedPower;

	/**
	 * Single policy series that are cleared and listed like the other metrics; setQueryData does
	 * not add points to them.
	 */
	public TimeSeries		actualPowerPolicy;
	public TimeSeries		requestedPowerPolicy;
	public TimeSeries		thermalTriggerPolicy;

	/**
	 * Policy history split into segments by getPolicyHistory. Each array is null until that method
	 * runs with its SHOW_ flag on, and it is set back to null when it runs with the flag off.
	 */
	public TimeSeries[]		actualPowerPolicies;
	public TimeSeries[]		requestedPowerPolicies;
	public TimeSeries[]		thermalTriggerPolicies;

	/**
	 * Null until getShowPowerTimeSeries runs, then rebuilt on each call in step with the series it
	 * returns.
	 */
	private List<StandardXYToolTipGenerator>	lastXYToolTipGeneratorList;
	private List<Color>								lastXYColorList;

	/**
	 * Names of the series last returned by getShowPowerTimeSeries and getShowTempTimeSeries
	 * respectively, index for index.
	 */
	private List<String>					seriesNameList;
	private List<String>					tempSeriesNameList;

	/**
	 * Building every TimeSeries here means the clear, add and list methods never meet a null
	 * metric series.
	 */
	public DcmChartUtility() {
		initChartTimeSeries();
	}

	/**
	 * Empties each single-metric series in place, so charts holding these same objects stay
	 * attached and redraw empty. The policy segment arrays built by getPolicyHistory are left as
	 * they are.
	 */
	public void clearChartTimeSeries() {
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

		nameplatePower.clear();
		deratedPower.clear();

		actualPowerPolicy.clear();
		requestedPowerPolicy.clear();
		thermalTriggerPolicy.clear();

	}

	/**
	 * Returns the actual power segments; null until getPolicyHistory runs with
	 * SHOW_ACTUAL_POWER_POLICY on.
	 */
	public TimeSeries[] getActualPowerPolicy() {
		return actualPowerPolicies;
	}

	/**
	 * Null until getShowPowerTimeSeries runs; afterwards it holds colors only for the leading
	 * power series.
	 */
	public List<Color> getLastXYColorList() {
		return lastXYColorList;
	}

	/**
	 * Null until getShowPowerTimeSeries runs; getShowTempTimeSeries may append one more entry to
	 * it.
	 */
	public List<StandardXYToolTipGenerator> getLastXYToolTipGeneratorList() {
		return lastXYToolTipGeneratorList;
	}

	/**
	 * Rebuilds the requested, actual and thermal trigger policy histories from the buffered
	 * samples as step lines. In each sample array a negative value ends the current segment, so
	 * each segment becomes its own TimeSeries. Before each value change a point 1 ms earlier
	 * repeats the old value to give a vertical step. An open last segment runs to the policy
	 * history end time, and the view's last-value fields end at the latest non-negative sample, or
	 * -1.
	 */
	public void getPolicyHistory() {
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		DcmCommander dcmCommander = dcmBufferData.getDcmCommander();
		ChartSetting chartSetting = dcmBufferData.getChartSetting();

		PtData[] requestedPower = dcmBufferData.getRequestedPower();
		PtData[] actualPower = dcmBufferData.getActualPower();
		PtData[] thermalTrigger = dcmBufferData.getThermalTrigger();

		int lastPowerState = -1;
		int size = 0;
		int index = 0;
		int count = 0;
		TimeSeries timeSeries = null;
		// Shared end point for any segment still open after the last sample; ChartSetting must
		// supply a policy history end time.
		FixedMillisecond endFixedMillisecond = new FixedMillisecond(chartSetting.getPolicyHistoryEndTime().getTime().getTime());

		lastPowerState = -1;
		// The view's last requested value is reset to -1 first, so it stays -1 when the flag is
		// off, the data is null, or no sample is non-negative.
		dcmCommander.getDcmView().setDcmLastRequestedPower(lastPowerState);
		// Turning the flag off drops any earlier segments; with it on, the old array stays until
		// it is replaced below.
		requestedPowerPolicies = SHOW_REQUESTED_POWER_POLICY ? requestedPowerPolicies : null;
		// A non-null array must hold at least one sample, because elements 0 and length - 1 are
		// both read.
		if (SHOW_REQUESTED_POWER_POLICY && requestedPower != null) {
			lastPowerState = -1;
			size = 0;
			index = 0;
			timeSeries = null;
			count = 0;
			int time = requestedPower.length;
			// every negative value ends a policy segment
			for (PtData policyHistory : requestedPower) {
				if (policyHistory.getValue() < 0) {
					size++;
				}
			}

			// A leading negative closes nothing, so it is taken back out of the segment count.
			if (requestedPower[0].getValue() < 0) {
				size--;
			}

			// A trailing non-negative leaves a segment open to the end time, which needs its own
			// series. For values 5, 5, -1, 7, 7 there is one negative, no decrement and one
			// increment, so size is 2.
			if (requestedPower[time - 1].getValue() >= 0) {
				size++;
			}

			// Size is zero only when the array is a single negative sample; then one empty series
			// is made and the loop below does not run.
			if (size == 0) {
				requestedPowerPolicies = new TimeSeries[1];
				timeSeries = requestedPowerPolicies[0] = new TimeSeries(REQUESTED_POWER_POLICY);
			} else {
				// A leading non-negative sample opens segment 0 with its value and becomes the
				// view's last requested value; index and count then record one series and one
				// point.
				if (requestedPower[0].getValue() >= 0) {

					requestedPowerPolicies = new TimeSeries[size];

					timeSeries = requestedPowerPolicies[0] = new TimeSeries(REQUESTED_POWER_POLICY);
					FixedMillisecond fixedMillisecond = new FixedMillisecond(
							requestedPower[0].getTime().toGregorianCalendar().getTime());
					lastPowerState = requestedPower[0].getValue();
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);
					index++;
					count++;
					dcmCommander.getDcmView().setDcmLastRequestedPower(requestedPower[0].getValue());

				} else if (requestedPower[0].getValue() < 0) {
					requestedPowerPolicies = new TimeSeries[size];
					timeSeries = requestedPowerPolicies[0] = new TimeSeries(REQUESTED_POWER_POLICY);
					index++;
				}
			}

			// Walks the remaining samples; count tallies the points added to the current series
			// and is used to cap it.
			for (int i = 1; i < time; i++) {
				PtData policyHistory = requestedPower[i];

				FixedMillisecond fixedMillisecond = new FixedMillisecond(
						policyHistory.getTime().toGregorianCalendar().getTime());
				count++;
				// A negative sample closes the segment at its own timestamp with the previous
				// value. Tracing 5, 5, -1, 7, 7, the -1 at t2 adds (t2, 5), so segment 0 holds
				// (t0, 5), (t1 - 1 ms, 5), (t1, 5) and (t2, 5); segment 1 then opens named with
				// the policy name plus " 1".
				if (policyHistory.getValue() < 0) {
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);
					// Caps the finished series at the tallied count; a JFreeChart series holding
					// more than its maximum drops its oldest items.
					timeSeries.setMaximumItemCount(count);
					count = 1;
					// A negative as the final sample opens no new series, matching the size count
					// that left it out.
					if (i + 1 != time) {
						timeSeries =
								requestedPowerPolicies[index] = new TimeSeries(REQUESTED_POWER_POLICY
										+ " " + index);
						index++;
					}
					// Keeping the negative value means the first point of the next segment gets no
					// 1 ms step point, since that step needs a positive previous value.
					lastPowerState = policyHistory.getValue();

				} else {
					// keep the previous value up to 1 ms before the change to draw a step
					if (lastPowerState > 0) {
						Date preDate = fixedMillisecond.getTime();
						preDate.setTime(preDate.getTime() - 1L);
						FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
						timeSeries.addOrUpdate(preFixedMillisecond, lastPowerState);
						count++;
					}
					lastPowerState = policyHistory.getValue();
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);
					// Every non-negative sample updates the view, so it ends with the latest one.
					dcmCommander.getDcmView().setDcmLastRequestedPower(lastPowerState);
				}
			}

			// An open final segment is extended to the end time; with 5, 5, -1, 7, 7 this adds
			// (end, 7) to segment 1.
			if (requestedPower[time - 1].getValue() >= 0) {
				timeSeries.addOrUpdate(endFixedMillisecond, lastPowerState);
				count++;
				timeSeries.setMaximumItemCount(count);
			}
		}

		// The actual power history follows the same steps as the requested history, using its own
		// array, names and view field.
		lastPowerState = -1;
		dcmCommander.getDcmView().setDcmLastActualPower(lastPowerState);
		actualPowerPolicies = SHOW_ACTUAL_POWER_POLICY ? actualPowerPolicies : null;
		if (SHOW_ACTUAL_POWER_POLICY && actualPower != null) {
			lastPowerState = -1;
			size = 0;
			index = 0;
			timeSeries = null;
			count = 0;
			// Same precondition as above: a non-null array needs at least one sample.
			int time = actualPower.length;
			for (PtData policyHistory : actualPower) {
				if (policyHistory.getValue() < 0) {
					size++;
				}
			}

			if (actualPower[0].getValue() < 0) {
				size--;
			}

			if (actualPower[time - 1].getValue() >= 0) {
				size++;
			}

			// As before, size is zero only for a single negative sample, which leaves one empty
			// series.
			if (size == 0) {
				actualPowerPolicies = new TimeSeries[1];
				timeSeries = actualPowerPolicies[0] = new TimeSeries(ACTUAL_POWER_POLICY);
			} else {
				// A leading non-negative opens segment 0 and sets the view's last actual power; a
				// leading negative opens it empty.
				if (actualPower[0].getValue() >= 0) {

					actualPowerPolicies = new TimeSeries[size];

					timeSeries = actualPowerPolicies[0] = new TimeSeries(ACTUAL_POWER_POLICY);
					FixedMillisecond fixedMillisecond = new FixedMillisecond(
							actualPower[0].getTime().toGregorianCalendar().getTime());
					lastPowerState = actualPower[0].getValue();
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);

					index++;
					count++;
					dcmCommander.getDcmView().setDcmLastActualPower(actualPower[0].getValue());

				} else if (actualPower[0].getValue() < 0) {
					actualPowerPolicies = new TimeSeries[size];
					timeSeries = actualPowerPolicies[0] = new TimeSeries(ACTUAL_POWER_POLICY);
					index++;
				}
			}

			for (int i = 1; i < time; i++) {
				PtData policyHistory = actualPower[i];

				FixedMillisecond fixedMillisecond = new FixedMillisecond(
						policyHistory.getTime().toGregorianCalendar().getTime());
				count++;
				// A negative sample closes the segment at its own timestamp with the previous
				// value and, unless it is the final sample, opens the next numbered segment.
				if (policyHistory.getValue() < 0) {
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);
					timeSeries.setMaximumItemCount(count);
					count = 1;
					if (i + 1 != time) {
						timeSeries = actualPowerPolicies[index] = new TimeSeries(ACTUAL_POWER_POLICY
								+ " " + index);
						index++;
					}
					lastPowerState = policyHistory.getValue();
				} else {
					// The 1 ms step point is added only after a positive value; after a zero or a
					// negative marker the new value starts the line directly.
					if (lastPowerState > 0) {
						Date preDate = fixedMillisecond.getTime();
						preDate.setTime(preDate.getTime() - 1L);
						FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
						timeSeries.addOrUpdate(preFixedMillisecond, lastPowerState);
						count++;
					}
					lastPowerState = policyHistory.getValue();
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);
					dcmCommander.getDcmView().setDcmLastActualPower(lastPowerState);
				}
			}

			// An open final segment runs to the policy history end time and its cap grows by that
			// point.
			if (actualPower[time - 1].getValue() >= 0) {

				timeSeries.addOrUpdate(endFixedMillisecond, lastPowerState);
				count++;
				timeSeries.setMaximumItemCount(count);
			}
		}

		// The thermal trigger history repeats the same segmenting once more, reporting to the
		// view's last thermal trigger field.
		lastPowerState = -1;
		dcmCommander.getDcmView().setDcmLastThermalTrigger(lastPowerState); // Thermal Trigger
		thermalTriggerPolicies = SHOW_THERMAL_TRIGGER_POLICY ? thermalTriggerPolicies : null;

		if (SHOW_THERMAL_TRIGGER_POLICY && thermalTrigger != null) {
			lastPowerState = -1;
			size = 0;
			index = 0;
			timeSeries = null;
			count = 0;
			// A non-null thermal array likewise needs at least one sample.
			int time = thermalTrigger.length;
			for (PtData policyHistory : thermalTrigger) {
				if (policyHistory.getValue() < 0) {
					size++;
				}
			}

			if (thermalTrigger[0].getValue() < 0) {
				size--;
			}

			if (thermalTrigger[time - 1].getValue() >= 0) {
				size++;
			}

			// A lone negative sample yields one empty series here too.
			if (size == 0) {
				thermalTriggerPolicies = new TimeSeries[1];
				timeSeries = thermalTriggerPolicies[0] = new TimeSeries(THERMAL_TRIGGER_POLICY);
			} else {
				if (thermalTrigger[0].getValue() >= 0) {

					thermalTriggerPolicies = new TimeSeries[size];

					timeSeries = thermalTriggerPolicies[0] = new TimeSeries(THERMAL_TRIGGER_POLICY);
					FixedMillisecond fixedMillisecond = new FixedMillisecond(
							thermalTrigger[0].getTime().toGregorianCalendar().getTime());
					lastPowerState = thermalTrigger[0].getValue();
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);

					index++;
					count++;
					dcmCommander.getDcmView().setDcmLastThermalTrigger(thermalTrigger[0].getValue());
				} else if (thermalTrigger[0].getValue() < 0) {
					thermalTriggerPolicies = new TimeSeries[size];
					timeSeries = thermalTriggerPolicies[0] = new TimeSeries(THERMAL_TRIGGER_POLICY);
					index++;
				}
			}

			for (int i = 1; i < time; i++) {
				PtData policyHistory = thermalTrigger[i];

				FixedMillisecond fixedMillisecond = new FixedMillisecond(
						policyHistory.getTime().toGregorianCalendar().getTime());
				count++;
				// A negative closes the current thermal segment and, unless it is the final
				// sample, starts the next numbered one.
				if (policyHistory.getValue() < 0) {
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);
					timeSeries.setMaximumItemCount(count);
					count = 1;
					if (i + 1 != time) {
						timeSeries = thermalTriggerPolicies[index] =
								new TimeSeries(THERMAL_TRIGGER_POLICY + " " + index);
						index++;
					}
					lastPowerState = policyHistory.getValue();

				} else {
					// A step point 1 ms before the change is added only when the previous value is
					// positive.
					if (lastPowerState > 0) {
						Date preDate = fixedMillisecond.getTime();
						preDate.setTime(preDate.getTime() - 1L);
						FixedMillisecond preFixedMillisecond = new FixedMillisecond(preDate);
						timeSeries.addOrUpdate(preFixedMillisecond, lastPowerState);
						count++;
					}
					lastPowerState = policyHistory.getValue();
					timeSeries.addOrUpdate(fixedMillisecond, lastPowerState);
					dcmCommander.getDcmView().setDcmLastThermalTrigger(lastPowerState);
				}
			}

			// An open final thermal segment is extended to the end time.
			if (thermalTrigger[time - 1].getValue() >= 0) {
				timeSeries.addOrUpdate(endFixedMillisecond, lastPowerState);
				count++;
				timeSeries.setMaximumItemCount(count);
			}
		}

	}

	public TimeSeries[] getRequestedPowerPolicy() {
		return requestedPowerPolicies;
	}

	/**
	 * @return the seriesNameList
	 */
	public List<String> getSeriesNameList() {
		// Reflects the most recent getShowPowerTimeSeries call.
		return seriesNameList;
	}

	/**
	 * Collects the enabled power, utilization, PDU, airflow and policy series in a fixed order and
	 * rebuilds three parallel lists. Names and tool tips line up one for one with the returned
	 * series. Colors are added only for the first block of power series, up to the total average
	 * power cap; since all of those come before any colorless series, the color list matches the
	 * first entries. Example: average CPU and average memory on gives two series and two colors.
	 */
	public List<TimeSeries> getShowPowerTimeSeries() {

		List<TimeSeries> seriesList = new ArrayList<TimeSeries>();
		// New lists on every call, so references fetched earlier through the getters keep their
		// old contents.
		seriesNameList = new ArrayList<String>();
		lastXYToolTipGeneratorList = new ArrayList<StandardXYToolTipGenerator>();
		lastXYColorList = new ArrayList<Color>();

		if (SHOW_MAX_POWER) {
			seriesList.add(maxPower);
			seriesNameList.add(MAX_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x0093));
		}
		if (SHOW_AVG_POWER) {
			seriesList.add(avgPower);
			seriesNameList.add(AVG_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x00e3));
		}
		if (SHOW_MIN_POWER) {
			seriesList.add(minPower);
			seriesNameList.add(MIN_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xaaaaff));
		}
		if (SHOW_MAX_CPU_POWER) {
			seriesList.add(maxCpuPower);
			seriesNameList.add(MAX_CPU_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x009100));
		}
		if (SHOW_AVG_CPU_POWER) {
			seriesList.add(avgCpuPower);
			seriesNameList.add(AVG_CPU_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x00eC00));
		}
		if (SHOW_MIN_CPU_POWER) {
			seriesList.add(minCpuPower);
			seriesNameList.add(MIN_CPU_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x93FF93));
		}
		if (SHOW_MAX_MEM_POWER) {
			seriesList.add(maxMemPower);
			seriesNameList.add(MAX_MEM_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x977c00));
		}
		if (SHOW_AVG_MEM_POWER) {
			seriesList.add(avgMemPower);
			seriesNameList.add(AVG_MEM_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xeac100));
		}
		if (SHOW_MIN_MEM_POWER) {
			seriesList.add(minMemPower);
			seriesNameList.add(MIN_MEM_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xffed97));
		}
		if (SHOW_TOTAL_MAX_POWER) {
			seriesList.add(totalMaxPower);
			seriesNameList.add(TOTAL_MAX_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xd26900));
		}
		if (SHOW_TOTAL_AVG_POWER) {
			seriesList.add(totalAvgPower);
			seriesNameList.add(TOTAL_AVG_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xffa042));
		}
		if (SHOW_TOTAL_MIN_POWER) {
			seriesList.add(totalMinPower);
			seriesNameList.add(TOTAL_MIN_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xffdcb9));
		}
		if (SHOW_MAX_AVG_POWER) {
			seriesList.add(maxAvgPower);
			seriesNameList.add(MAX_AVG_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x984B4B));
		}
		if (SHOW_MIN_AVG_POWER) {
			seriesList.add(minAvgPower);
			seriesNameList.add(MIN_AVG_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xD9B3B3));
		}
		if (SHOW_MAX_AVG_POWER_CAP) {
			seriesList.add(maxAvgPowerCap);
			seriesNameList.add(MAX_AVG_POWER_CAP);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x949449));
		}
		if (SHOW_TOTAL_MAX_POWER_CAP) {
			seriesList.add(totalMaxPowerCap);
			seriesNameList.add(TOTAL_MAX_POWER_CAP);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0x4f9d9d));
		}

		if (SHOW_TOTAL_AVG_POWER_CAP) {
			seriesList.add(totalAvgPowerCap);
			seriesNameList.add(TOTAL_AVG_POWER_CAP);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
			lastXYColorList.add(new Color(0xC4E1E1));
		}

		// Utilization series use the percent tool tip and get no color entry, so the renderer's
		// own paint applies to them.
		if (SHOW_CPU_USED) {
			seriesList.add(cpuUsed);
			seriesNameList.add(CPU_USED);
			lastXYToolTipGeneratorList.add(PERCENTAGE_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_MEM_USED) {
			seriesList.add(memUsed);
			seriesNameList.add(MEM_USED);
			lastXYToolTipGeneratorList.add(PERCENTAGE_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_IO_USED) {
			seriesList.add(ioUsed);
			seriesNameList.add(IO_USED);
			lastXYToolTipGeneratorList.add(PERCENTAGE_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_ESTIMATED_CPU_USED) {
			seriesList.add(estimatedCpuUsed);
			seriesNameList.add(ESTIMATED_CPU_USED);
			lastXYToolTipGeneratorList.add(PERCENTAGE_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_ESTIMATED_MEM_USED) {
			seriesList.add(estimatedMemUsed);
			seriesNameList.add(ESTIMATED_MEM_USED);
			lastXYToolTipGeneratorList.add(PERCENTAGE_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_ESTIMATED_DISK_USED) {
			seriesList.add(estimatedDiskUsed);
			seriesNameList.add(ESTIMATED_DISK_USED);
			lastXYToolTipGeneratorList.add(PERCENTAGE_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_NETWORK_USED) {
			seriesList.add(networkUsed);
			seriesNameList.add(NETWORK_USED);
			lastXYToolTipGeneratorList.add(PERCENTAGE_XY_TOOL_TIP_GENERATOR);
		}
		// Instantaneous, PDU, estimated, MIC, nameplate and derated power use the watt tool tip
		// without a color entry.
		if (SHOW_INSTANTANEOUS_POWER) {
			seriesList.add(instantaneousPower);
			seriesNameList.add(INSTANTANEOUS_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_PDU_POWER) {
			seriesList.add(pduPower);
			seriesNameList.add(PDU_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_OBSERVED_MAX_PDU_POWER) {
			seriesList.add(observedMaxPduPower);
			seriesNameList.add(OBSERVED_MAX_PDU_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}
		// CUPS, CPU utilization and disk I/O use the unitless generator, and airflow uses the CFM
		// one.
		if (SHOW_CUPS) {
			seriesList.add(cups);
			seriesNameList.add(CUPS);
			lastXYToolTipGeneratorList.add(STANDARD_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_AIRFLOW) {
			seriesList.add(airflow);
			seriesNameList.add(AIRFLOW);
			lastXYToolTipGeneratorList.add(CFM_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_ESTIMATED_POWER) {
			seriesList.add(estimatedPower);
			seriesNameList.add(ESTIMATED_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_MIC_POWER) {
			seriesList.add(micPower);
			seriesNameList.add(MIC_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_CPU_UTIL) {
			seriesList.add(cpuUtil);
			seriesNameList.add(CPU_UTIL);
			lastXYToolTipGeneratorList.add(STANDARD_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_DISK_IO) {
			seriesList.add(diskIo);
			seriesNameList.add(DISK_IO);
			lastXYToolTipGeneratorList.add(STANDARD_XY_TOOL_TIP_GENERATOR);
		}

		if (SHOW_NAMEPLATE_POWER) {
			seriesList.add(nameplatePower);
			seriesNameList.add(NAMEPLATE_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_DERATED_POWER) {
			seriesList.add(deratedPower);
			seriesNameList.add(DERATED_POWER);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}

		// The single policy series are listed here, not the segment arrays from getPolicyHistory.
		if (SHOW_ACTUAL_POWER_POLICY) {
			seriesList.add(actualPowerPolicy);
			seriesNameList.add(ACTUAL_POWER_POLICY);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}
		if (SHOW_REQUESTED_POWER_POLICY) {
			seriesList.add(requestedPowerPolicy);
			seriesNameList.add(REQUESTED_POWER_POLICY);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}

		return seriesList;
	}

	/**
	 * Collects the enabled temperature series and their names in a fixed order. When the thermal
	 * trigger policy is shown it also appends a tool tip to the list built by
	 * getShowPowerTimeSeries, so that method must have run first; until then the list is null.
	 */
	public List<TimeSeries> getShowTempTimeSeries() {

		List<TimeSeries> seriesList = new ArrayList<TimeSeries>();
		// Rebuilt on every call, like the power name list.
		tempSeriesNameList = new ArrayList<String>();

		if (SHOW_MAX_TEMPERATURE) {
			seriesList.add(maxTemp);
			tempSeriesNameList.add(MAX_TEMP);
		}
		if (SHOW_AVG_TEMPERATURE) {
			seriesList.add(avgTemp);
			tempSeriesNameList.add(AVG_TEMP);
		}
		if (SHOW_MIN_TEMPERATURE) {
			seriesList.add(minTemp);
			tempSeriesNameList.add(MIN_TEMP);
		}
		if (SHOW_AVG_OUTLET_TEMPERATURE) {
			seriesList.add(avgOutletTemperature);
			tempSeriesNameList.add(AVG_OUTLET_TEMP);
		}

		if (SHOW_THERMAL_TRIGGER_POLICY) {
			seriesList.add(thermalTriggerPolicy);
			tempSeriesNameList.add(THERMAL_TRIGGER_POLICY);
			lastXYToolTipGeneratorList.add(POWER_XY_TOOL_TIP_GENERATOR);
		}

		return seriesList;
	}

	/**
	 * @return the tempSeriesNameList
	 */
	public List<String> getTempSeriesNameList() {
		return tempSeriesNameList;
	}



	public TimeSeries[] getThermalTriggerPolicy() {
		return thermalTriggerPolicies;
	}



	/**
	 * Creates each series with its localized name as its key; called only from the constructor.
	 */
	private void initChartTimeSeries() {
		maxPower = new TimeSeries(MAX_POWER);
		avgPower = new TimeSeries(AVG_POWER);
		minPower = new TimeSeries(MIN_POWER);
		maxCpuPower = new TimeSeries(MAX_CPU_POWER);
		avgCpuPower = new TimeSeries(AVG_CPU_POWER);
		minCpuPower = new TimeSeries(MIN_CPU_POWER);
		maxMemPower = new TimeSeries(MAX_MEM_POWER);
		avgMemPower = new TimeSeries(AVG_MEM_POWER);
		minMemPower = new TimeSeries(MIN_MEM_POWER);
		maxAvgPower = new TimeSeries(MAX_AVG_POWER);
		totalMaxPower = new TimeSeries(TOTAL_MAX_POWER);
		totalAvgPower = new TimeSeries(TOTAL_AVG_POWER);
		maxAvgPowerCap = new TimeSeries(MAX_AVG_POWER_CAP);
		totalMaxPowerCap = new TimeSeries(TOTAL_MAX_POWER_CAP);
		totalAvgPowerCap = new TimeSeries(TOTAL_AVG_POWER_CAP);
		totalMinPower = new TimeSeries(TOTAL_MIN_POWER);
		minAvgPower = new TimeSeries(MIN_AVG_POWER);

		maxTemp = new TimeSeries(MAX_TEMP);
		avgTemp = new TimeSeries(AVG_TEMP);
		minTemp = new TimeSeries(MIN_TEMP);
		cpuUsed = new TimeSeries(CPU_USED);
		memUsed = new TimeSeries(MEM_USED);
		ioUsed = new TimeSeries(IO_USED);
		estimatedCpuUsed = new TimeSeries(ESTIMATED_CPU_USED);
		estimatedMemUsed = new TimeSeries(ESTIMATED_MEM_USED);
		estimatedDiskUsed = new TimeSeries(ESTIMATED_DISK_USED);
		networkUsed = new TimeSeries(NETWORK_USED);
		instantaneousPower = new TimeSeries(INSTANTANEOUS_POWER);
		pduPower = new TimeSeries(PDU_POWER);
		observedMaxPduPower = new TimeSeries(OBSERVED_MAX_PDU_POWER);
		cups = new TimeSeries(CUPS);
		avgOutletTemperature = new TimeSeries(AVG_OUTLET_TEMP);
		airflow = new TimeSeries(AIRFLOW);
		estimatedPower = new TimeSeries(ESTIMATED_POWER);
		micPower = new TimeSeries(MIC_POWER);
		cpuUtil = new TimeSeries(CPU_UTIL);
		diskIo = new TimeSeries(DISK_IO);

		nameplatePower = new TimeSeries(NAMEPLATE_POWER);
		deratedPower = new TimeSeries(DERATED_POWER);

		actualPowerPolicy = new TimeSeries(ACTUAL_POWER_POLICY);
		requestedPowerPolicy = new TimeSeries(REQUESTED_POWER_POLICY);
		thermalTriggerPolicy = new TimeSeries(THERMAL_TRIGGER_POLICY);
	}

	/**
	 * Adds one query sample to the metric series at the sample's millisecond. A negative reading
	 * means no value, and no point is added for it. CPU, memory and MIC power come only from
	 * DcmNode entities; most other readings come from any entity that is not a DcmEnclosure. Caps
	 * and estimated power come from every entity, and PDU readings are filtered last.
	 */
	public void setQueryData(INode entity, DcmQueryData data) {
		// addOrUpdate replaces a point already stored at this millisecond, so repeating a sample
		// does not duplicate points.
		FixedMillisecond fixedMillisecond = new FixedMillisecond(data.getTime().getTime());
		if (entity instanceof DcmNode) {
			int value = data.getMaxCpuPower();
			if (value >= 0) {
				maxCpuPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getAvgCpuPower();
			if (value >= 0) {
				avgCpuPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMinCpuPower();
			if (value >= 0) {
				minCpuPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMaxMemPower();
			if (value >= 0) {
				maxMemPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getAvgMemPower();
			if (value >= 0) {
				avgMemPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMinMemPower();
			if (value >= 0) {
				minMemPower.addOrUpdate(fixedMillisecond, value);
			}
			value = data.getMicPower();
			if (value >= 0) {
				micPower.addOrUpdate(fixedMillisecond, value);
			}
		}
		// Power totals, inlet temperatures, utilization, CUPS, outlet temperature, airflow, CPU
		// utilization and disk I/O are skipped for DcmEnclosure entities.
		if (!(entity instanceof DcmEnclosure)) {
			int value = data.getMaxPower();
			if (value >= 0) {
				maxPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getAvgPower();
			if (value >= 0) {
				avgPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMinPower();
			if (value >= 0) {
				minPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMaxAvgPower();
			if (value >= 0) {
				maxAvgPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMinAvgPower();
			if (value >= 0) {
				minAvgPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getTotalMaxPower();
			if (value >= 0) {
				totalMaxPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getTotalAvgPower();
			if (value >= 0) {
				totalAvgPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getTotalMinPower();
			if (value >= 0) {
				totalMinPower.addOrUpdate(fixedMillisecond, value);
			}

			// Inlet temperature readings feed the max, average and min temperature series, in
			// whatever unit the sample carries.
			value = data.getMaxInletTemp();
			if (value >= 0) {
				maxTemp.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getAvgInletTemp();
			if (value >= 0) {
				avgTemp.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMinInletTemp();
			if (value >= 0) {
				minTemp.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getCpuUsed();
			if (value >= 0) {
				cpuUsed.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getMemoryUsed();
			if (value >= 0) {
				memUsed.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getIoUsed();
			if (value >= 0) {
				ioUsed.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getEstimatedCpuUsed();
			if (value >= 0) {
				estimatedCpuUsed.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getEstimatedMemoryUsed();
			if (value >= 0) {
				estimatedMemUsed.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getEstimatedDiskUsed();
			if (value >= 0) {
				estimatedDiskUsed.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getNetworkUsed();
			if (value >= 0) {
				networkUsed.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getInsPower();
			if (value >= 0) {
				instantaneousPower.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getCups();
			if (value >= 0) {
				cups.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getAvgOutletTemp();
			if (value >= 0) {
				avgOutletTemperature.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getAirFlow();
			if (value >= 0) {
				airflow.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getCpuUtil();
			if (value >= 0) {
				cpuUtil.addOrUpdate(fixedMillisecond, value);
			}

			value = data.getDiskIo();
			if (value >= 0) {
				diskIo.addOrUpdate(fixedMillisecond, value);
			}
		}
		// Caps and estimated power are recorded for any entity type.
		int value = data.getMaxAvgPowerCap();
		if (value >= 0) {
			maxAvgPowerCap.addOrUpdate(fixedMillisecond, value);
		}

		value = data.getTotalMaxPowerCap();
		if (value >= 0) {
			totalMaxPowerCap.addOrUpdate(fixedMillisecond, value);
		}

		value = data.getTotalAvgPowerCap();
		if (value >= 0) {
			totalAvgPowerCap.addOrUpdate(fixedMillisecond, value);
		}

		value = data.getEstimatedPower();
		if (value >= 0) {
			estimatedPower.addOrUpdate(fixedMillisecond, value);
		}

		// PDU readings only apply to PDU nodes or non-node entities
		if (entity instanceof DcmNode &&
				((DcmNode) entity).getDeviceType() != null && !((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
			return;
		}

		// Reached for entities that are not DcmNode, for DcmNodes whose device type is null, and
		// for DcmNodes whose type equals PDU in any letter case.
		value = data.getPduPower();
		if (value >= 0) {
			pduPower.addOrUpdate(fixedMillisecond, value);
		}

		value = data.getObsvMaxPduPower();
		if (value >= 0) {
			observedMaxPduPower.addOrUpdate(fixedMillisecond, value);
		}
	}

	/**
	 * Draws derated and nameplate power as flat lines across the policy history window by adding
	 * the same value at its start and end times. Entities that are not DcmNode are ignored. A null
	 * or empty string means no value; any other text must parse as an int, or Integer.parseInt
	 * throws NumberFormatException.
	 */
	public void setStaticPower(INode entity) {
		boolean isDCMNode = entity instanceof DcmNode;
		if (!isDCMNode) {
			return;
		}

		DcmNode dcmNode = (DcmNode) entity;

		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		ChartSetting chartSetting = dcmBufferData.getChartSetting();

		Calendar startTime = chartSetting.getPolicyHistoryStartTime();
		Calendar endTime = chartSetting.getPolicyHistoryEndTime();

		FixedMillisecond startFixedMillisecond = new FixedMillisecond(startTime.getTime().getTime());
		FixedMillisecond endFixedMillisecond = new FixedMillisecond(endTime.getTime().getTime());

		String deratedPwrS = dcmNode.getDeratedPwr();
		// An absent value becomes -1 so that the non-negative checks below skip it.
		int deratedPwr = (deratedPwrS == null || deratedPwrS.isEmpty()) ? -1 : Integer.parseInt(deratedPwrS);

		if (deratedPwr >= 0) {
			deratedPower.addOrUpdate(startFixedMillisecond, deratedPwr);
		}

		// When start and end fall on the same millisecond the start point alone is enough, since a
		// second add there would only update it.
		if (startTime.getTime().getTime() != endTime.getTime().getTime()) {
			if (deratedPwr >= 0) {
				deratedPower.addOrUpdate(endFixedMillisecond, deratedPwr);
			}
		}

		String namePlatePwrS = dcmNode.getNamePlatePwr();
		int namePlatePwr = (namePlatePwrS == null || namePlatePwrS.isEmpty()) ? -1 : Integer.parseInt(namePlatePwrS);

		if (namePlatePwr >= 0) {
			nameplatePower.addOrUpdate(startFixedMillisecond, namePlatePwr);
		}

		if (startTime.getTime().getTime() != endTime.getTime().getTime()) {
			if (namePlatePwr >= 0) {
				nameplatePower.addOrUpdate(endFixedMillisecond, namePlatePwr);
			}
		}
	}

	/**
	 * Sets every SHOW_ flag, for power, temperature, utilization and policy alike, to the same
	 * value, replacing the defaults; the series lists pick this up on their next call.
	 */
	public void showLines(boolean show) {
		SHOW_MAX_POWER = show;
		SHOW_AVG_POWER = show;
		SHOW_MIN_POWER = show;

		SHOW_MAX_CPU_POWER = show;
		SHOW_AVG_CPU_POWER = show;
		SHOW_MIN_CPU_POWER = show;

		SHOW_MAX_MEM_POWER = show;
		SHOW_AVG_MEM_POWER = show;
		SHOW_MIN_MEM_POWER = show;

		SHOW_MAX_AVG_POWER = show;
		SHOW_TOTAL_MAX_POWER = show;
		SHOW_TOTAL_AVG_POWER = show;

		SHOW_MAX_AVG_POWER_CAP = show;
		SHOW_TOTAL_MAX_POWER_CAP = show;
		SHOW_TOTAL_AVG_POWER_CAP = show;

		SHOW_TOTAL_MIN_POWER = show;
		SHOW_MIN_AVG_POWER = show;

		SHOW_MAX_TEMPERATURE = show;
		SHOW_AVG_TEMPERATURE = show;
		SHOW_MIN_TEMPERATURE = show;

		SHOW_CPU_USED = show;
		SHOW_MEM_USED = show;
		SHOW_IO_USED = show;
		SHOW_ESTIMATED_CPU_USED = show;
		SHOW_ESTIMATED_MEM_USED = show;
		SHOW_ESTIMATED_DISK_USED = show;
		SHOW_NETWORK_USED = show;
		SHOW_INSTANTANEOUS_POWER = show;
		SHOW_PDU_POWER = show;
		SHOW_OBSERVED_MAX_PDU_POWER = show;
		SHOW_CUPS = show;
		SHOW_AVG_OUTLET_TEMPERATURE = show;
		SHOW_AIRFLOW = show;
		SHOW_ESTIMATED_POWER = show;
		SHOW_MIC_POWER = show;
		SHOW_CPU_UTIL = show;
		SHOW_DISK_IO = show;
		SHOW_NAMEPLATE_POWER = show;
		SHOW_DERATED_POWER = show;
		SHOW_ACTUAL_POWER_POLICY = show;
		SHOW_REQUESTED_POWER_POLICY = show;
		SHOW_THERMAL_TRIGGER_POLICY = show;
	}
}
