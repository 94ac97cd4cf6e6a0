/*
 * Builds a scrollable panel that shows a JFreeChart thermometer through the SWT ChartComposite
 * bridge. Its single value starts at 43.0 and nothing here changes it; observer updates are only
 * printed.
 */
package com.velvera.nmview.composites.components;

import com.velvera.nmview.composites.DcmComponentComposite;

import java.awt.BasicStroke;
import java.util.Observable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.experimental.chart.swt.ChartComposite;

public class DcmTemperatureComponent extends DcmComponentComposite {
	
	public DcmTemperatureComponent(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite c = new Composite(sc, 0);
		c.setLayout(new GridLayout());
		
		// The plot reads its one value from this dataset.
		DefaultValueDataset dataset = new DefaultValueDataset(new Double(43.0));				
		ThermometerPlot plot = new ThermometerPlot(dataset);
	
		// The final false turns the legend off.
		JFreeChart chart = new JFreeChart("Thermometer",
                JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		
        // These take AWT types because JFreeChart draws with Java2D; the outline is 2 pixels wide
        // and light grey.
        plot.setThermometerStroke(new BasicStroke(2.0f));
		plot.setThermometerPaint(java.awt.Color.lightGray);
		
        // The true flag makes the composite paint the chart through an off-screen buffer.
        final ChartComposite chartComposite = new ChartComposite(c, SWT.NONE, chart, true);
        chartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chartComposite.pack();
		
		sc.setContent(c);
		// The content's preferred size is measured after the chart is added, so the scroll bars
		// reflect the chart's size.
		sc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		
	}

	@Override
	public void update(Observable o, Object arg) {
		System.out.println(DcmTemperatureComponent.class.getSimpleName()+o);
	}

}
