/*
 * Lets the user pick one or more entities from a list fetched through DcmCommander, shown in a
 * sortable multi-select table. The list can be filtered by entity type and by a case-insensitive
 * name substring. setDcmCommander stores the commander and loads the list at once, so it must be
 * called after createDialogArea has built the table and filter controls. The Filter button reloads
 * using the current filter values. getEntities fetches inside a progress runnable and rebuilds the
 * table through Display.syncExec. OK or a double-click stores the ids of every selected row, plus
 * the id and name of the first one, for the getters to read after the dialog closes. With nothing
 * selected, OK shows a warning and the dialog stays open.
 */
package com.velvera.nmview.dialogs;

import com.intel.dcm.intf.wsdl.ActionLogType;
import com.intel.dcm.intf.wsdl.EntityType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DcmFindEntityTitleAreaDialog extends TitleAreaDialog {
  /**
   * Column headers, indexed in step with tableColumnsWidth, so the two arrays must keep the same
   * length.
   */
  private final String[] tableColumns = {
      Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.tableColumn.id"),
      Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.tableColumn.name"),
      Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.tableColumn.type")};
  /**
   * Pixel widths for the id, name and type columns, in that order.
   */
  private final int[] tableColumnsWidth = new int[] {60, 300, 150};
  private Table entityTable;
  private Text entityNameText;
  private Combo entityTypeCombo;
  /**
   * Stays 0 until okPressed runs with at least one row selected.
   */
  private int selectedEntityId;
  private String selectedEntityName;
  private DcmCommander dcmCommander;
  /**
   * Null until OK succeeds; then holds one id per selected row.
   */
  private List<Integer> selectedEntityIds;

  public DcmFindEntityTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
    createButton(parent, IDialogConstants.CANCEL_ID,
        Application.MESSAGES.getString("common.cancel"), false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    Composite container = new Composite(area, SWT.NONE);

    container.setLayout(new GridLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    container.setLayout(new FillLayout());

    // Scroll bars appear when the dialog is smaller than the minimum size set on the scrolled
    // composite below.
    ScrolledComposite sc = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);

    Composite child = new Composite(sc, SWT.NONE);
    child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    child.setLayout(new GridLayout());

    Group filterGroup = new Group(child, SWT.NONE);
    filterGroup.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
        true, false));
    GridLayout gridLayout = new GridLayout();
    // Five columns put the type label, combo, name label, text field and Filter button on a single
    // row.
    gridLayout.numColumns = 5;
    filterGroup.setLayout(gridLayout);
    filterGroup.setText(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.filterGroup.text"));

    Label entityTypeLabel = new Label(filterGroup, SWT.NONE);
    entityTypeLabel.setText(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.entityTypeLabel.text"));

    entityTypeCombo = new Combo(filterGroup, SWT.READ_ONLY);
    entityTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The first item, ALL, means no type filter. The others are compared with each entity's
    // EntityType value in getEntities.
    entityTypeCombo.setItems(new String[] { ActionLogType.ALL.value(), EntityType.NODE.value(),
        EntityType.RACK.value(), EntityType.ROW.value(), EntityType.ROOM.value(),
        EntityType.DATACENTER.value(), EntityType.LOGICAL_GROUP.value() });
    entityTypeCombo.setText(ActionLogType.ALL.value());

    Label entityNameLabel = new Label(filterGroup, SWT.NONE);
    entityNameLabel.setLayoutData(new GridData());
    entityNameLabel.setText(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.entityNameLabel.text"));

    entityNameText = new Text(filterGroup, SWT.BORDER);
    entityNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Button filterButton = new Button(filterGroup, SWT.NONE);
    filterButton.setText(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.filterButton.text"));
    // Each click fetches the full list again and applies the filters on the client side.
    filterButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        getEntities();
      }
    });

    entityTable = new Table(child, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
    // A double-click acts like OK, so it only closes the dialog when at least one row is selected.
    entityTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDoubleClick(MouseEvent e) {
        okPressed();
      }
    });

    entityTable.setLinesVisible(true);
    entityTable.setHeaderVisible(true);
    entityTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    for (int i = 0; i < tableColumns.length; i++) {
      TableColumn tableColumn = new TableColumn(entityTable, SWT.NONE);
      tableColumn.setText(tableColumns[i]);
      tableColumn.setWidth(tableColumnsWidth[i]);
      tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(entityTable));
    }

    // Marks the name column as sorted ascending; sortTable is run again after every load.
    entityTable.setSortColumn(entityTable.getColumn(1));
    entityTable.setSortDirection(SWT.UP);

    // The caption is set here rather than in configureShell, on the shell that owns the parent
    // composite.
    parent.getShell()
        .setText(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.text"));
    setTitle(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    sc.setContent(child);
    // The minimum size comes from the child's preferred size at this point, so later growth in row
    // count does not change it.
    sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);

    return area;
  }

  private void getEntities() {
    Application.progressHandleException(new IRunnableWithProgress() {
      // An anonymous-class field, so the nested Runnable can read the fetched list.
      List<INode> entities;

      @Override
      public void run(IProgressMonitor progress) throws InvocationTargetException,
          InterruptedException {
        progress.beginTask(
            Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.progressMonitor.getEntities"),
            IProgressMonitor.UNKNOWN);
        // No filter is passed to the fetch; type and name are checked row by row below.
        entities = dcmCommander.getEntities(-1, null, false);

        if (entities == null) {
          // A null result leaves the table untouched and returns before the progress monitor is
          // marked done.
          return;
        }

        // Widget access goes through syncExec so it runs on the UI thread, whichever thread runs
        // this runnable.
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            // TableItem.getText returns column 0, the id. After the rebuild, the row with the same
            // id is selected again, for example "42" if entity 42 passes the filters; only the
            // first selected row is restored.
            String selectedItemText = "";
            if (entityTable.getSelectionCount() != 0) {
              selectedItemText = entityTable.getSelection()[0].getText();
            }
            entityTable.setItemCount(0);

            // An empty fetch shows a message and leaves the table cleared.
            if (entities.size() == 0) {
              Application.messageDialog(3, Application.MESSAGES
                  .getString("FindDcmEntityTitleAreaDialog.confirm.entityNotExist"), null);
            }
            else {
              String filterEntityType = entityTypeCombo.getText();
              // Lowercased once, so the name match ignores case; the filter "Rack" matches
              // "rack-01".
              String filterEntityName = entityNameText.getText().toLowerCase();

              for (int i = 0; i < entities.size(); i++) {
                INode entity = entities.get(i);
                int entityId = (int) entity.getId();
                String entityType = "";
                String entityName = entity.getName();

                // Skips ids of zero or below, and names that do not contain the filter; an empty
                // name filter lets every name through.
                if ((entityId <= 0) ||
                    (!filterEntityName.isEmpty() && !entityName.toLowerCase().contains(filterEntityName))) {
                  continue;
                }

                // The numeric type is used as an index into EntityType.values(); a value outside
                // that range throws ArrayIndexOutOfBoundsException.
                entityType = EntityType.values()[entity.getType()].value();
                // ALL accepts every type; otherwise the type string must equal the combo text
                // exactly.
                if ((filterEntityType.equals(ActionLogType.ALL.value())) ||
                    (filterEntityType.equals(entityType))) {
                  // appended here, ordered by the sort below
                  TableItem tableItem = new TableItem(entityTable, SWT.NONE);
                  tableItem.setText(0, String.valueOf(entityId));
                  tableItem.setText(1, entityName);
                  tableItem.setText(2, entityType);
                  // Compares the new row's id text with the id saved before the table was cleared.
                  if (tableItem.getText().equals(selectedItemText)) {
                    entityTable.setSelection(tableItem);
                  }
                }
              }

              // Sorted once, after all rows have been added.
              DcmServerView.sortTable(entityTable);
            }
          }
        });

        // Reached only on the non-null path, after the table update has finished.
        progress.subTask(Application.MESSAGES.getString("common.finished"));
        progress.done();
      }
    });
  }

  @Override
  protected Point getInitialSize() {
    // Taller than wide, a 600x800 start size, to fit a long table.
    return new Point(600, 800);
  }

  public int getSelectedEntityId() {
    return selectedEntityId;
  }

  public List<Integer> getSelectedEntityIds() {
    return selectedEntityIds;
  }

  public String getSelectedEntityName() {
    return selectedEntityName;
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void okPressed() {
    // SWT.MULTI on the table allows several rows to be selected.
    TableItem[] selectionEntityies = entityTable.getSelection();

    if (selectionEntityies.length != 0) {
      selectedEntityIds = new ArrayList<Integer>();
      for (TableItem tableItem : selectionEntityies) {
        // Ids are parsed back from the column 0 text; all of them were written from ints, so
        // parsing succeeds.
        selectedEntityIds.add(Integer.valueOf(tableItem.getText(0)));
      }

      // The single-id and name getters describe only the first entry of the selection array.
      selectedEntityId = Integer.valueOf(selectionEntityies[0].getText(0));
      selectedEntityName = selectionEntityies[0].getText(1);
      super.okPressed();
    }
    else {
      // The dialog stays open so the user can select a row and try again.
      Application.messageDialog(5,
          Application.MESSAGES.getString("FindDcmEntityTitleAreaDialog.warning.noItemSelect"),
          null);
    }
  }

  public void setDcmCommander(DcmCommander dcmCommander) {
    this.dcmCommander = dcmCommander;
    // Loads at once, so this requires that createDialogArea has built the table and filter
    // controls.
    getEntities();
  }
}
