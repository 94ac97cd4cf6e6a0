/*
 * Animates a PiePlot3D by acting as its own Swing Timer listener: every 100 ms it sets the plot's
 * start angle, then moves the angle on one degree. Nothing happens until the caller calls start().
 */
package com.velvera.nmview.jfreechart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.jfree.chart.plot.PiePlot3D;

/**
 * Turns a 3D pie slowly round: every tick moves the plot's start angle on by one degree. Runs on
 * the Swing timer thread once started.
 */
public class Rotator extends Timer implements ActionListener {

	private static final long serialVersionUID = 1L;

	private PiePlot3D plot;

	private int angle = 270;

	public Rotator(PiePlot3D plot) {
		// The listener is added right after this call, because this can't be referenced before
		// super returns.
		super(100, null);
		this.plot = plot;
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent event) {
		plot.setStartAngle(angle);
		// The modulo keeps the angle in 0 to 359, so 359 is followed by 0.
		angle = (angle + 1) % 360;
	}

}
