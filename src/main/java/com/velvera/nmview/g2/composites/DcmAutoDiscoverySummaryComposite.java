/*
 * Shows the outcome of a group auto-discovery task as two sortable tables, one filled from the
 * task's cannot-add list and one from its fault-add list. The constructor builds both tables with
 * the same fourteen columns. setAutoDiscoveryForGroupTask stores the task and calls getDevices,
 * which refills both tables either directly or inside a progress runnable. Each refill runs on the
 * display thread through syncExec, clears its table and adds one row per discovery record. It then
 * reselects the row whose first-column text matches the earlier selection and re-sorts the table.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jdcm.data.AutoDiscoveryForGroupTask;
import com.velvera.jdcm.data.DcmEntityDiscoverInfo;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DcmAutoDiscoverySummaryComposite extends Composite {
	/**
	 * Header labels in display order; index i here pairs with deviceTableColumnsWidth[i] and with
	 * the setText column index in both show methods, so all three must stay in step.
	 */
	private final String[] deviceTableColumns = {
			Application.MESSAGES.getString("common.reason"), 
			Application.MESSAGES.getString("common.ip"), 
			Application.MESSAGES.getString("common.type"),
			Application.MESSAGES.getString("common.model"),
			Application.MESSAGES.getString("dcm.node.connectorName"),
			Application.MESSAGES.getString("dcm.node.platformId"),
			Application.MESSAGES.getString("dcm.node.nodeCaps"),
			Application.MESSAGES.getString("dcm.node.assetTag"),
			Application.MESSAGES.getString("dcm.node.name"),
			Application.MESSAGES.getString("dcm.node.deviceSize"),
			Application.MESSAGES.getString("dcm.node.address"),
			Application.MESSAGES.getString("dcm.node.distinguishedName"),
			Application.MESSAGES.getString("dcm.node.serialNumber"),
			Application.MESSAGES.getString("dcm.node.otherInfo")};
	/**
	 * Pixel widths; there must be at least as many entries as labels, or the column loops throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] deviceTableColumnsWidth = {100, 100, 60, 200, 230, 150, 400, 80, 100, 80, 100, 100, 100, 100};
	private Table cannotAddTable;
	private Table faultToAddTable;
	/**
	 * When false, the next getDevices refreshes without a progress monitor and sets this back to
	 * true, so the direct path applies to one refresh only.
	 */
	private boolean showProgress = true;
	/**
	 * Source of both lists; it must be set through setAutoDiscoveryForGroupTask before any
	 * refresh, because both show methods dereference it.
	 */
	private AutoDiscoveryForGroupTask autoDiscoveryForGroupTask;
	

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DcmAutoDiscoverySummaryComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		
		Group cannotAddGroup = new Group(composite, SWT.NONE);
		cannotAddGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Seven grid columns, with the table below spanning all seven.
		cannotAddGroup.setLayout(new GridLayout(7, false));
		cannotAddGroup.setText(Application.MESSAGES.getString("DcmAutoDiscoverySummaryComposite.cannotAddGroup.text"));
		
		cannotAddTable = new Table(cannotAddGroup, SWT.BORDER | SWT.FULL_SELECTION);
		cannotAddTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		
		cannotAddTable.setLinesVisible(true);
		cannotAddTable.setHeaderVisible(true);
		cannotAddTable.setFocus();
		TableColumn tableColumn;
		for(int i = 0; i < deviceTableColumns.length; i++)
		{
			tableColumn = new TableColumn(cannotAddTable, SWT.NONE);
            tableColumn.setText(deviceTableColumns[i]);
            tableColumn.setWidth(deviceTableColumnsWidth[i]);
            // Clicking a header runs the sort listener that DcmServerView builds for this table.
            tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(cannotAddTable));
		}
		// Marks column 0 (reason) as sorted ascending before any rows exist.
		cannotAddTable.setSortColumn(cannotAddTable.getColumn(0));
		cannotAddTable.setSortDirection(SWT.UP);
		
		Group faultToAddGroup = new Group(composite, SWT.NONE);
		faultToAddGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		faultToAddGroup.setLayout(new GridLayout());
		faultToAddGroup.setText(Application.MESSAGES.getString("DcmAutoDiscoverySummaryComposite.faultToAddGroup.text"));
		
		// Unlike the cannot-add table, this one allows several selected rows, but a refresh
		// remembers only the first of them.
		faultToAddTable = new Table(faultToAddGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		faultToAddTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		faultToAddTable.setLinesVisible(true);
		faultToAddTable.setHeaderVisible(true);
		faultToAddTable.setFocus();
		for(int i = 0; i < deviceTableColumns.length; i++)
		{
			tableColumn = new TableColumn(faultToAddTable, SWT.NONE);
            tableColumn.setText(deviceTableColumns[i]);
            tableColumn.setWidth(deviceTableColumnsWidth[i]);
            tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(faultToAddTable));
		}
		faultToAddTable.setSortColumn(faultToAddTable.getColumn(0));
		faultToAddTable.setSortDirection(SWT.UP);
	}
	
	private void getDevices()
	{
		// Direct path: both refreshes run on the calling thread, which is fine from any thread
		// because each show method hands its widget work to syncExec.
		if(showProgress == false)
		{
			showCannotAddDevices();
			showFaultToAddDevices();
			showProgress = true;
		}
		else
		{
			// Otherwise the same two refreshes run inside a runnable given to
			// Application.progressHandleException; the runnable itself touches no widgets.
			Application.progressHandleException(new IRunnableWithProgress()
			{
	
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
				{
					// IProgressMonitor.UNKNOWN gives an indeterminate task with no work units to
					// report.
					monitor.beginTask(Application.MESSAGES.getString("common.progressMonitor.get"), IProgressMonitor.UNKNOWN);
					
					showCannotAddDevices();
					showFaultToAddDevices();
					monitor.subTask(Application.MESSAGES.getString("common.finished"));
					monitor.done();
				}
			});
		}
	}
	
	/**
	 * Public entry point: it replaces the task and refreshes both tables at once, so the task's
	 * lists must already be filled.
	 */
	public void setAutoDiscoveryForGroupTask(AutoDiscoveryForGroupTask autoDiscoveryForGroupTask)
	{
		this.autoDiscoveryForGroupTask = autoDiscoveryForGroupTask;
		getDevices();
	}
	
	private void showCannotAddDevices()
	{
		// syncExec blocks the caller until the runnable finishes on the display thread, where SWT
		// requires widget access.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run() 
			{
				String deviceType = "";
				String connectorName = "";
				TableItem tableItem;
				List<DcmEntityDiscoverInfo> dcmEntityDiscoverInfos = autoDiscoveryForGroupTask.getDcmEntityDiscoverInfosCannotAdd();
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo;
				String itemText = "";
				
				//always keep the selected rows
				if(cannotAddTable.getSelectionCount() != 0)
				{
					// getText() with no index returns column 0, so the selection is remembered by
					// its reason text only.
					itemText = cannotAddTable.getSelection()[0].getText();
				}
				
				// Removes every existing row before the list is read again.
				cannotAddTable.setItemCount(0);
				
				//Checking the list variable is not null or empty is important 
				if(dcmEntityDiscoverInfos == null || dcmEntityDiscoverInfos.size() == 0)
				{
					return;
				}
				
				for(int i = 0; i < dcmEntityDiscoverInfos.size(); i++)
				{
					dcmEntityDiscoverInfo = dcmEntityDiscoverInfos.get(i);
					deviceType = dcmEntityDiscoverInfo.getDeviceType();
					
					connectorName = dcmEntityDiscoverInfo.getConnectorName();
					
					// Inserting at index i keeps the rows in list order until sortTable runs.
					tableItem = new TableItem(cannotAddTable, i);
					// Columns 0–7 pass getter values unchanged, and SWT's setText throws
					// IllegalArgumentException for a null string; columns 8–13 substitute "".
					// Columns 1 and 10 both show getAddress.
					tableItem.setText(0, dcmEntityDiscoverInfo.getReason());
					tableItem.setText(1, dcmEntityDiscoverInfo.getAddress());
					tableItem.setText(2, deviceType);
					tableItem.setText(3, dcmEntityDiscoverInfo.getModel());
					tableItem.setText(4, connectorName);
					tableItem.setText(5, dcmEntityDiscoverInfo.getPlatformId());					
					tableItem.setText(6, dcmEntityDiscoverInfo.getNodeCaps());
					tableItem.setText(7, dcmEntityDiscoverInfo.getAssetTag());
					tableItem.setText(8, dcmEntityDiscoverInfo.getName() == null ? "" : dcmEntityDiscoverInfo.getName());
					tableItem.setText(9, dcmEntityDiscoverInfo.getDeviceSize() == null ? "" : dcmEntityDiscoverInfo.getDeviceSize());
					tableItem.setText(10, dcmEntityDiscoverInfo.getAddress() == null ? "" : dcmEntityDiscoverInfo.getAddress());
					tableItem.setText(11, dcmEntityDiscoverInfo.getDistinguishedName() == null ? "" : dcmEntityDiscoverInfo.getDistinguishedName());
					tableItem.setText(12, dcmEntityDiscoverInfo.getSerialNumber() == null ? "" : dcmEntityDiscoverInfo.getSerialNumber());
					tableItem.setText(13, dcmEntityDiscoverInfo.getOtherInfo() == null ? "" : dcmEntityDiscoverInfo.getOtherInfo());
					
					//restore selection status
					if(tableItem.getText().equals(itemText))
					{
						cannotAddTable.setSelection(tableItem);
					}
				}
				// Reorders the rows after they are filled, so the final order follows the table's
				// sort settings rather than list order.
				DcmServerView.sortTable(cannotAddTable);
			}
		});
	}
	
	/**
	 * Mirrors showCannotAddDevices, but reads the fault-add list and fills faultToAddTable.
	 */
	private void showFaultToAddDevices()
	{
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run() 
			{
				String deviceType = "";
				String connectorName = "";
				TableItem tableItem;
				List<DcmEntityDiscoverInfo> dcmEntityDiscoverInfos = autoDiscoveryForGroupTask.getDcmEntityDiscoverInfosFaultAdd();
				DcmEntityDiscoverInfo dcmEntityDiscoverInfo;
				String itemText = "";
				
				//always keep the selected rows
				if(faultToAddTable.getSelectionCount() != 0)
				{
					// Only the first of possibly several selected rows is remembered.
					itemText = faultToAddTable.getSelection()[0].getText();
				}
				
				faultToAddTable.setItemCount(0);
				
				//Checking the list variable is not null or empty is important 
				if(dcmEntityDiscoverInfos == null || dcmEntityDiscoverInfos.size() == 0)
				{
					return;
				}
				
				for(int i = 0; i < dcmEntityDiscoverInfos.size(); i++)
				{
					dcmEntityDiscoverInfo = dcmEntityDiscoverInfos.get(i);
					deviceType = dcmEntityDiscoverInfo.getDeviceType();
					
					connectorName = dcmEntityDiscoverInfo.getConnectorName();
					
					tableItem = new TableItem(faultToAddTable, i);
					tableItem.setText(0, dcmEntityDiscoverInfo.getReason());
					tableItem.setText(1, dcmEntityDiscoverInfo.getAddress());
					tableItem.setText(2, deviceType);
					tableItem.setText(3, dcmEntityDiscoverInfo.getModel());
					tableItem.setText(4, connectorName);
					tableItem.setText(5, dcmEntityDiscoverInfo.getPlatformId());					
					tableItem.setText(6, dcmEntityDiscoverInfo.getNodeCaps());
					tableItem.setText(7, dcmEntityDiscoverInfo.getAssetTag());
					tableItem.setText(8, dcmEntityDiscoverInfo.getName() == null ? "" : dcmEntityDiscoverInfo.getName());
					tableItem.setText(9, dcmEntityDiscoverInfo.getDeviceSize() == null ? "" : dcmEntityDiscoverInfo.getDeviceSize());
					tableItem.setText(10, dcmEntityDiscoverInfo.getAddress() == null ? "" : dcmEntityDiscoverInfo.getAddress());
					tableItem.setText(11, dcmEntityDiscoverInfo.getDistinguishedName() == null ? "" : dcmEntityDiscoverInfo.getDistinguishedName());
					tableItem.setText(12, dcmEntityDiscoverInfo.getSerialNumber() == null ? "" : dcmEntityDiscoverInfo.getSerialNumber());
					tableItem.setText(13, dcmEntityDiscoverInfo.getOtherInfo() == null ? "" : dcmEntityDiscoverInfo.getOtherInfo());
					
					//restore selection status
					if(tableItem.getText().equals(itemText))
					{
						faultToAddTable.setSelection(tableItem);
					}
				}
				DcmServerView.sortTable(faultToAddTable);
			}
		});
	}
}
