package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.ActionLogType;
import com.intel.dcm.intf.wsdl.CustomEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.DcmEventDataTitleAreaDialog;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The DCM event composite class
 */
public class DcmEventComposite extends Composite implements Observer {
	private final String[] tableColumns =
		{Application.MESSAGES.getString("DcmEventComposite.tableColumn.id"),
		 Application.MESSAGES.getString("DcmEventComposite.tableColumn.description"),
		 Application.MESSAGES.getString("DcmEventComposite.tableColumn.entityName"),		 
		 Application.MESSAGES.getString("DcmEventComposite.tableColumn.eventType"),
		 Application.MESSAGES.getString("DcmEventComposite.tableColumn.enabled")};
	/**
	 * Each width pairs with the header at the same index, so both arrays need the same length or
	 * the column loop throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] tableColumnsWidth = {60, 150, 150, 150, 80};
	
	/** The table shows all the current DCM events. */
	private Table eventTable;
	
	/** The text shows the filter entity name. */
	private Text entityNameText;
	
	/** The combo shows the filter event type names. */
	private Combo eventTypeCombo;
	
	/** The copy button of the table. */
	private Button copyButton;
	
	/** The edit button of the table. */
	private Button editButton;
	
	/** The delete button of the table. */
	private Button deleteButton;
	
	/** The filter object id. */
	private int entityId = -1;
	
	/** The flag that indicates whether shows progress. */
	private boolean showProgress = true;

	/** The current DCM commander. */
	private DcmCommander dcmCommander;
	
	/** The work finished flag; shows the result of sending to the DCM director. */
	private boolean finished;
	
	/** The work canceled flag. */
	private boolean threadCanceled = false;
	
	/** The wait dialog. */
	private NMViewWaitDcm nMViewWaitDcm;
	
	/** The supported DCM event type names. */
	public static final String[] EVENT_TYPES = {
		CustomEventType.MAX_PWR.value(),
		CustomEventType.AVG_PWR.value(),
		CustomEventType.MIN_PWR.value(),
		CustomEventType.MAX_AVG_PWR.value(),
		CustomEventType.TOTAL_MAX_PWR.value(),
		CustomEventType.TOTAL_AVG_PWR.value(),
		CustomEventType.TOTAL_MIN_PWR.value(),
		CustomEventType.MIN_AVG_PWR.value(),
		CustomEventType.MAX_INLET_TEMP.value(),
		CustomEventType.AVG_INLET_TEMP.value(),
		CustomEventType.MIN_INLET_TEMP.value(),
		CustomEventType.AVG_WATTS_PER_DIMENSION.value(),
		CustomEventType.AVG_COOLING_PWR.value(),
		CustomEventType.INLET_TEMPERATURE_SPAN.value(),
		CustomEventType.TOTAL_AVG_PWR_CAP.value(),
		CustomEventType.IT_EQPMNT_PWR.value(),
		CustomEventType.CPU_TEMP.value(),
		CustomEventType.MEM_TEMP.value(),
		CustomEventType.PCH_TEMP.value(),
		CustomEventType.IOH_TEMP.value(),
		CustomEventType.OUTLET_TEMP.value(),
		CustomEventType.CPU_TEMP_MARGIN.value(),
		CustomEventType.MEM_TEMP_MARGIN.value(),
		CustomEventType.IOH_TEMP_MARGIN.value()
	};

