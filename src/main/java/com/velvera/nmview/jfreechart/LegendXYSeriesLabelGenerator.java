package com.velvera.nmview.jfreechart;

import java.text.MessageFormat;

import org.jfree.chart.labels.StandardXYSeriesLabelGenerator;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Generate series labels which includes its current data point.
 * 
 */
public class LegendXYSeriesLabelGenerator extends StandardXYSeriesLabelGenerator {

	private static final long serialVersionUID = -1680174692127102216L;

	/**
	 * Kept here because the pattern is reapplied with three arguments, while the superclass fills
	 * in only the series name.
	 */
	private String formatPattern;

	// for decide the value of data point unit is Watt or temperature unit.
	private XYItemRenderer renderer;

	/**
	 * Creates a new instance of the generator. The default format pattern is
	 * "{0}".
	 */
	public LegendXYSeriesLabelGenerator() {
		this("{0}");
	}

	/**
	 * Constructs a generator using the specified format pattern. The nominal
	 * series label generator format string uses the usual conventions of
	 * {@link MessageFormat}:
	 * <ul>
	 * <li>{0} is replaced by the name of the series;</li>
	 * <li>{1} is replaced by the current data point;</li>
	 * <li>{2} is replaced by the unit of the data point</li>
	 * </ul>
	 * 
	 * @param format
	 *            the format string (<code>null</code> not permitted).
	 */
	public LegendXYSeriesLabelGenerator(String format) {
		super(format);
		this.formatPattern = format;
	}

	/**
	 * Generate the label for an item (a series in this implementation).
	 * 
	 * @param dataset
	 *            the dataset.
	 * @param series
	 *            the series index.
	 * 
	 * @return The series label.
	 */
	@Override
	public String generateLabel(final XYDataset dataset, final int series) {

		if (dataset == null) {
			throw new IllegalArgumentException("Null 'dataset' argument.");
		}

		// get name
		String itemName = (String) createItemArray(dataset, series)[0];

		// get data point
		Number yValue = null;
		String unit = "";
		// An empty series leaves yValue null and unit empty, so {1} and {2} both format as empty
		// strings.
		if (dataset.getItemCount(series) > 0) {
			// The current value is the last item, for example index 4 when the series holds 5
			// items.
			yValue = dataset.getY(series, dataset.getItemCount(series) - 1);
			String tempUnit = DcmChartUtility.getTemperatureUnit();
			// Max Inlet Temperature
			if (itemName.equals(DcmChartUtility.MAX_TEMP)) {
				unit = tempUnit;
			} // Avg Inlet Temperature
			else if (itemName.equals(DcmChartUtility.AVG_TEMP)) {
				unit = tempUnit;
			} // Min Inlet Temperature
			else if (itemName.equals(DcmChartUtility.MIN_TEMP)) {
				unit = tempUnit;
			} // Avg Outlet Temperature (C)
			else if (itemName.equals(DcmChartUtility.AVG_OUTLET_TEMP)) {
				unit = tempUnit;
			} // Actual Power Policy (W)
			else if (itemName.contains(DcmChartUtility.ACTUAL_POWER_POLICY)) {
				unit = "W";
			} // Requested Power Policy (W)
			else if (itemName.contains(DcmChartUtility.REQUESTED_POWER_POLICY)) {
				unit = "W";
			} // Thermal Trigger Policy (C)
			else if (itemName.contains(DcmChartUtility.THERMAL_TRIGGER_POLICY)) {
				unit = tempUnit;
			} // Total Avg Power Cap (W)
			else if (itemName.contains(DcmChartUtility.TOTAL_AVG_POWER_CAP)) {
				unit = "W";
			} // others
			else {
				// setRenderer must have been called before a label reaches this branch, or this
				// call throws NullPointerException.
				if (renderer.getSeriesToolTipGenerator(series) != null) {
					// generate tool tip
					String parseString = renderer.getSeriesToolTipGenerator(series).generateToolTip(dataset, series, 0);
					// Only the first item's tooltip is checked, and "W" is tested first. A tooltip
					// holding both "W" and "%" therefore gets "W".
					if (parseString.contains("W")) {
						unit = "W";
					} else if (parseString.contains("%")) {
						unit = "%";
					} else if (parseString.contains("CFM")) {
						unit = "CFM";
					} else {
						unit = "";
					}
				}
			}
		}

		// MessageFormat applies locale number formatting to {1}, so 1234.5 shows as "1,234.5" in
		// an English locale.
		return MessageFormat.format(formatPattern,
				new Object[] { itemName,
				yValue != null ? yValue : "",
				unit });

	}

	/**
	 * return the renderer to decide the current data point unit is Watt or
	 * temperature unit.
	 * 
	 * @return xyItemRenderer
	 */
	public XYItemRenderer getRenderer() {
		return renderer;
	}

	/**
	 * set renderer to decide the current data point unit is Watt or temperature
	 * unit.
	 * 
	 * @param renderer
	 */
	public void setRenderer(XYItemRenderer renderer) {
		this.renderer = renderer;
	}
}
