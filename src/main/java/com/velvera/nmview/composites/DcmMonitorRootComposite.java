/*
 * Builds the root widget of the monitor view as a FillLayout container. When Application.isDebug()
 * is true during construction, it holds a flat tab folder: the first tab shows a
 * DcmMonitorComposite and the second a DcmSummaryComposite. Otherwise the monitor composite is its
 * only child. The setters forward collaborators to these children, so they only work after
 * construction.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Root composite of the monitor view. It hosts a DcmMonitorComposite; in
 * debug mode the monitor composite and a DcmSummaryComposite are shown
 * on separate tabs.
 *
 */
public class DcmMonitorRootComposite extends Composite {
	protected DcmMonitorComposite dcmMonitorComposite;
	/**
	 * Stays null unless debug mode was on when the constructor ran.
	 */
	private DcmSummaryComposite dcmSummaryComposite;
	
	public DcmMonitorRootComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		

		if (Application.isDebug()) {
			CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.MULTI);
			tabFolder.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
			tabFolder.setTabHeight(20);
			// Two-color gradient for the selected tab: the second color starts at 75 percent of
			// the height, and true makes the gradient vertical.
			tabFolder.setSelectionBackground(new Color[] { new Color(Display.getDefault(), 220, 231, 251), 
				new Color(Display.getDefault(), 153, 186, 243)}, new int[] { 75 }, true); 
			
			CTabItem monitorTabItem = new CTabItem(tabFolder, SWT.NONE);
			monitorTabItem.setText(Application.MESSAGES.getString("DcmMainRootComposite.monitorTabItem.text"));
			dcmMonitorComposite = new DcmMonitorComposite(tabFolder, SWT.NONE);
			monitorTabItem.setControl(dcmMonitorComposite);
			
			CTabItem summaryTabItem = new CTabItem(tabFolder, SWT.NONE);
			summaryTabItem.setText(Application.MESSAGES.getString("DcmMainRootComposite.summaryTabItem.text"));
			dcmSummaryComposite = new DcmSummaryComposite(tabFolder, SWT.NONE);
			summaryTabItem.setControl(dcmSummaryComposite);
					
			tabFolder.setSelection(0);
		} else {
			dcmMonitorComposite = new DcmMonitorComposite(this, SWT.NONE);
		}
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		dcmMonitorComposite.setDcmCommander(dcmCommander);
	}

	public void setSpmWeb(SpmWeb spmWeb) {
		dcmMonitorComposite.setSpmWeb(spmWeb);
		
		// Relies on isDebug() giving the same answer as during construction, because the summary
		// composite is not created otherwise.
		if (Application.isDebug()) {
			dcmSummaryComposite.setSpmWeb(spmWeb);
		}
		
	}
}