	/**
	 * Create the DCM event composite.
	 * 
	 * @param parent A widget which will be the parent of the new instance (cannot be null)
	 * @param style The style of widget to construct
	 */
	public DcmEventComposite(Composite parent, int style) {
		super(parent, style);
		// Four columns hold the new, copy, edit and delete buttons in one row. The filter group
		// and the table each span all four.
		setLayout(new GridLayout(4, false));
		Group filterGroup = new Group(this, SWT.NONE);
		filterGroup.setLayoutData(
			new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
		// Five columns: type label, type combo, name label, name text and filter button.
		filterGroup.setLayout(new GridLayout(5, false));
		filterGroup.setToolTipText(
			Application.MESSAGES.getString("DcmEventComposite.filterGroup.toolTipText"));
		filterGroup.setText(
			Application.MESSAGES.getString("DcmEventComposite.filterGroup.text"));
		Label eventTypeLabel = new Label(filterGroup, SWT.NONE);
		eventTypeLabel.setText(
			Application.MESSAGES.getString("DcmEventComposite.eventTypeLabel.text"));
		eventTypeCombo = new Combo(filterGroup, SWT.READ_ONLY);
		eventTypeCombo.setLayoutData(
			new GridData(GridData.FILL, GridData.CENTER, true, false));
		eventTypeCombo.setItems(EVENT_TYPES);
		// "All" is inserted at index 0 after the type list and shown initially. showEvents
		// compares the combo text against the same value to skip type filtering.
		eventTypeCombo.add(ActionLogType.ALL.value(), 0);
		eventTypeCombo.setText(ActionLogType.ALL.value());
		Label entityNameLabel = new Label(filterGroup, SWT.NONE);
		entityNameLabel.setLayoutData(new GridData());
		entityNameLabel.setText(
			Application.MESSAGES.getString("DcmEventComposite.entityNameLabel.text"));
		entityNameText = new Text(filterGroup, SWT.BORDER);
		entityNameText.setLayoutData(
			new GridData(GridData.FILL, GridData.CENTER, true, false));
		Button filterButton = new Button(filterGroup, SWT.NONE);
		filterButton.setLayoutData(
			new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		filterButton.setText(
			Application.MESSAGES.getString("DcmEventComposite.filterButton.text"));
		filterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getEvents();
			}
		});
		eventTable = new Table(this,
			SWT.FULL_SELECTION | SWT.BORDER);
		eventTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				TableItem[] selectedItems = eventTable.getSelection();
				// A double-click with no row selected opens nothing.
				if(selectedItems.length == 0) {
					return;
				}
				DcmEventDataTitleAreaDialog dcmEventDataTitleAreaDialog =
					new DcmEventDataTitleAreaDialog(getShell(), Application.MESSAGES.
					getString("DcmEventComposite.dialog.updateCustomEvent"));
				dcmEventDataTitleAreaDialog.create();
				dcmEventDataTitleAreaDialog.
					setTitle(Application.MESSAGES.
					getString("DcmEventComposite.dialog.updateCustomEvent.title"));
				dcmEventDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// Action 2: update the event with the selected id.
				dcmEventDataTitleAreaDialog.setAction(2,
					Integer.parseInt(selectedItems[0].getText(0)));
				// open() returns 0 for OK. Only then is the list fetched again.
				if (dcmEventDataTitleAreaDialog.open() == 0) {
					getEvents();
				}
			}
		});
		eventTable.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		eventTable.setLinesVisible(true);
		eventTable.setHeaderVisible(true);
		eventTable.setFocus();
		eventTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any selection enables all three row buttons. They are disabled again only when a
				// refresh leaves nothing selected.
				enabledButton(true);
			}
		});
		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(eventTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection,
				DcmServerView.getSortListener(eventTable));
		}
		// Column 2 holds the entity name. This index and the getText indexes used elsewhere follow
		// the header order above.
		eventTable.setSortColumn(eventTable.getColumn(2));
		eventTable.setSortDirection(SWT.UP);
		Button newButton = new Button(this, SWT.NONE);
		newButton.setLayoutData(
			new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		newButton.setText(
			Application.MESSAGES.getString("DcmEventComposite.newButton.text"));
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				DcmEventDataTitleAreaDialog dcmEventDataTitleAreaDialog
					= new DcmEventDataTitleAreaDialog(getShell());
				dcmEventDataTitleAreaDialog.create();
				dcmEventDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// Action 0 is set only while an entity filter is active (entityId > 0). Otherwise
				// the dialog keeps its own default.
				if (entityId > 0) {
					dcmEventDataTitleAreaDialog.
						setAction(0, 0);
				}
				if (dcmEventDataTitleAreaDialog.open() == 0) {
					getEvents();
				}
			}
		});
		copyButton = new Button(this, SWT.NONE);
		copyButton.setEnabled(false);
		copyButton.setText(
			Application.MESSAGES.getString("DcmEventComposite.copyButton.text"));
		copyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				DcmEventDataTitleAreaDialog dcmEventDataTitleAreaDialog
					= new DcmEventDataTitleAreaDialog(getShell());
				dcmEventDataTitleAreaDialog.create();
				dcmEventDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// This relies on a selected row, because copy is enabled only through a table
				// selection.
				dcmEventDataTitleAreaDialog.
					setAction(1, Integer.parseInt(
					eventTable.getSelection()[0].getText(0)));
				if (dcmEventDataTitleAreaDialog.open() == 0) {
					getEvents();
				}
			}
		});
		editButton = new Button(this, SWT.NONE);
		editButton.setEnabled(false);
		editButton.setText(
			Application.MESSAGES.getString("DcmEventComposite.editButton.text"));
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				DcmEventDataTitleAreaDialog dcmEventDataTitleAreaDialog
					= new DcmEventDataTitleAreaDialog(getShell(),
						Application.MESSAGES.
						getString("DcmEventComposite.dialog.updateCustomEvent"));
				dcmEventDataTitleAreaDialog.create();
				dcmEventDataTitleAreaDialog.
					setTitle(Application.MESSAGES.
					getString("DcmEventComposite.dialog.updateCustomEvent.title"));
				dcmEventDataTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmEventDataTitleAreaDialog.
					setAction(2, Integer.parseInt(
					eventTable.getSelection()[0].getText(0)));
				if (dcmEventDataTitleAreaDialog.open() == 0) {
					getEvents();
				}
			}
		});
		deleteButton = new Button(this, SWT.NONE);
		deleteButton.setEnabled(false);
		deleteButton.setText(
			Application.MESSAGES.getString("DcmEventComposite.deleteButton.text"));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (deleteEvent()) {
					getEvents();
				}
			}
		});		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {}
	
	/**
	 * Delete a event.
	 * 
	 * @return Whether the deletion to the event was success.
	 */
	private boolean deleteEvent() {
		// This needs a selected row. The delete button is enabled only after a table selection.
		TableItem selectedItem = eventTable.getSelection()[0];
		// The confirmation names the event type (column 3) and entity (column 2). Declining
		// returns false, and the list is not refreshed.
		if (!Application.messageDialog(1,
				Application.MESSAGES.getString("DcmEventComposite.confirm.deleteEvent.1")
				+ selectedItem.getText(3)
				+ Application.MESSAGES.getString("DcmEventComposite.confirm.deleteEvent.2")
				+ selectedItem.getText(2)
				+ Application.MESSAGES.getString("DcmEventComposite.confirm.deleteEvent.3"),
				null)) {
			return false;
		}
		// The id is final so that it can be used inside run().
		final int eventId = Integer.parseInt(selectedItem.getText(0));
		// Reset before each run, so a failed or interrupted removal returns false and no refresh
		// follows.
		finished = false;
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.
					getString("DcmEventComposite.progressMonitor.deleteEvent"),
					IProgressMonitor.UNKNOWN);
				// clear the NMViewWaitDcm because it is not be showed.
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				// Remove the selected event.
				dcmCommander.removeCustomEvent(eventId, false);
				// This is reached only after removeCustomEvent returns without throwing.
				finished = true;
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		};
		Application.progressHandleException(op);
		return finished;
	}
	
	/**
	 * Change the state of the buttons that are relative of the table.
	 * 
	 * @param enabled The state of the table, which affects the state of buttons
	 */
	private void enabledButton(boolean enabled) {
		copyButton.setEnabled(enabled);
		editButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}
	
	/**
	 * Get and show the DCM events, with a progress dialog unless showProgress is off.
	 */
	private void getEvents() {
		// A quiet refresh is one-shot. showProgress is reset only after showEvents returns,
		// because showEvents reads it to suppress error and empty-list dialogs. Resetting it
		// earlier would bring those dialogs back for background refreshes.
		if (!showProgress) {
			showEvents(null);
			showProgress = true;
			return;
		}
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.
					getString("DcmEventComposite.progressMonitor.getEvent"),
					IProgressMonitor.UNKNOWN);
				showEvents(progress);
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		};
		Application.progressHandleException(op);
	}
	
	/**
	 * Set the DCM commander and start to show the current DCM events.
	 * 
	 * @param dcmCommander The DCM commander.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		// From here on, update() receives the view's results and drives the refreshes.
		this.dcmCommander.getDcmView().addObserver(this);
		// This must be set before getEvents below, because showEvents dereferences nMViewWaitDcm.
		// The cast throws ClassCastException if the commander returns another type.
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		showProgress = false;
		getEvents();
	}
	
	/**
	 * Show the values of the DCM events to the current event table.
	 * 
	 * @param progress The progress of the current operation.
	 */
	public void showEvents(IProgressMonitor progress) {
		// clear the NMViewWaitDcm because it is not be showed.
		nMViewWaitDcm.setControl(null);
		nMViewWaitDcm.setProgress(progress);
		// Get all the events.
		final DcmCustomEvent[] events;
		try {
			events = dcmCommander.getCustomEvents(-1, false);
			if (events == null) {
				// A null list is treated as a canceled fetch. update() copies this flag into the
				// result after the refresh.
				threadCanceled = true;
				return;
			}
		} catch (Exception e) {
			if (showProgress) {
				Application.handleException(null, e);
			}
			return;
		}
		// getDisplay() throws on a disposed widget, so disposal is checked before syncExec.
		if (eventTable.isDisposed()) {
			return;
		}
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// If the eventTable is disposed.
				if (eventTable.isDisposed()) {
					return;
				}
				// TableItem.getText() returns column 0, the event id, so the selection is restored
				// by id after the rows are rebuilt.
				String selectedItemText = "";
				if (eventTable.getSelectionCount() != 0) {
					selectedItemText = eventTable.getSelection()[0].getText();
				}
				eventTable.setItemCount(0);
				// If the events is null or size is 0.
				if (events == null || events.length == 0) {
					if (showProgress) {
						Application.messageDialog(3,
							Application.MESSAGES.getString("DcmEventComposite.confirm.eventEmpty"),
							null);
					}
					// An empty list disables the row buttons. The notice is shown only on
					// refreshes that show progress.
					enabledButton(false);
					return;
				}
				DcmCustomEvent event;
				String eventType, entityName;
				String filterEventType = eventTypeCombo.getText();
				String filterEntityName = entityNameText.getText().toLowerCase();
				for (int i=0; i < events.length; i++) {
					event = events[i];
					eventType = event.getEventType().value();
					INode entity = dcmCommander.getDcmView().getNodeManager().getNode(event.getEntityId());
					entityName = entity == null ? "" : entity.getName();
					// Filter with the entity id.
					if (entityId > 0 && entityId != event.getEntityId()) {
						continue;
					}
					// Filter with the entity.
					if (entityId != 0 && !filterEntityName.isEmpty()
							&& !entityName.toLowerCase().contains(filterEntityName)) {
						continue;
					}
					// Filter with the event type.
					if (!filterEventType.equals(ActionLogType.ALL.value())
							&& !filterEventType.equals(eventType)) {
						continue;
					}
					TableItem tableItem = new TableItem(eventTable, i);
					tableItem.setText(0,
						String.valueOf(event.getId()));
					tableItem.setText(1, event.getEventDescription());				
					tableItem.setText(2, entityName);
					tableItem.setText(3, eventType);
					tableItem.setText(4, String.valueOf(event.isEnable()));
					// Keep the same selected status.
					if (tableItem.getText().equals(selectedItemText)) {
						eventTable.setSelection(tableItem);
					}
				}
				// Rows are added in server order, so the current sort column and direction are
				// applied again after filling.
				DcmServerView.sortTable(eventTable);
				// If the previous selection was filtered out or no longer exists, the row buttons
				// go back to disabled.
				if (eventTable.getSelectionCount() == 0) {
					enabledButton(false);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable e, Object data) {
		
		if (e == null || data == null) {
			return;
		}
		if (!(data instanceof DcmResult)) {
			return;
		}
		final DcmResult dcmResult = (DcmResult)data;
		int type = dcmResult.type;
		final INode selectedEntity = dcmResult.selectedEntity;
		
		// Skip results that are already canceled.
		if (dcmResult.canceled) {
			return;
		} else {
			threadCanceled = false;
		}
		try {
			// Type 0 only refreshes, without a progress dialog. Types 2 and 3 also reset the
			// entity filter first.
			if (type == 0) {
				showProgress = false;
				getEvents();
			} else if (type == 2 ||
					type == 3)	{
				// 1.If the selected entity is null.
				if (selectedEntity == null) {
					// 1.1.Clear the entity name text.
					if (eventTable.isDisposed()) {
						return;
					}
					getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							// If the eventTable is disposed.
							if (eventTable.isDisposed()) {
								return;
							}
							entityNameText.setText("");
							entityNameText.setEnabled(false);
						}
					});
					// 1.2.Set the entityId to -1.
					this.entityId = -1;
					return;
				}
				// 2.If the selected entity is not null.
				// 2.1.Set the entityId.
				this.entityId = (int) selectedEntity.getId();
				// 2.2.Set the entity name text and update the layout.
				if (eventTable.isDisposed())
					return;
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						// If the eventTable is disposed.
						if (eventTable.isDisposed())
							return;
						entityNameText.setText(selectedEntity.getName());
						// The text's grandparent is this composite, so its layout is redone to fit
						// the new name inside the filter group.
						entityNameText.getParent().getParent().layout();
						entityNameText.setEnabled(false);
					}
				});
				// 2.3.Show the events.
				showProgress = false;
				getEvents();
			}
		} catch (Exception e1) {
			// Errors from either branch are reported with the server's name.
			Application.handleException(
				dcmCommander.getDcmView().getServer().getName(), e1);
			return;
		}
		
		// If the thread is canceled, mark the result as canceled.
		if (threadCanceled) {
			dcmResult.canceled = true;
		}
	}
}
