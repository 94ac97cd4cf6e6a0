/*
 * Shows one row per temperature sensor of the entity selected in the chart setting, fetched once
 * while the composite is built. ModelProvider queries the commander held in the buffer data. After
 * that, each refresh only runs the text filter and the column comparator over that fixed list.
 * Clicking a column header sets the comparator's column and copies its direction to the header
 * arrow. getPdf draws the same table with the same titles into a new PDF document.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.TemperatureHealthSensorData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmComponentTempHealthComparator;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Lists the temperature health of the components of the entity currently selected in the chart
 * settings: each sensor's reading against its threshold. A toolbar text box filters rows by
 * component name.
 */
public class DcmComponentTempHealthComposite extends Composite {
	/**
	 * Created in createTableViewer. Its input is the list returned by ModelProvider and is not
	 * replaced later.
	 */
	private TableViewer tableViewer;
	/**
	 * Shared by the viewer and every header listener. Its column indices match the colNumber
	 * values given in createColumns.
	 */
	private DcmComponentTempHealthComparator comparator;

	/**
	 * A one-constant enum used as a stateless singleton. Each call to getData queries again.
	 */
	enum ModelProvider {
		INSTANCE;
		
		/**
		 * Returns null when no entity is selected, which the array content provider shows as no
		 * rows. If the query is interrupted, the error is logged and an empty list is returned.
		 */
		public List<TemperatureHealthSensorData> getData() {
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();

			List<TemperatureHealthSensorData> dataList = new ArrayList<TemperatureHealthSensorData>();
			
			INode selectedEntity = dcmBufferData.getChartSetting().getSelectedEntity();
			if(selectedEntity == null) {
				return null;
			}

			try {
				// Each element of the returned array becomes one table row, in the order the array
				// gives.
				TemperatureHealthSensorData[] sensorData = dcmCommander.getRealTimeTemperatureHealth((int) selectedEntity.getId(), false);
				for (TemperatureHealthSensorData data : sensorData) {
					dataList.add(data);
				}
			} catch (InterruptedException e) {
				Application.logException(e);
			}

			return dataList;
		}
	}

