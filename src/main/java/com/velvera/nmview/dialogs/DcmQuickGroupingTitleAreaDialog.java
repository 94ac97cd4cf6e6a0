/*
 * Lets the user pick a discovered multi-node and a group entity, then associates every member node
 * of that multi-node with the group. setDcmCommander loads both sides: getEntities fills the right
 * table with container-type entities, and getMultiNodeGroup queries each matching node's BMC over
 * IPMI for its TwinPro MCU node list. Each list is stored in the combo under its item text.
 * Picking a combo item shows that list in the left table, and OK or a double-click runs okPressed.
 * okPressed associates the nodes, sets an enclosure's power estimator and then reloads the combo.
 * The commander must be set after create(), because both loaders write into widgets built in
 * createDialogArea.
 */
package com.velvera.nmview.dialogs;

import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.Exception_Exception;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMITwinProCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DcmQuickGroupingTitleAreaDialog extends TitleAreaDialog {
	/**
	 * Each item text is a node ID and is also the data key for that multi-node's List<DcmNode>;
	 * the combo listener, the dummy-enclosure button and okPressed all read the list back this
	 * way.
	 */
	private Combo foundGroupCombo;
	/**
	 * Column headers shared by both tables; the column loops index tableColumnsWidth with the same
	 * index, so both arrays must keep equal length.
	 */
	private final String[] tableColumns = {
			Application.MESSAGES
					.getString("DcmQuickGroupingTitleAreaDialog.tableColumn.id"),
			Application.MESSAGES
					.getString("DcmQuickGroupingTitleAreaDialog.tableColumn.name"),
			Application.MESSAGES
					.getString("DcmQuickGroupingTitleAreaDialog.tableColumn.type") };
	private final int[] tableColumnsWidth = { 60, 150,150 };
	private Table foundGroupTable;
	private Table groupTable;
	private DcmCommander dcmCommander;
	/**
	 * Set to true only after an association in okPressed completes, and never reset, so
	 * isAssociate reports whether any association happened while the dialog was open.
	 */
	private boolean associate=false;

	public DcmQuickGroupingTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, OK,Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.addButton.text"),true);
		createButton(parent, CANCEL,Application.MESSAGES.getString("common.cancel"),false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Replaces the GridLayout set two lines up, so the scrolled composite fills the whole
		// container.
		container.setLayout(new FillLayout());
		
		// Wraps a three-column child (found nodes, arrow, groups); its minimum size is computed at
		// the end, once all content exists.
		ScrolledComposite sc=new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL); 
		Composite child=new Composite(sc, SWT.NONE); 
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 3;
	    child.setLayout( gridLayout );
		
	    Composite left=new Composite(child, SWT.NONE); 
		left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		left.setLayout(new GridLayout());
		
		Label multinode = new Label(left, SWT.NONE);
		multinode.setText("Found multi-node");
		
		Composite multinodeComposite=new Composite(left, SWT.NONE); 
		multinodeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    GridLayout mGgridLayout = new GridLayout();
	    mGgridLayout.numColumns = 2;
	    multinodeComposite.setLayout( mGgridLayout );
	    
		Label multinodeLabel = new Label(multinodeComposite, SWT.NONE);
		multinodeLabel.setText("Node ID:");

		foundGroupCombo = new Combo(multinodeComposite, SWT.READ_ONLY);
		foundGroupCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		foundGroupCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unchecked")
				List<DcmNode> dcmNodes=(List<DcmNode>) foundGroupCombo.getData(foundGroupCombo.getText());
				
				if(dcmNodes==null)
				{
					return;
				}

				// Removes the previous multi-node's rows before the refill.
				foundGroupTable.setItemCount(0);
				int i=0;
				for (DcmNode dcmNode : dcmNodes) {
					TableItem tableItem=new TableItem(foundGroupTable,i++);
					// Placeholder nodes built for unmatched IPs carry id -1, so their ID cell is
					// left blank.
					if(dcmNode.getId()>0)
						tableItem.setText(0, String.valueOf(dcmNode.getId()));
					else
						tableItem.setText(0, "");
					tableItem.setText(1, dcmNode.getName());
					// The node type is used as an ordinal into EntityType.values().
					tableItem.setText(2, EntityType.values()[dcmNode.getType()].value());
				}
				DcmServerView.sortTable(foundGroupTable);
			}
		});
		
		foundGroupTable=new Table(left, SWT.BORDER|SWT.FULL_SELECTION);
		// Double-clicking a row is the same as pressing the Add button.
		foundGroupTable.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		foundGroupTable.setLinesVisible(true);
		foundGroupTable.setHeaderVisible(true);
		foundGroupTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(foundGroupTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection,DcmServerView.getSortListener(foundGroupTable));
		}

		foundGroupTable.setSortColumn(foundGroupTable.getColumn(1));
		foundGroupTable.setSortDirection(SWT.UP);
		
		
		//middle
		Composite middle=new Composite(child, SWT.NONE); 
		middle.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false));
		middle.setLayout(new GridLayout());
		
		Label arrow = new Label(middle, SWT.NONE);
		arrow.setText("->");
		
		//groups
		Composite right=new Composite(child, SWT.NONE); 
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		right.setLayout(new GridLayout());
		
		Label groupsLabel = new Label(right, SWT.NONE);
		groupsLabel.setText("Groups");
		
		groupTable=new Table(right, SWT.BORDER|SWT.FULL_SELECTION);
		groupTable.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		groupTable.setLinesVisible(true);
		groupTable.setHeaderVisible(true);
		groupTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(groupTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			tableColumn.addListener(SWT.Selection,DcmServerView.getSortListener(groupTable));
		}

		groupTable.setSortColumn(groupTable.getColumn(1));
		groupTable.setSortDirection(SWT.UP);
		
		// Opens the group dialog; only on OK is the hierarchy refreshed and the group table
		// reloaded.
		Button addGroupButton=new Button(right, SWT.NONE);
		addGroupButton.setText(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.addGroupButton.text"));
		addGroupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final DcmGroupTitleAreaDialog dcmGroupTitleAreaDialog = new DcmGroupTitleAreaDialog(getShell());
				dcmGroupTitleAreaDialog.create();
				dcmGroupTitleAreaDialog.setDcmCommander(dcmCommander);
				if (dcmGroupTitleAreaDialog.open() == Window.OK) {
					Application.refreshDcmHierarchy(dcmCommander);
					getEntities();
				}
			}
		});
		
		// Needs a selected multi-node; its first member's ID becomes the power estimator node,
		// e.g. members [12, 13] give 12.
		Button addDummyEnlosureButton=new Button(right, SWT.NONE);
		addDummyEnlosureButton.setText(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.addDummyEnclosureButton.text"));
		addDummyEnlosureButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unchecked")
				List<DcmNode> dcmNodes=(List<DcmNode>) foundGroupCombo.getData(foundGroupCombo.getText());
				
				if(dcmNodes==null)
				{
					Application.messageDialog(5, Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.warning.noMultiNodeSelectForPwrEstimator"), null);
					return ;
				}
				
				final DcmNodeTitleAreaDialog dcmNodeTitleAreaDialog = new DcmNodeTitleAreaDialog(getShell());
				dcmNodeTitleAreaDialog.create();
				dcmNodeTitleAreaDialog.setDcmCommander(dcmCommander);
				
				dcmNodeTitleAreaDialog.changeTypeConnector("ENCLOSURE","Dummy Enclosure");
				dcmNodeTitleAreaDialog.setpowerEstimatorNodeId((int)dcmNodes.get(0).getId());
				
				if (dcmNodeTitleAreaDialog.open() == Window.OK) {
					Application.refreshDcmHierarchy(dcmCommander);
					getEntities();
				}
			}
		});
		
		parent.getShell().setText(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.text"));
		setTitle(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.title"));
		setMessage(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.message"));
		Label barSeparator=new Label(area,SWT.HORIZONTAL	| SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		sc.setContent(child); 
		// Computed after all widgets are added, so scrollbars appear once the dialog is smaller
		// than the content.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		return area;
	}

	/**
	 * The initializer block reads the model's entities on the calling thread when the runnable is
	 * built. run then rebuilds the table through syncExec, because widgets may only be touched on
	 * the display thread.
	 */
	private void getEntities(){
		Application.progressHandleException(new IRunnableWithProgress() {
			List<INode> entities;
			{
	        	DcmModel dcmModel= (DcmModel) dcmCommander.getDcmView().getModel();
	        	entities=dcmModel.getEntities();
			}
			
		public void run(final IProgressMonitor progress) throws InvocationTargetException,InterruptedException {
			progress.beginTask(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.progressMonitor.getEntities"),IProgressMonitor.UNKNOWN);
			
			if(entities==null){
				return;
			}

	        Display.getDefault().syncExec(new Runnable(){
				public void run() {
					String selectedItemText="";
					
					// TableItem.getText() returns column 0, the ID, so the previous selection is
					// restored by ID after the rebuild.
					if(groupTable.getSelectionCount()!=0)
						selectedItemText=groupTable.getSelection()[0].getText();
					groupTable.setItemCount(0);
					
					// With no entities, the table stays empty and an information dialog is shown.
					if(entities.size()==0){
						Application.messageDialog(3,Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.confirm.entityNotExist"), null);
						return;
					}

					for (int i = 0; i < entities.size(); i++) {
						INode entity = entities.get(i);
						
						int entityId = (int) entity.getId();
						String entityType = "";
						String entityName=entity.getName();
						// Only entities with a positive ID and one of the six container types are
						// listed; every other entity is skipped.
						if (entityId > 0) 
						{
							entityType =  EntityType.values()[entity.getType()].value();
							if (EntityType.ENCLOSURE.value().equals(entityType)
									|| EntityType.RACK.value().equals(entityType)
									|| EntityType.ROW.value().equals(entityType)
									|| EntityType.ROOM.value().equals(entityType)
									|| EntityType.DATACENTER.value().equals(entityType)
									|| EntityType.LOGICAL_GROUP.value().equals(entityType)) 
							{
								TableItem tableItem = new TableItem(groupTable,	i);
								tableItem.setText(0, String.valueOf(entityId));
								tableItem.setText(1, entityName);
								tableItem.setText(2, entityType);
								
								if (tableItem.getText().equals(selectedItemText)) {
									groupTable.setSelection(tableItem);
								}
							}
						}
					}
					
					DcmServerView.sortTable(groupTable);
					
				}
	        });
	        
	        progress.subTask(Application.MESSAGES.getString("common.finished"));
			progress.done();
		}
		});
	}

	protected Point getInitialSize() {
		return new Point(1000, 461);
	}
	
	/**
	 * Collects the IDs of the root's entities and fetches them; on Exception_Exception it reports
	 * the error and returns before the widgets are touched.
	 */
	private void getMultiNodeGroup(){
		Application.progressHandleException(new IRunnableWithProgress() {
			List<INode> entities;
		public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
			progress.beginTask(Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.progressMonitor.getMultiNodeGroup"),IProgressMonitor.UNKNOWN);
		
			DcmModel dcmModel= (DcmModel) dcmCommander.getDcmView().getModel();
			List<Integer> ids=new ArrayList<>();
			for (Long id : dcmModel.getEntitiesOfRoot()) {
				ids.add(id.intValue());
			}
			
			try{
				entities=dcmModel.getEntities(ids);
			}catch(Exception_Exception e){
				Application.handleException(null, e);
				return;
			}
			
			if(entities==null){
				return;
			}
			
	        Display.getDefault().syncExec(new Runnable(){
				public void run() {
			
			// Clears the combo and the left table first, so stale entries go even when no node
			// yields a list.
			foundGroupCombo.removeAll();
			foundGroupTable.setItemCount(0);
			IPMITwinProCommand.TwinProMCU twinProMCU=null;
			
			for (INode node : entities) {
				if(node instanceof DcmNode){
					DcmNode dcmNode=(DcmNode) node;
					// Only nodes with this connector name are probed, using a session built from
					// the node's BMC address and credentials.
					if(dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.smcNMPlugin")){
						IPMIInterfaceConfig config = new IPMIInterfaceConfig();
						config.setIp(dcmNode.getBmcAddress());
						config.setUserName(dcmNode.getBmcUser());
						config.setPassword(dcmNode.getBmcPassword());
						config.setPrivilege((byte)0x04);
						ISessionController sessionController=IPMIVersion.getSessionController(config);
						
						if(sessionController!=null){
							IPMIInterface rmcp=sessionController.startup(config);
							
							if(rmcp!=null){
								IPMITwinProCommand ipmiTwinProCommand=new IPMITwinProCommand(null);
								ipmiTwinProCommand.setIPMIInterface(rmcp);
								
								try {
									twinProMCU=ipmiTwinProCommand.getTwinProMCU();
									
									List<DcmNode> dcmNodes=new ArrayList<>();
									// For each slot the MCU reports, the slot IP is matched to an
									// entity with the same connector and BMC address. An unmatched
									// IP gets a placeholder node with id -1, named after the IP.
									// For example, 4 slots with 3 matches give 3 real nodes plus 1
									// placeholder.
									for (byte i = 0;i<twinProMCU.nodeSize; i++) {
										
										boolean found=false;
										String ip=twinProMCU.displayIP(i);
										
										for (INode aNode : entities) {
											if(aNode instanceof DcmNode){
												DcmNode aDcmNode=(DcmNode) aNode;
												if(aDcmNode.getConnectorUName().equals("com.intel.dcm.plugin.smcNMPlugin")){
													if(aDcmNode.getBmcAddress().equals(ip)){
														dcmNodes.add(aDcmNode);
														found=true;
														break;
													}
												}
											}
										}
										
										if(!found){
											DcmNode tempNode=new DcmNode();
											tempNode.setId(-1L);
											tempNode.setName(ip);
											tempNode.setBmcAddress(ip);
											dcmNodes.add(tempNode);
										}
										
									}
									
									if(dcmNodes.size()>0){
										// The key and the visible text are the ID of the node that
										// was probed.
										foundGroupCombo.setData(Long.toString(dcmNode.getId()), dcmNodes);
										foundGroupCombo.add(Long.toString(dcmNode.getId()));
									}
								} catch (Exception e) {
									// A failure on one node is reported, and the loop goes on with
									// the next entity.
									Application.handleException(null, e);
								}
							}
						}
					}
				}
			}
				}
			});
			
			progress.subTask(Application.MESSAGES.getString("common.finished"));
			progress.done();
		}
		});
	}

	public boolean isAssociate() {
		return associate;
	}
	
	/**
	 * Never calls super.okPressed, so the dialog stays open after an association. Checks run in
	 * order: a multi-node is selected, a group is selected, and every member has a real ID.
	 */
	@Override
	protected void okPressed() {
		
		@SuppressWarnings("unchecked")
		List<DcmNode> dcmNodes=(List<DcmNode>) foundGroupCombo.getData(foundGroupCombo.getText());

		if(dcmNodes==null)
		{
			Application.messageDialog(5, Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.warning.noMultiNodeSelect"), null);
			return ;
		}
		
		TableItem[] selectionEntity=groupTable.getSelection();
		if(selectionEntity.length==0){
			Application.messageDialog(5, Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.warning.noGroupSelect"), null);
			return ;
		}
		
		for (DcmNode multiNode : dcmNodes) {
			if(multiNode.getId()<1){
				Application.messageDialog(5, Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.warning.multiNodeNotInRoot"), null);
				return ;
			}
		}
		
		// The group ID is parsed from column 0 of the first selected row.
		int groupId=Integer.valueOf(selectionEntity[0].getText(0));

		try {
			// Points the commander's wait object at this dialog's shell, with no progress monitor,
			// before the commands run.
			NMViewWaitDcm nMViewWaitDcm=((NMViewWaitDcm)dcmCommander.getGuiWaitDcm());
			nMViewWaitDcm.setControl(getShell());
			nMViewWaitDcm.setProgress(null);
			
			for (DcmNode multiNode : dcmNodes) {
				// Issues one association call per member node.
				dcmCommander.associateEntity(groupId, (int)multiNode.getId(),false);
			}
			
			DcmModel dcmModel= (DcmModel) dcmCommander.getDcmView().getModel();
			List<INode> entities=dcmModel.getEntities();
			
			// If the group is an enclosure, its estimator becomes "PSUEstimator:" plus the first
			// member's ID, e.g. 12 gives "PSUEstimator:12". Capabilities and status are nulled
			// before the update.
			for (INode entity : entities) {
				if(entity.getId()==groupId && entity instanceof DcmEnclosure){
					DcmEnclosure dcmEnclosure=(DcmEnclosure) entity;
					dcmEnclosure.setPwrEstimator("PSUEstimator:"+dcmNodes.get(0).getId());
					dcmEnclosure.setCapabilities(null);
					dcmEnclosure.setEnclosureStatus(null);
					dcmCommander.updateEntity(dcmEnclosure,false,false);
				}
					
			}
		
			Application.refreshDcmHierarchy(dcmCommander);
			associate=true;
			
			// Reloads the combo, which also clears the current selection and the left table.
			getMultiNodeGroup();
			
			Application.messageDialog(3, Application.MESSAGES.getString("DcmQuickGroupingTitleAreaDialog.information.associated"), null);
		} catch (InterruptedException e) {
			Application.handleException(null, e);
		}
	}

	/**
	 * Triggers both loaders, so it must be called after create() has built the widgets.
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
		getEntities();
		getMultiNodeGroup();
	}

}
