/*
 * Shows the latest predictive fan failure readings for the entity selected in the shared chart
 * setting as a sortable, filterable three-column table, with the fan failure model's state and
 * build time above it. The nested enum fetches records from the DCM commander and turns each
 * record's sensor entries into one row object apiece. The constructor builds the status row, a
 * toolbar filter field and the table, then queries the model status for the same entity. Rows are
 * loaded once, when the table is built; typing in the filter field only re-filters those rows
 * through filterString. getTable and getPdf expose the rendered table for export.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.FanFailureModelStatus;
import com.intel.dcm.intf.wsdl.PredictiveFanFailureInfo;
import com.intel.dcm.intf.wsdl.PredictiveFanFailureSensorData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmPredictiveFanFailureComparator;
import com.velvera.nmview.g2.views.data.PredictiveFanFailureData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DcmPredictiveFanFailureComposite extends Composite {
	/**
	 * Created in createTableViewer; the filter listener and the column header handlers dereference
	 * it, and they can only fire after the constructor has built the table.
	 */
	private TableViewer tableViewer;
	/**
	 * Shared by the viewer and every column header listener; its selected column and direction
	 * decide the row order.
	 */
	private DcmPredictiveFanFailureComparator comparator;

	/**
	 * Model of the predictive fan failure table.
	 * 
	 */
	enum ModelProvider {
		/**
		 * Holds no state, so each getData call queries the commander again.
		 */
		INSTANCE;
		/**
		 * @return list of predictive fan failure sensor data of the selected
		 *         entity, or null if no entity is selected
		 */
		public List<PredictiveFanFailureData> getData() {
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			// get dcm interface handler
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();

			List<PredictiveFanFailureData> dataList = new ArrayList<PredictiveFanFailureData>();

			// selected entities
			INode selectedEntity = dcmBufferData.getChartSetting()
					.getSelectedEntity();
			// With no selection the method returns null rather than an empty list, and that null
			// becomes the table input.
			if (selectedEntity == null) {
				return null;
			}
			try {
				// The id is narrowed to int so it can be compared with the entity id of each
				// record.
				int entityId = (int) selectedEntity.getId();
				// Records for all entities come back from the commander; only those whose entity
				// id matches are turned into rows.
				for (PredictiveFanFailureInfo predictiveFanFailureInfo : dcmCommander
						.getLatestPredictiveFanFailure(false)) {
					if (predictiveFanFailureInfo.getEntityId() == entityId) {
						// The timestamp is converted once per record and shared by all its sensor
						// rows, so a record with three sensor entries gives three rows with the
						// same time.
						Date time = predictiveFanFailureInfo.getTime()
								.toGregorianCalendar().getTime();
						for (PredictiveFanFailureSensorData predictiveFanFailureSensorData : predictiveFanFailureInfo
								.getData()) {
							PredictiveFanFailureData predictiveFanFailureData = new PredictiveFanFailureData();
							predictiveFanFailureData.setEntityId(entityId);
							predictiveFanFailureData.setTime(time);
							predictiveFanFailureData
									.setSensorName(predictiveFanFailureSensorData
											.getSensorName());
							predictiveFanFailureData
									.setValue(predictiveFanFailureSensorData
											.getValue());
							dataList.add(predictiveFanFailureData);
						}
					}
				}
			} catch (InterruptedException e) {
				// Rows collected before the interruption are still returned.
				Application.logException(e);
			}

			return dataList;
		}
	}

	/**
	 * Localized headings in column order; index i is the title of table column i and is reused for
	 * the PDF headings.
	 */
	private String[] titles;

	/**
	 * An empty string means no filtering; the key listener replaces it with the whole field text
	 * after every key release.
	 */
	private String filterString = "";

	/**
	 * @param parent
	 *            parent composite
	 * @param style
	 *            style
	 */
	public DcmPredictiveFanFailureComposite(Composite parent, int style) {
		super(parent, style);

		// prepare model
		titles = new String[] {
				Application.MESSAGES
						.getString("DcmPredictiveFanFailureComposite.tableColumn.time"),
				Application.MESSAGES
						.getString("DcmPredictiveFanFailureComposite.tableColumn.sensorName"),
				Application.MESSAGES
						.getString("DcmPredictiveFanFailureComposite.tableColumn.value") };

		// add parent layout
		setLayout(new GridLayout(1, false));

		// composite for parameters
		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// Four columns so both label and text pairs sit on a single row.
		topComposite.setLayout(new GridLayout(4, false));

		// add a label
		Label stateLabel = new Label(topComposite, SWT.NONE);
		stateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		stateLabel
				.setText(Application.MESSAGES
						.getString("DcmPredictiveFanFailureComposite.stateLabel"));

		// add a text widget to show fan failure model state
		Text fanFailureModelStateText = new Text(topComposite, SWT.BORDER
				| SWT.READ_ONLY);
		// add a label
		Label builtTimeLabel = new Label(topComposite, SWT.NONE);
		builtTimeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		builtTimeLabel
				.setText(Application.MESSAGES
						.getString("DcmPredictiveFanFailureComposite.builtTimeLabel"));

		// add a text widget to show built time
		Text builtTimeText = new Text(topComposite, SWT.BORDER | SWT.READ_ONLY);

		// add tool bar to parent
		final ToolBar toolBar = new ToolBar(this, SWT.WRAP | SWT.RIGHT
				| SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
				false));

		// add a separator item
		final ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);
		// The text is packed first so its natural width can size the separator item that hosts it;
		// setControl then embeds the text in the toolbar.
		final Text filterText = new Text(toolBar, SWT.BORDER);
		filterText.pack();
		itemSeparator.setWidth(filterText.getBounds().width);
		itemSeparator.setControl(filterText);

		// filter listener
		filterText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Refresh reruns the viewer filter over the rows already loaded; it does not fetch
				// new data.
				filterString = filterText.getText();
				tableViewer.refresh();
			}
		});

		// table
		createTableViewer(this);

		// dcm buffer data
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		// selected entities
		INode selectedEntity = dcmBufferData.getChartSetting()
				.getSelectedEntity();
		// Without a selected entity the status is never queried and both text fields stay empty.
		if (selectedEntity != null) {
			try {
				FanFailureModelStatus fanFailureModelStatus = dcmBufferData
						.getDcmCommander().getFanFailureModelStatus(
								(int) selectedEntity.getId(), false);
				// set state text
				fanFailureModelStateText.setText(fanFailureModelStatus
						.getState().value());

				// set built time
				if (fanFailureModelStatus.getBuiltTime() != null) {
					// A missing build time leaves the field empty instead of formatting a null
					// date.
					builtTimeText
							.setText(Application.DATE_FORMAT
									.format(fanFailureModelStatus.getBuiltTime()
											.toGregorianCalendar().getTime()));
				}
			} catch (InterruptedException e) {
				// After an interruption the state and build time fields may stay blank.
				Application.logException(e);
			}
		}
	}

	/**
	 * To add columns to table
	 * 
	 * @param parent
	 *            parent composite
	 * @param viewer
	 *            table viewer
	 */
	private void createColumns(final Composite parent,
			final TableViewer viewer) {
		// Pixel widths for time, sensor name and value; getPdf uses its own widths for the export.
		final int[] bounds = { 200, 200, 100 };
		// The index passed here is the one the header listener hands to the comparator, so it must
		// match the position of the title and label provider.
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date time = ((PredictiveFanFailureData) element).getTime();
				return Application.DATE_FORMAT.format(time);
			}
		});

		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PredictiveFanFailureData) element).getSensorName();
			}
		});

		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return String
						.valueOf(((PredictiveFanFailureData) element)
								.getValue());
			}
		});
	}

	/**
	 * To build the table
	 * 
	 * @param parent
	 *            parent composite
	 */
	private void createTableViewer(final Composite parent) {
		// TableViewer
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// Fills and grabs both directions so the table takes all space left under the status row
		// and toolbar.
		tableViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		// columns
		createColumns(parent, tableViewer);

		// content provider
		tableViewer.setContentProvider(new ArrayContentProvider());

		// model data of table
		tableViewer.setInput(ModelProvider.INSTANCE.getData());

		// add comparator
		comparator = new DcmPredictiveFanFailureComparator();
		// Installed before the filter and the initial setColumn; the final refresh applies sorting
		// and filtering together.
		tableViewer.setComparator(comparator);

		// add viewer filter
		tableViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// follow filter
				if (filterString.length() == 0) {
					return true;
				}
				if (element instanceof PredictiveFanFailureData) {
					PredictiveFanFailureData data = (PredictiveFanFailureData) element;
					// Case-sensitive substring match on the sensor name, so the filter "Fan" keeps
					// "System Fan 2" but "fan" does not.
					if (data.getSensorName().indexOf(filterString) >= 0) {
						return true;
					}

					return false;
				}
				// Elements that are not fan failure rows are never hidden.
				return true;
			}
		});

		// settings
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The header shows column 0 as sorted upward, and setColumn(0) below points the comparator
		// at the same column.
		table.setSortColumn(table.getColumn(0));
		table.setSortDirection(SWT.UP);

		// initial sorting
		comparator.setColumn(0);
		tableViewer.refresh();
	}

	/**
	 * To create table viewer column
	 * 
	 * @param title
	 *            column title
	 * @param bound
	 *            column width
	 * @param colNumber
	 *            column index
	 * @return column handle
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound,
			final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(
				tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		// Moving a column changes only its screen position; the captured colNumber still names the
		// data field used for sorting.
		column.setMoveable(true);
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// sorting
				comparator.setColumn(colNumber);
				// The header arrow is taken from the comparator after setColumn, so the indicator
				// follows whatever direction the comparator now holds.
				int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);
				tableViewer.refresh();
			}
		});

		return viewerColumn;
	}

	/**
	 * @return PDF document of current model
	 * @throws IOException
	 *             PDF exception during generating pdf
	 */
	public PDDocument getPdf() throws IOException {
		// generate PDF page
		PDDocument doc = new PDDocument();
		// PDF column widths: time, sensor name and value, 572 in total.
		int[] bounds = { 200, 272, 100 };
		// The caller receives the open document and is responsible for saving and closing it.
		Application.drawPdfTable(doc, getTable(), titles, bounds, new int[] {
				0, 1, 2 });
		return doc;
	}

	/**
	 * 
	 * @return table handle
	 */
	public Table getTable() {
		return tableViewer.getTable();
	}

	/**
	 * 
	 * @return titles of columns
	 */
	public String[] getTitles() {
		// Returns the field's own array, so changes by a caller also change the PDF headings.
		return titles;
	}
}
