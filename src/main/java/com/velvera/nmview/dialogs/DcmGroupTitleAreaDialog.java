/*
 * Creates or edits a group through a DcmGroupComposite, with an auto-discovery button (custom id
 * 11) alongside OK and Cancel. OK saves through the composite and closes when the save succeeds.
 * When the save throws, the error is reported and the dialog closes only if the composite reports
 * the group as already added. The discovery button sets the openAutoDiscover flag and then runs
 * the same OK path, so the caller can check openAutoDiscover() after the dialog closes. The
 * discovery button is handed to the composite while still disabled, so its enabling is left to the
 * composite. The delegating methods require createDialogArea to have run.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmGroupComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmGroupTitleAreaDialog extends TitleAreaDialog {
  private DcmGroupComposite dcmGroupComposite;
  /**
   * Default caption, which the two-argument constructor replaces before configureShell reads it.
   */
  private String text = Application.MESSAGES.getString("DcmGroupTitleAreaDialog.text");
  /**
   * Set only by the discovery button; read by the caller after the dialog closes.
   */
  private boolean openAutoDiscover = false;
  private Button discoverButton;

  public DcmGroupTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  public DcmGroupTitleAreaDialog(Shell parentShell, String text) {
    super(parentShell);
    this.text = text;
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // 11 is the auto-discovery button: save the group, then request discovery
    if (buttonId == 11) {
      openAutoDiscover = true;
      okPressed();
    }

    // For id 11 the JFace base does nothing; OK and Cancel reach okPressed below or cancelPressed.
    super.buttonPressed(buttonId);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(text);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Replaces the button bar's layout before any button is added; createButton still requires a
    // GridLayout here.
    parent.setLayout(new GridLayout(3, false));

    discoverButton = createButton(parent, 11,
        Application.MESSAGES.getString("DcmGroupTitleAreaDialog.autoDiscoveryForGroupButton.text"),
        false);
    // Starts disabled; the composite, which receives the button next, is the only shown code that
    // holds it.
    discoverButton.setEnabled(false);

    // JFace builds the dialog area before the button bar, so the composite already exists here.
    dcmGroupComposite.setDiscoverButton(discoverButton);

    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
    createButton(parent, IDialogConstants.CANCEL_ID,
        Application.MESSAGES.getString("common.cancel"), false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new FillLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    dcmGroupComposite = new DcmGroupComposite(container, SWT.NONE);

    setTitle(Application.MESSAGES.getString("DcmGroupTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmGroupTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  /**
   * Returns the composite's added-entity id; it is meaningful after a save that adds a group.
   */
  public int getAddedEntityId() {
    return dcmGroupComposite.getAddedEntityId();
  }

  @Override
  protected Point getInitialSize() {
    // A fixed 500x500 start size; the dialog is not resizable.
    return new Point(500, 500);
  }

  @Override
  protected void okPressed() {
    try {
      // If save throws, super.okPressed is skipped and control goes to the catch.
      dcmGroupComposite.save();
      super.okPressed();
    }
    catch (Exception e) {
      // Reported before deciding whether to close.
      Application.handleException(null, e);
      // close anyway if the group was created before the failure
      if (dcmGroupComposite.isAdded()) {
        super.okPressed();
      }
    }
  }

  /**
   * True only when the dialog was closed through the auto-discovery button.
   */
  public boolean openAutoDiscover() {
    return openAutoDiscover;
  }

  public void setDcmCommander(DcmCommander dcmCommander) {
    this.dcmGroupComposite.setDcmCommander(dcmCommander);
  }

  /**
   * Forwards the selected entity and the newAction flag to the composite; the dialog area must
   * exist first.
   */
  public void setSelectedEntity(INode selectedEntity, boolean newAction) {
    dcmGroupComposite.setSelectedEntity(selectedEntity, newAction);
  }
}
