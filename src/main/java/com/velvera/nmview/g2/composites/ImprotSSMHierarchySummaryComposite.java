/*
 * Shows a table of configuration entries that could not be added, each with a reason and an IP
 * address, and can export that table as a quoted CSV file. setSSMCFG stores the list and calls
 * getDevices. getDevices refills the table, either directly or inside a progress runnable passed
 * to Application.progressHandleException. showCannotAddDevices does all widget work through
 * Display.getDefault().syncExec, so it can run on whichever thread runs that runnable. Each refill
 * keeps the selected row by its reason text and re-sorts the table with DcmServerView.sortTable.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;
import com.velvera.nmview.SSMCFG;
import com.velvera.nmview.views.DcmServerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ImprotSSMHierarchySummaryComposite extends Composite
{

	/**
	 * Column headers, matched by index with deviceTableColumnsWidth; column 0 holds the reason and
	 * column 1 the IP, the order showCannotAddDevices fills them in.
	 */
	private final String[] deviceTableColumns = {
		Application.MESSAGES.getString("common.reason"),
		Application.MESSAGES.getString("common.ip"),};
	/**
	 * Pixel widths for the headers above; both arrays must keep the same length because the
	 * constructor loop indexes both by the headers' length.
	 */
	private final int[] deviceTableColumnsWidth = {
		700,
		100,};

	private Table cannotAddTable;

	/**
	 * When false, the next getDevices refills the table without a progress monitor and then sets
	 * this back to true.
	 */
	private boolean showProgress = true;


	/**
	 * Set by setSSMCFG; a null or empty list leaves the table empty after a refill.
	 */
	private List<SSMCFG> ssmcfgList;


	public ImprotSSMHierarchySummaryComposite(Composite parent, int style)
	{
		super(parent, style);
		this.setLayout(new GridLayout());

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		Group cannotAddGroup = new Group(composite, SWT.NONE);
		cannotAddGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The group's grid has seven columns, and the table below spans all seven.
		cannotAddGroup.setLayout(new GridLayout(7, false));
		cannotAddGroup.setText(Application.MESSAGES.getString("ImprotSSMHierarchySummaryComposite.cannotAdd.text"));

		cannotAddTable = new Table(cannotAddGroup, SWT.BORDER | SWT.FULL_SELECTION);
		cannotAddTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		cannotAddTable.setLinesVisible(true);
		cannotAddTable.setHeaderVisible(true);
		cannotAddTable.setFocus();

		for (int i= 0; i < deviceTableColumns.length; i++)
		{
			TableColumn tableColumn = new TableColumn(cannotAddTable, SWT.NONE);
			tableColumn.setText(deviceTableColumns[i]);
			tableColumn.setWidth(deviceTableColumnsWidth[i]);
			// Every header shares DcmServerView's sort listener for this table.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(cannotAddTable));
		}
		// Starts sorted ascending on the reason column, which sortTable then applies after each
		// refill.
		cannotAddTable.setSortColumn(cannotAddTable.getColumn(0));
		cannotAddTable.setSortDirection(SWT.UP);

	}

	/**
	 * Asks for a target file, confirms before replacing an existing one, then writes a fixed
	 * "Reason,IP" header and one line per row in the table's current order. Cancelling the dialog
	 * or declining the replace writes nothing; a file that cannot be opened is reported through
	 * Application.handleException.
	 */
	public void exportAsCVS()
	{
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);

		fileDialog.setFilterNames(new String[]{
			MessageManager.getString("fileDialog.filterName.cvs"),
			MessageManager.getString("fileDialog.filterName.*")
		});
		fileDialog.setFilterExtensions(new String[]{
			MessageManager.getString("fileDialog.filterExtension.cvs"),
			MessageManager.getString("fileDialog.filterExtension.*")
		});

		// A null result means the user cancelled the dialog.
		String fileName = fileDialog.open();
		if (fileName != null)
		{
			try
			{
				// Appends ".csv" only when the first filter is selected and the name lacks that
				// ending in any case. For example, "report" becomes "report.csv" and "Report.CSV"
				// is kept as is. With the all-files filter the name is never changed.
				fileName = fileName.toLowerCase().endsWith(".csv") || fileDialog.getFilterIndex() != 0 ? fileName : fileName + ".csv";
				File file = new File(fileName);

				// A false answer to the replace question ends the export with the existing file
				// untouched.
				if ((file.exists()) && (!Application.messageDialog(SWT.ICON_QUESTION, String.format(MessageManager.getString("replaceFile.areYouSure"), fileName), null)))
				{
					return;
				}

				// FileOutputStream without append truncates an existing file before the rows are
				// written.
				PrintStream printStream = new PrintStream(new FileOutputStream(file));

				TableItem[] items = cannotAddTable.getItems();
				int columnCount = cannotAddTable.getColumnCount();
				String lineText = new String();

				// write header.
				printStream.println("Reason,IP");
				// write table data
				for (int i = 0 ; i < items.length ; ++i)
				{
					// Every cell is wrapped in double quotes and joined by commas, so a row with
					// cells A and B is written as "A","B".
					lineText = "\"" + items[i].getText(0) + "\"";
					for (int j = 1 ; j < columnCount ; ++j)
					{
						lineText += ",\"" + items[i].getText(j) + "\"";
					}

					printStream.println(lineText);
				}

				printStream.close();

			}
			catch (FileNotFoundException error)
			{
				Application.handleException(null, error);
			}
		}

	}


	/**
	 * Picks whether the refill runs under a progress monitor; the monitor task has unknown length
	 * because the work is one synchronous table rebuild.
	 */
	private void getDevices()
	{
		if (!showProgress)
		{
			showCannotAddDevices();
			showProgress = true;
		}
		else
		{
			Application.progressHandleException(new IRunnableWithProgress()
			{
				public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException
				{
					progressMonitor.beginTask(Application.MESSAGES.getString("common.progressMonitor.get"), IProgressMonitor.UNKNOWN);
					showCannotAddDevices();
					progressMonitor.subTask(Application.MESSAGES.getString("common.finished"));
					progressMonitor.done();

				}

			});
		}
	}

	/**
	 * Stores the list as given and refills the table at once; later changes to the list appear
	 * only on the next refill.
	 */
	public void setSSMCFG(List<SSMCFG> ssmcfgList)
	{
	    this.ssmcfgList = ssmcfgList;

		getDevices();
	}

	/**
	 * Remembers the selected row's reason, clears the table, adds one row per entry with a
	 * non-null, non-empty reason, restores the selection by reason and re-sorts.
	 */
	private void showCannotAddDevices()
	{
		Display.getDefault().syncExec(
				new Runnable() {

					@Override
					public void run()
					{
						String titleText = "";
						if (cannotAddTable.getSelectionCount() != 0)
						{
							// getText() with no index returns column 0, so the selection is
							// tracked by reason, not by IP.
							titleText = cannotAddTable.getSelection()[0].getText();
						}
						// Clearing comes before the empty check so that a null or empty list
						// leaves an empty table.
						cannotAddTable.setItemCount(0);

						if (ssmcfgList == null || ssmcfgList.size() == 0)
						{
							return;
						}

				        for (int i = 0; i < ssmcfgList.size(); i++)
						{
				        	SSMCFG ssmcfg = ssmcfgList.get(i);
				        	String reason = ssmcfg.getReason();
				        	if (reason != null && !reason.isEmpty())
				        	{
				        		// entries without a reason are skipped, so append instead of inserting at i
				        		TableItem tableItem = new TableItem(cannotAddTable, SWT.NONE);

				        		tableItem.setText(0, reason);
				        		tableItem.setText(1, ssmcfg.getIpmi_address());

				        		// If several rows share the remembered reason, each setSelection
				        		// replaces the last, so the last match stays selected; an empty
				        		// titleText never matches because rows with empty reasons are
				        		// skipped.
				        		if (tableItem.getText().equals(titleText))
								{
				        			cannotAddTable.setSelection(tableItem);
								}
				        	}

						}

						// Sorting happens after all rows are added, so the new rows follow the
						// current sort column and direction.
						DcmServerView.sortTable(cannotAddTable);
					}
				});
	}
}
