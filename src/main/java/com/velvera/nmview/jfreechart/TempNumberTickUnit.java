package com.velvera.nmview.jfreechart;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberTickUnit;

/**
 * The number tick unit for temperature numerical axes.<br>
 * 
 */
public class TempNumberTickUnit extends NumberTickUnit {

	private static final long serialVersionUID = 1L;
	/**
	 * The default label unit is degrees Celsius. setUnit replaces it, for example with a
	 * Fahrenheit symbol.
	 */
	private String unit = "\u00b0C";

	/**
	 * Constructs a tick unit.
	 * 
	 * @param size
	 *            the tick size.
	 */
	public TempNumberTickUnit(double size) {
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
	public TempNumberTickUnit(double size, NumberFormat formatter) {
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
	public TempNumberTickUnit(double size, NumberFormat formatter,
			int minorTickCount) {
		super(size, formatter, minorTickCount);
	}

	/**
	 * Sets the temperature unit to use for generating the string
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
		// at 25 reads "25.0 °C".
		return value + " " + unit;
	}
}
