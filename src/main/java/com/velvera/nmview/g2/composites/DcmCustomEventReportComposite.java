/*
 * Shows every custom event from the DCM commander in one sortable, filterable table and can draw
 * the same rows into a PDF. The constructor builds a toolbar text field, then the table viewer,
 * whose input is loaded once from ModelProvider; each row pairs an event with the entity whose id
 * equals the event's entity id. A key release in the text field stores filterString and refreshes
 * the viewer, and the viewer's filter matches that string against every column. Clicking a header
 * hands the column to the shared comparator and copies the comparator's direction onto the table.
 * getPdf reads the shown SWT table back in two column groups.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmCustomEventReportComparator;
import com.velvera.nmview.g2.views.data.CustomEventReportData;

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

public class DcmCustomEventReportComposite extends Composite {

	// table
	private TableViewer tableViewer;
	/**
	 * Shared by createTableViewer and every header listener; its column index is the same
	 * colNumber given to createTableViewerColumn.
	 */
	private DcmCustomEventReportComparator comparator;

	enum ModelProvider {
		INSTANCE;

		/**
		 * Builds one row per custom event, attaching the matching entity when there is one. If a
		 * commander call is interrupted, the exception is logged and whatever rows were built so
		 * far, possibly none, are returned.
		 */
		public List<CustomEventReportData> getData() {

			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();

			List<CustomEventReportData> eventReportDataList = new ArrayList<>();

			try {
				List<INode> entities = dcmCommander.getEntities(-1, null, false);

				DcmCustomEvent[] events = dcmCommander.getCustomEvents(-1, false);
				for (DcmCustomEvent event : events) {

					CustomEventReportData eventReportData = new CustomEventReportData();
					eventReportData.setCustomEvent(event);

					// Linear scan of all entities for each event, so a later node with the same id
					// replaces an earlier one. With no match the entity stays unset and the entity
					// columns render empty.
					for (INode node : entities) {
						if (node.getId() == event.getEntityId())
							eventReportData.setEntity(node);
					}

					eventReportDataList.add(eventReportData);
				}
			} catch (InterruptedException e) {
				Application.logException(e);
			}

			return eventReportDataList;
		}
	}

	/**
	 * Index order here must match the column indices in createColumns and the index lists in
	 * getPdf. Reordering these titles mislabels both the table and the PDF.
	 */
	private String[] titles = {
			Application.MESSAGES.getString("common.id"),
			Application.MESSAGES.getString("DcmCustomEventReportComposite.tableColumn.eventStatus"),
			Application.MESSAGES.getString("DcmCustomEventReportComposite.tableColumn.customEventType"),
			Application.MESSAGES.getString("DcmCustomEventReportComposite.tableColumn.threshold"),
			Application.MESSAGES.getString("DcmCustomEventReportComposite.tableColumn.conditionOperator"),
			Application.MESSAGES.getString("DcmCustomEventReportComposite.tableColumn.evaluationPeriod"),
			DcmEntityReportComposite.ENTITY_ID_TABLE_COLUMN,
			DcmEntityReportComposite.ENTITY_NAME_TABLE_COLUMN,
			Application.MESSAGES.getString("DcmCustomEventReportComposite.tableColumn.description")
	};
	
	// filter
	private String filterString = "";

	public DcmCustomEventReportComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new GridLayout(1, false));

		// Filter
		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

		// The Text is hosted inside a separator ToolItem. It is packed first so that its preferred
		// width can size the separator.
		final Text filterText = new Text(toolBar, SWT.BORDER);
		filterText.pack();
		itemSeparator.setWidth(filterText.getBounds().width);
		itemSeparator.setControl(filterText);

		// Every key release copies the text and refreshes, so the filter runs again after each
		// keystroke.
		filterText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				filterString = filterText.getText();
				tableViewer.refresh();
			}
		});

		// Created after the toolbar, so the one-column grid places the table below the filter
		// field.
		createTableViewer(this);
	}

	private void createColumns(final Composite parent, final TableViewer viewer) {

		// Pixel widths by column index, in the same order as titles.
		int[] bounds = { 50, 100, 100, 100, 150, 150, 80, 200, 200};

		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return p.getCustomEvent().getId() + "";
			}
		});

		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Color getForeground(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				// Enabled events render blue with the run image and disabled ones red with the
				// stop image. The text is the literal true or false.
				boolean status = p.getCustomEvent().isEnable();
				if (status)
					return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
			}

			@Override
			public Image getImage(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				boolean status = p.getCustomEvent().isEnable();
				if (status)
					return Application.RUN_IMAGE;
				return Application.STOP_IMAGE;
			}

			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return String.valueOf(p.getCustomEvent().isEnable());
			}
		});

		col = createTableViewerColumn(titles[2], bounds[2], 2);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return p.getCustomEvent().getEventType().value();
			}
		});

		col = createTableViewerColumn(titles[3], bounds[3], 3);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return p.getCustomEvent().getThreshold() + "";
			}
		});

		col = createTableViewerColumn(titles[4], bounds[4], 4);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return p.getCustomEvent().getConditionOperator().value();
			}
		});

		col = createTableViewerColumn(titles[5], bounds[5], 5);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return p.getCustomEvent().getEvalPeriod() + "";
			}
		});

		col = createTableViewerColumn(titles[6], bounds[6], 6);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				// The entity is null when ModelProvider found no node with the event's entity id.
				return p.getEntity() == null ? "" : p.getEntity().getId() + "";
			}
		});

		col = createTableViewerColumn(titles[7], bounds[7], 7);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return p.getEntity() == null ? "" : p.getEntity().getName() + "";
			}
		});
		
		col = createTableViewerColumn(titles[8], bounds[8], 8);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CustomEventReportData p = (CustomEventReportData) element;
				return p.getCustomEvent().getEventDescription();
			}
		});
	}

	/**
	 * Columns must exist before input is set, and the comparator must exist before any header can
	 * be clicked, since the header listeners call it.
	 */
	private void createTableViewer(final Composite parent) {
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createColumns(parent, tableViewer);

		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setInput(ModelProvider.INSTANCE.getData());

		// the comparator comes to play
		comparator = new DcmCustomEventReportComparator();
		tableViewer.setComparator(comparator);

		// the filtering comes to play
		tableViewer.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// An empty filter, or any element that is not a report row, lets the row through
				// unfiltered.
				if ((filterString.length() == 0) || !(element instanceof CustomEventReportData)) return true;

				CustomEventReportData data = (CustomEventReportData) element;

				String eID = Long.toString(data.getCustomEvent().getId());
				String status = Boolean.toString(data.getCustomEvent().isEnable()).toLowerCase();
				String eventType = data.getCustomEvent().getEventType().value().toLowerCase();
				String threshold = Integer.toString(data.getCustomEvent().getThreshold());
				String conditionO = data.getCustomEvent().getConditionOperator().value().toLowerCase();
				String evaPeriod = Integer.toString(data.getCustomEvent().getEvalPeriod());
				String id = data.getEntity() == null ? "" : Long.toString(data.getEntity().getId());
				String name = data.getEntity() == null ? "" : data.getEntity().getName().toLowerCase();
				String desc = data.getCustomEvent().getEventDescription().toLowerCase();
				// Text fields and the filter are lowercased, so matching ignores case, while
				// numbers are matched on their digits. For example, "tru" matches every enabled
				// event through "true", and "5" matches id 15 or threshold 50.
				String fString = filterString.toLowerCase();

				if (eID.contains(fString) 
						|| status.contains(fString) 
						|| eventType.contains(fString)
						|| threshold.contains(fString) 
						|| conditionO.contains(fString) 
						|| evaPeriod.contains(fString) 
						|| id.contains(fString) 
						|| name.contains(fString)
						|| desc.contains(fString))
					return true;

				return false;
			}
		});

		// make lines and header visible
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Initial sort type.
		table.setSortColumn(table.getColumn(1));
		table.setSortDirection(SWT.DOWN);
		comparator.setColumn(1);
		tableViewer.refresh();
	}

	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		// Columns can be dragged to new positions, but the captured colNumber keeps sorting tied
		// to the data column rather than the displayed position.
		column.setMoveable(true);
		
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// determine new sort column and direction
				comparator.setColumn(colNumber);
				int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);
				tableViewer.refresh();
			}
		});
		return viewerColumn;
	}
	
	public PDDocument getPdf() throws IOException {
		PDDocument doc = new PDDocument();
		
		// Both width sets sum to 572 (50+50+172+70+120+110 and 50+60+231+231), so the two PDF
		// tables come out equally wide.
		int[] bounds = {50, 50, 172, 70, 120, 110};
		
		// The index arrays pick entries from titles and the table's columns. The first table holds
		// the event fields, and the second repeats the id (0) beside the entity id, entity name
		// and description so that rows can be matched across the two tables.
		Application.drawPdfTable(doc, getTable(), titles, bounds,
				new int[] {0, 1, 2, 3, 4, 5});

		bounds = new int [] {50, 60, 231, 231};
		Application.drawPdfTable(doc, getTable(), titles, bounds,
				new int[] {0, 6, 7, 8});
		
		return doc;
	}

	/**
	 * Valid only after construction, because tableViewer is created in the constructor.
	 */
	public Table getTable() {
		return tableViewer.getTable();
	}

	public String[] getTitles() {
		return titles;
	}
}
