/*
 * Shows the statistics, policy and event panels of one entity as three tabs in a tab folder that
 * fills this composite. The constructor creates the tabs and their panels and opens on the
 * statistics tab. setDcmCommander then passes the same commander to all three panels.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DcmEntityStatusComposite extends Composite {

    protected DcmEntityStatisticComposite dcmStatisticComposite;
    private DcmPolicyComposite dcmPolicyComposite;
    private DcmEventComposite dcmEventComposite;

    /**
     * Create the composite.
     */
    public DcmEntityStatusComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());

        CTabFolder tabFolder = new CTabFolder(this, SWT.NONE);
        // Selected tabs get a gradient from the lighter blue to the darker blue, which is reached
        // at 50 percent of the tab height.
        tabFolder.setSelectionBackground(new Color[] { new Color(this.getDisplay(), 220, 231, 251),
                new Color(this.getDisplay(), 153, 186, 243) }, new int[] { 50 });
        // Tab height in pixels.
        tabFolder.setTabHeight(22);

        CTabItem statisticTabItem = new CTabItem(tabFolder, SWT.NONE);
        statisticTabItem.setText(Application.MESSAGES.getString("DcmStatusComposite.statisticTabItem.text"));

        CTabItem policyTabItem = new CTabItem(tabFolder, SWT.NONE);
        policyTabItem.setText(Application.MESSAGES.getString("DcmStatusComposite.policyTabItem.text"));

        CTabItem eventTabItem = new CTabItem(tabFolder, SWT.NONE);
        eventTabItem.setText(Application.MESSAGES.getString("DcmStatusComposite.eventTabItem.text"));

        // Each panel is a child of the tab folder and is bound to its tab with setControl. The
        // tabs appear in the order they were created.
        dcmStatisticComposite = new DcmEntityStatisticComposite(tabFolder, SWT.NONE);
        dcmPolicyComposite = new DcmPolicyComposite(tabFolder, SWT.NONE);
        dcmEventComposite = new DcmEventComposite(tabFolder, SWT.NONE);
        statisticTabItem.setControl(dcmStatisticComposite);
        policyTabItem.setControl(dcmPolicyComposite);
        eventTabItem.setControl(dcmEventComposite);
        // Index 0 selects the statistics tab.
        tabFolder.setSelection(0);

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Forwards the one commander to all three panels, so each works against the same DcmCommander.
     */
    public void setDcmCommander(DcmCommander dcmCommander) {
        dcmStatisticComposite.setDcmCommander(dcmCommander);
        dcmPolicyComposite.setDcmCommander(dcmCommander);
        dcmEventComposite.setDcmCommander(dcmCommander);
    }

}
