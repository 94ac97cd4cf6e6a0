/*
 * Shows the latest average total, CPU and memory power of each entity from the DCM commander, as a
 * sortable, filterable table under a paged bar/line chart, and can export both to PDF.
 * ModelProvider fetches the rows once, at construction, into a list that feeds both the table and
 * the chart. Toolbar checkboxes, the filter box and column header clicks all call
 * reCreatePowerChart. It sorts that list in place with the table's comparator and rebuilds the
 * chart dataset from it, so the chart follows the table's order and filter. The chart sits in an
 * AWT frame embedded in SWT and shows ten categories at a time, paged by a Swing scroll bar.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmPowerReportComparator;
import com.velvera.nmview.g2.views.data.PowerReportData;
import com.velvera.nmview.jfreechart.DcmChartUtility;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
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

public class DcmPowerReportComposite extends Composite {
	/**
	 * Enum singleton whose getData queries the commander for all entities on each call.
	 */
	static enum ModelProvider {
		INSTANCE;
		
		/**
		 * An InterruptedException while querying one entity drops only that entity; one from
		 * getEntities is logged and an empty list is returned, since no rows have been built yet.
		 */
		public List<PowerReportData> getData() {
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();
			List<PowerReportData> powerReportDataList = new ArrayList<>();
			try {
				List<INode> entities = dcmCommander.getEntities(-1, null, false);
				for (INode node : entities) {
	                try {
	                	// The node's type is used as an index into the EntityType constants, so it
	                	// must be a valid ordinal.
	                	String type = EntityType.values()[node.getType()].value();
	                	PowerReportData powerReportData = new PowerReportData();
	                	powerReportData.setEntity(node);
	                	// The long entity id is narrowed to int for the three query calls.
	                	int id = (int) node.getId();
	                	powerReportData.setEntityType(type);
	                	// Readings are stored unchanged; negative values later show as blank table
	                	// cells and as zero in the chart.
	                	powerReportData.setTotalPower(dcmCommander.getLatestQueryData(id, QueryType.TOTAL_AVG_PWR, false).getValue());
	                	powerReportData.setCpuPower(dcmCommander.getLatestQueryData(id, QueryType.AVG_CPU_PWR, false).getValue());
	                	powerReportData.setMemoryPower(dcmCommander.getLatestQueryData(id, QueryType.AVG_MEM_PWR, false).getValue());
	                	powerReportDataList.add(powerReportData);
	                }
	                catch (InterruptedException e) {}
				}
			} catch (InterruptedException e) {
				Application.logException(e);
			}
			return powerReportDataList;
		}
	}
	
	/**
	 * The three column labels, without the unit suffix, also serve as the chart's series keys.
	 */
	public static final String TOTAL_POWER_TABLE_COLUMN = Application.MESSAGES.getString("DcmPowerReportComposite.tableColumn.totalPower");
	private static final String CPU_POWER_TABLE_COLUMN = Application.MESSAGES.getString("DcmPowerReportComposite.tableColumn.cpuPower");
	private static final String MEMORY_POWER_TABLE_COLUMN = Application.MESSAGES.getString("DcmPowerReportComposite.tableColumn.memoryPower");
	private TableViewer tableViewer;
	private DcmPowerReportComparator comparator;
	/**
	 * Builds " (" + localized watt unit + ")", which is appended to the three power column titles.
	 */
	private String unitSuffix = new StringBuilder(" (").append(Application.MESSAGES.getString("unit.watt")).append(")").toString();
	/**
	 * The order here fixes the column indexes 0 to 5 used by createColumns, table.getColumn(3..5),
	 * the comparator and the PDF table widths.
	 */
	private String[] titles = {
			DcmEntityReportComposite.ENTITY_ID_TABLE_COLUMN,
			DcmEntityReportComposite.ENTITY_NAME_TABLE_COLUMN,
			DcmEntityReportComposite.ENTITY_TYPE_TABLE_COLUMN,
			new StringBuilder(TOTAL_POWER_TABLE_COLUMN).append(unitSuffix).toString(),
			new StringBuilder(CPU_POWER_TABLE_COLUMN).append(unitSuffix).toString(),
			new StringBuilder(MEMORY_POWER_TABLE_COLUMN).append(unitSuffix).toString()
	};
	/**
	 * An empty string disables filtering; the table filter and the chart dataset both read this
	 * value.
	 */
	private String filterString = "";
	private SashForm sashForm;
	private JPanel counterContainerPanel;
	private JScrollBar jScrollBar;
	private ToolItem totalPowerToolItem, cpuPowerToolItem, memPowerToolItem;
	private TableColumn totalPowerColumn, cpuPowerColumn, memPowerColumn;
	/**
	 * Shared between the table input and the chart; sortChartDataset reorders it in place.
	 */
	private List<PowerReportData> powerReportDataList;
	/**
	 * Replaced on every chart rebuild; the scroll bar listener and getPdf act on the current
	 * instance.
	 */
	private SlidingCategoryDataset powerDataset;
	/**
	 * Column widths captured when the table is created, used to restore a column after its series
	 * is unchecked.
	 */
	private int totalPowerWidth, cpuPowerWidth, memPowerWidth;
	private JFreeChart powerChart;
	
	public DcmPowerReportComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		// Data is loaded only here; nothing in this class reloads it later.
		powerReportDataList = ModelProvider.INSTANCE.getData();

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		totalPowerToolItem = new ToolItem(toolBar, SWT.CHECK);
		totalPowerToolItem.setToolTipText(Application.MESSAGES.getString("DcmPowerReportComposite.totalPowerToolItem.text"));
		totalPowerToolItem.setImage(DcmEntityReportComposite.LEFT_RED_LINES_IMAGE);
		totalPowerToolItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// By the time this runs the checkbox state has already toggled, so the rebuilt
				// chart includes or omits this series accordingly. A zero width hides the column,
				// and showing it again restores the creation-time width, not any width the user
				// set.
				reCreatePowerChart();
				if (totalPowerToolItem.getSelection()) {
					totalPowerColumn.setWidth(totalPowerWidth);
				}
				else {
					totalPowerColumn.setWidth(0);
				}
			}
		});
		// Setting the selection programmatically fires no selection event, so all three series
		// simply start checked.
		totalPowerToolItem.setSelection(true);
		cpuPowerToolItem = new ToolItem(toolBar, SWT.CHECK);
		cpuPowerToolItem.setToolTipText(Application.MESSAGES.getString("DcmPowerReportComposite.cpuPowerToolItem.text"));
		cpuPowerToolItem.setImage(DcmEntityReportComposite.MIDDLE_GREEN_LINE_IMAGE);
		cpuPowerToolItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				reCreatePowerChart();
				if (cpuPowerToolItem.getSelection()) {
					cpuPowerColumn.setWidth(cpuPowerWidth);
				}
				else {
					cpuPowerColumn.setWidth(0);
				}
			}
		});
		cpuPowerToolItem.setSelection(true);
		memPowerToolItem = new ToolItem(toolBar, SWT.CHECK);
		memPowerToolItem.setToolTipText(Application.MESSAGES.getString("DcmPowerReportComposite.memPowerToolItem.text"));
		memPowerToolItem.setImage(DcmEntityReportComposite.RIGHT_BLUE_LINE_IMAGE);
		memPowerToolItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				reCreatePowerChart();
				if (memPowerToolItem.getSelection()) {
					memPowerColumn.setWidth(memPowerWidth);
				}
				else {
					memPowerColumn.setWidth(0);
				}
			}
		});
		memPowerToolItem.setSelection(true);
		new ToolItem(toolBar, SWT.SEPARATOR);
		final ToolItem powerChartToolItem = new ToolItem(toolBar, SWT.CHECK);
		powerChartToolItem.setToolTipText(Application.MESSAGES.getString("DcmPowerReportComposite.powerChartToolItem.text"));
		powerChartToolItem.setImage(Application.TO_TOP_IMAGE);
		powerChartToolItem.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (powerChartToolItem.getSelection()) {
					// The chart is the sash's first child, so weights {0, 100} hide the chart and
					// give the table all the space; unchecking returns to the 40/60 split.
					sashForm.setWeights(new int[] {0, 100});
				}
				else {
					sashForm.setWeights(new int[] {40, 60});
				}
			}
		});
		// A separator item hosts the filter Text control, sized to the text's packed width.
		final ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);
		final Text filterText = new Text(toolBar, SWT.BORDER);
		filterText.pack();
        itemSeparator.setWidth(filterText.getBounds().width);
        itemSeparator.setControl(filterText);
        // On every key release the filter is re-read, then the table and the chart are both
        // refreshed so they show the same subset.
        filterText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				filterString = filterText.getText();
				tableViewer.refresh();
				reCreatePowerChart();
			}
		});
		
		Composite mainComposite = new Composite(this, SWT.BORDER);
		mainComposite.setLayout(new FillLayout());
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Vertical split: the chart, created first, lies above the table.
		sashForm = new SashForm(mainComposite, SWT.VERTICAL);
		initPowerChart(sashForm);
		createTableViewer(sashForm);
		sashForm.setWeights(new int[] {40, 60});
		
		// Must come after createTableViewer, because sorting the chart data uses the table's
		// comparator.
		reCreatePowerChart();
	}
	
	/**
	 * Wraps a new DefaultCategoryDataset in a sliding view that starts at category 0 and shows at
	 * most 10. It keeps a row when the lowercase filter is a substring of the id, the lowercase
	 * name or type, or any of the three power values in decimal. That is the same test as the
	 * table filter, so filter "12" keeps id 112 or a reading of 120. Categories are keyed by
	 * lowercase name, so rows with equal lowercase names map to the same category.
	 */
	private void createBarLineDataset(List<PowerReportData> powerReportDataList) {
		DefaultCategoryDataset powerCategoryDataset = new DefaultCategoryDataset();
		powerDataset = new SlidingCategoryDataset(powerCategoryDataset, 0, 10);
		for (PowerReportData data : powerReportDataList) {
			String id = Long.toString(data.getEntity().getId());
			String name = data.getEntity().getName().toLowerCase();
			String type = data.getEntityType().toLowerCase();
			String totalPower = Integer.toString(data.getTotalPower());
			String cpuPower = Integer.toString(data.getCpuPower());
			String memPower = Integer.toString(data.getMemoryPower());
			String fString = filterString.toLowerCase();
			if (filterString.length() > 0) {
            	if (!( id.contains( fString ) || 
            		   name.contains( fString ) || 
            		   type.contains( fString ) || 
            		   totalPower.contains( fString ) || 
            		   cpuPower.contains( fString ) || 
            		   memPower.contains( fString ) ) ) {
            		continue;
            	}
            }
			int value = data.getTotalPower();
			// Only checked series get values, and negative readings are plotted as 0; with all
			// three unchecked the dataset has no categories and the scroll bar is hidden.
			if (totalPowerToolItem.getSelection()) powerCategoryDataset.addValue(value > 0 ? value : 0, TOTAL_POWER_TABLE_COLUMN, name);
			value = data.getCpuPower();
			if (cpuPowerToolItem.getSelection()) powerCategoryDataset.addValue(value > 0 ? value : 0, CPU_POWER_TABLE_COLUMN , name);
			value = data.getMemoryPower();
			if (memPowerToolItem.getSelection()) powerCategoryDataset.addValue(value > 0 ? value : 0, MEMORY_POWER_TABLE_COLUMN, name);
		}
	}
	
	/**
	 * Initial pixel widths, in the same order as titles.
	 */
	private void createColumns(final Composite parent, final TableViewer viewer) {
		int[] bounds = { 80, 200, 150, 150, 150, 150 };

		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return new StringBuilder(String.valueOf(((PowerReportData) element).getEntity().getId())).toString();
			}
		});

		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PowerReportData) element).getEntity().getName();
			}
		});

		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PowerReportData) element).getEntityType();
			}
		});

		// Each power column colours positive readings blue and zero or negative ones red. Its text
		// is blank for negative values, so 0 shows as a red "0" and -1 as an empty cell.
		col = createTableViewerColumn(titles[3], bounds[3], 3);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Color getForeground(Object element) {
				int power = ((PowerReportData) element).getTotalPower();
				if (power > 0) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
				} else {
					return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}
			}

			@Override
			public String getText(Object element) {
				int power = ((PowerReportData) element).getTotalPower();
				return power >= 0 ? new StringBuilder(String.valueOf(power)).toString() : "";
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);

		col = createTableViewerColumn(titles[4], bounds[4], 4);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Color getForeground(Object element) {
				int power = ((PowerReportData) element).getCpuPower();
				if (power > 0) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
				} else {
					return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}
			}

			@Override
			public String getText(Object element) {
				int power = ((PowerReportData) element).getCpuPower();
				return power >= 0 ? new StringBuilder(String.valueOf(power)).toString() : "";
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);

		col = createTableViewerColumn(titles[5], bounds[5], 5);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Color getForeground(Object element) {
				int power = ((PowerReportData) element).getMemoryPower();
				if (power > 0) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
				} else {
					return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}
			}

			@Override
			public String getText(Object element) {
				int power = ((PowerReportData) element).getMemoryPower();
				return power >= 0 ? new StringBuilder(String.valueOf(power)).toString() : "";
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);
	}
	
	/**
	 * The viewer shows the shared list through an ArrayContentProvider, ordered by the comparator
	 * and narrowed by the filter below.
	 */
	private void createTableViewer(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createColumns(parent, tableViewer);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setInput(powerReportDataList);
		comparator = new DcmPowerReportComparator();
		tableViewer.setComparator(comparator);
		
		// Non-PowerReportData elements always pass; otherwise this uses the same substring match
		// as createBarLineDataset.
		tableViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (filterString.length() == 0) {
					return true;
				}
				if (!(element instanceof PowerReportData)) {
					return true;
				}
				PowerReportData data = (PowerReportData) element;
            	String id = Long.toString(data.getEntity().getId());
            	String name = data.getEntity().getName().toLowerCase();
            	String type = data.getEntityType().toLowerCase();
            	String totalPower = Integer.toString(data.getTotalPower());
            	String cpuPower = Integer.toString(data.getCpuPower());
            	String memPower = Integer.toString(data.getMemoryPower());
            	String fString = filterString.toLowerCase();
				if (!( id.contains( fString ) || 
	            		   name.contains( fString ) || 
	            		   type.contains( fString ) || 
	            		   totalPower.contains( fString ) || 
	            		   cpuPower.contains( fString ) || 
	            		   memPower.contains( fString ) ) ) {
	            	return false;
	            }
				return true;
			}
		});
		
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// SWT returns columns in creation order even after the user moves them, so indexes 3 to 5
		// stay the three power columns.
		totalPowerColumn = table.getColumn(3);
		cpuPowerColumn = table.getColumn(4);
		memPowerColumn = table.getColumn(5);
		totalPowerWidth = totalPowerColumn.getWidth();
		cpuPowerWidth = cpuPowerColumn.getWidth();
		memPowerWidth = memPowerColumn.getWidth();
		// The initial sort is by total power, with the header arrow pointing down.
		table.setSortColumn(totalPowerColumn);
		table.setSortDirection(SWT.DOWN);
		comparator.setColumn(3);
		tableViewer.refresh();
	}
	
	/**
	 * Creates a resizable, movable column with the given title and width. A header click makes the
	 * comparator sort on this column and shows whatever direction the comparator then reports. It
	 * then refreshes the table and rebuilds the chart so the chart order matches.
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
				comparator.setColumn(colNumber);
				int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);
				tableViewer.refresh();
				reCreatePowerChart();
			}
		});
		return viewerColumn;
	}
	
	/**
	 * Writes one page per ten-category chart window, then appends the table pages; the scroll
	 * position is saved so the on-screen window can be put back. The chart PNG goes to one
	 * temporary file in the working directory, which each page overwrites.
	 */
	public PDDocument getPdf() throws IOException, InterruptedException {
		PDDocument doc = new PDDocument();
		int originalIndex = jScrollBar.getValue();
		File jfreeChartFile = new File("jfreeChartTemp.png");
		// One page per window of 10 chart categories: e.g. 25 categories give pages starting at
		// categories 0, 10 and 20.
		int categoryCount = powerDataset.getUnderlyingDataset().getColumnCount();
		for (int i = 0; i*10 < categoryCount; i++) {
			powerDataset.setFirstCategoryIndex(i*10);
			Thread.sleep(10);
			ChartUtilities.saveChartAsPNG(jfreeChartFile, powerChart, 570, 500);
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			PDImageXObject tableImage = PDImageXObject.createFromFileByContent(jfreeChartFile, doc);
			// PDPage defaults to US Letter (612 by 792 points), so the 570 by 500 image covers x
			// 20 to 590 and y 200 to 700 from the bottom-left corner.
			content.drawImage(tableImage, 20, 200, 570, 500);
			content.close();
		}
		// With 25 categories the loop leaves the window at 20; a saved index of 30 would be out of
		// range, so the window stays at 20.
		if (originalIndex < categoryCount) {
			powerDataset.setFirstCategoryIndex(originalIndex);
		}
		
		// PDF column widths in titles order, totalling 572 points.
		int[] bounds = { 60, 150, 72, 98, 95, 97 };
		Application.drawPdfTable(doc, getTable(), titles, bounds);
		jfreeChartFile.delete();
		return doc;
	}
	
	public Table getTable() {
		return tableViewer.getTable();
	}
	
	/**
	 * Returns the field itself, so callers share this array.
	 */
	public String[] getTitles() {
		return titles;
	}
	
	/**
	 * SWT_AWT.new_Frame embeds an AWT frame in the EMBEDDED composite. The chart panel takes the
	 * frame's centre and the scroll bar its south edge. The bar starts hidden with an empty range.
	 */
	private void initPowerChart(Composite parent) {
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Frame frame = SWT_AWT.new_Frame(swtAwtComponent);

		counterContainerPanel = new JPanel(new BorderLayout());
		jScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
		jScrollBar.setVisible(false);
		jScrollBar.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				// Model changes are ignored while the bar is hidden, which covers setValues in
				// reCreatePowerChart when there are 10 or fewer categories.
				if (!jScrollBar.isVisible()) return;
				powerDataset.setFirstCategoryIndex(jScrollBar.getValue());
			}
		});
		frame.add(counterContainerPanel);
		frame.add(jScrollBar, BorderLayout.SOUTH);
	}
	
	/**
	 * Sorting comes before building the dataset so categories are added in the table's current
	 * order; the old chart panel is removed and a new chart wraps the new dataset.
	 */
	private void reCreatePowerChart() {
		counterContainerPanel.removeAll();
		
		sortChartDataset();
		createBarLineDataset(powerReportDataList);
		powerChart = DcmChartUtility.createReportBarLineChart(
				Application.MESSAGES.getString("DcmPowerReportComposite.powerChart.title"), 
				Application.MESSAGES.getString("common.entityName"), 
				Application.MESSAGES.getString("common.value"), 
				powerDataset, 
				PlotOrientation.VERTICAL);
		counterContainerPanel.add(new ChartPanel(powerChart));
		
		// The extent equals the window size, so the thumb covers 10 of N categories. The maximum
		// and the visibility test use the filtered chart category count: with 35 categories the
		// value can range from 0 to 25.
		int categoryCount = powerDataset.getUnderlyingDataset().getColumnCount();
		if (categoryCount > 10) {
			jScrollBar.setVisible(true);
		}
		else {
			jScrollBar.setVisible(false);
		}
		jScrollBar.setValues(0, powerDataset.getMaximumCategoryCount(), 0, categoryCount);
		// A unit increment equal to the window size makes each arrow click page by a whole window
		// of 10 categories.
		jScrollBar.setUnitIncrement(powerDataset.getMaximumCategoryCount());
		
		// The panel's component tree is refreshed on the Swing event thread, so the new ChartPanel
		// gets laid out and painted.
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
			public void run(){
		    	SwingUtilities.updateComponentTreeUI(counterContainerPanel);
		    }
		});
	}
	
	/**
	 * Sorts the shared list in place with the table's comparator, passing null as the viewer
	 * argument, so this call depends on the comparator accepting a null viewer.
	 */
	private void sortChartDataset() {
		Collections.sort(powerReportDataList, new Comparator<PowerReportData>() {
            @Override
			public int compare(PowerReportData data, PowerReportData otherData) {
            	return comparator.compare(null, data, otherData);
			}
        });
	}
}
