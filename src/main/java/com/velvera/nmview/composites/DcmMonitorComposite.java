/*
 * Lays out the monitor area as two side-by-side columns built from nested SashForms: the entity
 * tree above the properties panel on the left, and the chart above the status panel on the right.
 * setDcmCommander passes the commander to all four panels, while setSpmWeb reaches only the chart.
 * The tree and status fields are protected so that DcmMainComposite, in the same package, can
 * reach into them.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.SpmWeb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DcmMonitorComposite 
	extends Composite 
{
	protected DcmEntityTreeComposite		dcmEntityTreeComposite;
	private DcmEntityPropertiesComposite	dcmEntityPropertiesComposite;
	private DcmEntityChartComposite			dcmEntityChartComposite;
	protected DcmEntityStatusComposite		dcmEntityStatusComposite;

	public DcmMonitorComposite(Composite parent, 
									int style) 
	{
		super(parent, style);
		{
			FillLayout fillLayout = new FillLayout();
			setLayout(fillLayout);
		}
		{
			SashForm sashForm = new SashForm(this, SWT.NONE);
			{
				SashForm sashForm0 = new SashForm(sashForm, SWT.HORIZONTAL | SWT.SMOOTH);
				{					
					dcmEntityTreeComposite = new DcmEntityTreeComposite(sashForm0, SWT.NONE);
					dcmEntityPropertiesComposite = new DcmEntityPropertiesComposite(sashForm0, SWT.BORDER);
				}
				// Stacks the tree and properties panels vertically; weights of 1:1 give each half
				// the height.
				sashForm0.setOrientation(SWT.VERTICAL);
				sashForm0.setWeights(new int[] { 1, 1 });				
			}
			{
				SashForm sashForm1 = new SashForm(sashForm, SWT.SMOOTH);
				{
					dcmEntityChartComposite = new DcmEntityChartComposite(sashForm1, SWT.NONE);
					dcmEntityStatusComposite = new DcmEntityStatusComposite(sashForm1, SWT.BORDER);
				}
				sashForm1.setOrientation(SWT.VERTICAL);
				// The chart gets about 73% of the right column's height and the status panel the
				// rest.
				sashForm1.setWeights(new int[] { 73, 27 });
			}
			// The left column gets 110 of 525 parts, about 21% of the width.
			sashForm.setWeights(new int[] { 110, 415 });
		}
	}
	
	@Override
	protected void checkSubclass()
	{
	}
	
	public void setDcmCommander(DcmCommander dcmCommander)
	{
		dcmEntityTreeComposite.setDcmCommander(dcmCommander);
		dcmEntityPropertiesComposite.setDcmCommander(dcmCommander);
		dcmEntityStatusComposite.setDcmCommander(dcmCommander);
		dcmEntityChartComposite.setDcmCommander(dcmCommander);		
	}
	
	public void setSpmWeb(SpmWeb spmWeb)
	{
		dcmEntityChartComposite.setSpmWeb(spmWeb);
	}
}