	/**
	 * The order must match the column indices of createColumns and DcmComponentTempHealthComparator:
	 * component, sensor name, reading, threshold, value type.
	 */
	private String[] titles = { Application.MESSAGES.getString("DcmComponentFaultComposite.tableColumn.component"),
			                Application.MESSAGES.getString("DcmPredictiveFanFailureComposite.tableColumn.sensorName"),
			                Application.MESSAGES.getString("common.temperature"),
			                Application.MESSAGES.getString("DcmComponentTempHealthComposite.tableColumn.threshold"),
			                Application.MESSAGES.getString("common.type") };

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DcmComponentTempHealthComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new GridLayout(1, false));
		
		// The toolbar holds only the filter box and sits above the table in the one-column grid.
		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		
		// A SEPARATOR tool item is how SWT places a control inside a toolbar. setControl below
		// puts the text into it.
		ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);
		
		final Text filterText = new Text(toolBar, SWT.BORDER);
		filterText.pack();
		// The text is packed first so the separator slot takes its preferred width.
		itemSeparator.setWidth(filterText.getBounds().width);
		itemSeparator.setControl(filterText);
		
		// The filter is reapplied on every key release, so each keystroke refreshes the viewer.
		filterText.addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event event) {
				// The field is updated before refresh, so the filter already sees the new text.
				filterString = filterText.getText();
				tableViewer.refresh();
			}
		});

		// The table is created after the toolbar, so the grid layout places it below.
		createTableViewer(this);
	}

	/**
	 * Widths are in pixels, one per column. The third argument of each createTableViewerColumn
	 * call is the index the comparator sorts on when that header is clicked.
	 */
	private void createColumns(final Composite parent,final TableViewer viewer) {
		int[] bounds = { 150, 150, 100, 100, 100 };

		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TemperatureHealthSensorData) element).getComponent();
			}
		});

		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TemperatureHealthSensorData) element).getSensorName();
			}
		});

		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(((TemperatureHealthSensorData) element).getSensorReading());
			}
		});
		// Reading and threshold are right-aligned as numbers. The comparator sorts them, not this
		// text.
		col.getColumn().setAlignment(SWT.RIGHT);

		col = createTableViewerColumn(titles[3], bounds[3], 3);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(((TemperatureHealthSensorData) element).getThreshold());
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);

		col = createTableViewerColumn(titles[4], bounds[4], 4);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the value type's own string from value(), not the name of the enum
				// constant.
				return ((TemperatureHealthSensorData) element).getValueType().value();
			}
		});
	}
	
	private void createTableViewer(final Composite parent) {
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createColumns(parent, tableViewer);
		// The content provider must be set before setInput. ArrayContentProvider takes the List
		// directly and shows a null input as no rows.
		tableViewer.setContentProvider(new ArrayContentProvider());
		// get the content for the viewer, setInput will call getElements in the
		// contentProvider
		tableViewer.setInput(ModelProvider.INSTANCE.getData());
		// sort the rows by the selected column
		comparator = new DcmComponentTempHealthComparator();
		tableViewer.setComparator(comparator);
		
		// For example, with the filter "CPU" a row whose component is "CPU1" stays, while "cpu1"
		// is hidden.
		tableViewer.addFilter(new ViewerFilter()
		{

			@Override
			public boolean select(Viewer viewer, Object parentElement,	Object element) 
			{
				// A case-sensitive substring test on the component name.
				if(filterString.length() == 0)
				{
					return true;
				}
				
				if(element instanceof TemperatureHealthSensorData)
				{
					TemperatureHealthSensorData data = (TemperatureHealthSensorData)element;
					
					if(data.getComponent().indexOf(filterString) >= 0)
					{
						return true;
					}
					
					return false;
				}
				
				// Elements of any other type are never filtered out.
				return true;
			}
		});

		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
        // The header shows column 0 ascending from the start, before any header is clicked.
        table.setSortColumn(table.getColumn(0));
        table.setSortDirection(SWT.UP);
        
        // This keeps the comparator on column 0 so it agrees with the header indicator set above.
        comparator.setColumn(0);
		// refresh applies the comparator and the filter to the rows that setInput loaded.
		tableViewer.refresh();
	}

	/**
	 * The filter calls length() on this field, so it must never be null. It is initialised before
	 * the constructor body runs, so the first filter pass already sees "".
	 */
	private String filterString = "";

	/**
	 * Columns can be resized and moved. Moving a column changes only the display order, not the
	 * colNumber the comparator uses.
	 */
	private TableViewerColumn createTableViewerColumn(final String title, final int bound, final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				// determine new sort column and direction
				comparator.setColumn(colNumber);
				// The direction is read back after setColumn, so the header arrow always reflects
				// the comparator's current state.
				int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);
				// Only re-sorts the rows already loaded. No new query is made.
				tableViewer.refresh();
			}
		});
		return viewerColumn;
	}
	
	/**
	 * The PDF widths add up to 572, against 600 for the screen columns. The index list names
	 * columns 0 to 4 in fixed order, so columns the user moved on screen come out in their
	 * original order. The caller owns the returned document and must close it.
	 */
	public PDDocument getPdf() throws IOException {
		PDDocument doc = new PDDocument();
		int[] bounds = {150, 150, 90, 90, 92};
		Application.drawPdfTable(doc, getTable(), titles, bounds, new int[] {0, 1, 2, 3, 4});
		return doc;
	}

	/**
	 * Returns the live SWT table, so callers see only the rows that passed the filter, in their
	 * current order.
	 */
	public Table getTable() {
		return tableViewer.getTable();
	}

	public String[] getTitles() {
		return titles;
	}

}
