/*
 * Shows one of seven report types in an Eclipse view and lets the user save the shown report as
 * CSV or PDF. Choosing a type in the read-only combo runs report() under a progress dialog.
 * report() swaps the report composite in the middle area, stamps the update time, and enables both
 * save buttons only when the new table has rows. The save handlers look up the composite for the
 * current combo text. So they rely on report() having built that composite first, and the PDF
 * footer reuses the time label that report() set.
 */
package com.velvera.nmview.g2.views;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmCustomEventReportComposite;
import com.velvera.nmview.g2.composites.DcmEnergyConsumedReportComposite;
import com.velvera.nmview.g2.composites.DcmEntityReportComposite;
import com.velvera.nmview.g2.composites.DcmGroupReportComposite;
import com.velvera.nmview.g2.composites.DcmNodeReportComposite;
import com.velvera.nmview.g2.composites.DcmPolicyReportComposite;
import com.velvera.nmview.g2.composites.DcmPowerReportComposite;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * DCM Reports view.
 * 
 */
public class DcmReportsView extends ViewPart {
  public static final String ID = "com.velvera.nmview.views.DcmReportsView";
  /**
   * The position of each label here is the key that the three if-chains below use to pick a
   * composite, so reordering or adding a type means changing the CSV, PDF and report() chains
   * together.
   */
  public static final String[] TYPES = {
      Application.MESSAGES.getString("DcmReportsView.types.entitySummary"),
      Application.MESSAGES.getString("DcmReportsView.types.groupSummary"),
      Application.MESSAGES.getString("DcmReportsView.types.nodeSummary"),
      Application.MESSAGES.getString("DcmReportsView.types.powerSummary"),
      Application.MESSAGES.getString("common.energyConsumed"),
      Application.MESSAGES.getString("DcmReportsView.types.policySummary"),
      Application.MESSAGES.getString("DcmReportsView.types.customEventSummary")
      };
  private Combo typeCombo;
  private Composite contextComposite;
  private Label lastUpdateTime;
  private Button saveAsCsvButton;
  private Button saveAsPdfButton;
  private DcmEntityReportComposite dcmEntityReportComposite;
  private DcmGroupReportComposite dcmGroupReportComposite;
  private DcmNodeReportComposite dcmNodeReportComposite;
  private DcmPowerReportComposite dcmPowerReportComposite;
  private DcmEnergyConsumedReportComposite dcmEnergyConsumedReportComposite;
  private DcmPolicyReportComposite dcmPolicyReportComposite;
  private DcmCustomEventReportComposite dcmCustomEventReportComposite;
  /**
   * Shared by report() and the CSV handler: report() sets these for a newly built composite, and
   * the CSV handler sets them again from the composite that matches the combo text before writing.
   */
  private Table table;
  private String[] titles;

