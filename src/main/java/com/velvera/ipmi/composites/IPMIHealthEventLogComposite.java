/*
 * An SWT panel that shows a server's IPMI event log in a sortable table, with labels for log
 * metadata, buttons to fetch, export to CSV and clear, and pickers to read and set the log clock.
 * Every handler and getEvents reach the device through the ipmi field, so setIPMI has to be called
 * before the panel is used. getEvents runs inside a progress operation off the UI thread: it first
 * asks for a ready-made list of event maps and, if that throws, falls back to fetching sensor
 * records and raw log entries. Table and label updates are posted back to the UI thread with
 * syncExec, and setDateTime refreshes the pickers from the device clock after each successful
 * fill.
 */
package com.velvera.ipmi.composites;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class IPMIHealthEventLogComposite extends Composite {
	/**
	 * Localized headers whose index order matches the column indexes written by getEvents and read
	 * back by the export loop.
	 */
	private final String[] tableColumns = { MessageManager.getString("id"), MessageManager.getString("severity"), MessageManager.getString("timestamp"), MessageManager.getString("IPMIHealthEventLogComposite.tableColumn.sensorType"), MessageManager.getString("sensor"), MessageManager.getString("type"), MessageManager.getString("description") };
	/**
	 * One pixel width per header; the constructor indexes this array by header position, so both
	 * arrays must stay the same length.
	 */
	private final int[] tableColumnsWidth = { 60, 60, 120, 250, 100, 60, 600 };
	private Label selVerLabel;
	private Label freeSpaceLabel;
	private Label mostRecentAdditionTimeStampLabel;
	private Label mostRecentEraseTimeStampLabel;
	private Table eventTable;
	private Label itemNumLabel;
	private DateTime date;
	private DateTime time;
	/**
	 * Null until setIPMI is called; the constructor never touches it, but each button handler and
	 * getEvents call through it.
	 */
	private IPMI ipmi;
	/**
	 * Last list fetched by getEvents; it is assigned on the worker thread and then read inside the
	 * UI runnable that fills the table.
	 */
	private List<HashMap<String, String>> helList;

	/**
	 * Create the composite
	 */
	public IPMIHealthEventLogComposite(Composite parent, int style) {
		super(parent, style);
		// Two columns: metadata labels on the left, action buttons on the right; the table and
		// bottom strip below span both.
		setLayout(new GridLayout(2, false));

		Composite infoLeftComposite = new Composite(this, SWT.NONE);
		infoLeftComposite.setLayout(new GridLayout(2, false));

		Composite infoRightComposite = new Composite(this, SWT.NONE);
		// Three equal-width columns for the Get, Export and Clear buttons.
		infoRightComposite.setLayout(new GridLayout(3, true));
		infoRightComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));

		Label selVerDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		selVerDescriptionLabel.setText(MessageManager.getString("IPMIHealthEventLogComposite.selVerDescriptionLabel"));
		selVerLabel = new Label(infoLeftComposite, SWT.NONE);
		selVerLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label freeSpaceDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		freeSpaceDescriptionLabel.setText(MessageManager.getString("IPMIHealthEventLogComposite.freeSpaceDescriptionLabel"));
		freeSpaceLabel = new Label(infoLeftComposite, SWT.NONE);

		Label mostRecentAdditionTimeStampDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		mostRecentAdditionTimeStampDescriptionLabel.setText(MessageManager.getString("IPMIHealthEventLogComposite.mostRecentAdditionTimeStampDescriptionLabel"));
		mostRecentAdditionTimeStampLabel = new Label(infoLeftComposite, SWT.NONE);

		Label mostRecentEraseTimeStampDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		mostRecentEraseTimeStampDescriptionLabel.setText(MessageManager.getString("IPMIHealthEventLogComposite.mostRecentEraseTimeStampDescriptionLabel"));
		mostRecentEraseTimeStampLabel = new Label(infoLeftComposite, SWT.NONE);

		Button getButton = new Button(infoRightComposite, SWT.NONE);
		getButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		getButton.setText(MessageManager.getString("get"));
		getButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getEvents();
			}
		});

		Button exportButton = new Button(infoRightComposite, SWT.NONE);
		exportButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		exportButton.setText(MessageManager.getString("export"));
		exportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				fileDialog.setFilterNames(new String[] { MessageManager.getString("fileDialog.filterName.cvs"), MessageManager.getString("fileDialog.filterName.*") });
				fileDialog.setFilterExtensions(new String[] { MessageManager.getString("fileDialog.filterExtension.cvs"), MessageManager.getString("fileDialog.filterExtension.*") });
				String fileName = fileDialog.open();
				if (fileName != null) {
					try {
						if (fileDialog.getFilterIndex() == 0) {
							// With the first filter chosen, a missing extension is appended, so
							// "events" becomes "events.csv". Other filters keep the name as typed.
							if (!fileName.toLowerCase().endsWith(".csv")) {// correct the file name extension
								fileName += ".csv";
							}
						}
						File file = new File(fileName);
						if (file.exists()) {
							boolean replace = Application.messageDialog(SWT.ICON_QUESTION, String.format(MessageManager.getString("replaceFile.areYouSure"), fileName), null);
							if (!replace) {
								return;
							}
						}
						// Rows are written in the table's current display order, so a sorted view
						// exports sorted; each cell is wrapped in double quotes and joined by
						// commas, e.g. a row with ID 5 and severity OK starts "5","OK".
						PrintStream printStream = new PrintStream(new FileOutputStream(file));
						TableItem[] items = eventTable.getItems();
						int columnCount = eventTable.getColumnCount();
						String lineText = new String();
						// Fixed English header row, written regardless of the localized column
						// titles.
						printStream.println("ID,Severity,Timestamp,Sensor Type,Sensor,Type,Description");
						for (int i = 0; i < items.length; i++) {
							lineText = "\"" + items[i].getText(0) + "\"";
							for (int j = 1; j < columnCount; j++) {
								lineText += ",\"" + items[i].getText(j) + "\"";
							}
							printStream.println(lineText);
						}
						printStream.close();
					} catch (FileNotFoundException ex) {
						Application.handleException(null, ex);
					}
				}
			}
		});
		Button clearButton = new Button(infoRightComposite, SWT.NONE);
		clearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		clearButton.setText(MessageManager.getString("clear"));
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clear the log on the device, then fetch again so the table shows the emptied
				// log.
				ipmi.clearSEL();
				getEvents();
			}
		});

		eventTable = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		eventTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				TableItem[] selectedItems = eventTable.getSelection();
				if (selectedItems.length == 0) {
					return;
				}
			}
		});
		eventTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		eventTable.setLinesVisible(true);
		eventTable.setHeaderVisible(true);
		eventTable.setFocus();
		eventTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(eventTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			// Each header click goes through the shared sort listener from DcmServerView.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(eventTable));
		}
		// Start sorted by ID ascending; getEvents hands the table to DcmServerView.sortTable after
		// every rebuild.
		eventTable.setSortColumn(eventTable.getColumn(0));
		eventTable.setSortDirection(SWT.UP);

		Composite bottomComposite = new Composite(this, SWT.NONE);
		bottomComposite.setLayout(new GridLayout(2, false));
		bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 0));

		Composite totalComposite = new Composite(bottomComposite, SWT.NONE);
		totalComposite.setLayout(new GridLayout(2, false));
		totalComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

		Label totalLabel = new Label(totalComposite, SWT.NONE);
		totalLabel.setText(MessageManager.getString("total"));
		itemNumLabel = new Label(totalComposite, SWT.NONE);

		Composite selTimeStampComposite = new Composite(bottomComposite, SWT.NONE);
		// Five columns: description label, date picker, time picker, refresh button and set
		// button.
		selTimeStampComposite.setLayout(new GridLayout(5, false));
		selTimeStampComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		Label selTimeStampDescriptionLabel = new Label(selTimeStampComposite, SWT.NONE);
		selTimeStampDescriptionLabel.setText(MessageManager.getString("IPMIHealthEventLogComposite.selTimeStampDescriptionLabel"));

		date = new DateTime(selTimeStampComposite, SWT.DATE);
		time = new DateTime(selTimeStampComposite, SWT.TIME);
		Button refreshTimeStampButton = new Button(selTimeStampComposite, SWT.NONE);
		refreshTimeStampButton.setText(MessageManager.getString("IPMIHealthEventLogComposite.refreshTimeStampButton"));
		refreshTimeStampButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDateTime();
			}
		});
		Button setTimeStampButton = new Button(selTimeStampComposite, SWT.NONE);
		setTimeStampButton.setText(MessageManager.getString("IPMIHealthEventLogComposite.setTimeStampButton"));
		setTimeStampButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// SWT DateTime months run 0 to 11, so one is added before sending, e.g. March
					// is 2 in the picker and goes out as 3; setDateTime relies on Calendar.MONTH
					// being zero-based as well.
					ipmi.setSELTime(date.getYear(), date.getMonth() + 1, date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
				} catch (ParseException ex) {
					Application.logException(ex);
				}
			}
		});
	}

	/**
	 * Fetches the event log and rebuilds the table; the device calls run in the progress runnable
	 * while every widget access is wrapped in syncExec on the UI thread.
	 */
	public void getEvents() {
		Application.progressHandleException(new IRunnableWithProgress() {
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				// The entry count isn't known in advance, so the task has no fixed amount of work.
				progress.beginTask(MessageManager.getString("IPMIHealthEventLogComposite.progress.getEventLogs"), IProgressMonitor.UNKNOWN);
				try {
					helList = ipmi.getHEL();
					// A null list throws here and lands in the fallback. An empty list empties
					// the table, blanks the labels and shows a total of 0.
					if (helList.size() == 0) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								eventTable.setItemCount(0);
								selVerLabel.setText("");
								freeSpaceLabel.setText("");
								mostRecentAdditionTimeStampLabel.setText("");
								mostRecentEraseTimeStampLabel.setText("");
								selVerLabel.getParent().getParent().layout();
								itemNumLabel.setText("0");
								itemNumLabel.getParent().getParent().layout();
							}
						});
						return;
					}
					// The list carries no log metadata, so the four info labels are blanked even
					// on success.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							selVerLabel.setText("");
							freeSpaceLabel.setText("");
							mostRecentAdditionTimeStampLabel.setText("");
							mostRecentEraseTimeStampLabel.setText("");
							selVerLabel.getParent().getParent().layout();
							setDateTime();
							// getText() returns column 0, the ID, so the previous selection is
							// remembered by ID and re-selected after the rebuild; if two rows
							// share an ID, the later one ends up selected because setSelection
							// replaces the selection.
							String selectedItemText = "";
							if (eventTable.getSelectionCount() != 0) {
								selectedItemText = eventTable.getSelection()[0].getText();
							}
							// Drops all old rows before the new ones are added.
							eventTable.setItemCount(0);

							for (int i = 0; i < helList.size(); i++) {
								// The table was just emptied, so inserting at index i places rows
								// in list order.
								TableItem tableItem = new TableItem(eventTable, i);
								tableItem.setText(0, helList.get(i).get("Id"));
								tableItem.setText(1, helList.get(i).get("Severity"));

								tableItem.setText(2, Application.melDatetimeFormat(helList.get(i).get("Created")));

								// The standard sensor type is preferred; OemSensorType is used
								// only when the map has no SensorType key.
								tableItem.setText(3, helList.get(i).containsKey("SensorType") ? helList.get(i).get("SensorType") : helList.get(i).get("OemSensorType"));
								// Columns 4 and 5 stay blank on this path since the map supplies
								// no sensor name or record type.
								tableItem.setText(4, "");
								tableItem.setText(5, "");
								// Message and entry code joined with a dash, e.g. Message "Fan
								// failure" and EntryCode "E1" give "Fan failure - E1".
								String textMessage = helList.get(i).get("Message") + " - " + helList.get(i).get("EntryCode");
								tableItem.setText(6, textMessage);

								// set the same TableItem that was selected before
								if (tableItem.getText().equals(selectedItemText)) {
									eventTable.setSelection(tableItem);
								}
							}
							itemNumLabel.setText(String.valueOf(helList.size()));
							itemNumLabel.getParent().getParent().layout();
							DcmServerView.sortTable(eventTable);
						}
					});
				} catch (Exception e) {

					// fall back to reading the SDRs and SELs directly
					// get SDRInfo
					final SDRInfo sdrInfo = ipmi.getSDRInfo();
					if (sdrInfo == null) {
						return;
					}
					// get SDR list
					try {
						// Requests as many sensor records as the SDR info reports; a failure is
						// logged and ends the fetch.
						ipmi.getSDRs(sdrInfo.getRecordCount());
					} catch (Exception e1) {
						Application.logException(e1);
						return;
					}
					// get SELInfo
					final SELInfo selInfo = ipmi.getSELInfo();
					if (selInfo == null) {
						return;
					}
					// get SELs
					final ArrayList<SELRecord> selEntries = ipmi.getSELs(selInfo.getLogEntries());
					// Even with no entries, the metadata labels are filled, and the total shows
					// the count from SELInfo rather than the list size.
					if (selEntries.size() == 0) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								eventTable.setItemCount(0);
								selVerLabel.setText(selInfo.getSELVersionString());
								freeSpaceLabel.setText(selInfo.getFreeSpace() + " " + MessageManager.getString("bytes"));
								mostRecentAdditionTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentAdditionTimeStamp()));
								mostRecentEraseTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentEraseTimeStamp()));
								selVerLabel.getParent().getParent().layout();
								itemNumLabel.setText(String.valueOf(selInfo.getLogEntries()));
								itemNumLabel.getParent().getParent().layout();
							}
						});
						return;
					}
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							selVerLabel.setText(selInfo.getSELVersionString());
							freeSpaceLabel.setText(selInfo.getFreeSpace() + " " + MessageManager.getString("bytes"));
							mostRecentAdditionTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentAdditionTimeStamp()));
							mostRecentEraseTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentEraseTimeStamp()));
							selVerLabel.getParent().getParent().layout();
							// Metadata is filled from SELInfo here, unlike the first path; the
							// remembered-selection and rebuild steps work the same way as above.
							setDateTime();
							String selectedItemText = "";
							if (eventTable.getSelectionCount() != 0) {
								selectedItemText = eventTable.getSelection()[0].getText();
							}
							eventTable.setItemCount(0);
							int i = 0;
							for (SELRecord selRecord : selEntries) {
								// The sensor number byte is masked to 0..255 and used as a string
								// key, e.g. byte -2 becomes "254"; a missing name leaves column 4
								// blank.
								String sensorName = (String) SDRRecord.sensorNumberToSensorName.get(((selRecord.getSensorNumber() & 0x000000FF)) + "");
								TableItem tableItem = new TableItem(eventTable, i++);
								tableItem.setText(0, String.valueOf(selRecord.getRecordID()));
								tableItem.setText(1, "");
								tableItem.setText(2, ByteUtility.fourByteToDate(selRecord.getTimeStamp()));
								// Same unsigned masking for the sensor type before the lookup.
								tableItem.setText(3, GlobalDefine.getSensorType(((int) selRecord.getSensorType() & 0x000000FF)));
								tableItem.setText(4, sensorName == null ? "" : sensorName);
								tableItem.setText(5, ByteUtility.byteToHex((selRecord.getRecordType())));
								// The event direction and event type bytes are OR-ed into one byte
								// and passed with the three event data bytes to build the
								// description.
								tableItem.setText(6, GlobalDefine.getEventType(((byte) (selRecord.getEventDir() | selRecord.getEventType())), selRecord.getSensorType(), selRecord.getEventData1(), selRecord.getEventData2(), selRecord.getEventData3()));

								// set the same TableItem that was selected before
								if (tableItem.getText().equals(selectedItemText)) {
									eventTable.setSelection(tableItem);
								}
							}
							// The total again comes from SELInfo's entry count, which may differ
							// from the number of rows actually added.
							itemNumLabel.setText(String.valueOf(selInfo.getLogEntries()));
							itemNumLabel.getParent().getParent().layout();
							DcmServerView.sortTable(eventTable);
						}
					});
				}
				// Reached only after one of the fill paths completes; the early returns above
				// bypass it.
				progress.subTask(MessageManager.getString("finished"));
				progress.done();
			}
		});
	}

	/**
	 * Reads the device log clock as text, parses it with IPMI.IPMI_DATE_FORMAT and loads the
	 * pickers; it touches widgets, so callers run it on the UI thread. A null reply leaves the
	 * pickers unchanged.
	 */
	private void setDateTime() {
		String selTime = ipmi.getSELTimeWithFormat();
		if (selTime == null) {
			return;
		}
		try {
			Date aDate = IPMI.IPMI_DATE_FORMAT.parse(selTime);
			Calendar aCalendar = Calendar.getInstance();
			aCalendar.setTime(aDate);
			// Calendar.MONTH is zero-based, the same as the DateTime picker, so it is passed
			// through without adjustment.
			date.setDate(aCalendar.get(Calendar.YEAR), aCalendar.get(Calendar.MONTH), aCalendar.get(Calendar.DAY_OF_MONTH));
			time.setTime(aCalendar.get(Calendar.HOUR_OF_DAY), aCalendar.get(Calendar.MINUTE), aCalendar.get(Calendar.SECOND));
		} catch (ParseException e) {
			// An unparseable time resets the pickers to 1970-01-01 00:00:00.
			date.setDate(1970, 0, 1);
			time.setTime(0, 0, 0);
		}
	}

	/**
	 * Must be called before getEvents or any button, since all of them use this field without a
	 * null check.
	 */
	public void setIPMI(IPMI ipmi) {
		this.ipmi = ipmi;
	}
}
