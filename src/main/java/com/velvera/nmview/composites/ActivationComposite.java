/*
 * An SWT panel for licensing a product, either online by typing a product key or offline by
 * exchanging request and response XML files through file dialogs. Two radio buttons choose the
 * mode, and checkButton enables the matching sub-panel while disabling the other. In offline mode,
 * the save button stores the key and writes an activation request file. The open button only
 * records the chosen response path in responseFileName; the caller later invokes activate or
 * deactivate, which read the selected mode and that path. At construction, showKey fills and locks
 * the key field if Licenser already reports activation.
 */
package com.velvera.nmview.composites;

import com.velvera.license.COMException;
import com.velvera.license.DateTimeException;
import com.velvera.license.GUIDMismatchException;
import com.velvera.license.InternetException;
import com.velvera.license.InvalidFlagsException;
import com.velvera.license.InvalidProductKeyException;
import com.velvera.license.LicenseException;
import com.velvera.license.Licenser;
import com.velvera.license.NotActivatedException;
import com.velvera.license.PermissionException;
import com.velvera.license.PkeyMaxUsedException;
import com.velvera.license.PkeyRevokedException;
import com.velvera.license.ProductDetailsException;
import com.velvera.nmview.Application;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ActivationComposite extends Composite
{
  private Composite onlineComposite;

  private Composite offlineComposite;

  private Button onlineButton;

  private Button offlineButton;

  private Text productKeyText;

  /**
   * Path of the activation response picked with the open button; it is null until a file is
   * chosen, and a cancelled dialog resets it to null, which makes activate show a message instead
   * of activating from file.
   */
  private String responseFileName;

  public ActivationComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new FillLayout());
    // The panels sit inside a ScrolledComposite, so they can be scrolled when the window is
    // smaller than the minimum size set near the end of the constructor.
    final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
    Composite child = new Composite(sc, SWT.NONE);
    GridLayout layout = new GridLayout();
    child.setLayout(layout);
    this.onlineButton = new Button(child, SWT.RADIO);
    this.onlineButton.setText(Application.MESSAGES.getString("ActivationComposite.onlineButton"));
    this.onlineButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        checkButton();
      }
    });
    // Online mode starts selected, matching the offline panel being disabled further down, so only
    // the key field accepts input at first.
    this.onlineButton.setSelection(true);
    this.onlineComposite = new Composite(child, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    onlineComposite.setLayoutData(gridData);
    layout = new GridLayout(2, false);
    onlineComposite.setLayout(layout);
    Label productKeyLabel = new Label(onlineComposite, SWT.NONE);
    productKeyLabel.setText(Application.MESSAGES.getString("ActivationComposite.productKeyLabel"));
    this.productKeyText = new Text(onlineComposite, SWT.BORDER);
    gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    productKeyText.setLayoutData(gridData);
    productKeyText.setFocus();
    this.offlineButton = new Button(child, SWT.RADIO);
    this.offlineButton.setText(Application.MESSAGES.getString("ActivationComposite.offlineButton"));
    this.offlineButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        checkButton();
      }
    });
    this.offlineComposite = new Composite(child, SWT.NONE);
    layout = new GridLayout();
    offlineComposite.setLayout(layout);
    offlineComposite.setEnabled(false);
    final Button saveButton = new Button(offlineComposite, SWT.NONE);
    saveButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFilterNames(new String[] { Application.MESSAGES.getString("ActivationComposite.filterName.xml"), Application.MESSAGES.getString("ActivationComposite.filterName.*") });
        fileDialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
        String fileName = fileDialog.open();
        if (fileName != null)
        {
          // Appends .xml only when the XML filter (index 0) is active; "request" becomes
          // "request.xml", while "REQ.XML" is kept because the test lowercases first, and with the
          // *.* filter the name is used exactly as typed.
          if (fileDialog.getFilterIndex() == 0 && !fileName.toLowerCase().endsWith(".xml"))
          {
            fileName += ".xml";
          }
          File file = new File(fileName);
          if (file.exists())
          {
            // Declining the overwrite returns before the key is stored or any file is written.
            boolean replace = Application.messageDialog(SWT.ICON_QUESTION, String.format(Application.MESSAGES.getString("ActivationComposite.replaceFile.areYouSure"), fileName), null);
            if (!replace)
            {
              return;
            }
          }
          try
          {
            // The key typed in the online panel is checked and saved before the request is
            // written; getText still reads it while that panel is disabled.
            Licenser.CheckAndSavePKey(productKeyText.getText());
            Licenser.ActivationRequestToFile(fileName);
          }
          catch (InvalidProductKeyException ex)
          {
            // Errors are reported through Application.handleException and not rethrown, so a
            // failure never escapes the listener.
            Application.handleException(null, ex);
          }
          catch (ProductDetailsException ex)
          {
            Application.handleException(null, ex);
          }
          catch (COMException ex)
          {
            Application.handleException(null, ex);
          }
          catch (LicenseException ex)
          {
            Application.handleException(null, ex);
          }
        }
      }
    });
    saveButton.setText(Application.MESSAGES.getString("ActivationComposite.saveButton"));
    Button openButton = new Button(offlineComposite, SWT.NONE);
    openButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setFilterNames(new String[] { Application.MESSAGES.getString("ActivationComposite.filterName.xml"), Application.MESSAGES.getString("ActivationComposite.filterName.*") });
        fileDialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
        // Only the path is stored; nothing is read here, and activate uses it later.
        responseFileName = fileDialog.open();
      }
    });
    openButton.setText(Application.MESSAGES.getString("ActivationComposite.openButton"));
    sc.setContent(child);
    // The minimum is the child's preferred size; with both expand flags set, the child fills a
    // larger viewport and scroll bars appear only below that size.
    sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
    // Runs last because it needs productKeyText to exist.
    showKey();
  }

  // Allows this SWT widget to be subclassed.
  protected void checkSubclass()
  {
  }

  /**
   * License errors propagate to the caller. The result comes from Licenser.IsActivated() rather
   * than from the activation call, so an offline attempt with no response file shows a message and
   * returns whatever state already held.
   */
  public boolean activate() throws IOException, GUIDMismatchException, ProductDetailsException, COMException, PermissionException, InvalidFlagsException, InvalidProductKeyException, InternetException,
      PkeyMaxUsedException, PkeyRevokedException, DateTimeException, LicenseException
  {
    if (this.onlineButton.getSelection())
    {
      Licenser.CheckAndSavePKey(productKeyText.getText());
      Licenser.Activate();
    }
    else if (this.offlineButton.getSelection())
    {
      if (responseFileName == null)
      {
        Application.messageDialog(SWT.ICON_INFORMATION, Application.MESSAGES.getString("ActivationComposite.errorMessage.emptyActivationResponseFile"), null);
      }
      else
      {
        Licenser.ActivateFromFile(responseFileName);
      }
    }
    // Also reached when neither radio button is selected, in which case only the current state is
    // returned.
    boolean activated = Licenser.IsActivated();
    if (activated)
    {
      // Locks the key so it cannot be edited while activated; deactivate unlocks it.
      productKeyText.setEditable(false);
    }
    return activated;
  }

  /**
   * Both radio listeners call this; it reads the current selections rather than the event, so
   * repeated calls for one change give the same result.
   */
  private void checkButton()
  {
    if (this.onlineButton.getSelection())
    {
      this.onlineComposite.setEnabled(true);
      this.offlineComposite.setEnabled(false);
    }
    else if (this.offlineButton.getSelection())
    {
      this.onlineComposite.setEnabled(false);
      this.offlineComposite.setEnabled(true);
    }
  }

  /**
   * Online mode deactivates directly and clears the key. Offline mode writes a deactivation
   * request file and clears the key only after writing it. Errors from Licenser propagate to the
   * caller.
   */
  public void deactivate() throws InvalidProductKeyException, NotActivatedException, InternetException, ProductDetailsException, COMException, LicenseException
  {
    if (onlineButton.getSelection())
    {
      Licenser.Deactivate(true);
      this.productKeyText.setText("");
    }
    else if (offlineButton.getSelection())
    {
      final FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
      fileDialog.setFilterNames(new String[] { Application.MESSAGES.getString("ActivationComposite.filterName.xml"), Application.MESSAGES.getString("ActivationComposite.filterName.*") });
      fileDialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
      String deactivationRequestFileName = fileDialog.open();
      if (deactivationRequestFileName != null)
      {
        // Same extension rule as the save button: "out" becomes "out.xml" only under the XML
        // filter.
        if (fileDialog.getFilterIndex() == 0 && !deactivationRequestFileName.toLowerCase().endsWith(".xml"))
        {
          deactivationRequestFileName += ".xml";
        }
        File file = new File(deactivationRequestFileName);
        if (file.exists())
        {
          boolean replace = Application.messageDialog(SWT.ICON_QUESTION, String.format(Application.MESSAGES.getString("ActivationComposite.replaceFile.areYouSure"), deactivationRequestFileName), null);
          if (!replace)
          {
            // Returning here skips the unlock below, so a declined overwrite leaves the key field
            // read-only.
            return;
          }
        }
        Licenser.DeactivationRequestToFile(deactivationRequestFileName, true);
        productKeyText.setText("");
      }
    }
    // Also reached when the offline dialog is cancelled, so the field becomes editable again even
    // though no request was written and the key is kept.
    productKeyText.setEditable(true);
  }

  /**
   * Returns whatever the field holds, whether typed by the user or filled in by showKey.
   */
  public String getProductKeyText()
  {
    return productKeyText.getText();
  }

  /**
   * Called once from the constructor. When already activated, it shows the stored key and makes it
   * read-only; otherwise the field stays empty and editable. Failures are reported through
   * Application.handleException, so construction still completes.
   */
  private void showKey()
  {
    try
    {
      if (Licenser.IsActivated())
      {
        productKeyText.setText(Licenser.GetPKey());
        productKeyText.setEditable(false);
      }
    }
    catch (InvalidProductKeyException e)
    {
      Application.handleException(null, e);
    }
    catch (ProductDetailsException e)
    {
      Application.handleException(null, e);
    }
    catch (UnsupportedEncodingException e)
    {
      Application.handleException(null, e);
    }
    catch (LicenseException e)
    {
      Application.handleException(null, e);
    }
  }
}
