/*
 * Shows entity statistics in a resizable dialog by placing a DcmEntityStatisticComposite inside it
 * and forwarding calls to that composite. The composite only exists once createDialogArea has run,
 * which happens when the dialog is created. setDcmCommander and update both go straight to it, so
 * calling either one earlier throws a NullPointerException. update has the Observer signature, but
 * the class does not implement Observer, so a caller must relay notifications by hand. The button
 * bar holds only OK, so the dialog only displays data.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmEntityStatisticComposite;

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

public class DcmEntityStatisticsTitleAreaDialog extends TitleAreaDialog {
  /**
   * Null until createDialogArea builds it; every public method dereferences it.
   */
  private DcmEntityStatisticComposite dcmEntityStatisticComposite;

  public DcmEntityStatisticsTitleAreaDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Application.MESSAGES.getString("DcmEntityStatisticsTitleAreaDialog.text"));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The only button, passed as default, so Enter closes the dialog.
    createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // Lets the area take the extra space, so the composite grows when the resizable shell is
    // enlarged.
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    Composite container = new Composite(area, SWT.NONE);

    // FillLayout stretches the single child composite over the whole container.
    container.setLayout(new FillLayout());
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    dcmEntityStatisticComposite = new DcmEntityStatisticComposite(container, SWT.NONE);
    dcmEntityStatisticComposite.setDialog(true);

    setTitle(Application.MESSAGES.getString("DcmEntityStatisticsTitleAreaDialog.title"));
    setMessage(Application.MESSAGES.getString("DcmEntityStatisticsTitleAreaDialog.message"));

    // Added after the container, so it lays out below the content, just above the button bar.
    Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
    barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // A fixed 800x600 pixel start size, used instead of the computed preferred size.
    return new Point(800, 600);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  public void setDcmCommander(DcmCommander dcmCommander) {
    dcmEntityStatisticComposite.setDcmCommander(dcmCommander);
  }

  /**
   * Relays an observer notification to the composite; valid only after the dialog area exists.
   */
  public void update(Observable observable, Object object) {
    dcmEntityStatisticComposite.update(observable, object);
  }
}
