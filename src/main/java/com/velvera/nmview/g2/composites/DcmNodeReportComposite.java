/*
 * Builds a sortable, filterable SWT table of DCM entities that are nodes, DCM servers or
 * enclosures, and can draw the same table into a PDF. The nested ModelProvider fetches the entity
 * list from the application's DCM commander once, when the viewer is created, and turns each
 * accepted entity into a NodeReportData row. Typing in the toolbar text field stores the text in
 * filterString and refreshes the viewer, whose filter reads that field. Clicking a column header
 * passes that column's index to the shared comparator and refreshes. getPdf passes the viewer's
 * table and the shared titles array to Application.drawPdfTable.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmNodeReportComparator;
import com.velvera.nmview.g2.views.data.NodeReportData;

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

public class DcmNodeReportComposite extends Composite {
	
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
		public List<NodeReportData> getData() {
			// Rows are built fresh on every call. Nodes and DCM servers are cast to DcmNode so
			// their power and policy status can be read. Enclosures get "N/A" for both statuses,
			// and every other entity type is dropped.
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();
			List<NodeReportData> nodeReportDataList = new ArrayList<>();

			try {
				List<INode> entities = dcmCommander.getEntities(-1, null, false);
			
				for (INode node: entities) {
					// The entity's numeric type is used as an index into EntityType.values(), so
					// it must be a valid position in that enum; the resulting string value is
					// compared, not the constant.
					String entityType = EntityType.values()[node.getType()].value();
					
					if (entityType.equals(EntityType.NODE.value()) || entityType.equals(EntityType.DCM_SERVER.value())) {
						// The cast holds only while NODE and DCM_SERVER entities are DcmNode
						// instances; any other implementation would throw ClassCastException here.
						DcmNode dcmNode = (DcmNode)node;
						NodeReportData nodeReportData = new NodeReportData();
						nodeReportData.setEntity(node);
						nodeReportData.setEntityType(EntityType.values()[node.getType()].value());
						nodeReportData.setNodeStatus(dcmNode.getNodeStatus());
						nodeReportData.setPolicyStatus(dcmNode.getNodePolicyStatus());
						nodeReportDataList.add(nodeReportData);
					}else if (entityType.equals(EntityType.ENCLOSURE.value())) {
						NodeReportData nodeReportData = new NodeReportData();
						nodeReportData.setEntity(node);
						nodeReportData.setEntityType(EntityType.values()[node.getType()].value());
						// "N/A" is neither "on" nor "off", so the status columns show enclosures
						// in red with no icon.
						nodeReportData.setNodeStatus("N/A");
						nodeReportData.setPolicyStatus("N/A");
						nodeReportDataList.add(nodeReportData);
					}
				}					
			} catch (InterruptedException e) {
				Application.logException(e);
			}
			return nodeReportDataList;
		}
	}
	
	/**
	 * Header texts are resolved from the application's message bundle once, when the class loads.
	 */
	private static final String NODE_STATUS_TABLE_COLUMN = Application.MESSAGES.getString("DcmNodeReportComposite.tableColumn.nodeStatus");	
	private static final String POLICY_STATUS_TABLE_COLUMN = Application.MESSAGES.getString("dcm.node.policyStatus");
	private TableViewer tableViewer;
	private DcmNodeReportComparator comparator;
	/**
	 * The order must match the column indexes 0 to 4 used by createColumns, the comparator and the
	 * initial sort on column 3; getPdf passes this same array to the PDF renderer.
	 */
	private String[] titles = {DcmEntityReportComposite.ENTITY_ID_TABLE_COLUMN, DcmEntityReportComposite.ENTITY_NAME_TABLE_COLUMN, DcmEntityReportComposite.ENTITY_TYPE_TABLE_COLUMN, NODE_STATUS_TABLE_COLUMN, POLICY_STATUS_TABLE_COLUMN};
	/**
	 * Written by the key listener and read by the viewer filter; an empty value means no
	 * filtering.
	 */
	private String filterString = ""; //$NON-NLS-1$	
	
	public DcmNodeReportComposite(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new GridLayout(1, false));
		
		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// A separator tool item hosts the text field inside the tool bar; its width has to be set
		// explicitly, so the text is packed first to learn its preferred width.
		ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);		
		final Text filterText = new Text(toolBar, SWT.BORDER);		
		filterText.pack();
		itemSeparator.setWidth(filterText.getBounds().width);
		itemSeparator.setControl(filterText);
		
		// The handler uses tableViewer, which is only assigned later in createTableViewer; this
		// works because key events arrive only after the constructor has returned.
		filterText.addListener(SWT.KeyUp, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				filterString = filterText.getText();
				tableViewer.refresh();		
			}
		});
		
		createTableViewer(this);						
	}
	
	/**
	 * Adds the five columns in title order, with widths in pixels (for example 200 for the name
	 * column). The viewer parameter is not used: createTableViewerColumn attaches each column to
	 * the tableViewer field, which must already be set.
	 */
	private void createColumns(final Composite parent, final TableViewer viewer) {
		final int bounds[] = {80, 200, 150, 150, 150};
		// Entity ID		
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return new StringBuilder().append(((NodeReportData) element).getEntity().getId()).toString();				
			}
		});
		// Entity Name
		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {				
				return ((NodeReportData) element).getEntity().getName();
			}
			
		});
		//EntityType Column
		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NodeReportData) element).getEntityType();
			}
			
		});
		//Node Status column
		col = createTableViewerColumn(titles[3], bounds[3], 3);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public Color getForeground(Object element) {				
				// Status is compared case-insensitively: "on" is blue, "off" returns null and so
				// keeps the table's default color, and anything else, such as an enclosure's
				// "N/A", is red.
				final String status = ((NodeReportData) element).getNodeStatus();
				
				if (status.equalsIgnoreCase("on")) {
					Display display = Display.getCurrent();
					return display.getSystemColor(SWT.COLOR_BLUE);
				} else if (status.equalsIgnoreCase("off")) {					
					return null;
				} else {
					Display display = Display.getCurrent();
					return display.getSystemColor(SWT.COLOR_RED);
				}
			}
							
			@Override
			public Image getImage(Object element) {								
				// Only "on" and "off" get an icon; any other value shows as text alone.
				final String status = ((NodeReportData) element).getNodeStatus();

				if (status.equalsIgnoreCase("on")) {
					return Application.POWER_ON_STATUS_IMAGE;
					
				} else if (status.equalsIgnoreCase("off")) {
					return Application.POWER_OFF_STATUS_IMAGE;
					
				} else {
					return null;
				}
			}
				
			@Override
			public String getText(Object element) {
				return ((NodeReportData) element).getNodeStatus();
			}				
		});
		
		//Policy Status column
		col = createTableViewerColumn(titles[4], bounds[4], 4);
		col.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public Color getForeground(Object element) {				
				// Applies the same color rules as the node status column, here to the policy
				// status string.
				final String status = ((NodeReportData) element).getPolicyStatus();
				
				if (status.equalsIgnoreCase("on")) {
					Display display = Display.getCurrent();
					return display.getSystemColor(SWT.COLOR_BLUE);
				} else if (status.equalsIgnoreCase("off")) {
					return null;
				} else {
					Display display = Display.getCurrent();
					return display.getSystemColor(SWT.COLOR_RED);
				}
			}
							
			@Override
			public Image getImage(Object element) {								
				// Policy status "on" shows the run icon and "off" shows the stop icon.
				final String status = ((NodeReportData) element).getPolicyStatus();

				if (status.equalsIgnoreCase("on")) {
					return Application.RUN_IMAGE;
					
				} else if (status.equalsIgnoreCase("off")) {
					return Application.STOP_IMAGE;
					
				} else {
					return null;
				}
			}
				
			@Override
			public String getText(Object element) {
				return ((NodeReportData) element).getPolicyStatus();
			}				
		});							
	}
	
	/**
	 * Helper to create table viewer
	 * @param parent
	 */
	private void createTableViewer(final Composite parent) {
		// Columns and their label providers are created before the input is set. The comparator is
		// in place before any header click can reach it, and the initial sort is applied last.
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
		createColumns(parent, tableViewer);
		
		tableViewer.setContentProvider(new ArrayContentProvider());
		// The data is fetched only here. Later refresh calls re-sort and re-filter this same list
		// but never fetch again.
		tableViewer.setInput(ModelProvider.INSTANCE.getData());
		
		comparator = new DcmNodeReportComparator();
		tableViewer.setComparator(comparator);	
		tableViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
				// An empty filter keeps every row. Otherwise a row stays if the lower-cased filter
				// text is a substring of any of its five displayed values. For example, "off"
				// keeps powered-off nodes and also any entity whose name contains "off". The ID is
				// matched as digits, so "12" matches ID 4123.
				if (filterString.length() == 0 || !(element instanceof NodeReportData)) {
					return true;
				}

				final NodeReportData data = (NodeReportData)element; 
				final String id = Long.toString(data.getEntity().getId());
				final String name = data.getEntity().getName().toLowerCase();
				final String type = data.getEntityType().toLowerCase();
				final String nodeStatus = data.getNodeStatus().toLowerCase();
				final String policyStatus = data.getPolicyStatus().toLowerCase();
				final String fString = filterString.toLowerCase();
				
				return (id.contains(fString) || name.contains(fString) || type.contains(fString) || nodeStatus.contains(fString) || policyStatus.contains(fString));
			}
			
		});
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Opens sorted on the node status column with a descending arrow; the comparator is given
		// the same column, so the arrow and the row order agree.
		table.setSortColumn(table.getColumn(3));
		table.setSortDirection(SWT.DOWN);
		comparator.setColumn(3);
		tableViewer.refresh();
	}

	/**
	 * Helper used to create each columns on table viewer
	 * @param title
	 * @param bound
	 * @param colNumber
	 * @return
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
		// Each header click sends this column's creation index to the comparator, then sets the
		// arrow from the direction the comparator reports. Dragging a column to a new position
		// does not change the index it sorts by.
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
	 * return PDDocument instance of the node report
	 * @return PDDocument
	 * @throws IOException
	 */
	public PDDocument getPdf() throws IOException {
		// PDF widths differ from the screen widths, for example 60 instead of 80 for the ID
		// column. The caller receives an open PDFBox document and must save and close it.
		PDDocument doc = new PDDocument();
		int [] bounds = {60, 211, 100, 100, 100};
		Application.drawPdfTable(doc, this.getTable(), titles, bounds);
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
