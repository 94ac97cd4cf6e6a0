/*
 * A panel that lists DCM power policies in a sortable table, filters them by policy type and
 * entity name, opens a policy dialog to create, copy or edit a policy, and deletes a selected
 * policy after the user confirms. setDcmCommander must be called before anything else works: it
 * stores the commander, registers this panel as an observer of the commander's view, takes the
 * wait helper and does the first load. Every refresh goes through getPolicies. That method runs
 * showPolicies either directly or inside a progress runnable, and showPolicies rebuilds the table
 * through syncExec. The fields showProgress, entityId and threadCanceled are shared by update,
 * getPolicies and showPolicies.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.ActionLogType;
import com.intel.dcm.intf.wsdl.PolicyType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.DcmPolicyDataTitleAreaDialog;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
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
 * A composite for a table.
 * 
 */
public class DcmPolicyComposite extends Composite implements Observer {

	/**
	 * Policy type strings offered by the filter combo; the constructor inserts the ActionLogType
	 * ALL value before them at index 0.
	 */
	public static final String[] POLICY_TYPES = { PolicyType.CPU_PWR_LIMIT.value(),
		PolicyType.MEM_PWR_LIMIT.value(), PolicyType.CUSTOM_PWR_LIMIT.value(),
		PolicyType.MIN_PWR.value(), PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER.value(),
		PolicyType.STATIC_PWR_LIMIT.value(), PolicyType.PWR_EFFICIENT.value(),
		PolicyType.MIC_PWR_LIMIT.value() };

	public static final String[] POLICY_TYPES_WITHOUT_MIC = { PolicyType.CPU_PWR_LIMIT.value(),
		PolicyType.MEM_PWR_LIMIT.value(), PolicyType.CUSTOM_PWR_LIMIT.value(),
		PolicyType.MIN_PWR.value(), PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER.value(),
		PolicyType.STATIC_PWR_LIMIT.value(), PolicyType.PWR_EFFICIENT.value() };

	/**
	 * Header labels by column index: 0 id, 1 description, 2 entity name, 3 policy type, 4 enabled.
	 * showPolicies writes cells at these indexes, and the buttons, double click and delete
	 * confirmation read column 0 as the policy id and columns 2 and 3 as entity name and type.
	 */
	private final String[] tableColumns = {
		Application.MESSAGES.getString("DcmPolicyComposite.tableColumn.id"),
		Application.MESSAGES.getString("DcmPolicyComposite.tableColumn.description"),
		Application.MESSAGES.getString("DcmPolicyComposite.tableColumn.entityName"),
		Application.MESSAGES.getString("DcmPolicyComposite.tableColumn.policyType"),
		Application.MESSAGES.getString("DcmPolicyComposite.tableColumn.enabled") };

	/**
	 * Column widths in pixels, matched by index to tableColumns; both arrays must keep the same
	 * length or the column loop in the constructor overruns this one.
	 */
	private final int[] tableColumnsWidth = { 60, 150, 150, 150, 80 };
	private Table policyTable;
	private Text entityNameText;
	private Combo policyTypeCombo;
	private Button copyButton;
	private Button editButton;
	private Button deleteButton;
	/**
	 * Entity restriction set by update. A value of -1 (or any value <= 0) lets policies of every
	 * entity through, a positive value keeps only that entity's policies, and 0 also switches off
	 * the name filter. The new button passes the selection to the dialog only when this is
	 * positive.
	 */
	private int entityId = -1;
	/**
	 * When false, the next getPolicies loads without a progress dialog and sets this back to true;
	 * while true, an empty result also pops a message, so the silent loads from setDcmCommander
	 * and update never show that message.
	 */
	private boolean showProgress = true;
	private DcmCommander dcmCommander;
	/**
	 * Set to true only as the last step of the delete runnable; deletePolicy returns it, so a run
	 * that stops before that step skips the table reload.
	 */
	private boolean finished;
	/**
	 * Set when the commander returns no policy array; update copies it onto the DcmResult's
	 * canceled flag.
	 */
	private boolean threadCanceled = false;
	private NMViewWaitDcm nMViewWaitDcm;

