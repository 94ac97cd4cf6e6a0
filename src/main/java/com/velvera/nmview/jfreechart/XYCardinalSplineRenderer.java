/*
 * Collects each series' points in screen coordinates as JFreeChart calls drawPrimaryLineAsPath
 * item by item. It then turns each run of points between gaps into Bezier curves, appends them to
 * the renderer state's series path and draws that path once, at the series' last item. The points
 * list is shared across calls: the first item of a series resets it, and appendCurve empties it
 * after each run.
 */
package com.velvera.nmview.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Line renderer for the "smooth curve" charts: each series is drawn as a cardinal spline (a
 * Catmull-Rom curve, tension 0.5) through its points instead of straight segments. A missing
 * value breaks the curve as it breaks a plain line. Shapes, tool tips and legends are those of
 * XYLineAndShapeRenderer.
 */
public class XYCardinalSplineRenderer extends XYLineAndShapeRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Share of the neighbours' difference used as the tangent at a point; 0.5 gives Catmull-Rom.
	 */
	private static final double TENSION = 0.5;

	/**
	 * Screen points of the series being drawn since the last gap.
	 */
	private transient List<Point2D> points = new ArrayList<Point2D>();

	public XYCardinalSplineRenderer(boolean lines, boolean shapes) {
		super(lines, shapes);
		// The curve needs all points of a series, so lines are drawn per series, not per item.
		setDrawSeriesLineAsPath(true);
	}

	/**
	 * Adds the spline through the collected points to the path: one cubic Bezier per segment,
	 * with control points a third of the tangent away from each end.
	 */
	private void appendCurve(GeneralPath path) {
		int size = points.size();

		// A run with no points, for example two missing values in a row, adds nothing to the path.
		if (size == 0) {
			return;
		}

		Point2D first = points.get(0);
		path.moveTo((float) first.getX(), (float) first.getY());

		for (int i = 0; i < size - 1; i++) {
			// At the ends the missing neighbour is replaced by the end point itself, so the first
			// and last tangents use a one-sided difference.
			Point2D p0 = points.get(Math.max(i - 1, 0));
			Point2D p1 = points.get(i);
			Point2D p2 = points.get(i + 1);
			Point2D p3 = points.get(Math.min(i + 2, size - 1));

			// Example: for points (0,0), (10,10), (20,0), the first segment has p0 = p1 = (0,0),
			// so c1 = (0 + 0.5*10/3, 0 + 0.5*10/3) ≈ (1.67, 1.67), and c2 = (10 - 0.5*20/3, 10 -
			// 0.5*0/3) ≈ (6.67, 10).
			double c1x = p1.getX() + TENSION * (p2.getX() - p0.getX()) / 3;
			double c1y = p1.getY() + TENSION * (p2.getY() - p0.getY()) / 3;
			double c2x = p2.getX() - TENSION * (p3.getX() - p1.getX()) / 3;
			double c2y = p2.getY() - TENSION * (p3.getY() - p1.getY()) / 3;

			path.curveTo((float) c1x, (float) c1y, (float) c2x, (float) c2y, (float) p2.getX(), (float) p2.getY());
		}

		// Clearing makes the points after a gap start a new subpath with moveTo instead of joining
		// the previous run.
		points.clear();
	}

	@Override
	protected void drawPrimaryLineAsPath(XYItemRendererState state, Graphics2D g2, XYPlot plot,
			XYDataset dataset, int pass, int series, int item, ValueAxis domainAxis,
			ValueAxis rangeAxis, Rectangle2D dataArea) {

		// points is transient, so it is null after deserialisation; the first item also starts a
		// fresh list and empties the path left by the previous series.
		if (points == null || item == state.getFirstItemIndex()) {
			points = new ArrayList<Point2D>();
			((State) state).seriesPath.reset();
		}

		GeneralPath path = ((State) state).seriesPath;
		RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
		RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
		double x = dataset.getXValue(series, item);
		double y = dataset.getYValue(series, item);
		double transX = domainAxis.valueToJava2D(x, dataArea, xAxisLocation);
		double transY = rangeAxis.valueToJava2D(y, dataArea, yAxisLocation);

		if (Double.isNaN(transX) || Double.isNaN(transY)) {
			// A gap ends the curve drawn so far.
			appendCurve(path);
		} else if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
			// Horizontal plots put the domain on the vertical axis, so the two coordinates are
			// swapped.
			points.add(new Point2D.Double(transY, transX));
		} else {
			points.add(new Point2D.Double(transX, transY));
		}

		// The final run is closed first, then the whole path is drawn once with the series' paint
		// and stroke.
		if (item == state.getLastItemIndex()) {
			appendCurve(path);
			drawFirstPassShape(g2, pass, series, item, path);
		}
	}

}
