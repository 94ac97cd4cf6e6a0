/*
 * Shows events read from an event file in a sortable table, with a read-only detail pane below it.
 * setEvents stores the file and adds one row for each event that the application's
 * predefined-event filter lets through, then sorts the table. reload empties both widgets and
 * calls setEvents again with the stored file. Selecting a row copies some of its cells into the
 * detail pane. clear deletes the stored file, while clearAll asks for confirmation and then
 * overwrites the file with an empty "events" document; clear calls delete on eventFile directly,
 * so setEvents must have stored a non-null file first.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.data.DcmEvent;
import com.velvera.jutility.util.XMLUtility;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DcmReceivedEventsComposite extends Composite {
	public static final String HOST = Application.MESSAGES.getString("ReceivedDcmEventsComposite.tableColumn.host");
	public static final String SEVERITY_LEVEL = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.severityLevel");
	public static final String PREDEFINED_EVENT_TYPE = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.predefinedEventType");
	public static final String CUSTOM_EVENT_ID = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.customEventId");
	public static final String POLICY_ID = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.policyId");
	public static final String ENTITY_ID = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.entityId");
	public static final String ENTITY_NAME = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.entityName");
	public static final String ENTITY_TYPE = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.entityType");
	public static final String EVENT_TIME = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.eventTime");
	public static final String INFORMATION = Application.MESSAGES
			.getString("ReceivedDcmEventsComposite.tableColumn.information");
	public static final String DATA = Application.MESSAGES.getString("ReceivedDcmEventsComposite.tableColumn.data");
	public static final String EVENT_ID = Application.MESSAGES.getString("ReceivedDcmEventsComposite.tableColumn.eventId");
	/**
	 * Column headers in display order. A header's position is the cell index that setEvents writes
	 * and the selection listener reads, so reordering this array means changing those indexes too.
	 */
	private final String[] tableColumns = new String[] { HOST, SEVERITY_LEVEL, PREDEFINED_EVENT_TYPE, CUSTOM_EVENT_ID,
			POLICY_ID, ENTITY_ID, ENTITY_NAME, ENTITY_TYPE, EVENT_TIME, INFORMATION, DATA, EVENT_ID };
	/**
	 * Pixel widths matched by position to tableColumns; the constructor indexes this array with
	 * the header count, so it must be at least as long as tableColumns.
	 */
	private final int[] tableColumnsWidth = new int[] { 100, 100, 130, 100, 60, 60, 130, 100, 140, 230, 100, 250 };
	private Text eventText;
	private Table eventTable;
	private File eventFile;

	public DcmReceivedEventsComposite(final Composite parent, final int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		final SashForm sashForm = new SashForm(this, SWT.NONE);

		// Created horizontal but switched to vertical once both children exist, so the table sits
		// above the detail text.
		final SashForm sashLeftForm = new SashForm(sashForm, SWT.HORIZONTAL | SWT.SMOOTH);
		this.eventTable = new Table(sashLeftForm, SWT.BORDER | SWT.FULL_SELECTION);
		this.eventTable.setLinesVisible(true);
		this.eventTable.setHeaderVisible(true);
		this.eventTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (int i = 0; i < this.tableColumns.length; i++) {
			final TableColumn tableColumn = new TableColumn(this.eventTable, SWT.NONE);
			tableColumn.setText(this.tableColumns[i]);
			tableColumn.setWidth(this.tableColumnsWidth[i]);
			// Each header gets the shared sort listener from DcmServerView, so a header click
			// re-sorts by that column.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(this.eventTable));
		}
		// Column 8 is EVENT_TIME; it is set as the sort column with a descending direction before
		// any rows exist, and setEvents sorts by it after filling.
		this.eventTable.setSortColumn(this.eventTable.getColumn(8));
		this.eventTable.setSortDirection(SWT.DOWN);
		this.eventTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The detail text lists the event id (cell 11) first and leaves out host, entity
				// name and entity type (cells 0, 6, 7). For example, a selected row gives nine
				// "header : value" lines, each ending in a newline.
				final TableItem item = (TableItem) e.item;
				String eventinfo = "";
				eventinfo = eventinfo + DcmReceivedEventsComposite.EVENT_ID + " : " + item.getText(11) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.SEVERITY_LEVEL + " : " + item.getText(1) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.PREDEFINED_EVENT_TYPE + " : " + item.getText(2) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.CUSTOM_EVENT_ID + " : " + item.getText(3) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.POLICY_ID + " : " + item.getText(4) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.ENTITY_ID + " : " + item.getText(5) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.EVENT_TIME + " : " + item.getText(8) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.INFORMATION + " : " + item.getText(9) + "\n";
				eventinfo = eventinfo + DcmReceivedEventsComposite.DATA + " : " + item.getText(10) + "\n";
				DcmReceivedEventsComposite.this.eventText.setText(eventinfo);
			}
		});

		// The listener above reads eventText only when a row is selected, so assigning the field
		// after registering it still works.
		this.eventText = new Text(sashLeftForm, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		final GridData gd_eventText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.eventText.setLayoutData(gd_eventText);
		// Seven newlines give the empty pane a few blank lines before any event is selected.
		this.eventText.setText("\n\n\n\n\n\n\n");
		sashLeftForm.setOrientation(SWT.VERTICAL);
		// Splits the vertical space 65 to 35 between the table and the detail text.
		sashLeftForm.setWeights(new int[] { 65, 35 });
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void clear() {
		// The file is deleted rather than rewritten, but eventFile keeps pointing at it, so a
		// later reload finds no file and leaves the table empty.
		eventFile.delete();
		this.eventTable.setItemCount(0);
		this.eventText.setText("");
	}

	public void clearAll() {
		// Returns without changing anything when messageDialog returns false.
		if (!Application.messageDialog(1,
				Application.MESSAGES.getString("DcmEventView.confirm.deleteEvent"), null)) {
			return;
		}

		// Writes a document whose only content is an empty "events" root, so the file still exists
		// afterwards, unlike with clear.
		final Document doc = DocumentHelper.createDocument();
		doc.addElement("events");
		XMLUtility.writeToXML(eventFile, doc);

		this.eventTable.setItemCount(0);
		this.eventText.setText("");
		Application.messageDialog(3,
				Application.MESSAGES.getString("DcmReceivedEventsComposite.message.whereToQueryEvents"), null);
	}

	public void reload() {
		// setEvents only adds rows, so the table must be emptied first or every event would appear
		// twice.
		this.eventTable.setItemCount(0);
		this.eventText.setText("");
		setEvents(this.eventFile);
	}

	public void setEvents(final File eventFile) {
		this.eventFile = eventFile;
		// eventFile is updated before this check, so a null or missing file still becomes the one
		// that reload, clear and clearAll use.
		if (eventFile == null || eventFile.exists() == false) {
			return;
		}
		final DcmEvent[] events = Application.getDcmEventHandler().getDcmEvent(eventFile);
		for (int i = 0; i < events.length; i++) {
			final DcmEvent event = events[i];
			// Filtered events get no row, but i still advances for them.
			if (Application.isFilterPredefinedEvent(event)) {
				continue;
			}
			// Cells are filled by index to match tableColumns; numeric ids are turned into text
			// with String.valueOf.
			final TableItem item = new TableItem(this.eventTable, i);
			final int entityId = event.getEntityId();
			item.setText(0, event.getRemoteAddress());
			item.setText(1, event.getSeverityLevel());
			item.setText(2, event.getPredefinedEventType());
			item.setText(3, String.valueOf(event.getCustomEventId()));
			item.setText(4, String.valueOf(event.getPolicyId()));
			item.setText(5, String.valueOf(entityId));
			item.setText(6, event.getEntityName());
			item.setText(7, event.getEntityType());
			item.setText(8, event.getEventTime());
			item.setText(9, event.getInformation());
			item.setText(10, event.getData());
			item.setText(11, event.getMessageId());
		}
		// Sorting once after all rows are added applies the table's current sort column and
		// direction to the new rows.
		DcmServerView.sortTable(this.eventTable);
	}
}
