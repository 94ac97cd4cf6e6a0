/*
 * Lists a DCM server's registered event handlers in a two-column table (id and URI) and lets the
 * user unsubscribe the selected one. setDcmCommander stores the commander and calls show(). show()
 * clears the table, runs getEventHandlers through Application.progressHandleException, then reads
 * the handler strings from the commander's model and adds them as rows. unsubscribe() sends the
 * removal for the first selected row and then calls show() again to reload. A commander must be
 * set before either runs, since both dereference it.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DcmEventHandlersComposite extends Composite {

	/**
	 * Header texts, indexed in step with tableColumnsWidth; index 0 is the id column and index 1
	 * the URI column filled in show().
	 */
	private final String[] tableColumns = {
			Application.MESSAGES.getString("DcmEventHandlersComposite.tableColumn.id"),
			Application.MESSAGES.getString("DcmEventHandlersComposite.tableColumn.uri") };
	/**
	 * Pixel widths read by the same index as tableColumns, so both arrays must keep the same
	 * length.
	 */
	private final int[] tableColumnsWidth = { 60, 350 };
	private Table eventHandlerTable;
	private DcmCommander dcmCommander;

	/**
	 * Create the composite.
	 */
	public DcmEventHandlersComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		child.setLayout(new GridLayout());

		eventHandlerTable = new Table(child, SWT.BORDER | SWT.FULL_SELECTION);
		eventHandlerTable.setLinesVisible(true);
		eventHandlerTable.setHeaderVisible(true);
		eventHandlerTable.setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1));

		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(eventHandlerTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			// Each header gets the shared sort listener from DcmServerView, bound to this table.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(eventHandlerTable));
		}
		// The id column starts sorted ascending, before any rows exist; show() ends by passing
		// this table to DcmServerView.sortTable.
		eventHandlerTable.setSortColumn(eventHandlerTable.getColumn(0));
		eventHandlerTable.setSortDirection(SWT.UP);

		sc.setContent(child);
		// The minimum scroll size is computed once, here, from the empty table.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		show();
	}

	private void show() {
		// Old rows are dropped first, so repeated calls replace the contents instead of appending
		// to them.
		eventHandlerTable.setItemCount(0);

		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(
						Application.MESSAGES.getString("DcmEventHandlersComposite.dialog.getEventHandler"),
						IProgressMonitor.UNKNOWN);

				NMViewWaitDcm guiWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
				// The wait helper is held by the commander, so it is pointed at this run's monitor
				// before the request goes out.
				guiWaitDcm.setControl(null);
				guiWaitDcm.setProgress(progress);

				dcmCommander.getEventHandlers(false);

				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});

		// The handlers are read from the model after the progress run returns. A null array leaves
		// the table empty.
		String[] eventHandlers = ((DcmModel)dcmCommander.getDcmView().getModel()).getEventHandlers();
		if (eventHandlers == null)
			return;

		for (int i = 0; i < eventHandlers.length; i++) {
			String eventHandler = eventHandlers[i];
			String[] token = eventHandler.split(",", 2);

			if (token.length >= 2) {
				TableItem tableItem = new TableItem(eventHandlerTable, i);
				tableItem.setText(0, token[0]);
				tableItem.setText(1, token[1]);
			}
		}

		DcmServerView.sortTable(eventHandlerTable);
	}

	/**
	 * Throws an Exception carrying a localized message when no row is selected.
	 */
	public void unsubscribe() throws Exception {
		TableItem[] selectionItems = eventHandlerTable.getSelection();
		if (selectionItems.length == 0)
			throw new Exception(
					Application.MESSAGES
							.getString("DcmEventHandlersComposite.errorMessage.noItemSelect"));

		// Only the first selected row counts. getText() returns column 0, the id, and non-numeric
		// text throws NumberFormatException.
		final int handlerId = Integer.valueOf(selectionItems[0].getText());

		Application.progress(new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor progress) throws InvocationTargetException,
					InterruptedException {
				progress.beginTask(
						Application.MESSAGES
								.getString("DcmEventHandlersComposite.dialog.unsubscribeEventHandler"),
						IProgressMonitor.UNKNOWN);
				NMViewWaitDcm guiWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
				guiWaitDcm.setControl(null);
				guiWaitDcm.setProgress(progress);

				dcmCommander.unsubscribeEventHandler(handlerId, false);

				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});

		// Reloads from the server so the removed handler disappears.
		show();
	}
}
