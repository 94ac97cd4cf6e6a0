/*
 * Shows the maintenance event log in a sortable table, with buttons to fetch, export to CSV and
 * clear, plus a total count. getEvents reads entries through ipmi.getMEL and uses getMELX12Before
 * rows when that returns null, turning both into maps with the same keys. It then rebuilds the
 * table on the UI thread and keeps the selected row by its Id. The list field melList is written
 * by the background task and read by the UI runnable. setIPMI must be called before any button or
 * getEvents is used.
 */
package com.velvera.ipmi.composites;

import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class IPMIMaintenanceEventLogComposite extends Composite {
	
	/**
	 * Column order must match the setText indexes in getEvents and the fixed CSV header; widths
	 * pair with these by index, so both arrays hold seven entries.
	 */
	private final String[] tableColumns = new String[] {
			MessageManager.getString("id"), MessageManager.getString("severity"), 
			MessageManager.getString("timestamp"), MessageManager.getString("interface"), 
			MessageManager.getString("user"), MessageManager.getString("source"),
			MessageManager.getString("description") };
	private final int[] tableColumnsWidth = new int[] {
			60, 60, 120, 60, 120, 150, 600 };
	
	private Table eventTable;
	
	private Label itemNumLabel;
	
	/**
	 * Latest fetched entries, each a map keyed by "Id", "Severity", "Created",
	 * "Oem/Velvera/Interface", "Oem/Velvera/User", "Oem/Velvera/Source" and "Description" or
	 * "Message".
	 */
	private List<HashMap<String, String>> melList;
	private IPMI ipmi;
	
	public IPMIMaintenanceEventLogComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		Composite infoRightComposite = new Composite(this, SWT.NONE);
		// Three equal-width columns hold the get, export and clear buttons in creation order.
		infoRightComposite.setLayout(new GridLayout(3, true));
		infoRightComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
		
		Button getButton = new Button(infoRightComposite, SWT.NONE);
		getButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		getButton.setText(MessageManager.getString("get"));
		getButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				getEvents();
			}
		});
		
		Button exportButton = new Button(infoRightComposite, SWT.NONE);
		exportButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		exportButton.setText(MessageManager.getString("export"));
		exportButton.addSelectionListener(new SelectionAdapter() {
			@Override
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
				if (fileName != null) {
					try {
						// The ".csv" suffix is added only when the first filter is chosen and the
						// name lacks it in any case: "log" becomes "log.csv", while "LOG.CSV"
						// stays as is; with the other filter the name is kept as typed.
						if (fileDialog.getFilterIndex() == 0 && !(fileName.toLowerCase().endsWith(".csv"))) {
							fileName += ".csv";
						}
						
						// check if file exists
						File file = new File(fileName);
						if (file.exists()) {
							// A false answer from the confirmation dialog abandons the export
							// before the file is opened, so the existing file is left untouched.
							boolean respond = Application.messageDialog(4, 
									String.format(MessageManager.getString("replaceFile.areYouSure"), fileName), null);
							if (!respond) {
								return;
							}					
						}
						
						// save information to file
						PrintStream printStream = new PrintStream(new FileOutputStream(file));
			
						// Exports the rows as currently shown, in the table's current sort order,
						// rather than re-reading melList.
						TableItem[] tableItems = eventTable.getItems();
						int columnCount = eventTable.getColumnCount();
						String line = new String();
			
						// First line is header
						printStream.println("ID,Severity,Timestamp,Interface,User,Source,Description");
			
						// Write the body of Table to file
						for (int i = 0; i < tableItems.length; i++) {
							// Each cell is wrapped in double quotes and joined by commas, so a row
							// with Id 5 and severity "" begins "5","".
							line = "\"" + tableItems[i].getText(0) + "\"";
							for (int j = 1; j < columnCount; j++) {
								line += ",\"" + tableItems[i].getText(j) + "\"";
							}
							printStream.println(line);
						}
						printStream.close();
					} catch (FileNotFoundException e1) {
						Application.handleException(null, e1);
					}
				}	
				
			}
		});
		
		Button clearButton = new Button(infoRightComposite, SWT.NONE);
		clearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		clearButton.setText(MessageManager.getString("clear"));
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Reloads after clearing so the table and count show the emptied log.
				ipmi.clearMEL();
				getEvents();
			}
		});
		
		eventTable = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		eventTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent arg0) {
				TableItem[] selectedItems = eventTable.getSelection();
				if (selectedItems.length == 0) return;
			}
		});
		eventTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		eventTable.setLinesVisible(true);
		eventTable.setHeaderVisible(true);
		eventTable.setFocus();
		eventTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
			}
		});
	
		for(int i = 0; i < tableColumns.length; i++) { 
			TableColumn tableColumn = new TableColumn(eventTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			// Every header shares the sort listener from DcmServerView, which sorts on the clicked
			// column.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(eventTable));
		}
		// Starts sorted on Id ascending; sortTable at the end of getEvents reapplies whichever
		// column is set.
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
		
	}
	
	public void getEvents() {
		
	    Application.progressHandleException(new IRunnableWithProgress()
	    {
	    	@Override
	    	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	    	{
	    		monitor.beginTask(MessageManager.getString("IPMIMaintenanceEventLogComposite.progress.getEventLogs"), IProgressMonitor.UNKNOWN);
	    	
	    		try {
	    			// On a getMEL exception the error is logged and the task returns, leaving the
	    			// table and count as they were.
	    			melList = ipmi.getMEL();
	    		} catch (Exception e) {
	    			Application.logException(e);
	    			return;
	    		}
	    		
	    		// Older firmware: build the entries from the raw log rows
	    		if (melList == null) {
	    			try {
		    			// Row positions 0 to 5 map to Id, Created, Interface, User, Source and
		    			// Description; later positions are ignored and each value is cast to
		    			// String. For example, {"7", t, "LAN", "admin", "BMC", "Power on"} becomes
		    			// a map with Id "7" and Description "Power on".
		    			ArrayList<Object[]> entrylist = ipmi.getMELX12Before();
		    			melList = new ArrayList<HashMap<String,String>>();
		    			if (entrylist.size() > 0) {
			    			for (int i = 0; i < entrylist.size(); i++) {
			    				HashMap<String, String> entry = new HashMap<String, String>();
			    				for (int j = 0; j < entrylist.get(i).length; j++) {
			    					String value = (String) entrylist.get(i)[j];
			    					if (j == 0) entry.put("Id", value);
			    					else if (j == 1) entry.put("Created", value);
			    					else if (j == 2) entry.put("Oem/Velvera/Interface", value);
			    					else if (j == 3) entry.put("Oem/Velvera/User", value);
			    					else if (j == 4) entry.put("Oem/Velvera/Source", value);
			    					else if (j == 5) entry.put("Description", value);
			    				}
			    				// A zero-length row yields an empty map and is dropped; kept rows
			    				// get an empty Severity because the raw rows carry none.
			    				if (entry.size() > 0) {
			    					entry.put("Severity", "");
			    					melList.add(entry);
			    				}
			    			}
			    		}
	    			} catch (Exception e) {
		    			Application.logException(e);
		    			return;
		    		}
	    		}
	    		
	    		// An empty log clears every row and shows a count of 0, then returns before the
	    		// non-empty branch runs.
	    		if (melList.size() == 0) {
					Display.getDefault().syncExec(new Runnable() {
						
						@Override
						public void run() {
							eventTable.setItemCount(0);
							itemNumLabel.setText("0");
						}
					});
					return;
	    		} else {
	    	    	Display.getDefault().syncExec(new Runnable() {
	    				@Override
	    				public void run() {

	    					// Get the selection of table.
	    					String selectedId = "";
	    					if (eventTable.getSelectionCount() != 0) {
	    						selectedId = eventTable.getSelection()[0].getText();
	    					}
	    					
	        				// Setting the item count to zero disposes every old row before the new
	        				// ones are added.
	        				eventTable.setItemCount(0);	
	    	    			for (int i = 0; i < melList.size(); i++) {
	    	    				TableItem tableItem = new TableItem(eventTable, i);
	    	    				tableItem.setText(0, melList.get(i).get("Id"));
	    	    				tableItem.setText(1, melList.get(i).get("Severity"));
	    	    				tableItem.setText(2, Application.melDatetimeFormat(melList.get(i).get("Created")).replace(" null", ""));
	    	    				tableItem.setText(3, melList.get(i).get("Oem/Velvera/Interface"));
	    	    				tableItem.setText(4, melList.get(i).get("Oem/Velvera/User"));
	    	    				tableItem.setText(5, melList.get(i).get("Oem/Velvera/Source"));
	    	    				// "Message" is preferred over "Description" when an entry has
	    	    				// both; fallback entries only ever have "Description".
	    	    				tableItem.setText(6, (melList.get(i).get("Message") != null) ? 
	    	    						melList.get(i).get("Message") : melList.get(i).get("Description"));
	    	    				// getText() with no index returns column 0, so this compares Ids.
	    	    				if (tableItem.getText().equals(selectedId)) {
									eventTable.setSelection(tableItem);
								}
	    	    			}
	    	    			itemNumLabel.setText(String.valueOf(melList.size()));
	    	    			
	    	    			// Lays out the grandparent so the count label is resized for numbers
	    	    			// with more digits.
	    	    			itemNumLabel.getParent().getParent().layout();
	        				
	        				// sort the table
	        				DcmServerView.sortTable(eventTable);
	    				}
	    			});
	    		}
	    		// Reached only after the non-empty branch; the earlier returns skip both calls.
	    		monitor.subTask(MessageManager.getString("finished"));
	    		monitor.done();
	    	}
	    });
	}
	
	public void setIPMI(IPMI ipmi) {
		this.ipmi = ipmi;
	}
	
	
}
