/*
 * Builds a report view of DCM entities: a bar chart of policy and custom-event counts per entity
 * on top, and below it a sortable, filterable table beside a pie chart of entity types.
 * ModelProvider fetches the entities once at construction and produces the shared row list and the
 * type tallies that the pie chart reads. The toolbar's radio items pick which counts are charted,
 * its check items collapse chart panes, and its text field sets a filter used by both the table's
 * ViewerFilter and the chart dataset builder. Each change rebuilds the bar chart from the list
 * after sorting it with the table's comparator, so the chart's order follows the table's. getPdf
 * renders both charts and the table into a PDF.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmEntityReportComparator;
import com.velvera.nmview.g2.views.data.EntityReportData;
import com.velvera.nmview.g2.views.data.EntityTypesData;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.jfreechart.DcmChartUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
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
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.SlidingCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class DcmEntityReportComposite extends Composite {
	
	/**
	 * Singleton that turns the commander's entity nodes into report rows and counts entities per
	 * type in the same pass, so getEntityTypesData only reflects the most recent getData call.
	 */
	enum ModelProvider {
		INSTANCE;
		private EntityTypesData entityTypesData;
		/**
		 * Makes two commander queries per entity (policies and custom events), so the cost grows
		 * with the entity count. Each call builds a fresh list and a fresh tally object.
		 */
		public List<EntityReportData> getData() {
			DcmBufferData dcmBufferData = Application.getDcmBufferData();		
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();
			List<EntityReportData> entityReportDataList = new ArrayList<EntityReportData>();
			try {
				// If this call is interrupted, the list stays empty and the tallies keep whatever
				// an earlier call left.
				List<INode> entities = dcmCommander.getEntities(-1, null, false);	
				entityTypesData = new EntityTypesData();
				entityTypesData.setTotal(entities.size());
				for (INode node : entities) {
					// The node's type value is used as an ordinal into EntityType, and the
					// resulting string feeds both the type column and the tally chain below.
					String type = EntityType.values()[node.getType()].value();	
					EntityReportData entityReportData = new EntityReportData();
					entityReportData.setEntity(node);	
					int id = (int) node.getId();
					entityReportData.setEntityType(type);
					entityReportData.setPolicyNum(dcmCommander.getPolicies(id, false).length);
					entityReportData.setCustomEventNum(dcmCommander.getCustomEvents(id, false).length);	
					entityReportDataList.add(entityReportData);
					
					// Types not named in this chain add to the total but to no bucket, so the
					// buckets can sum to less than the total.
					if (type.equals(EntityType.RACK.value())) {
						entityTypesData.setRackNum(entityTypesData.getRackNum() + 1);
					} else if (type.equals(EntityType.ROW.value())) {
						entityTypesData.setRowNum(entityTypesData.getRowNum() + 1);
					} else if (type.equals(EntityType.ROOM.value())) {
						entityTypesData.setRoomNum(entityTypesData.getRoomNum() + 1);
					} else if (type.equals(EntityType.DATACENTER.value())) {
						entityTypesData.setDataCenterNum(entityTypesData.getDataCenterNum() + 1);
					} else if (type.equals(EntityType.LOGICAL_GROUP.value())) {
						entityTypesData.setLogicalGroupNum(entityTypesData.getLogicalGroupNum() + 1);
					} else if (type.equals(EntityType.NODE.value())) {
						entityTypesData.setNodeNum(entityTypesData.getNodeNum() + 1);
					} else if (type.equals(EntityType.ENCLOSURE.value())) {
						entityTypesData.setEnclosureNum(entityTypesData.getEnclosureNum() + 1);
					} else if (type.equals(EntityType.DCM_SERVER.value())) {
						entityTypesData.setDcmServerNum(entityTypesData.getDcmServerNum() + 1);
					}
				}		
			} catch (InterruptedException e) {
				Application.logException(e);
			}
			return entityReportDataList;
		}
		/**
		 * Null until getData has run once, which is why the constructor calls getData before
		 * createEntitiesChart.
		 */
		public EntityTypesData getEntityTypesData() {
			return entityTypesData;
		}
	}
	
	/**
	 * Icons are created once when the class loads and are shared by all instances.
	 */
	public static final Image TO_RIGHT_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityReportComposite.icon.toRight")).createImage();
	public static final Image ALL_LINES_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityReportComposite.icon.allLines")).createImage();
	public static final Image PINK_LINE_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityReportComposite.icon.pinkLine")).createImage();
	public static final Image GREEN_LINE_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityReportComposite.icon.greenLine")).createImage();
	public static final Image MIDDLE_GREEN_LINE_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityReportComposite.icon.middleGreenLine")).createImage();
	public static final Image LEFT_RED_LINES_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityReportComposite.icon.leftRedLine")).createImage();
	public static final Image RIGHT_BLUE_LINE_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityReportComposite.icon.rightBlueLine")).createImage();
	
	public static final String ENTITY_ID_TABLE_COLUMN = Application.MESSAGES.getString("common.entityId");
	public static final String ENTITY_NAME_TABLE_COLUMN = Application.MESSAGES.getString("common.entityName");
	public static final String ENTITY_TYPE_TABLE_COLUMN = Application.MESSAGES.getString("common.entityType");
	/**
	 * The policy and custom-event titles also serve as the row keys of the bar chart's two series.
	 */
	private static final String POLICY_NUM_TABLE_COLUMN = Application.MESSAGES.getString("DcmEntityReportComposite.tableColumn.policyNum");
	private static final String CUSTOM_EVENT_NUM_TABLE_COLUMN = Application.MESSAGES.getString("DcmEntityReportComposite.tableColumn.customEventNum");	
	
	private TableViewer tableViewer;
	private DcmEntityReportComparator comparator;
	/**
	 * Index order here matches the column indexes used by createColumns, getColumn(3) and
	 * getColumn(4), the comparator's setColumn and the PDF table.
	 */
	private String[] titles = {ENTITY_ID_TABLE_COLUMN, ENTITY_NAME_TABLE_COLUMN, ENTITY_TYPE_TABLE_COLUMN, 
			POLICY_NUM_TABLE_COLUMN, CUSTOM_EVENT_NUM_TABLE_COLUMN};
	private List<EntityReportData> entityReportDataList;
	private SlidingCategoryDataset policyEventNumDataset;
	private SashForm sashForm;
	private SashForm bottomSashForm;
	private JPanel counterContainerPanel;
	private JScrollBar jScrollBar;
	/**
	 * Selects the charted series: 0 charts both, 1 charts policies only, 2 charts custom events
	 * only. The toolbar radio items set it.
	 */
	private int filterField = 0;
	private TableColumn policyColumn, eventColumn;
	/**
	 * Widths of the policy and event columns as first created (150 each), kept so that a column
	 * hidden by width 0 can be shown again.
	 */
	private int policyWidth, eventWidth;
	/**
	 * Case-insensitive substring typed in the toolbar. Empty means every row is shown and charted.
	 */
	private String filterString = "";
	private JFreeChart policyEventnumChart, entityTypesPieChart;
		
	
	/**
	 * The build order matters: initCounterChart must run before reCreateCounterChart, because that
	 * method uses counterContainerPanel and jScrollBar. createTableViewer must also run before it,
	 * because it sets the comparator used for sorting and the column fields the radio listeners
	 * resize.
	 */
	public DcmEntityReportComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		entityReportDataList = ModelProvider.INSTANCE.getData();
		
		ToolBar toolBar = new ToolBar(this, SWT.WRAP | SWT.RIGHT | SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		
		// Charts both series and restores both count columns to their saved widths.
		final ToolItem policyEventNumToolItem = new ToolItem(toolBar, SWT.RADIO);
		policyEventNumToolItem.setToolTipText(Application.MESSAGES.getString("DcmEntityReportComposite.policyEventNumToolItem.text"));		
		policyEventNumToolItem.setImage(ALL_LINES_IMAGE);
		policyEventNumToolItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				filterField = 0;
				reCreateCounterChart();
				policyColumn.setWidth(policyWidth);
				eventColumn.setWidth(eventWidth);
			}				
		});
		policyEventNumToolItem.setSelection(true);
		
		// Charts only policy counts and hides the event column by setting its width to 0.
		final ToolItem policyNumToolItem = new ToolItem(toolBar, SWT.RADIO);
		policyNumToolItem.setToolTipText(Application.MESSAGES.getString("DcmEntityReportComposite.policyNumToolItem.text"));		
		policyNumToolItem.setImage(PINK_LINE_IMAGE);
		policyNumToolItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				filterField = 1;
				reCreateCounterChart();
				policyColumn.setWidth(policyWidth);
				eventColumn.setWidth(0);
			}				
		});
		
		// Charts only custom-event counts and hides the policy column by setting its width to 0.
		final ToolItem eventNumToolItem = new ToolItem(toolBar, SWT.RADIO);
		eventNumToolItem.setToolTipText(Application.MESSAGES.getString("DcmEntityReportComposite.eventNumToolItem.text"));		
		eventNumToolItem.setImage(GREEN_LINE_IMAGE);
		eventNumToolItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				filterField = 2;
				reCreateCounterChart();
				policyColumn.setWidth(0);
				eventColumn.setWidth(eventWidth);
			}				
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		// When checked, the top bar chart gets weight 0 so the table and pie take the whole
		// height. Unchecking restores the 40/60 split set in the constructor.
		final ToolItem policyEventChartToolItem = new ToolItem(toolBar, SWT.CHECK);
		policyEventChartToolItem.setToolTipText(Application.MESSAGES.getString("DcmEntityReportComposite.policyEventChartToolItem.text"));		
		policyEventChartToolItem.setImage(Application.TO_TOP_IMAGE);
		policyEventChartToolItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				if (policyEventChartToolItem.getSelection()) {
					sashForm.setWeights(new int[] {0, 100});
				} else {
					sashForm.setWeights(new int[] {40, 60});
				}
			}				
		});
		// When checked, the pie gets weight 0 so the table fills the bottom pane. Unchecking
		// restores the 60/40 split.
		final ToolItem entityTypeToolItem = new ToolItem(toolBar, SWT.CHECK);
		entityTypeToolItem.setToolTipText(Application.MESSAGES.getString("DcmEntityReportComposite.entityTypeToolItem.text"));		
		entityTypeToolItem.setImage(TO_RIGHT_IMAGE);
		entityTypeToolItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				if (entityTypeToolItem.getSelection()) {
					bottomSashForm.setWeights(new int[] {100, 0});
				} else {
					bottomSashForm.setWeights(new int[] {60, 40});
				}
			}				
		});
		
		// The separator hosts the filter text field. Its width comes from the packed text so the
		// field is fully shown.
		final ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);
		
		final Text filterText = new Text(toolBar, SWT.BORDER);
        filterText.pack();
        itemSeparator.setWidth(filterText.getBounds().width);
        itemSeparator.setControl(filterText);
        // On each key release the table is refreshed and the chart rebuilt, so both apply the same
        // filter at once.
        filterText.addListener(SWT.KeyUp, new Listener()  {
			@Override
			public void handleEvent(Event event) {
				filterString = filterText.getText();
				tableViewer.refresh();
				reCreateCounterChart();
			}
        });
        
		
		Composite mainComposite = new Composite(this, SWT.BORDER);
		mainComposite.setLayout(new FillLayout());
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Vertical split: the bar chart on top, then a horizontal split with the table on the left
		// and the pie chart on the right.
		sashForm = new SashForm(mainComposite, SWT.VERTICAL);
		initCounterChart(sashForm);
		bottomSashForm = new SashForm(sashForm, SWT.HORIZONTAL);
		createTableViewer(bottomSashForm);
		createEntitiesChart(bottomSashForm);
		sashForm.setWeights(new int[] {40, 60});
		bottomSashForm.setWeights(new int[] {60, 40});
		// First build of the bar chart, sorted by the initial policy-column order set in
		// createTableViewer.
		reCreateCounterChart();
	}
	
	/**
	 * Rebuilds policyEventNumDataset from the rows that pass the filter. Only the series chosen by
	 * filterField are added, and the rows are kept in list order, so categories follow the current
	 * sort.
	 */
	private void createBarLineDataset(List<EntityReportData> entityReportDataList) {
		DefaultCategoryDataset policyEventNumCategoryDataset = new DefaultCategoryDataset();
		// The sliding wrapper shows 10 categories at a time, starting at index 0. The scroll bar
		// and getPdf move this window.
		policyEventNumDataset = new SlidingCategoryDataset(policyEventNumCategoryDataset, 0, 10);
		for (EntityReportData data : entityReportDataList) {
			String id = Long.toString(data.getEntity().getId());
			String name = data.getEntity().getName().toLowerCase();
			String type = data.getEntityType().toLowerCase();
			String pNum = Integer.toString(data.getPolicyNum());
			String cNum = Integer.toString(data.getCustomEventNum());
			String fString = filterString.toLowerCase();
			// Uses the same match rule as the table filter: the id, lowercased name, lowercased
			// type, or either count as text. For example, filter "ra" keeps any entity whose type
			// or name contains "ra", and filter "3" keeps one with 3 policies or 13 events.
			if (filterString.length() <= 0 || 
					(id.contains(fString) || name.contains(fString) || type.contains(fString) ||
							pNum.contains(fString) || cNum.contains(fString))) {
				float value = data.getPolicyNum();
				if (filterField == 0 || filterField == 1) {
					// The category key is the lowercased name, so entities whose names differ only
					// in case or repeat share one category, and the later value overwrites the
					// earlier one. Negative counts are charted as 0.
					policyEventNumCategoryDataset.addValue(value > 0 ? value : 0, POLICY_NUM_TABLE_COLUMN, name);
				}
				value = data.getCustomEventNum();
				if (filterField == 0 || filterField == 2) {
					policyEventNumCategoryDataset.addValue(value > 0 ? value : 0, CUSTOM_EVENT_NUM_TABLE_COLUMN, name);
				}
			}
		}		
	}

	/**
	 * Creates the five table columns in title order, each with a label provider that reads one
	 * field of the row.
	 */
	private void createColumns(final Composite parent, final TableViewer viewer) {
		int [] bounds = {80, 200, 150, 150, 150};
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return new StringBuilder().append(((EntityReportData) element).getEntity().getId()).toString();
			}});		
		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((EntityReportData) element).getEntity().getName();
			}});
		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((EntityReportData) element).getEntityType();
			}});
		col = createTableViewerColumn(titles[3], bounds[3], 3);
		col.setLabelProvider(new ColumnLabelProvider() {
			// Counts above zero are drawn in blue. Returning null keeps the table's default
			// colour.
			@Override
			public Color getForeground(Object element) {
				int value = ((EntityReportData) element).getPolicyNum();
				if (value > 0) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
				}
				return null;
			}
			@Override
			public String getText(Object element) {
				return new StringBuilder().append(((EntityReportData) element).getPolicyNum()).toString();
			}});
		col.getColumn().setAlignment(SWT.RIGHT);
		// The custom-event column uses the same blue-for-positive rule as the policy column, and
		// is right-aligned.
		col = createTableViewerColumn(titles[4], bounds[4], 4);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Color getForeground(Object element) {
				int value = ((EntityReportData) element).getCustomEventNum();
				if (value > 0) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
				}
				return null;
			}
			@Override
			public String getText(Object element) {
				return new StringBuilder().append(((EntityReportData) element).getCustomEventNum()).toString();
			}});	
		col.getColumn().setAlignment(SWT.RIGHT);
	}
	
	/**
	 * Embeds a Swing scroll pane holding the entity-type pie chart in an SWT composite through
	 * SWT_AWT, using the tallies from ModelProvider.
	 */
	private void createEntitiesChart(Composite parent) {		
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Frame frame = SWT_AWT.new_Frame(swtAwtComponent);
		JPanel containerPanel = new JPanel(new FlowLayout());
		containerPanel.setLayout(new java.awt.GridLayout(1, 2));
		
		JScrollPane scrollPane = new JScrollPane(containerPanel);
		scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        frame.add(scrollPane);		
        
        EntityTypesData entityTypesData = ModelProvider.INSTANCE.getEntityTypesData();
        DefaultPieDataset dataset = new DefaultPieDataset();
        // Each slice label shows the type name, its whole percentage and its count.
        String format = "%s %d%% (%d)"; 
        int total = entityTypesData.getTotal();
        // Percentages are truncated, not rounded. For example, 3 racks out of 7 entities gives
        // 3/7*100 = 42.86, which becomes 42. With a total of 0 the division gives NaN, which casts
        // to 0, so no slice is added.
        int rackP = (int) (entityTypesData.getRackNum() / (float) total * 100);
        int rowP = (int) (entityTypesData.getRowNum() / (float) total * 100);
        int roomP = (int) (entityTypesData.getRoomNum() / (float) total * 100);
        int dataCenterP = (int) (entityTypesData.getDataCenterNum() / (float) total * 100);
        int logicalGroupP = (int) (entityTypesData.getLogicalGroupNum() / (float) total * 100);
        int nodeP = (int) (entityTypesData.getNodeNum() / (float) total * 100);
        int dcmServerP = (int) (entityTypesData.getDcmServerNum() / (float) total * 100);
        int enclosureP = (int) (entityTypesData.getEnclosureNum() / (float) total * 100);
        // Types under 1% truncate to 0 and are left out. Slice sizes are the truncated
        // percentages, so they may not add up to 100.
        if (rackP > 0) 
        	dataset.setValue(String.format(format, EntityType.RACK.value(), rackP, entityTypesData.getRackNum()), rackP);
        if (rowP > 0) 
        	dataset.setValue(String.format(format, EntityType.ROW.value(), rowP, entityTypesData.getRowNum()), rowP);
        if (roomP > 0) 
        	dataset.setValue(String.format(format, EntityType.ROOM.value(), roomP, entityTypesData.getRoomNum()), roomP);
        if (dataCenterP > 0) 
        	dataset.setValue(String.format(format, EntityType.DATACENTER.value(), dataCenterP, entityTypesData.getDataCenterNum()), dataCenterP);
        if (logicalGroupP > 0) 
        	dataset.setValue(String.format(format, EntityType.LOGICAL_GROUP.value(), logicalGroupP, entityTypesData.getLogicalGroupNum()), logicalGroupP);
        if (nodeP > 0) 
        	dataset.setValue(String.format(format, EntityType.NODE.value(), nodeP, entityTypesData.getNodeNum()), nodeP);
        if (enclosureP > 0) 
        	dataset.setValue(String.format(format, EntityType.ENCLOSURE.value(), enclosureP, entityTypesData.getEnclosureNum()), enclosureP);
        if (dcmServerP > 0) 
        	dataset.setValue(String.format(format, EntityType.DCM_SERVER.value(), dcmServerP, entityTypesData.getDcmServerNum()), dcmServerP);
        entityTypesPieChart = DcmChartUtility.createPieChart(Application.MESSAGES.getString("DcmEntityReportComposite.entityTypeChart.title"),
				dataset);
        containerPanel.add(new ChartPanel(entityTypesPieChart));
        containerPanel.setPreferredSize(new Dimension(frame.getWidth(), frame.getHeight()));
	}
	
	/**
	 * Sets up the table over the shared row list, with the comparator, the text filter and an
	 * initial descending sort on the policy column.
	 */
	private void createTableViewer(Composite parent) {
		
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		createColumns(parent, tableViewer);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setInput(entityReportDataList);
		comparator = new DcmEntityReportComparator();
		tableViewer.setComparator(comparator);
		// Non-report elements always pass. Report rows pass when any of their five fields, as
		// text, contains the lowercased filter.
		tableViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (filterString.length() == 0) {
					return true;
				}
				if (element instanceof EntityReportData) {
					EntityReportData data = (EntityReportData) element;
					String id = Long.toString(data.getEntity().getId());
					String name = data.getEntity().getName().toLowerCase();
					String type = data.getEntityType().toLowerCase();
					String pNum = Integer.toString(data.getPolicyNum());
					String cNum = Integer.toString(data.getCustomEventNum());
					String fString = filterString.toLowerCase();
					if (id.contains(fString) || name.contains(fString) || type.contains(fString) ||
							pNum.contains(fString) || cNum.contains(fString)) {
						return true;
					}
					return false;
				}				
				return true;
			}
		});
		
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Columns are looked up by creation index, so these stay the policy and event columns even
		// if the user drags columns into a new order.
		policyColumn = table.getColumn(3);
		eventColumn = table.getColumn(4);
		// Read right after creation, these widths are the bounds set in createColumns.
		policyWidth = policyColumn.getWidth();
		eventWidth = eventColumn.getWidth();
		// Sets the header indicator to descending, and points the comparator at the policy column
		// so the first sort and chart order use it.
		table.setSortColumn(policyColumn);
		table.setSortDirection(SWT.DOWN);
		comparator.setColumn(3);
		tableViewer.refresh();
	}
	
	/**
	 * Creates one resizable, movable column whose header click re-sorts the table and the bar
	 * chart by that column.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		
	    final TableColumn column = viewerColumn.getColumn();
	    column.setText(title);
	    column.setWidth(bound);
	    column.setResizable(true);
	    column.setMoveable(true);
	    column.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
				// The comparator handles the sort direction. Its direction is then copied to the
				// header indicator so the arrow matches the sort order.
				comparator.setColumn(colNumber);
				int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);					
				tableViewer.refresh();
				// Rebuilding after the refresh re-sorts the chart list with the updated
				// comparator, so bar order follows the new table order.
				reCreateCounterChart();
			}
		});
	    return viewerColumn;
	}
	
	/**
	 * Pages are added in this order: one per 10-category chart window, one for the pie chart, then
	 * the table pages. The caller gets the open document and is responsible for saving and closing
	 * it.
	 */
	public PDDocument getPdf() throws IOException, InterruptedException {
		PDDocument doc = new PDDocument();
		// A single relative temporary PNG, reused for every chart image and deleted at the end.
		File jfreeChartFile = new File("jfreeChartTemp.png");
		// The visible window start is saved so the on-screen chart can be put back after paging
		// through the windows.
		int originalIndex = jScrollBar.getValue();
		// This produces one page per window of 10 chart categories. For example, 25 categories
		// give i = 0, 1, 2, which are windows starting at 0, 10 and 20. The count is the chart's
		// category count, so only entities passing the filter are included, and repeated names
		// count once.
		int categoryCount = policyEventNumDataset.getUnderlyingDataset().getColumnCount();
		for (int i = 0; i * 10 < categoryCount; i++) {
			policyEventNumDataset.setFirstCategoryIndex(i * 10);
			Thread.sleep(10);
			ChartUtilities.saveChartAsPNG(jfreeChartFile, policyEventnumChart, 570, 500);
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			PDImageXObject tableImage = PDImageXObject.createFromFileByContent(jfreeChartFile, doc);
			content.drawImage(tableImage, 20, 200, 570, 500);
			content.close();
		}
		// Only the sliding window is restored. The scroll bar was never moved, so it still matches
		// the restored index.
		if (originalIndex < categoryCount) {
			policyEventNumDataset.setFirstCategoryIndex(originalIndex);
		}
		//Save entityTypesPieChart to png file to add pdf file
		ChartUtilities.saveChartAsPNG(jfreeChartFile, entityTypesPieChart, 570, 500);
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream content = new PDPageContentStream(doc, page);
		PDImageXObject tableImage = PDImageXObject.createFromFileByContent(jfreeChartFile, doc);
		content.drawImage(tableImage, 20, 200, 570, 500);
		content.close();
		//Table
		int[] bounds = {60, 180, 120, 95, 116};
		// The table is drawn from the live widget with narrower widths than on screen so it fits
		// the page, so only rows that pass the filter, in the current sort order, are printed.
		Application.drawPdfTable(doc, getTable(), titles, bounds);		
		jfreeChartFile.delete();		
		return doc;
	}
	
	/**
	 * Exposes the live table widget. getPdf draws its rows into the PDF.
	 */
	public Table getTable() {
		return tableViewer.getTable();
	}
	
	public String[] getTitles() {
		return titles;
	}

	/**
	 * Sets up the AWT frame for the bar chart: a panel that reCreateCounterChart refills, and a
	 * hidden horizontal scroll bar along the bottom that moves the 10-category window.
	 */
	private void initCounterChart(Composite parent) {		
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Frame frame = SWT_AWT.new_Frame(swtAwtComponent);		
		counterContainerPanel = new JPanel(new BorderLayout());
		// The scroll bar starts with all values at zero and hidden. reCreateCounterChart sets its
		// real range after each rebuild.
		jScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
		jScrollBar.setVisible(false);		
		// Moving the scroll bar slides the chart window to its value. Changes are ignored while
		// the bar is hidden, which is when 10 or fewer categories fit in one window.
		jScrollBar.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (!jScrollBar.isVisible()) {
                	return;
                }
                policyEventNumDataset.setFirstCategoryIndex(jScrollBar.getValue());                
            }
        });
        frame.add(counterContainerPanel);
        frame.add(jScrollBar, BorderLayout.SOUTH);
	}
	
	/**
	 * Rebuilds the bar chart from scratch: sort the list, rebuild the dataset with the current
	 * filter and series choice, create a new chart, and reset the scroll bar to the new category
	 * count.
	 */
	private void reCreateCounterChart() {		
		// The old chart panel is removed first, otherwise each rebuild would stack another panel
		// into the container.
		counterContainerPanel.removeAll();
		sortChartDataset();
		createBarLineDataset(entityReportDataList);
		policyEventnumChart = DcmChartUtility.createReportBarLineChart(Application.MESSAGES.getString("DcmEntityReportComposite.policyEventNumChart.title"),
						Application.MESSAGES.getString("common.entityName"), Application.MESSAGES.getString("common.value"), 
						policyEventNumDataset, PlotOrientation.VERTICAL);
		final ChartPanel policyEventnumPanel = new ChartPanel(policyEventnumChart);		
		counterContainerPanel.add(policyEventnumPanel);

		// The scroll bar's value is 0 and its extent is the window size of 10. Its range and its
		// visibility follow the charted categories. For example, 25 categories allow first
		// indexes 0 through 15.
		int categoryCount = policyEventNumDataset.getUnderlyingDataset().getColumnCount();
        if (categoryCount > 10) {
        	jScrollBar.setVisible(true);
        } else {
        	jScrollBar.setVisible(false);
        }
		jScrollBar.setValues(0, policyEventNumDataset.getMaximumCategoryCount(), 0, categoryCount);
        // One unit step moves a full window of 10 categories.
        jScrollBar.setUnitIncrement(policyEventNumDataset.getMaximumCategoryCount());
        // The panel lives in the AWT frame, so its UI refresh is posted to the Swing event thread
        // instead of running on the SWT thread that calls this method.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.updateComponentTreeUI(counterContainerPanel);
            }
        });		
	}
	
	/**
	 * Sorts the shared list in place, which is also the table's input, using the table's
	 * comparator with no viewer passed. This gives the chart the same order the table shows.
	 */
	private void sortChartDataset() {
		Collections.sort(entityReportDataList, new Comparator<EntityReportData>() {

			@Override
			public int compare(EntityReportData o1, EntityReportData o2) {
				return comparator.compare(null, o1, o2);
			}			
		});
	}	
	
}
