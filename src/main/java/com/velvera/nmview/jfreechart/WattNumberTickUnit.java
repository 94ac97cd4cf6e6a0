package com.velvera.nmview.jfreechart;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberTickUnit;

/**
 * The number tick unit for power numerical axes.<br>
 * 
 */
public class WattNumberTickUnit extends NumberTickUnit {

	private static final long serialVersionUID = 1L;
	/**
	 * The default label unit is watts. setUnit replaces it with any other power unit text.
	 */
	private String unit = "W";

	/**
	 * Constructs a tick unit.
	 * 
	 * @param size
	 *            the tick size.
	 */
	public WattNumberTickUnit(double size) {
		super(size);
	}

	/**
	 * Constructs a tick unit.
	 * 
	 * @param size
	 *            the tick size.
	 * @param formatter
	 *            the formatter (<code>null</code> not permitted).
	 */
	public WattNumberTickUnit(double size, NumberFormat formatter) {
		super(size, formatter);
	}

	/**
	 * Constructs a tick unit.
	 * 
	 * @param size
	 *            the tick size.
	 * @param formatter
	 *            the formatter (<code>null</code> not permitted).
	 * @param minorTickCount
	 *            the number of minor ticks per major tick unit (for display
	 *            purposes).
	 */
	public WattNumberTickUnit(double size, NumberFormat formatter,
			int minorTickCount) {
		super(size, formatter, minorTickCount);
	}

	/**
	 * Sets the power unit to use for generating the string
	 * representation.
	 * 
	 * @param unit
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Converts a numerical value to a string for display in the plot.
	 * 
	 * @param value
	 *            a numerical value.
	 * 
	 * @return A string.
	 */
	public String valueToString(double value) {
		// The raw double is appended without any formatter passed to the constructors, so a tick
		// at 250 reads "250.0 W".
		return value + " " + unit;
	}
}
