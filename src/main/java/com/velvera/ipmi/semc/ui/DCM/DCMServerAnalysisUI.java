/*
 * Assembles the server-analysis screen: a sash splits a scrollable left pane of two expandable
 * link lists from a right pane holding the content panel, while a separate composite carries a
 * locked cool bar with a tool bar. Each expand item's height is taken from its finished list, and
 * the scroll pane's minimum size is measured afterwards. The sash weights are set only after both
 * sash children exist, and calcSize sizes the cool item from the tool bar it carries.
 */
package com.velvera.ipmi.semc.ui.DCM;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 *         support DCM page of server analysis<br>
 */

public class DCMServerAnalysisUI extends Composite {
	DCMServerAnalysisContentUI dcmServerAnalysisContentUI;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public DCMServerAnalysisUI(Composite parent, int style) {
		super(parent, style);
		// FillLayout gives this composite's two children, the sash form and the cool-bar composite
		// made later, equal shares side by side.
		setLayout(new FillLayout());
		SashForm mainForm=new SashForm(this,0);
	
		  final ScrolledComposite leftComposite=new ScrolledComposite(mainForm,SWT.V_SCROLL|SWT.H_SCROLL);
		   
		  	Composite measurement=new Composite(leftComposite,0);
			measurement.setLayout(new FillLayout());
		
			ExpandBar bar = new ExpandBar(measurement, 0);
			ExpandItem item0 = new ExpandItem(bar, 0);
			item0.setText("Measurements");
			DCMServerAnalysisListUI dcmServerAnalysisListUI_1 = new DCMServerAnalysisListUI(bar, 0,1);
			// Using the list's preferred height lets every link row show when the item is open;
			// the list must already hold its rows when this runs.
			item0.setHeight(dcmServerAnalysisListUI_1.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			item0.setControl(dcmServerAnalysisListUI_1);
			item0.setExpanded(true);
			
			ExpandItem newItemExpandItem = new ExpandItem(bar, 0);
			newItemExpandItem.setText("Statistic");
			DCMServerAnalysisListUI dcmServerAnalysisListUI = new DCMServerAnalysisListUI(bar, 0,2);
			newItemExpandItem.setHeight(dcmServerAnalysisListUI.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			newItemExpandItem.setControl(dcmServerAnalysisListUI);
			newItemExpandItem.setExpanded(true);
		    
		// Made a child of this composite, not of the sash, so it becomes the second FillLayout
		// cell beside the sash form.
		Composite composite = new Composite(this, 0);
		composite.setLayout(new FillLayout());
		
		CoolBar coolBar = new CoolBar(composite, 0);
		// Locking stops the user from dragging the cool item to another position.
		coolBar.setLocked(true);
		
		CoolItem newItemCoolItem = new CoolItem(coolBar, SWT.PUSH);
		newItemCoolItem.setText("New item");
		
		ToolBar toolBar = new ToolBar(coolBar, 0);
		
		ToolItem newItemToolItem = new ToolItem(toolBar, SWT.PUSH);
		newItemToolItem.setText("New item");
		
		ToolItem newItemToolItem_1 = new ToolItem(toolBar, SWT.PUSH);
		newItemToolItem_1.setText("New item");
		// calcSize reads the item's control, so it has to run after setControl.
		newItemCoolItem.setControl(toolBar);
		calcSize(newItemCoolItem);
		
		Composite contentComposite=new Composite(mainForm, 0);
		contentComposite.setLayout(new FillLayout());
		 dcmServerAnalysisContentUI = new DCMServerAnalysisContentUI(contentComposite, 0);
		 // Replaces the two-column GridLayout the content panel set on itself, so its title cell
		 // and body cell sit side by side at equal size.
		 dcmServerAnalysisContentUI.setLayout(new FillLayout());
		 // SashForm rejects a weights array whose length differs from its child count, so this
		 // waits until both panes exist; 1 and 4 give the left pane a fifth of the width.
		 mainForm.setWeights(new int[] {1, 4});
		
		 leftComposite.setContent(measurement);
		 // With both expand flags on, the content stretches to fill the viewport but never below
		 // the minimum size; scroll bars appear once the viewport is smaller.
		 leftComposite.setExpandHorizontal(true);
		 leftComposite.setExpandVertical(true);
		 //设置初始大小  
		 leftComposite.setMinSize(measurement.computeSize(SWT.DEFAULT,SWT.DEFAULT));  
		 
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * Example: if the tool bar prefers 80 by 30, the height is forced to 22, computeSize(80, 22)
	 * adds the cool item's trim, and setSize applies that result as the item's size.
	 */
	private void calcSize(CoolItem ci) {
		Control control = ci.getControl();
		Point pt = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		pt.y = 22;
		pt = ci.computeSize(pt.x, pt.y);
		ci.setSize(pt);
	}
}
