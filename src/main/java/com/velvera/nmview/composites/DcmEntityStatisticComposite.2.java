package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.views.DcmServerView;
import java.util.Observer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Statistics panel for a DCM entity: which statistics are shown, in which colors and with which
 * temperature units.
 */
public class DcmEntityStatisticComposite extends Composite implements Observer {

  // #region fields
  private Label maxPowerColorLabel;
  private Label avgPowerColorLabel;
  private Label minPowerColorLabel;

  private Label maxCpuPowerColorLabel;
  private Label avgCpuPowerColorLabel;
  private Label minCpuPowerColorLabel;

  private Label maxMemPowerColorLabel;
  private Label avgMemPowerColorLabel;
  private Label minMemPowerColorLabel;

  private Label totalMaxPowerColorLabel;
  private Label totalAvgPowerColorLabel;
  private Label totalMinPowerColorLabel;
  private Label maxAvgPowerColorLabel;
  private Label maxAvgPowerCapColorLabel;
  private Label totalMaxPowerCapColorLabel;
  private Label totalAvgPowerCapColorLabel;
  private Label minAvgPowerColorLabel;
  private Label maxTemperatureColorLabel;
  private Label avgTemperatureColorLabel;
  private Label minTemperatureColorLabel;
  private Label cpuUsedColorLabel;
  private Label memUsedColorLabel;
  private Label ioUsedColorLabel;

  private Label maxTempUnitLabel;
  private Label avgTempUnitLabel;
  private Label minTempUnitLabel;
  private Label nameplatePowerColorLabel;
  private Label deratedPowerColorLabel;
  private Label actualPowerPolicyColorLabel;
  private Label requestedPowerPolicyColorLabel;
  private Label thermalTriggerPolicyColorLabel;

  private Label pduPowerColorLabel;
  private Label observedMaxPduPowerColorLabel;
  private Label avgOutletTemperatureColorLabel;
  private Label airflowColorLabel;
  private Label estimatedPowerColorLabel;
  private Label micPowerColorLabel;
  private Label thermalTriggerPolicyUnitLabel;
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

  private DcmCommander dcmCommander;
  private DcmServerView dcmServerView;

  /**
   * The shared workbench preference store; both the per-entity check states and the unprefixed
   * defaults live here.
   */
  private IPreferenceStore store = PlatformUI.getPreferenceStore();

  private INode selectedEntity;
  /**
   * The entity whose check states are pending, used as the save key; selectedEntity is the one
   * shown now.
   */
  private INode lastSelectedEntity;
  /**
   * Set once the user edits the checks; cleared by saveChecksStatus before it asks whether to
   * save.
   */
  private boolean changed = false;

  private NMViewWaitDcm nMViewWaitDcm;
  private boolean isDialog;
  private Button showInDialogButton;
  // #endregions

  /**
   * Open a color selection dialog
   *
   * @return Color selected
   */
  private Color changeColor() {
    ColorDialog colorDialog = new ColorDialog(getShell());

    // The dialog is modal and returns null when it is cancelled.
    RGB rgb = colorDialog.open();
    if (rgb != null) {
      // The caller owns the new SWT Color and must dispose of it when it is no longer used.
      // Cancelling returns null instead of a color.
      return new Color(getDisplay(), rgb);
    } else {
      return null;
    }
  }

  private void changeLine() {
    // This local variable hides the field and is fetched fresh from the commander on each call.
    NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
    // The control and progress are set to null on the wait object before the task is started.
    nMViewWaitDcm.setControl(null);
    nMViewWaitDcm.setProgress(null);

    try {
      dcmCommander.runTask(6, true);
    } catch (InterruptedException e) {
      // An interrupt is reported through the application handler with no parent and is not
      // rethrown.
      Application.handleException(null, e);
    }
  }

  // Allows this SWT composite to be subclassed.
  protected void checkSubclass() {}

