/*
 * Presents a caller-supplied list of INode entities as check boxes, pre-ticks those in a
 * caller-supplied selection, and on OK replaces the selection with the ticked entities.
 * setEntities and setSelection must both be given non-null lists before the dialog is opened,
 * because createDialogArea reads them to build and pre-tick the boxes. Each box carries its INode
 * as widget data, which is how okPressed maps ticks back to nodes. getSelection returns the
 * preselected list until OK succeeds, and after that a new list of the ticked nodes.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DcmEntitiesTitleAreaDialog extends TitleAreaDialog {

  private Button[] entityButtons;

  private List<INode> entities;
  private List<INode> selection;

  public DcmEntitiesTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
    createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // The layout is built in a new two-column composite instead of the base class's area. The
    // check boxes span both columns on the first row, and the select-all and unselect-all buttons
    // share the second row.
    Composite area = new Composite(parent, SWT.NONE);
    area.setLayout(new GridLayout(2, false));
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite child = new Composite(area, SWT.NONE);
    child.setLayout(new RowLayout());
    child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

    entityButtons = new Button[entities.size()];

    for (int i = 0; i < entities.size(); i++) {
      INode entity = entities.get(i);

      entityButtons[i] = new Button(child, SWT.CHECK);
      // Each label joins the name and the id, so an entity named node with id 7 reads "node (7)".
      // This tells apart entities that share a name.
      entityButtons[i].setText(entity.getName() + " (" + entity.getId() + ")");
      entityButtons[i].setData(entity);
    }

    // Preselected nodes are matched to boxes by id, not by object identity. The break stops at the
    // first box with that id, and a node whose id matches no box is ignored.
    for (INode node : selection) {
      for (Button button : entityButtons) {
        if (((INode) button.getData()).getId() == node.getId()) {
          button.setSelection(true);
          break;
        }
      }
    }

    Button selectAllButton = new Button(area, SWT.NONE);
    selectAllButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    selectAllButton.setText(Application.MESSAGES.getString("DcmEntitiesTitleAreaDialog.selectAllButton.text"));
    selectAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        for (Button button : entityButtons) {
          button.setSelection(true);
        }
      }
    });

    Button unselectAllButton = new Button(area, SWT.NONE);
    unselectAllButton.setText(Application.MESSAGES.getString("DcmEntitiesTitleAreaDialog.unselectAllButton.text"));
    unselectAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        for (Button button : entityButtons) {
          button.setSelection(false);
        }
      }
    });

    // The base class's default area composite is still created, after the custom area, as another
    // child of parent. It does not grab extra space and is not returned.
    Composite separatorComposite = (Composite) super.createDialogArea(parent);
    separatorComposite.setLayout(new GridLayout());
    separatorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    parent.getShell().setText(Application.MESSAGES.getString("DcmEntitiesTitleAreaDialog.text"));
    setTitle(Application.MESSAGES.getString("DcmEntitiesTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmEntitiesTitleAreaDialog.message"));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(400, 600);
  }

  public List<INode> getSelection() {
    return selection;
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void okPressed() {
    // A new list replaces the one given to setSelection, so the caller's list is not altered.
    // Ticked nodes are added in the order of the entities list.
    setSelection(new ArrayList<INode>());

    for (Button button : entityButtons) {
      if (button.getSelection()) {
        getSelection().add((INode) button.getData());
      }
    }

    // With nothing ticked, a warning is shown and the dialog stays open. getSelection now returns
    // the empty list instead of the preselection.
    if (getSelection().size() <= 0) {
      Application.messageDialog(5, Application.MESSAGES.getString("DcmEntitiesTitleAreaDialog.warning.noItemSelect"), null);
      return;
    }

    super.okPressed();
  }

  public void setEntities(List<INode> entities) {
    this.entities = entities;
  }

  public void setSelection(List<INode> selection) {
    this.selection = selection;
  }

}
