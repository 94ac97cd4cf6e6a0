/*
 * Shows a server's IPMI system event log in an SWT panel, with summary labels, a table of log
 * entries, buttons to fetch, export to CSV and clear the log, and controls to read and set the
 * log's clock. setIPMI must be called before any button is used, because every handler calls
 * methods on the ipmi field. getEvents reads the sensor data repository records first and then the
 * event log entries. Each table row looks up its sensor name in the static
 * SDRRecord.sensorNumberToSensorName map. Widget updates are run on the UI thread through
 * Display.syncExec.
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

public class IPMIEventLogComposite extends Composite {
	/**
	 * Column headers in display order. Their order must match the setText indices 0 to 5 in
	 * getEvents. The constructor loop indexes this array and tableColumnsWidth with the same
	 * counter, so both arrays must keep the same length.
	 */
	private final String tableColumns[] = {
			MessageManager.getString("IPMIEventLogComposite.tableColumn.id"),
			MessageManager.getString("IPMIEventLogComposite.tableColumn.timestamp"),
			MessageManager.getString("IPMIEventLogComposite.tableColumn.sensorType"),
			MessageManager.getString("IPMIEventLogComposite.tableColumn.sensor"),
			MessageManager.getString("IPMIEventLogComposite.tableColumn.type"),
			MessageManager.getString("IPMIEventLogComposite.tableColumn.eventType")
	};
	/**
	 * Initial column widths in pixels, one for each header at the same index.
	 */
	private final int tableColumnsWidth[] = {
			60,
			120,
			80,
			60,
			80,
			300
	};
	
	private Label selVerLabel;
	private Label freeSpaceLabel;
	private Label mostRecentAdditionTimeStampLabel;
	private Label mostRecentEraseTimeStampLabel;
	private Table eventTable;
	private Label itemNumLabel;
	private DateTime date;
	private DateTime time;
	
	/**
	 * Stays null until setIPMI is called, and the button handlers and getEvents dereference it
	 * without a check.
	 */
	private IPMI ipmi;
	
    public IPMIEventLogComposite(Composite parent, int style) {
		super(parent, style);
		
		//set composite layout
		setLayout(new GridLayout(2, false));
		
		//top composite (info composite)
		Composite infoLeftComposite = new Composite(this, SWT.NONE);
		infoLeftComposite.setLayout(new GridLayout(2, false));
		Composite infoRightComposite = new Composite(this, SWT.NONE);
		// Three equal-width columns hold the get, export and clear buttons side by side.
		infoRightComposite.setLayout(new GridLayout(3, true));
		infoRightComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));
		
		//sel version
		Label selVerDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		selVerDescriptionLabel.setText(MessageManager.getString("IPMIEventLogComposite.selVerDescriptionLabel"));
		selVerLabel = new Label(infoLeftComposite, SWT.NONE);
		selVerLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true ,true));
		
		//free space left in sel
		Label freeSpaceDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		freeSpaceDescriptionLabel.setText(MessageManager.getString("IPMIEventLogComposite.freeSpaceDescriptionLabel"));
		freeSpaceLabel = new Label(infoLeftComposite, SWT.NONE);
		
		//the most recent addition timestamp
		Label mostRecentAdditionTimeStampDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		mostRecentAdditionTimeStampDescriptionLabel.setText(MessageManager.getString("IPMIEventLogComposite.mostRecentAdditionTimeStampDescriptionLabel"));
		mostRecentAdditionTimeStampLabel = new Label(infoLeftComposite, SWT.NONE);
		
		//the most recent erase timestamp
		Label mostRecentEraseTimeStampDescriptionLabel = new Label(infoLeftComposite, SWT.NONE);
		mostRecentEraseTimeStampDescriptionLabel.setText(MessageManager.getString("IPMIEventLogComposite.mostRecentEraseTimeStampDescriptionLabel"));
		mostRecentEraseTimeStampLabel = new Label(infoLeftComposite, SWT.NONE);
		
		//get button
		Button getButton = new Button(infoRightComposite, SWT.NONE);
		getButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		getButton.setText(MessageManager.getString("IPMIEventLogComposite.getButton"));
		getButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getEvents();
			}
		});
		
		//export button
		Button exportButton = new Button(infoRightComposite, SWT.NONE);
		exportButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		exportButton.setText(MessageManager.getString("IPMIEventLogComposite.exportButton"));
		exportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				fileDialog.setFilterNames(new String[] {
						MessageManager.getString("fileDialog.filterName.cvs"),
						MessageManager.getString("fileDialog.filterName.*")
				});
				fileDialog.setFilterExtensions(new String[] {
						MessageManager.getString("fileDialog.filterExtension.cvs"),
						MessageManager.getString("fileDialog.filterExtension.*")
				});
				String fileName = fileDialog.open();
				if (fileName == null)
					return;
				try {
					// The extension is added only when the first filter is chosen and the name
					// lacks it in any case, so "LOG.CSV" is kept as it is.
					if (fileDialog.getFilterIndex() == 0 && !fileName.toLowerCase().endsWith(".csv"))
						fileName += ".csv";
					File file = new File(fileName);
					if (file.exists()) {
						boolean replace = Application.messageDialog(SWT.ICON_QUESTION, String.format(MessageManager.getString("IPMIEventLogComposite.replaceFile.areYouSure"), fileName), null);
						if (replace == false)
							return;
					}
					PrintStream printStream = new PrintStream(new FileOutputStream(file));
					TableItem tableItems[] = eventTable.getItems();
					int tableColumnsNum = eventTable.getColumnCount();
					// Each row is written with every cell wrapped in double quotes and separated
					// by commas. For example, a row with ID 12 starts as "12","…". Cell text is
					// written as it stands.
					String line = new String();
					
					//print header
					printStream.println("ID,Timestamp,Sensor Type,Sensor,Type,Event Type");
					
					//print the contents
					for (int i = 0; i < tableItems.length; i ++) {
						line = "\"" + tableItems[i].getText(0) + "\"";
						// The column count is read from the table at run time, starting after
						// column 0, which opened the line without a leading comma.
						for (int j = 1; j < tableColumnsNum; j ++)
							line += (",\"" + tableItems[i].getText(j) + "\"");
						printStream.println(line);
					}
					
					printStream.close();
				}
				catch (FileNotFoundException fileNotFoundException) {
					Application.handleException(null, fileNotFoundException);
				}
			}
		});
		
		//clear button
		Button clearButton = new Button(infoRightComposite, SWT.NONE);
		clearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		clearButton.setText(MessageManager.getString("IPMIEventLogComposite.clearButton"));
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reloads right after clearing, so the labels and the table reflect the emptied
				// log.
				ipmi.clearSEL();
				getEvents();
			}
		});
		
		//center composite (table composite)
		eventTable = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		eventTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				TableItem tableItems[] = eventTable.getSelection();
				if (tableItems.length == 0)
					return;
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
		
		// Every column gets the sort listener from DcmServerView, so clicking any header sorts by
		// that column.
		for (int i = 0; i < tableColumns.length; i ++) {
			TableColumn tableColumn = new TableColumn(eventTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(eventTable));
		}
		// The table starts sorted on the ID column in ascending order.
		eventTable.setSortColumn(eventTable.getColumn(0));
		eventTable.setSortDirection(SWT.UP);
				
		//bottom composite (total composite and sel timestamp composite)
		Composite bottomComposite = new Composite(this, SWT.NONE);
		bottomComposite.setLayout(new GridLayout(2, false));
		bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 0));
		
		Composite totalComposite = new Composite(bottomComposite, SWT.NONE);
		totalComposite.setLayout(new GridLayout(2, false));
		totalComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		
		//total item number
		Label totalLabel = new Label(totalComposite, SWT.NONE);
		totalLabel.setText(MessageManager.getString("IPMIEventLogComposite.totalLabel"));
		itemNumLabel = new Label(totalComposite, SWT.NONE);
		
		//sel timestamp
		Composite selTimeStampComposite = new Composite(bottomComposite, SWT.NONE);
		// Five columns hold, in order, the description label, the date control, the time control,
		// and the refresh and set buttons.
		selTimeStampComposite.setLayout(new GridLayout(5, false));
		selTimeStampComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		Label selTimeStampDescriptionLabel = new Label(selTimeStampComposite, SWT.NONE);
		selTimeStampDescriptionLabel.setText(MessageManager.getString("IPMIEventLogComposite.selTimeStampDescriptionLabel"));
		date = new DateTime(selTimeStampComposite, SWT.DATE);
		time = new DateTime(selTimeStampComposite, SWT.TIME);
		Button refreshTimeStampButton = new Button(selTimeStampComposite, SWT.NONE);
		refreshTimeStampButton.setText(MessageManager.getString("IPMIEventLogComposite.refreshTimeStampButton"));
		refreshTimeStampButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDateTime();
			}
		});
		Button setTimeStampButton = new Button(selTimeStampComposite, SWT.NONE);
		setTimeStampButton.setText(MessageManager.getString("IPMIEventLogComposite.setTimeStampButton"));
		setTimeStampButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// SWT DateTime months are 0-based, so 1 is added before sending. For example,
					// March is read as 2 and sent as 3. A ParseException is only logged, and the
					// controls keep their values.
					ipmi.setSELTime(date.getYear(), date.getMonth() + 1, date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
				}
				catch (ParseException parseException) {
					Application.logException(parseException);
				}
			}
		});
	}
	
	/**
	 * Runs the whole fetch inside a progress runnable handed to
	 * Application.progressHandleException. Each early return leaves the table and labels as they
	 * were.
	 */
	public void getEvents() {
		Application.progressHandleException(new IRunnableWithProgress(){
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(MessageManager.getString("IPMIEventLogComposite.progress.getEventLogs"), IProgressMonitor.UNKNOWN);
				SDRInfo sdrInfo = ipmi.getSDRInfo();
				if (sdrInfo == null)
					return;
				try {
					// Asks for as many repository records as the repository info reports. Any
					// failure is logged and stops the fetch before the event log is read.
					ipmi.getSDRs(sdrInfo.getRecordCount());
				}
				catch (Exception e) {
					Application.logException(e);
					return;
				}
				
				final SELInfo selInfo = ipmi.getSELInfo();
				if (selInfo == null)
					return;
				// Requests as many log entries as the log info reports.
				final ArrayList<SELRecord> selEntries = ipmi.getSELs(selInfo.getLogEntries());
				
				//check whether it has the data to display
				if (selEntries.size() == 0) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							eventTable.setItemCount(0);
							selVerLabel.setText(selInfo.getSELVersionString());
							freeSpaceLabel.setText(String.valueOf(selInfo.getFreeSpace()) + " " + MessageManager.getString("bytes"));
							mostRecentAdditionTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentAdditionTimeStamp()));
							mostRecentEraseTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentEraseTimeStamp()));
							// The label's parent is the left info composite, whose parent is this
							// panel. Laying out the panel lets the row resize to fit the new label
							// texts.
							selVerLabel.getParent().getParent().layout();
							itemNumLabel.setText(String.valueOf(selInfo.getLogEntries()));
							// The label's parent is totalComposite, whose parent is
							// bottomComposite, so the bottom row is laid out again.
							itemNumLabel.getParent().getParent().layout();
						}
					});
					return;
				}
				
				//update the GUI
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						//set the SEL info
						selVerLabel.setText(selInfo.getSELVersionString());
						freeSpaceLabel.setText(String.valueOf(selInfo.getFreeSpace()) + " " + MessageManager.getString("bytes"));
						mostRecentAdditionTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentAdditionTimeStamp()));
						mostRecentEraseTimeStampLabel.setText(ByteUtility.fourByteToDate(selInfo.getMostRecentEraseTimeStamp()));
						selVerLabel.getParent().getParent().layout();
						
						//set the date and time
						setDateTime();
						
						//preserve the selection
						String selectionItemID = "";
						if (eventTable.getSelectionCount() != 0)
							selectionItemID = eventTable.getSelection()[0].getText();
						
						//set the table items
						eventTable.setItemCount(0);
						int counter = 0;
						for (SELRecord selRecord : selEntries) {
							// Masking with 0xFF keeps the key within 0 to 255, so a sensor number
							// stored as byte -1 looks up "255". A missing name becomes an empty
							// cell.
							String sensorName = SDRRecord.sensorNumberToSensorName.get(String.valueOf(selRecord.getSensorNumber() & 0xFF));
							// Inserting at the running counter appends rows in the order the log
							// returned them.
							TableItem tableItem = new TableItem(eventTable, counter ++);
							tableItem.setText(0, String.valueOf(selRecord.getRecordID()));
							tableItem.setText(1, ByteUtility.fourByteToDate(selRecord.getTimeStamp()));
							tableItem.setText(2, GlobalDefine.getSensorType(selRecord.getSensorType() & 0xFF));
							tableItem.setText(3, (sensorName == null) ? "" : sensorName);
							tableItem.setText(4, ByteUtility.byteToHex(selRecord.getRecordType()));
							// The event direction and event type are combined into one byte with
							// OR. That byte is passed along with the sensor type and the three
							// event data bytes so that GlobalDefine can produce the description.
							tableItem.setText(5, GlobalDefine.getEventType((byte)(selRecord.getEventDir() | selRecord.getEventType()), selRecord.getSensorType(), selRecord.getEventData1(), selRecord.getEventData2(),selRecord.getEventData3()));
							// Only the row whose ID matches the remembered one is reselected. If
							// that entry is gone, nothing stays selected.
							if (tableItem.getText().equals(selectionItemID))
								eventTable.setSelection(tableItem);
						}
						
						//set the item number
						itemNumLabel.setText(String.valueOf(selInfo.getLogEntries()));
						itemNumLabel.getParent().getParent().layout();
						
						// Re-sorts so the new rows follow the table's sort column and direction.
						DcmServerView.sortTable(eventTable);
					}
				});
				
				progress.subTask(MessageManager.getString("finished"));
				progress.done();
			}
		});
	}
	
	/**
	 * Reads the log clock as formatted text and parses it with IPMI.IPMI_DATE_FORMAT into the date
	 * and time controls. Calendar and SWT both count months from 0, so the month is passed through
	 * unchanged. A null reply leaves the controls untouched, while text that fails to parse resets
	 * them to 1970-01-01 00:00:00.
	 */
	private void setDateTime() {
		String selTime = ipmi.getSELTimeWithFormat();
		if (selTime == null)
			return;
		try {
			Date tempDate = IPMI.IPMI_DATE_FORMAT.parse(selTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(tempDate);
			date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		}
		catch (ParseException parseException) {
			date.setDate(1970, 0, 1);
			time.setTime(0, 0, 0);
		}
	}
	
	/**
	 * Must be called before getEvents or any button, since they all use this connection.
	 */
	public void setIPMI(IPMI ipmi) {
		this.ipmi = ipmi;
	}
}
