/*
 * Builds a two-column list of clickable entries, each an icon beside a hyperlink, taking the names
 * from one of two fixed arrays chosen by the type argument. The constructor sets the margins and
 * then calls createLink, which adds one icon-and-link row per name; clicking a link prints its
 * text to standard output.
 */
package com.velvera.ipmi.semc.ui.DCM;

import com.velvera.nmview.icon.providers.IconProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 *         support DCM page of server analysis<br>
 */

public class DCMServerAnalysisListUI extends Composite {
	/**
	 * Nine names, shown when type is 1.
	 */
	public final String[] queryList={"Max Power","Avg Power","Min Power","Total Max Power","Total Avg Power","Total Min Power","Max Temperature","Avg Temperature","Min Temperature"};
	/**
	 * Eleven names, shown when type is 2.
	 */
	public final String[] metricList={"Managed Node Energy","Managed Node Energy Bill","IT Equipment Energy","IT Equipment Energy Bill","Calc Cooling Energy","Calc Cooling Energy Bill","Managed Nodes Power","IT Equipment Power","Calc Cooling Power","Avg Power per Dimension","Derated power"};
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public DCMServerAnalysisListUI(Composite parent, int style,int type) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginBottom = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginLeft = 5;
		setLayout(gridLayout);
		// Any type other than 1 or 2 adds no rows and leaves the panel empty.
		if(type==1)
			createLink(parent, queryList);
		else if(type==2)
			createLink(parent, metricList);
	}
	
	/**
	 * Each pass adds a label, then a link, onto this composite; with two grid columns that pair
	 * fills one row, so queryList yields nine rows.
	 */
	public void createLink(Composite parent, String link[]) {
		for (int i = 0; i < link.length; i++) {
			Label image = new Label(this, SWT.NONE);
			// Every row creates its own Image from the descriptor IconProvider returns.
			image.setImage(IconProvider.getImageDescriptor("page_obj.gif").createImage());
			Link hyperlink = new Link(this, SWT.NONE);
			// The anchor tags make the whole name the clickable part of the Link.
			hyperlink.setText("<a>" + link[i] + "</a>");
			hyperlink.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(
						SelectionEvent selectionevent) {
				}
				public void widgetSelected(SelectionEvent selectionevent) {
					// getText returns the text as set, so the printed string still carries the
					// tags, for example <a>Max Power</a>.
					System.out.println(((Link) selectionevent.getSource()).getText());
				}
			});
			setFontSytle(hyperlink);
		}
	}
	/**
	 * Creates a new 8-point Tahoma Font on every call and applies it to the given control.
	 */
	private void setFontSytle(Control c){
		c.setFont(new Font(getDisplay(), "Tahoma", 8, SWT.NORMAL));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
