/*
 * Builds a sortable, filterable SWT table of DCM power policies, with each row joined to the
 * entity the policy belongs to, and writes the same data into a PDF as two narrower tables. The
 * nested ModelProvider fetches all entities and all policies from the application's DCM commander
 * once, when the viewer is created. Typing in the toolbar text field stores the text in
 * filterString and refreshes the viewer, whose filter reads that field. Clicking a header passes
 * that column's index to the shared comparator and refreshes. Column indexes 0 to 7 follow the
 * titles array, and getPdf relies on them to split the columns between its two tables.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmPolicyReportComparator;
import com.velvera.nmview.g2.views.data.PolicyReportData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DcmPolicyReportComposite extends Composite {
	
	/**
	 * DataModel provider
	 *
	 */
	enum ModelProvider {
		INSTANCE;

		/**
		 * Get the data model used by table viewer 
		 * @return the data list
		 */
		public List<PolicyReportData> getData() {
			// For each policy, the whole entity list is scanned for the entity whose ID equals the
			// policy's entity ID, so the cost grows with policies times entities. If several
			// entities match, the last one wins; if none does, the row keeps no entity.
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();
			List<PolicyReportData> policyReportDataList = new ArrayList<>();

			try {
				List<INode> entities = dcmCommander.getEntities(-1, null, false);
				// Both fetches run before any row is built, so an interruption in either leaves
				// the list empty. The exception is only logged, and the table opens with no rows.
				DcmPolicy[] policies = dcmCommander.getPolicies(-1, false);
			
				for (DcmPolicy policy: policies) {
					PolicyReportData policyReportData = new PolicyReportData();
					policyReportData.setPolicy(policy);
					for (INode node: entities) {
						if (node.getId() == policy.getEntityId()) {
							policyReportData.setEntity(node);
						}
					}
					policyReportDataList.add(policyReportData);
				}										
			} catch (InterruptedException e) {
				Application.logException(e);
			}
			return policyReportDataList;
		}
	}
	
	private DcmPolicyReportComparator comparator;
	/**
	 * Eight headers in column order: policy ID, status, type, threshold, reserve budget, entity
	 * ID, entity name and description. The entity ID and name headers are shared with
	 * DcmEntityReportComposite.
	 */
	private String[] titles = {Application.MESSAGES.getString("common.id"), Application.MESSAGES.getString("dcm.node.policyStatus"), Application.MESSAGES.getString("DcmPolicyReportComposite.tableColumn.policyType"), Application.MESSAGES.getString("DcmPolicyReportComposite.tableColumn.threshold"), Application.MESSAGES.getString("DcmPolicyReportComposite.tableColumn.reserveBudget"), DcmEntityReportComposite.ENTITY_ID_TABLE_COLUMN, DcmEntityReportComposite.ENTITY_NAME_TABLE_COLUMN, Application.MESSAGES.getString("DcmPolicyReportComposite.tableColumn.description")};
	/**
	 * Written by the key listener and read by the viewer filter; an empty value means no
	 * filtering.
	 */
	private String filterString = ""; //$NON-NLS-1$	
	private TableViewer tableViewer;
	
	public DcmPolicyReportComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// The separator item hosts the text field inside the tool bar; its width is taken from the
		// packed text, because a separator needs an explicit width.
		ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);		
		final Text filterText = new Text(toolBar, SWT.BORDER);		
		filterText.pack();
		itemSeparator.setWidth(filterText.getBounds().width);
		itemSeparator.setControl(filterText);
		
		// tableViewer is only assigned later in createTableViewer; the handler works because key
		// events arrive only after the constructor has returned.
		filterText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				filterString = filterText.getText();
				tableViewer.refresh();		
			}
		});
		
		createTableViewer(this);		
	}
	
	private void createColumns(final Composite parent, final TableViewer viewer) {
		// The viewer parameter is unused. Columns attach to the tableViewer field through
		// createTableViewerColumn, so that field must be set before this runs.
		final int bounds[] = {50, 100, 150, 100, 100, 80, 200, 200};
		
		// Policy Id
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return new StringBuilder().append(((PolicyReportData) element).getPolicy().getId()).toString();				
			}
		});
		
		//Policy Status column
		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public Color getForeground(final Object element) {				
				// The enabled flag drives the whole status cell: true gives blue text, the run
				// icon and the text "true"; false gives red text, the stop icon and the text
				// "false".
				boolean status = ((PolicyReportData) element).getPolicy().isEnable();
				
				if (status) {
					Display display = Display.getCurrent();
					return display.getSystemColor(SWT.COLOR_BLUE);
				} else {					
					Display display = Display.getCurrent();
					return display.getSystemColor(SWT.COLOR_RED);
				}
			}
							
			@Override
			public Image getImage(final Object element) {								
				boolean status = ((PolicyReportData) element).getPolicy().isEnable();

				if (status) {
					return Application.RUN_IMAGE;
					
				} else {
					return Application.STOP_IMAGE;
				}
			}
				
			@Override
			public String getText(final Object element) {
				// The cell shows the literal boolean, and the filter matches against the same
				// "true" or "false" text.
				return String.valueOf(((PolicyReportData) element).getPolicy().isEnable());
			}				
		});
		// PolicyType
		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// The policy type is shown by its enum string value.
				return ((PolicyReportData) element).getPolicy().getPolicyType().value();
			}
					
		});
		// Threshold
		col = createTableViewerColumn(titles[3], bounds[3], 3);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return new StringBuilder().append(((PolicyReportData) element).getPolicy().getThreshold()).toString();
			}
			
		});
		//Reserve Budget
		col = createTableViewerColumn(titles[4], bounds[4], 4);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return new StringBuilder().append(((PolicyReportData) element).getPolicy().getReserveBudget()).toString();
			}
		
		});
		// Entity Id
		col = createTableViewerColumn(titles[5], bounds[5], 5);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// A policy whose entity was not found in getData shows empty entity ID and name
				// cells instead of failing.
				return ((PolicyReportData) element).getEntity() == null ? "" : new StringBuilder().append(((PolicyReportData) element).getEntity().getId()).toString(); //$NON-NLS-1$
			}
		});
		// Entity Name
		col = createTableViewerColumn(titles[6], bounds[6], 6);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {				
				return ((PolicyReportData) element).getEntity() == null ? "" : ((PolicyReportData) element).getEntity().getName(); //$NON-NLS-1$
			}	
		});
		
		// Description
		col = createTableViewerColumn(titles[7], bounds[7], 7);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {				
				return ((PolicyReportData) element).getPolicy().getPolicyDescription();
			}	
		});
	}
	
	/**
	 * Helper to create table viewer
	 * @param parent
	 */
	private void createTableViewer(final Composite parent) {
		// Columns and their label providers are created before the input is set, and the
		// comparator is in place before the initial sort is applied.
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createColumns(parent, tableViewer);		
		tableViewer.setContentProvider(new ArrayContentProvider());
		// The data is fetched only here. Later refresh calls re-sort and re-filter this same list
		// without fetching again.
		tableViewer.setInput(ModelProvider.INSTANCE.getData());
		comparator = new DcmPolicyReportComparator();
		tableViewer.setComparator(comparator);	
		tableViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
				// An empty filter keeps all rows. Otherwise a row stays when the lower-cased
				// filter text is a substring of any of its eight values. For example, "fal" keeps
				// disabled policies because their status text is "false", and "50" matches a
				// threshold of 150 or a reserve budget of 500. A missing entity contributes empty
				// strings, which never match a non-empty filter.
				if (filterString.length() == 0 || !(element instanceof PolicyReportData)) {
					return true;
				}

				final PolicyReportData data = (PolicyReportData)element; 
				final String pID = Long.toString(data.getPolicy().getId());
				final String policyStatus = Boolean.toString(data.getPolicy().isEnable()).toLowerCase();
				final String policyType = data.getPolicy().getPolicyType().value().toLowerCase();
				final String threshold = Integer.toString(data.getPolicy().getThreshold());
				final String reserveBudget = Integer.toString(data.getPolicy().getReserveBudget());
				final String id = data.getEntity() == null ? "" : Long.toString(data.getEntity().getId()); //$NON-NLS-1$
				final String name = data.getEntity() == null ? "" : data.getEntity().getName().toLowerCase(); //$NON-NLS-1$
				final String desc = data.getPolicy().getPolicyDescription().toLowerCase();
				final String fString = filterString.toLowerCase();
				
				return (pID.contains(fString) || policyStatus.contains(fString) || policyType.contains(fString) || threshold.contains(fString) || reserveBudget.contains(fString) || id.contains(fString) || name.contains(fString) || desc.contains(fString));
			}			
		});
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Opens sorted on the status column with a descending arrow; the comparator is given the
		// same column, so the arrow and the row order agree.
		table.setSortColumn(table.getColumn(1));
		table.setSortDirection(SWT.DOWN);
		comparator.setColumn(1);
		tableViewer.refresh();
	}

	/**
	 * Helper used to create each columns on table viewer
	 * @param title
	 * @param bound
	 * @param colNumber
	 * @return
	 */
	private TableViewerColumn createTableViewerColumn(final String title, final int bound, final int colNumber) {
		// Each header click sends this column's creation index to the comparator and sets the
		// arrow from the direction the comparator then reports. Moving a column does not change
		// the index it sorts by.
		final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);		
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				comparator.setColumn(colNumber);
				int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);
				tableViewer.refresh();
			}
		});
		return viewerColumn;
	}
	
	/**
	 * return PDDocument instance of the policy report
	 * @return PDDocument
	 * @throws IOException
	 */
	public PDDocument getPdf() throws IOException {
		PDDocument doc = new PDDocument();
		// Splits the eight columns into two PDF tables drawn into the same document. Both width
		// sets add up to 572 (50+100+222+100+100 and 50+60+231+231), so the two tables span the
		// same width.
		int [] bounds = {50, 100, 222, 100, 100};
		
		Table table	 = this.getTable();
		// A new int array starts at zero, so element 0 already selects the policy ID column; the
		// first table shows columns 0 to 4.
		int columnIndexes[] = new int[5];
							columnIndexes[1] = 1;
							columnIndexes[2] = 2;
							columnIndexes[3] = 3;
							columnIndexes[4] = 4;		
	
		Application.drawPdfTable(doc, table, titles, bounds, columnIndexes);		
		bounds = new int[]{50, 60, 231, 231};
		
		table	 = this.getTable();
		// Element 0 is again left at zero, so the second table also starts with the policy ID,
		// followed by entity ID, entity name and description; its rows can be matched to the first
		// table by that ID.
		columnIndexes = new int[4];
		columnIndexes[1] = 5;
		columnIndexes[2] = 6;
		columnIndexes[3] = 7;
		
		Application.drawPdfTable(doc, table, titles, bounds, columnIndexes);		
		// The caller receives an open PDFBox document and must save and close it.
		return doc;
	}
	
	/**
	 * return table instance		
	 * @return table
	 */
	public Table getTable() {
		return tableViewer.getTable();
	}

	/**
	 * return table titles
	 * @return table titles
	 */
	public String[] getTitles() {
		// Returns the internal array itself, so changes made by a caller also change the titles
		// that getPdf passes to the PDF renderer.
		return titles;
	}
}
