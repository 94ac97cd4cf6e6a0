/*
 * Wraps a single power/thermal chart in a one-tab folder and forwards configuration to it.
 * setChartSetting and setDcmCommander pass their argument straight to the chart composite built in
 * the constructor. setSpmWeb has an empty body, so the value it receives is not kept.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.setting.ChartSetting;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DcmChartSwitchComposite extends Composite{

    /**
     * Created in the constructor and never reassigned, so the setters can forward to it without a
     * null check.
     */
    private DcmPowerThermalChartComposite dcmPowerThermalChartComposite;
    public DcmChartSwitchComposite(Composite parent, int style){
        super(parent, style);
        setLayout(new FillLayout());
        
        CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.MULTI);
        tabFolder.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        tabFolder.setTabHeight(20);
        // A vertical gradient for the selected tab that goes from the lighter color to the darker
        // one, reaching it at 75 percent of the tab height.
        tabFolder.setSelectionBackground(new Color[]{
            new Color(Display.getDefault(), 220, 231, 251),
            new Color(Display.getDefault(), 153, 186, 243)}, new int[]{75}, true);
        
        CTabItem chartTabItem = new CTabItem(tabFolder, SWT.NONE);
        chartTabItem.setText(Application.MESSAGES.getString("DcmChartSwitchComposite.chartTabItem.text"));
        dcmPowerThermalChartComposite = new DcmPowerThermalChartComposite(tabFolder, SWT.NONE) ;
        chartTabItem.setControl(dcmPowerThermalChartComposite);
 
        // Selects the only tab, so the chart is visible from the start.
        tabFolder.setSelection(0);
    }
    
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    public void setChartSetting(ChartSetting chartSetting) {
        dcmPowerThermalChartComposite.setChartSetting(chartSetting);
    }

    public void setSpmWeb(SpmWeb spmWeb) {
        
    }

    public void setDcmCommander(DcmCommander dcmCommander) {
        dcmPowerThermalChartComposite.setDcmCommander(dcmCommander);
        
    }

}