  @Override
  public void createPartControl(Composite parent) {
    // The layout has three rows: the type selector and save buttons on top, the report area that
    // fills the remaining space, and the last-update line at the bottom.
    Composite mainComposite = new Composite(parent, SWT.NONE);
    mainComposite.setLayout(new GridLayout());

    Composite topComposite = new Composite(mainComposite, SWT.NONE);
    topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Four columns hold the label, the combo, the CSV button and the PDF button in that order.
    topComposite.setLayout(new GridLayout(4, false));

    Label typeLabel = new Label(topComposite, SWT.NONE);
    typeLabel.setText(Application.MESSAGES.getString("DcmReportsView.typeLabel.text"));
    
    typeCombo = new Combo(topComposite, SWT.READ_ONLY);
    typeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    typeCombo.setItems(TYPES);
    typeCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        typeCombo.getParent().forceFocus();
        // The report is built inside the progress task with an unknown amount of work, so the
        // dialog only shows an indeterminate state until report() returns.
        Application.progressHandleException(monitor -> {
          monitor.beginTask(Application.MESSAGES.getString("Application.progressDialog.queryDcmData"), IProgressMonitor.UNKNOWN);
          report();
          monitor.subTask(Application.MESSAGES.getString("Application.progressDialog.done"));
          monitor.done();
          
        });
      }
    });

    saveAsCsvButton = new Button(topComposite, SWT.NONE);
    // Only this button grabs the spare horizontal space and aligns right, so it and the PDF button
    // sit together at the right edge.
    saveAsCsvButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));
    saveAsCsvButton.setImage(Application.CSV_IMAGE);
    saveAsCsvButton.setToolTipText(Application.MESSAGES.getString("common.saveAsCsv"));
    // The button stays disabled until report() finds at least one row, so it cannot be clicked
    // before a composite exists.
    saveAsCsvButton.setEnabled(false);
    saveAsCsvButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        String type = typeCombo.getText();

        // The same TYPES index order as report() picks the composite whose table and titles are
        // written.
        if (type.equals(TYPES[0])) {
          table = dcmEntityReportComposite.getTable();
          titles = dcmEntityReportComposite.getTitles();
        }
        else if (type.equals(TYPES[1])) {
          table = dcmGroupReportComposite.getTable();
          titles = dcmGroupReportComposite.getTitles();
        }
        else if (type.equals(TYPES[2])) {
          table = dcmNodeReportComposite.getTable();
          titles = dcmNodeReportComposite.getTitles();
        }
        else if (type.equals(TYPES[3])) {
          table = dcmPowerReportComposite.getTable();
          titles = dcmPowerReportComposite.getTitles();
        }
        else if (type.equals(TYPES[4])) {
          table = dcmEnergyConsumedReportComposite.getTable();
          titles = dcmEnergyConsumedReportComposite.getTitles();
        }
        else if (type.equals(TYPES[5])) {
          table = dcmPolicyReportComposite.getTable();
          titles = dcmPolicyReportComposite.getTitles();
        }
        else if (type.equals(TYPES[6])) {
          table = dcmCustomEventReportComposite.getTable();
          titles = dcmCustomEventReportComposite.getTitles();
        }
        else {
          return;
        }

        // Builds the header row by joining the column titles with commas, for example titles
        // {"Name","Power"} give "Name,Power". An empty titles array gives an empty first line.
        String title = "";
        for (String t : titles) {
          if (title.isEmpty()) {
            title += t;
          }
          else {
            title += "," + t;
          }
        }

        FileDialog fileDialog = new FileDialog(
            PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
        fileDialog.setFilterNames(new String [] {
          Application.MESSAGES.getString("common.filterName.csv"),
          Application.MESSAGES.getString("common.filterName.*")
          });
        fileDialog.setFilterExtensions(new String [] { "*.csv", "*.*" }); 
        String fileName = fileDialog.open();

        if (fileName != null) {
          try {
            // The .csv suffix is added only when the CSV filter (index 0) is active, and the check
            // ignores case. "report" becomes "report.csv", "REPORT.CSV" is kept, and with the
            // "*.*" filter the name is used as typed.
            if ((fileDialog.getFilterIndex() == 0) && (!fileName.toLowerCase().endsWith(".csv"))) {
              fileName = fileName + ".csv";
            }
            File file = new File(fileName);

            // An existing file is overwritten only after the user confirms; declining leaves the
            // file untouched and abandons the save.
            if (file.exists()) {
              boolean yes = Application.messageDialog(
                  SWT.ICON_QUESTION,
                  Application.MESSAGES.getString("common.question.replaceFile.1") + fileName +
                  Application.MESSAGES.getString("common.question.replaceFile.2"), null);
              if (!yes) {
                return;
              }
            }
            // FileOutputStream truncates any existing file, which is why the overwrite question
            // has to come first.
            PrintStream ps = new PrintStream(new FileOutputStream(file));
            TableItem[] items = table.getItems();
            int columnCount = table.getColumnCount();
            String lineText = "";
            ps.println(title);

            // Each table row becomes one line of cell texts joined by commas across every column
            // the table reports. A table with no rows yields a file holding only the header line.
            for (int i = 0; i < items.length; i++) {
              lineText = items[i].getText(0);
              for (int j = 1; j < columnCount; j++) {
                lineText += "," + items[i].getText(j);
              }
              ps.println(lineText);
            }
            ps.close();
          }
          catch (FileNotFoundException ex) {
            Application.handleException(null, ex);
          }
        }
      }
    });

    saveAsPdfButton = new Button(topComposite, SWT.NONE);
    // This button does not grab extra space, so it sits right after the CSV button.
    saveAsPdfButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
    saveAsPdfButton.setImage(Application.PDF_IMAGE);
    saveAsPdfButton.setToolTipText(Application.MESSAGES.getString("common.saveAsPdf"));
    saveAsPdfButton.setEnabled(false);
    saveAsPdfButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        PDDocument doc = null;
        String type = typeCombo.getText();

        try {
          // The PDF comes from the matching composite before the file dialog opens. If building it
          // fails, the error is reported and no dialog is shown.
          if (type.equals(TYPES[0])) {
            doc = dcmEntityReportComposite.getPdf();
          }
          else if (type.equals(TYPES[1])) {
            doc = dcmGroupReportComposite.getPdf();
          }
          else if (type.equals(TYPES[2])) {
            doc = dcmNodeReportComposite.getPdf();
          }
          else if (type.equals(TYPES[3])) {
            doc = dcmPowerReportComposite.getPdf();
          }
          else if (type.equals(TYPES[4])) {
            doc = dcmEnergyConsumedReportComposite.getPdf();
          }
          else if (type.equals(TYPES[5])) {
            doc = dcmPolicyReportComposite.getPdf();
          }
          else if (type.equals(TYPES[6])) {
            doc = dcmCustomEventReportComposite.getPdf();
          }
          else {
            return;
          }
        }
        catch (IOException e1) {
          Application.handleException(null, e1);
          return;
        }
        catch (InterruptedException e1) {
          Application.handleException(null, e1);
          return;
        }

        FileDialog fileDialog = new FileDialog(
            PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
        fileDialog.setFilterNames(new String [] {
            Application.MESSAGES.getString("common.filterName.pdf"),
            Application.MESSAGES.getString("common.filterName.*")
            });
        fileDialog.setFilterExtensions(new String [] { "*.pdf", "*.*" }); 
  
        String fileName = fileDialog.open();
        
        if (fileName != null) {
          // Same suffix rule as the CSV save, with .pdf added only under filter index 0.
          if ((fileDialog.getFilterIndex() == 0) && (!fileName.toLowerCase().endsWith(".pdf"))) {
            fileName = fileName + ".pdf";
          }
          File file = new File(fileName);

          if (file.exists()) {
            boolean yes = Application.messageDialog(
                SWT.ICON_QUESTION,
                Application.MESSAGES.getString("common.question.replaceFile.1") + fileName +
                Application.MESSAGES.getString("common.question.replaceFile.2"), null);
            if (!yes) {
              return;
            }
          }

          try {
            // Each page gets a stamp drawn over its content. APPEND keeps what the composite
            // already drew, the first true compresses the new stream, and the second true resets
            // the graphics state so the page's own transforms do not shift the stamp.
            for (PDPage page : doc.getPages()) {
              PDPageContentStream contentStream = new PDPageContentStream(doc, page,
                  PDPageContentStream.AppendMode.APPEND, true, true);

              contentStream.beginText();
              contentStream.setFont(PDType1Font.HELVETICA_BOLD, 8);
              contentStream.setNonStrokingColor(Color.GRAY);
              // PDF coordinates start at the bottom-left corner in points, so the update time is
              // placed at x=500, y=10, near the bottom right.
              contentStream.newLineAtOffset(500, 10);
              contentStream.showText(lastUpdateTime.getText());
              // This offset is relative to the previous line start, so the product name lands at
              // (500, 760), near the top of a letter or A4 page.
              contentStream.newLineAtOffset(0, 750);
              contentStream.showText(Application.MESSAGES.getString("NMView.fullName"));
              contentStream.endText();
              contentStream.close();
            }
            // The document is written and closed only after every page is stamped; an IOException
            // at any step is passed to the shared handler.
            doc.save(file);
            doc.close();
          }
          catch (IOException e1) {
            Application.handleException(null, e1);
          }
        }
      }
    });

    contextComposite = new Composite(mainComposite, SWT.NONE);
    // FillLayout lets the single report composite created by report() fill the whole middle area.
    contextComposite.setLayout(new FillLayout());
    contextComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite bottomComposite = new Composite(mainComposite, SWT.NONE);
    bottomComposite.setLayout(new GridLayout(2, false));
    // Two columns hold the fixed caption and the time label. The time label grows horizontally so
    // longer formatted dates are not clipped.
    bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    Label lastUpdateTimeLable = new Label(bottomComposite, SWT.NONE);
    lastUpdateTimeLable.setText(Application.MESSAGES.getString("DcmReportsView.lastUpdateTimeLabel") + ":");
    lastUpdateTime = new Label(bottomComposite, SWT.NONE);
    lastUpdateTime.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
  }
  
  /**
   * Rebuilds the report area for the type in the combo. syncExec runs the body on the UI thread
   * and waits for it, so widget access is valid whatever thread calls this.
   */
  private void report() {
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        // Disposing the previous children first keeps exactly one report composite in the area.
        // Composite fields for other types still refer to their disposed widgets until that type
        // is chosen again.
        for (Control control : contextComposite.getChildren()) {
          control.dispose();
        }
        String type = typeCombo.getText();

        // Constructing the composite is what produces the report; its table and titles are cached
        // at once for the save handlers.
        if (type.equals(TYPES[0])) {
          dcmEntityReportComposite = new DcmEntityReportComposite(contextComposite, SWT.NONE);
          table = dcmEntityReportComposite.getTable();
          titles = dcmEntityReportComposite.getTitles();
        }
        else if (type.equals(TYPES[1])) {
          dcmGroupReportComposite = new DcmGroupReportComposite(contextComposite, SWT.NONE);
          table = dcmGroupReportComposite.getTable();
          titles = dcmGroupReportComposite.getTitles();
        }
        else if (type.equals(TYPES[2])) {
          dcmNodeReportComposite = new DcmNodeReportComposite(contextComposite, SWT.NONE);
          table = dcmNodeReportComposite.getTable();
          titles = dcmNodeReportComposite.getTitles();
        }
        else if (type.equals(TYPES[3])) {
          dcmPowerReportComposite = new DcmPowerReportComposite(contextComposite, SWT.NONE);
          table = dcmPowerReportComposite.getTable();
          titles = dcmPowerReportComposite.getTitles();
        }
        else if (type.equals(TYPES[4])) {
          dcmEnergyConsumedReportComposite = new DcmEnergyConsumedReportComposite(contextComposite, SWT.NONE);
          table = dcmEnergyConsumedReportComposite.getTable();
          titles = dcmEnergyConsumedReportComposite.getTitles();
        }
        else if (type.equals(TYPES[5])) {
          dcmPolicyReportComposite = new DcmPolicyReportComposite(contextComposite, SWT.NONE);
          table = dcmPolicyReportComposite.getTable();
          titles = dcmPolicyReportComposite.getTitles();
        }
        else if (type.equals(TYPES[6])) {
          dcmCustomEventReportComposite = new DcmCustomEventReportComposite(contextComposite, SWT.NONE);
          table = dcmCustomEventReportComposite.getTable();
          titles = dcmCustomEventReportComposite.getTitles();
        }
        // The timestamp is taken after the composite is built, and the PDF handler later prints
        // this label's text as each page's footer.
        lastUpdateTime.setText(Application.DATE_FORMAT.format(new Date()));
        // Both layouts are redone: the bottom row resizes to the new label text, and the middle
        // area sizes the new composite.
        lastUpdateTime.getParent().layout();
        contextComposite.layout();
        // Rows are counted immediately after construction, so only rows the composite added while
        // being built enable saving; an empty report disables both buttons.
        if (table.getItemCount() > 0) {
          saveAsCsvButton.setEnabled(true);
          saveAsPdfButton.setEnabled(true);
        }
        else {
          saveAsCsvButton.setEnabled(false);
          saveAsPdfButton.setEnabled(false);
        }
      }
    });
  }

  /**
   * Nothing takes focus when the view is activated.
   */
  @Override
  public void setFocus() {
  }
}