  /**
   * Save checks status to store
   *
   * @param type the action that triggers the save; only types 1 and 2 save
   */
  public void saveChecksStatus(int type) {

    // Any other trigger type returns without saving and leaves the changed flag set, so a later
    // type 1 or 2 call can still offer the save.
    if (type != 1
        && type != 2) {
      return;
    }

    // The flag alone is not enough: there must also be an entity whose settings were edited, or
    // there is no id to save them under.
    if (!changed || lastSelectedEntity == null) {
      return;
    }

    // The flag is cleared before the prompt, so answering no discards the pending changes and the
    // same edits are not offered for saving again.
    changed = false;
    if (Application.messageDialog(4,
        String.format(Application.MESSAGES.getString("DcmStatisticComposite.dialog.saveStatistics"),
            lastSelectedEntity.getName()),
        null)) {
      // Each entity's check states are saved under its own id, e.g. id 42 gives "42-showMaxPower".
      long id = lastSelectedEntity.getId();
      String idStr = String.valueOf(id);

      store.setValue(idStr + "-" + "showMaxPower", maxPowerButton.getSelection());
      store.setValue(idStr + "-" + "showAvgPower", avgPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinPower", minPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxCpuPower", maxCpuPowerButton.getSelection());
      store.setValue(idStr + "-" + "showAvgCpuPower", avgCpuPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinCpuPower", minCpuPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxMemPower", maxMemPowerButton.getSelection());
      store.setValue(idStr + "-" + "showAvgMemPower", avgMemPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinMemPower", minMemPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxAvgPower", maxAvgPowerButton.getSelection());
      store.setValue(idStr + "-" + "showTotalMaxPower", totalMaxPowerButton.getSelection());
      store.setValue(idStr + "-" + "showTotalAvgPower", totalAvgPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMaxAvgPowerCap", maxAvgPowerCapButton.getSelection());
      store.setValue(idStr + "-" + "showTotalMaxPowerCap", totalMaxPowerCapButton.getSelection());
      store.setValue(idStr + "-" + "showTotalAvgPowerCap", totalAvgPowerCapButton.getSelection());
      store.setValue(idStr + "-" + "showTotalMinPower", totalMinPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinAvgPower", minAvgPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxTemperature", maxTemperatureButton.getSelection());
      store.setValue(idStr + "-" + "showAvgTemperature", avgTemperatureButton.getSelection());
      store.setValue(idStr + "-" + "showMinTemperature", minTemperatureButton.getSelection());

      // The field keeps its spelling, but the store key is "showNameplatePower", matching the read
      // in setDcmCommander.
      store.setValue(idStr + "-" + "showNameplatePower", namplatePowerButton.getSelection());
      store.setValue(idStr + "-" + "showDeratedPower", deratedPowerButton.getSelection());
      store.setValue(idStr + "-" + "showActualPowerPolicy", actualPowerPolicyButton.getSelection());
      store.setValue(idStr + "-" + "showRequestedPowerPolicy", requestedPowerPolicyButton.getSelection());
      store.setValue(idStr + "-" + "showThermalTriggerPolicy",
          thermalTriggerPolicyButton.getSelection());

      store.setValue(idStr + "-" + "showCpuUsed", cpuUsedButton.getSelection());
      store.setValue(idStr + "-" + "showMemUsed", memUsedButton.getSelection());
      store.setValue(idStr + "-" + "showIoUsed", ioUsedButton.getSelection());

      store.setValue(idStr + "-" + "showPduPower", pduPowerButton.getSelection());
      store.setValue(idStr + "-" + "showObservedMaxPduPower", observedMaxPduPowerButton.getSelection());
      // The key name differs from the button name; changing it here requires the matching change
      // where the key is read.
      store.setValue(idStr + "-" + "showOutletTemperature", avgOutletTemperatureButton.getSelection());
      store.setValue(idStr + "-" + "showAirflow", airflowButton.getSelection());
      store.setValue(idStr + "-" + "showEstimatedPower", estimatedPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMicPower", micPowerButton.getSelection());

      // The task is rerun only when the saved entity is still the selected one and the trigger is
      // type 2. This uses the nMViewWaitDcm field, so setDcmCommander must have run first.
      if (selectedEntity.getId() == lastSelectedEntity.getId() && type == 2) {
        nMViewWaitDcm.setControl(null);
        nMViewWaitDcm.setProgress(null);

        try {
          dcmCommander.runTask(2, true);
        } catch (InterruptedException ex) {
          Application.handleException(null, ex);
        }
      }

    }
  }

  /**
   * Show the server view's colors, the stored check states and the temperature units.
   *
   * @param dcmCommander The dcmSever's commander
   */
  public void setDcmCommander(DcmCommander dcmCommander) {
    this.dcmCommander = dcmCommander;

    // Only a non-dialog panel observes the DCM view. In a dialog, the button that opens the dialog
    // is disabled instead.
    if (!isDialog) {
      dcmCommander.getDcmView().addObserver(this);
    } else {
      showInDialogButton.setEnabled(false);
    }

    // This is taken before the type check below, so saveChecksStatus has a wait object even when
    // the reference object is not a DcmServerView.
    nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();

    Object object = dcmCommander.getDcmView().getReferenceObject();
    // For any other reference object, the colors, check states and unit labels keep their current
    // values.
    if (!(object instanceof DcmServerView)) {
      return;
    }

    dcmServerView = (DcmServerView) object;

    maxPowerColorLabel.setBackground(dcmServerView.maxPowerColor);
    avgPowerColorLabel.setBackground(dcmServerView.avgPowerColor);
    minPowerColorLabel.setBackground(dcmServerView.minPowerColor);

    maxCpuPowerColorLabel.setBackground(dcmServerView.maxCpuPowerColor);
    avgCpuPowerColorLabel.setBackground(dcmServerView.avgCpuPowerColor);
    minCpuPowerColorLabel.setBackground(dcmServerView.minCpuPowerColor);

    maxMemPowerColorLabel.setBackground(dcmServerView.maxMemPowerColor);
    avgMemPowerColorLabel.setBackground(dcmServerView.avgMemPowerColor);
    minMemPowerColorLabel.setBackground(dcmServerView.minMemPowerColor);

    totalMaxPowerColorLabel.setBackground(dcmServerView.totalMaxPowerColor);
    totalAvgPowerColorLabel.setBackground(dcmServerView.totalAvgPowerColor);
    totalMinPowerColorLabel.setBackground(dcmServerView.totalMinPowerColor);
    maxAvgPowerColorLabel.setBackground(dcmServerView.maxAvgPowerColor);
    maxAvgPowerCapColorLabel.setBackground(dcmServerView.maxAvgPowerCapColor);
    totalMaxPowerCapColorLabel.setBackground(dcmServerView.totalMaxPowerCapColor);
    totalAvgPowerCapColorLabel.setBackground(dcmServerView.totalAvgPowerCapColor);
    minAvgPowerColorLabel.setBackground(dcmServerView.minAvgPowerColor);
    maxTemperatureColorLabel.setBackground(dcmServerView.maxTemperatureColor);
    avgTemperatureColorLabel.setBackground(dcmServerView.avgTemperatureColor);
    minTemperatureColorLabel.setBackground(dcmServerView.minTemperatureColor);

    nameplatePowerColorLabel.setBackground(dcmServerView.nameplatePowerColor);
    deratedPowerColorLabel.setBackground(dcmServerView.deratedPowerColor);
    actualPowerPolicyColorLabel.setBackground(dcmServerView.actualPowerPolicyColor);
    requestedPowerPolicyColorLabel.setBackground(dcmServerView.requestedPowerPolicyColor);
    thermalTriggerPolicyColorLabel.setBackground(dcmServerView.thermalTriggerPolicyColor);

    cpuUsedColorLabel.setBackground(dcmServerView.cpuUsedColor);
    memUsedColorLabel.setBackground(dcmServerView.memUsedColor);
    ioUsedColorLabel.setBackground(dcmServerView.ioUsedColor);

    pduPowerColorLabel.setBackground(dcmServerView.pduPowerColor);
    observedMaxPduPowerColorLabel.setBackground(dcmServerView.observedMaxPduPowerColor);
    avgOutletTemperatureColorLabel.setBackground(dcmServerView.avgOutletTemperatureColor);
    airflowColorLabel.setBackground(dcmServerView.airflowColor);
    estimatedPowerColorLabel.setBackground(dcmServerView.estimatedPowerColor);
    micPowerColorLabel.setBackground(dcmServerView.micPowerColor);

    // These reads use the keys without an entity id prefix, unlike the keys written in
    // saveChecksStatus. A key that was never set reads as false, the JFace default for booleans.
    maxPowerButton.setSelection(
        store.getBoolean("showMaxPower"));
    avgPowerButton.setSelection(
        store.getBoolean("showAvgPower"));
    minPowerButton.setSelection(
        store.getBoolean("showMinPower"));

    maxCpuPowerButton.setSelection(
        store.getBoolean("showMaxCpuPower"));
    avgCpuPowerButton.setSelection(
        store.getBoolean("showAvgCpuPower"));
    minCpuPowerButton.setSelection(
        store.getBoolean("showMinCpuPower"));

    maxMemPowerButton.setSelection(
        store.getBoolean("showMaxMemPower"));
    avgMemPowerButton.setSelection(
        store.getBoolean("showAvgMemPower"));
    minMemPowerButton.setSelection(
        store.getBoolean("showMinMemPower"));

    totalMaxPowerButton.setSelection(
        store.getBoolean("showTotalMaxPower"));
    totalAvgPowerButton.setSelection(
        store.getBoolean("showTotalAvgPower"));
    totalMinPowerButton.setSelection(
        store.getBoolean("showTotalMinPower"));
    maxAvgPowerButton.setSelection(
        store.getBoolean("showMaxAvgPower"));
    maxAvgPowerCapButton.setSelection(
        store.getBoolean("showMaxAvgPowerCap"));
    totalMaxPowerCapButton.setSelection(
        store.getBoolean("showTotalMaxPowerCap"));
    totalAvgPowerCapButton.setSelection(
        store.getBoolean("showTotalAvgPowerCap"));
    minAvgPowerButton.setSelection(
        store.getBoolean("showMinAvgPower"));
    maxTemperatureButton.setSelection(
        store.getBoolean("showMaxTemperature"));
    avgTemperatureButton.setSelection(
        store.getBoolean("showAvgTemperature"));
    minTemperatureButton.setSelection(
        store.getBoolean("showMinTemperature"));

    namplatePowerButton.setSelection(
        store.getBoolean("showNameplatePower"));
    deratedPowerButton.setSelection(
        store.getBoolean("showDeratedPower"));
    actualPowerPolicyButton.setSelection(
        store.getBoolean("showActualPowerPolicy"));
    requestedPowerPolicyButton.setSelection(
        store.getBoolean("showRequestedPowerPolicy"));
    thermalTriggerPolicyButton.setSelection(
        store.getBoolean(("showThermalTriggerPolicy")));

    cpuUsedButton.setSelection(
        store.getBoolean("showCpuUsed"));
    memUsedButton.setSelection(
        store.getBoolean("showMemUsed"));
    ioUsedButton.setSelection(
        store.getBoolean("showIoUsed"));

    pduPowerButton.setSelection(
        store.getBoolean("showPduPower"));
    observedMaxPduPowerButton.setSelection(store.getBoolean("showObservedMaxPduPower"));
    avgOutletTemperatureButton.setSelection(
        store.getBoolean("showOutletTemperature"));
    airflowButton.setSelection(
        store.getBoolean("showAirflow"));
    estimatedPowerButton.setSelection(
        store.getBoolean("showEstimatedPower"));

    micPowerButton.setSelection(
        store.getBoolean("showMicPower"));

    // temperatureUnitIndex must be a valid index into temperatureUnitsSymbol, or this throws. All
    // five temperature-related labels show the same symbol.
    String unitLabel = dcmServerView.temperatureUnitsSymbol[dcmServerView.temperatureUnitIndex];
    maxTempUnitLabel.setText(unitLabel);
    avgTempUnitLabel.setText(unitLabel);
    minTempUnitLabel.setText(unitLabel);
    thermalTriggerPolicyUnitLabel.setText(unitLabel);
    avgOutletTemperatureUnitLabel.setText(unitLabel);

  }

}
