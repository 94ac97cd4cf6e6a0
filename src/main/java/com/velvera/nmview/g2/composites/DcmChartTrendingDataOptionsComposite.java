/*
 * Shows a scrollable panel of check boxes that choose which chart series are displayed, in three
 * groups (query data, trending data and policy history), plus buttons that check all, uncheck all,
 * or restore a small default set. Each check box is paired with one boolean SHOW_ flag on the
 * DcmChartUtility held in dcmChartUtility and with one boolean key in the workbench preference
 * store. The constructor builds the widgets, then calls refreshButtonsSelection, which has
 * Application reload the options and copies the flags into the boxes. Edits stay in the widgets
 * until save() copies them to the flags and then to the store; setDcmChartUtility swaps the flag
 * holder and syncs again.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.nmview.Application;
import com.velvera.nmview.jfreechart.DcmChartUtility;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * Adding a new option takes changes in five places that are kept in step only by hand: a Button
 * field, its creation in the constructor, a line in checkAllButtons, a line in
 * refreshButtonsSelection, and two lines in save (the flag and the store key). A box left out of
 * one of these never gets checked by the bulk buttons, never picks up reloaded values, or never
 * gets saved.
 */
public class DcmChartTrendingDataOptionsComposite extends Composite{
	
	/**
	 * Query Data
	 */
	private Button maxPowerButton, avgPowerButton, minPowerButton;
	/**
	 * Every Button field here is a SWT.CHECK box created once in the constructor and then reached
	 * by name; the max/avg/min triples map one to one onto SHOW_MAX_/SHOW_AVG_/SHOW_MIN_ flags
	 * with the same middle part.
	 */
	private Button maxCpuPowerButton, avgCpuPowerButton, minCpuPowerButton;
	private Button maxMemPowerButton, avgMemPowerButton, minMemPowerButton;
	/**
	 * Tied to SHOW_MAX_AVG_POWER and the store key showMaxAvgPower, separate from the
	 * avgPowerButton and maxPowerButton pair.
	 */
	private Button maxAvgPowerButton;
	private Button totalMaxPowerButton, totalAvgPowerButton, totalMinPowerButton;
	/**
	 * Tied to SHOW_MAX_AVG_POWER_CAP and store key showMaxAvgPowerCap; the two fields on the next
	 * line map to the total max and total avg cap flags.
	 */
	private Button maxAvgPowerCapButton; 
	private Button totalMaxPowerCapButton, totalAvgPowerCapButton;
	private Button maxTempButton, avgTempButton, minTempButton; 
	/**
	 * These three map to SHOW_CPU_USED, SHOW_MEM_USED and SHOW_IO_USED; the estimated trio on the
	 * next line has flags of its own, so checking one group does not affect the other.
	 */
	private Button cpuUsedButton, memUsedButton, ioUsedButton;
	private Button estimatedCpuUsedButton, estimatedMemUsedButton, estimatedDiskUsedButton;
	private Button networkUsedButton;
	private Button instantaneousPowerButton, pduPowerButton, observedMaxPduPowerButton;
	private Button cupsButton;
	/**
	 * Mapped to SHOW_AVG_OUTLET_TEMPERATURE, but save writes it under the store key
	 * showOutletTemperature, so searching by field name will not find the key.
	 */
	private Button avgOutletTemperatureButton;
	private Button airflowButton;
	private Button estimatedPowerButton;
	private Button micPowerButton;
	private Button cpuUtilButton;
	/**
	 * Last box in the query data group; the boxes are created in the same order as these
	 * declarations, so this order is also the on-screen order in that group.
	 */
	private Button diskIoButton;
	
	/**
	 * Trending Data
	 */
	private Button deratedPowerButton;
	/**
	 * Both trending data boxes go into their own group, and the constructor creates nameplate
	 * before derated, so the on-screen order is the reverse of the declaration order above.
	 */
	private Button nameplatePowerButton;
	
	/**
	 * Policy History
	 */
	private Button requestedPowerCapButton;
	
	/**
	 * Source of the SHOW_ flags; it is set from getInstance in the constructor and can be replaced
	 * by setDcmChartUtility. refreshButtonsSelection and save both use whichever instance is
	 * current when they are called.
	 */
	private DcmChartUtility dcmChartUtility;
	/**
	 * Initialized before the constructor body runs past super, so it is ready when save is called;
	 * this class only calls setValue on it and never reads it back.
	 */
	private IPreferenceStore store = PlatformUI.getPreferenceStore();
	
