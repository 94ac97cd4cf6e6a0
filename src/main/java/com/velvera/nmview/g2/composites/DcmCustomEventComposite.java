/*
 * Builds a scrollable SWT form for one custom event and sends it through a DcmCommander. The form
 * holds a description, event type, entity, condition operator, threshold, evaluation period and an
 * enabled flag. The caller picks the mode with setAction: new mode fills only the entity from the
 * current selection, while copy and edit modes load an existing event and fill every field.
 * Calling save then checks the fields, builds a DcmCustomEvent and defines or updates it inside a
 * progress runnable, sending the enabled flag as a separate state change. If saving fails for a
 * new or copied event, the event just defined is removed again; the fields newEventId, eventId and
 * eventState carry the ids and state between loading and saving.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.ConditionOperator;
import com.intel.dcm.intf.wsdl.CustomEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.DcmEventComposite;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.dialogs.DcmFindEntityTitleAreaDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses Composite directly, which SWT allows only because checkSubclass is overridden below.
 */
public class DcmCustomEventComposite extends Composite {
	
	/**
	 * Id returned by defineCustomEvent during the current save; 0 means nothing has been defined,
	 * which deleteEvent uses to skip removal.
	 */
	private int newEventId = 0;
	/**
	 * Id of the event loaded for copy or edit, passed to updateCustomEvent in edit mode; a define
	 * overwrites it with the new id.
	 */
	private int eventId = 0;
	// 0 = new, 1 = copy, 2 = edit
	private int action = 0;
	/**
	 * Enabled state of the event as loaded; it stays false in new and copy modes, so a checked box
	 * there always leads to a setEventState call.
	 */
	private boolean eventState = false;
	/**
	 * Checkbox state read in saveEvent before the progress runnable starts; the runnable compares
	 * this stored value instead of reading the widget.
	 */
	private boolean enabledButtonSelected = false;
	
	private DcmCommander dcmCommander;
	/**
	 * Event last fetched by showEventData; null until a fetch returns one.
	 */
	private DcmCustomEvent dcmCustomEvent;
	/**
	 * Wait object from the commander; each runnable hands it its progress monitor before calling
	 * the commander, and setDcmCommander keeps it in step with dcmCommander.
	 */
	private NMViewWaitDcm nMViewWaitDcm;
	
	private Text evaluationPeriodText;
	private Combo conditionOperatorCombo;
	private Button customEventEnabledButton;
	private Text thresholdText;
	private Label thresholdUnitLabel;
	private Text entityText;
	private Button selectEntityButton;
	private Combo customEventTypeCombo;
	private Text descriptionText;
	/**
	 * Id of the entity named in entityText, set from the chart selection, the find dialog or a
	 * loaded event; saveEvent sends it as is and only checks that entityText is not empty.
	 */
	private int selectedEntityId;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DcmCustomEventComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		// Scrolled wrapper so the form stays usable when the composite is smaller than the fields
		// need; its content and minimum size are set at the end of the constructor, once every
		// child exists.
		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		// Each row starts with a label and its field spans the rest; the entity row, for example,
		// uses one label, three columns of text and one button (1 + 3 + 1 = 5).
		gridLayout.numColumns = 5;
		child.setLayout(gridLayout);
		
		customEventEnabledButton = new Button(child, SWT.CHECK);
		// Spans all five columns so the checkbox sits alone on the first row; it starts checked,
		// so a new event ends up enabled unless the user clears it.
		customEventEnabledButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		customEventEnabledButton.setText(Application.MESSAGES.getString("DcmEventDataComposite.customEventEnabledButton.text"));
		customEventEnabledButton.setSelection(true);
		
		Label descriptionLabel = new Label(child, SWT.NONE);
		descriptionLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.descriptionLabel.text"));
		
