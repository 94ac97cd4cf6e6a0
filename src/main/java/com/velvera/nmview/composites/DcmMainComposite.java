/*
 * Builds the main tabbed view. The diagnose tab appears only in debug mode, followed by monitor,
 * policy, event, log and SPM web service tabs, each hosting its own composite. setDcmCommander and
 * setSpmWeb pass the shared objects on to the child composites. A tab selection listener keeps the
 * hierarchy tree's actions enabled only while the monitor tab is shown, and the two getters reach
 * through the monitor composite's fields.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DcmMainComposite 
	extends Composite 
{
	/**
	 * Created only in debug mode and otherwise null; setDcmCommander touches it only under the
	 * same isDebug check.
	 */
	private DcmDiagnoseComposite		dcmDiagnoseComposite;
	private DcmMonitorRootComposite		dcmMonitorRootComposite;
	private DcmPolicyComposite			dcmPolicyComposite;
	private DcmEventComposite			dcmEventComposite;
	private DcmLogComposite				dcmLogComposite;
	private SpmWebServiceComposite		spmWebServiceComposite;

	public DcmMainComposite(Composite parent, int style) 
	{
		super(parent, style);
		final CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.MULTI);
		tabFolder.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		tabFolder.setTabHeight(20);
		// Vertical gradient background for the selected tab
		tabFolder.setSelectionBackground(new Color[] {	new Color(Display.getDefault(), 220, 231, 251),
														new Color(Display.getDefault(), 153, 186, 243) }, 
														new int[] { 75 }, 
														true);
		// Created first, so in debug mode it takes index 0 and shifts every later tab by one.
		if(Application.isDebug()) 
		{
			CTabItem DiagnoseTabItem = new CTabItem(tabFolder, SWT.NONE);
			DiagnoseTabItem.setText(Application.MESSAGES.getString("DcmMainComposite.diagnoseTabItem.text")); //$NON-NLS-1$
			DiagnoseTabItem.setControl(dcmDiagnoseComposite = new DcmDiagnoseComposite(tabFolder, SWT.NONE));			
		}

		final CTabItem monitorTabItem = new CTabItem(tabFolder, SWT.NONE);
		monitorTabItem.setText(Application.MESSAGES.getString("DcmMainComposite.monitorTabItem.text")); //$NON-NLS-1$
		monitorTabItem.setControl(dcmMonitorRootComposite = new DcmMonitorRootComposite(tabFolder, SWT.NONE));
		
		{
			CTabItem policyTabItem = new CTabItem(tabFolder, SWT.NONE);
			policyTabItem.setText(Application.MESSAGES.getString("DcmMainComposite.policyTabItem.text")); //$NON-NLS-1$
			{
				dcmPolicyComposite = new DcmPolicyComposite(tabFolder, SWT.NONE);
				policyTabItem.setControl(dcmPolicyComposite);
			}
		}
		
		{
			CTabItem eventTabItem = new CTabItem(tabFolder, SWT.NONE);
			eventTabItem.setText(Application.MESSAGES.getString("DcmMainComposite.eventTabItem.text")); //$NON-NLS-1$
			{
				dcmEventComposite = new DcmEventComposite(tabFolder, SWT.NONE);
				eventTabItem.setControl(dcmEventComposite);
			}
		}
		{
			CTabItem logTabItem = new CTabItem(tabFolder, SWT.NONE);
			logTabItem.setText(Application.MESSAGES.getString("DcmMainComposite.logTabItem.text")); //$NON-NLS-1$
			{
				dcmLogComposite = new DcmLogComposite(tabFolder, SWT.NONE);
				logTabItem.setControl(dcmLogComposite);
			}
		}

		{
			CTabItem spmWebServiceTabItem = new CTabItem(tabFolder, SWT.NONE);
			spmWebServiceTabItem.setText(Application.MESSAGES.getString("DcmMainComposite.spmWebServiceTabItem.text")); //$NON-NLS-1$
			{
				spmWebServiceComposite = new SpmWebServiceComposite(tabFolder, SWT.NONE);
				spmWebServiceTabItem.setControl(spmWebServiceComposite);
			}
		}
		
		// Switching to the monitor tab recomputes the tree's action states from the first selected
		// tree node. Any other tab disables all nine hierarchy actions, so they cannot be used
		// while the tree is out of view.
		tabFolder.addSelectionListener(new SelectionAdapter() 
										{
											public void widgetSelected(SelectionEvent event) 
											{
												CTabItem tabItem = (CTabItem)event.item;
												final DcmEntityTreeComposite treeComposite = getDcmServerTreeComposite();
												if(tabItem.equals(monitorTabItem))
												{
													IStructuredSelection structuredSelection = (IStructuredSelection)treeComposite.getTreeViewer().getSelection();
													INode node = (INode)structuredSelection.getFirstElement();
													treeComposite.helpChangeActionStatus(node);
												}
												else
												{
													treeComposite.getNewGroupAction().setEnabled(false);
													treeComposite.getNewNodeAction().setEnabled(false);
													treeComposite.getRemoveEntityAction().setEnabled(false);
													treeComposite.getUpdateEntityAction().setEnabled(false);
													treeComposite.getRefreshAction().setEnabled(false);
													treeComposite.getFindEntityAction().setEnabled(false);
													treeComposite.getNetworkDiscoveryAction().setEnabled(false);
													treeComposite.getImportHierarchyAction().setEnabled(false);
													treeComposite.getExportHierarchyAction().setEnabled(false);
												}
											}
										});		
		// Index 1 in debug mode and 0 otherwise both select the monitor tab, because the diagnose
		// tab shifts the indices by one.
		if(Application.isDebug())
		{
			tabFolder.setSelection(1);
		}
		else
		{
			tabFolder.setSelection(0);
		}
	}
	
	@Override
	protected void checkSubclass()
	{
	}
	
	public DcmEntityStatisticComposite getDcmEntityStatisticComposite()
	{
		// Walks package-visible fields down through the monitor composites; the result depends on
		// that nesting staying as built in their constructors.
		return dcmMonitorRootComposite.dcmMonitorComposite.dcmEntityStatusComposite.dcmStatisticComposite;
	}
	
	public DcmEntityTreeComposite getDcmServerTreeComposite()
	{
		return dcmMonitorRootComposite.dcmMonitorComposite.dcmEntityTreeComposite;
	}

	public void setDcmCommander(DcmCommander dcmCommander)
	{
		if(Application.isDebug()) 
		{
			dcmDiagnoseComposite.setDcmCommander(dcmCommander);
		}
		// Each child composite receives the same commander instance.
		dcmMonitorRootComposite.setDcmCommander(dcmCommander);
		dcmPolicyComposite.setDcmCommander(dcmCommander);
		dcmEventComposite.setDcmCommander(dcmCommander);
		dcmLogComposite.setDcmCommander(dcmCommander);
		spmWebServiceComposite.setDcmCommander(dcmCommander);
		// After the hand-off, the policy and event composites are removed as observers of the
		// commander's view, so notifications from that view no longer reach them.
		dcmCommander.getDcmView().deleteObserver(dcmPolicyComposite);
		dcmCommander.getDcmView().deleteObserver(dcmEventComposite);
	}
	
	public void setSpmWeb(SpmWeb spmWeb)
	{
		spmWebServiceComposite.setSpmWeb(spmWeb);
		dcmMonitorRootComposite.setSpmWeb(spmWeb);
	}
}
