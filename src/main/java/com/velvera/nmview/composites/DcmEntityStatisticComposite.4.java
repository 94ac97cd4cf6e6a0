package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dialogs.DcmEntityStatisticsTitleAreaDialog;
import com.velvera.nmview.views.DcmServerView;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Statistics panel that reacts to DcmResult notifications by restoring check selections, filling
 * the policy fields and showing only the control groups that fit the selected entity.
 */
public class DcmEntityStatisticComposite extends Composite implements Observer {
    private DcmCommander dcmCommander;
    private DcmServerView dcmServerView;
    private DcmEntityStatisticsTitleAreaDialog dcmEntityStatisticsTitleAreaDialog;

    private Text nameplatePowerText;
    private Text deratedPowerText;
    private Text actualPowerPolicyText;
    private Text requestedPowerPolicyText;
    private Text thermalTriggerPolicyText;
    private Text estimatedPowerText;
    private Text micPowerText;

    private Label maxTempUnitLabel;
    private Label avgTempUnitLabel;
    private Label minTempUnitLabel;

    private Label nameplatePowerColorLabel;
    private Label deratedPowerColorLabel;
    private Label estimatedPowerColorLabel;
    private Label micPowerColorLabel;
    private Label thermalTriggerPolicyUnitLabel;
    private Label deratedPowerLabel;
    private Label deratedPowerUnitLabel;
    private Label nameplatePowerLabel;
    private Label nameplatePowerUnitLabel;
    private Label micPowerLabel;
    private Label micPowerUnitLabel;
    private Label estimatedPowerLabel;
    private Label estimatedPowerUnitLabel;
    private Label avgOutletTemperatureUnitLabel;

    private Button maxPowerButton;
    private Button avgPowerButton;
    private Button minPowerButton;

    private Button maxCpuPowerButton;
    private Button avgCpuPowerButton;
    private Button minCpuPowerButton;

    private Button maxMemPowerButton;
    private Button avgMemPowerButton;
    private Button minMemPowerButton;

    private Button totalMaxPowerButton;
    private Button totalAvgPowerButton;
    private Button totalMinPowerButton;

    private Button maxAvgPowerButton;
    private Button maxAvgPowerCapButton;
    private Button totalMaxPowerCapButton;
    private Button totalAvgPowerCapButton;
    private Button minAvgPowerButton;

    private Button maxTemperatureButton;
    private Button avgTemperatureButton;
    private Button minTemperatureButton;

    private Button namplatePowerButton;
    private Button deratedPowerButton;
    private Button actualPowerPolicyButton;
    private Button requestedPowerPolicyButton;
    private Button thermalTriggerPolicyButton;

    private Button cpuUsedButton;
    private Button memUsedButton;
    private Button ioUsedButton;

    private Button pduPowerButton;
    private Button observedMaxPduPowerButton;

    private Button avgOutletTemperatureButton;
    private Button airflowButton;

    private Button estimatedPowerButton;
    private Button micPowerButton;

    private Composite powerComposite2;
    private Composite cpuPowerComposite2;
    private Composite memPowerComposite2;
    private Composite totalPowerComposite2;
    private Composite temperatureComposite2;
    private Composite usedComposite2;
    private Composite otherComposite2;
    private Composite pduComposite2;

    /**
     * Records the entity from the last result of type 0 or 2.
     */
    private INode lastSelectedEntity;
    /**
     * Set from every accepted result and read by the UI runnables below.
     */
    private INode selectedEntity;

    private IPreferenceStore store = PlatformUI.getPreferenceStore();

    /**
     * Holds the most recent DcmResult notification, kept even when that result is canceled or has
     * no entity.
     */
    private Observable lastObservable;
    private Object lastObject;

