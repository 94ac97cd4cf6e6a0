/*
 * Shows IPMI data for a server in a workbench view with five tabs: information, device status,
 * sensors, health event log and maintenance event log. Each tab is backed by its own composite.
 * createPartControl builds the tabs, and the selection listener tells a composite to fetch its
 * data only when its tab is picked. setIPMI and setServer pass their objects on to the composites.
 * The save hooks are used on close to log the IPMI session out, not to save anything.
 */
package com.velvera.nmview.views;

import com.velvera.ipmi.composites.IPMIDeviceComposite;
import com.velvera.ipmi.composites.IPMIHealthEventLogComposite;
import com.velvera.ipmi.composites.IPMIInformationComposite;
import com.velvera.ipmi.composites.IPMIMaintenanceEventLogComposite;
import com.velvera.ipmi.composites.IPMISensorsComposite;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;
import com.velvera.nmview.icon.providers.IconProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.part.ViewPart;

/**
 * The Class IPMIView.
 */
public class IPMIView extends ViewPart implements ISaveablePart2 {
	
	/** The id. */
	public static final String ID ="com.velvera.nmview.IPMIView";
		
	/** The Constant TITLE_IMAGE. */
	private static final Image TITLE_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("IPMIView.titleImgae")).createImage();
	
	/** The ipmi informatio composite. */
	private IPMIInformationComposite ipmiInformationComposite;
	
	/** The ipmi device composite. */
	private IPMIDeviceComposite ipmiDeviceComposite;
	
	/** The ipmi health event log composite. */
	private IPMIHealthEventLogComposite ipmiHealthEventLogComposite;
	
	/** The ipmi sensors composite. */
	private IPMISensorsComposite ipmiSensorsComposite;

	/** The ipmi maintenance event log composite. */
	private IPMIMaintenanceEventLogComposite ipmiMaintenanceEventLogComposite;
	
	/**
	 * Kept only so that preDispose can log it out. It stays null until setIPMI is called.
	 */
	private IPMI ipmi;
	
	/**
	 * Starts as false and is set to true by isSaveOnCloseNeeded, after which isDirty reports the
	 * view as dirty.
	 */
	private boolean dirty = false;

	/**
	 * Instantiates a new IPMI view.
	 */
	public IPMIView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		this.setTitleImage(TITLE_IMAGE);		

		CTabFolder tabFolder= new CTabFolder(parent, SWT.FLAT | SWT.MULTI);
		tabFolder.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		tabFolder.setTabHeight(20);
		// The selected tab gets a vertical gradient between the two colors, with the change at 75
		// percent of the tab height.
		tabFolder.setSelectionBackground(new Color[] {new Color(Display.getDefault(), 220, 231, 251), new Color(Display.getDefault(), 153, 186, 243)}, new int[]{75}, true);
		
		final CTabItem informationTabItem = new CTabItem(tabFolder, SWT.NONE);
		informationTabItem.setText(MessageManager.getString("IPMIView.informationTab"));
		ipmiInformationComposite = new IPMIInformationComposite(tabFolder, SWT.NONE);
		informationTabItem.setControl(ipmiInformationComposite);
		
		final CTabItem deviceTabItem = new CTabItem(tabFolder, SWT.NONE);
		deviceTabItem.setText(MessageManager.getString("IPMIView.deviceTab"));
		ipmiDeviceComposite = new IPMIDeviceComposite(tabFolder, SWT.NONE);
		deviceTabItem.setControl(ipmiDeviceComposite);
		
		final CTabItem sensorsTabItem = new CTabItem(tabFolder, SWT.NONE);
		sensorsTabItem.setText(MessageManager.getString("IPMIView.sensorsTab"));
		ipmiSensorsComposite = new IPMISensorsComposite(tabFolder, SWT.NONE);
		sensorsTabItem.setControl(ipmiSensorsComposite);
		
		final CTabItem healthEventTabItem = new CTabItem(tabFolder, SWT.NONE);
		healthEventTabItem.setText(MessageManager.getString("IPMIView.healthEventTab"));
		ipmiHealthEventLogComposite = new IPMIHealthEventLogComposite(tabFolder, SWT.NONE);
		healthEventTabItem.setControl(ipmiHealthEventLogComposite);
		
		final CTabItem maintenanceEventTabItem = new CTabItem(tabFolder, SWT.NONE);
		maintenanceEventTabItem.setText(MessageManager.getString("IPMIView.maintenanceEventTab"));
		ipmiMaintenanceEventLogComposite = new IPMIMaintenanceEventLogComposite(tabFolder, SWT.NONE);
		maintenanceEventTabItem.setControl(ipmiMaintenanceEventLogComposite);
		
		// The information tab starts selected. A programmatic selection does not fire the listener
		// below, so no tab fetches data at this point.
		tabFolder.setSelection(0);
		
		// Add change listener
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CTabItem selectedItem = (CTabItem) e.item;
				// Tabs are matched against the final CTabItem references captured above. Picking
				// the information tab matches no branch, so that composite is never refreshed from
				// here.
				if (selectedItem.equals(healthEventTabItem)) {
					ipmiHealthEventLogComposite.getEvents();
				} else if (selectedItem.equals(deviceTabItem)) {
					ipmiDeviceComposite.getDeviceStatuses();
				} else if (selectedItem.equals(sensorsTabItem)) {
					ipmiSensorsComposite.getSensors();
				} else if (selectedItem.equals(maintenanceEventTabItem)) {
					ipmiMaintenanceEventLogComposite.getEvents();
				}
			}
		});
	}

	@Override
	public void setFocus() {
		
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		
	}

	@Override
	public void doSaveAs() {
		
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// Marks the view dirty and returns true, so on close the workbench treats it as needing a
		// save and calls promptToSaveOnClose.
		dirty = true;
		
		return true;
	}

	@Override
	public int promptToSaveOnClose() {
		// Closing logs the IPMI session out first. Returning YES answers for the user, so no save
		// prompt is shown.
		preDispose();
		
		return ISaveablePart2.YES;
	}
	
	@Override
	public boolean isDirty() {
		return dirty;
	}

	public void setTitleName(String titleName) {
		this.setPartName(titleName);
	}
	
	/**
	 * Sets the IPMI.
	 *
	 * @param ipmi the new IPMI
	 */
	public void setIPMI(IPMI ipmi) {
		// Must run after createPartControl, because every composite field below is assigned there
		// and is null before it.
		this.ipmi = ipmi;
		
		ipmiInformationComposite.setIPMI(ipmi);
		ipmiDeviceComposite.setIPMI(ipmi);
		ipmiHealthEventLogComposite.setIPMI(ipmi);
		ipmiSensorsComposite.setIPMI(ipmi);
		ipmiMaintenanceEventLogComposite.setIPMI(ipmi);
	}
	
	/**
	 * Sets the server.
	 *
	 * @param server the new server
	 */
	public void setServer(Server server) {
		// Only the information tab receives the server. The other composites work from the IPMI
		// passed through setIPMI.
		ipmiInformationComposite.setServer(server);
	}

	/**
	 * Pre dispose.
	 */
	public void preDispose() {		
		// ipmi is null when setIPMI was never called, and in that case there is no session to end.
		if(ipmi != null) {
			ipmi.logout();
		}
	}
}
