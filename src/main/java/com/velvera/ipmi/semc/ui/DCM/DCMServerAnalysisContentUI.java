/*
 * Builds a two-column panel: a title cell with a bold, gradient-shaded "Max Power" label, and a
 * cell stacking the parameter group above an entity chart; the two package-visible fields keep
 * those child panels.
 */
package com.velvera.ipmi.semc.ui.DCM;

import com.velvera.nmview.composites.DcmEntityChartComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 *         support DCM page of server analysis<br>
 */

public class DCMServerAnalysisContentUI extends Composite {
	DCMServerAnalysisConditionUI dcmServerAnalysisConditionUI; 
	DcmEntityChartComposite dcmServerChartUI;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public DCMServerAnalysisContentUI(Composite parent, int style) {
		super(parent, style);
		// DCMServerAnalysisUI replaces this two-column grid with a FillLayout after construction.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		
		Composite titlecomposite=new Composite(this,SWT.NONE);
		titlecomposite.setLayout(new GridLayout());
		
		CLabel measurementsLabel=new CLabel(titlecomposite,SWT.NONE);
		measurementsLabel.setText("Max Power");
		measurementsLabel.setFont(new Font(getDisplay(), "Tahoma", 12, SWT.BOLD));
		// Two colors with the single percent 100 make a horizontal gradient, from the first color
		// to the second, across the label's full width.
		measurementsLabel.setBackground(new Color[]{new Color(getDisplay(), 153, 186, 243),new Color(getDisplay(), 220, 231, 251)}, new int[] {100});
		Composite composite = new Composite(this, 0);
		composite.setLayout(new GridLayout());
		dcmServerAnalysisConditionUI = new DCMServerAnalysisConditionUI(composite, 0);
		dcmServerChartUI = new DcmEntityChartComposite(composite, 0);
		// This fill-and-grab data works inside the inner composite's single-column grid, so the
		// chart takes the space left below the parameter group.
		dcmServerChartUI.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