	public DcmPolicyComposite(Composite parent, int style) {
		super(parent, style);
		// The filter group and the table each span all four columns; the new, copy, edit and
		// delete buttons share the last row, and the new button grabs the spare width, aligned
		// right, so the four sit together on the right.
		setLayout(new GridLayout(4, false));

		Group filterGroup = new Group(this, SWT.NONE);
		filterGroup.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 4, 1));
		filterGroup.setLayout(new GridLayout(5, false));
		filterGroup.setToolTipText(Application.MESSAGES
				.getString("DcmPolicyComposite.filterGroup.toolTipText")); //$NON-NLS-1$
		filterGroup.setText(Application.MESSAGES
				.getString("DcmPolicyComposite.filterGroup.text")); //$NON-NLS-1$

		Label policyTypeLabel = new Label(filterGroup, SWT.NONE);
		policyTypeLabel
		.setText(Application.MESSAGES
				.getString("DcmPolicyComposite.policyTypeLabel.text")); //$NON-NLS-1$

		policyTypeCombo = new Combo(filterGroup, SWT.READ_ONLY);
		policyTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// The read-only combo always holds one of these items, and selecting the inserted ALL
		// entry makes the default filter accept every type, because showPolicies compares the
		// combo text against that same value.
		policyTypeCombo.setItems(POLICY_TYPES);
		policyTypeCombo.add(ActionLogType.ALL.value(), 0);
		policyTypeCombo.setText(ActionLogType.ALL.value());

		Label entityNameLabel = new Label(filterGroup, SWT.NONE);
		entityNameLabel.setLayoutData(new GridData());
		entityNameLabel
		.setText(Application.MESSAGES
				.getString("DcmPolicyComposite.entityNameLabel.text")); //$NON-NLS-1$

		entityNameText = new Text(filterGroup, SWT.BORDER);
		entityNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Button filterButton = new Button(filterGroup, SWT.NONE);
		filterButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));
		filterButton.setText(Application.MESSAGES
				.getString("DcmPolicyComposite.filterButton.text")); //$NON-NLS-1$
		// Filtering happens only while showPolicies rebuilds the table, so edits to the combo or
		// name field take effect when this button reloads.
		filterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getPolicies();
			}
		});

		policyTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		// Double click behaves like the edit button but first returns on an empty selection; the
		// dialog opens only if isCanOpen is true after setAction, and the table reloads only when
		// the dialog ends with OK.
		policyTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				TableItem[] selectedItems = policyTable.getSelection();
				if (selectedItems.length == 0)
					return;
				final DcmPolicyDataTitleAreaDialog dcmPolicyDataTitleAreaDialog = new DcmPolicyDataTitleAreaDialog(
						getShell(),
						Application.MESSAGES
						.getString("DcmPolicyComposite.dialog.updatePolicy")); //$NON-NLS-1$
				dcmPolicyDataTitleAreaDialog.create();
				dcmPolicyDataTitleAreaDialog
				.setTitle(Application.MESSAGES
						.getString("DcmPolicyComposite.dialog.updatePolicy.title")); //$NON-NLS-1$
				dcmPolicyDataTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmPolicyDataTitleAreaDialog.setAction(
						2,
						Integer.parseInt(selectedItems[0].getText(0)));
				if (!dcmPolicyDataTitleAreaDialog.isCanOpen())
					return;
				if (dcmPolicyDataTitleAreaDialog.open() == Window.OK) {
					getPolicies();
				}
			}
		});

		policyTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				4, 1));
		policyTable.setLinesVisible(true);
		policyTable.setHeaderVisible(true);

		policyTable.setFocus();

		// Any row selection enables copy, edit and delete; showPolicies disables them again when a
		// rebuild leaves no row selected or finds no policies.
		policyTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enabledButton(true);
			}
		});

		// Every header click uses the shared sort listener from DcmServerView on this table.
		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(policyTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection,
					DcmServerView.getSortListener(policyTable));
		}

		// Initial sort indicator: entity name column (index 2), ascending.
		policyTable.setSortColumn(policyTable.getColumn(2));
		policyTable.setSortDirection(SWT.UP);

		Button newButton = new Button(this, SWT.NONE);
		newButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		newButton
		.setText(Application.MESSAGES.getString("DcmPolicyComposite.newButton.text")); //$NON-NLS-1$
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmPolicyDataTitleAreaDialog dcmPolicyDataTitleAreaDialog = new DcmPolicyDataTitleAreaDialog(
						getShell());
				dcmPolicyDataTitleAreaDialog.create();
				dcmPolicyDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// setAction is called only when update has stored a positive entity id; otherwise
				// the dialog opens without it.
				if (entityId > 0)
					dcmPolicyDataTitleAreaDialog
					.setAction(0, 0);
				if (dcmPolicyDataTitleAreaDialog.open() == Window.OK) {
					getPolicies();
				}
			}
		});

		copyButton = new Button(this, SWT.NONE);
		copyButton.setEnabled(false);
		copyButton
		.setText(Application.MESSAGES.getString("DcmPolicyComposite.copyButton.text")); //$NON-NLS-1$
		copyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmPolicyDataTitleAreaDialog dcmPolicyDataTitleAreaDialog = new DcmPolicyDataTitleAreaDialog(
						getShell());
				dcmPolicyDataTitleAreaDialog.create();
				dcmPolicyDataTitleAreaDialog.setDcmCommander(dcmCommander);
				// Copy and edit read getSelection()[0] without a check and parse column 0 as an
				// int, so they rely on their buttons being enabled only while a row is selected.
				dcmPolicyDataTitleAreaDialog.setAction(
						1,
						Integer.parseInt(policyTable.getSelection()[0].getText(0)));
				if (dcmPolicyDataTitleAreaDialog.open() == Window.OK) {
					getPolicies();
				}
			}
		});

		editButton = new Button(this, SWT.NONE);
		editButton.setEnabled(false);
		editButton
		.setText(Application.MESSAGES.getString("DcmPolicyComposite.editButton.text")); //$NON-NLS-1$
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmPolicyDataTitleAreaDialog dcmPolicyDataTitleAreaDialog = new DcmPolicyDataTitleAreaDialog(
						getShell(),
						Application.MESSAGES
						.getString("DcmPolicyComposite.dialog.updatePolicy")); //$NON-NLS-1$
				dcmPolicyDataTitleAreaDialog.create();
				dcmPolicyDataTitleAreaDialog
				.setTitle(Application.MESSAGES
						.getString("DcmPolicyComposite.dialog.updatePolicy.title")); //$NON-NLS-1$
				dcmPolicyDataTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmPolicyDataTitleAreaDialog.setAction(
						2,
						Integer.parseInt(policyTable.getSelection()[0].getText(0)));
				if (!dcmPolicyDataTitleAreaDialog.isCanOpen())
					return;
				if (dcmPolicyDataTitleAreaDialog.open() == Window.OK) {
					getPolicies();
				}
			}
		});
		deleteButton = new Button(this, SWT.NONE);
		deleteButton.setEnabled(false);
		deleteButton
		.setText(Application.MESSAGES.getString("DcmPolicyComposite.deleteButton.text")); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (deletePolicy())
					getPolicies();
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Builds the confirmation text as message part 1, then the row's policy type (column 3), part
	 * 2, its entity name (column 2) and part 3. If the user accepts, it parses the id from column
	 * 0, removes the policy and reloads entities in a progress runnable, then returns finished; if
	 * the user declines, it returns false and the caller skips the reload.
	 */
	private boolean deletePolicy() {
		final TableItem selectedItem = policyTable.getSelection()[0];
		if (Application.messageDialog(
				1,
				Application.MESSAGES
				.getString("DcmPolicyComposite.confirm.deletePolicy.1") //$NON-NLS-1$
				+ selectedItem.getText(3)
				+ Application.MESSAGES
				.getString("DcmPolicyComposite.confirm.deletePolicy.2") //$NON-NLS-1$
				+ selectedItem.getText(2)
				+ Application.MESSAGES
				.getString("DcmPolicyComposite.confirm.deletePolicy.3"), //$NON-NLS-1$
				null)) {
			finished = false;
			final int policyId = Integer.parseInt(selectedItem.getText(0));
			Application.progressHandleException(new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progress)
						throws InvocationTargetException, InterruptedException {
					progress
					.beginTask(
							Application.MESSAGES
							.getString("DcmPolicyComposite.progressMonitor.deletePolicy"),
							IProgressMonitor.UNKNOWN);
					// The wait helper taken from the commander is given this run's monitor before
					// the commands run.
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);
					dcmCommander.removePolicy(policyId, false);
					dcmCommander.getEntities(-1, null, false);
					finished = true;
					progress.subTask(Application.MESSAGES.getString("common.finished")); //$NON-NLS-1$
					progress.done();
				}
			});
			return finished;
		}
		return false;
	}

	private void enabledButton(boolean enable) {
		copyButton.setEnabled(enable);
		editButton.setEnabled(enable);
		deleteButton.setEnabled(enable);
	}

	/**
	 * A false showProgress means a silent load: showPolicies runs with no monitor and the flag
	 * returns to true, so the next call, such as a filter click, shows progress again.
	 */
	private void getPolicies() {
		if (!showProgress) {
			showPolicies(null);
			showProgress = true;
		} else
			Application.progressHandleException(new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progress)
						throws InvocationTargetException, InterruptedException {
					progress
					.beginTask(
							Application.MESSAGES
							.getString("DcmPolicyComposite.progressMonitor.getPolicy"),
							IProgressMonitor.UNKNOWN);
					showPolicies(progress);
					progress
					.subTask(Application.MESSAGES.getString("common.finished")); //$NON-NLS-1$
					progress.done();
				}
			});
	}

	/**
	 * The cast needs the commander's wait object to be an NMViewWaitDcm. Clearing showProgress
	 * makes the first load silent, so no empty-list message appears.
	 */
	public void setDcmCommander(DcmCommander commander) {
		dcmCommander = commander;
		dcmCommander.getDcmView().addObserver(this);
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		showProgress = false;
		getPolicies();
	}

	/**
	 * Fetches every policy (id -1). A null array only sets threadCanceled, and an exception is
	 * reported; either way the table is left as it was. Otherwise it rebuilds the rows on the UI
	 * thread through syncExec, applying the filters and keeping the previous selection.
	 */
	private void showPolicies(IProgressMonitor progress) {
		nMViewWaitDcm.setControl(null);
		nMViewWaitDcm.setProgress(progress);
		final DcmPolicy[] policies;
		try {
			policies = dcmCommander.getPolicies(-1, false);
			if (policies == null) {
				threadCanceled = true;
				return;
			}
		} catch (Exception e) {
			Application.handleException(null, e);
			return;
		}
		// Disposal is checked both here and inside the runnable, because the widget can be
		// disposed between the fetch and the time syncExec runs.
		if (policyTable.isDisposed())
			return;

		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (policyTable.isDisposed())
					return;
				// TableItem.getText() returns the first column, so the selection is remembered by
				// policy id and restored on the row with the same id after the rebuild.
				String selectedItemText = ""; //$NON-NLS-1$
				if (policyTable.getSelectionCount() != 0)
					selectedItemText = policyTable.getSelection()[0].getText();
				policyTable.setItemCount(0);
				if (policies == null || policies.length == 0) {
					if (showProgress)
						Application.messageDialog(
								3,
								Application.MESSAGES
								.getString("DcmPolicyComposite.confirm.emptyPolicy"), //$NON-NLS-1$
								null);
					enabledButton(false);
					return;
				}
				DcmPolicy dcmPolicy;
				TableItem tableItem;
				final String filterPolicyType = policyTypeCombo.getText();
				final String filterEntityName = entityNameText.getText().toLowerCase();
				String policyType;
				String entityName;
				for (int i = 0; i < policies.length; i++) {
					dcmPolicy = policies[i];
					policyType = dcmPolicy.getPolicyType().value();
					INode entity = dcmCommander.getDcmView().getNodeManager()
							.getNode(dcmPolicy.getEntityId());
					entityName = entity == null ? "" : entity.getName();
					// Row filter, e.g. entityId 7: only policies with entity id 7 pass, and the
					// name filter still applies. With entityId -1, name filter "rack" and combo
					// ALL, a row passes if its lower-cased entity name contains "rack". An entity
					// missing from the node manager gets the name "", which fails any non-empty
					// name filter.
					if ((entityId <= 0 || entityId == dcmPolicy.getEntityId()) &&
							(entityId == 0 || filterEntityName.isEmpty() || entityName.toLowerCase().contains(filterEntityName)) &&
							(filterPolicyType.equals(ActionLogType.ALL.value()) || filterPolicyType
							.equals(policyType))) {
						tableItem = new TableItem(policyTable, i);
						tableItem.setText(0, String.valueOf(dcmPolicy.getId()));
						tableItem.setText(1, dcmPolicy.getPolicyDescription());
						tableItem.setText(2, entityName);
						tableItem.setText(3, policyType);
						tableItem.setText(4, String.valueOf(dcmPolicy.isEnable()));
						if (tableItem.getText().equals(selectedItemText))
							policyTable.setSelection(tableItem);
					}
				}

				// If no row was reselected, the action buttons are disabled so copy and edit
				// cannot read an empty selection.
				DcmServerView.sortTable(policyTable);
				if (policyTable.getSelectionCount() == 0)
					enabledButton(false);
			}
		});
	}

	/**
	 * Ignores anything but a non-canceled DcmResult. Mode 0 reloads silently. Modes 2 and 3 with
	 * no entity clear and disable the name field, reset entityId to -1 and return without
	 * reloading. With an entity they store its id, show its name and reload silently. If that
	 * reload got no policy array, the result is marked canceled.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o == null || arg == null || !(arg instanceof DcmResult))
			return;
		final DcmResult dcmResult = (DcmResult) arg;
		int mode = dcmResult.type;
		final INode entity = dcmResult.selectedEntity;

		if (dcmResult.canceled)
			return;

		// Cleared before the reload so only a null fetch during this update marks the result
		// canceled.
		threadCanceled = false;

		if (mode == 0) {
			showProgress = false;
			getPolicies();
		} else if (mode == 2
				|| mode == 3) {
			try {
				if (entity == null) {
					if (policyTable.isDisposed())
						return;
					getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							if (policyTable.isDisposed())
								return;
							entityNameText.setText(""); //$NON-NLS-1$
							// The name field stays disabled in both branches, so after such an
							// update the entity restriction comes only from entityId.
							entityNameText.setEnabled(false);
						}
					});
					entityId = -1;
					return;
				}
				entityId = (int) entity.getId();

				if (policyTable.isDisposed())
					return;
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (policyTable.isDisposed())
							return;

						entityNameText.setText(entity.getName());
						// The filter group does not grab space, so its parent is laid out again to
						// resize the group around a longer entity name.
						entityNameText.getParent().getParent().layout();
						entityNameText.setEnabled(false);
					}
				});

				showProgress = false;
				getPolicies();
			} catch (Exception e) {
				// Failures in this branch are reported under the server's name and skip the cancel
				// propagation below.
				Application.handleException(dcmCommander.getDcmView()
						.getServer().getName(), e);
				return;
			}
		}
		if (threadCanceled) {
			dcmResult.canceled = true;
		}
	}
}
