/*
 * Shows the last query's statistics from the application's buffer data as a sortable four-column
 * table inside a workbench view. The nested singleton builds the rows. By default there are four
 * rows with min, avg and max values. When the show-all check action is on, further single-value
 * rows are added after them. createPartControl builds the viewer, the actions, the menus and the
 * action bars, and update reloads the rows in the same way the show-all action does. Clicking a
 * column header sorts through one shared comparator. A non-empty selection enables an action that,
 * like a double-click, opens a chart view and passes it the selected row's name.
 */
package com.velvera.nmview.g2.views;

import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmQueryDataViewerComparator;
import com.velvera.nmview.g2.views.data.QueryDataMinAvgMax;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.setting.ChartSetting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * <p>Shows the result of applying each querying method (min, avg and max) on a chart's data.
 * <p>The structure is as follows:
 * <ul>
 *      <li><tt>ModelProvider</tt>: provides this view with the table's rows (each one
 *      reflects the result of applying a query on the filtered data of a selected chart)</li>
 *      <li><tt>DcmQueryDataViewerComparator</tt>: used to sort the table's rows</li>
 *      <li><tt>DCMQueryData</tt>: provided by {@link Application#getDcmBufferData()}</li>
 *      <li><tt>QueryDataMinAvgMax</tt></li>
 * </ul>
 */

public class DcmQueryDataView extends ViewPart {

    public static final String ID = "com.velvera.nmview.views.DcmQueryDataView"; //$NON-NLS-1$

    /**
     * Singleton row source. Both builders store their result in the shared field and return it.
     * Each call starts from a new list, so the list previously given to the viewer is replaced
     * rather than changed.
     */
    enum ModelProvider {
        INSTANCE;

        private List<QueryDataMinAvgMax> queryDataMinAvgMaxList;

		/**
		 * Returns null when no entity is selected or there is no last query data;
		 * ArrayContentProvider then shows an empty table. Otherwise it takes the four min/avg/max
		 * rows and appends 25 single-value rows, 29 in all. Each appended row has min, avg and max
		 * set to -1 and carries its reading in the fifth argument.
		 */
		public List<QueryDataMinAvgMax> getAllQueryDataList() {
			ChartSetting chartSetting = Application.getDcmBufferData().getChartSetting();
			
			if(chartSetting.getSelectedEntity()==null){return null;}
			
			DcmQueryData dcmQueryData = Application.getDcmBufferData().getDcmLastQueryData();
			
			if(dcmQueryData ==null ){return null;}
			
			queryDataMinAvgMaxList = getQueryDataMinAvgMaxList();			
			chartSetting.getTemparetureUnitsIndex();
			
			// Example: a maximum average power of 250 gives a row whose Max and Min cells are
			// blank and whose Avg/Value cell shows 250 followed by the watt unit in blue, because
			// avg is -1.
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.MAX_AVG_POWER, -1, -1, -1, dcmQueryData.getMaxAvgPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.MIN_AVG_POWER, -1, -1, -1, dcmQueryData.getMinAvgPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.MAX_AVG_POWER_CAP, -1, -1, -1, dcmQueryData.getMaxAvgPowerCap(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.MAX_POWER, -1, -1, -1, dcmQueryData.getMaxPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.AVG_POWER, -1, -1, -1, dcmQueryData.getAvgPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.MIN_POWER, -1, -1, -1, dcmQueryData.getMinPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.TOTAL_MAX_POWER_CAP, -1, -1, -1, dcmQueryData.getTotalMaxPowerCap(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.TOTAL_AVG_POWER_CAP, -1, -1, -1, dcmQueryData.getTotalAvgPowerCap(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.CPU_USED, -1, -1, -1, dcmQueryData.getCpuUsed(), DcmChartUtility.PERCENTAGE_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.MEM_USED, -1, -1, -1, dcmQueryData.getMemoryUsed(), DcmChartUtility.PERCENTAGE_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.IO_USED, -1, -1, -1, dcmQueryData.getIoUsed(), DcmChartUtility.PERCENTAGE_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.ESTIMATED_CPU_USED, -1, -1, -1, dcmQueryData.getEstimatedCpuUsed(), DcmChartUtility.PERCENTAGE_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.ESTIMATED_MEM_USED, -1, -1, -1, dcmQueryData.getEstimatedMemoryUsed(), DcmChartUtility.PERCENTAGE_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.ESTIMATED_DISK_USED, -1, -1, -1, dcmQueryData.getEstimatedDiskUsed(), DcmChartUtility.PERCENTAGE_UNIT));			
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.NETWORK_USED, -1, -1, -1, dcmQueryData.getNetworkUsed(), DcmChartUtility.PERCENTAGE_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.INSTANTANEOUS_POWER, -1, -1, -1, dcmQueryData.getInsPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.PDU_POWER, -1, -1, -1, dcmQueryData.getPduPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.OBSERVED_MAX_PDU_POWER, -1, -1, -1, dcmQueryData.getObsvMaxPduPower(), DcmChartUtility.WATT_UNIT));
			// An empty unit leaves only the number and a trailing space in the cell, for example
			// "42 ".
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.CUPS, -1, -1, -1, dcmQueryData.getCups(), ""));
			// The temperature unit text is read when the row is built, so it is fixed into that
			// row until the list is rebuilt.
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.AVG_OUTLET_TEMP, -1, -1, -1, dcmQueryData.getAvgOutletTemp(), DcmChartUtility.getTemperatureUnit()));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.AIRFLOW, -1, -1, -1, dcmQueryData.getAirFlow(), DcmChartUtility.CFM_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.ESTIMATED_POWER, -1, -1, -1, dcmQueryData.getEstimatedPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.MIC_POWER, -1, -1, -1, dcmQueryData.getMicPower(), DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.CPU_UTIL, -1, -1, -1, dcmQueryData.getCpuUtil(), ""));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(DcmChartUtility.DISK_IO, -1, -1, -1, dcmQueryData.getDiskIo(), ""));					
									
			return queryDataMinAvgMaxList;
		}
        
		/**
		 * @return list containing the Power and Temperature points.
		 */
		public List<QueryDataMinAvgMax> getQueryDataMinAvgMaxList() {
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			ChartSetting chartSetting = dcmBufferData.getChartSetting();
			
			if(chartSetting.getSelectedEntity()==null){return null;}
			
			DcmQueryData dcmQueryData = dcmBufferData.getDcmLastQueryData();
			
			if(dcmQueryData ==null ){return null;}
			
			// A fresh list on each call, which getAllQueryDataList then extends.
			queryDataMinAvgMaxList = new ArrayList<>();
			
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(QueryDataMinAvgMax.ENTIRE_POWER, dcmQueryData.getTotalMinPower(), dcmQueryData.getTotalAvgPower(), dcmQueryData.getTotalMaxPower(), -1, DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(QueryDataMinAvgMax.CPU_POWER, dcmQueryData.getMinCpuPower(), dcmQueryData.getAvgCpuPower(), dcmQueryData.getMaxCpuPower(), -1, DcmChartUtility.WATT_UNIT));
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(QueryDataMinAvgMax.MEM_POWER, dcmQueryData.getMinMemPower(), dcmQueryData.getAvgMemPower(), dcmQueryData.getMaxMemPower(), -1, DcmChartUtility.WATT_UNIT));
			// Inlet temperature uses the same -1 blank rule as the power rows, so a minimum of -1
			// or lower would show an empty Min cell.
			queryDataMinAvgMaxList.add(new QueryDataMinAvgMax(QueryDataMinAvgMax.INLET_TEMPERATURE, dcmQueryData.getMinInletTemp(), dcmQueryData.getAvgInletTemp(), dcmQueryData.getMaxInletTemp(), -1, DcmChartUtility.getTemperatureUnit()));
			
			return queryDataMinAvgMaxList;
		}

    }

    /**
     * Column header texts, loaded once in the static block from the message bundle.
     */
    private static final String NAME_TABLE_COLUMN;
	private static final String MIN_TABLE_COLUMN;
    private static final String AVG_VALUE_TABLE_COLUMN;
	private static final String MAX_TABLE_COLUMN;
    public static final ImageDescriptor SHOW_IN_TRENDING_VIEW_IMAGEDESCIRPTOR;

    
    static {
		NAME_TABLE_COLUMN = Application.MESSAGES.getString("DcmQueryDataView.tableColumn.name");
    	MIN_TABLE_COLUMN = Application.MESSAGES.getString("DcmQueryDataView.tableColumn.min");
		AVG_VALUE_TABLE_COLUMN = Application.MESSAGES.getString("DcmQueryDataView.tableColumn.avgOrValue");
		MAX_TABLE_COLUMN = Application.MESSAGES.getString("DcmQueryDataView.tableColumn.max");
        // The icon is resolved once through the UI bundle key and shared by every instance of the
        // view.
        SHOW_IN_TRENDING_VIEW_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI.getString("DcmQueryDataView.icon.showInTrendingView"));
    }
    
    private TableViewer tableViewer;

    /**
     * Shared by the viewer, which uses it to sort, and by every column header listener, which
     * changes its column.
     */
    private DcmQueryDataViewerComparator comparator;
    private Action showAllAction;
    private Action showInTrendingViewAction;
	/**
	 * One action behind both double-click and the trending action, so both open the chart in the
	 * same way.
	 */
	private Action doubleClickAction;
	
    public DcmQueryDataView() {
		super();
    }
    
    /**
     * The same two actions appear in both the pull-down menu and the toolbar, so their enabled and
     * checked states show in both places.
     */
    private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
    
    private void createColumns(final Composite parent, final TableViewer viewer) {
    	
        // The order of titles, bounds and indices here sets the Name, Max, Avg/Value, Min layout.
        // Each index is also the column number given to the comparator. The widths are only
        // starting values and are overwritten once the resize listener runs.
        String[] titles = { NAME_TABLE_COLUMN, MAX_TABLE_COLUMN, AVG_VALUE_TABLE_COLUMN, MIN_TABLE_COLUMN };
        int[] bounds = { 150, 70, 70, 70 };

        // First column is for the name
        TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
        col.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                QueryDataMinAvgMax item = (QueryDataMinAvgMax) element;
                return item.getName();
            }
        });

        // Second column is for Max
		col = createTableViewerColumn(titles[1], bounds[1], 1);
        col.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {

            	QueryDataMinAvgMax queryMinAvgMaxObj = (QueryDataMinAvgMax) element;
    			int max = queryMinAvgMaxObj.getMax();
    			// Zero and up are printed with the unit. The -1 marker, and any lower value, gives
    			// a blank cell.
    			if(max>-1){
    				return max + " " + queryMinAvgMaxObj.getUnit();
    			}else{
    				return "";
    			}
    		}
        });
        col.getColumn().setAlignment(SWT.RIGHT);
                
        // Third column is for Avg
        col = createTableViewerColumn(titles[2], bounds[2], 2);
		// A styled provider is used because it gives per-cell control over the foreground colour,
		// unlike the plain providers of the other columns.
		col.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// Original color maintained if query was not VALUE
				QueryDataMinAvgMax queryMinAvgMin = (QueryDataMinAvgMax) cell.getElement();
				int avg = queryMinAvgMin.getAvg();
				// avg = -1 => do not print avg; instead, print value of query
				if (avg < 0) {
					// Rows with no average fall back to their single value and are coloured blue,
					// so blue marks value rows. Example: avg -1 and value 35 shows "35 " plus the
					// unit. If the value is also negative, the cell stays blank.
					avg = queryMinAvgMin.getValue();
					cell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
				}
				String text = "";
				if (avg > -1) {
					text = avg + " " + queryMinAvgMin.getUnit();
				}
				cell.setText(text);
			}
		});
        col.getColumn().setAlignment(SWT.RIGHT);
        
        // Fourth column is for Min
        col = createTableViewerColumn(titles[3], bounds[3], 3);
        col.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
            	QueryDataMinAvgMax queryMinAvgMaxObj = (QueryDataMinAvgMax) element;
    			int min = queryMinAvgMaxObj.getMin();
    			if(min>-1){
    				return min + " " + queryMinAvgMaxObj.getUnit();
    			}else{
    				return "";
    			}                
            }
        });
        col.getColumn().setAlignment(SWT.RIGHT);
    }
    
    /**
     * Order matters. createViewer sets tableViewer, which hookDoubleClickAction needs. makeActions
     * must run before contributeToActionBars adds the actions, and before any selection event
     * reaches showInTrendingViewAction.
     */
    public void createPartControl(Composite parent) {
        createViewer(parent);
        makeActions();
        hookContextMenu();
        hookDoubleClickAction();
        this.contributeToActionBars();
    }

    /**
     * Uses the tableViewer field rather than a parameter, so it works only after createViewer has
     * assigned the field. colNumber is bound into the header click listener for sorting.
     */
    private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(this.tableViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);
        column.addSelectionListener(getSelectionAdapter(column, colNumber));
        return viewerColumn;
    }
        
    /**
     * Creates a table viewer for this view in the given composite.
     * This table viewer is populated using a content provider and labels provider. 
     * It also (in this viewer) adds control &amp; selection listeners.
     * @param parent the composite(the view).
     */
	private void createViewer(final Composite parent) {
    	
        // Resize the columns proportionally when the view is resized.
        parent.addControlListener(new ControlAdapter() {
            // Spreads the client width minus the border: 37.5% to the first column and 60% split
            // evenly among the rest. Example: a width of 400 gives 150 for Name and 80 each for
            // Max, Avg and Min, which leaves 10 pixels unused.
            public void controlResized(ControlEvent e) {
                Table table = tableViewer.getTable();
                int width = parent.getClientArea().width - table.getBorderWidth();
                for (int i = 0; i < table.getColumnCount(); i++) {
                    TableColumn column = table.getColumn(i);
                    if (i == 0) {
                        column.setWidth((int) (width * 0.375));
                    } else {
                        column.setWidth((int) (width * 0.600 / (table.getColumnCount() - 1)));
                    }
                }
            }
        });

        // Create Table and Table Viewer
        this.tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
                | SWT.BORDER);
        
        // Set columns
        createColumns(parent, this.tableViewer);
        
        // layout the table and configure it
        final Table table = this.tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Provide data for that table
		this.tableViewer.setContentProvider(new ArrayContentProvider());

		// Set the input data
		this.tableViewer.setInput(ModelProvider.INSTANCE.getQueryDataMinAvgMaxList());

        // Make the table the selection provider of this view
        getSite().setSelectionProvider(this.tableViewer);

		// Create the helper object for sorting table's columns
        this.tableViewer.setComparator(comparator = new DcmQueryDataViewerComparator());
        
        // Sets layout uses to position the control within a cell
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // GridData takes effect only under a GridLayout on the parent. The table fills both
        // directions, grows with the parent and spans two columns.
        this.tableViewer.getControl().setLayoutData(gridData);
        
        // Handle table selection
        this.tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // This listener enables the action when a row is selected and disables it when the
                // selection becomes empty.
                if (event.getSelection().isEmpty()) {
                    DcmQueryDataView.this.showInTrendingViewAction.setEnabled(false);
                    return;
                }
                // a row is selected, so it can be shown in the trending view
                DcmQueryDataView.this.showInTrendingViewAction.setEnabled(true);
            }
        });
    }

    /**
     * Called each time the popup is about to show, after the manager has been emptied, so the
     * entries are never duplicated.
     */
    private void fillContextMenu(IMenuManager manager) {
		manager.add(showAllAction);

		manager.add(showInTrendingViewAction);
		
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(showAllAction);

		manager.add(showInTrendingViewAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(showAllAction);
		
		manager.add(showInTrendingViewAction);
	}
    
    /**
     * Creates the listener that sorts the table's rows by the given column when its header is selected.
     * @param column
     * @param index
     * @return the selection listener
     */
    private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The direction is read after setColumn so that the header arrow matches the
                // comparator's state. refresh then re-sorts the rows through the comparator.
                DcmQueryDataView.this.comparator.setColumn(index);
                int dir = DcmQueryDataView.this.comparator.getDirection();
                DcmQueryDataView.this.tableViewer.getTable().setSortDirection(dir);
                DcmQueryDataView.this.tableViewer.getTable().setSortColumn(column);
                DcmQueryDataView.this.tableViewer.refresh();
            }
        };
        return selectionAdapter;
    }

    private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Clears the menu before each showing so that fillContextMenu rebuilds it from scratch.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				DcmQueryDataView.this.fillContextMenu(manager);
			}
		});
	}
	
	private void hookDoubleClickAction() {
		this.tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				DcmQueryDataView.this.doubleClickAction.run();
			}
		});
	}
	
	private void makeActions() {
		// A check-box action. By the time run is called, isChecked already holds the new state,
		// and it picks between the full list and the short list.
		this.showAllAction = new Action(Application.MESSAGES.getString("DcmQueryDataView.showAllAction.text"), //$NON-NLS-1$
                Action.AS_CHECK_BOX) {
                            @Override
                            public void run() {
                                if (DcmQueryDataView.this.showAllAction.isChecked()) {
                                    DcmQueryDataView.this.tableViewer.setInput(ModelProvider.INSTANCE.getAllQueryDataList());
                                } else {
                                    DcmQueryDataView.this.tableViewer.setInput(ModelProvider.INSTANCE.getQueryDataMinAvgMaxList());
                                }
                            }
                        };
                        this.showAllAction.setToolTipText(Application.MESSAGES.getString("DcmQueryDataView.showAllAction.text")); //$NON-NLS-1$

        this.showInTrendingViewAction = new Action(
                        Application.MESSAGES.getString("DcmQueryDataView.showInTrendingViewAction")) {
                            @Override
                            public void run() {
                                // Reaches the field at run time, so it uses the doubleClickAction
                                // created further down in this method.
                                doubleClickAction.run();
                            }
                        };
                        this.showInTrendingViewAction.setToolTipText(Application.MESSAGES.getString("DcmQueryDataView.showInTrendingViewAction"));
                        this.showInTrendingViewAction.setImageDescriptor(SHOW_IN_TRENDING_VIEW_IMAGEDESCIRPTOR);
                        // Stays disabled until the selection listener sees a non-empty selection.
                        this.showInTrendingViewAction.setEnabled(false);

        this.doubleClickAction = new Action() {
			@Override
			public void run() {
				try {
					// The same secondary id goes both to showView and to
					// updateLinesForStatisticsView, so the row is sent to that one chart view
					// instance.
					final int secondaryId = 1;
					DcmChartView dcmChartView = (DcmChartView) Application.showView("com.velvera.nmview.views.DcmChartView",
					        secondaryId, IWorkbenchPage.VIEW_VISIBLE);
					// The index comes from the table's on-screen order. getElementAt uses the
					// viewer's sorted order, so it returns the row the user sees at that position
					// even after a header sort.
					QueryDataMinAvgMax queryData = (QueryDataMinAvgMax) DcmQueryDataView.this.tableViewer
					        .getElementAt(DcmQueryDataView.this.tableViewer.getTable().getSelectionIndex());
					// Only the row's name is passed to the chart view, not its numbers.
					dcmChartView.updateLinesForStatisticsView(queryData.getName(), secondaryId);
				} catch (PartInitException e) {

				}
			}
		};
	}
	
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}

    /**
     * Disables the trending action before swapping the input, because the new rows replace the
     * current selection. It then loads the list that matches the show-all check state, in the same
     * way the show-all action does.
     */
    public void update(final Object object) {
        
        this.showInTrendingViewAction.setEnabled(false);
        if (this.showAllAction.isChecked()) {
            this.tableViewer.setInput(ModelProvider.INSTANCE.getAllQueryDataList());
        } else {
            this.tableViewer.setInput(ModelProvider.INSTANCE.getQueryDataMinAvgMaxList());
        }
    }
}
