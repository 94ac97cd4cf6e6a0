/*
 * Builds a scrollable two-column form for viewing and editing a DcmConfiguration, and moves that
 * configuration between the form and a DcmCommander. setDcmCommander must be called first. It
 * stores the commander and calls showData, which has the commander fetch the configuration under a
 * progress monitor, takes the result from the commander's view model and copies its values into
 * the widgets. save calls validateInput, which checks the entries and throws an Exception with a
 * localized message on the first problem; once every check passes it writes the entries back into
 * that same object, which save then sends through the commander under a progress monitor. Every
 * input widget carries a listener that sets a shared dirty flag, which callers read through
 * isModify and which only showData clears.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmConfiguration;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;

import java.lang.reflect.InvocationTargetException;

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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * SWT Composite subclass whose widgets are all built in the constructor; the configuration and
 * commander fields hold the state shared by showData, validateInput and save.
 */
public class DcmConfigurationComposite extends Composite {
	/**
	 * Items of the application log level combo. The constructor selects index 0, so the form
	 * starts at "Info" until showData replaces it.
	 */
	private final String appLogLevels[] = { "Info", "Debug", "Trace" };
	/**
	 * Sampling choices shared by the power and thermal sampling combos, kept as strings and parsed
	 * with Integer.parseInt in validateInput. Index 2 is "60", the initial selection of both
	 * combos. Because the smallest granularity is 30 and the check is strictly greater-than, "0"
	 * and "30" pass against any granularity.
	 */
	private final String samplingFrequencies[] = { "0", "30", "60", "180", "300", "360", "600" };
	/**
	 * Granularity choices shared by the power and thermal storage combos. Index 2 is "180", the
	 * initial selection, which is not below the initial sampling value of 60, so the default
	 * selections pass the ordering checks in validateInput.
	 */
	private final String measurementGranularities[] = { "30", "60", "180", "300", "360", "600", "1800", "3600" };

	/**
	 * One read-only combo or bordered text field per configuration value. showData fills them from
	 * dcmConfiguration and validateInput reads them back, both in the same field order.
	 */
	private Combo nodePowerSamplingFrequencyCombo;
	private Combo nodeThermalSamplingFrequencyCombo;
	private Combo nodePowerMeasurementGranularityCombo;
	private Combo nodeThermalMeasurementGranularityCombo;
	private Text nodeBmcSelMonitoringFrequencyText;
	private Text nodeStatusMonitoringFrequencyText;
	private Text actionLogBackTrackingPeriodText;
	private Text actionLogMaxItemCountText;
	private Text appLogMaximumSizeText;
	private Combo appLogLevelCombo;
	private Text coolingPowerMultiplierText;
	private Text powerCostPerKWhText;
	private Text timeUntilNodeDataCompressionText;
	private Text timeUntilGroupDataCompressionText;
	private Text maxNumberRecordsInvolvedText;
	private Text timeUntilNodeDataDeletionText;
	private Text timeUntilGroupDataDeletionText;
	private Text dbMaintenanceHourText;
	private Text idleServerThresholdText;
	private Text idleBladeThresholdText;

	/**
	 * Radio pairs for the two yes/no settings. Only the Yes button of each pair is read when
	 * saving, so a selected No is stored as false in the same flag.
	 */
	private Button dbStoreMeasurementDataYesButton;
	private Button dnStoreMeasurementDataNoButton;
	private Button dbStoreTier2NodeDataInCentralYesButton;
	private Button dbStoreTier2NodeDataInCentralNoButton;
	/**
	 * Check box for sensor monitoring. It is hidden in the constructor, yet showData still sets it
	 * and validateInput still copies its selection into the configuration.
	 */
	private Button sensorMonitoringButton;
	
	/**
	 * Configuration object taken from the commander's view model in showData. validateInput writes
	 * the form values into it in place, and save sends it. It is null until showData has run, and
	 * stays null if the model holds none.
	 */
	private DcmConfiguration dcmConfiguration;

	/**
	 * Dirty flag set to true by every widget listener and reset to false only at the end of a
	 * showData that found a configuration; save leaves it unchanged.
	 */
	private boolean isModify = false;

	/**
	 * Commander used to fetch and send the configuration. It is null until setDcmCommander runs,
	 * so showData and save depend on that call coming first.
	 */
	private DcmCommander dcmCommander;

