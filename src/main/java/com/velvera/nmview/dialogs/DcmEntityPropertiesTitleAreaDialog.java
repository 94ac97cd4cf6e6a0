/*
 * Shows a DcmEntityPropertiesComposite, marked with setDialog(true), in a resizable title-area
 * dialog whose only button is OK. The public setters and update all forward straight to the
 * composite. The composite exists only after createDialogArea has run, so callers must call create
 * or open before using them.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmEntityPropertiesComposite;

import java.util.Observable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmEntityPropertiesTitleAreaDialog extends TitleAreaDialog {

  private DcmEntityPropertiesComposite dcmEntityPropertiesComposite;

  public DcmEntityPropertiesTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Application.MESSAGES.getString("DcmEntityPropertiesTitleAreaDialog.text"));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Only OK is offered; pressing it runs the base okPressed, which closes the dialog with an OK
    // return code.
    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new FillLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    dcmEntityPropertiesComposite = new DcmEntityPropertiesComposite(container, SWT.NONE);
    dcmEntityPropertiesComposite.setDialog(true);

    setTitle(Application.MESSAGES.getString("DcmEntityPropertiesTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmEntityPropertiesTitleAreaDialog.message"));

    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // Starts at 1000 by 600 pixels and can be resized.
    return new Point(1000, 600);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  /**
   * Forwards the BMC address and credentials to the composite unchanged.
   */
  public void setBMC(String ip, String id, String password) {
    dcmEntityPropertiesComposite.setBMC(ip, id, password);
  }

  public void setDcmCommander(DcmCommander dcmCommander) {
    dcmEntityPropertiesComposite.setDcmCommander(dcmCommander);
  }

  /**
   * Passes the Observable and its argument unchanged to the composite's update method.
   */
  public void update(Observable observable, Object object) {
    dcmEntityPropertiesComposite.update(observable, object);
  }

}
