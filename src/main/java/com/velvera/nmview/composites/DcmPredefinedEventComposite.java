/*
 * Shows a scrollable column of checkboxes, one per predefined event type, and reconciles them with
 * the event subscriptions held by a DcmCommander. The constructor only builds the widgets.
 * setDcmCommander must be called next: it stores the commander and its wait helper, then runs
 * showData, which fetches the current types under a progress dialog, ticks the matching boxes and
 * records them in existPredefinedEventTypes. save later compares the boxes against that record:
 * checked types go into a subscribe list, unchecked but recorded types go into an unsubscribe
 * list, and both lists are sent through the commander under a second progress dialog. Calling save
 * before setDcmCommander leaves the commander and the wait helper null.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Configuration predefined event list.
 */
public class DcmPredefinedEventComposite extends Composite {

    /**
     * Builds the widget tree and loads no data; the boxes stay unchecked until setDcmCommander
     * runs showData. Every checkbox is created with the inner child composite as its parent. The
     * scrolled area therefore holds them, while this composite holds only the ScrolledComposite.
     */
    public DcmPredefinedEventComposite(Composite parent, int style) {
        super(parent, style);

        ScrolledComposite sc;
        Composite child;

        // With FillLayout the single ScrolledComposite child takes the whole client area of this
        // composite, so the scrolled view grows and shrinks with whatever area the parent gives
        // it.
        setLayout(new FillLayout());
        // Both scroll styles are requested so that the list can be scrolled either way once the
        // minimum size set at the end of the constructor is larger than the visible area. Without
        // V_SCROLL a long column would be clipped with no way to reach the lower boxes.
        sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        // The inner composite is created with sc as its parent so that sc.setContent can take it
        // as the scrolling content. All checkboxes below hang from it, not from this composite.
        child = new Composite(sc, SWT.NONE);
        child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // A GridLayout built with no arguments has one column. The checkboxes therefore stack
        // vertically in the exact order they are created below, and that creation order is the
        // order the user sees on screen.
        child.setLayout(new GridLayout());
        
        // Each entry follows the same steps: create an SWT.CHECK button on child, give it layout
        // data, and label it from Application.MESSAGES with a key made of the class name, a
        // field-like name and the suffix .text. The button is kept in a field because save reads
        // getSelection from it and showData calls setSelection on it.
        bmcSelAtFullCapacityButton = new Button(child, SWT.CHECK);
        bmcSelAtFullCapacityButton.setLayoutData(new GridData());
        // The label text is fetched once, here, while the composite is built. Changing the bundle
        // entry afterwards does not relabel a box that already exists; a new composite would have
        // to be created.
        bmcSelAtFullCapacityButton
            .setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.bmcSelAtFullCapacityButton.text"));

        // This box is tied to BMC_SEL_REACHING_FULL_CAPACITY in save and showData. Its position in
        // the grid does not affect the order in which types are sent: that order comes from the
        // sequence of checks in save, where this type comes after CONFIGURATION_CHANGED.
        bmcSelReachingFullCapacityButton = new Button(child, SWT.CHECK);
        bmcSelReachingFullCapacityButton.setLayoutData(new GridData());
        bmcSelReachingFullCapacityButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.bmcSelReachingFullCapacityButton.text"));

        // The label key for this box uses cantSetNodeButton, not the field name
        // cantSetNodeEventButton, so a search of the bundle by field name will not find its text.
        // The type the box controls in save and showData is CANT_SET_NODE_EVENT.
        cantSetNodeEventButton = new Button(child, SWT.CHECK);
        cantSetNodeEventButton.setLayoutData(new GridData());
        cantSetNodeEventButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.cantSetNodeButton.text"));

        // Controls COLLECTION_STATE_CHANGED. It is shown fourth in the column but checked much
        // later in save, after INTERNAL_ERROR, so in a save with many boxes ticked it lands near
        // the middle of the subscribe list.
        collectionStateChangedButton = new Button(child, SWT.CHECK);
        collectionStateChangedButton.setLayoutData(new GridData());
        collectionStateChangedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.collectionStateChangedButton.text"));

        // The failed and restored boxes for node communication are independent. Ticking one does
        // not touch the other; each becomes its own entry, COMMUNICATION_WITH_NODE_FAILED or
        // COMMUNICATION_WITH_NODE_RESTORED, in the subscribe or unsubscribe list.
        communicationWithNodeFailedButton = new Button(child, SWT.CHECK);
        communicationWithNodeFailedButton.setLayoutData(new GridData());
        communicationWithNodeFailedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.communicationWithNodeFailedButton.text"));

        communicationWithNodeRestoredButton = new Button(child, SWT.CHECK);
        communicationWithNodeRestoredButton.setLayoutData(new GridData());
        communicationWithNodeRestoredButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.communicationWithNodeRestoredButton.text"));

        configurationChangedButton = new Button(child, SWT.CHECK);
        configurationChangedButton.setLayoutData(new GridData());
        configurationChangedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.configurationChangedButton.text"));

        // The five control-policy boxes start here: applied, cannot be maintained, changed, ended
        // and priority conflict. In save the changed type is checked well before the other four,
        // so subscribe-list order differs from this on-screen order.
        controlPolicyAppliedButton = new Button(child, SWT.CHECK);
        controlPolicyAppliedButton.setLayoutData(new GridData());
        controlPolicyAppliedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.controlPolicyAppliedButton.text"));

        controlPolicyCannotBeMaintainedButton = new Button(child, SWT.CHECK);
        controlPolicyCannotBeMaintainedButton.setLayoutData(new GridData());
        controlPolicyCannotBeMaintainedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.controlPolicyCannotBeMaintainedButton.text"));

        controlPolicyChangedButton = new Button(child, SWT.CHECK);
        controlPolicyChangedButton.setLayoutData(new GridData());
        controlPolicyChangedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.controlPolicyChangedButton.text"));

        controlPolicyEndedButton = new Button(child, SWT.CHECK);
        controlPolicyEndedButton.setLayoutData(new GridData());
        controlPolicyEndedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.controlPolicyEndedButton.text"));

        controlPolicyPriorityConflictButton = new Button(child, SWT.CHECK);
        controlPolicyPriorityConflictButton.setLayoutData(new GridData());
        controlPolicyPriorityConflictButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.controlPolicyPriorityConflictButton.text"));

        // customEventChangedButton drives CUSTOM_EVENT_CHANGED, while the box created next,
        // customEventEvaluationFailureButton, drives EVENT_EVALUATION_FAILURE, whose constant has
        // no CUSTOM_ prefix. Keep that pairing when matching boxes to constants in save and
        // showData.
        customEventChangedButton = new Button(child, SWT.CHECK);
        customEventChangedButton.setLayoutData(new GridData());
        customEventChangedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.customEventChangedButton.text"));

        customEventEvaluationFailureButton = new Button(child, SWT.CHECK);
        customEventEvaluationFailureButton.setLayoutData(new GridData());
        customEventEvaluationFailureButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.customEventEvaluationFailureButton.text"));

        // The database connection failed and restored boxes map to DB_CONNECTION_FAILED and
        // DB_CONNECTION_RESTORED. As with the node pair above, each is saved separately, so a user
        // can subscribe to one side only.
        dbConnectionFailedButton = new Button(child, SWT.CHECK);
        dbConnectionFailedButton.setLayoutData(new GridData());
        dbConnectionFailedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.dbConnectionFailedButton.text"));

        dbConnectionRestoredButton = new Button(child, SWT.CHECK);
        dbConnectionRestoredButton.setLayoutData(new GridData());
        dbConnectionRestoredButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.dbConnectionRestoredButton.text"));

        // The maintenance boxes are created ended-first here, but save and showData test
        // DB_MAINTENANCE_STARTING before DB_MAINTENANCE_ENDED. The order of the checks is what
        // decides list order, not this layout order.
        dbMaintenanceEndedButton = new Button(child, SWT.CHECK);
        dbMaintenanceEndedButton.setLayoutData(new GridData());
        dbMaintenanceEndedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.dbMaintenanceEndedButton.text"));

        dbMaintenanceStartingButton = new Button(child, SWT.CHECK);
        dbMaintenanceStartingButton.setLayoutData(new GridData());
        dbMaintenanceStartingButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.dbMaintenanceStartingButton.text"));

        entityPropertyChangedButton = new Button(child, SWT.CHECK);
        entityPropertyChangedButton.setLayoutData(new GridData());
        entityPropertyChangedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.entityPropertyChangedButton.text"));

        // HIERARCHY_CHANGED and, just below, IMPORTHIERARCHY_COMPLETED are separate types. The
        // second constant is written as one word, IMPORTHIERARCHY, which matters when searching
        // for it.
        hierarchyChangedButton = new Button(child, SWT.CHECK);
        hierarchyChangedButton.setLayoutData(new GridData());
        hierarchyChangedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.hierarchyChangedButton.text"));

        importHierarchyCompletedButton = new Button(child, SWT.CHECK);
        importHierarchyCompletedButton.setLayoutData(new GridData());
        importHierarchyCompletedButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.importHierarchyCompletedButton.text"));

        insufficientNodePermissionButton = new Button(child, SWT.CHECK);
        insufficientNodePermissionButton.setLayoutData(new GridData());
        insufficientNodePermissionButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.insufficientNodePermissionButton.text"));

        internalErrorButton = new Button(child, SWT.CHECK);
        internalErrorButton.setLayoutData(new GridData());
        internalErrorButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.internalErrorButton.text"));

        // This box drives IPMI_FAN, the fourth check in save. With all four IPMI boxes ticked the
        // subscribe list begins IPMI_PWR_UNIT, IPMI_PWR_SUPPLY, IPMI_PROCESSOR_THERMAL_TRIP,
        // IPMI_FAN, even though the fan box appears first of the four on screen.
        ipmiFanButton = new Button(child, SWT.CHECK);
        ipmiFanButton.setLayoutData(new GridData());
        ipmiFanButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.ipmiFanButton.text"));

        ipmiPowerSupplyButton = new Button(child, SWT.CHECK);
        ipmiPowerSupplyButton.setLayoutData(new GridData());
        ipmiPowerSupplyButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.ipmiPowerSupplyButton.text"));

        // From here on the buttons get no explicit layout data. GridLayout then falls back to a
        // default GridData, so these boxes line up the same way as the earlier ones that were
        // given new GridData().
        ipmiPowerUnitButton = new Button(child, SWT.CHECK);
        ipmiPowerUnitButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.ipmiPowerUnitButton.text"));

        ipmiProcessorThermalTripButton = new Button(child, SWT.CHECK);
        ipmiProcessorThermalTripButton.setText(Application.MESSAGES
            .getString("DcmPredefinedEventComposite.ipmiProcessorThermalTripButton.text"));

        // snmpPowerUnitButton drives SNMP_PWR_UNIT. Its neighbour IPMI_PWR_UNIT is the first check
        // in save, but this type is checked only after the database group, so the two power-unit
        // types are far apart in the subscribe list.
        snmpPowerUnitButton = new Button(child, SWT.CHECK);
        snmpPowerUnitButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.snmpPowerUnitButton.text"));
        
        // The boxes from here to the end are created in the same sequence in which save checks
        // them and showData matches them. For this part of the list, display order and
        // subscribe-list order agree.
        dcmServerConnectionFailedButton = new Button(child, SWT.CHECK);
        dcmServerConnectionFailedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.dcmServerConnectionFailedButton.text"));
        
        dcmServerConnectionRestoredButton = new Button(child, SWT.CHECK);
        dcmServerConnectionRestoredButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.dcmServerConnectionRestoredButton.text"));
        
        // Drives CLOCK_NOT_SYNCHRONIZED. Like every box in this block, it adds nothing to either
        // list when it is unchecked and showData did not report its type.
        clockNotSynchronizedButton = new Button(child, SWT.CHECK);
        clockNotSynchronizedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.clockNotSynchronizedButton.text"));
        
        // The power-on and power-off failure boxes map to POWER_ON_MACHINE_FAILED and
        // POWER_OFF_MACHINE_FAILED and are saved independently of each other.
        powerOnMachineFailedButton = new Button(child, SWT.CHECK);
        powerOnMachineFailedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.powerOnMachineFailedButton.text"));
        
        powerOffMachineFailedButton = new Button(child, SWT.CHECK);
        powerOffMachineFailedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.powerOffMachineFailedButton.text"));

        dcmServerConflictButton = new Button(child, SWT.CHECK);
        dcmServerConflictButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.dcmServerConflictButton.text"));
        
        criticalDataSynchronizationStartingButton = new Button(child, SWT.CHECK);
        criticalDataSynchronizationStartingButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.criticalDataSynchronizationStartingButton.text"));
        
        criticalDataSynchronizationEndedButton = new Button(child, SWT.CHECK);
        criticalDataSynchronizationEndedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.criticalDataSynchronizationEndedButton.text"));
        
        // NOTIFICATION_CHANGED and NOTIFICATION, made by this box and the next, are distinct
        // constants. Clearing one while the other stays checked sends one unsubscribe and one
        // subscribe in the same save.
        notificationChangedButton = new Button(child, SWT.CHECK);
        notificationChangedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.notificationChangedButton.text"));
        
        notificationButton = new Button(child, SWT.CHECK);
        notificationButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.notificationButton.text"));
        
        // The two policy-failure boxes map to SET_POLICY_TO_ENTITY_FAILED and
        // REMOVE_POLICY_FROM_ENTITY_FAILED.
        setPolicyToEntityFailedButton = new Button(child, SWT.CHECK);
        setPolicyToEntityFailedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.setPolicyToEntityFailedButton.text"));
        
        removePolicyFromEntityFailedButton = new Button(child, SWT.CHECK);
        removePolicyFromEntityFailedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.removePolicyFromEntityFailedButton.text"));
        
        communicationWithEnclosureFailedButton = new Button(child, SWT.CHECK);
        communicationWithEnclosureFailedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.communicationWithEnclosureFailedButton.text"));
        
        communicationWithEnclosureRestoredButton = new Button(child, SWT.CHECK);
        communicationWithEnclosureRestoredButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.communicationWithEnclosureRestoredButton.text"));
        
        // The UPS boxes start here. Each maps to a UPS_ constant of the same stem, for example
        // upsBadBatteryButton to UPS_BAD_BATTERY and upsOnBypassButton to UPS_ON_BYPASS. They are
        // checked in save in this same order.
        upsBadBatteryButton = new Button(child, SWT.CHECK);
        upsBadBatteryButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsBadBatteryButton.text"));
        
        upsLowBatteryButton = new Button(child, SWT.CHECK);
        upsLowBatteryButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsLowBatteryButton.text"));
        
        upsBadTemperatureButton = new Button(child, SWT.CHECK);
        upsBadTemperatureButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsBadTemperatureButton.text"));
        
        upsBadInputButton = new Button(child, SWT.CHECK);
        upsBadInputButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsBadInputButton.text"));
        
        upsBadOutputButton = new Button(child, SWT.CHECK);
        upsBadOutputButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsBadOutputButton.text"));
        
        upsOverloadButton = new Button(child, SWT.CHECK);
        upsOverloadButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsOverloadButton.text"));
        
        upsOnBypassButton = new Button(child, SWT.CHECK);
        upsOnBypassButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsOnBypassButton.text"));
        
        upsBadBypassButton = new Button(child, SWT.CHECK);
        upsBadBypassButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsBadBypassButton.text"));
        
        upsShutdownButton = new Button(child, SWT.CHECK);
        upsShutdownButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsShutdownButton.text"));
        
        upsChargeFailureButton = new Button(child, SWT.CHECK);
        upsChargeFailureButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsChargeFailureButton.text"));
        
        upsFanFailureButton = new Button(child, SWT.CHECK);
        upsFanFailureButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsFanFailureButton.text"));
        
        // Drives UPS_COMMUNICATION_LOST, the last UPS type checked in save before
        // ENTITY_WITH_DUPLICATED_PLATFORMID.
        upsCommunicationLostButton = new Button(child, SWT.CHECK);
        upsCommunicationLostButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.upsCommunicationLostButton.text"));
        
        // entityWithDuplicatedPlatformIdButton maps to ENTITY_WITH_DUPLICATED_PLATFORMID; the
        // constant writes PLATFORMID as one word where the field name writes PlatformId.
        entityWithDuplicatedPlatformIdButton = new Button(child, SWT.CHECK);
        entityWithDuplicatedPlatformIdButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.entityWithDuplicatedPlatformIdButton.text"));
        
        // The whole-PDU load boxes (low, high, overload) come before the outlet on/off boxes. The
        // per-outlet load boxes come after ENTITY_CAPABILITIES_CHANGED, so PDU types do not form
        // one unbroken run in the lists.
        pduLowLoadButton = new Button(child, SWT.CHECK);
        pduLowLoadButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduLowLoadButton.text"));
        
        pduHighLoadButton = new Button(child, SWT.CHECK);
        pduHighLoadButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduHighLoadButton.text"));
        
        pduOverloadButton = new Button(child, SWT.CHECK);
        pduOverloadButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduOverloadButton.text"));
        
        pduOutletOnButton = new Button(child, SWT.CHECK);
        pduOutletOnButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduOutletOnButton.text"));
        
        pduOutletOffButton = new Button(child, SWT.CHECK);
        pduOutletOffButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduOutletOffButton.text"));
        
        entityCapabilitiesChangedButton = new Button(child, SWT.CHECK);
        entityCapabilitiesChangedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.entityCapabilitiesChangedButton.text"));
        
        // The per-outlet load boxes drive PDU_OUTLET_LOW_LOAD, PDU_OUTLET_HIGH_LOAD and
        // PDU_OUTLET_OVERLOAD. These are separate from PDU_LOW_LOAD, PDU_HIGH_LOAD and
        // PDU_OVERLOAD, and a user may tick any mix of the six.
        pduOutletLowLoadButton = new Button(child, SWT.CHECK);
        pduOutletLowLoadButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduOutletLowLoadButton.text"));
        
        pduOutletHighLoadButton = new Button(child, SWT.CHECK);
        pduOutletHighLoadButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduOutletHighLoadButton.text"));
        
        pduOutletOverloadButton = new Button(child, SWT.CHECK);
        pduOutletOverloadButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduOutletOverloadButton.text"));
        
        // Drives PLATFORM_OPERATION_FAILED. The blank line between creation and setText changes
        // nothing; the box is still labelled before the minimum size is computed at the end.
        platformOperationFailedButton = new Button(child, SWT.CHECK);
        
        platformOperationFailedButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.platformOperationFailedButton.text"));
        
        // Drives IPMI_TEST_EVENT. It is checked near the end of save, not with the other IPMI
        // types at the start.
        ipmiTestEventButton = new Button(child, SWT.CHECK);
        
        ipmiTestEventButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.ipmiTestEventButton.text"));
        
        // cmcSnmpButton maps to CMC_SNMP_EVENT and idracSnmpButton, below, to IDRAC_SNMP_EVENT;
        // both constants carry an _EVENT suffix that the field names lack.
        cmcSnmpButton = new Button(child, SWT.CHECK);
        
        cmcSnmpButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.cmcSnmpButton.text"));
        
        idracSnmpButton = new Button(child, SWT.CHECK);
        
        idracSnmpButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.idracSnmpButton.text"));
        
        // serverComponentHighTempButton maps to SERVER_COMPONENT_HIGH_TEMPERATURE; the constant
        // spells out TEMPERATURE in full.
        serverComponentHighTempButton = new Button(child, SWT.CHECK);
        
        serverComponentHighTempButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.serverComponentHighTempButton.text"));
        
        pduSensorEventButton  = new Button(child, SWT.CHECK);
        
        pduSensorEventButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.pduSensorEventButton.text"));
        
        coolingAnomalyButton  = new Button(child, SWT.CHECK);
        
        coolingAnomalyButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.coolingAnomalyButton.text"));
        
        // SNMP_EVENT, from this box, is a separate type from CMC_SNMP_EVENT, IDRAC_SNMP_EVENT and
        // SNMP_PWR_UNIT. Ticking it does not subscribe to any of those.
        snmpEventButton  = new Button(child, SWT.CHECK);
        
        snmpEventButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.snmpEventButton.text"));
        
        predictiveFanFailureButton  = new Button(child, SWT.CHECK);
        
        predictiveFanFailureButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.predictiveFanFailureButton.text"));
        
        // Drives DEVICE_COMPONENT_FAULT. It is the last box created, the last check in save and
        // the last branch in showData; a new type added after it must appear in all three places
        // and in the field list.
        deviceComponentFaultButton  = new Button(child, SWT.CHECK);
        
        deviceComponentFaultButton.setText(Application.MESSAGES.getString("DcmPredefinedEventComposite.deviceComponentFaultButton.text"));

        // These steps must follow the creation of all boxes. The minimum size is measured from
        // child at this moment, so a box created after these lines would not be counted and could
        // sit below the reachable scroll range.
        sc.setContent(child);
        // computeSize with SWT.DEFAULT in both directions gives the preferred size of the whole
        // column. If that is 300 by 1800 pixels and the viewport is 300 by 600, the vertical bar
        // lets the user scroll through the remaining 1200 pixels.
        sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // With both expand flags on, the content is stretched to the viewport when the viewport is
        // larger than the minimum size, and keeps the minimum size otherwise. That is why the
        // scroll bars appear only when the column does not fit.
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);

    }

    /**
     * An empty body means SWT's subclass check raises no error for this subclass.
     */
    protected void checkSubclass() {
    }

    /**
     * Holds the types the server reported when showData ran. save uses it only to decide which
     * unchecked boxes need an unsubscribe, so a box that was never reported and stays unchecked
     * sends nothing. Entries are added only by showData; a second call appends the same types
     * again, and contains still gives the same answers.
     */
    private List<PredefinedEventType> existPredefinedEventTypes = new ArrayList<PredefinedEventType>();
    /**
     * Each field holds one checkbox from the constructor. The field, its message key and the
     * PredefinedEventType constant used in save and showData are matched by hand, so adding a type
     * means changing the constructor, a field here, a block in save and a branch in showData.
     */
    private Button ipmiPowerUnitButton;
    private Button snmpPowerUnitButton;
    private Button ipmiPowerSupplyButton;
    private Button ipmiProcessorThermalTripButton;
    private Button ipmiFanButton;
    private Button bmcSelReachingFullCapacityButton;
    private Button bmcSelAtFullCapacityButton;
    private Button entityPropertyChangedButton;
    private Button communicationWithNodeFailedButton;
    private Button communicationWithNodeRestoredButton;
    private Button insufficientNodePermissionButton;
    private Button controlPolicyCannotBeMaintainedButton;
    private Button cantSetNodeEventButton;
    private Button controlPolicyAppliedButton;
    private Button controlPolicyEndedButton;
    private Button internalErrorButton;
    private Button configurationChangedButton;
    private Button hierarchyChangedButton;
    private Button controlPolicyChangedButton;
    private Button customEventChangedButton;
    private Button customEventEvaluationFailureButton;
    private Button collectionStateChangedButton;
    private Button importHierarchyCompletedButton;
    private Button dbMaintenanceStartingButton;
    private Button dbMaintenanceEndedButton;
    private Button dbConnectionFailedButton;
    private Button dbConnectionRestoredButton;
    private Button controlPolicyPriorityConflictButton;
    /**
     * The fields from here down are declared in the same order in which the constructor creates
     * these boxes and save checks them, which makes it easier to keep the four places in step.
     */
    private Button dcmServerConnectionFailedButton;
    private Button dcmServerConnectionRestoredButton;
    private Button clockNotSynchronizedButton;
    private Button powerOnMachineFailedButton;
    private Button powerOffMachineFailedButton;
    private Button dcmServerConflictButton;
    private Button criticalDataSynchronizationStartingButton;
    private Button criticalDataSynchronizationEndedButton;
    private Button notificationChangedButton;
    private Button notificationButton;
    private Button setPolicyToEntityFailedButton;
    private Button removePolicyFromEntityFailedButton;
    private Button communicationWithEnclosureFailedButton;
    private Button communicationWithEnclosureRestoredButton;
    private Button upsBadBatteryButton;
    private Button upsLowBatteryButton;
    private Button upsBadTemperatureButton;
    private Button upsBadInputButton;
    private Button upsBadOutputButton;
    private Button upsOverloadButton;
    private Button upsOnBypassButton;
    private Button upsBadBypassButton;
    private Button upsShutdownButton;
    private Button upsChargeFailureButton;
    private Button upsFanFailureButton;
    private Button upsCommunicationLostButton;
    private Button entityWithDuplicatedPlatformIdButton;
    private Button pduLowLoadButton;
    private Button pduHighLoadButton;
    private Button pduOverloadButton;
    private Button pduOutletOnButton;
    private Button pduOutletOffButton;
    private Button entityCapabilitiesChangedButton;
    private Button pduOutletLowLoadButton;
    private Button pduOutletHighLoadButton;
    private Button pduOutletOverloadButton;
    private Button platformOperationFailedButton;
    private Button ipmiTestEventButton;
    private Button cmcSnmpButton;
    private Button idracSnmpButton;
    private Button serverComponentHighTempButton;
    private Button pduSensorEventButton;
    private Button coolingAnomalyButton;
    private Button snmpEventButton;
    private Button predictiveFanFailureButton;
    private Button deviceComponentFaultButton;

    /**
     * Builds two lists from the checkbox states and the existPredefinedEventTypes snapshot, then
     * sends them. Each block puts a checked box's type in the subscribe list even if it was
     * already subscribed. An unchecked box is added to the unsubscribe list only if the snapshot
     * has its type. Example: snapshot [IPMI_FAN, UPS_OVERLOAD], with IPMI_PWR_UNIT and IPMI_FAN
     * checked and UPS_OVERLOAD cleared, gives subscribe [IPMI_PWR_UNIT, IPMI_FAN] and unsubscribe
     * [UPS_OVERLOAD]. Exceptions from Application.progress propagate through throws Exception.
     */
    public void save() throws Exception {
        // Both lists are assigned only here and are read inside the anonymous runnable below,
        // which Java allows because they stay effectively final. Reassigning either variable later
        // in the method would stop that runnable compiling.
        List<PredefinedEventType> subscribePredefinedEventTypeList = new ArrayList<PredefinedEventType>();
        List<PredefinedEventType> unSubscribePredefinedEventTypeList = new ArrayList<PredefinedEventType>();

        // Entries are appended in the order of these checks, not the on-screen order, so the
        // subscribe list starts with IPMI_PWR_UNIT when that box is ticked.
        if (ipmiPowerUnitButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_PWR_UNIT);
        }
        else {
            // The else branch cannot tell a box the user cleared from one that was never ticked,
            // so the snapshot decides. Without the contains test, every unchecked type would be
            // sent for unsubscription, including types the server never had.
            if (existPredefinedEventTypes.contains(PredefinedEventType.IPMI_PWR_UNIT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_PWR_UNIT);
            }
        }

        if (ipmiPowerSupplyButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_PWR_SUPPLY);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.IPMI_PWR_SUPPLY)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_PWR_SUPPLY);
            }
        }

        // If the snapshot holds IPMI_PROCESSOR_THERMAL_TRIP and the box is now clear, the type
        // goes into the unsubscribe list. If the box is clear and the snapshot lacks it, neither
        // list changes.
        if (ipmiProcessorThermalTripButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_PROCESSOR_THERMAL_TRIP);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.IPMI_PROCESSOR_THERMAL_TRIP)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_PROCESSOR_THERMAL_TRIP);
            }
        }

        if (ipmiFanButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_FAN);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.IPMI_FAN)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_FAN);
            }
        }

        // The box field here is customEventEvaluationFailureButton, but the constant it pairs with
        // is EVENT_EVALUATION_FAILURE. showData uses the same pairing, so the tick shown and the
        // type saved stay the same.
        if (customEventEvaluationFailureButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.EVENT_EVALUATION_FAILURE);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.EVENT_EVALUATION_FAILURE)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.EVENT_EVALUATION_FAILURE);
            }
        }

        // CANT_SET_NODE_EVENT follows the same rule: ticked means subscribe, cleared means
        // unsubscribe only if the snapshot lists it.
        if (cantSetNodeEventButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CANT_SET_NODE_EVENT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CANT_SET_NODE_EVENT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CANT_SET_NODE_EVENT);
            }
        }

        if (insufficientNodePermissionButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.INSUFFICIENT_NODE_PERMISSION);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.INSUFFICIENT_NODE_PERMISSION)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.INSUFFICIENT_NODE_PERMISSION);
            }
        }

        // IMPORTHIERARCHY_COMPLETED is checked here, before the hierarchy-changed type, although
        // its box is shown after it.
        if (importHierarchyCompletedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.IMPORTHIERARCHY_COMPLETED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.IMPORTHIERARCHY_COMPLETED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.IMPORTHIERARCHY_COMPLETED);
            }
        }

        if (customEventChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CUSTOM_EVENT_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CUSTOM_EVENT_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CUSTOM_EVENT_CHANGED);
            }
        }

        // CONTROL_POLICY_CHANGED is the first control-policy type checked. The other
        // control-policy types are tested further down, after BMC_SEL_AT_FULL_CAPACITY.
        if (controlPolicyChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CONTROL_POLICY_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_CHANGED);
            }
        }

        if (hierarchyChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.HIERARCHY_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.HIERARCHY_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.HIERARCHY_CHANGED);
            }
        }

        if (configurationChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CONFIGURATION_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CONFIGURATION_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CONFIGURATION_CHANGED);
            }
        }

        // The two event-log capacity types are tested reaching-full first, then at-full. The
        // unsubscribe list follows the same order when both boxes were cleared from a snapshot
        // holding both.
        if (bmcSelReachingFullCapacityButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.BMC_SEL_REACHING_FULL_CAPACITY);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.BMC_SEL_REACHING_FULL_CAPACITY)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.BMC_SEL_REACHING_FULL_CAPACITY);
            }
        }

        if (bmcSelAtFullCapacityButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.BMC_SEL_AT_FULL_CAPACITY);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.BMC_SEL_AT_FULL_CAPACITY)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.BMC_SEL_AT_FULL_CAPACITY);
            }
        }

        if (controlPolicyAppliedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_APPLIED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CONTROL_POLICY_APPLIED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_APPLIED);
            }
        }

        // For a snapshot of [CONTROL_POLICY_CANNOT_BE_MAINTAINED] with this box still ticked, the
        // type is sent again in the subscribe list and nothing is unsubscribed, because each
        // checked box is re-sent regardless of the snapshot.
        if (controlPolicyCannotBeMaintainedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_CANNOT_BE_MAINTAINED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CONTROL_POLICY_CANNOT_BE_MAINTAINED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_CANNOT_BE_MAINTAINED);
            }
        }

        if (controlPolicyEndedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_ENDED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CONTROL_POLICY_ENDED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_ENDED);
            }
        }

        if (controlPolicyPriorityConflictButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_PRIORITY_CONFLICT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CONTROL_POLICY_PRIORITY_CONFLICT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CONTROL_POLICY_PRIORITY_CONFLICT);
            }
        }

        // INTERNAL_ERROR is handled like the rest. Clearing it removes the subscription only if
        // showData found it on the server.
        if (internalErrorButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.INTERNAL_ERROR);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.INTERNAL_ERROR)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.INTERNAL_ERROR);
            }
        }

        if (collectionStateChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.COLLECTION_STATE_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.COLLECTION_STATE_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.COLLECTION_STATE_CHANGED);
            }
        }

        if (entityPropertyChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_PROPERTY_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.ENTITY_PROPERTY_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_PROPERTY_CHANGED);
            }
        }

        // The node communication pair is checked failed first, then restored. Each adds to its
        // list on its own, so clearing only the restored box gives an unsubscribe list containing
        // just COMMUNICATION_WITH_NODE_RESTORED, if that type was in the snapshot.
        if (communicationWithNodeFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_NODE_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.COMMUNICATION_WITH_NODE_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_NODE_FAILED);
            }
        }

        if (communicationWithNodeRestoredButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_NODE_RESTORED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.COMMUNICATION_WITH_NODE_RESTORED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_NODE_RESTORED);
            }
        }

        // The database maintenance and connection types are tested here in starting, ended,
        // failed, restored order.
        if (dbMaintenanceStartingButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DB_MAINTENANCE_STARTING);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DB_MAINTENANCE_STARTING)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DB_MAINTENANCE_STARTING);
            }
        }

        if (dbMaintenanceEndedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DB_MAINTENANCE_ENDED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DB_MAINTENANCE_ENDED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DB_MAINTENANCE_ENDED);
            }
        }

        if (dbConnectionFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DB_CONNECTION_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DB_CONNECTION_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DB_CONNECTION_FAILED);
            }
        }

        if (dbConnectionRestoredButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DB_CONNECTION_RESTORED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DB_CONNECTION_RESTORED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DB_CONNECTION_RESTORED);
            }
        }

        // SNMP_PWR_UNIT is checked here, after the database group. From the next block onward the
        // checks run in the same order as the boxes were created.
        if (snmpPowerUnitButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.SNMP_PWR_UNIT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.SNMP_PWR_UNIT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.SNMP_PWR_UNIT);
            }
        }
        
        // The server connection failed and restored types are saved separately. A snapshot holding
        // only DCM_SERVER_CONNECTION_FAILED, with both boxes now ticked, yields a subscribe list
        // holding both and no unsubscribe entry.
        if (dcmServerConnectionFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DCM_SERVER_CONNECTION_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DCM_SERVER_CONNECTION_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DCM_SERVER_CONNECTION_FAILED);
            }
        }
        
        if (dcmServerConnectionRestoredButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DCM_SERVER_CONNECTION_RESTORED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DCM_SERVER_CONNECTION_RESTORED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DCM_SERVER_CONNECTION_RESTORED);
            }
        }
        
        if (clockNotSynchronizedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CLOCK_NOT_SYNCHRONIZED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CLOCK_NOT_SYNCHRONIZED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CLOCK_NOT_SYNCHRONIZED);
            }
        }
        
        // Power-on and power-off failure types are independent entries. Clearing both from a
        // snapshot that holds both puts POWER_ON_MACHINE_FAILED then POWER_OFF_MACHINE_FAILED into
        // the unsubscribe list.
        if (powerOnMachineFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.POWER_ON_MACHINE_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.POWER_ON_MACHINE_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.POWER_ON_MACHINE_FAILED);
            }
        }
        
        if (powerOffMachineFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.POWER_OFF_MACHINE_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.POWER_OFF_MACHINE_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.POWER_OFF_MACHINE_FAILED);
            }
        }
        
        // DCM_SERVER_CONFLICT follows the same rule: a tick subscribes, and a clear unsubscribes
        // only when the snapshot lists the type.
        if (dcmServerConflictButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DCM_SERVER_CONFLICT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DCM_SERVER_CONFLICT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DCM_SERVER_CONFLICT);
            }
        }
        
        if (criticalDataSynchronizationStartingButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_STARTING);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_STARTING)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_STARTING);
            }
        }
        
        if (criticalDataSynchronizationEndedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_ENDED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_ENDED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_ENDED);
            }
        }
        
        // NOTIFICATION_CHANGED and NOTIFICATION are checked one after the other but are different
        // constants. If NOTIFICATION_CHANGED stays ticked while NOTIFICATION is cleared from the
        // snapshot, the first goes to subscribe and the second to unsubscribe.
        if (notificationChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.NOTIFICATION_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.NOTIFICATION_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.NOTIFICATION_CHANGED);
            }
        }
        
        if (notificationButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.NOTIFICATION);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.NOTIFICATION)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.NOTIFICATION);
            }
        }
        
        // The two policy-failure types are tested set-first, then remove.
        if (setPolicyToEntityFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.SET_POLICY_TO_ENTITY_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.SET_POLICY_TO_ENTITY_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.SET_POLICY_TO_ENTITY_FAILED);
            }
        }
        
        if (removePolicyFromEntityFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.REMOVE_POLICY_FROM_ENTITY_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.REMOVE_POLICY_FROM_ENTITY_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.REMOVE_POLICY_FROM_ENTITY_FAILED);
            }
        }
        
        // The enclosure communication pair is handled like the node pair earlier, each type
        // independently.
        if (communicationWithEnclosureFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_FAILED);
            }
        }
        
        if (communicationWithEnclosureRestoredButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_RESTORED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_RESTORED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_RESTORED);
            }
        }
        
        // The UPS checks start here and run in the same order as their boxes. With a snapshot of
        // [UPS_LOW_BATTERY] and only upsBadBatteryButton ticked, subscribe gets UPS_BAD_BATTERY
        // and unsubscribe gets UPS_LOW_BATTERY.
        if (upsBadBatteryButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_BATTERY);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_BAD_BATTERY)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_BATTERY);
            }
        }
        
        if (upsLowBatteryButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_LOW_BATTERY);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_LOW_BATTERY)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_LOW_BATTERY);
            }
        }
        
        if (upsBadTemperatureButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_TEMPERATURE);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_BAD_TEMPERATURE)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_TEMPERATURE);
            }
        }
        
        if (upsBadInputButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_INPUT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_BAD_INPUT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_INPUT);
            }
        }
        
        if (upsBadOutputButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_OUTPUT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_BAD_OUTPUT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_OUTPUT);
            }
        }
        
        if (upsOverloadButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_OVERLOAD);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_OVERLOAD)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_OVERLOAD);
            }
        }
        
        if (upsOnBypassButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_ON_BYPASS);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_ON_BYPASS)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_ON_BYPASS);
            }
        }
        
        if (upsBadBypassButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_BYPASS);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_BAD_BYPASS)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_BAD_BYPASS);
            }
        }
        
        // UPS_SHUTDOWN is tested here. Leaving its box unchecked when showData did not report it
        // changes neither list.
        if (upsShutdownButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_SHUTDOWN);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_SHUTDOWN)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_SHUTDOWN);
            }
        }
        
        if (upsChargeFailureButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_CHARGE_FAILURE);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_CHARGE_FAILURE)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_CHARGE_FAILURE);
            }
        }
        
        if (upsFanFailureButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_FAN_FAILURE);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_FAN_FAILURE)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_FAN_FAILURE);
            }
        }
        
        if (upsCommunicationLostButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.UPS_COMMUNICATION_LOST);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.UPS_COMMUNICATION_LOST)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.UPS_COMMUNICATION_LOST);
            }
        }
        
        // ENTITY_WITH_DUPLICATED_PLATFORMID is checked between the UPS and PDU groups, matching
        // its box's place on screen.
        if (entityWithDuplicatedPlatformIdButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_WITH_DUPLICATED_PLATFORMID);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.ENTITY_WITH_DUPLICATED_PLATFORMID)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_WITH_DUPLICATED_PLATFORMID);
            }
        }
        
        // The whole-PDU load types are tested low, high, overload, before the outlet on/off types.
        if (pduLowLoadButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_LOW_LOAD);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_LOW_LOAD)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_LOW_LOAD);
            }
        }
        
        if (pduHighLoadButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_HIGH_LOAD);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_HIGH_LOAD)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_HIGH_LOAD);
            }
        }
        
        if (pduOverloadButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OVERLOAD);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_OVERLOAD)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OVERLOAD);
            }
        }
        
        if (pduOutletOnButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_ON);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_OUTLET_ON)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_ON);
            }
        }
        
        if (pduOutletOffButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_OFF);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_OUTLET_OFF)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_OFF);
            }
        }
        
        // ENTITY_CAPABILITIES_CHANGED sits between the outlet on/off checks and the per-outlet
        // load checks, matching the box order.
        if (entityCapabilitiesChangedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED);
            }
        }
        
        // The per-outlet load types follow. PDU_OUTLET_LOW_LOAD is a different constant from
        // PDU_LOW_LOAD checked earlier, so each can be subscribed while the other is not.
        if (pduOutletLowLoadButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_LOW_LOAD);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_OUTLET_LOW_LOAD)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_LOW_LOAD);
            }
        }
        
        if (pduOutletHighLoadButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_HIGH_LOAD);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_OUTLET_HIGH_LOAD)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_HIGH_LOAD);
            }
        }
        
        if (pduOutletOverloadButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_OVERLOAD);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_OUTLET_OVERLOAD)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_OUTLET_OVERLOAD);
            }
        }
        
        // PLATFORM_OPERATION_FAILED is handled the same way as the blocks above.
        if (platformOperationFailedButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PLATFORM_OPERATION_FAILED);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PLATFORM_OPERATION_FAILED)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PLATFORM_OPERATION_FAILED);
            }
        }
        
        // IPMI_TEST_EVENT is checked here, well after the other IPMI types, so it appears near the
        // end of the subscribe list.
        if (ipmiTestEventButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_TEST_EVENT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.IPMI_TEST_EVENT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.IPMI_TEST_EVENT);
            }
        }
        
        // The box field is cmcSnmpButton, and the constant is CMC_SNMP_EVENT. The next block pairs
        // idracSnmpButton with IDRAC_SNMP_EVENT in the same way.
        if (cmcSnmpButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.CMC_SNMP_EVENT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.CMC_SNMP_EVENT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.CMC_SNMP_EVENT);
            }
        }
        
        if (idracSnmpButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.IDRAC_SNMP_EVENT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.IDRAC_SNMP_EVENT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.IDRAC_SNMP_EVENT);
            }
        }
        
        // serverComponentHighTempButton pairs with SERVER_COMPONENT_HIGH_TEMPERATURE, the same
        // pairing showData uses when ticking the box.
        if (serverComponentHighTempButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.SERVER_COMPONENT_HIGH_TEMPERATURE);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.SERVER_COMPONENT_HIGH_TEMPERATURE)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.SERVER_COMPONENT_HIGH_TEMPERATURE);
            }
        }
        
        if (pduSensorEventButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PDU_SENSOR_EVENT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PDU_SENSOR_EVENT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PDU_SENSOR_EVENT);
            }
        }
        
        // COOLING_ANOMALY follows the same subscribe-or-unsubscribe rule as the other blocks.
        if (coolingAnomalyButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.COOLING_ANOMALY);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.COOLING_ANOMALY)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.COOLING_ANOMALY);
            }
        }
        
        // SNMP_EVENT is checked separately from CMC_SNMP_EVENT and IDRAC_SNMP_EVENT. Each
        // snmp-related box produces its own list entry.
        if (snmpEventButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.SNMP_EVENT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.SNMP_EVENT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.SNMP_EVENT);
            }
        }
        
        if (predictiveFanFailureButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.PREDICTIVE_FAN_FAILURE);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.PREDICTIVE_FAN_FAILURE)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.PREDICTIVE_FAN_FAILURE);
            }
        }
        
        // This is the last type checked. After this block both lists are complete and are not
        // changed again before they are sent.
        if (deviceComponentFaultButton.getSelection()) {
            subscribePredefinedEventTypeList.add(PredefinedEventType.DEVICE_COMPONENT_FAULT);
        }
        else {
            if (existPredefinedEventTypes.contains(PredefinedEventType.DEVICE_COMPONENT_FAULT)) {
                unSubscribePredefinedEventTypeList.add(PredefinedEventType.DEVICE_COMPONENT_FAULT);
            }
        }

        // Both lists are finished before this call, so the runnable only reads them.
        // Application.progress runs the runnable with a progress monitor; anything it throws
        // leaves save through its throws clause.
        Application.progress(new IRunnableWithProgress() {

            public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                // The total of -1 is IProgressMonitor.UNKNOWN, so the monitor shows indeterminate
                // progress instead of a percentage.
                progress.beginTask(
                    Application.MESSAGES.getString("DcmPredefinedEventComposite.dialog.savePredefinedEventType"), -1);
                // Before either commander call, the wait helper from setDcmCommander is given a
                // null control and this runnable's monitor, so it holds the current monitor while
                // the calls run. If setDcmCommander was never called, the helper is null and this
                // line throws.
                nMViewWaitDcm.setControl(null);
                nMViewWaitDcm.setProgress(progress);
                // Empty lists are skipped. A save with every box cleared and an empty snapshot
                // makes no server call at all and only runs the finished subtask.
                if (subscribePredefinedEventTypeList.size() > 0) {
                    // Subscriptions are sent before unsubscriptions. A type cannot be in both
                    // lists, because its box is either checked or not, so the second call never
                    // undoes the first.
                    dcmCommander.subscribePredefinedEvent(subscribePredefinedEventTypeList, false);
                }
                // Reached even when the subscribe list was empty. Clearing one previously reported
                // box and ticking nothing sends only this unsubscribe call.
                if (unSubscribePredefinedEventTypeList.size() > 0) {
                    dcmCommander.unsubscribePredefinedEvent(unSubscribePredefinedEventTypeList, false);
                }
                // The finished subtask and done are reached only when neither commander call
                // throws; a throw leaves the runnable before them.
                progress.subTask(Application.MESSAGES.getString("common.finished"));
                progress.done();
            }
        });

    }

    /**
     * Set by setDcmCommander and null until then. save and showData both use it without a null
     * check.
     */
    private DcmCommander dcmCommander;
    /**
     * The commander's wait helper, cast to NMViewWaitDcm. The runnables in save and showData hand
     * it their monitor before they call the commander.
     */
    private NMViewWaitDcm nMViewWaitDcm;

    /**
     * Entry point for loading data. The order matters: nMViewWaitDcm must be assigned before
     * showData, because the runnable in showData calls setControl and setProgress on it.
     */
    public void setDcmCommander(DcmCommander dcmCommander) {
        this.dcmCommander = dcmCommander;
        // The cast throws ClassCastException if getGuiWaitDcm returns another type, and then
        // showData is never reached.
        nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
        // Loading happens on every call. A second call runs the fetch again and adds the reported
        // types to existPredefinedEventTypes a second time.
        showData();
    }

    /**
     * Fetches the subscribed types and mirrors them onto the boxes. The fetch runs under a
     * progress monitor; the types are then read from the view's model, not from the call's return
     * value. Each recognised type ticks its box and is added to existPredefinedEventTypes. Boxes
     * are only ever set to true here, never cleared.
     */
    private void showData() {
        // This method declares no checked exception, so the call here throws none out of it,
        // whereas save uses Application.progress and declares throws Exception.
        Application.progressHandleException(new IRunnableWithProgress() {

            public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                // The indeterminate total of -1 and the message key follow the same pattern as the
                // save dialog, with a different title.
                progress.beginTask(
                    Application.MESSAGES.getString("DcmPredefinedEventComposite.dialog.getPredefinedEventType"), -1);
                nMViewWaitDcm.setControl(null);
                nMViewWaitDcm.setProgress(progress);
                // The return value is not used. What this method reads afterwards is the type
                // array held by the model.
                dcmCommander.getPredefinedEventTypes(false);
                progress.subTask(Application.MESSAGES.getString("common.finished"));
                progress.done();
            }
        });

        // The model is read only after the progress call returns. The cast assumes the view's
        // model is a DcmModel and throws ClassCastException otherwise.
        DcmModel dcmModel = (DcmModel) dcmCommander.getDcmView().getModel();

        PredefinedEventType[] predefinedEventTypes = dcmModel.getPredefinedEventTypes();

        // A null array ends the method with every box unchecked and the snapshot empty on a first
        // load, so a later save can subscribe types but has nothing to unsubscribe.
        if (predefinedEventTypes == null) {
            return;
        }

        // An empty array also leaves everything unchecked, but the loop runs zero times instead of
        // returning early. Each element matches at most one branch below. A type with no branch is
        // ignored, so it neither ticks a box nor enters the snapshot, and save will never
        // unsubscribe it.
        for (int i = 0; i < predefinedEventTypes.length; i++) {
            // equals is called on the element, so a null entry in the array would throw
            // NullPointerException on the first comparison.
            PredefinedEventType predefinedEventType = predefinedEventTypes[i];
            // Trace for [UPS_LOW_BATTERY, IPMI_FAN]: the first element fails every comparison
            // until the UPS_LOW_BATTERY branch, and the second stops at the IPMI_FAN branch. Both
            // boxes end up ticked, and the snapshot becomes [UPS_LOW_BATTERY, IPMI_FAN].
            if (predefinedEventType.equals(PredefinedEventType.IPMI_PWR_UNIT)) {
                // setSelection does not send a selection event in SWT, so ticking boxes here runs
                // no listeners and changes no server state; only save does that.
                ipmiPowerUnitButton.setSelection(true);
                // Each branch updates the box and the snapshot together. If a branch only ticked
                // the box, save would still subscribe that type while ticked, but could never
                // unsubscribe it after the user cleared it.
                existPredefinedEventTypes.add(PredefinedEventType.IPMI_PWR_UNIT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.IPMI_PWR_SUPPLY)) {
                ipmiPowerSupplyButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.IPMI_PWR_SUPPLY);
            }
            else if (predefinedEventType.equals(PredefinedEventType.IPMI_PROCESSOR_THERMAL_TRIP)) {
                ipmiProcessorThermalTripButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.IPMI_PROCESSOR_THERMAL_TRIP);
            }
            else if (predefinedEventType.equals(PredefinedEventType.IPMI_FAN)) {
                ipmiFanButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.IPMI_FAN);
            }
            else if (predefinedEventType.equals(PredefinedEventType.EVENT_EVALUATION_FAILURE)) {
                // EVENT_EVALUATION_FAILURE ticks customEventEvaluationFailureButton, the same
                // pairing save uses, so the box the user sees matches the type sent.
                customEventEvaluationFailureButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.EVENT_EVALUATION_FAILURE);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CANT_SET_NODE_EVENT)) {
                // CANT_SET_NODE_EVENT ticks cantSetNodeEventButton, the box labelled through the
                // cantSetNodeButton message key.
                cantSetNodeEventButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CANT_SET_NODE_EVENT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.INSUFFICIENT_NODE_PERMISSION)) {
                insufficientNodePermissionButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.INSUFFICIENT_NODE_PERMISSION);
            }
            else if (predefinedEventType.equals(PredefinedEventType.IMPORTHIERARCHY_COMPLETED)) {
                importHierarchyCompletedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.IMPORTHIERARCHY_COMPLETED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CUSTOM_EVENT_CHANGED)) {
                customEventChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CUSTOM_EVENT_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_CHANGED)) {
                controlPolicyChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CONTROL_POLICY_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.HIERARCHY_CHANGED)) {
                hierarchyChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.HIERARCHY_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CONFIGURATION_CHANGED)) {
                configurationChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CONFIGURATION_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.BMC_SEL_REACHING_FULL_CAPACITY)) {
                bmcSelReachingFullCapacityButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.BMC_SEL_REACHING_FULL_CAPACITY);
            }
            else if (predefinedEventType.equals(PredefinedEventType.BMC_SEL_AT_FULL_CAPACITY)) {
                bmcSelAtFullCapacityButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.BMC_SEL_AT_FULL_CAPACITY);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_APPLIED)) {
                controlPolicyAppliedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CONTROL_POLICY_APPLIED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_CANNOT_BE_MAINTAINED)) {
                controlPolicyCannotBeMaintainedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CONTROL_POLICY_CANNOT_BE_MAINTAINED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_ENDED)) {
                controlPolicyEndedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CONTROL_POLICY_ENDED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_PRIORITY_CONFLICT)) {
                controlPolicyPriorityConflictButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CONTROL_POLICY_PRIORITY_CONFLICT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.INTERNAL_ERROR)) {
                internalErrorButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.INTERNAL_ERROR);
            }
            else if (predefinedEventType.equals(PredefinedEventType.COLLECTION_STATE_CHANGED)) {
                collectionStateChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.COLLECTION_STATE_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.ENTITY_PROPERTY_CHANGED)) {
                entityPropertyChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.ENTITY_PROPERTY_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_NODE_FAILED)) {
                communicationWithNodeFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.COMMUNICATION_WITH_NODE_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_NODE_RESTORED)) {
                communicationWithNodeRestoredButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.COMMUNICATION_WITH_NODE_RESTORED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DB_MAINTENANCE_STARTING)) {
                dbMaintenanceStartingButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DB_MAINTENANCE_STARTING);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DB_MAINTENANCE_ENDED)) {
                dbMaintenanceEndedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DB_MAINTENANCE_ENDED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DB_CONNECTION_FAILED)) {
                dbConnectionFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DB_CONNECTION_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DB_CONNECTION_RESTORED)) {
                dbConnectionRestoredButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DB_CONNECTION_RESTORED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.SNMP_PWR_UNIT)) {
                // SNMP_PWR_UNIT is matched here, after the database branches, in the same relative
                // place as its check in save.
                snmpPowerUnitButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.SNMP_PWR_UNIT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DCM_SERVER_CONNECTION_FAILED)) {
                dcmServerConnectionFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DCM_SERVER_CONNECTION_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DCM_SERVER_CONNECTION_RESTORED)) {
                dcmServerConnectionRestoredButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DCM_SERVER_CONNECTION_RESTORED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CLOCK_NOT_SYNCHRONIZED)) {
                clockNotSynchronizedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CLOCK_NOT_SYNCHRONIZED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.POWER_ON_MACHINE_FAILED)) {
                powerOnMachineFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.POWER_ON_MACHINE_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.POWER_OFF_MACHINE_FAILED)) {
                powerOffMachineFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.POWER_OFF_MACHINE_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DCM_SERVER_CONFLICT)) {
                dcmServerConflictButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DCM_SERVER_CONFLICT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_STARTING)) {
                criticalDataSynchronizationStartingButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_STARTING);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_ENDED)) {
                criticalDataSynchronizationEndedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_ENDED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.NOTIFICATION_CHANGED)) {
                notificationChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.NOTIFICATION_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.NOTIFICATION)) {
                // NOTIFICATION is matched separately from NOTIFICATION_CHANGED in the previous
                // branch; an array holding both ticks both boxes and records both types.
                notificationButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.NOTIFICATION);
            }
            else if (predefinedEventType.equals(PredefinedEventType.SET_POLICY_TO_ENTITY_FAILED)) {
                setPolicyToEntityFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.SET_POLICY_TO_ENTITY_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.REMOVE_POLICY_FROM_ENTITY_FAILED)) {
                removePolicyFromEntityFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.REMOVE_POLICY_FROM_ENTITY_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_FAILED)) {
                communicationWithEnclosureFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_RESTORED)) {
                communicationWithEnclosureRestoredButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_RESTORED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_BAD_BATTERY)) {
                // The UPS branches run in the same order as the UPS checks in save. A reported
                // UPS_BAD_BATTERY ticks only its own box and adds only that type to the snapshot.
                upsBadBatteryButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_BAD_BATTERY);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_LOW_BATTERY)) {
                upsLowBatteryButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_LOW_BATTERY);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_BAD_TEMPERATURE)) {
                upsBadTemperatureButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_BAD_TEMPERATURE);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_BAD_INPUT)) {
                upsBadInputButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_BAD_INPUT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_BAD_OUTPUT)) {
                upsBadOutputButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_BAD_OUTPUT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_OVERLOAD)) {
                upsOverloadButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_OVERLOAD);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_ON_BYPASS)) {
                upsOnBypassButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_ON_BYPASS);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_BAD_BYPASS)) {
                upsBadBypassButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_BAD_BYPASS);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_SHUTDOWN)) {
                upsShutdownButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_SHUTDOWN);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_CHARGE_FAILURE)) {
                upsChargeFailureButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_CHARGE_FAILURE);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_FAN_FAILURE)) {
                upsFanFailureButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_FAN_FAILURE);
            }
            else if (predefinedEventType.equals(PredefinedEventType.UPS_COMMUNICATION_LOST)) {
                upsCommunicationLostButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.UPS_COMMUNICATION_LOST);
            }
            else if (predefinedEventType.equals(PredefinedEventType.ENTITY_WITH_DUPLICATED_PLATFORMID)) {
                // ENTITY_WITH_DUPLICATED_PLATFORMID ticks entityWithDuplicatedPlatformIdButton;
                // the constant writes PLATFORMID as one word.
                entityWithDuplicatedPlatformIdButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.ENTITY_WITH_DUPLICATED_PLATFORMID);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_LOW_LOAD)) {
                pduLowLoadButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_LOW_LOAD);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_HIGH_LOAD)) {
                pduHighLoadButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_HIGH_LOAD);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_OVERLOAD)) {
                pduOverloadButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_OVERLOAD);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_ON)) {
                pduOutletOnButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_OUTLET_ON);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_OFF)) {
                pduOutletOffButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_OUTLET_OFF);
            }
            else if (predefinedEventType.equals(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED)) {
                entityCapabilitiesChangedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_LOW_LOAD)) {
                pduOutletLowLoadButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_OUTLET_LOW_LOAD);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_HIGH_LOAD)) {
                pduOutletHighLoadButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_OUTLET_HIGH_LOAD);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_OVERLOAD)) {
                pduOutletOverloadButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_OUTLET_OVERLOAD);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PLATFORM_OPERATION_FAILED)) {
                // PLATFORM_OPERATION_FAILED ticks its box and is recorded, so clearing the box
                // later lets save unsubscribe it.
                platformOperationFailedButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PLATFORM_OPERATION_FAILED);
            }
            else if (predefinedEventType.equals(PredefinedEventType.IPMI_TEST_EVENT)) {
                ipmiTestEventButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.IPMI_TEST_EVENT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.CMC_SNMP_EVENT)) {
                // CMC_SNMP_EVENT ticks cmcSnmpButton, and the next branch pairs IDRAC_SNMP_EVENT
                // with idracSnmpButton, matching save.
                cmcSnmpButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.CMC_SNMP_EVENT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.IDRAC_SNMP_EVENT)) {
                idracSnmpButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.IDRAC_SNMP_EVENT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.SERVER_COMPONENT_HIGH_TEMPERATURE)) {
                // SERVER_COMPONENT_HIGH_TEMPERATURE ticks serverComponentHighTempButton, matching
                // the pairing in save.
                serverComponentHighTempButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.SERVER_COMPONENT_HIGH_TEMPERATURE);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PDU_SENSOR_EVENT)) {
                pduSensorEventButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PDU_SENSOR_EVENT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.COOLING_ANOMALY)) {
                coolingAnomalyButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.COOLING_ANOMALY);
            }
            else if (predefinedEventType.equals(PredefinedEventType.SNMP_EVENT)) {
                snmpEventButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.SNMP_EVENT);
            }
            else if (predefinedEventType.equals(PredefinedEventType.PREDICTIVE_FAN_FAILURE)) {
                predictiveFanFailureButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.PREDICTIVE_FAN_FAILURE);
            }
            else if (predefinedEventType.equals(PredefinedEventType.DEVICE_COMPONENT_FAULT)) {
                // This is the last recognised type. Any value not named in this chain falls out of
                // the loop without effect, so a new type needs a branch here as well as a box, a
                // field and a block in save.
                deviceComponentFaultButton.setSelection(true);
                existPredefinedEventTypes.add(PredefinedEventType.DEVICE_COMPONENT_FAULT);
            }
        }
    }
}
