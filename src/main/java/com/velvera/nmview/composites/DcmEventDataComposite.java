/*
 * Builds a scrollable five-column SWT form for one custom event (description, type, entity,
 * condition operator, threshold, evaluation period, enabled flag) and writes it to the server
 * through a DcmCommander. Callers must call setDcmCommander before setAction, because setAction
 * loads data through the commander and every progress runnable uses the wait object it supplies.
 * setAction picks the mode and fills the form: add takes the entity from the current view
 * selection, while copy and edit fetch the stored event. save validates the fields, then defines
 * or updates the event and sets its enabled state in a separate call. If save fails in add or copy
 * mode, the event recorded in newEventId, if any, is removed again.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.ConditionOperator;
import com.intel.dcm.intf.wsdl.CustomEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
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

public class DcmEventDataComposite extends Composite {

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
	 * Entity id sent with the event, kept beside entityText; set from the find dialog, from the
	 * view selection in add mode, or from the loaded event.
	 */
	private int selectedEntityId;
	/**
	 * Id returned by defineCustomEvent; 0 means none, and deleteEvent does nothing in that case.
	 */
	private int newEventId = 0;
	/**
	 * Id of the event being copied or edited; edit mode passes it to updateCustomEvent, and after
	 * a define it is overwritten with the new id.
	 */
	private int eventId = 0;
	// 0 = add, 1 = clone, 2 = edit
	private int action = 0;
	private boolean eventState = false;
	/**
	 * Checkbox state copied in saveEvent, then compared inside the progress runnable with
	 * eventState.
	 */
	private boolean enabledButtonSelected = false;

	private DcmCommander dcmCommander;
	/**
	 * Event fetched by showEventData in copy and edit modes; it stays null in add mode.
	 */
	private DcmCustomEvent dcmCustomEvent;
	/**
	 * Wait object taken from the commander; each runnable clears its control and attaches the
	 * current progress monitor before calling the commander.
	 */
	private NMViewWaitDcm nMViewWaitDcm;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DcmEventDataComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL
				| SWT.V_SCROLL);

		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		// Each row fills the five columns: the checkbox spans 5, a label plus a field spans 1+4,
		// entity is label, text (3) and button, and threshold and period are label, text and a
		// unit label spanning 3.
		gridLayout.numColumns = 5;
		child.setLayout(gridLayout);

		customEventEnabledButton = new Button(child, SWT.CHECK);
		customEventEnabledButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 5, 1));
		customEventEnabledButton.setText(Application.MESSAGES.getString("DcmEventDataComposite.customEventEnabledButton.text"));

		Label descriptionLabel = new Label(child, SWT.NONE);
		descriptionLabel
				.setText(Application.MESSAGES.getString("DcmEventDataComposite.descriptionLabel.text"));

		descriptionText = new Text(child, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 4, 1));

		Label customEventTypeLabel = new Label(child, SWT.NONE);
		customEventTypeLabel
				.setText(Application.MESSAGES.getString("DcmEventDataComposite.customEventTypeLabel.text"));

		customEventTypeCombo = new Combo(child, SWT.READ_ONLY);
		customEventTypeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 4, 1));
		customEventTypeCombo.setItems(DcmEventComposite.EVENT_TYPES);
		// Starts on AVG_PWR, a power type, which matches the watt unit set on the threshold label
		// further down.
		customEventTypeCombo.setText(CustomEventType.AVG_PWR.value());
		customEventTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				customEventTypeComboChange(customEventTypeCombo.getText());
			}
		});

		Label entityLabel = new Label(child, SWT.NONE);
		entityLabel
				.setText(Application.MESSAGES.getString("DcmEventDataComposite.entityLabel.text"));

		// Read-only, so the entity changes only through the find dialog or loaded data, and the
		// text and selectedEntityId stay in step.
		entityText = new Text(child, SWT.BORDER | SWT.READ_ONLY);
		entityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));

		selectEntityButton = new Button(child, SWT.NONE);
		selectEntityButton
				.setText(Application.MESSAGES.getString("DcmEventDataComposite.selectEntityButton.text"));
		selectEntityButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DcmFindEntityTitleAreaDialog dcmFindEntityTitleAreaDialog = new DcmFindEntityTitleAreaDialog(
						getShell());
				dcmFindEntityTitleAreaDialog.create();
				dcmFindEntityTitleAreaDialog.setDcmCommander(dcmCommander);
				// Only OK with a non-null name updates both the id and the text; cancelling keeps
				// the previous entity.
				if (dcmFindEntityTitleAreaDialog.open() == Window.OK) {
					String entityName = dcmFindEntityTitleAreaDialog
							.getSelectedEntityName();
					if (entityName != null) {
						selectedEntityId = dcmFindEntityTitleAreaDialog
								.getSelectedEntityId();
						entityText.setText(entityName);
					}
				}
			}
		});

		Label conditionOperatorLabel = new Label(child, SWT.NONE);
		conditionOperatorLabel
				.setText(Application.MESSAGES.getString("DcmEventDataComposite.conditionOperatorLabel.text"));

		conditionOperatorCombo = new Combo(child, SWT.READ_ONLY);
		conditionOperatorCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 4, 1));
		conditionOperatorCombo.add(ConditionOperator.GREATER_THAN.value());
		conditionOperatorCombo.add(ConditionOperator.LESS_THAN.value());
		conditionOperatorCombo.setText(ConditionOperator.GREATER_THAN.value());

		Label thresholdLabel = new Label(child, SWT.NONE);
		thresholdLabel
				.setText(Application.MESSAGES.getString("DcmEventDataComposite.thresholdLabel.text"));

		thresholdText = new Text(child, SWT.BORDER);
		thresholdText.addVerifyListener(Application.DigitalVerifyListener);

		thresholdUnitLabel = new Label(child, SWT.NONE);
		thresholdUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 3, 1));
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

		Label evaluationPeriodLabel = new Label(child, SWT.NONE);
		evaluationPeriodLabel
				.setText(Application.MESSAGES.getString("DcmEventDataComposite.evaluationPeriodLabel.text"));

		evaluationPeriodText = new Text(child, SWT.BORDER);
		evaluationPeriodText.addVerifyListener(Application.DigitalVerifyListener);

		Label secondLabel = new Label(child, SWT.NONE);
		secondLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 3, 1));
		secondLabel.setText(Application.MESSAGES.getString("DcmEventDataComposite.secondLabel.text"));

		// The minimum size is computed only after every widget exists, so scrollbars appear once
		// the area shrinks below the form's natural size, and the expand flags stretch the form
		// when the area is larger.
		sc.setContent(child);
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * customEventTypeCombo selection change event: updates the threshold unit
	 */
	private void customEventTypeComboChange(String customEventType) {
		// Resets to watt first, so any type not in the temperature list shows watt; switching from
		// CPU_TEMP to MAX_PWR turns the unit back to watt.
		thresholdUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));
		if (customEventType.equals(CustomEventType.MAX_INLET_TEMP.value())
				|| customEventType.equals(CustomEventType.AVG_INLET_TEMP
						.value())
				|| customEventType.equals(CustomEventType.MIN_INLET_TEMP
						.value())
				|| customEventType.equals(CustomEventType.INLET_TEMPERATURE_SPAN
						.value())
				|| customEventType.equals(CustomEventType.CPU_TEMP.value())
				|| customEventType.equals(CustomEventType.MEM_TEMP.value())
				|| customEventType.equals(CustomEventType.PCH_TEMP.value())
				|| customEventType.equals(CustomEventType.IOH_TEMP.value())
				|| customEventType.equals(CustomEventType.OUTLET_TEMP.value())
				|| customEventType.equals(CustomEventType.CPU_TEMP_MARGIN.value())
				|| customEventType.equals(CustomEventType.MEM_TEMP_MARGIN.value())
				|| customEventType.equals(CustomEventType.IOH_TEMP_MARGIN.value()) ) 
			thresholdUnitLabel.setText(Application.MESSAGES
					.getString("unit.centigrade"));
		// The unit text changes width, so the parent is laid out again to resize the label.
		thresholdUnitLabel.getParent().layout();
	}

	private void deleteEvent() {
		// Nothing was defined in this composite, so there is nothing to roll back.
		if (newEventId == 0)
			return;
		Application.progressHandleException(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(
						Application.MESSAGES
								.getString("DcmEventDataComposite.progressMonitor.removeCustomEvent"),
						IProgressMonitor.UNKNOWN);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				// Removes the event and resets the id, so a second call returns early.
				dcmCommander.removeCustomEvent(newEventId, false);
				newEventId = 0;
				progress.subTask(Application.MESSAGES
						.getString("common.finished"));
				progress.done();
			}
		});
	}

	public void save() throws Exception {
		try {
			saveEvent();
		} catch (Exception e) {
			// Only add and copy define a new event; in edit mode the existing event is updated and
			// must not be removed.
			if (action == 0 || action == 1) {
				deleteEvent();
			}
			// The original exception reaches the caller after the rollback.
			throw e;
		}
	}

	private void saveEvent() throws Exception {
		// Entity, threshold and period are checked for emptiness in that order, and the first
		// empty one raises its message.
		if (entityText.getText().length() == 0) {
			throw new Exception(
					Application.MESSAGES
							.getString("DcmEventDataComposite.exception.entityEmpty"));
		}
		if (thresholdText.getText().length() == 0) {
			throw new Exception(
					Application.MESSAGES
							.getString("DcmEventDataComposite.exception.thresholdEmpty"));
		}
		if (evaluationPeriodText.getText().length() == 0) {
			throw new Exception(
					Application.MESSAGES
							.getString("DcmEventDataComposite.exception.evaluationPeriodEmpty"));
		}
		// Integer.valueOf throws NumberFormatException for text it cannot parse or for a value
		// outside the int range, and save rethrows it.
		int evaluationPeriod = Integer.valueOf(evaluationPeriodText.getText());
		// 0 is accepted as is; any other value must lie in 30..900 inclusive, so 15 and 901 are
		// rejected while 30 and 900 pass.
		if (evaluationPeriod != 0) {
			if (evaluationPeriod < 30 || evaluationPeriod > 900) {
				throw new Exception(
						Application.MESSAGES
								.getString("DcmEventDataComposite.exception.invalidEvaluationPeriod"));
			}
		}
		DcmCustomEvent customEvent = new DcmCustomEvent();

		CustomEventType customEventType = null;
		ConditionOperator conditionOperator = null;
		// Maps the combo text to its enum constant; text matching none of the listed values leaves
		// customEventType null.
		String tempString = customEventTypeCombo.getText();
		if (tempString.equals(CustomEventType.AVG_COOLING_PWR.value()))
			customEventType = CustomEventType.AVG_COOLING_PWR;
		else if (tempString.equals(CustomEventType.AVG_INLET_TEMP.value()))
			customEventType = CustomEventType.AVG_INLET_TEMP;
		else if (tempString.equals(CustomEventType.AVG_PWR.value()))
			customEventType = CustomEventType.AVG_PWR;
		else if (tempString.equals(CustomEventType.AVG_WATTS_PER_DIMENSION
				.value()))
			customEventType = CustomEventType.AVG_WATTS_PER_DIMENSION;
		else if (tempString.equals(CustomEventType.MAX_AVG_PWR.value()))
			customEventType = CustomEventType.MAX_AVG_PWR;
		else if (tempString.equals(CustomEventType.MAX_INLET_TEMP.value()))
			customEventType = CustomEventType.MAX_INLET_TEMP;
		else if (tempString.equals(CustomEventType.MAX_PWR.value()))
			customEventType = CustomEventType.MAX_PWR;
		else if (tempString.equals(CustomEventType.MIN_AVG_PWR.value()))
			customEventType = CustomEventType.MIN_AVG_PWR;
		else if (tempString.equals(CustomEventType.MIN_INLET_TEMP.value()))
			customEventType = CustomEventType.MIN_INLET_TEMP;
		else if (tempString.equals(CustomEventType.MIN_PWR.value()))
			customEventType = CustomEventType.MIN_PWR;
		else if (tempString.equals(CustomEventType.TOTAL_AVG_PWR.value()))
			customEventType = CustomEventType.TOTAL_AVG_PWR;
		else if (tempString.equals(CustomEventType.TOTAL_MAX_PWR.value()))
			customEventType = CustomEventType.TOTAL_MAX_PWR;
		else if (tempString.equals(CustomEventType.TOTAL_MIN_PWR.value()))
			customEventType = CustomEventType.TOTAL_MIN_PWR;
		else if (tempString.equals(CustomEventType.INLET_TEMPERATURE_SPAN
				.value()))
			customEventType = CustomEventType.INLET_TEMPERATURE_SPAN;
		else if (tempString.equals(CustomEventType.TOTAL_AVG_PWR_CAP.value()))
			customEventType = CustomEventType.TOTAL_AVG_PWR_CAP;
		else if (tempString.equals(CustomEventType.IT_EQPMNT_PWR.value()))
			customEventType = CustomEventType.IT_EQPMNT_PWR;
		else if (tempString.equals(CustomEventType.CPU_TEMP.value()))
			customEventType = CustomEventType.CPU_TEMP;
		else if (tempString.equals(CustomEventType.MEM_TEMP.value()))
			customEventType = CustomEventType.MEM_TEMP;
		else if (tempString.equals(CustomEventType.PCH_TEMP.value()))
			customEventType = CustomEventType.PCH_TEMP;
		else if (tempString.equals(CustomEventType.IOH_TEMP.value()))
			customEventType = CustomEventType.IOH_TEMP;  
		else if (tempString.equals(CustomEventType.OUTLET_TEMP.value()))
			customEventType = CustomEventType.OUTLET_TEMP;
		else if (tempString.equals(CustomEventType.CPU_TEMP_MARGIN.value()))
			customEventType = CustomEventType.CPU_TEMP_MARGIN;
		else if (tempString.equals(CustomEventType.MEM_TEMP_MARGIN.value()))
			customEventType = CustomEventType.MEM_TEMP_MARGIN;
		else if (tempString.equals(CustomEventType.IOH_TEMP_MARGIN.value()))
			customEventType = CustomEventType.IOH_TEMP_MARGIN;

		// The combo offers only these two operators, so one of them is always matched.
		tempString = conditionOperatorCombo.getText();
		if (tempString.equals(ConditionOperator.GREATER_THAN.value()))
			conditionOperator = ConditionOperator.GREATER_THAN;
		else if (tempString.equals(ConditionOperator.LESS_THAN.value()))
			conditionOperator = ConditionOperator.LESS_THAN;

		customEvent.setEventDescription(descriptionText.getText());
		customEvent.setEventType(customEventType);
		customEvent.setEntityId(selectedEntityId);
		customEvent.setConditionOperator(conditionOperator);
		// Parsing happens here after the emptiness check, and it can still throw for text
		// Integer.valueOf cannot parse.
		customEvent.setThreshold(Integer.valueOf(thresholdText.getText()));
		customEvent.setEvalPeriod(evaluationPeriod);
		// Events are always defined or updated disabled first, and enabling is a separate call
		// below. Because eventState is false for a new event and a copy, these are enabled only
		// when the box is checked.
		customEvent.setEnable(false);
		enabledButtonSelected = customEventEnabledButton.getSelection();
		Application.progress(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(
						Application.MESSAGES
								.getString("DcmEventDataComposite.progressMonitor.saveEvent"),
						IProgressMonitor.UNKNOWN);
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);
				// Edit sends the original eventId; add and copy define a new event and keep its id
				// both for rollback and for the setEventState call.
				if (action == 2) {
					customEvent.setId(eventId);
					dcmCommander.updateCustomEvent(customEvent, false);
				} else {
					newEventId = dcmCommander.defineCustomEvent(customEvent,
							false);
					customEvent.setId(newEventId);
					eventId = newEventId;
				}
				// For a new event with the box checked, eventState is false and
				// enabledButtonSelected is true, so setEventState enables it; with the box
				// unchecked no call is made.
				if (eventState != enabledButtonSelected) {
					customEvent.setEnable(enabledButtonSelected);
					dcmCommander.setEventState(customEvent, false);
				}
				progress.subTask(Application.MESSAGES
						.getString("common.finished"));
				progress.done();
			}
		});
	}

	public void setAction(int action, int eventId) {
		this.action = action;
		// Cases 1 and 2 store eventId and fall through into case 0 to load the form; add passes
		// the id on, but showEventData does not use it in that mode. Other action values change
		// nothing but the field.
		switch (action) {
		case 1:
		case 2:
			this.eventId = eventId;
		case 0:
			showEventData(eventId);
			break;
		default:
			break;
		}
	}

	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		// The cast requires the commander's wait object to be an NMViewWaitDcm, otherwise it
		// throws ClassCastException.
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
	}

	private void showEventData(final int eventId) {
		// Add mode uses the entity selected in the view; with none selected the entity stays
		// empty, and save rejects the form until one is chosen.
		if (action == 0) {
			INode entity = dcmCommander.getDcmView().getSelectedEntity();
			if (entity == null)
				return;
			selectedEntityId = (int) entity.getId();
			entityText.setText(entity.getName());
			return;
		} else {
			Application.progressHandleException(new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progress)
						throws InvocationTargetException, InterruptedException {
					progress.beginTask(
							Application.MESSAGES
									.getString("DcmEventDataComposite.progressMonitor.getEvent"),
							IProgressMonitor.UNKNOWN);
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(progress);
					// The result goes into the field that the checks below read once the progress
					// call returns.
					dcmCustomEvent = dcmCommander.getCustomEvent(eventId, false);
					progress.subTask(Application.MESSAGES
							.getString("common.finished"));
					progress.done();
				}
			});
		}
		// No event was fetched, so the form disposes itself and is left unfilled.
		if (dcmCustomEvent == null) {
			this.dispose();
			return;
		}

		// Edit locks type, entity and operator; description, threshold, period and the enabled box
		// stay editable.
		if (action == 2) {
			customEventTypeCombo.setEnabled(false);
			entityText.setEnabled(false);
			selectEntityButton.setEnabled(false);
			conditionOperatorCombo.setEnabled(false);
		}

		if (action == 1) {
			// The copy suffix adds 1 to Calendar.MONTH, which is zero-based, and prints every
			// field unpadded, so month 0 shows as 1 and a minute of 5 as 5.
			Calendar nowTime = Calendar.getInstance();
			descriptionText.setText(dcmCustomEvent.getEventDescription()
					+ "(copy on " + nowTime.get(Calendar.YEAR) + "/"
					+ (nowTime.get(Calendar.MONTH) + 1) + "/"
					+ nowTime.get(Calendar.DAY_OF_MONTH) + " "
					+ nowTime.get(Calendar.HOUR_OF_DAY) + ":"
					+ nowTime.get(Calendar.MINUTE) + ":"
					+ nowTime.get(Calendar.SECOND) + ")");
		} else {
			descriptionText.setText(dcmCustomEvent.getEventDescription());
		}

		// A programmatic setText does not fire the combo's selection listener, so the unit label
		// is updated by a direct call.
		customEventTypeCombo.setText(dcmCustomEvent.getEventType().value());
		customEventTypeComboChange(customEventTypeCombo.getText());
		selectedEntityId = dcmCustomEvent.getEntityId();
		entityText.setText(dcmCommander.getDcmView()
				.getNodeManager()
				.getNode(dcmCustomEvent.getEntityId())
				.getName());
		conditionOperatorCombo.setText(dcmCustomEvent.getConditionOperator()
				.value());
		// The numbers are shown as plain decimal text, so saveEvent can parse them back with
		// Integer.valueOf.
		thresholdText.setText(String.valueOf(dcmCustomEvent.getThreshold()));
		evaluationPeriodText.setText(String.valueOf(dcmCustomEvent
				.getEvalPeriod()));
		customEventEnabledButton.setSelection(dcmCustomEvent.isEnable());
		// Remembers the server-side enabled state of the edited event (a copy is defined disabled),
		// so saveEvent calls setEventState only when the checkbox differs from it.
		eventState = action == 2 && dcmCustomEvent.isEnable();
	}
}