    /**
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable o, final Object arg) {
        if (o == null || arg == null) {
            return;
        }

        // Only DcmResult payloads are handled; other notifications from the same observable are
        // ignored.
        if (!(arg instanceof DcmResult)) {
            return;
        }

        // Stored before the cancel and entity checks, so these always hold the latest DcmResult,
        // whatever happens after.
        lastObservable = o;
        lastObject = arg;

        // The dialog gets every DcmResult, including canceled ones and those of unhandled types,
        // because this runs before those filters.
        if (dcmEntityStatisticsTitleAreaDialog != null) {
            dcmEntityStatisticsTitleAreaDialog.update(o, arg);
        }

        final DcmResult dcmResult = (DcmResult) arg;

        selectedEntity = dcmResult.selectedEntity;

        final int type = dcmResult.type;

        // A canceled result changes nothing in this panel after it has been stored and forwarded.
        if (dcmResult.canceled == true) {
            return;
        }

        if (selectedEntity == null) {
            return;
        }

        // Only result types 0 to 4 are handled. Type 1 only runs saveChecksStatus; the other types
        // also refresh data and visibility.
        if (!(type == 0 || type == 1 || type == 4 || type == 2 || type == 3)) {
            return;
        }

        try {
            // Skips the UI work when the controls are already gone. maxPowerButton serves as the
            // marker for the whole panel.
            if (maxPowerButton.isDisposed()) {
                return;
            }

            // The observer may be called off the UI thread, so widget access goes through
            // syncExec, which blocks until the UI thread has run it.
            getDisplay().syncExec(new Runnable() {
                public void run() {

                    // Checked again because the panel can be disposed between the outer check and
                    // the moment the runnable runs.
                    if (maxPowerButton.isDisposed()) {
                        return;
                    }

                    // Runs for every handled type before any selection is restored, so the type 2
                    // restore below reads the store after this call.
                    saveChecksStatus(type);

                    if (type != 1) {
                        // Type 2 resets every check button from its "show..." preference. A key
                        // that was never stored reads as false and clears the check.
                        if (type == 2) {
                            // restore the stored check selections
                            maxPowerButton.setSelection(store.getBoolean("showMaxPower"));
                            avgPowerButton.setSelection(store.getBoolean("showAvgPower"));
                            minPowerButton.setSelection(store.getBoolean("showMinPower"));
                            maxCpuPowerButton.setSelection(store.getBoolean("showMaxCpuPower"));
                            avgCpuPowerButton.setSelection(store.getBoolean("showAvgCpuPower"));
                            minCpuPowerButton.setSelection(store.getBoolean("showMinCpuPower"));
                            maxMemPowerButton.setSelection(store.getBoolean("showMaxMemPower"));
                            avgMemPowerButton.setSelection(store.getBoolean("showAvgMemPower"));
                            minMemPowerButton.setSelection(store.getBoolean("showMinMemPower"));
                            totalMaxPowerButton.setSelection(store.getBoolean("showTotalMaxPower"));
                            totalAvgPowerButton.setSelection(store.getBoolean("showTotalAvgPower"));
                            totalMinPowerButton.setSelection(store.getBoolean("showTotalMinPower"));
                            maxAvgPowerButton.setSelection(store.getBoolean("showMaxAvgPower"));
                            maxAvgPowerCapButton.setSelection(store.getBoolean("showMaxAvgPowerCap"));
                            totalMaxPowerCapButton.setSelection(store.getBoolean("showTotalMaxPowerCap"));
                            totalAvgPowerCapButton.setSelection(store.getBoolean("showTotalAvgPowerCap"));
                            minAvgPowerButton.setSelection(store.getBoolean("showMinAvgPower"));
                            maxTemperatureButton.setSelection(store.getBoolean("showMaxTemperature"));
                            avgTemperatureButton.setSelection(store.getBoolean("showAvgTemperature"));
                            minTemperatureButton.setSelection(store.getBoolean("showMinTemperature"));
                            namplatePowerButton.setSelection(store.getBoolean("showNameplatePower"));
                            deratedPowerButton.setSelection(store.getBoolean("showDeratedPower"));
                            actualPowerPolicyButton.setSelection(store.getBoolean("showActualPowerPolicy"));
                            requestedPowerPolicyButton.setSelection(store.getBoolean("showRequestedPowerPolicy"));
                            thermalTriggerPolicyButton.setSelection(store.getBoolean("showThermalTriggerPolicy"));
                            cpuUsedButton.setSelection(store.getBoolean("showCpuUsed"));
                            memUsedButton.setSelection(store.getBoolean("showMemUsed"));
                            ioUsedButton.setSelection(store.getBoolean("showIoUsed"));
                            pduPowerButton.setSelection(store.getBoolean("showPduPower"));
                            observedMaxPduPowerButton.setSelection(store.getBoolean("showObservedMaxPduPower"));
                            avgOutletTemperatureButton.setSelection(store.getBoolean("showOutletTemperature"));
                            airflowButton.setSelection(store.getBoolean("showAirflow"));
                            estimatedPowerButton.setSelection(store.getBoolean("showEstimatedPower"));
                            micPowerButton.setSelection(store.getBoolean("showMicPower"));
                        }

                        // Only types 0 and 2 record the entity and pass null before the latest
                        // query data. Types 3 and 4 apply the latest data without this reset.
                        if (type == 0 || type == 2) {
                            lastSelectedEntity = selectedEntity;
                            setQueryData(null);
                        }
                        
                        setQueryData(dcmCommander.getDcmView().getDcmLastQueryData());

                        // display Actual Power
                        if (dcmCommander.getDcmView().getDcmLastActualPower() < 0) {
                            // A negative value means no reading, so the field is blanked rather
                            // than showing the number.
                            actualPowerPolicyText.setText("");
                        } else {
                            actualPowerPolicyText.setText(String.valueOf(dcmCommander.getDcmView().getDcmLastActualPower()));
                        }
                        // display Requested Power
                        if (dcmCommander.getDcmView().getDcmLastRequestedPower() < 0) {
                            requestedPowerPolicyText.setText("");
                        } else {
                            requestedPowerPolicyText.setText(String.valueOf(dcmCommander.getDcmView().getDcmLastRequestedPower()));
                        }
                        // display Thermal Trigger
                        if (dcmCommander.getDcmView().getDcmLastThermalTrigger() < 0) {
                            thermalTriggerPolicyText.setText("");
                        } else {
                            thermalTriggerPolicyText.setText(String.valueOf(dcmCommander.getDcmView().getDcmLastThermalTrigger()));
                        }
                    }

                }
            });

            // Type 1 stops here, so visibility and unit labels stay as they were.
            if (type == 1) {
                return;
            }

            // exclude Enclosures
            if (selectedEntity instanceof DcmNode) {
                // Final copy so the anonymous runnable can capture it.
                final DcmNode dcmNode = (DcmNode) selectedEntity;

                if (maxPowerButton.isDisposed()) {
                    return;
                }

                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        // Power and total power groups are always shown for a node. The other
                        // groups depend on the connector.
                        powerComposite2.setVisible(true);
                        totalPowerComposite2.setVisible(true);

                        // The Nm15Plugin connector shows no memory, CPU or temperature groups.
                        if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Nm15Plugin")) { // NM1_5 Plugin
                            memPowerComposite2.setVisible(false);
                            cpuPowerComposite2.setVisible(false);
                            temperatureComposite2.setVisible(false);
                        } else { // not Intel NM1_5 Plugin
                        	memPowerComposite2.setVisible(true);
                            cpuPowerComposite2.setVisible(true);
                            temperatureComposite2.setVisible(true);
                        }

                        String model = dcmNode.getDeviceModel();
                        
                        // The listed connectors, and smcNMPlugin when the model names Node Manager
                        // 1.0, 1.5, 2.0 or 2.5, hide the used and other groups. Every other node
                        // shows them.
                        if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Nm15Plugin")
                        		|| dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Nm20Plugin")
                        		|| dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Dcmi10Plugin")
                        		|| dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Ipmi20Plugin")
                        		|| (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.smcNMPlugin") 
                        				&& (model.contains("Node Manager 1.0") 
                        						||model.contains("Node Manager 1.5") 
                        						|| model.contains("Node Manager 2.0") 
                        						|| model.contains("Node Manager 2.5")))) {
                            usedComposite2.setVisible(false);
                            otherComposite2.setVisible(false);
                        } else {
                            usedComposite2.setVisible(true);
                            otherComposite2.setVisible(true);
                        }
                        // A node shows nameplate and derated power in place of estimated power.
                        // Enclosures and other entities do the reverse.
                        estimatedPowerButton.setVisible(false);
                        estimatedPowerColorLabel.setVisible(false);
                        estimatedPowerLabel.setVisible(false);
                        estimatedPowerText.setVisible(false);
                        estimatedPowerUnitLabel.setVisible(false);
                        namplatePowerButton.setVisible(true);
                        nameplatePowerColorLabel.setVisible(true);
                        nameplatePowerLabel.setVisible(true);
                        nameplatePowerText.setVisible(true);
                        nameplatePowerUnitLabel.setVisible(true);
                        deratedPowerButton.setVisible(true);
                        deratedPowerColorLabel.setVisible(true);
                        deratedPowerLabel.setVisible(true);
                        deratedPowerText.setVisible(true);
                        deratedPowerUnitLabel.setVisible(true);
                        // A null nameplate or derated value is shown as an empty field, not as
                        // "null".
                        nameplatePowerText.setText(String.valueOf(dcmNode.getNamePlatePwr() == null ? "" : dcmNode.getNamePlatePwr()));
                        deratedPowerText.setText(String.valueOf(dcmNode.getDeratedPwr() == null ? "" : dcmNode.getDeratedPwr()));
                        // MIC power controls follow Application.micFeature in all three entity
                        // branches.
                        micPowerButton.setVisible(Application.micFeature);
                        micPowerColorLabel.setVisible(Application.micFeature);
                        micPowerLabel.setVisible(Application.micFeature);
                        micPowerText.setVisible(Application.micFeature);
                        micPowerUnitLabel.setVisible(Application.micFeature);
                        
                        // The PDU group appears only when the device type is "PDU", in any case. A
                        // null device type hides it.
                        if (dcmNode.getDeviceType() != null && dcmNode.getDeviceType().equalsIgnoreCase("PDU")) {
                            pduComposite2.setVisible(true);
                        } else {
                            pduComposite2.setVisible(false);
                        }
                    }
                });
            } else if (selectedEntity instanceof DcmEnclosure) {
                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        // An enclosure shows only the other group, with estimated power in place
                        // of nameplate and derated power.
                        powerComposite2.setVisible(false);
                        memPowerComposite2.setVisible(false);
                        cpuPowerComposite2.setVisible(false);
                        totalPowerComposite2.setVisible(false);
                        temperatureComposite2.setVisible(false);
                        usedComposite2.setVisible(false);
                        pduComposite2.setVisible(false);
                        otherComposite2.setVisible(true);

                        namplatePowerButton.setVisible(false);
                        nameplatePowerColorLabel.setVisible(false);
                        nameplatePowerLabel.setVisible(false);
                        nameplatePowerText.setVisible(false);
                        nameplatePowerUnitLabel.setVisible(false);
                        deratedPowerButton.setVisible(false);
                        deratedPowerColorLabel.setVisible(false);
                        deratedPowerLabel.setVisible(false);
                        deratedPowerText.setVisible(false);
                        deratedPowerUnitLabel.setVisible(false);

                        // Hidden fields are reset to "0", so a value from an earlier node does not
                        // stay in them.
                        nameplatePowerText.setText("0");
                        deratedPowerText.setText("0");
                        micPowerButton.setVisible(Application.micFeature);
                        micPowerColorLabel.setVisible(Application.micFeature);
                        micPowerLabel.setVisible(Application.micFeature);
                        micPowerText.setVisible(Application.micFeature);
                        micPowerUnitLabel.setVisible(Application.micFeature);

                        estimatedPowerButton.setVisible(true);
                        estimatedPowerColorLabel.setVisible(true);
                        estimatedPowerLabel.setVisible(true);
                        estimatedPowerText.setVisible(true);
                        estimatedPowerUnitLabel.setVisible(true);
                    }
                });

            } else {
                if (maxPowerButton.isDisposed()) {
                    return;
                }

                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        // An entity that is neither node nor enclosure shows every group except
                        // CPU and memory power, including the PDU group.
                        memPowerComposite2.setVisible(false);
                        cpuPowerComposite2.setVisible(false);

                        powerComposite2.setVisible(true);
                        totalPowerComposite2.setVisible(true);
                        temperatureComposite2.setVisible(true);
                        usedComposite2.setVisible(true);
                        otherComposite2.setVisible(true);

                        namplatePowerButton.setVisible(false);
                        nameplatePowerColorLabel.setVisible(false);
                        nameplatePowerLabel.setVisible(false);
                        nameplatePowerText.setVisible(false);
                        nameplatePowerUnitLabel.setVisible(false);
                        deratedPowerButton.setVisible(false);
                        deratedPowerColorLabel.setVisible(false);
                        deratedPowerLabel.setVisible(false);
                        deratedPowerText.setVisible(false);
                        deratedPowerUnitLabel.setVisible(false);

                        nameplatePowerText.setText("0");
                        deratedPowerText.setText("0");

                        pduComposite2.setVisible(true);
                        micPowerButton.setVisible(Application.micFeature);
                        micPowerColorLabel.setVisible(Application.micFeature);
                        micPowerLabel.setVisible(Application.micFeature);
                        micPowerText.setVisible(Application.micFeature);
                        micPowerUnitLabel.setVisible(Application.micFeature);


                        estimatedPowerButton.setVisible(true);
                        estimatedPowerColorLabel.setVisible(true);
                        estimatedPowerLabel.setVisible(true);
                        estimatedPowerText.setVisible(true);
                        estimatedPowerUnitLabel.setVisible(true);

                    }
                });
            }

            // Unit labels are refreshed for every handled type except 1, after the visibility
            // changes above.
            if (!maxPowerButton.isDisposed()) {
                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        // The symbol comes from the server view's current unit index. The same
                        // symbol goes to all five temperature unit labels, including the thermal
                        // trigger field.
                        String unitLabel = dcmServerView.temperatureUnitsSymbol[dcmServerView.temperatureUnitIndex];
                        maxTempUnitLabel.setText(unitLabel);
                        avgTempUnitLabel.setText(unitLabel);
                        minTempUnitLabel.setText(unitLabel);
                        thermalTriggerPolicyUnitLabel.setText(unitLabel);
                        avgOutletTemperatureUnitLabel.setText(unitLabel);
                    }
                });
            }

        } catch (Exception ex) {
            // Any failure in this refresh, including on the UI thread, is reported under the
            // current server's name instead of escaping to the observable.
            Application.handleException(dcmCommander.getDcmView().getServer().getName(), ex);
        }

    }

}
