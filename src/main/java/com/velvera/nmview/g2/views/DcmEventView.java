/*
 * Shows the custom events defined for the entity currently selected in the chart settings in a
 * sortable table, and lets the user create, edit, remove and reload them. createPartControl builds
 * the viewer first, then the actions, menus and listeners; later steps read fields set by earlier
 * ones, for example enabledButton needs editAction and removeAction from makeActions. The table
 * input is only ever set from ModelProvider.INSTANCE.getEvents, which asks the buffered commander
 * for the selected entity's events. That fetch is repeated after a dialog closes with OK, after a
 * removal, on refresh, and on update notifications of type 16 or 20.
 */
package com.velvera.nmview.g2.views;

import com.intel.dcm.intf.wsdl.CustomEventType;
import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.dialogs.DcmCustomEventTitleAreaDialog;
import com.velvera.nmview.g2.views.comparators.DcmEventViewComparator;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

public class DcmEventView extends ViewPart {
  public static final String ID = "com.velvera.nmview.views.DcmEventView";

  /**
   * Single-instance enum that fetches the event list. It returns null when there is no commander,
   * when no entity is selected, or when the fetch is interrupted.
   */
  enum ModelProvider {
    INSTANCE;
    public DcmCustomEvent[] getEvents() {
      DcmBufferData dcmBufferData = Application.getDcmBufferData();
      if (dcmBufferData.getDcmCommander() == null) {
        return null;
      }

      INode selectedEntity = dcmBufferData.getChartSetting().getSelectedEntity();

      if (selectedEntity == null) {
        return null;
      }

      // The entity id is narrowed to int with a cast before it is passed to the commander.
      int selectedEntityId = -1;
      if (selectedEntity != null) {
        selectedEntityId = (int) selectedEntity.getId();
      }

      try {
        return dcmBufferData.getDcmCommander().getCustomEvents(selectedEntityId, false);
      } catch (InterruptedException e) {
        // An interruption is reported through handleException and then falls through to return
        // null.
        Application.handleException(null, e);
      }

      return null;
    }
  }

  /**
   * Header texts are read once from Application.MESSAGES when the class is initialised.
   */
  private static final String EVENT_TYPE_TABLE_COLUMN = Application.MESSAGES.getString("DcmEventView.tableColumn.customEventType");
  private static final String LIMIT_TABLE_COLUMN = Application.MESSAGES.getString("DcmEventView.tableColumn.limit");
  private static final String CONDITION_OPERATOR_TABLE_COLUMN = Application.MESSAGES.getString("DcmEventView.tableColumn.conditionOperator");
  private static final String EVALUATION_PERIOD_TABLE_COLUMN = Application.MESSAGES.getString("DcmEventView.tableColumn.evaluationPeriod");
  private static final String STATUS_TABLE_COLUMN = Application.MESSAGES.getString("DcmEventView.tableColumn.status");

  /**
   * These two images are created once per class and used by the status column to mark enabled and
   * disabled events.
   */
  private static final Image CHECKED = DcmServerView.DYNAMIC_TREND_IMAGEDESCRIPTOR
      .createImage();
  private static final Image UNCHECKED = DcmServerView.DYNAMIC_TREND_STOP_IMAGEDESCRIPTOR
      .createImage();

  private TableViewer tableViewer;
  private DcmEventViewComparator comparator;

  private Action doubleClickAction;
  private Action newAction;
  private Action editAction;
  private Action removeAction;
  private Action refreshAction;

  private void contributeToActionBars() {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  /**
   * Each column passes its index 0 to 4 to createTableViewerColumn, and the comparator receives
   * that index on a header click. The title order here must therefore match the column numbers the
   * comparator expects. The 40 pixel widths are only initial, because the resize listener in
   * createViewer overrides them.
   */
  private void createColumns(final Composite parent, final TableViewer viewer) {
    String titles[] = {
        STATUS_TABLE_COLUMN,
        EVENT_TYPE_TABLE_COLUMN,
        LIMIT_TABLE_COLUMN, CONDITION_OPERATOR_TABLE_COLUMN,
        EVALUATION_PERIOD_TABLE_COLUMN};

    int[] bounds = {40, 40, 40, 40, 40};

    // The status column is image-only: getImage returns CHECKED for enabled events and UNCHECKED
    // otherwise, and getText returns null so no text is drawn.
    TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public Image getImage(Object element) {
        if (((DcmCustomEvent) element).isEnable()) {
          return CHECKED;
        }
        return UNCHECKED;
      }

      @Override
      public String getText(Object element) {
        return null;
      }
    });

