/*
 * Shows a scrolled form for adding a new DCM group or editing an existing one, and saves it
 * through the DCM services. The constructor lays out a two-column grid of labels and inputs, and
 * myInit fills the group-type combo and wires the rule that enables or disables fields by type.
 * Callers set the commander (which also fills the server combo) and the SpmWeb, then call
 * setSelectedEntity to choose add or update mode and prefill the form. save runs validateInput,
 * which copies the form into the shared dcmGroup field, then hands an add or update runnable to
 * Application.progress. isAdded reports whether an add has run.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.commander.NMViewWaitDcm;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DcmWrapperGroupComposite extends Composite {
	private Text descriptionText;
	private Text dimensionText;
	private Text pduPowerLimitText;
	private Text staticPowerText;
	private Text locationText;
	private Text nameText;
	private Combo groupTypeCombo;
	private Combo managementDcmServerCombo;
	/**
	 * In edit mode this is the group being edited; in add mode, if it is a positive-id DcmGroup of
	 * higher type index, the new group is associated under it.
	 */
	private INode selectedEntity;
	/**
	 * True makes save add a new entity; false makes it update. Set only by setSelectedEntity.
	 */
	private boolean newAction = true;
	/**
	 * Created on the first validateInput and reused by later calls, so fields that a call does not
	 * write keep their earlier values.
	 */
	private DcmGroup dcmGroup;
	private DcmCommander dcmCommander;
	/**
	 * Built by setDcmCommander; its names follow the fixed first "central server" entry in the
	 * management server combo.
	 */
	private List<INode> dcmServers;
	/**
	 * Becomes true inside the add runnable once addDcmEntity has returned.
	 */
	private boolean added = false;
	private SpmWeb spmWeb;

	/**
	 * Create the composite.
	 */
	public DcmWrapperGroupComposite(Composite parent, int style) {
		super(parent, style);

		setLayout(new FillLayout());

		// The scrolled wrapper lets the form scroll when the dialog is smaller than the grid's
		// computed size.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		{
			final Composite child = new Composite(sc, SWT.NONE);
			child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			{
				GridLayout gridLayout = new GridLayout();
				gridLayout.numColumns = 2;
				child.setLayout(gridLayout);

				Label groupTypeLabel = new Label(child, SWT.NONE);
				groupTypeLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.groupTypeLabel.text"));

				groupTypeCombo = new Combo(child, SWT.READ_ONLY);
				groupTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

				Label managementDcmServerLabel = new Label(child, SWT.NONE);
				managementDcmServerLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.managementDcmServerLabel.text"));

				managementDcmServerCombo = new Combo(child, SWT.READ_ONLY);
				managementDcmServerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				// Index 0 is the central-server choice and stays selected unless a server name is
				// chosen; setDcmCommander appends server names after it.
				managementDcmServerCombo.add(Application.MESSAGES.getString("common.centralServer"));
				managementDcmServerCombo.select(0);

				Label nameLabel = new Label(child, SWT.NONE);
				nameLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.nameLabel.text"));

				nameText = new Text(child, SWT.BORDER);
				GridData gd_nameText = new GridData(SWT.FILL, SWT.CENTER, true, false);
				nameText.setLayoutData(gd_nameText);

				Label locationLabel = new Label(child, SWT.NONE);
				locationLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.locationLabel.text"));

				locationText = new Text(child, SWT.BORDER);
				GridData gd_locationText = new GridData(SWT.FILL, SWT.CENTER, true, false);
				locationText.setLayoutData(gd_locationText);

				Label staticPowerLabel = new Label(child, SWT.NONE);
				staticPowerLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.staticPowerLabel.text"));

				staticPowerText = new Text(child, SWT.BORDER);
				GridData gd_staticPowerText = new GridData(SWT.FILL, SWT.CENTER, true, false);
				staticPowerText.setLayoutData(gd_staticPowerText);

				Label pduPowerLimitLabel = new Label(child, SWT.NONE);
				pduPowerLimitLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.pduPowerLimitLabel.text"));

				pduPowerLimitText = new Text(child, SWT.BORDER);
				GridData gd_pduPowerLimitText = new GridData(SWT.FILL, SWT.CENTER, true, false);
				pduPowerLimitText.setLayoutData(gd_pduPowerLimitText);

				Label dimensionLabel = new Label(child, SWT.NONE);
				dimensionLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.dimensionLabel.text"));

				dimensionText = new Text(child, SWT.BORDER);
				GridData gd_dimensionText = new GridData(SWT.FILL, SWT.CENTER, true, false);
				dimensionText.setLayoutData(gd_dimensionText);

				Label descriptionLabel = new Label(child, SWT.NONE);
				descriptionLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.descriptionLabel.text"));

				descriptionText = new Text(child, SWT.MULTI | SWT.BORDER);
				GridData gd_descriptionText = new GridData(SWT.FILL, SWT.CENTER, true,
						false);
				gd_descriptionText.heightHint = 57;
				descriptionText.setLayoutData(gd_descriptionText);
			}
			sc.setContent(child);
			// The minimum size is computed only after every child exists, so scrollbars appear
			// once the view shrinks below the full form.
			sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			sc.setExpandHorizontal(true);
			sc.setExpandVertical(true);
		}

		// Runs last because it fills and listens on combos that must already exist.
		myInit();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public boolean isAdded() {
		return added;
	}

	private void myInit() {
		// RACK is index 0 and preselected, which matches the dimension field starting out enabled.
		groupTypeCombo.setItems(new String[] { EntityType.RACK.value(),
				EntityType.ROW.value(), EntityType.ROOM.value(),
				EntityType.DATACENTER.value(), EntityType.LOGICAL_GROUP.value() });
		groupTypeCombo.select(0);
		groupTypeCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only RACK groups allow a dimension, and LOGICAL_GROUP has no management server;
				// validateInput follows the same rules when it decides what to store.
				String selected = groupTypeCombo.getItem(groupTypeCombo.getSelectionIndex());
				if (selected.equals(EntityType.RACK.value())) {
					dimensionText.setEnabled(true);
				} else {
					dimensionText.setEnabled(false);
				}
				if (selected.equals(EntityType.LOGICAL_GROUP.value())) {
					managementDcmServerCombo.setEnabled(false);
				} else {
					managementDcmServerCombo.setEnabled(true);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Throws the validation exception before any server call, so a bad form changes nothing
	 * remotely.
	 */
	public void save() throws Exception {
		validateInput();

		final DcmGroup group = new DcmGroup();
		// In edit mode the selected entity is copied first, so fields the form does not cover are
		// carried over; the form values copied next override the rest.
		if (newAction == false) {
			group.copy(selectedEntity);
		}
		// The id is captured before copying the form values and restored afterwards, so those
		// values cannot replace it: the edited entity's id in edit mode, a fresh DcmGroup's id in
		// add mode.
		long id = group.getId();
		group.copy(dcmGroup);
		group.setId(id);

		// The commander's wait helper gets this task's monitor and a null control, so its waiting
		// reports into this progress dialog.
		final NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();

		IRunnableWithProgress rwp;
		if (newAction) {
			rwp = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
					progress.beginTask(Application.MESSAGES.getString("AddDcmGroupComposite.progressMonitor.addGroup"),IProgressMonitor.UNKNOWN);

					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);

					// addDcmEntity returns the new entity's id, which is needed for the
					// association below.
					int addedEntityId =
							spmWeb.addDcmEntity(group, true);
					added = true;

					// Type values are positions in EntityType.values(), so a selected group is
					// linked as parent only when its position is greater than the new group's.
					if ((selectedEntity instanceof DcmGroup) &&
							(selectedEntity.getId() > 0) &&
							(selectedEntity.getType() > group.getType())) {
						dcmCommander.associateEntity((int)selectedEntity.getId(), addedEntityId, false);
					}

					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};
		} else {
			rwp = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
					progress.beginTask(Application.MESSAGES.getString("AddDcmGroupComposite.progressMonitor.updateGroup"),IProgressMonitor.UNKNOWN);

					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);

					dcmCommander.updateEntity(group, true, false);

					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};
		}

		Application.progress(rwp);
	}

	/**
	 * Call this before setSelectedEntity and validateInput, which both rely on the commander or
	 * the server list it builds; each call appends the names again.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		dcmServers = Application.getDcmServer(((DcmModel) dcmCommander.getDcmView().getModel()).getEntities());
		for (INode dcmServer: dcmServers) {
			managementDcmServerCombo.add(dcmServer.getName());
		}
	}

	/**
	 * Only in edit mode with a DcmGroup does this prefill the form; type and server are then
	 * locked because an existing group keeps them.
	 */
	public void setSelectedEntity(INode selectedEntity, boolean newAction) {
		this.selectedEntity = selectedEntity;
		this.newAction = newAction;

		if (newAction == false) {
			if (selectedEntity instanceof DcmGroup) {
				DcmGroup group = (DcmGroup) selectedEntity;

				String description = group.getDescription();
				String location = group.getLocation();
				String nameplatePwrUnmngdEqpmnt = group.getNameplatePwrUnmngdEqpmnt();
				String pduPwrLimit = group.getPduPwrLimit();
				INode dcmServer = dcmCommander.getDcmView().getNodeManager().getNode(group.getManagementDcmServerId());

				// The stored type is used as an index into EntityType.values(); setting the
				// matching text on the read-only combo selects that item.
				groupTypeCombo.setText(EntityType.values()[group.getType()].value());
				groupTypeCombo.setEnabled(false);
				// If no node matches the stored server id, the combo stays on the central-server
				// entry.
				if (dcmServer != null) {
					managementDcmServerCombo.setText(dcmServer.getName());
				}
				managementDcmServerCombo.setEnabled(false);

				nameText.setText(group.getName());
				// Null optional fields are shown as empty text, which validateInput accepts as "no
				// value".
				locationText.setText((location == null) ? "" : location);
				staticPowerText.setText((nameplatePwrUnmngdEqpmnt == null) ? "" : nameplatePwrUnmngdEqpmnt);
				pduPowerLimitText.setText((pduPwrLimit == null) ? "" : pduPwrLimit);

				if (EntityType.values()[group.getType()].equals(EntityType.RACK)) {
					String dimension = group.getDimension();
					dimensionText.setEnabled(true);
					dimensionText.setText((dimension == null) ? "" : dimension);
				} else {
					dimensionText.setEnabled(false);
				}

				descriptionText.setText((description == null) ? "" : description);
			}
		}
	}

	public void setSpmWeb(SpmWeb spmWeb) {
		this.spmWeb = spmWeb;
	}

	/**
	 * Checks the form and writes it into dcmGroup, throwing an Exception with a localized message
	 * on the first failure. Empty power fields are allowed; "250" passes, but "12.5" fails
	 * Integer.parseInt and raises the not-integer message.
	 */
	public void validateInput() throws Exception {
		String pduPowerLimit = pduPowerLimitText.getText();
		
		String staticPower = staticPowerText.getText();
		String location = locationText.getText();
		String name = nameText.getText();
		String dimension = dimensionText.getText();

		
		if (name.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("AddDcmGroupComposite.exception.emptyName"));
		}
		
		try {
			if (!staticPower.isEmpty()) {
				Integer.parseInt(staticPower);
			}
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("AddDcmGroupComposite.exception.staticPowerNotInteger"));
		}
		
		try {
			if (!pduPowerLimit.isEmpty()) {
				Integer.parseInt(pduPowerLimit);
			}
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("AddDcmGroupComposite.exception.pduPowerLimitNotInteger"));
		}

		// The dimension is checked and stored only while enabled (RACK type), so "1.5" is accepted
		// there and any text is ignored for other types.
		if (dimensionText.isEnabled()) {
			try {
				if (!dimension.isEmpty()) {
					Float.parseFloat(dimension);
				}
			} catch (NumberFormatException e) {
				throw new Exception(Application.MESSAGES.getString("AddDcmGroupComposite.exception.dimensionNotFloat"));
			}
		}
		
		if (dcmGroup == null) {
			dcmGroup = new DcmGroup();
		}

		dcmGroup.setDescription(descriptionText.getText());
		dcmGroup.setPduPwrLimit(pduPowerLimit);
		dcmGroup.setNameplatePwrUnmngdEqpmnt(staticPower);
		dcmGroup.setLocation(location);
		dcmGroup.setName(name);
		if (dimensionText.isEnabled()) {
			dcmGroup.setDimension(dimension);
		}

		String type = groupTypeCombo.getText();
		EntityType[] entityTypes = EntityType.values();
		// The type is the index of the matching EntityType value; text equal to
		// values()[3].value() gives setType(3), and no match leaves the type unchanged.
		for (int i = 0; i < entityTypes.length; ++i) {
			String entityType = entityTypes[i].value();
			if (entityType.equals(type)) {
				dcmGroup.setType(i);
			}
		}

		// The server id comes from the server whose name matches the combo; the central-server
		// entry matches none, so no id is set here. LOGICAL_GROUP, or an empty server list, stores
		// -2 instead.
		if ((dcmServers.size() != 0) && (!type.equals(EntityType.LOGICAL_GROUP.value()))) {
			String dcmServerName = managementDcmServerCombo.getText();
			for (INode dcmServer: dcmServers) {
				if (dcmServerName.equals(dcmServer.getName())) {
					dcmGroup.setManagementDcmServerId((int)dcmServer.getId());
				}
			}
		} else {
			dcmGroup.setManagementDcmServerId(-2);
		}
	}
}