		descriptionText = new Text(child, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		Label customEventTypeLabel = new Label(child, SWT.NONE);
		customEventTypeLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.customEventTypeLabel.text"));
		
		customEventTypeCombo = new Combo(child, SWT.READ_ONLY);
		customEventTypeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		customEventTypeCombo.setItems(DcmEventComposite.EVENT_TYPES);
		// Starts on average power, which matches the watt unit set on thresholdUnitLabel further
		// down.
		customEventTypeCombo.setText(CustomEventType.AVG_PWR.value());
		customEventTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				customEventTypeComboChange(customEventTypeCombo.getText());
			}
		});
		
		Label entityLabel = new Label(child, SWT.NONE);
		entityLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.entityLabel.text"));
		
		// Read-only, so the entity can only come from the find dialog, the chart selection or a
		// loaded event.
		entityText = new Text(child, SWT.BORDER | SWT.READ_ONLY);
		entityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		selectEntityButton = new Button(child, SWT.NONE);
		selectEntityButton.setText(Application.MESSAGES.getString("DcmEventDataComposite.selectEntityButton.text"));
		selectEntityButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Show dialog to search entity.
				DcmFindEntityTitleAreaDialog dcmFindEntityTitleAreaDialog = new DcmFindEntityTitleAreaDialog(getShell());
				// create() builds the dialog before the commander is handed over and before open()
				// blocks until the dialog closes.
				dcmFindEntityTitleAreaDialog.create();
				dcmFindEntityTitleAreaDialog.setDcmCommander(dcmCommander);
				if (dcmFindEntityTitleAreaDialog.open() == Window.OK) {
					String entityName = dcmFindEntityTitleAreaDialog.getSelectedEntityName();
					// Cancel, or OK with no selected name, leaves the previous entity id and name
					// unchanged.
					if (entityName != null) {
						selectedEntityId = dcmFindEntityTitleAreaDialog.getSelectedEntityId();
						entityText.setText(entityName);
					}
				}
			}
		});
		
		Label conditionOperatorLabel = new Label(child, SWT.NONE);
		conditionOperatorLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.conditionOperatorLabel.text"));
		
		conditionOperatorCombo = new Combo(child, SWT.READ_ONLY);
		conditionOperatorCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		// Only greater-than and less-than are offered; saveEvent maps the chosen text back to its
		// enum constant.
		conditionOperatorCombo.add(ConditionOperator.GREATER_THAN.value());
		conditionOperatorCombo.add(ConditionOperator.LESS_THAN.value());
		conditionOperatorCombo.setText(ConditionOperator.GREATER_THAN.value());
		
		Label thresholdLabel = new Label(child, SWT.NONE);
		thresholdLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.thresholdLabel.text"));
		
		thresholdText = new Text(child, SWT.BORDER);
		thresholdText.addVerifyListener(Application.DigitalVerifyListener);
		
		thresholdUnitLabel = new Label(child, SWT.NONE);
		// The unit label takes the remaining three columns; customEventTypeComboChange switches
		// its text between watts and centigrade.
		thresholdUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));
		
		Label evaluationPeriodLabel = new Label(child, SWT.NONE);
		evaluationPeriodLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.evaluationPeriodLabel.text"));
		
		evaluationPeriodText = new Text(child, SWT.BORDER);
		evaluationPeriodText.addVerifyListener(Application.DigitalVerifyListener);
		
		Label secondLabel = new Label(child, SWT.NONE);
		secondLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		secondLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.secondLabel.text"));
		
		sc.setContent(child);
		// The minimum size is measured after all children exist; below it the scroll bars appear,
		// and above it the expand settings let the content stretch.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		
		// The commander and wait object come from the shared buffer data here; setDcmCommander can
		// replace both later.
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		dcmCommander = dcmBufferData.getDcmCommander();
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		
		// Set currently selected entity
		INode selectedEntity = dcmBufferData.getChartSetting().getSelectedEntity();
		if (selectedEntity != null) {
			// The node id is narrowed to int by the cast, so values outside the int range would
			// wrap.
			selectedEntityId = (int) selectedEntity.getId();
			entityText.setText(selectedEntity.getName());
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Sets the threshold unit for the given type text: the temperature and temperature-margin
	 * types get centigrade, and every other type gets watts.
	 */
	private void customEventTypeComboChange(String customEventType) {
		// Resets to watts first so that switching from a temperature type back to a power type
		// restores the unit.
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));
		if (customEventType.equals(CustomEventType.MAX_INLET_TEMP.value()) ||
				customEventType.equals(CustomEventType.AVG_INLET_TEMP.value()) ||
				customEventType.equals(CustomEventType.MIN_INLET_TEMP.value()) ||
				customEventType.equals(CustomEventType.INLET_TEMPERATURE_SPAN.value()) ||
				customEventType.equals(CustomEventType.CPU_TEMP.value()) ||
				customEventType.equals(CustomEventType.MEM_TEMP.value()) ||
				customEventType.equals(CustomEventType.PCH_TEMP.value()) ||
				customEventType.equals(CustomEventType.IOH_TEMP.value()) ||
				customEventType.equals(CustomEventType.OUTLET_TEMP.value()) ||
				customEventType.equals(CustomEventType.CPU_TEMP_MARGIN.value()) ||
				customEventType.equals(CustomEventType.MEM_TEMP_MARGIN.value()) ||
				customEventType.equals(CustomEventType.IOH_TEMP_MARGIN.value())) {
			thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.centigrade"));
		}
	 
		// Re-layout so thresholdUnitLabel does not disappear when the option is changed
		thresholdUnitLabel.getParent().layout();
	}
	
	/**
	 * Undoes the event defined by a failed save, running removeCustomEvent through
	 * Application.progressHandleException under a progress monitor.
	 */
	private void deleteEvent() {
		// Nothing was defined, or it was already removed, so there is nothing to undo.
		if (newEventId == 0) {
			return;
		}
		
		Application.progressHandleException(new IRunnableWithProgress() {
			
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmEventDataComposite.progressMonitor.removeCustomEvent"), IProgressMonitor.UNKNOWN);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				dcmCommander.removeCustomEvent(newEventId, false);
				// Cleared so a second call does not try to remove the same id again.
				newEventId = 0;
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}

	/**
	 * Public entry point: runs saveEvent and rethrows any failure to the caller after the rollback
	 * below.
	 */
	public void save() throws Exception {
		try {
			saveEvent();
		} catch (Exception e) {
			// Only new (0) and copy (1) modes define an event, and deleteEvent removes it if the
			// failure came after defineCustomEvent, for example in setEventState; an edit (2)
			// removes nothing.
			if (action == 0 || action == 1) {
				deleteEvent();
			}
			throw e;
		}
	}
	
	/**
	 * Checks the required fields, builds the event from the widget values, then defines or updates
	 * it and sets its enabled state inside Application.progress.
	 */
	private void saveEvent() throws Exception {
		// Emptiness is checked on the entity text, not on selectedEntityId.
		if (entityText.getText().length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmEventDataComposite.exception.entityEmpty"));
		}
		
		if (thresholdText.getText().length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmEventDataComposite.exception.thresholdEmpty"));
		}
	
		if (evaluationPeriodText.getText().length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmEventDataComposite.exception.evaluationPeriodEmpty"));
		}
	
		// Integer.valueOf throws NumberFormatException for text that is not a valid int, such as a
		// value above 2147483647, and save treats that like any other failure.
		int evaluationPeriod = Integer.valueOf(evaluationPeriodText.getText());
		// Zero is accepted as a special value; otherwise the period must lie in 30..900 inclusive,
		// so 29 and 901 are rejected while 30 and 900 pass.
		if (evaluationPeriod != 0 && (evaluationPeriod < 30 || evaluationPeriod > 900)) {
			throw new Exception(Application.MESSAGES.getString("DcmEventDataComposite.exception.invalidEvaluationPeriod"));
		}
	
		
		final DcmCustomEvent customEvent = new DcmCustomEvent();
		CustomEventType customEventType = null;
		ConditionOperator conditionOperator = null;
		// Maps the combo text back to its enum constant by comparing it with each constant's
		// value(); text that matches no branch leaves customEventType null.
		String tempString = customEventTypeCombo.getText();
		if (tempString.equals(CustomEventType.AVG_COOLING_PWR.value())) {
			customEventType = CustomEventType.AVG_COOLING_PWR;
		} else if (tempString.equals(CustomEventType.AVG_INLET_TEMP.value())) {
			customEventType = CustomEventType.AVG_INLET_TEMP;
		} else if (tempString.equals(CustomEventType.AVG_PWR.value())) {
			customEventType = CustomEventType.AVG_PWR;
		} else if (tempString.equals(CustomEventType.AVG_WATTS_PER_DIMENSION.value())) {
			customEventType = CustomEventType.AVG_WATTS_PER_DIMENSION;
		} else if (tempString.equals(CustomEventType.MAX_AVG_PWR.value())) {
			customEventType = CustomEventType.MAX_AVG_PWR;
		} else if (tempString.equals(CustomEventType.MAX_INLET_TEMP.value())) {
			customEventType = CustomEventType.MAX_INLET_TEMP;
		} else if (tempString.equals(CustomEventType.MAX_PWR.value())) {
			customEventType = CustomEventType.MAX_PWR;
		} else if (tempString.equals(CustomEventType.MIN_AVG_PWR.value())) {
			customEventType = CustomEventType.MIN_AVG_PWR;
		} else if (tempString.equals(CustomEventType.MIN_INLET_TEMP.value())) {
			customEventType = CustomEventType.MIN_INLET_TEMP;
		} else if (tempString.equals(CustomEventType.MIN_PWR.value())) {
			customEventType = CustomEventType.MIN_PWR;
		} else if (tempString.equals(CustomEventType.TOTAL_AVG_PWR.value())) {
			customEventType = CustomEventType.TOTAL_AVG_PWR;
		} else if (tempString.equals(CustomEventType.TOTAL_MAX_PWR.value())) {
			customEventType = CustomEventType.TOTAL_MAX_PWR;
		} else if (tempString.equals(CustomEventType.TOTAL_MIN_PWR.value())) {
			customEventType = CustomEventType.TOTAL_MIN_PWR;
		} else if (tempString.equals(CustomEventType.INLET_TEMPERATURE_SPAN.value())) {
			customEventType = CustomEventType.INLET_TEMPERATURE_SPAN;
		} else if (tempString.equals(CustomEventType.TOTAL_AVG_PWR_CAP.value())) {
			customEventType = CustomEventType.TOTAL_AVG_PWR_CAP;
		} else if (tempString.equals(CustomEventType.IT_EQPMNT_PWR.value())) {
			customEventType = CustomEventType.IT_EQPMNT_PWR;
		}  else if (tempString.equals(CustomEventType.CPU_TEMP.value())) {
			customEventType = CustomEventType.CPU_TEMP;
		} else if (tempString.equals(CustomEventType.MEM_TEMP.value())) {
			customEventType = CustomEventType.MEM_TEMP;
		} else if (tempString.equals(CustomEventType.PCH_TEMP.value())) {
			customEventType = CustomEventType.PCH_TEMP;
		} else if (tempString.equals(CustomEventType.IOH_TEMP.value())) {
			customEventType = CustomEventType.IOH_TEMP;
		} else if (tempString.equals(CustomEventType.OUTLET_TEMP.value())) {
			customEventType = CustomEventType.OUTLET_TEMP;
		} else if (tempString.equals(CustomEventType.CPU_TEMP_MARGIN.value())) {
			customEventType = CustomEventType.CPU_TEMP_MARGIN;
		}  else if (tempString.equals(CustomEventType.MEM_TEMP_MARGIN.value())) {
			customEventType = CustomEventType.MEM_TEMP_MARGIN;
		} else if (tempString.equals(CustomEventType.IOH_TEMP_MARGIN.value())) {
			customEventType = CustomEventType.IOH_TEMP_MARGIN;
		}
	
		// Same mapping for the operator, whose combo only holds the two values added in the
		// constructor.
		tempString = conditionOperatorCombo.getText();
		if (tempString.equals(ConditionOperator.GREATER_THAN.value())) {
			conditionOperator = ConditionOperator.GREATER_THAN;
		} else if (tempString.equals(ConditionOperator.LESS_THAN.value())) {
			conditionOperator = ConditionOperator.LESS_THAN;
		}
	
		
		customEvent.setEventDescription(descriptionText.getText());
		customEvent.setEventType(customEventType);
		customEvent.setEntityId(selectedEntityId);
		customEvent.setConditionOperator(conditionOperator);
		// The threshold also goes through Integer.valueOf, so text that is not an int fails the
		// save with NumberFormatException.
		customEvent.setThreshold(Integer.valueOf(thresholdText.getText()));
		customEvent.setEvalPeriod(evaluationPeriod);
		// The event is always built disabled; the wanted state is sent separately through
		// setEventState in the runnable.
		customEvent.setEnable(false);
	
		enabledButtonSelected = customEventEnabledButton.getSelection();
	
		Application.progress(new IRunnableWithProgress() {
	
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("DcmEventDataComposite.progressMonitor.saveEvent"), IProgressMonitor.UNKNOWN);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				
				// Edit mode updates the loaded event under its existing id; new and copy modes
				// define a fresh event and keep the returned id in newEventId for rollback and in
				// eventId.
				if (action == 2) {
					customEvent.setId(eventId);
					dcmCommander.updateCustomEvent(customEvent, false);
				} else {
					newEventId = dcmCommander.defineCustomEvent(customEvent, false);
					customEvent.setId(newEventId);
					eventId = newEventId;
				}
	
				// For a new event or a copy, eventState is false, so a checked box causes one
				// extra setEventState call after defineCustomEvent.
				if (eventState != enabledButtonSelected) {
					customEvent.setEnable(enabledButtonSelected);
					dcmCommander.setEventState(customEvent, false);
				}
				
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});
	}
	
	/**
	 * Cases 1 and 2 store eventId and fall through to case 0, so all three modes call
	 * showEventData; any other action value only stores the mode. In mode 0, showEventData
	 * receives the eventId argument but does not use it.
	 */
	public void setAction(int action, int eventId) {
		this.action = action;
		switch (action) {
			case 1:
			case 2:
				this.eventId = eventId;
			case 0:
				showEventData(eventId);
				break;
		}
	}
	
	/**
	 * Replaces the commander and refreshes the wait object from it; the cast throws
	 * ClassCastException if the commander's wait object is not an NMViewWaitDcm.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
	}
	
	/**
	 * In new mode fills only the entity from the commander view's selection; in copy or edit mode
	 * fetches the event and fills every field from it.
	 */
	private void showEventData(final int eventId) {
		if (action == 0) {
			INode entity = dcmCommander.getDcmView().getSelectedEntity();
			// With no selection, any entity set by the constructor stays in place.
			if (entity == null) {
				return;
			}
			
			selectedEntityId = (int) entity.getId();
			entityText.setText(entity.getName());
		} else {
			// The fetch runs under a progress monitor, and the fields are filled after it returns
			// by reading the dcmCustomEvent set inside the runnable.
			Application.progressHandleException(new IRunnableWithProgress() {
				
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
					progress.beginTask(Application.MESSAGES.getString("DcmEventDataComposite.progressMonitor.getEvent"), IProgressMonitor.UNKNOWN);
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);
					dcmCustomEvent = dcmCommander.getCustomEvent(eventId, false);
					progress.subTask(Application.MESSAGES.getString("common.finished"));
					progress.done();
				}
			});
			
			// No event was obtained, so the form cannot be filled and the composite disposes
			// itself.
			if (dcmCustomEvent == null) {
				dispose();
				return;
			}
			
			// Edit mode locks type, entity and operator; only description, threshold, period and
			// enabled state stay editable.
			if (action == 2) {
				customEventTypeCombo.setEnabled(false);
				entityText.setEnabled(false);
				selectEntityButton.setEnabled(false);
				conditionOperatorCombo.setEnabled(false);
			}
			
			if (action == 1) {
				Calendar nowTime = Calendar.getInstance();
				// Appends the local time to the copied description; Calendar.MONTH is zero-based,
				// hence the +1, and no field is zero-padded, so seven seconds shows as 7 rather
				// than 07.
				descriptionText.setText(dcmCustomEvent.getEventDescription() + "(copy on " + nowTime.get(Calendar.YEAR) + "/" + (nowTime.get(Calendar.MONTH) + 1) + "/" + nowTime.get(Calendar.DAY_OF_MONTH) + " " + nowTime.get(Calendar.HOUR_OF_DAY) + ":" + nowTime.get(Calendar.MINUTE) + ":" + nowTime.get(Calendar.SECOND) + ")");
			} else {
				descriptionText.setText(dcmCustomEvent.getEventDescription());
			}
			customEventTypeCombo.setText(dcmCustomEvent.getEventType().value());
			// Called directly so the unit label matches the loaded type without any user
			// selection.
			customEventTypeComboChange(customEventTypeCombo.getText());
			selectedEntityId = dcmCustomEvent.getEntityId();
			// The entity name comes from the node manager; if the id is not found there,
			// entityText keeps its previous text while selectedEntityId already holds the event's
			// entity id.
			INode eventEntity = dcmCommander.getDcmView().getNodeManager().getNode(dcmCustomEvent.getEntityId());
			if (eventEntity != null)
				entityText.setText(eventEntity.getName());
			conditionOperatorCombo.setText(dcmCustomEvent.getConditionOperator().value());
			thresholdText.setText(String.valueOf(dcmCustomEvent.getThreshold()));
			evaluationPeriodText.setText(String.valueOf(dcmCustomEvent.getEvalPeriod()));
			customEventEnabledButton.setSelection(dcmCustomEvent.isEnable());
			// Remembers the server's enable state of the edited event (a copy is defined disabled),
			// so saveEvent sends setEventState only when the checkbox differs from it.
			eventState = action == 2 && dcmCustomEvent.isEnable();
		}
	}
}
