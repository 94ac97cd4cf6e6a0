/*
 * Shows a scrollable panel whose only control is a right-aligned close button, and it also
 * registers as an Observer. Pressing close disposes the panel and then asks the DcmComponent set
 * through setDcmComponent to refresh its layout, so that setter must be called before the button
 * can be used. setDcmCommander and update have empty bodies, and setSpmWeb only stores its value
 * in a protected field.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.dcm.DcmComponent;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DcmComponentComposite extends Composite implements Observer{
    private DcmComponent dcmComponent;
    /**
     * Protected, so subclasses can read the value stored by setSpmWeb.
     */
    protected SpmWeb spmWeb;

    public DcmComponentComposite(Composite parent, int style){
        super(parent, style);
        setLayout(new FillLayout());
        final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        final Composite child = new Composite(sc, SWT.NONE);
        child.setLayout(new GridLayout(1, false));
        Button closeButton = new Button(child, SWT.PUSH);
        closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        closeButton.setText(Application.MESSAGES.getString("DcmComponentComposite.closeButton.text"));
        closeButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The panel is disposed first, so it is already gone when the layout refresh runs.
                // If setDcmComponent was never called, the next line throws NullPointerException
                // after the disposal.
                DcmComponentComposite.this.dispose();
                dcmComponent.refreshLayout();
            }
        });
        sc.setContent(child);
        // The minimum size comes from the button's preferred size, so scrollbars appear only when
        // the panel is smaller than that.
        sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);

    }

    public void setDcmCommander(DcmCommander dcmCommander) {
        
    }

    public void setDcmComponent(DcmComponent dcmComponent) {
        this.dcmComponent = dcmComponent; 
    }

    public void setSpmWeb(SpmWeb spmWeb) {
        this.spmWeb = spmWeb;
    }

    @Override
    public void update(Observable o, Object arg) {
        
    }

    

}