    col = createTableViewerColumn(titles[1], bounds[1], 1);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        return ((DcmCustomEvent) element).getEventType().value();
      }
    });

    col = createTableViewerColumn(titles[2], bounds[2], 2);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        final DcmCustomEvent p = (DcmCustomEvent) element;
        // A threshold below zero renders as an empty cell. Otherwise the unit is appended, so a
        // threshold of 250 on a non-temperature type shows as "250 " followed by WATT_UNIT.
        int value = p.getThreshold();
        return value > -1
            ? new StringBuilder(String.valueOf(value)).append(
                " ").append(
                    getCustomEventTypeUnit(p.getEventType().value())).toString() : "";
      }
    });
    col.getColumn().setAlignment(SWT.RIGHT);

    col = createTableViewerColumn(titles[3], bounds[3], 3);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        return ((DcmCustomEvent) element).getConditionOperator().value();
      }
    });

    col = createTableViewerColumn(titles[4], bounds[4], 4);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        final DcmCustomEvent p = (DcmCustomEvent) element;
        // The same rule applies to the evaluation period. For example, 30 becomes "30 " followed
        // by the localised seconds unit, and negative values show nothing.
        int value = p.getEvalPeriod();
        return value > -1
            ? new StringBuilder(String.valueOf(value)).append(
                " ").append(
                    Application.MESSAGES.getString("unit.second")).toString() : "";
      }
    });
    col.getColumn().setAlignment(SWT.RIGHT);
  }

  @Override
  public void createPartControl(final Composite parent) {
    // The order matters: makeActions must run before enabledButton and the menu fillers, and
    // createViewer must run before hookTableViewerAction, which adds listeners to tableViewer.
    createViewer(parent);
    makeActions();
    hookContextMenu();
    hookTableViewerAction();
    contributeToActionBars();
    enabledButton(false);
  }

  private TableViewerColumn createTableViewerColumn(final String title, final int bound,
                                                    final int colNumber) {
    // Each column is resizable and movable, and clicking its header sorts by that column.
    // getDirection is read after setColumn, so the header's sort arrow reflects the comparator's
    // state after the click. The listener reads the comparator field, which is assigned later in
    // createViewer but before any click can happen.
    final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
    TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setWidth(bound);
    column.setResizable(true);
    column.setMoveable(true);
    column.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        comparator.setColumn(colNumber);
        int dir = comparator.getDirection();
        tableViewer.getTable().setSortDirection(dir);
        tableViewer.getTable().setSortColumn(column);
        tableViewer.refresh();
      }
    });
    return viewerColumn;
  }

  private void createViewer(final Composite parent) {
    // On every resize of the parent, the client width minus the table border is split evenly
    // across all columns using integer division. For example, a width of 500 with border 2 and 5
    // columns gives 498 / 5 = 99 pixels each, and the remainder is dropped. The listener reads the
    // tableViewer field, which is assigned on the next statement, before any later resize event.
    parent.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(final ControlEvent e) {
        final Table table = tableViewer.getTable();
        int width = parent.getClientArea().width
            - table.getBorderWidth();
        for (int i = 0; i < table.getColumnCount(); i++) {
          final TableColumn column = table.getColumn(i);
          column.setWidth(width / table.getColumnCount());
        }
      }
    });
    tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
        | SWT.FULL_SELECTION | SWT.BORDER);
    createColumns(parent, tableViewer);
    final Table table = tableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    tableViewer.setContentProvider(new ArrayContentProvider());
    // The initial input comes from the same fetch used by refreshes and may be null.
    tableViewer.setInput(ModelProvider.INSTANCE.getEvents());

    // Registering the viewer as the site's selection provider exposes the selected events to other
    // workbench parts.
    getSite().setSelectionProvider(tableViewer);

    comparator = new DcmEventViewComparator();
    tableViewer.setComparator(comparator);
    // The layout data assumes a grid layout on the parent; the table fills both directions and
    // spans two grid columns.
    tableViewer.getControl().setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
  }

  /**
   * Only edit and remove depend on a selection; new and refresh always stay enabled.
   */
  private void enabledButton(final boolean enabled) {
    editAction.setEnabled(enabled);
    removeAction.setEnabled(enabled);
  }

  private void fillContextMenu(final IMenuManager manager) {
    manager.add(newAction);
    manager.add(removeAction);
    manager.add(editAction);
    manager.add(refreshAction);
    // The "additions" separator gives other menu contributions a named group to attach to.
    manager.add(new Separator("additions"));
  }

  private void fillLocalPullDown(final IMenuManager manager) {
    manager.add(newAction);
    manager.add(removeAction);
    manager.add(editAction);
    manager.add(refreshAction);
    manager.add(new Separator());
  }

  private void fillLocalToolBar(final IToolBarManager manager) {
    manager.add(newAction);
    manager.add(removeAction);
    manager.add(editAction);
    manager.add(refreshAction);
  }

  /**
   * The event type's string value is compared against twelve temperature-related types, which get
   * the configurable temperature unit. Every other value, including unrecognised ones, falls back
   * to watts.
   */
  private String getCustomEventTypeUnit(final String customEventType) {
    if (customEventType.equals(CustomEventType.MAX_INLET_TEMP.value())
        || customEventType.equals(CustomEventType.AVG_INLET_TEMP.value())
        || customEventType.equals(CustomEventType.MIN_INLET_TEMP.value())
        || customEventType.equals(CustomEventType.INLET_TEMPERATURE_SPAN.value())
        || customEventType.equals(CustomEventType.CPU_TEMP.value())
        || customEventType.equals(CustomEventType.MEM_TEMP.value())
        || customEventType.equals(CustomEventType.PCH_TEMP.value())
        || customEventType.equals(CustomEventType.IOH_TEMP.value())
        || customEventType.equals(CustomEventType.OUTLET_TEMP.value())
        || customEventType.equals(CustomEventType.CPU_TEMP_MARGIN.value())
        || customEventType.equals(CustomEventType.MEM_TEMP_MARGIN.value())
        || customEventType.equals(CustomEventType.IOH_TEMP_MARGIN.value())) {
      return DcmChartUtility.getTemperatureUnit();
    } else {
      return DcmChartUtility.WATT_UNIT;
    }
  }

  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // With remove-all-when-shown set, the menu is cleared before each display and rebuilt by
    // fillContextMenu from the listener below.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(final IMenuManager manager) {
        fillContextMenu(manager);
      }
    });
  }

  private void hookTableViewerAction() {
    tableViewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(final DoubleClickEvent event) {
        doubleClickAction.run();
      }
    });
    // Any selection change enables edit and remove, even one that leaves nothing selected. Both
    // actions therefore check the table selection themselves before acting.
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(final SelectionChangedEvent event) {
        enabledButton(true);
      }
    });
  }

  private void makeActions() {
    // The dialog opened without an event id creates a new event. The table is reloaded only when
    // the user confirms with OK.
    newAction = new Action(Application.MESSAGES.getString("DcmEventView.action.newEvent")) {
      @Override
      public void run() {
        DcmCustomEventTitleAreaDialog dcmCustomEventTitleAreaDialog = new DcmCustomEventTitleAreaDialog(
            getSite().getShell());
        dcmCustomEventTitleAreaDialog.create();
        if (dcmCustomEventTitleAreaDialog.open() == Window.OK) {
          refreshTable();
        }
      }
    };
    newAction.setId(Application.MESSAGES.getString("DcmEventView.action.newEvent"));
    newAction.setImageDescriptor(Application.ADD_IMAGEDESCRIPTOR);

    removeAction = new Action(Application.MESSAGES.getString("DcmEventView.action.remove")) {
      @Override
      public void run() {
        // Removal needs at least one selected row and a positive answer from the confirmation
        // dialog; otherwise it does nothing.
        if (tableViewer.getTable().getSelectionCount() <= 0) {
          return;
        }

        if (!Application.messageDialog(1,
            Application.MESSAGES.getString("DcmEventView.confirm.deleteEvent"), null)) {
          return;
        }

        // Each selected row is mapped through getElementAt in the viewer's sorted order and
        // removed by its event id, one call at a time. If the loop is interrupted, events removed
        // before the interruption stay removed. The table is still reloaded afterwards, so it
        // shows what remains.
        try {
          for (int index : tableViewer.getTable().getSelectionIndices()) {
            final DcmCustomEvent dcmEvent = (DcmCustomEvent) tableViewer.getElementAt(index);
            Application.getDcmBufferData().getDcmCommander().removeCustomEvent(
                dcmEvent.getId(), false);
          }
        } catch (InterruptedException e) {
          Application.handleException(null, e);
        }
        refreshTable();
      }
    };
    removeAction.setId(Application.MESSAGES.getString("DcmEventView.action.remove"));
    removeAction.setEnabled(false);
    removeAction.setImageDescriptor(ManagedServerNavigatorView.REMOVE_IMAGEDESCIRPTOR);

    editAction = new Action(Application.MESSAGES.getString("DcmEventView.action.edit")) {
      @Override
      public void run() {
        // Only the first selected index is edited, even when several rows are selected.
        if (tableViewer.getTable().getSelectionIndex() < 0) {
          return;
        }
        DcmCustomEvent dcmCustomEvent = (DcmCustomEvent) tableViewer.getElementAt(
            tableViewer.getTable().getSelectionIndex());

        DcmCustomEventTitleAreaDialog dcmCustomEventTitleAreaDialog = new DcmCustomEventTitleAreaDialog(
            getSite().getShell(),
            Application.MESSAGES.getString("DcmEventComposite.dialog.updateCustomEvent"));
        dcmCustomEventTitleAreaDialog.create();
        dcmCustomEventTitleAreaDialog.setTitle(Application.MESSAGES
            .getString("DcmEventComposite.dialog.updateCustomEvent.title"));
        // The dialog is told which existing event to update by passing that event's id.
        dcmCustomEventTitleAreaDialog.setAction(2, dcmCustomEvent.getId());
        if (dcmCustomEventTitleAreaDialog.open() == Window.OK) {
          refreshTable();
        }
      }
    };
    editAction.setId(Application.MESSAGES.getString("DcmEventView.action.edit"));
    editAction.setEnabled(false);
    editAction.setImageDescriptor(ManagedServerNavigatorView.UPDATE_IMAGEDESCIRPTOR);

    refreshAction = new Action(Application.MESSAGES.getString("DcmEventView.action.refresh")) {
      @Override
      public void run() {
        refreshTable();
      }
    };
    refreshAction.setId(Application.MESSAGES.getString("DcmEventView.action.refresh"));
    refreshAction.setImageDescriptor(ManagedServerNavigatorView.REFRESH_IMAGEDESCIRPTOR);

    // Double-click delegates to editAction, so it inherits edit's guard against an empty
    // selection.
    doubleClickAction = new Action() {
      @Override
      public void run() {
        editAction.run();
      }
    };
  }

  /**
   * After a reload, edit and remove stay disabled until the next selection change event enables
   * them.
   */
  private void refreshTable() {
    tableViewer.setInput(ModelProvider.INSTANCE.getEvents());
    enabledButton(false);
  }

  @Override
  public void setFocus() {

  }

  /**
   * Other parts push notifications here. Only Integer values of 16 or 20 trigger a reload, and
   * everything else is ignored. Unlike refreshTable, this path does not change the enabled state
   * of edit and remove.
   */
  public void update(final Object object) {
    if (!(object instanceof Integer)) {
      return;
    }

    int type = ((Integer) object).intValue();
    if (type == 16 || type == 20) {
      tableViewer.setInput(ModelProvider.INSTANCE.getEvents());
    }
  }

}
