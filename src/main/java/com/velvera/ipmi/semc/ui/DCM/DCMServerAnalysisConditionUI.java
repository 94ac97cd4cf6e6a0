/*
 * Lays out a "Parameters" group as a four-column grid of query inputs: a node tree, an
 * aggregate-level combo, an aggregate-period combo, start and end date and time pickers, and a
 * comparison table. The tree and the table each span seven rows in the outer columns, so every
 * widget created after them flows into the two middle columns.
 */
package com.velvera.ipmi.semc.ui.DCM;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

/**
 *         support DCM page of server analysis<br>
 */

public class DCMServerAnalysisConditionUI extends Group {
	/**
	 * The table and tree are the controls made by the viewers in the constructor; the viewer
	 * objects themselves are not kept.
	 */
	private Table table;
	private Tree tree;
	private Combo combo_1;
	private Combo combo;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public DCMServerAnalysisConditionUI(Composite parent, int style) {
		super(parent, style);
		setText("Parameters");
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		setLayout(gridLayout);
		
		Label nodeLabel = new Label(this, 0);
		nodeLabel.setText("Node");
		
		Label aggregateLevelLabel = new Label(this, 0);
		// The 113-pixel width hint widens column two to at least that size for the combos below
		// it; -1 is SWT.DEFAULT and keeps the computed height.
		GridData gd_aggregateLevelLabel = new GridData(113, -1);
		aggregateLevelLabel.setLayoutData(gd_aggregateLevelLabel);
		aggregateLevelLabel.setText("Aggregate Level");
		new Label(this, 0);
		
		Label copmareWithLabel = new Label(this, 0);
		copmareWithLabel.setText("Compare With");
		
		TreeViewer treeViewer = new TreeViewer(this, 2048);
		tree = treeViewer.getTree();
		// Spanning seven rows keeps column one taken for rows two through eight, which is why
		// every later widget lands only in columns two and three.
		GridData tree_aggregateLevelLabel = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 7);
		tree_aggregateLevelLabel.widthHint = 168;
		tree.setLayoutData(tree_aggregateLevelLabel);
		
		combo_1 = new Combo(this, 0);
		combo_1.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		// Blank filler holds column three so the table lands in column four, under "Compare With".
		new Label(this, 0);
		
		TableViewer tableViewer = new TableViewer(this, 2048);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 7));
		
		// Rows three to eight alternate label and input: period label, period combo, start label,
		// start date and time, end label, end date and time, with blank labels filling column
		// three beside each text label.
		Label aggregatePeriodLabel = new Label(this, 0);
		aggregatePeriodLabel.setLayoutData(new GridData());
		aggregatePeriodLabel.setText("Aggregate Period");
		new Label(this, 0);
		
		combo = new Combo(this, 0);
		combo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		new Label(this, 0);
		
		Label startTimeLabel = new Label(this, 0);
		startTimeLabel.setLayoutData(new GridData());
		startTimeLabel.setText("Start Time");
		new Label(this, 0);
		
		DateTime dateTime_1 = new DateTime(this, SWT.NONE);
		dateTime_1.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		
		DateTime dateTime_3 = new DateTime(this, SWT.TIME);
		dateTime_3.setLayoutData(new GridData());
		
		Label endTimeLabel = new Label(this, 0);
		endTimeLabel.setLayoutData(new GridData());
		endTimeLabel.setText("End Time");
		new Label(this, 0);
		
		DateTime dateTime = new DateTime(this, SWT.NONE);
		dateTime.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		
		DateTime dateTime_2 = new DateTime(this, SWT.TIME);
		dateTime_2.setLayoutData(new GridData());
		
	}

	/**
	 * Group enforces SWT's subclass check, so without this empty override, constructing this class
	 * would throw an SWTException.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
