/*
 * Lists server power profiles fetched through a DcmCommander in a sortable table. setDcmCommander
 * stores the commander and calls show at once, so each call fetches the profiles again. show
 * empties the table, runs the fetch inside Application.progressHandleException with a progress
 * monitor, then adds one row per returned profile and sorts. The runnable dereferences the
 * commander, so it must not be null when setDcmCommander is called.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.ServerPowerProfile;
import com.velvera.jdcm.commander.DcmCommander;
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

public class DcmServerPowerProfilesComposite extends Composite {
	/**
	 * Header order fixes the cell index that show writes for each profile field.
	 */
	private final String[] tableColumns = new String[] { Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.id"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.vendor"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.model"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.nodes"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.cpuDescription"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.cpuFrequency"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.chips"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.cores"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.threads"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.memory"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.peakPower"),
			Application.MESSAGES.getString("DcmServerPowerProfilesComposite.tableColumn.idlePower") };
	/**
	 * Pixel widths matched by position to tableColumns; both arrays hold twelve entries.
	 */
	private final int[] tableColumnsWidth = new int[] { 60, 100, 150, 50, 150, 60, 50, 50, 50, 50, 50, 50 };
	private Table serverPowerProfilesTable;
	private DcmCommander dcmCommander;
	private ServerPowerProfile[] serverPowerProfiles;

	public DcmServerPowerProfilesComposite(final Composite parent, final int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		final Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		child.setLayout(new GridLayout());

		this.serverPowerProfilesTable = new Table(child, SWT.BORDER | SWT.FULL_SELECTION);
		this.serverPowerProfilesTable.setLinesVisible(true);
		this.serverPowerProfilesTable.setHeaderVisible(true);
		this.serverPowerProfilesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

		for (int i = 0; i < this.tableColumns.length; i++) {
			final TableColumn tableColumn = new TableColumn(this.serverPowerProfilesTable, SWT.NONE);
			tableColumn.setText(this.tableColumns[i]);
			tableColumn.setWidth(this.tableColumnsWidth[i]);
			// Each header gets the shared sort listener from DcmServerView.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(this.serverPowerProfilesTable));
		}
		// Initial sort is column 0, the profile id, ascending; show sorts by it after filling the
		// table.
		this.serverPowerProfilesTable.setSortColumn(this.serverPowerProfilesTable.getColumn(0));
		this.serverPowerProfilesTable.setSortDirection(SWT.UP);

		sc.setContent(child);
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setDcmCommander(final DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		show();
	}

	private void show() {
		this.serverPowerProfilesTable.setItemCount(0);
		// Clearing the previous array means that if the fetch does not assign a result, the null
		// check below stops and no old rows are shown again.
		this.serverPowerProfiles = null;
		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmServerPowerProfilesComposite.dialog.getServerPowerProfiles"),
						IProgressMonitor.UNKNOWN);
				// The commander's wait object is given this monitor and no control before the
				// enumerate call runs.
				final NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				serverPowerProfiles = dcmCommander.enumerateServerPowerProfiles(false);
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
		// The runnable has returned by this point; a null result means nothing was fetched, and
		// the table stays empty.
		if (serverPowerProfiles == null) {
			return;
		}

		for (int i = 0; i < this.serverPowerProfiles.length; i++) {
			final ServerPowerProfile serverPowerProfile = this.serverPowerProfiles[i];
			// The table was emptied in this same call, so index i equals the current row count and
			// each row is appended in order.
			final TableItem item = new TableItem(this.serverPowerProfilesTable, i);
			// Numeric fields are turned into text with String.valueOf; the vendor, model and CPU
			// description are set as returned.
			item.setText(0, String.valueOf(serverPowerProfile.getId()));
			item.setText(1, serverPowerProfile.getVendor());
			item.setText(2, serverPowerProfile.getModel());
			item.setText(3, String.valueOf(serverPowerProfile.getNodes()));
			item.setText(4, serverPowerProfile.getCpuDescription());
			item.setText(5, String.valueOf(serverPowerProfile.getCpuFrequency()));
			item.setText(6, String.valueOf(serverPowerProfile.getChips()));
			item.setText(7, String.valueOf(serverPowerProfile.getCores()));
			item.setText(8, String.valueOf(serverPowerProfile.getThreads()));
			item.setText(9, String.valueOf(serverPowerProfile.getMemory()));
			item.setText(10, String.valueOf(serverPowerProfile.getPeakPower()));
			item.setText(11, String.valueOf(serverPowerProfile.getIdlePower()));
		}

		// One sort after all rows are added applies the current sort column and direction.
		DcmServerView.sortTable(this.serverPowerProfilesTable);
	}
}
