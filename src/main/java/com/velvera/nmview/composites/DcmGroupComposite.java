/*
 * Builds a form for creating or editing a DCM group: its type, managing DCM server, name,
 * location, power values, dimension and description. setDcmCommander must come first, because it
 * fills the server list that setSelectedEntity, showEntity and save all rely on. setSelectedEntity
 * picks add or edit mode and, when editing, prefills and locks some fields. save() calls
 * validateInput to copy the form into dcmGroup, then sends an add or an update through the
 * commander under a progress monitor. After an add, isAdded and getAddedEntityId report the
 * outcome.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DcmGroupComposite extends Composite {
	private Text descriptionText;
	private Text dimensionText;
	private Text pduPowerLimitText;
	private Text staticPowerText;
	private Text locationText;
	private Text nameText;
	private Combo groupTypeCombo;
	private Combo managementDcmServerCombo;
	/**
	 * The node chosen when the form opened. In edit mode it is the group being edited; in add mode
	 * it is a possible parent.
	 */
	private INode selectedEntity;
	/**
	 * Stays in add mode unless setSelectedEntity passes false.
	 */
	private boolean newAction = true;
	/**
	 * Created lazily by validateInput and rewritten from the form on every validation, so later
	 * saves reuse the same object.
	 */
	private DcmGroup dcmGroup;
	private DcmCommander dcmCommander;
	/**
	 * Filled by setDcmCommander; validateInput dereferences it.
	 */
	private List<INode> dcmServers;
	/**
	 * Set only inside the add runnable in save(), together with addedEntityId.
	 */
	private boolean added = false;
	private int addedEntityId;
	/**
	 * Optional; the name listener checks it for null and otherwise enables it only while the name
	 * is non-empty.
	 */
	private Button discoverButton;

	/**
	 * Create the composite.
	 */
	public DcmGroupComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		child.setLayout(new GridLayout(2, false));
		Label groupTypeLabel = new Label(child, SWT.NONE);
		groupTypeLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.groupTypeLabel.text"));

		groupTypeCombo = new Combo(child, SWT.READ_ONLY);
		groupTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Label managementDcmServerLabel = new Label(child, SWT.NONE);
		managementDcmServerLabel.setText(Application.MESSAGES
				.getString("AddDcmGroupComposite.managementDcmServerLabel.text"));

		managementDcmServerCombo = new Combo(child, SWT.READ_ONLY);
		managementDcmServerCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// The central-server entry sits at index 0 and is selected. Servers from setDcmCommander
		// are appended after it.
		managementDcmServerCombo.add(Application.MESSAGES.getString("common.centralServer"));
		managementDcmServerCombo.select(0);

		Label nameLabel = new Label(child, SWT.NONE);
		nameLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.nameLabel.text"));
		nameText = new Text(child, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		nameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Text changes can fire before setDiscoverButton has been called.
				if (discoverButton == null)
					return;

				if (nameText.getText().isEmpty())
					discoverButton.setEnabled(false);
				else
					discoverButton.setEnabled(true);
			}
		});

		Label locationLabel = new Label(child, SWT.NONE);
		locationLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.locationLabel.text"));
		locationText = new Text(child, SWT.BORDER);
		locationText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Label staticPowerLabel = new Label(child, SWT.NONE);
		staticPowerLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.staticPowerLabel.text"));
		staticPowerText = new Text(child, SWT.BORDER);
		staticPowerText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Label pduPowerLimitLabel = new Label(child, SWT.NONE);
		pduPowerLimitLabel.setText(Application.MESSAGES
				.getString("AddDcmGroupComposite.pduPowerLimitLabel.text"));
		pduPowerLimitText = new Text(child, SWT.BORDER);
		pduPowerLimitText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Label dimensionLabel = new Label(child, SWT.NONE);
		dimensionLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.dimensionLabel.text"));
		dimensionText = new Text(child, SWT.BORDER);
		dimensionText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Label descriptionLabel = new Label(child, SWT.NONE);
		descriptionLabel.setText(Application.MESSAGES.getString("AddDcmGroupComposite.descriptionLabel.text"));
		descriptionText = new Text(child, SWT.BORDER | SWT.MULTI);
		GridData gd_descriptionText = new GridData(SWT.FILL, GridData.CENTER, true, false);
		// The multi-line description box gets a fixed height hint of 57 pixels.
		gd_descriptionText.heightHint = 57;
		descriptionText.setLayoutData(gd_descriptionText);

		sc.setContent(child);
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		myInit();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public int getAddedEntityId() {
		return addedEntityId;
	}

	public DcmGroup getEntity() {
		return dcmGroup;
	}
	
	public boolean isAdded() {
		return added;
	}
	
	private void myInit() {
		// The items are EntityType value strings. validateInput turns the chosen text back into a
		// type by its position in EntityType.values(), not by its index in this combo.
		groupTypeCombo.setItems(new String[] { EntityType.RACK.value(), EntityType.ROW.value(),
				EntityType.ROOM.value(), EntityType.DATACENTER.value(), EntityType.LOGICAL_GROUP.value() });
		// Rack is selected before the listener is attached, so the dimension and server controls
		// keep their default enabled state until the user changes the type.
		groupTypeCombo.select(0);
		groupTypeCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				String selected = groupTypeCombo.getItem(groupTypeCombo.getSelectionIndex());
				// Dimension is editable only for racks, and validateInput reads and stores it only
				// while it is enabled.
				if (selected.equals(EntityType.RACK.value()))
					dimensionText.setEnabled(true);
				else
					dimensionText.setEnabled(false);

				// A logical group takes no managing server; validateInput stores -2 for it.
				if (selected.equals(EntityType.LOGICAL_GROUP.value()))
					managementDcmServerCombo.setEnabled(false);
				else
					managementDcmServerCombo.setEnabled(true);
			}
		});
	}

	public void save() throws Exception {
		// Validation runs first and throws before anything is sent, filling dcmGroup as a side
		// effect.
		validateInput();

		final DcmGroup group = new DcmGroup();
		// In edit mode the request starts from the stored entity, so any data the form does not
		// show is carried into the update.
		if (!newAction)
			group.copy(selectedEntity);

		// Copying dcmGroup over the group would replace its id, so the id is saved here and
		// restored afterwards. It is also written back into dcmGroup to keep the two in step.
		long id = group.getId();
		group.copy(dcmGroup);
		group.setId(id);
		dcmGroup.setId(id);

		final NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();

		IRunnableWithProgress rwp;

		if (newAction) {
			rwp = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progress) throws InvocationTargetException,
						InterruptedException {
					progress.beginTask(
							Application.MESSAGES.getString("AddDcmGroupComposite.progressMonitor.addGroup"),
							IProgressMonitor.UNKNOWN);

					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);

					// The server's new id is kept for getAddedEntityId and copied into dcmGroup.
					addedEntityId = dcmCommander.addEntity(group, true, false);

					dcmGroup.setId(addedEntityId);
					added = true;

					// Links the new group under the selected one only if that node is a DcmGroup
					// that is already stored (id > 0) and has a higher type number. For example, a
					// selected type 2 with a new type 0 links, but a new type 2 does not.
					if (selectedEntity instanceof DcmGroup && selectedEntity.getId() > 0
							&& selectedEntity.getType() > group.getType()) {
						dcmCommander.associateEntity((int) selectedEntity.getId(), addedEntityId, false);
					}

					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};
		} else {
			rwp = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progress) throws InvocationTargetException,
						InterruptedException {
					progress.beginTask(
							Application.MESSAGES.getString("AddDcmGroupComposite.progressMonitor.updateGroup"),
							IProgressMonitor.UNKNOWN);

					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);

					dcmCommander.updateEntity(group, true, false);

					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			};
		}
		// Both branches run through the same progress call; only the runnable differs.
		Application.progress(rwp);
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;

		// The server list comes from the entities in the commander's model. Each name is appended
		// after the central-server entry, and every call appends again.
		dcmServers = Application.getDcmServer(((DcmModel)dcmCommander.getDcmView().getModel()).getEntities());

		for (INode dcmServer : dcmServers) {
			managementDcmServerCombo.add(dcmServer.getName());
		}
	}

	public void setDiscoverButton(Button discoverButton) {
		this.discoverButton = discoverButton;
	}

	public void setSelectedEntity(INode selectedEntity, boolean newAction) {
		this.selectedEntity = selectedEntity;
		this.newAction = newAction;

		// Fields are prefilled only when editing an existing DcmGroup; in add mode they keep their
		// defaults. Needs dcmCommander to be set already.
		if (!this.newAction && selectedEntity instanceof DcmGroup) {
			DcmGroup group = (DcmGroup) selectedEntity;

			String description = group.getDescription();
			String location = group.getLocation();
			String nameplatePwrUnmngdEqpmnt = group.getNameplatePwrUnmngdEqpmnt();
			String pduPwrLimit = group.getPduPwrLimit();

			INode dcmServer = dcmCommander.getDcmView().getNodeManager()
					.getNode(group.getManagementDcmServerId());

			// The stored type number indexes EntityType.values(), which is the same mapping
			// validateInput uses to store it.
			groupTypeCombo.setText(EntityType.values()[group.getType()].value());
			groupTypeCombo.setEnabled(false);
			// If the server id resolves to no node, the combo keeps its current text.
			if (dcmServer != null)
				managementDcmServerCombo.setText(dcmServer.getName());
			// Type and server are locked while editing, so an update cannot change them.
			managementDcmServerCombo.setEnabled(false);

			nameText.setText(group.getName());

			// Null values are shown as empty text, and validateInput then stores them back as
			// empty strings.
			locationText.setText(location == null ? "" : location);
			staticPowerText.setText(nameplatePwrUnmngdEqpmnt == null ? "" : nameplatePwrUnmngdEqpmnt);
			pduPowerLimitText.setText(pduPwrLimit == null ? "" : pduPwrLimit);

			if (EntityType.values()[group.getType()].equals(EntityType.RACK)) {
				final String dimension = group.getDimension();

				dimensionText.setEnabled(true);
				dimensionText.setText(dimension == null ? "" : dimension);
			} else {
				dimensionText.setEnabled(false);
			}

			descriptionText.setText(description == null ? "" : description);
		}
	}

	/**
	 * Fills the same fields as setSelectedEntity, but leaves the mode and the controls' enabled
	 * state alone, except for dimension. The cast throws ClassCastException for anything that is
	 * not a DcmGroup.
	 */
	public void showEntity(INode entity) {
		DcmGroup group = (DcmGroup) entity;

		String description = group.getDescription();
		String location = group.getLocation();
		String nameplatePwrUnmngdEqpmnt = group.getNameplatePwrUnmngdEqpmnt();
		String pduPwrLimit = group.getPduPwrLimit();

		INode dcmServer = dcmCommander.getDcmView().getNodeManager()
				.getNode(group.getManagementDcmServerId());

		groupTypeCombo.setText(EntityType.values()[group.getType()].value());
		if (dcmServer != null)
			managementDcmServerCombo.setText(dcmServer.getName());

		nameText.setText(group.getName());

		locationText.setText(location == null ? "" : location);
		staticPowerText.setText(nameplatePwrUnmngdEqpmnt == null ? "" : nameplatePwrUnmngdEqpmnt);
		pduPowerLimitText.setText(pduPwrLimit == null ? "" : pduPwrLimit);

		if (EntityType.values()[group.getType()].equals(EntityType.RACK)) {
			final String dimension = group.getDimension();

			dimensionText.setEnabled(true);
			dimensionText.setText(dimension == null ? "" : dimension);
		} else {
			dimensionText.setEnabled(false);
		}

		descriptionText.setText(description == null ? "" : description);
	}

	/**
	 * Checks the form, then writes it into dcmGroup. Empty power fields are allowed, but "12.5" in
	 * either one is rejected as not an integer.
	 */
	public void validateInput() throws Exception {
		final String pduPowerLimit = pduPowerLimitText.getText();
		final String staticPower = staticPowerText.getText();
		final String location = locationText.getText();
		final String name = nameText.getText();

		final String dimension = dimensionText.getText();

		if (name.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("AddDcmGroupComposite.exception.emptyName"));
		}

		try {
			if (!staticPower.isEmpty())
				Integer.parseInt(staticPower);
		} catch (NumberFormatException e) {
			throw new Exception(
					Application.MESSAGES.getString("AddDcmGroupComposite.exception.staticPowerNotInteger"));
		}

		try {
			if (!pduPowerLimit.isEmpty())
				Integer.parseInt(pduPowerLimit);
		} catch (NumberFormatException e) {
			throw new Exception(
					Application.MESSAGES.getString("AddDcmGroupComposite.exception.pduPowerLimitNotInteger"));
		}

		// Dimension is parsed as a float only while enabled; for example, "2.4" passes and "2,4"
		// fails.
		if (dimensionText.isEnabled()) {
			try {
				if (!dimension.isEmpty())
					Float.parseFloat(dimension);
			} catch (NumberFormatException e) {
				throw new Exception(
						Application.MESSAGES.getString("AddDcmGroupComposite.exception.dimensionNotFloat"));
			}
		}

		if (dcmGroup == null)
			dcmGroup = new DcmGroup();
		dcmGroup.setDescription(descriptionText.getText());
		dcmGroup.setPduPwrLimit(pduPowerLimit);
		dcmGroup.setNameplatePwrUnmngdEqpmnt(staticPower);
		dcmGroup.setLocation(location);
		dcmGroup.setName(name);

		// A disabled dimension leaves dcmGroup's previous dimension in place.
		if (dimensionText.isEnabled())
			dcmGroup.setDimension(dimension);

		String type = groupTypeCombo.getText();
		EntityType[] entityTypes = EntityType.values();
		// The type is set to the position of the EntityType whose value matches the combo text; if
		// none matches, the type stays as it was.
		for (int i = 0; i < entityTypes.length; i++) {
			String entityType = entityTypes[i].value();

			if (entityType.equals(type))
				dcmGroup.setType(i);
		}
		// Uses -2 when no servers are known or the group is logical. Otherwise the chosen name is
		// matched against the server list. The central-server entry matches only if a server has
		// the same name, and with no match the previous id stays.
		if ((dcmServers.size() == 0) || (type.equals(EntityType.LOGICAL_GROUP.value()))) {
			dcmGroup.setManagementDcmServerId(-2);
		} else {
			String dcmServerName = managementDcmServerCombo.getText();
			for (INode dcmServer : dcmServers) {
				if (dcmServerName.equals(dcmServer.getName())) {
					dcmGroup.setManagementDcmServerId((int)dcmServer.getId());
				}
			}
		}
	}
}
