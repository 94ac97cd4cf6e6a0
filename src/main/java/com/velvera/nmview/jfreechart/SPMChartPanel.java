/*
 * ChartPanel subclass whose only changes are settings made in its constructor.
 */
package com.velvera.nmview.jfreechart;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Chart panel of the console's trend charts. The chart is drawn through an off-screen buffer,
 * which avoids flicker in the SWT_AWT frame that holds it, and a tool tip stays up while the
 * mouse rests on a point.
 */
public class SPMChartPanel extends ChartPanel {

	private static final long serialVersionUID = 1L;

	public SPMChartPanel(JFreeChart chart) {
		// true turns on the off-screen buffer.
		super(chart, true);
		setDismissDelay(Integer.MAX_VALUE);
	}

}
