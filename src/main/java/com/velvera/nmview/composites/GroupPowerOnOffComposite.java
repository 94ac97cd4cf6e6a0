/*
 * Shows group power on/off tasks from an SpmWeb source in a sortable table, with a New button to
 * create a task, a Refresh button to reload the list and a double click to open a task's details.
 * The task list itself is fetched only in setSpmWeb, after a successful New and on Refresh, while
 * the status, run time, done time and message of each task are fetched again every time the rows
 * are rebuilt. An UpdateTaskThread rebuilds the rows every few seconds without a progress dialog,
 * and the Observer update rebuilds them with one. Rows are always rebuilt through showTasks, which
 * runs on the UI thread. setSpmWeb has to be called before the buttons are used, because their
 * handlers call spmWeb.
 */
package com.velvera.nmview.composites;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intel.dcm.intf.wsdl.PowerOffOption;
import com.velvera.jdcm.web.domain.GroupPowerOnOffTask;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.dialogs.GroupPowerOnOffTaskDetailTitleAreaDialog;
import com.velvera.nmview.dialogs.GroupPowerOnOffTaskTitleAreaDialog;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GroupPowerOnOffComposite extends Composite implements Observer {
	/**
	 * Background refresher that keeps re-rendering the current task list until the table is
	 * disposed; because the per-task columns are re-read from spmWeb on each pass, it updates
	 * status and times without refetching the list.
	 */
	public class UpdateTaskThread extends Thread {
		/**
		 * Pause between refreshes in milliseconds, 5000 by default; it is read again after every
		 * pass, so setSpeed takes effect on the next sleep.
		 */
		private long speed = 5 * 1000;
		/**
		 * Becomes true only after the loop ends, that is once the table has been disposed.
		 */
		private boolean isDone;
		
		public boolean isDone()
		{
			return isDone;
		}
		
		@Override
		public void run() {
			while(!tasksTable.isDisposed()) {
				// Clearing the flag makes getTasks skip the progress dialog for this pass;
				// getTasks sets it back to true afterwards.
				showProgress = false;
				getTasks();
				
				try {
					// An interrupt only cuts the sleep short; the loop goes on while the table
					// exists.
					Thread.sleep(speed);
				} catch (InterruptedException e) {
				}
			}
			
			isDone = true;
		}
		
		public void setSpeed(long milliseconds) {
			speed = milliseconds;
		}
	}
    /**
     * Header texts of the eight table columns; their order has to match the column indexes written
     * in showTasks.
     */
    private final String[] taskTableColumns = {
    		Application.MESSAGES.getString("common.id"),
    		Application.MESSAGES.getString("GroupPowerOnOffComposite.taskTableColumns.action"),
    		Application.MESSAGES.getString("GroupPowerOnOffComposite.taskTableColumns.serverIds"),
    		Application.MESSAGES.getString("GroupPowerOnOffComposite.taskTableColumns.option"),
    		Application.MESSAGES.getString("common.status"),
    		Application.MESSAGES.getString("common.runTime"),
    		Application.MESSAGES.getString("common.doneTime"),
    		Application.MESSAGES.getString("GroupPowerOnOffComposite.taskTableColumns.statusStr")};
    /**
     * Column widths in pixels, indexed by header position, so this array needs at least as many
     * entries as taskTableColumns.
     */
    private final int[] taskTableColumnsWidth = {60, 100, 100, 100, 100, 150, 150, 270};
    private Table tasksTable;
    /**
     * Whether the next task refresh shows a progress dialog
     */
    private boolean showProgress = true;
    private boolean add = false;
    
    private SpmWeb spmWeb;
    /**
     * Last task list fetched from spmWeb; the table, the periodic refresh and the detail dialog
     * all read it.
     */
    private List<GroupPowerOnOffTask> tasks;

	public GroupPowerOnOffComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		
		// Lets the content scroll when the view is smaller than the size computed at the end of
		// the constructor.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		
		// Main composite
		Composite composite = new Composite(sc, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	    GridLayout compositeGridLayout = new GridLayout();
	    composite.setLayout(compositeGridLayout);
	    
	    // Tasks group
	    Group tasksGroup = new Group(composite, SWT.NONE);
	    tasksGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
	    GridLayout tasksGridLayout = new GridLayout();
	    // Six grid columns so that the table, which spans all six, sits on its own row between the
	    // New button and the Refresh button.
	    tasksGridLayout.numColumns = 6;
	    tasksGroup.setLayout(tasksGridLayout);
	    tasksGroup.setText(Application.MESSAGES.getString("GroupPowerOnOffComposite.tasksGroup.text"));
	    
	    Button newButton = new Button(tasksGroup, SWT.NONE);
	    newButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	    newButton.setText(Application.MESSAGES.getString("common.new"));
	    newButton.addSelectionListener(new SelectionAdapter() {
	        @Override
			public void widgetSelected(SelectionEvent e) {
        	GroupPowerOnOffTaskTitleAreaDialog groupPowerOnOffTaskTitleAreaDialog = new GroupPowerOnOffTaskTitleAreaDialog(getShell());
        	groupPowerOnOffTaskTitleAreaDialog.create();
        	groupPowerOnOffTaskTitleAreaDialog.setSpmWeb(spmWeb);
        	// Only a confirmed dialog reloads the list from spmWeb, so a new task appears in the
        	// table.
        	if(groupPowerOnOffTaskTitleAreaDialog.open() == IDialogConstants.OK_ID) {
        		tasks = spmWeb.powerOnOffGroupTasks();
        		getTasks();
        	}
        }
	    });

        tasksTable = new Table(tasksGroup, SWT.BORDER | SWT.FULL_SELECTION);
        tasksTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 6, 1));
	    tasksTable.setLinesVisible(true);
	    tasksTable.setHeaderVisible(true);
	    tasksTable.setFocus();
	    tasksTable.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mouseDoubleClick(MouseEvent e) {
	        	TableItem[] selectedItems = tasksTable.getSelection();
	        	if(selectedItems.length == 0) {
	        		return;
	        	}
	        	
	        	GroupPowerOnOffTaskDetailTitleAreaDialog goupPowerOnOffTaskDetailTitleAreaDialog = new GroupPowerOnOffTaskDetailTitleAreaDialog(getShell());
	        	goupPowerOnOffTaskDetailTitleAreaDialog.create();
	        	goupPowerOnOffTaskDetailTitleAreaDialog.setTasks(tasks);
	        	// Column 0 holds the task id, so its text is parsed back into the id the detail
	        	// dialog looks up in tasks.
	        	goupPowerOnOffTaskDetailTitleAreaDialog.setSelectedTaskId(Integer.parseInt(selectedItems[0].getText()));
	        	goupPowerOnOffTaskDetailTitleAreaDialog.open();
	        }
	    });
        tasksTable.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        	}
        });
	    
	    for (int i = 0; i < taskTableColumns.length; i++) {
		    TableColumn tableColumn = new TableColumn(tasksTable, SWT.NONE);
		    tableColumn.setText(taskTableColumns[i]);
		    tableColumn.setWidth(taskTableColumnsWidth[i]);
		    // Each header click sorts the table through the shared DcmServerView listener.
		    tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(tasksTable));
	    }
	    
	    // Starts sorted by id ascending; sortTable in showTasks keeps using whatever sort column
	    // and direction are current.
	    tasksTable.setSortColumn(tasksTable.getColumn(0));
		tasksTable.setSortDirection(SWT.UP);
		
		Button refreshButton = new Button(tasksGroup, SWT.NONE);
        refreshButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        refreshButton.setText(Application.MESSAGES.getString("common.refresh"));
        refreshButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
            	// Unlike the periodic thread, Refresh fetches a new task list, so tasks added
            	// elsewhere show up.
            	tasks = spmWeb.powerOnOffGroupTasks();
        		getTasks();
            }
        });
	    
	    /**
	     * Set the content for the ScrolledComposite
	     */
	    sc.setContent(composite);
	    // Minimum size is measured once here, when the table is still empty.
	    sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    sc.setExpandHorizontal(true);
	    sc.setExpandVertical(true);
	}
	
	/**
	 * Renders the current tasks, either directly when the background thread has cleared
	 * showProgress or inside a progress dialog otherwise; it does not fetch a new list.
	 */
	private void getTasks()
	{
		if (!showProgress) {
			showTasks();
			showProgress = true;
			return;
		}
		// The monitor shows an indefinite task because the row count is not known up front.
		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("GroupPowerOnOffComposite.dialog.deleteTask.progressMonitor.getTask"), IProgressMonitor.UNKNOWN);
				showTasks();
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}
	
	public boolean isAdd() {
		return add;
	}
	
	/**
	 * Stores the source, loads and shows its tasks, then starts a new refresh thread; each call
	 * starts another thread.
	 */
	public void setSpmWeb(SpmWeb spmWeb) {
		this.spmWeb = spmWeb;
		this.tasks = spmWeb.powerOnOffGroupTasks();
		getTasks();
		(new UpdateTaskThread()).start();
	}

	/**
	 * Rebuilds every row from tasks on the UI thread via syncExec, so it can be called from the
	 * refresh thread as well.
	 */
	private void showTasks() {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
        	// Remember the selected task
        	String selectedItemText = "";
	        // Remembers the id of the first selected row so that the selection survives the
	        // rebuild.
	        if(tasksTable.getSelectionCount() != 0) {
	        	selectedItemText = tasksTable.getSelection()[0].getText();
	        }
	        
	        // Removes all rows; with no tasks the table stays empty.
	        tasksTable.setItemCount(0);
	        if(tasks == null || tasks.size() == 0) {
	        	return;
	        }
		    for (int i = 0; i < tasks.size(); i ++) {
		    	Gson gson = new GsonBuilder().create();
		    	GroupPowerOnOffTask task = tasks.get(i);
		    	PowerOffOption powerOffOption = task.getPowerOffOption();
		    	
		    	// Inserting at index i keeps the rows in list order until sortTable runs at the
		    	// end.
		    	TableItem tableItem = new TableItem(tasksTable, i);
		    	String action = null;
		    	
		    	tableItem.setText(0, String.valueOf(task.getId()));
		    	// A task without a power-off option is shown as Power On, and its option column is
		    	// left blank.
		    	tableItem.setText(1, (powerOffOption == null) ? "Power On" : "Power Off");
		    	// Server ids are shown as a JSON array, e.g. ids 3 and 5 give [3,5].
		    	tableItem.setText(2, gson.toJson(task.getServerIds()));
			    tableItem.setText(3, (powerOffOption == null) ? "" : task.getPowerOffOption().value());
			    // Status, times and message come from spmWeb for each row, and a null result from
			    // the time and message lookups is shown as blank.
			    tableItem.setText(4, spmWeb.powerOnOffGroupStatusStr(task.getId()));
			    action = spmWeb.powerOnOffGroupRunTime(task.getId());
			    tableItem.setText(5, action != null ? action : "");
			    action = spmWeb.powerOnOffGroupDoneTime(task.getId());
			    tableItem.setText(6, action != null ? action : "");
			    action = spmWeb.powerOnOffGroupMessage(task.getId());
			    tableItem.setText(7, action != null ? action : "");
			    
			    // getText returns column 0, so a row whose id equals the remembered one, e.g. 7,
			    // is selected again.
			    if(tableItem.getText().equals(selectedItemText)) {
				    tasksTable.setSelection(tableItem);
			    }
		    }
	        
    		// When no earlier selection was found, the last task in list order is selected before
    		// sorting.
    		if(tasksTable.getSelectionCount() == 0) {
    			tasksTable.setSelection(tasks.size() - 1);
    		}
	        DcmServerView.sortTable(tasksTable);
            }
        });
    }

	/**
	 * Observer callback; it skips a disposed table and otherwise re-renders the current list with
	 * a progress dialog.
	 */
	@Override
	public void update(Observable obs, Object obj) {
		if(tasksTable.isDisposed()) {
			return;
		}
		getTasks();
	}
}
