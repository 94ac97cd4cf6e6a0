/*
 * Builds a panel that fetches a server's action log for a chosen date-time range and log type,
 * lists the records in a sortable table and can export them to a CSV file. The constructor lays
 * out a filter row, a save button, the table and a count label. queryLog reads the filter widgets,
 * then runs the fetch inside a progress runnable using the commander given through
 * setDcmCommander, which must be set before any query. The fetched lines are kept in the logs
 * field and parsed into table rows inside a syncExec block, which also restores the earlier
 * selection and enables or disables the save button.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.ActionLogType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.views.DcmServerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Calendar;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DcmLogComposite 
	extends Composite 
{
	/**
	 * Combo choices in display order, ALL first. queryLog maps the chosen text back to the enum by
	 * comparing value() strings, so an entry added here also needs a branch there, or the enum
	 * variable stays null when the record fetch is called.
	 */
	public static final String[] ACTION_LOG_TYPES = { ActionLogType.ALL.value(),
														ActionLogType.EVENT_CHANGE.value(),
														ActionLogType.CONFIGURATION_CHANGE.value(),
														ActionLogType.HIERARCHY_CHANGE.value(),
														ActionLogType.CONTROL_POLICY_CHANGE.value(),
														ActionLogType.EXTERNAL_ACTION_SUCCEEDED.value(),
														ActionLogType.EXTERNAL_ACTION_FAILED.value(),
														ActionLogType.SYSTEM_CHANGE.value(),
														ActionLogType.POLICY_WARNING.value(),
														ActionLogType.EVENT.value(),
														ActionLogType.NOTIFICATION.value() };
	/**
	 * Header order matters because queryLog writes parsed fields by position: 0 time, 1 type, 2
	 * action, 3 information, 4 severity.
	 */
	private final String[]	tableColumns		= { Application.MESSAGES.getString("DcmLogComposite.tableColumns.time"), //$NON-NLS-1$
													Application.MESSAGES.getString("DcmLogComposite.tableColumns.type"), //$NON-NLS-1$
													Application.MESSAGES.getString("DcmLogComposite.tableColumns.action"), //$NON-NLS-1$
													Application.MESSAGES.getString("DcmLogComposite.tableColumns.information"), //$NON-NLS-1$
													Application.MESSAGES.getString("DcmLogComposite.tableColumns.severity") }; //$NON-NLS-1$
	/**
	 * Pixel widths matched to tableColumns by index; the constructor loop indexes both arrays with
	 * the same i, so they must have the same length.
	 */
	private final int[]		tableColumnsWidth	= { 150,150,300,500,100 };
	
	private Combo			typeCombo;
	private Table			logTable;
	private DateTime		startDateTime;
	private DateTime		endDateTime;
	private DateTime		startTime;
	private DateTime		endTime;
	private Label			itemNumLabel;
	private Button			saveButton;
	/**
	 * Raw records from the last query, one comma-separated string per record. The progress
	 * runnable assigns it and the syncExec block reads it; a null result shows the empty-log
	 * dialog.
	 */
	private String[]		logs;
	
	/**
	 * Stays null until setDcmCommander is called; queryLog dereferences it inside the runnable.
	 */
	private DcmCommander	dcmCommander;

	public DcmLogComposite(Composite parent, int style)
	{
		super(parent, style);
		GridLayout gridLayout;
		{
			gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			// Two columns. The filter group and the table each span both columns, while the save
			// button and a blank label share a row, as do the total label and the count label.
			setLayout(gridLayout);
		}
		{
			Group filterGroup = new Group(this, SWT.NONE);
			filterGroup.setText(Application.MESSAGES.getString("DcmLogComposite.filterGroup.text")); //$NON-NLS-1$
			{
				// Eight cells keep all filter controls on one row: start date, start time, "~",
				// end date, end time, type label, type combo and query button.
				GridLayout filterGroupLayout = new GridLayout(8, false);
				filterGroup.setLayout(filterGroupLayout);
			}
			GridData data = new GridData(SWT.CENTER,
											SWT.CENTER,
											true,
											false,
											2,
											1);
			filterGroup.setLayoutData(data);
			{
				startDateTime = new DateTime(filterGroup, SWT.DATE);
				// A CalendarTip is bound to the date widget and shown on each mouse press on it.
				final CalendarTip startCalendarTip = new CalendarTip(startDateTime);
				startCalendarTip.setCoWorkDateTime(startDateTime);
				startDateTime.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseDown(MouseEvent event) 
					{
						startCalendarTip.show(SWT.LEFT);					
					}
				});
			}
			{
				startTime = new DateTime(filterGroup, SWT.TIME);
				startTime.setLayoutData(new GridData());
			}
			{
				Label toLabel = new Label(filterGroup, SWT.NONE);
				
				toLabel.setLayoutData(new GridData());
				toLabel.setText("~"); //$NON-NLS-1$
			}
			{
				endDateTime = new DateTime(filterGroup, SWT.DATE);
				final CalendarTip endCalendarTip = new CalendarTip(endDateTime);
				endCalendarTip.setCoWorkDateTime(endDateTime);
				endDateTime.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseDown(MouseEvent event) 
					{
						endCalendarTip.show(SWT.LEFT);					
					}
				});
			}
			{
				endTime = new DateTime(filterGroup, SWT.TIME);
				endTime.setLayoutData(new GridData());
			}
			{
				Label typeLabel = new Label(filterGroup, SWT.NONE);
				typeLabel.setText(Application.MESSAGES.getString("DcmLogComposite.typeLabel.text")); //$NON-NLS-1$
			}
			{
				typeCombo = new Combo(filterGroup, SWT.READ_ONLY);
				typeCombo.setLayoutData(new GridData(SWT.FILL,
														SWT.CENTER,
														true,
														false));
				typeCombo.setItems(ACTION_LOG_TYPES);
				// Starts on ALL, so a first query is not narrowed by type.
				typeCombo.setText(ActionLogType.ALL.value());
			}
			{
				Button queryButton = new Button(filterGroup, SWT.NONE);
				queryButton.setText(Application.MESSAGES.getString("DcmLogComposite.queryButton.text")); //$NON-NLS-1$
				queryButton.addSelectionListener(new SelectionAdapter()
												{
													@Override
													public void widgetSelected(SelectionEvent e)
													{
														queryLog();
													}
												});
			}
		}
		{
			saveButton = new Button(this, SWT.NONE);
			// Stays disabled until a query leaves at least one row in the table.
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
					fileDialog.setFilterNames(new String[]{Application.MESSAGES.getString("DcmLogComposite.filterName.csv"), Application.MESSAGES.getString("DcmLogComposite.filterName.*")}); //$NON-NLS-1$ //$NON-NLS-2$
					fileDialog.setFilterExtensions(new String[]{"*.csv", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
					String fileName = fileDialog.open();
					if(fileName != null)
					{
						try 
						{
							// With the CSV filter chosen, a name without the extension gets it, so
							// "report" becomes "report.csv". The existence check below then runs
							// on the extended name.
							if(fileDialog.getFilterIndex() == 0 && !fileName.toLowerCase().endsWith(".csv")) //$NON-NLS-1$
								fileName += ".csv"; //$NON-NLS-1$
							File file = new File(fileName);
							if(file.exists())
							{
								// Asks before overwriting an existing file; declining returns
								// without writing anything.
								boolean replace = Application.messageDialog(4, 
																			Application.MESSAGES.getString("DcmLogComposite.question.replaceFile.1") + fileName + Application.MESSAGES.getString("DcmLogComposite.question.replaceFile.2"), //$NON-NLS-1$ //$NON-NLS-2$
																			null);
								if(!replace)
									return;
							}
							// FileOutputStream truncates an existing file, so the export replaces
							// its contents rather than appending.
							PrintStream printStream = new PrintStream(new FileOutputStream(file));
							TableItem[] items = logTable.getItems();
							int columnCount = logTable.getColumnCount();
							String lineText = new String();
							// The header row is fixed English text, while the on-screen column
							// titles come from the message bundle.
							printStream.println("Time,Type,Action,Information,Severity"); //$NON-NLS-1$
							for(int i=0; i<items.length; i++)
							{
								// Every cell is wrapped in double quotes so that commas inside the
								// information text stay in one CSV field.
								lineText = "\"" + items[i].getText(0) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
								for(int j=1; j<columnCount; j++)
								{
									lineText += ",\"" + items[i].getText(j) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
								}
								printStream.println(lineText);
							}
							printStream.close();
						} 
						catch (FileNotFoundException ex) 
						{
							Application.handleException(null, ex);
						}
					}
				}
			});
			saveButton.setText(Application.MESSAGES.getString("DcmLogComposite.saveButton.text")); //$NON-NLS-1$
		}		
		// Empty filler for the second cell of the save-button row, so the table starts on a fresh
		// row.
		new Label(this, SWT.NONE);
		{
			logTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
			logTable.setLinesVisible(true);
			logTable.setHeaderVisible(true);
			logTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			for(int i=0; i<tableColumns.length; i++)
			{
				TableColumn tableColumn = new TableColumn(logTable, SWT.NULL);
				tableColumn.setText(tableColumns[i]);
				tableColumn.setWidth(tableColumnsWidth[i]);
				// Every column gets the same shared sort listener from DcmServerView, so clicking
				// a header sorts the table by that column.
				tableColumn.addListener(SWT.Selection,
										DcmServerView.getSortListener(logTable));
			}
			logTable.setSortDirection(SWT.UP);
		}
		{
			Label totalLabel = new Label(this, SWT.NONE);
			totalLabel.setLayoutData(new GridData());
			totalLabel.setText(Application.MESSAGES.getString("DcmLogComposite.totalLabel.text")); //$NON-NLS-1$
			
			itemNumLabel = new Label(this, SWT.NONE);
			itemNumLabel.setLayoutData(new GridData());
		}
	}
	
	@Override
	protected void checkSubclass() 
	{
	}
	
	/**
	 * Reads every filter widget first and copies the values into final locals that the anonymous
	 * runnable captures. It then hands the fetch to Application.progressHandleException and
	 * rebuilds the table in a syncExec block.
	 */
	private void queryLog()
	{
		final String type = typeCombo.getText();
		final Calendar startDate = Calendar.getInstance();
		final Calendar endDate = Calendar.getInstance();
		// DateTime.getMonth is zero-based, like Calendar's month field, so it is passed through
		// unchanged. Calendar.set leaves milliseconds at the value from getInstance.
		startDate.set(startDateTime.getYear(), 
						startDateTime.getMonth(), 
						startDateTime.getDay(), 
						startTime.getHours(), 
						startTime.getMinutes(), 
						startTime.getSeconds());
		endDate.set(endDateTime.getYear(), 
						endDateTime.getMonth(), 
						endDateTime.getDay(), 
						endTime.getHours(), 
						endTime.getMinutes(), 
						endTime.getSeconds());
		Application.progressHandleException(new IRunnableWithProgress()
																		{
																			public void run(IProgressMonitor progress) throws InvocationTargetException,
																																InterruptedException
																			{
																				progress.beginTask(Application.MESSAGES.getString("DcmLogComposite.progressMonitor.getLog"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
																				// Turns the combo text back into an enum constant;
																				// text that matches no branch leaves the variable
																				// null.
																				ActionLogType actionLogType = null;
																				if(type.equals(ActionLogType.ALL.value()))
																					actionLogType = ActionLogType.ALL;
																				else if(type.equals(ActionLogType.CONFIGURATION_CHANGE.value()))
																					actionLogType = ActionLogType.CONFIGURATION_CHANGE;
																				else if(type.equals(ActionLogType.CONTROL_POLICY_CHANGE.value()))
																					actionLogType = ActionLogType.CONTROL_POLICY_CHANGE;
																				else if(type.equals(ActionLogType.EVENT.value()))
																					actionLogType = ActionLogType.EVENT;
																				else if(type.equals(ActionLogType.EVENT_CHANGE.value()))
																					actionLogType = ActionLogType.EVENT_CHANGE;
																				else if(type.equals(ActionLogType.EXTERNAL_ACTION_FAILED.value()))
																					actionLogType = ActionLogType.EXTERNAL_ACTION_FAILED;
																				else if(type.equals(ActionLogType.EXTERNAL_ACTION_SUCCEEDED.value()))
																					actionLogType = ActionLogType.EXTERNAL_ACTION_SUCCEEDED;
																				else if(type.equals(ActionLogType.HIERARCHY_CHANGE.value()))
																					actionLogType = ActionLogType.HIERARCHY_CHANGE;
																				else if(type.equals(ActionLogType.POLICY_WARNING.value()))
																					actionLogType = ActionLogType.POLICY_WARNING;
																				else if(type.equals(ActionLogType.SYSTEM_CHANGE.value()))
																					actionLogType = ActionLogType.SYSTEM_CHANGE;
																				else if(type.equals(ActionLogType.NOTIFICATION.value()))
																					actionLogType = ActionLogType.NOTIFICATION;
																				// Before the blocking call, the commander's wait
																				// object gets this progress monitor and a null
																				// control.
																				NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm)dcmCommander.getGuiWaitDcm();
																				nMViewWaitDcm.setControl(null);
																				nMViewWaitDcm.setProgress(progress);
																				// The result goes into the field rather than a local
																				// so the syncExec Runnable below can read it.
																				logs = dcmCommander.getActionLogRecords(actionLogType,
																														startDate, 
																														endDate,
																														false);
																				// syncExec runs the block on the display thread and
																				// waits for it to finish, so the finished subtask
																				// and done() are reported only after the table has
																				// been rebuilt.
																				getDisplay().syncExec(new Runnable() 
																										{
																											public void run()
																											{
																												int columnCount = logTable.getColumnCount();
																												// Snapshots the selected row's texts before the
																												// table is cleared, so the same row can be selected
																												// again after refilling. With no selection, every
																												// entry stays null, and since getText returns a
																												// string, no new row matches.
																												String[] selectedItemTexts = new String[columnCount];
																												if(logTable.getSelectionCount() != 0)
																												{
																													for(int i=0; i<columnCount; i++)
																													{
																														selectedItemTexts[i] = logTable.getSelection()[0].getText(i);
																													}
																												}
																												// Clears the old rows before refilling.
																												logTable.setItemCount(0);
																												// No records: the count is blanked and a dialog is
																												// shown. The save button keeps whatever state the
																												// previous query left.
																												if(logs == null)
																												{
																													itemNumLabel.setText(""); //$NON-NLS-1$
																													Application.messageDialog(3, Application.MESSAGES.getString("DcmLogComposite.confirm.logEnpty"), null); //$NON-NLS-1$
																													return;
																												}
																												for(int i=0; i<logs.length; i++)
																												{
																													// Splitting with a limit of 4 keeps commas after the
																													// third one inside the information field, so
																													// "a,b,c,d,e" gives [a, b, c, "d,e"].
																													String[] logSplit = logs[i].split(",", 4); //$NON-NLS-1$
																													// The action field is split once at ": ". For "X:
																													// Y", the row is skipped when
																													// Application.isFilterPredefinedEvent accepts "Y";
																													// an action without ": " is always shown.
																													String[] fileterPredefinedEvent = logSplit[2].split(": ", 2);
																													if(!(fileterPredefinedEvent.length==2 
																															&& Application.isFilterPredefinedEvent(fileterPredefinedEvent[1])))
																													{
																														TableItem tableItem = new TableItem(logTable, i);
																														for(int j=0; j< logSplit.length; j++)
																														{
																															// For EVENT rows, the information text is cut at ",
																															// Time:", and the part before it fills column 3.
																															// Column 4 takes the text after "Severity: " up to
																															// the next ";", so "Info, Time: T Severity: High; x"
																															// yields "Info" and "High". Column 0 is reformatted
																															// through DcmEventHandler.changeDateFormat, and a
																															// ParseException there ends the whole refill after
																															// reporting it.
																															if((j == 3)&&logSplit[1].equals("EVENT")){ //$NON-NLS-1$
																																String tempSplit[] = logSplit[j].split(", Time:"); //$NON-NLS-1$
																																tableItem.setText(j, tempSplit[0]);
																																tableItem.setText(j+1, tempSplit[1].split("Severity: ")[1].split(";")[0]); //$NON-NLS-1$ //$NON-NLS-2$
																															}
																															else if(j == 0)
																																{ try { tableItem.setText(j, DcmEventHandler.changeDateFormat(logSplit[j])); }
																																	catch(ParseException e){ Application.handleException(null, e); return; } }
																															else
																																tableItem.setText(j, logSplit[j]);
																														}
																														// Selects the new row only when all its columns
																														// equal the snapshot taken before clearing.
																														boolean isSelected = true;																								
																														for(int j=0; j<columnCount; j++)
																														{
																															if(!tableItem.getText(j).equals(selectedItemTexts[j]))
																															{
																																isSelected = false;
																																break;
																															}
																														}
																														if(isSelected)
																														{
																															logTable.setSelection(tableItem);
																														}
																													}
																												}
																												// The count is taken after predefined events have
																												// been filtered out, so it can be lower than
																												// logs.length. Saving is allowed only when at least
																												// one row remains.
																												int itemCount = logTable.getItemCount();
																												if(itemCount > 0)
																													saveButton.setEnabled(true);
																												else
																													saveButton.setEnabled(false);
																												itemNumLabel.setText(String.valueOf(itemCount));
																												// Packs the label so its width fits the new number
																												// of digits.
																												itemNumLabel.pack();
																											}
																										});
																				progress.subTask(Application.MESSAGES.getString("common.finished")); //$NON-NLS-1$
																				progress.done();
																			}
																		});
	}
	
	/**
	 * Must be called before the query button is used, because queryLog reads this field inside its
	 * runnable.
	 */
	public void setDcmCommander(DcmCommander dcmCommander)
	{
		this.dcmCommander = dcmCommander;
	}
}