	/**
	 * SWT refuses subclasses of its widget classes by default; this empty override turns that
	 * check off so Composite can be extended.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Builds the whole form in one pass. Each Label is followed by its input control, so with two
	 * grid columns each pair becomes one row, in creation order.
	 */
	public DcmConfigurationComposite(Composite parent, int style) {
		super(parent, style);

		// FillLayout lets the single ScrolledComposite take the whole area of this composite.
		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		// All labels and inputs live in this child. The ScrolledComposite shows it and scrolls
		// when the visible area is smaller than the child's preferred size.
		final Composite child = new Composite(sc, SWT.NONE);

		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		GridLayout gridLayout = new GridLayout();
		// Two columns pair each label with its control. Anything inserted must keep label and
		// control adjacent, or every later row shifts by one cell.
		gridLayout.numColumns = 2;
		child.setLayout(gridLayout);

		Label nodePowerSamplingLabel = new Label(child, SWT.NONE);
		nodePowerSamplingLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.nodePowerSamplingLabel.toolTipText")); //$NON-NLS-1$
		nodePowerSamplingLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.nodePowerSamplingLabel.text")); //$NON-NLS-1$

		// Read-only, so the user can only pick from samplingFrequencies; showData still sets its
		// text by code.
		nodePowerSamplingFrequencyCombo = new Combo(child, SWT.READ_ONLY);

		GridData gd_nodePowerSamplingFrequencyText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nodePowerSamplingFrequencyCombo.setLayoutData(gd_nodePowerSamplingFrequencyText);
		nodePowerSamplingFrequencyCombo.setItems(samplingFrequencies);
		// Index 2 of samplingFrequencies, which is "60". It is selected before any modify listener
		// is attached to this combo.
		nodePowerSamplingFrequencyCombo.select(2);

		Label nodeThermalSamplingLabel = new Label(child, SWT.NONE);
		nodeThermalSamplingLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.nodeThermalSamplingLabel.toolTipText")); //$NON-NLS-1$
		nodeThermalSamplingLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.nodeThermalSamplingLabel.text")); //$NON-NLS-1$

		nodeThermalSamplingFrequencyCombo = new Combo(child, SWT.READ_ONLY);
		GridData gd_nodeThermalSamplingFrequencyText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nodeThermalSamplingFrequencyCombo.setLayoutData(gd_nodeThermalSamplingFrequencyText);
		nodeThermalSamplingFrequencyCombo.setItems(samplingFrequencies);
		nodeThermalSamplingFrequencyCombo.select(2);

		Label powerDataStorageGranularity = new Label(child, SWT.NONE);
		powerDataStorageGranularity.setText(Application.MESSAGES.getString("DcmConfigurationComposite.powerDataStorageGranularity.text")); //$NON-NLS-1$

		nodePowerMeasurementGranularityCombo = new Combo(child, SWT.READ_ONLY);
		nodePowerMeasurementGranularityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nodePowerMeasurementGranularityCombo.setItems(measurementGranularities);
		// Index 2 of measurementGranularities, which is "180".
		nodePowerMeasurementGranularityCombo.select(2);

		Label thermalDataStorageGranularity = new Label(child, SWT.NONE);
		thermalDataStorageGranularity.setText(Application.MESSAGES.getString("DcmConfigurationComposite.thermalDataStorageGranularity.text")); //$NON-NLS-1$

		nodeThermalMeasurementGranularityCombo = new Combo(child, SWT.READ_ONLY);
		nodeThermalMeasurementGranularityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nodeThermalMeasurementGranularityCombo.setItems(measurementGranularities);
		nodeThermalMeasurementGranularityCombo.select(2);

		Label nodeBmcSelMonitoringFrequencyLabel = new Label(child, SWT.NONE);
		nodeBmcSelMonitoringFrequencyLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.nodeBmcSelMonitoringFrequencyLabel.toolTipText")); //$NON-NLS-1$
		nodeBmcSelMonitoringFrequencyLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.nodeBmcSelMonitoringFrequencyLabel.text")); //$NON-NLS-1$

		// Free-text field that validateInput only requires to be non-empty; it is not parsed.
		nodeBmcSelMonitoringFrequencyText = new Text(child, SWT.BORDER);
		nodeBmcSelMonitoringFrequencyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label nodeStatusMonitoringFrequencyLabel = new Label(child, SWT.NONE);
		nodeStatusMonitoringFrequencyLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.nodeStatusMonitoringFrequencyLabel.toolTipText")); //$NON-NLS-1$
		nodeStatusMonitoringFrequencyLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.nodeStatusMonitoringFrequencyLabel.text")); //$NON-NLS-1$

		nodeStatusMonitoringFrequencyText = new Text(child, SWT.BORDER);
		nodeStatusMonitoringFrequencyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label actionLogBacTrackingPeriodkLabel = new Label(child, SWT.NONE);
		actionLogBacTrackingPeriodkLabel.setLayoutData(new GridData());
		actionLogBacTrackingPeriodkLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.actionLogBackTractingPeriodLabel.toolTipText")); //$NON-NLS-1$
		actionLogBacTrackingPeriodkLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.actionLogBackTractingPeriodLabel.text")); //$NON-NLS-1$

		actionLogBackTrackingPeriodText = new Text(child, SWT.BORDER);
		actionLogBackTrackingPeriodText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Marks the form as modified whenever the text changes, including changes made by setText
		// in showData.
		actionLogBackTrackingPeriodText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});

		Label actionLogMaxItemCountLabel = new Label(child, SWT.NONE);
		actionLogMaxItemCountLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.actionLogMaxItemCountLabel.toolTipText")); //$NON-NLS-1$
		actionLogMaxItemCountLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.actionLogMaxItemCountLabel.text")); //$NON-NLS-1$

		// Only the non-empty check applies to this count; it is stored as typed without being
		// parsed.
		actionLogMaxItemCountText = new Text(child, SWT.BORDER);
		actionLogMaxItemCountText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label appLogMaximumLabel = new Label(child, SWT.NONE);
		appLogMaximumLabel.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.appLogMaximumLabel.toolTipText")); //$NON-NLS-1$
		appLogMaximumLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.appLogMaximumLabel.text")); //$NON-NLS-1$

		// Must parse as an int, or validateInput throws and save stops.
		appLogMaximumSizeText = new Text(child, SWT.BORDER);
		GridData gd_appLogMaximumSizeText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		appLogMaximumSizeText.setLayoutData(gd_appLogMaximumSizeText);

		Label appLogLevelLabel = new Label(child, SWT.NONE);
		appLogLevelLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.appLogLevelLabel.text")); //$NON-NLS-1$

		appLogLevelCombo = new Combo(child, SWT.READ_ONLY);
		GridData gd_appLogLevelCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
		appLogLevelCombo.setLayoutData(gd_appLogLevelCombo);
		appLogLevelCombo.setItems(appLogLevels);
		// Index 0 is "Info". showData later sets the text to the loaded log level.
		appLogLevelCombo.select(0);

		Label coolingPowerMultiplierLabel = new Label(child, SWT.NONE);
		coolingPowerMultiplierLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.coolingPowerMultiplierLabel.toolTipText")); //$NON-NLS-1$
		coolingPowerMultiplierLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.coolingPowerMultiplierLabel.text")); //$NON-NLS-1$

		coolingPowerMultiplierText = new Text(child, SWT.BORDER);
		coolingPowerMultiplierText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label powerCostPerKwhLabel = new Label(child, SWT.NONE);
		powerCostPerKwhLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.powerCostPerKwhLabel.toolTipText")); //$NON-NLS-1$
		powerCostPerKwhLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.powerCostPerKwhLabel.text")); //$NON-NLS-1$

		// Only required to be non-empty; the cost text is not parsed as a number.
		powerCostPerKWhText = new Text(child, SWT.BORDER);
		GridData gd_costPerKWhText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		powerCostPerKWhText.setLayoutData(gd_costPerKWhText);

		Label timeUntilNodeDataCompressionLabel = new Label(child, SWT.NONE);
		timeUntilNodeDataCompressionLabel.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilNodeDataCompressionLabel.toolTipText")); //$NON-NLS-1$
		timeUntilNodeDataCompressionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		timeUntilNodeDataCompressionLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilNodeDataCompressionLabel.text")); //$NON-NLS-1$

		timeUntilNodeDataCompressionText = new Text(child, SWT.BORDER);
		timeUntilNodeDataCompressionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label timeUntilGroupDataCompressionLabel = new Label(child, SWT.NONE);
		timeUntilGroupDataCompressionLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilGroupDataCompressionLabel.toolTipText")); //$NON-NLS-1$
		timeUntilGroupDataCompressionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		timeUntilGroupDataCompressionLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilGroupDataCompressionLabel.text")); //$NON-NLS-1$

		timeUntilGroupDataCompressionText = new Text(child, SWT.BORDER);
		timeUntilGroupDataCompressionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label maxNumberRecordsInvolvedLabel = new Label(child, SWT.NONE);
		maxNumberRecordsInvolvedLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.maxNumberRecordsInvolvedLabel.text")); //$NON-NLS-1$

		maxNumberRecordsInvolvedText = new Text(child, SWT.BORDER);
		maxNumberRecordsInvolvedText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label timeUntilNodeDataDeletionLabel = new Label(child, SWT.NONE);
		timeUntilNodeDataDeletionLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilNodeDataDeletionLabel.toolTipText")); //$NON-NLS-1$
		timeUntilNodeDataDeletionLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilNodeDataDeletionLabel.text")); //$NON-NLS-1$

		timeUntilNodeDataDeletionText = new Text(child, SWT.BORDER);
		timeUntilNodeDataDeletionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label timeUntilGroupDataDeletionLabel = new Label(child, SWT.NONE);
		timeUntilGroupDataDeletionLabel
				.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilGroupDataDeletionLabel.toolTipText")); //$NON-NLS-1$
		timeUntilGroupDataDeletionLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.timeUntilGroupDataDeletionLabel.text")); //$NON-NLS-1$

		timeUntilGroupDataDeletionText = new Text(child, SWT.BORDER);
		timeUntilGroupDataDeletionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label dbMaintenanceHourLabel = new Label(child, SWT.NONE);
		dbMaintenanceHourLabel.setLayoutData(new GridData());
		dbMaintenanceHourLabel.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.dbMaintenanceHourLabel.toolTipText")); //$NON-NLS-1$
		dbMaintenanceHourLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.dbMaintenanceHourLabel.text")); //$NON-NLS-1$

		// Only required to be non-empty; its value is neither parsed nor range-checked.
		dbMaintenanceHourText = new Text(child, SWT.BORDER);
		dbMaintenanceHourText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		dbMaintenanceHourText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});

		Label idleServerThresholdLabel = new Label(child, SWT.NONE);
		idleServerThresholdLabel.setLayoutData(new GridData());
		idleServerThresholdLabel.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.idleServerThresholdLabel.toolTipText")); //$NON-NLS-1$
		idleServerThresholdLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.idleServerThresholdLabel.text")); //$NON-NLS-1$

		idleServerThresholdText = new Text(child, SWT.BORDER);
		idleServerThresholdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		idleServerThresholdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});

		Label idleBladeThresholdLabel = new Label(child, SWT.NONE);
		idleBladeThresholdLabel.setLayoutData(new GridData());
		idleBladeThresholdLabel.setToolTipText(Application.MESSAGES.getString("DcmConfigurationComposite.idleBladeThresholdLabel.toolTipText")); //$NON-NLS-1$
		idleBladeThresholdLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.idleBladeThresholdLabel.text")); //$NON-NLS-1$

		idleBladeThresholdText = new Text(child, SWT.BORDER);
		idleBladeThresholdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		idleBladeThresholdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});

		Label saveMeasurementDataLabel = new Label(child, SWT.NONE);
		saveMeasurementDataLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.saveMeasurementDataLabel.text")); //$NON-NLS-1$

		// The yes/no radio buttons sit in their own RowLayout composite, so both share the single
		// control cell of this row. SWT groups radio buttons by parent, so this pair acts
		// independently of the other pair.
		Composite saveMeasurementDataComposite = new Composite(child, SWT.NONE);
		saveMeasurementDataComposite.setLayout(new RowLayout());

		dbStoreMeasurementDataYesButton = new Button(saveMeasurementDataComposite, SWT.RADIO);
		// Yes is the initial choice; showData overrides it once a configuration is loaded.
		dbStoreMeasurementDataYesButton.setSelection(true);
		dbStoreMeasurementDataYesButton.setText(Application.MESSAGES.getString("common.yes")); //$NON-NLS-1$

		dnStoreMeasurementDataNoButton = new Button(saveMeasurementDataComposite, SWT.RADIO);
		dnStoreMeasurementDataNoButton.setText(Application.MESSAGES.getString("common.no")); //$NON-NLS-1$

		Label dbStroeTier2NodeDataInCentralLabel = new Label(child, SWT.NONE);
		dbStroeTier2NodeDataInCentralLabel.setText(Application.MESSAGES.getString("DcmConfigurationComposite.dbStoreTier2NodeDataInCentralLabel.text")); //$NON-NLS-1$

		// Separate parent, so selecting in this pair never changes the measurement-data pair.
		Composite dbStroeTier2NodeDataInCentralComposite = new Composite(child, SWT.NONE);
		dbStroeTier2NodeDataInCentralComposite.setLayout(new RowLayout());

		dbStoreTier2NodeDataInCentralYesButton = new Button(dbStroeTier2NodeDataInCentralComposite, SWT.RADIO);
		dbStoreTier2NodeDataInCentralYesButton.setSelection(true);
		dbStoreTier2NodeDataInCentralYesButton.setText(Application.MESSAGES.getString("common.yes")); //$NON-NLS-1$

		dbStoreTier2NodeDataInCentralNoButton = new Button(dbStroeTier2NodeDataInCentralComposite, SWT.RADIO);
		dbStoreTier2NodeDataInCentralNoButton.setText(Application.MESSAGES.getString("common.no")); //$NON-NLS-1$
		
		// With no label before it, this check box takes the first column of a new grid row.
		sensorMonitoringButton = new Button(child, SWT.CHECK);
		sensorMonitoringButton.setText(Application.MESSAGES.getString("DcmConfigurationComposite.sensorMonitoringButton.text")); //$NON-NLS-1$
		// Hidden but still created, so it keeps its grid cell and stays part of the data round
		// trip through showData and validateInput.
		sensorMonitoringButton.setVisible(false);

		// Content and minimum size are set after all rows exist, so computeSize measures the
		// complete form.
		sc.setContent(child);
		// Scroll bars appear once the visible area is smaller than the preferred size computed
		// here.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Together with setExpandVertical, this stretches the child to fill the viewport whenever
		// the viewport is larger than the minimum size.
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		// Most modify listeners are attached only after the default combo selections above, so
		// those defaults are set while no listener exists. Each listener only sets isModify to
		// true.
		nodePowerSamplingFrequencyCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		nodeThermalSamplingFrequencyCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		nodePowerMeasurementGranularityCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		nodeThermalMeasurementGranularityCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		// Text modify events fire for setText calls made by code as well as for typing. Filling
		// the form in showData therefore also sets the flag, which is why showData clears it at
		// its end.
		nodeBmcSelMonitoringFrequencyText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		nodeStatusMonitoringFrequencyText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		actionLogBackTrackingPeriodText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		actionLogMaxItemCountText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		appLogMaximumSizeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		appLogLevelCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		coolingPowerMultiplierText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		powerCostPerKWhText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		timeUntilNodeDataCompressionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		timeUntilGroupDataCompressionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		maxNumberRecordsInvolvedText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		timeUntilNodeDataDeletionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		timeUntilGroupDataDeletionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		dbMaintenanceHourText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		idleServerThresholdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		idleBladeThresholdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isModify = true;
			}
		});
		// Selection listeners on the radio buttons and the check box respond to user clicks. The
		// setSelection calls in showData do not raise selection events, so they never mark the
		// form as modified.
		dbStoreMeasurementDataYesButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				isModify = true;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		dnStoreMeasurementDataNoButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				isModify = true;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		dbStoreTier2NodeDataInCentralYesButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				isModify = true;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		dbStoreTier2NodeDataInCentralNoButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				isModify = true;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		sensorMonitoringButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				isModify = true;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * True once any input has changed since the last showData that loaded a configuration, or
	 * since construction if none has loaded yet.
	 */
	public boolean isModify() {
		return isModify;
	}

	/**
	 * Validates the form and copies it into dcmConfiguration on the calling thread, then sends
	 * that object through the commander inside a progress runnable. Any Exception from either step
	 * propagates to the caller.
	 */
	public void save() throws Exception {
		// Runs before the progress runnable, so an invalid form throws straight to the caller and
		// nothing is sent. Because copying happens only after every check passes, a failed check
		// also leaves dcmConfiguration untouched.
		validateInput();

		// The runnable only sends; validateInput has already written all values into
		// dcmConfiguration.
		Application.progress(new IRunnableWithProgress() {
			public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				// A total of -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate progress
				// bar with no step count.
				progress.beginTask(Application.MESSAGES.getString("DcmConfigurationComposite.dialog.saveConfiguration"), -1); //$NON-NLS-1$

				// The commander's wait object is cast to NMViewWaitDcm, has its control cleared
				// and is given this monitor before the commander call. If the commander holds a
				// different wait type, the cast throws ClassCastException.
				final NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm)dcmCommander.getGuiWaitDcm();
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				// Sends the whole configuration object. The second argument is false, the same
				// value showData passes to getConfiguration.
				dcmCommander.setConfiguration(dcmConfiguration, false);

				// Reached only when setConfiguration returns normally; an exception skips this
				// sub-task and the done call.
				progress.subTask(Application.MESSAGES.getString("common.finished")); //$NON-NLS-1$

				progress.done();
			}
		});
	}

	/**
	 * Stores the commander and loads the configuration into the form at once. Calling it again
	 * reloads the form and, when a configuration is found, clears the dirty flag.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		showData();
	}

	/**
	 * Fetches the configuration through the commander and then copies it into the widgets. The
	 * fetch runs inside a progress runnable, and only after that call returns is the configuration
	 * read from the commander's view model.
	 */
	private void showData() {

		// Uses progressHandleException, not the progress call that save uses. showData declares no
		// checked exceptions, so this call cannot pass one on; once it returns, the method reads
		// whatever configuration the model holds.
		Application.progressHandleException(new IRunnableWithProgress() {
			public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {

				progress.beginTask(Application.MESSAGES.getString("DcmConfigurationComposite.dialog.getConfiguration"), -1); //$NON-NLS-1$

				final NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm)dcmCommander.getGuiWaitDcm();
				nMViewWaitDcm.setControl(null);
				nMViewWaitDcm.setProgress(progress);

				// Requests the configuration without using a return value; the result is read from
				// the view model below.
				dcmCommander.getConfiguration(false);

				progress.subTask(Application.MESSAGES.getString("common.finished")); //$NON-NLS-1$

				progress.done();
			}
		});

		// Replaces the stored reference on every load. The cast assumes the view's model is a
		// DcmModel.
		dcmConfiguration = ((DcmModel)dcmCommander.getDcmView().getModel()).getConfiguration();
		
		// With no configuration, the widgets keep their current values and isModify stays as it
		// was.
		if (dcmConfiguration == null) {
			return;
		}

		// Values arrive as strings and go into the widgets unchanged; validateInput later parses
		// the four combo values as integers.
		nodePowerSamplingFrequencyCombo.setText(dcmConfiguration.getNodePowerSamplingFrequency());
		nodeThermalSamplingFrequencyCombo.setText(dcmConfiguration.getNodeThermalSamplingFrequency());
		nodePowerMeasurementGranularityCombo.setText(dcmConfiguration.getNodePowerMeasurementGranularity());
		nodeThermalMeasurementGranularityCombo.setText(dcmConfiguration.getNodeThermalMeasurementGranularity());
		nodeBmcSelMonitoringFrequencyText.setText(dcmConfiguration.getNodeBmcSelMonitoringFrequency());
		nodeStatusMonitoringFrequencyText.setText(dcmConfiguration.getNodeStatusMonitoringFrequency());
		actionLogBackTrackingPeriodText.setText(dcmConfiguration.getActionLogBackTrackingPeriod());
		actionLogMaxItemCountText.setText(dcmConfiguration.getActionLogMaxItemCount());
		appLogMaximumSizeText.setText(dcmConfiguration.getAppLogMaxSize());
		appLogLevelCombo.setText(dcmConfiguration.getAppLogLevel());
		coolingPowerMultiplierText.setText(dcmConfiguration.getCoolingMult());
		powerCostPerKWhText.setText(dcmConfiguration.getCostPerKwHr());
		timeUntilNodeDataCompressionText.setText(dcmConfiguration.getTimeUntilNodeDataCompression());
		timeUntilGroupDataCompressionText.setText(dcmConfiguration.getTimeUntilGroupDataCompression());
		maxNumberRecordsInvolvedText.setText(dcmConfiguration.getMaxNumRecordsInvolved());
		timeUntilNodeDataDeletionText.setText(dcmConfiguration.getTimeUntilNodeDataDeletion());
		timeUntilGroupDataDeletionText.setText(dcmConfiguration.getTimeUntilGroupDataDeletion());
		dbMaintenanceHourText.setText(dcmConfiguration.getDbMaintenanceHour());
		idleServerThresholdText.setText(dcmConfiguration.getIdleServerThreshold());
		idleBladeThresholdText.setText(dcmConfiguration.getIdleBladeThreshold());
		// Both buttons of each radio pair are set explicitly, because setSelection on one radio
		// button does not clear its sibling. Setting only one could leave both looking selected.
		if (dcmConfiguration.isDbStoreMeasurement()) {
			dbStoreMeasurementDataYesButton.setSelection(true);
			dnStoreMeasurementDataNoButton.setSelection(false);
		} else {
			dbStoreMeasurementDataYesButton.setSelection(false);
			dnStoreMeasurementDataNoButton.setSelection(true);
		}
		if (dcmConfiguration.isDbStoreTier2NodeDataInCentral()) {
			dbStoreTier2NodeDataInCentralYesButton.setSelection(true);
			dbStoreTier2NodeDataInCentralNoButton.setSelection(false);
		} else {
			dbStoreTier2NodeDataInCentralYesButton.setSelection(false);
			dbStoreTier2NodeDataInCentralNoButton.setSelection(true);
		}
		// The hidden check box mirrors the loaded flag, so validateInput writes the same value
		// back unless the box is changed.
		if (dcmConfiguration.isEnableSensorMonitoring()) {
			sensorMonitoringButton.setSelection(true);
		} else {
			sensorMonitoringButton.setSelection(false);
		}
		
		// Cleared last, after the setText calls above have fired their modify listeners, so a
		// freshly loaded form counts as unmodified.
		isModify = false;
	}

	/**
	 * Checks the form in a fixed order and throws on the first failure with a localized message.
	 * The order is: sampling against granularity, equal sampling rates, empty text fields, then
	 * numeric parsing of selected fields. Only when every check passes does it copy each widget
	 * value into dcmConfiguration.
	 */
	private void validateInput() throws Exception {
		// Combo texts are parsed directly. Every list item is a digit string, so a selected item
		// parses; an empty combo text would throw NumberFormatException, which is not caught here
		// and reaches save's caller.
		int nodePowerSamplingFrequency = Integer.parseInt(nodePowerSamplingFrequencyCombo.getText());
		int nodeThermalSamplingFrequency = Integer.parseInt(nodeThermalSamplingFrequencyCombo.getText());
		int nodePowerMeasurementGranularity = Integer.parseInt(nodePowerMeasurementGranularityCombo.getText());
		int nodeThermalMeasurementGranularity = Integer.parseInt(nodeThermalMeasurementGranularityCombo.getText());
		// Text fields are read into locals, so the checks and the later setters use the same
		// strings.
		String nodeBmcSelMonitoringFrequency = nodeBmcSelMonitoringFrequencyText.getText();
		String nodeStatusMonitoringFrequency = nodeStatusMonitoringFrequencyText.getText();
		String actionLogBackTrackingPeriod = actionLogBackTrackingPeriodText.getText();
		String actionLogMaxItemCount = actionLogMaxItemCountText.getText();
		String appLogMaximumSize = appLogMaximumSizeText.getText();
		String coolingPowerMultiplier = coolingPowerMultiplierText.getText();
		String powerCostPerKWh = powerCostPerKWhText.getText();
		String timeUntilNodeDataCompression = timeUntilNodeDataCompressionText.getText();
		String timeUntilGroupDataCompression = timeUntilGroupDataCompressionText.getText();
		String maxNumberRecordsInvolved = maxNumberRecordsInvolvedText.getText();
		String timeUntilNodeDataDeletion = timeUntilNodeDataDeletionText.getText();
		String timeUntilGroupDataDeletion = timeUntilGroupDataDeletionText.getText();
		String dbMaintenanceHour = dbMaintenanceHourText.getText();
		String idleServerThreshold = idleServerThresholdText.getText();
		String idleBladeThreshold = idleBladeThresholdText.getText();

		// Sampling must not exceed granularity. Power sampling 60 with granularity 30 throws,
		// while 60 with 60 or 180 passes because the test is strictly greater-than.
		if (nodePowerSamplingFrequency > nodePowerMeasurementGranularity) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.powerSamplingTooBig")); //$NON-NLS-1$
		}

		if (nodeThermalSamplingFrequency > nodeThermalMeasurementGranularity) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.thermalSamplingTooBig")); //$NON-NLS-1$
		}

		// Power and thermal sampling must match: power 60 with thermal 30 throws, even though both
		// are within their granularities.
		if (nodePowerSamplingFrequency != nodeThermalSamplingFrequency) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.powerThermalSamplingNotEqual")); //$NON-NLS-1$
		}

		// Only an empty string fails here; a field of spaces passes. The first seven empty checks
		// move focus to the offending field before throwing.
		if (nodeBmcSelMonitoringFrequency.length() == 0) {
			nodeBmcSelMonitoringFrequencyText.setFocus();
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyNodeBmcSelMonitoringFrequency")); //$NON-NLS-1$
		}

		if (nodeStatusMonitoringFrequency.length() == 0) {
			nodeStatusMonitoringFrequencyText.setFocus();
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyNodeStatusMonitoringFrequency")); //$NON-NLS-1$
		}

		if (actionLogBackTrackingPeriod.length() == 0) {
			actionLogBackTrackingPeriodText.setFocus();
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyActionLogBackTrackingPeriod")); //$NON-NLS-1$
		}

		if (actionLogMaxItemCount.length() == 0) {
			actionLogMaxItemCountText.setFocus();
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyActionLogMaxItemCount")); //$NON-NLS-1$
		}

		if (appLogMaximumSize.length() == 0) {
			appLogMaximumSizeText.setFocus();
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyAppLogMaxSize")); //$NON-NLS-1$
		}

		if (coolingPowerMultiplier.length() == 0) {
			coolingPowerMultiplierText.setFocus();
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyCoolingMult")); //$NON-NLS-1$
		}

		if (powerCostPerKWh.length() == 0) {
			powerCostPerKWhText.setFocus();
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyCostPerKWH")); //$NON-NLS-1$
		}

		// From here on, the empty checks throw without moving focus.
		if (timeUntilNodeDataCompression.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyTimeUntilNodeDataCompression")); //$NON-NLS-1$
		}

		if (timeUntilGroupDataCompression.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyTimeUntilGroupDataCompression")); //$NON-NLS-1$
		}

		if (maxNumberRecordsInvolved.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyMaxNumberRecords")); //$NON-NLS-1$
		}

		if (timeUntilNodeDataDeletion.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyTimeUntilNodeDataDeletion")); //$NON-NLS-1$
		}

		if (timeUntilGroupDataDeletion.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyTimeUntilGroupDataDeletion")); //$NON-NLS-1$
		}

		if (dbMaintenanceHour.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyDBMaintenanceHour")); //$NON-NLS-1$
		}

		if (idleServerThreshold.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyIdleServerThreshold")); //$NON-NLS-1$
		}

		if (idleBladeThreshold.length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.emptyIdleBladeThreshold")); //$NON-NLS-1$
		}

		// Seven fields must parse as int: back-tracking period, log size, maximum record count,
		// and the four compression and deletion times. The cooling multiplier must parse as a
		// double, and the remaining seven text fields only need to be non-empty.
		try {
			// Integer.parseInt rejects decimals such as "1.5", surrounding spaces and values above
			// 2147483647, each of which becomes this field's type error; negative numbers pass.
			// The parsed value is discarded, and the text is stored as typed.
			Integer.parseInt(actionLogBackTrackingPeriod);
			actionLogBackTrackingPeriodText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.actionLogBackTrackingPeriod")); //$NON-NLS-1$

		}

		try {
			Integer.parseInt(appLogMaximumSize);
			appLogMaximumSizeText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.appLogMaxSize")); //$NON-NLS-1$

		}

		try {
			// Double.parseDouble accepts decimals such as "1.5", so unlike the int fields the
			// cooling multiplier may be fractional.
			Double.parseDouble(coolingPowerMultiplier);
			coolingPowerMultiplierText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.coolingMult")); //$NON-NLS-1$

		}

		try {
			Integer.parseInt(timeUntilNodeDataCompression);
			timeUntilNodeDataCompressionText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.timeUntilNodeDataCompression")); //$NON-NLS-1$
		}

		try {
			Integer.parseInt(timeUntilGroupDataCompression);
			timeUntilGroupDataCompressionText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.timeUntilGroupDataCompression")); //$NON-NLS-1$
		}

		try {
			Integer.parseInt(maxNumberRecordsInvolved);
			maxNumberRecordsInvolvedText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.maxNumberRecordsInvolved")); //$NON-NLS-1$
		}

		try {
			Integer.parseInt(timeUntilNodeDataDeletion);
			timeUntilNodeDataDeletionText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.timeUntilNodeDataDeletion")); //$NON-NLS-1$
		}

		try {
			Integer.parseInt(timeUntilGroupDataDeletion);
			timeUntilGroupDataDeletionText.setFocus();
		} catch (NumberFormatException e) {
			throw new Exception(Application.MESSAGES.getString("DcmConfigurationComposite.errorMessage.errorType.timeUntilGroupDataDeletion")); //$NON-NLS-1$
		}

		// Reached only after every check has passed. The combo values are read from the widgets
		// again rather than taken from the parsed ints, so the stored strings are exactly the
		// combo texts.
		dcmConfiguration.setNodePowerSamplingFrequency(nodePowerSamplingFrequencyCombo.getText());
		dcmConfiguration.setNodeThermalSamplingFrequency(nodeThermalSamplingFrequencyCombo.getText());
		dcmConfiguration.setNodePowerMeasurementGranularity(nodePowerMeasurementGranularityCombo.getText());
		dcmConfiguration.setNodeThermalMeasurementGranularity(nodeThermalMeasurementGranularityCombo.getText());
		dcmConfiguration.setNodeBmcSelMonitoringFrequency(nodeBmcSelMonitoringFrequency);
		dcmConfiguration.setNodeStatusMonitoringFrequency(nodeStatusMonitoringFrequency);
		dcmConfiguration.setActionLogBackTrackingPeriod(actionLogBackTrackingPeriod);
		dcmConfiguration.setActionLogMaxItemCount(actionLogMaxItemCount);
		dcmConfiguration.setAppLogMaxSize(appLogMaximumSize);
		// The log level is stored without any check.
		dcmConfiguration.setAppLogLevel(appLogLevelCombo.getText());
		dcmConfiguration.setCoolingMult(coolingPowerMultiplier);
		dcmConfiguration.setCostPerKwHr(powerCostPerKWh);
		dcmConfiguration.setTimeUntilNodeDataCompression(timeUntilNodeDataCompression);
		dcmConfiguration.setTimeUntilGroupDataCompression(timeUntilGroupDataCompression);
		dcmConfiguration.setMaxNumRecordsInvolved(maxNumberRecordsInvolved);
		dcmConfiguration.setTimeUntilNodeDataDeletion(timeUntilNodeDataDeletion);
		dcmConfiguration.setTimeUntilGroupDataDeletion(timeUntilGroupDataDeletion);
		dcmConfiguration.setDbMaintenanceHour(dbMaintenanceHour);
		dcmConfiguration.setIdleServerThreshold(idleServerThreshold);
		dcmConfiguration.setIdleBladeThreshold(idleBladeThreshold);
		// Only the Yes buttons are read; when No is selected, false is stored.
		dcmConfiguration.setDbStoreMeasurement(dbStoreMeasurementDataYesButton.getSelection());
		dcmConfiguration.setDbStoreTier2NodeDataInCentral(dbStoreTier2NodeDataInCentralYesButton.getSelection());
		// Stores the hidden check box's selection, which showData set from the loaded
		// configuration.
		dcmConfiguration.setEnableSensorMonitoring(sensorMonitoringButton.getSelection());
	}

}