	/**
	 * Builds this widget tree: this (FillLayout), then a ScrolledComposite, then the content
	 * composite (one-column GridLayout), which holds the action button row and the three groups.
	 */
	public DcmChartTrendingDataOptionsComposite(Composite parent, int style) {
		super(parent, style);
		
		// FillLayout gives the single ScrolledComposite child the whole area of this composite, so
		// the scroll viewport follows the size of this composite.
		this.setLayout(new FillLayout());
		
		// Both scroll bars are requested, but they only appear once the viewport becomes smaller
		// than the minimum size set near the end of the constructor.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        // The content composite must be a child of sc because sc.setContent is given this
        // composite further down.
        Composite composite = new Composite(sc, SWT.NONE);
        
		composite.setLayout(new GridLayout());
		
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		// Three columns put check all, uncheck all and reset to default in a single row.
		buttonComposite.setLayout(new GridLayout(3, false));
		Button checkAllButton = new Button(buttonComposite, SWT.NONE);
		checkAllButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.checkAllButton"));  //$NON-NLS-1$
		// Checking all changes only widget state; neither the SHOW_ flags nor the preference store
		// change until save() is called.
		checkAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkAllButtons(true);
			}
		});
		Button uncheckAllButton = new Button(buttonComposite, SWT.NONE);
		// LEFT alignment with no grab keeps the button at its natural width instead of stretching
		// it across its column.
		uncheckAllButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		uncheckAllButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.uncheckAllButton"));  //$NON-NLS-1$
		uncheckAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears every box in all three groups; this is also the first step of reset
				// below.
				checkAllButtons(false);
			}
		});
		
		Button resetToDefaultButton = new Button(buttonComposite, SWT.NONE);
		resetToDefaultButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		resetToDefaultButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.resetToDefaultButton"));  //$NON-NLS-1$
		// Reset replaces the current checks with a fixed default set chosen here, not read from
		// the preference store or the flags.
		resetToDefaultButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The order is needed: everything is cleared first and then the defaults are
				// checked. Swapping the steps would let checkAllButtons(false) clear the defaults,
				// leaving every box unchecked.
				checkAllButtons(false);
				// After a reset exactly five boxes are checked: avg CPU power, avg memory power,
				// total avg power, avg temperature and requested power cap. As with the other
				// buttons, nothing is saved until save().
				avgCpuPowerButton.setSelection(true);
				avgMemPowerButton.setSelection(true);
				totalAvgPowerButton.setSelection(true);
				avgTempButton.setSelection(true);
				requestedPowerCapButton.setSelection(true);
			}
		});
		
		Group queryDataGroup = new Group( composite, SWT.NONE);
		queryDataGroup.setLayout(new GridLayout());
		// FILL with horizontal grab and no vertical grab lets the group stretch across the width
		// while keeping its natural height.
		queryDataGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		queryDataGroup.setText( Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.queryDataGroup"));  //$NON-NLS-1$
        
		// Has to be assigned before the first setSelection below, which reads a flag through it;
		// moving this line down would make that read throw a NullPointerException.
		dcmChartUtility = DcmChartUtility.getInstance();
        maxPowerButton = new Button(queryDataGroup, SWT.CHECK);
        maxPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.maxPowerButton"));  //$NON-NLS-1$
        // This starting value lasts only until refreshButtonsSelection runs at the end of the
        // constructor, which reads the same flag again after Application reloads the options; the
        // other boxes below follow the same pattern.
        maxPowerButton.setSelection(dcmChartUtility.SHOW_MAX_POWER);
        
        avgPowerButton = new Button(queryDataGroup, SWT.CHECK);
        avgPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.avgPowerButton"));  //$NON-NLS-1$
        avgPowerButton.setSelection(dcmChartUtility.SHOW_AVG_POWER);
        
        minPowerButton = new Button(queryDataGroup, SWT.CHECK);
        minPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.minPowerButton"));  //$NON-NLS-1$
        minPowerButton.setSelection(dcmChartUtility.SHOW_MIN_POWER);
        
        maxCpuPowerButton = new Button(queryDataGroup, SWT.CHECK);
        maxCpuPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.maxCpuPowerButton"));  //$NON-NLS-1$
        maxCpuPowerButton.setSelection(dcmChartUtility.SHOW_MAX_CPU_POWER);
        
        avgCpuPowerButton = new Button(queryDataGroup, SWT.CHECK);
        avgCpuPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.avgCpuPowerButton"));  //$NON-NLS-1$
        avgCpuPowerButton.setSelection(dcmChartUtility.SHOW_AVG_CPU_POWER);
        
        minCpuPowerButton = new Button(queryDataGroup, SWT.CHECK);
        minCpuPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.minCpuPowerButton"));  //$NON-NLS-1$
        minCpuPowerButton.setSelection(dcmChartUtility.SHOW_MIN_CPU_POWER);
        
        maxMemPowerButton = new Button(queryDataGroup, SWT.CHECK);
        maxMemPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.maxMemPowerButton"));  //$NON-NLS-1$
        maxMemPowerButton.setSelection(dcmChartUtility.SHOW_MAX_MEM_POWER);
        
        avgMemPowerButton = new Button(queryDataGroup, SWT.CHECK);
        avgMemPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.avgMemPowerButton"));  //$NON-NLS-1$
        avgMemPowerButton.setSelection(dcmChartUtility.SHOW_AVG_MEM_POWER);
        
        minMemPowerButton = new Button(queryDataGroup, SWT.CHECK);
        minMemPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.minMemPowerButton"));  //$NON-NLS-1$
        minMemPowerButton.setSelection(dcmChartUtility.SHOW_MIN_MEM_POWER);
        
        maxAvgPowerButton = new Button(queryDataGroup, SWT.CHECK);
        maxAvgPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.maxAvgPowerButton"));  //$NON-NLS-1$
        // Reads SHOW_MAX_AVG_POWER, a separate flag from SHOW_MAX_POWER and SHOW_AVG_POWER used by
        // the first two boxes.
        maxAvgPowerButton.setSelection(dcmChartUtility.SHOW_MAX_AVG_POWER);
                
        totalMaxPowerButton = new Button(queryDataGroup, SWT.CHECK);
        totalMaxPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.totalMaxPowerButton"));  //$NON-NLS-1$
        totalMaxPowerButton.setSelection(dcmChartUtility.SHOW_TOTAL_MAX_POWER);
        
        totalAvgPowerButton = new Button(queryDataGroup, SWT.CHECK);
        totalAvgPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.totalAvgPowerButton"));  //$NON-NLS-1$
        totalAvgPowerButton.setSelection(dcmChartUtility.SHOW_TOTAL_AVG_POWER);
        
        totalMinPowerButton = new Button(queryDataGroup, SWT.CHECK);
        totalMinPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.totalMinPowerButton"));  //$NON-NLS-1$
        totalMinPowerButton.setSelection(dcmChartUtility.SHOW_TOTAL_MIN_POWER);
                
        maxAvgPowerCapButton = new Button(queryDataGroup, SWT.CHECK);
        maxAvgPowerCapButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.maxAvgPowerCapButton"));  //$NON-NLS-1$
        maxAvgPowerCapButton.setSelection(dcmChartUtility.SHOW_MAX_AVG_POWER_CAP);
        
        totalMaxPowerCapButton = new Button(queryDataGroup, SWT.CHECK);
        totalMaxPowerCapButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.totalMaxPowerCapButton"));  //$NON-NLS-1$
        totalMaxPowerCapButton.setSelection(dcmChartUtility.SHOW_TOTAL_MAX_POWER_CAP);
        
        totalAvgPowerCapButton = new Button(queryDataGroup, SWT.CHECK);
        totalAvgPowerCapButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.totalAvgPowerCapButton"));  //$NON-NLS-1$
        totalAvgPowerCapButton.setSelection(dcmChartUtility.SHOW_TOTAL_AVG_POWER_CAP);
                                
        maxTempButton = new Button(queryDataGroup, SWT.CHECK);
        maxTempButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.maxTempButton"));  //$NON-NLS-1$
        maxTempButton.setSelection(dcmChartUtility.SHOW_MAX_TEMPERATURE);
        
        avgTempButton = new Button(queryDataGroup, SWT.CHECK);
        avgTempButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.avgTempButton"));  //$NON-NLS-1$
        avgTempButton.setSelection(dcmChartUtility.SHOW_AVG_TEMPERATURE);
        
        minTempButton = new Button(queryDataGroup, SWT.CHECK);
        minTempButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.minTempButton"));  //$NON-NLS-1$
        minTempButton.setSelection(dcmChartUtility.SHOW_MIN_TEMPERATURE);
        
        cpuUsedButton = new Button(queryDataGroup, SWT.CHECK);
        cpuUsedButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.cpuUsedButton"));  //$NON-NLS-1$
        cpuUsedButton.setSelection(dcmChartUtility.SHOW_CPU_USED);

        memUsedButton = new Button(queryDataGroup, SWT.CHECK);
        memUsedButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.memUsedButton"));  //$NON-NLS-1$
        memUsedButton.setSelection(dcmChartUtility.SHOW_MEM_USED);
        
        ioUsedButton = new Button(queryDataGroup, SWT.CHECK);
        ioUsedButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.ioUsedButton"));  //$NON-NLS-1$
        ioUsedButton.setSelection(dcmChartUtility.SHOW_IO_USED);
        
        estimatedCpuUsedButton = new Button(queryDataGroup, SWT.CHECK);
        estimatedCpuUsedButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.estimatedCpuUsedButton"));  //$NON-NLS-1$
        estimatedCpuUsedButton.setSelection(dcmChartUtility.SHOW_ESTIMATED_CPU_USED);

        estimatedMemUsedButton = new Button(queryDataGroup, SWT.CHECK);
        estimatedMemUsedButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.estimatedMemUsedButton"));  //$NON-NLS-1$
        estimatedMemUsedButton.setSelection(dcmChartUtility.SHOW_ESTIMATED_MEM_USED);
        
        estimatedDiskUsedButton = new Button(queryDataGroup, SWT.CHECK);
        estimatedDiskUsedButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.estimatedDiskUsedButton"));  //$NON-NLS-1$
        estimatedDiskUsedButton.setSelection(dcmChartUtility.SHOW_ESTIMATED_DISK_USED);
        
        networkUsedButton = new Button(queryDataGroup, SWT.CHECK);
        networkUsedButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.networkUsedButton"));  //$NON-NLS-1$
        networkUsedButton.setSelection(dcmChartUtility.SHOW_NETWORK_USED);
        
        instantaneousPowerButton = new Button(queryDataGroup, SWT.CHECK);
        instantaneousPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.instantaneousPowerButton"));  //$NON-NLS-1$
        instantaneousPowerButton.setSelection(dcmChartUtility.SHOW_INSTANTANEOUS_POWER);
        
        pduPowerButton = new Button(queryDataGroup, SWT.CHECK);
        pduPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.pduPowerButton"));  //$NON-NLS-1$
        pduPowerButton.setSelection(dcmChartUtility.SHOW_PDU_POWER);
        
        observedMaxPduPowerButton = new Button(queryDataGroup, SWT.CHECK);
        observedMaxPduPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.observedMaxPduPowerButton"));  //$NON-NLS-1$
        observedMaxPduPowerButton.setSelection(dcmChartUtility.SHOW_OBSERVED_MAX_PDU_POWER);
        
        cupsButton = new Button(queryDataGroup, SWT.CHECK);
        cupsButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.cupsButton"));  //$NON-NLS-1$
        cupsButton.setSelection(dcmChartUtility.SHOW_CUPS);
        
        avgOutletTemperatureButton = new Button(queryDataGroup, SWT.CHECK);
        avgOutletTemperatureButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.avgOutletTemperatureButton"));  //$NON-NLS-1$
        // Reads SHOW_AVG_OUTLET_TEMPERATURE; save writes this box to the store under
        // showOutletTemperature.
        avgOutletTemperatureButton.setSelection(dcmChartUtility.SHOW_AVG_OUTLET_TEMPERATURE);
        
        airflowButton = new Button(queryDataGroup, SWT.CHECK);
        airflowButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.airflowButton"));  //$NON-NLS-1$
        airflowButton.setSelection(dcmChartUtility.SHOW_AIRFLOW);
        
        estimatedPowerButton = new Button(queryDataGroup, SWT.CHECK);
        estimatedPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.estimatedPowerButton"));  //$NON-NLS-1$
        estimatedPowerButton.setSelection(dcmChartUtility.SHOW_ESTIMATED_POWER);
        
        micPowerButton = new Button(queryDataGroup, SWT.CHECK);
        micPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.micPowerButton"));  //$NON-NLS-1$
        micPowerButton.setSelection(dcmChartUtility.SHOW_MIC_POWER);
        
        cpuUtilButton = new Button(queryDataGroup, SWT.CHECK);
        cpuUtilButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.cpuUtilButton"));  //$NON-NLS-1$
        cpuUtilButton.setSelection(dcmChartUtility.SHOW_CPU_UTIL);
        
        diskIoButton = new Button(queryDataGroup, SWT.CHECK);
        diskIoButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.diskIoButton"));  //$NON-NLS-1$
        diskIoButton.setSelection(dcmChartUtility.SHOW_DISK_IO);
		
        
        // Unlike the query data group, which is given a horizontal span of two, this group and the
        // policy history group use the default span of one.
        Group trendingDataGroup = new Group( composite, SWT.NONE);
        trendingDataGroup.setLayout(new GridLayout());
        trendingDataGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        trendingDataGroup.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.trendingDataGroup"));  //$NON-NLS-1$
        
        nameplatePowerButton = new Button(trendingDataGroup, SWT.CHECK);
        nameplatePowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.nameplatePowerButton"));  //$NON-NLS-1$
        // Nameplate is created first, so it appears above derated power even though save writes
        // derated first.
        nameplatePowerButton.setSelection(dcmChartUtility.SHOW_NAMEPLATE_POWER);
        
        deratedPowerButton = new Button(trendingDataGroup, SWT.CHECK);
        deratedPowerButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.deratedPowerButton"));  //$NON-NLS-1$
        deratedPowerButton.setSelection(dcmChartUtility.SHOW_DERATED_POWER);
        
        Group policyHistoryDataGroup = new Group( composite, SWT.NONE);
        policyHistoryDataGroup.setLayout(new GridLayout());
        policyHistoryDataGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        policyHistoryDataGroup.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.policyHistoryDataGroup"));  //$NON-NLS-1$
        
        // Only box in the policy history group; its flag is SHOW_REQUESTED_POWER_POLICY and its
        // store key is showRequestedPowerPolicy, not a name built from the field name.
        requestedPowerCapButton = new Button(policyHistoryDataGroup, SWT.CHECK);
        requestedPowerCapButton.setText(Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite.requestedPowerCapButton"));  //$NON-NLS-1$
        requestedPowerCapButton.setSelection(dcmChartUtility.SHOW_REQUESTED_POWER_POLICY);
        
        // sc now scrolls over the content composite; without this the ScrolledComposite would show
        // nothing.
        sc.setContent(composite);
        // The minimum size is measured once, after every check box has been added; SWT.DEFAULT
        // hints return the preferred size. Boxes added later would not enlarge the scroll area
        // unless this is computed again.
        sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // With expansion on in both directions, the content stretches to fill a viewport larger
        // than the minimum size, and scroll bars appear only when the viewport is smaller.
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        
        /** reload the trending data options and sync the buttons with them **/
        refreshButtonsSelection();
        
	}
	
	
	/**
	 * Sets every check box in all three groups to the given state. setSelection on an SWT button
	 * sends no selection event, so no listener runs, and the SHOW_ flags and store stay unchanged
	 * until save.
	 */
	private void checkAllButtons( boolean check) {
		maxPowerButton.setSelection( check);
		avgPowerButton.setSelection( check);
		minPowerButton.setSelection( check);
		maxCpuPowerButton.setSelection( check);
		avgCpuPowerButton.setSelection( check);
		minCpuPowerButton.setSelection( check);
		maxMemPowerButton.setSelection( check);
		avgMemPowerButton.setSelection( check);
		minMemPowerButton.setSelection( check);
		maxAvgPowerButton.setSelection( check);
		totalMaxPowerButton.setSelection( check);
		totalAvgPowerButton.setSelection( check);
		totalMinPowerButton.setSelection( check);
		maxAvgPowerCapButton.setSelection( check);
		totalMaxPowerCapButton.setSelection( check);
		totalAvgPowerCapButton.setSelection( check);
		maxTempButton.setSelection( check);
		avgTempButton.setSelection( check);
		minTempButton.setSelection( check);
		cpuUsedButton.setSelection( check);
		memUsedButton.setSelection( check);
		ioUsedButton.setSelection( check);
		estimatedCpuUsedButton.setSelection( check);
		estimatedMemUsedButton.setSelection( check);
		estimatedDiskUsedButton.setSelection( check);
		networkUsedButton.setSelection( check);
		instantaneousPowerButton.setSelection( check);
		pduPowerButton.setSelection( check);
		observedMaxPduPowerButton.setSelection( check);
		cupsButton.setSelection( check);
		avgOutletTemperatureButton.setSelection( check);
		airflowButton.setSelection( check);
		estimatedPowerButton.setSelection( check);
		micPowerButton.setSelection( check);
		cpuUtilButton.setSelection( check);
		diskIoButton.setSelection( check);
		
		nameplatePowerButton.setSelection( check);
		deratedPowerButton.setSelection( check);
		
		requestedPowerCapButton.setSelection( check);		
	}
	
	/**
	 * Overwrites every box with the current flag values, so any unsaved edits in the panel are
	 * lost; it runs at the end of the constructor and again from setDcmChartUtility.
	 */
	private void refreshButtonsSelection() {
		// Runs before any flag is read; reading the flags first would show whatever values they
		// held before the reload.
		Application.relaodTrendingDataOptions();
		
	    // Each line copies one flag from the current dcmChartUtility; if setDcmChartUtility
	    // swapped the instance, these reads go to the new one.
	    maxPowerButton.setSelection( dcmChartUtility.SHOW_MAX_POWER);
	    avgPowerButton.setSelection( dcmChartUtility.SHOW_AVG_POWER);
	    minPowerButton.setSelection( dcmChartUtility.SHOW_MIN_POWER);
	    maxCpuPowerButton.setSelection( dcmChartUtility.SHOW_MAX_CPU_POWER);
	    avgCpuPowerButton.setSelection( dcmChartUtility.SHOW_AVG_CPU_POWER);
	    minCpuPowerButton.setSelection( dcmChartUtility.SHOW_MIN_CPU_POWER);
	    maxMemPowerButton.setSelection( dcmChartUtility.SHOW_MAX_MEM_POWER);
	    avgMemPowerButton.setSelection( dcmChartUtility.SHOW_AVG_MEM_POWER);
	    minMemPowerButton.setSelection( dcmChartUtility.SHOW_MIN_MEM_POWER);
	    maxAvgPowerButton.setSelection( dcmChartUtility.SHOW_MAX_AVG_POWER);
	    totalMaxPowerButton.setSelection( dcmChartUtility.SHOW_TOTAL_MAX_POWER);
	    totalAvgPowerButton.setSelection( dcmChartUtility.SHOW_TOTAL_AVG_POWER);
	    totalMinPowerButton.setSelection( dcmChartUtility.SHOW_TOTAL_MIN_POWER);
	    maxAvgPowerCapButton.setSelection( dcmChartUtility.SHOW_MAX_AVG_POWER_CAP);
	    totalMaxPowerCapButton.setSelection( dcmChartUtility.SHOW_TOTAL_MAX_POWER_CAP);
	    totalAvgPowerCapButton.setSelection( dcmChartUtility.SHOW_TOTAL_AVG_POWER_CAP);
	    maxTempButton.setSelection( dcmChartUtility.SHOW_MAX_TEMPERATURE);
	    avgTempButton.setSelection( dcmChartUtility.SHOW_AVG_TEMPERATURE);
	    minTempButton.setSelection( dcmChartUtility.SHOW_MIN_TEMPERATURE);
	    cpuUsedButton.setSelection( dcmChartUtility.SHOW_CPU_USED);
	    memUsedButton.setSelection( dcmChartUtility.SHOW_MEM_USED);
	    ioUsedButton.setSelection( dcmChartUtility.SHOW_IO_USED);
	    estimatedCpuUsedButton.setSelection( dcmChartUtility.SHOW_ESTIMATED_CPU_USED);
	    estimatedMemUsedButton.setSelection( dcmChartUtility.SHOW_ESTIMATED_MEM_USED);
	    estimatedDiskUsedButton.setSelection( dcmChartUtility.SHOW_ESTIMATED_DISK_USED);
	    networkUsedButton.setSelection( dcmChartUtility.SHOW_NETWORK_USED);
	    instantaneousPowerButton.setSelection( dcmChartUtility.SHOW_INSTANTANEOUS_POWER);
	    pduPowerButton.setSelection( dcmChartUtility.SHOW_PDU_POWER);
	    observedMaxPduPowerButton.setSelection( dcmChartUtility.SHOW_OBSERVED_MAX_PDU_POWER);
	    cupsButton.setSelection( dcmChartUtility.SHOW_CUPS);
	    avgOutletTemperatureButton.setSelection( dcmChartUtility.SHOW_AVG_OUTLET_TEMPERATURE);
	    airflowButton.setSelection( dcmChartUtility.SHOW_AIRFLOW);
	    estimatedPowerButton.setSelection( dcmChartUtility.SHOW_ESTIMATED_POWER);
	    micPowerButton.setSelection( dcmChartUtility.SHOW_MIC_POWER);
	    cpuUtilButton.setSelection( dcmChartUtility.SHOW_CPU_UTIL);
	    diskIoButton.setSelection( dcmChartUtility.SHOW_DISK_IO);
	    
	    nameplatePowerButton.setSelection( dcmChartUtility.SHOW_NAMEPLATE_POWER);
	    deratedPowerButton.setSelection( dcmChartUtility.SHOW_DERATED_POWER);
	    
	    // Requested power cap is synced last, matching its place at the end of the policy history
	    // group.
	    requestedPowerCapButton.setSelection( dcmChartUtility.SHOW_REQUESTED_POWER_POLICY);	
	}	

	/**
	 * Commits the panel in two passes: first every box into its SHOW_ flag on the current
	 * dcmChartUtility, then every box into the preference store under a literal key. Each box is
	 * read twice, once per pass, and nothing changes the widgets in between.
	 */
	public boolean save() throws InterruptedException {
		// Because refreshButtonsSelection reads these same flags, a later refresh shows what is
		// written here, unless the reload it triggers changes them.
		dcmChartUtility.SHOW_MAX_POWER = maxPowerButton.getSelection();
		dcmChartUtility.SHOW_AVG_POWER = avgPowerButton.getSelection();
		dcmChartUtility.SHOW_MIN_POWER = minPowerButton.getSelection();
		dcmChartUtility.SHOW_MAX_CPU_POWER = maxCpuPowerButton.getSelection();
		dcmChartUtility.SHOW_AVG_CPU_POWER = avgCpuPowerButton.getSelection();
		dcmChartUtility.SHOW_MIN_CPU_POWER = minCpuPowerButton.getSelection();
		dcmChartUtility.SHOW_MAX_MEM_POWER = maxMemPowerButton.getSelection();
		dcmChartUtility.SHOW_AVG_MEM_POWER = avgMemPowerButton.getSelection();
		dcmChartUtility.SHOW_MIN_MEM_POWER = minMemPowerButton.getSelection();
		dcmChartUtility.SHOW_MAX_AVG_POWER = maxAvgPowerButton.getSelection();
		dcmChartUtility.SHOW_TOTAL_MAX_POWER = totalMaxPowerButton.getSelection();
		dcmChartUtility.SHOW_TOTAL_AVG_POWER = totalAvgPowerButton.getSelection();
		dcmChartUtility.SHOW_TOTAL_MIN_POWER = totalMinPowerButton.getSelection();
		dcmChartUtility.SHOW_MAX_AVG_POWER_CAP = maxAvgPowerCapButton.getSelection();
		dcmChartUtility.SHOW_TOTAL_MAX_POWER_CAP = totalMaxPowerCapButton.getSelection();
		dcmChartUtility.SHOW_TOTAL_AVG_POWER_CAP = totalAvgPowerCapButton.getSelection();
		dcmChartUtility.SHOW_MAX_TEMPERATURE = maxTempButton.getSelection();
		dcmChartUtility.SHOW_AVG_TEMPERATURE = avgTempButton.getSelection();
		dcmChartUtility.SHOW_MIN_TEMPERATURE = minTempButton.getSelection();
		dcmChartUtility.SHOW_CPU_USED = cpuUsedButton.getSelection();
		dcmChartUtility.SHOW_MEM_USED = memUsedButton.getSelection();
		dcmChartUtility.SHOW_IO_USED = ioUsedButton.getSelection();
		dcmChartUtility.SHOW_ESTIMATED_CPU_USED = estimatedCpuUsedButton.getSelection();
		dcmChartUtility.SHOW_ESTIMATED_MEM_USED = estimatedMemUsedButton.getSelection();
		dcmChartUtility.SHOW_ESTIMATED_DISK_USED = estimatedDiskUsedButton.getSelection();
		dcmChartUtility.SHOW_NETWORK_USED = networkUsedButton.getSelection();
		dcmChartUtility.SHOW_INSTANTANEOUS_POWER = instantaneousPowerButton.getSelection();
		dcmChartUtility.SHOW_PDU_POWER = pduPowerButton.getSelection();
		dcmChartUtility.SHOW_OBSERVED_MAX_PDU_POWER = observedMaxPduPowerButton.getSelection();
		dcmChartUtility.SHOW_CUPS = cupsButton.getSelection();
		dcmChartUtility.SHOW_AVG_OUTLET_TEMPERATURE = avgOutletTemperatureButton.getSelection();
		dcmChartUtility.SHOW_AIRFLOW = airflowButton.getSelection();
		dcmChartUtility.SHOW_ESTIMATED_POWER = estimatedPowerButton.getSelection();
		dcmChartUtility.SHOW_MIC_POWER = micPowerButton.getSelection();
		dcmChartUtility.SHOW_CPU_UTIL = cpuUtilButton.getSelection();
		dcmChartUtility.SHOW_DISK_IO = diskIoButton.getSelection();
		// Derated is written before nameplate here, the reverse of refreshButtonsSelection; since
		// each line touches only its own flag, the order has no effect.
		dcmChartUtility.SHOW_DERATED_POWER = deratedPowerButton.getSelection();
		dcmChartUtility.SHOW_NAMEPLATE_POWER = nameplatePowerButton.getSelection();
		dcmChartUtility.SHOW_REQUESTED_POWER_POLICY = requestedPowerCapButton.getSelection();

		// Keys are plain strings that must match the keys used wherever these options are read
		// back. setValue under a misspelled key just stores a new entry, with no error, and the
		// old key keeps its previous value.
		store.setValue("showMaxPower", maxPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showAvgPower", avgPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMinPower", minPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMaxCpuPower", maxCpuPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showAvgCpuPower", avgCpuPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMinCpuPower", minCpuPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMaxMemPower", maxMemPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showAvgMemPower", avgMemPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMinMemPower", minMemPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMaxAvgPower", maxAvgPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showTotalMaxPower", totalMaxPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showTotalAvgPower", totalAvgPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showTotalMinPower", totalMinPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMaxAvgPowerCap", maxAvgPowerCapButton.getSelection());  //$NON-NLS-1$
		store.setValue("showTotalMaxPowerCap", totalMaxPowerCapButton.getSelection());  //$NON-NLS-1$
		store.setValue("showTotalAvgPowerCap", totalAvgPowerCapButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMaxTemperature", maxTempButton.getSelection());  //$NON-NLS-1$
		store.setValue("showAvgTemperature", avgTempButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMinTemperature", minTempButton.getSelection());  //$NON-NLS-1$
		store.setValue("showCpuUsed", cpuUsedButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMemUsed", memUsedButton.getSelection());  //$NON-NLS-1$
		store.setValue("showIoUsed", ioUsedButton.getSelection());  //$NON-NLS-1$
		store.setValue("showEstimatedCpuUsed", estimatedCpuUsedButton.getSelection());  //$NON-NLS-1$
		store.setValue("showEstimatedMemUsed", estimatedMemUsedButton.getSelection());  //$NON-NLS-1$
		store.setValue("showEstimatedDiskUsed", estimatedDiskUsedButton.getSelection());  //$NON-NLS-1$
		store.setValue("showNetworkUsed", networkUsedButton.getSelection());  //$NON-NLS-1$
		store.setValue("showInstantaneousPower", instantaneousPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showPduPower", pduPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showObservedMaxPduPower", observedMaxPduPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showCups", cupsButton.getSelection());  //$NON-NLS-1$
		// The key here is showOutletTemperature, without the avg part found in the field and flag
		// names; renaming it to match would leave values saved under the old key unread.
		store.setValue("showOutletTemperature", avgOutletTemperatureButton.getSelection());  //$NON-NLS-1$
		store.setValue("showAirflow", airflowButton.getSelection());  //$NON-NLS-1$
		store.setValue("showEstimatedPower", estimatedPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showMicPower", micPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showCpuUtil", cpuUtilButton.getSelection());  //$NON-NLS-1$
		store.setValue("showDiskIo", diskIoButton.getSelection());  //$NON-NLS-1$
		store.setValue("showDeratedPower", deratedPowerButton.getSelection());  //$NON-NLS-1$
		store.setValue("showNameplatePower", nameplatePowerButton.getSelection());  //$NON-NLS-1$
		// Stored as showRequestedPowerPolicy, matching the flag name rather than the
		// requestedPowerCapButton field name.
		store.setValue("showRequestedPowerPolicy", requestedPowerCapButton.getSelection());  //$NON-NLS-1$
		
		// The shown body has no failure branch, so this method always returns true; a caller that
		// checks for false will never see it from this code.
		return true;
	}


	/**
	 * Swaps the flag holder used by refreshButtonsSelection and save; later saves write to the new
	 * instance, not the one taken from getInstance.
	 */
	public void setDcmChartUtility(DcmChartUtility dcmChartUtility) {
		this.dcmChartUtility = dcmChartUtility;
		// Syncing right away makes the boxes show the new instance's flags, but it also calls
		// Application's reload and discards any unsaved checks in the panel.
		refreshButtonsSelection();
	}	

}
