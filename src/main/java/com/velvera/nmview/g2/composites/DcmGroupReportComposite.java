/*
 * Shows grouping entities as a bar chart of child counts above a sortable, filterable table, and
 * exports both to a PDF. ModelProvider builds the rows once, and that one list is both the table
 * input and the source that each chart rebuild reads. The filter text and header clicks set the
 * shared filterString and comparator, refresh the table and rebuild the chart, so both show the
 * same rows in the same order. The chart shows ten categories at a time through a
 * SlidingCategoryDataset moved by a Swing scroll bar, and getPdf pages through the same window.
 * The constructor must create the chart host before the table, and the table before the first
 * chart build.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmGroupReportComparator;
import com.velvera.nmview.g2.views.data.GroupReportData;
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

public class DcmGroupReportComposite extends Composite {

	/**
	 * Reads entities from the commander in the application's buffer data; only createTableViewer
	 * calls getData, once from the constructor, so later entity changes never reach the table or
	 * chart.
	 */
	enum ModelProvider {
		INSTANCE;

		public List<GroupReportData> getData() {
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();

			List<GroupReportData> groupReportDataList = new ArrayList<GroupReportData>();
			try {
				List<INode> entities = dcmCommander.getEntities(-1, null, false);

				for (INode node : entities) {
					// The numeric node type is used as an index into EntityType.values(), so a
					// type number outside that array's range throws.
					String entityType = EntityType.values()[node.getType()].value();

					// Only grouping entities (enclosures, racks, rows, rooms, data centers, logical groups) are reported
					if (entityType.equals(EntityType.ENCLOSURE.value()) 
							|| entityType.equals(EntityType.RACK.value()) 
							|| entityType.equals(EntityType.ROW.value()) 
							|| entityType.equals(EntityType.ROOM.value()) 
							|| entityType.equals(EntityType.DATACENTER.value()) 
							|| entityType.equals(EntityType.LOGICAL_GROUP.value())) {

						GroupReportData groupReportData = new GroupReportData();
						groupReportData.setEntity(node);
						groupReportData.setEntityType(EntityType.values()[node.getType()].value());
						
						// Child count is the size of the list returned for this group's id, which
						// costs one extra commander call per group.
						List<INode> childEntities = dcmCommander.getEntities((int) node.getId(), null, false);
						groupReportData.setChildrenNum(childEntities.size());

						groupReportDataList.add(groupReportData);
					}
				}
				
				return groupReportDataList;
				
			} catch (InterruptedException e) {
				// After an interruption the rows collected so far are returned, so the report can
				// be partial rather than empty.
				Application.logException(e);
			}

			return groupReportDataList;
		}
	}
	/**
	 * Also used as the only row key of the chart dataset, so the chart has a single series.
	 */
	private static final String CHILDREN_NUM_TABLE_COLUMN = Application.MESSAGES.getString("DcmGroupReportComposite.tableColumn.childrenNum");


	private TableViewer tableViewer;
	private DcmGroupReportComparator comparator;
	/**
	 * Order must match column indexes 0 to 3 in createColumns, the comparator column numbers and
	 * the PDF bounds in getPdf.
	 */
	private String[] titles = {DcmEntityReportComposite.ENTITY_ID_TABLE_COLUMN, DcmEntityReportComposite.ENTITY_NAME_TABLE_COLUMN, DcmEntityReportComposite.ENTITY_TYPE_TABLE_COLUMN, CHILDREN_NUM_TABLE_COLUMN};

	private SashForm sashForm;
	private JPanel counterContainerPanel;
	private JScrollBar jScrollBar;
	private List<GroupReportData> groupReportDataList;
	private SlidingCategoryDataset groupChildrenDataset;
	/**
	 * Read by both the table's ViewerFilter and createBarLineDataset; empty means no filtering.
	 */
	private String filterString = "";
	private JFreeChart policyEventnumChart;

	public DcmGroupReportComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new GridLayout(1, false));
		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		final ToolItem policyEventChartToolItem = new ToolItem(toolBar, SWT.CHECK);
		policyEventChartToolItem.setToolTipText(Application.MESSAGES.getString("DcmGroupReportComposite.groupChildrenChartToolItem.text"));
		policyEventChartToolItem.setImage(Application.TO_TOP_IMAGE);
		policyEventChartToolItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (policyEventChartToolItem.getSelection()) {
					// Weights follow the sash children order, chart first and table second, so {0,
					// 100} hides the chart and gives the table all the space.
					sashForm.setWeights(new int[] {
							0, 100 });
				} else {
					sashForm.setWeights(new int[] {
							40, 60 });
				}
			}
		});

		final ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);
		final Text filterText = new Text(toolBar, SWT.BORDER);
		filterText.pack();
		// The separator takes the packed width of the text control so the control fits inside the
		// toolbar.
		itemSeparator.setWidth(filterText.getBounds().width);
		itemSeparator.setControl(filterText);
		// Every key release re-filters the table and rebuilds the chart, so both match the current
		// text.
		filterText.addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event event) {
				filterString = filterText.getText();
				tableViewer.refresh();
				reCreateGroupChildrenChart();
			}
		});

		Composite mainComposite = new Composite(this, SWT.BORDER);
		mainComposite.setLayout(new FillLayout());
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		sashForm = new SashForm(mainComposite, SWT.VERTICAL);
		// Creating the chart host first makes it the top pane of the sash, matching the weight
		// order below.
		this.initGroupChildrenChart(sashForm);
		this.createTableViewer(sashForm);
		sashForm.setWeights(new int[] {
				40, 60});
		// Needs groupReportDataList and comparator, both set in createTableViewer, so it must come
		// after it.
		this.reCreateGroupChildrenChart();
	}

	private void createBarLineDataset(List<GroupReportData> groupReportDataList) {
		DefaultCategoryDataset groupChildrenCategoryDataset = new DefaultCategoryDataset();
		// A new window starting at category 0 and holding 10 categories is made on each rebuild,
		// which also resets the chart to its first window.
		groupChildrenDataset = new SlidingCategoryDataset(groupChildrenCategoryDataset, 0, 10);

		for (GroupReportData data : groupReportDataList) {
			String id = Long.toString(data.getEntity().getId());
			String name = data.getEntity().getName().toLowerCase();
			String type = data.getEntityType().toLowerCase();
			String cNum = Integer.toString(data.getChildrenNum());
			String fString = this.filterString.toLowerCase();

			// Same rule as the table filter, so chart and table drop the same rows; with filter
			// "Rack", a group named "rack-01" is kept.
			if ((this.filterString.length() > 0) 
				&& (!id.contains(fString)) 
				&& (!name.contains(fString)) 
				&& (!type.contains(fString)) 
				&& (!cNum.contains(fString))) {
				continue;
			}

			float value = data.getChildrenNum();

			// The key is the lowercased name, and DefaultCategoryDataset replaces the value for an
			// existing key, so groups whose names are equal ignoring case share one bar holding
			// the last value added.
			groupChildrenCategoryDataset.addValue(value > 0.0F ? value : 0.0F, CHILDREN_NUM_TABLE_COLUMN, name);
		}
	}

	private void createColumns(Composite parent, TableViewer viewer) {
		// On-screen pixel widths, in the same order as titles.
		int[] bounds = {80, 200, 150, 150};

		TableViewerColumn col = createTableViewerColumn(this.titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return new StringBuilder(String.valueOf(((GroupReportData) element).getEntity().getId())).toString();
			}
		});
		col = createTableViewerColumn(this.titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((GroupReportData) element).getEntity().getName();
			}
		});
		col = createTableViewerColumn(this.titles[2], bounds[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((GroupReportData) element).getEntityType();
			}
		});
		col = createTableViewerColumn(this.titles[3], bounds[3], 3);
		col.setLabelProvider(new ColumnLabelProvider() {
			// Blue marks groups with at least one child; null keeps the default colour.
			public Color getForeground(Object element) {
				int value = ((GroupReportData) element).getChildrenNum();
				if (value > 0) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
				}
				return null;
			}
			
			public String getText(Object element) {
				return new StringBuilder(String.valueOf(((GroupReportData) element).getChildrenNum())).toString();
			}
		});
	}

	private void createTableViewer(Composite parent) {
		this.tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		this.tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createColumns(parent, this.tableViewer);

		this.tableViewer.setContentProvider(new ArrayContentProvider());
		// The same list object becomes the table input and the chart source; sortChartDataset
		// later reorders it in place.
		this.tableViewer.setInput(this.groupReportDataList = ModelProvider.INSTANCE.getData());
		this.comparator = new DcmGroupReportComparator();
		this.tableViewer.setComparator(comparator);
		this.tableViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// An empty filter, or an element that is not a GroupReportData, always passes.
				if ((DcmGroupReportComposite.this.filterString.length() == 0) || !(element instanceof GroupReportData)) {
					return true;
				}

				GroupReportData data = (GroupReportData) element;

				String id = Long.toString(data.getEntity().getId());
				String name = data.getEntity().getName().toLowerCase();
				String type = data.getEntityType().toLowerCase();
				String cNum = Integer.toString(data.getChildrenNum());
				String fString = DcmGroupReportComposite.this.filterString.toLowerCase();

				// Case-insensitive substring match; id and count are compared as decimal text, so
				// "2" matches id 12 or a count of 20.
				if ((id.contains(fString)) || (name.contains(fString)) || (type.contains(fString)) || (cNum.contains(fString))) {
					return true;
				}

				return false;
			}
		});

		Table table = this.tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Header arrow and comparator column are set together so the first display is sorted on
		// the child count column.
		table.setSortColumn(table.getColumn(3));
		table.setSortDirection(SWT.DOWN);
		this.comparator.setColumn(3);
		this.tableViewer.refresh();
	}

	private TableViewerColumn createTableViewerColumn(String title, int bound, int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(this.tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The direction is read back from the comparator after setting the column, and the
				// header arrow mirrors it; the chart is then rebuilt so the bar order follows the
				// new sort.
				DcmGroupReportComposite.this.comparator.setColumn(colNumber);
				int dir = DcmGroupReportComposite.this.comparator.getDirection();
				DcmGroupReportComposite.this.tableViewer.getTable().setSortDirection(dir);
				DcmGroupReportComposite.this.tableViewer.getTable().setSortColumn(column);
				DcmGroupReportComposite.this.tableViewer.refresh();

				DcmGroupReportComposite.this.reCreateGroupChildrenChart();
			}
		});

		return viewerColumn;
	}

	public PDDocument getPdf() throws IOException, InterruptedException {

		PDDocument doc = new PDDocument();

		// Saved because the export moves the chart window away from what the user sees.
		int originalIndex = jScrollBar.getValue();

		// Relative path, so the file lands in the working directory; it is overwritten for every
		// chart page and deleted at the end.
		File jfreeChartFile = new File("jfreeChartTemp.png");

		// One chart page per window of 10 categories
		int categoryCount = this.groupChildrenDataset.getUnderlyingDataset().getColumnCount();
		// With 25 categories this runs for i = 0, 1, 2 and the windows start at 0, 10 and 20; with
		// no categories no chart page is made.
		for (int i = 0; i * 10 < categoryCount; i++) {
			this.groupChildrenDataset.setFirstCategoryIndex(i * 10);

			Thread.sleep(10);

			ChartUtilities.saveChartAsPNG(jfreeChartFile, this.policyEventnumChart, 570, 500);

			PDPage page = new PDPage();
			doc.addPage(page);

			PDPageContentStream content = new PDPageContentStream(doc, page);

			// The image is read into the document here, so overwriting the file in the next pass
			// leaves earlier pages unchanged.
			PDImageXObject tableImage = PDImageXObject.createFromFileByContent(jfreeChartFile, doc);
			// Drawn at x 20, y 200 in PDF points from the bottom-left corner, at the same 570 by
			// 500 size as the PNG.
			content.drawImage(tableImage, 20f, 200f, 570f, 500f);
			content.close();
		}
		// The scroll bar value was never changed during export, so restoring the dataset index
		// brings the chart back in line with it.
		if (originalIndex < categoryCount) {
			groupChildrenDataset.setFirstCategoryIndex(originalIndex);
		}

		// Widths for the PDF table in titles order; they differ from the on-screen widths.
		int[] bounds = {60, 250, 150, 111};

		// Table pages are appended after all chart pages.
		Application.drawPdfTable(doc, this.getTable(), titles, bounds);

		jfreeChartFile.delete();

		return doc;
	}

	public Table getTable() {
		return this.tableViewer.getTable();
	}

	public String[] getTitles() {
		return this.titles;
	}

	private void initGroupChildrenChart(Composite parent) {
		// The embedded composite hosts an AWT frame through SWT_AWT, so the chart panel and scroll
		// bar are Swing components.
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Frame frame = SWT_AWT.new_Frame(swtAwtComponent);

		this.counterContainerPanel = new JPanel(new BorderLayout());

		// Zero range and hidden until the first chart rebuild sets real values.
		this.jScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
		this.jScrollBar.setVisible(false);
		this.jScrollBar.getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// While hidden, value changes from setValues are ignored; once visible, the value
				// becomes the index of the first shown category.
				if (!DcmGroupReportComposite.this.jScrollBar.isVisible()) {
					return;
				}
				DcmGroupReportComposite.this.groupChildrenDataset.setFirstCategoryIndex(DcmGroupReportComposite.this.jScrollBar.getValue());
			}
		});
		frame.add(this.counterContainerPanel);
		// The frame uses its default BorderLayout, so the panel fills the centre and the bar sits
		// at the bottom.
		frame.add(this.jScrollBar, "South");
	}

	private void reCreateGroupChildrenChart() {
		// Removing the old ChartPanel first keeps one chart in the panel instead of stacking a new
		// one on each rebuild.
		this.counterContainerPanel.removeAll();

		// Sorting comes first because categories are added in list order, which sets the bar
		// order.
		sortChartDataset();

		createBarLineDataset(groupReportDataList);
		this.policyEventnumChart = DcmChartUtility.createReportBarLineChart(Application.MESSAGES.getString("DcmGroupReportComposite.groupChildrenChart.title"), 
			Application.MESSAGES.getString("common.entityName"), 
			Application.MESSAGES.getString("common.value"), 
			this.groupChildrenDataset, 
			PlotOrientation.VERTICAL);

		this.counterContainerPanel.add(new ChartPanel(this.policyEventnumChart));

		// The extent is the 10-category window and the maximum is the number of charted
		// categories. A visible bar is reset to 0 and so scrolls back to the first window.
		int categoryCount = this.groupChildrenDataset.getUnderlyingDataset().getColumnCount();
		if (categoryCount > 10) {
			this.jScrollBar.setVisible(true);
		} else {
			this.jScrollBar.setVisible(false);
		}
		// With 25 categories the extent is 10 and the maximum 25, so the value runs from 0 to 15
		// and 15 shows the last ten categories.
		this.jScrollBar.setValues(0, this.groupChildrenDataset.getMaximumCategoryCount(), 0, categoryCount);
		// One arrow click moves a whole window of 10 categories.
		this.jScrollBar.setUnitIncrement(this.groupChildrenDataset.getMaximumCategoryCount());

		// The Swing tree refresh is queued on the AWT event thread with invokeLater.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.updateComponentTreeUI(DcmGroupReportComposite.this.counterContainerPanel);
			}
		});
	}

	// Orders the chart data the same way as the table
	private void sortChartDataset() {
		// Sorts the shared list in place with the table's comparator; the table applies its own
		// comparator when it displays, so this changes the chart order.
		Collections.sort(groupReportDataList, new Comparator<GroupReportData>() {
			public int compare(GroupReportData data, GroupReportData data2) {
				return DcmGroupReportComposite.this.comparator.compare(null, data, data2);
			}
		});
	}
}
