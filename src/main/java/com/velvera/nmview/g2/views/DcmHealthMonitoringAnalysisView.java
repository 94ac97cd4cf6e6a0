/*
 * Shows one of three DCM health reports for the entity selected elsewhere in the application, and
 * exports the report on screen to CSV or PDF. The report is rebuilt by reGetData, which runs when
 * a combo item is picked (inside a progress runnable) or when update receives notification 16 or
 * 20 while an entity is selected. reGetData disposes the old report composite, builds the one
 * matching the combo text, stores its table and titles in shared fields, stamps the update time
 * and enables the export buttons only when rows exist. The export handlers look up the composite
 * that matches the combo text, so they depend on reGetData having built it first; the buttons
 * start disabled for that reason.
 */
package com.velvera.nmview.g2.views;

import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DcmComponentFaultComposite;
import com.velvera.nmview.g2.composites.DcmComponentTempHealthComposite;
import com.velvera.nmview.g2.composites.DcmPredictiveFanFailureComposite;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class DcmHealthMonitoringAnalysisView extends ViewPart {

    public static final String           ID                           = "com.velvera.nmview.views.DcmHealthMonitoringAnalysisView"; //$NON-NLS-1$

    /**
     * Item order matters: every handler maps index 0 to temperature health, 1 to faults and 2 to
     * predictive fan failures by comparing the combo text with these strings, so reordering this
     * array changes which composite each entry builds and exports.
     */
    public static final String[]         TYPES                        = new String[] {
            Application.MESSAGES.getString("DcmHealthMonitoringAnalysisView.types.componentTemperatureHealth"),
            Application.MESSAGES.getString("DcmHealthMonitoringAnalysisView.types.componentFaults"),
            Application.MESSAGES.getString("DcmHealthMonitoringAnalysisView.types.predictiveFanFailures")
    };

    /**
     * Read-only display of the selected entity's name; update also checks whether it is disposed
     * to detect that the view is gone.
     */
    private Text                         entityText;
    private Combo                        typeCombo;

    /**
     * Holds the single report composite currently shown; its children are disposed before each
     * rebuild.
     */
    private Composite                    contextComposite;
    /**
     * Its text is also stamped onto every exported PDF page.
     */
    private Label                        lastUpdateTime;
    private Button                       saveAsCsvButton;
    private Button                       saveAsPdfButton;

    /**
     * Only the field matching the current combo text refers to live widgets; the others may be
     * null or refer to composites already disposed by reGetData.
     */
    private DcmComponentTempHealthComposite      dcmComponentTempHealthComposite;
    private DcmComponentFaultComposite           dcmComponentFaultComposite;
    private DcmPredictiveFanFailureComposite     dcmPredictiveFanFailureComposite;

    /**
     * Shared state set by reGetData and again by the CSV handler from whichever composite the
     * combo selects.
     */
    private Table table;
    private String[] titles;

    @Override
    public void createPartControl(Composite parent) {
        // Three rows stacked vertically: the toolbar, the report area that takes the extra space,
        // and the last-update status line.
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(new GridLayout());

        Composite topBar = new Composite(top, SWT.NONE);
        topBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Six columns, one for each toolbar control: entity label, entity text, type label, type
        // combo, CSV button and PDF button.
        topBar.setLayout(new GridLayout(6, false));
        Label entityLabel = new Label(topBar, SWT.NONE);
        entityLabel.setText(Application.MESSAGES.getString("DcmHealthMonitoringAnalysisView.entityLabel.text")); //$NON-NLS-1$
        entityText = new Text(topBar, SWT.BORDER | SWT.READ_ONLY);
        entityText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        Label typeLabel = new Label(topBar, SWT.NONE);
        typeLabel.setText(Application.MESSAGES.getString("DcmReportsView.typeLabel.text")); //$NON-NLS-1$
        typeCombo = new Combo(topBar, SWT.READ_ONLY);
        typeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        typeCombo.setItems(TYPES);
        typeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DcmHealthMonitoringAnalysisView.this.typeCombo.getParent().forceFocus();
                // The total work is given as unknown because reGetData has no steps to count; its
                // widget code is wrapped in syncExec, so it runs on the display thread whichever
                // thread executes this runnable.
                Application.progressHandleException(new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask(Application.MESSAGES.getString("Application.progressDialog.queryDcmData"), IProgressMonitor.UNKNOWN);
                        reGetData();
                        monitor.subTask(Application.MESSAGES.getString("Application.progressDialog.done"));
                        monitor.done();
                    }
                });
            }
        });
        saveAsCsvButton = new Button(topBar, SWT.NONE);
        saveAsCsvButton.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false));
        saveAsCsvButton.setImage(Application.CSV_IMAGE);
        saveAsCsvButton.setToolTipText(Application.MESSAGES.getString("common.saveAsCsv")); //$NON-NLS-1$
        saveAsCsvButton.setEnabled(false);
        saveAsCsvButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String type = typeCombo.getText();

                // Any text outside TYPES (for example an empty combo) ends the export without
                // doing anything.
                if (type.equals(TYPES[0])) {
                    table = dcmComponentTempHealthComposite.getTable();
                    titles = dcmComponentTempHealthComposite.getTitles();
                }
                else if (type.equals(TYPES[1])) {
                    table = dcmComponentFaultComposite.getTable();
                    titles = dcmComponentFaultComposite.getTitles();
                }
                else if(type.equals(TYPES[2])){
                    table = dcmPredictiveFanFailureComposite.getTable();
                    titles = dcmPredictiveFanFailureComposite.getTitles();
                }
                else{
                    return;
                }

                // The header line joins titles with commas, e.g. titles {"Name","Temp","State"}
                // give "Name,Temp,State"; checking isEmpty keeps a comma from being placed before
                // the first title.
                String title = ""; //$NON-NLS-1$
                for (String t : titles) {
                    if (title.isEmpty()) {
                        title += t;
                    } else {
                        title += ("," + t);
                    }
                }

                FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
                fileDialog.setFilterNames(new String[]{Application.MESSAGES.getString("common.filterName.csv"), Application.MESSAGES.getString("common.filterName.*")}); //$NON-NLS-1$ //$NON-NLS-2$
                fileDialog.setFilterExtensions(new String[] {"*.csv", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
                String fileName = fileDialog.open();

                if (fileName != null) {
                    try {
                        // The extension is added only when the CSV filter is chosen and the name
                        // does not already end in it, ignoring case: "report" becomes "report.csv"
                        // while "REPORT.CSV" is kept; with the all-files filter the name is used
                        // as typed.
                        if (fileDialog.getFilterIndex() == 0 && !fileName.toLowerCase().endsWith(".csv")) {
                            fileName += ".csv"; //$NON-NLS-1$
                        }
                        File file = new File(fileName);
                        // If the user declines to replace the file, the handler returns before
                        // anything is opened or written.
                        if (file.exists()) {
                            if(!Application.messageDialog(4, Application.MESSAGES.getString("common.question.replaceFile.1") + fileName + Application.MESSAGES.getString("common.question.replaceFile.2"), null)) { //$NON-NLS-1$
                                return;
                            }
                        }

                        // FileOutputStream truncates an existing file; if the path cannot be
                        // opened, FileNotFoundException goes to the catch below and nothing is
                        // written.
                        PrintStream stream = new PrintStream(new FileOutputStream(file));
                        TableItem[] items = table.getItems();
                        int columnCount = table.getColumnCount();
                        String lineText = ""; //$NON-NLS-1$
                        stream.println(title);
                        // Each row starts with cell 0 and appends ",cell" for every further
                        // column, e.g. cells "CPU0","45","OK" give "CPU0,45,OK".
                        for (int i = 0; i < items.length; i++) {
                            lineText = items[i].getText(0);
                            for (int j = 1; j < columnCount; j++) {
                                lineText += "," + items[i].getText(j);
                            }
                            stream.println(lineText);
                        }
                        stream.close();
                    } catch (FileNotFoundException ex) {
                        Application.handleException(null, ex);
                    }
                }
            }
        });
        saveAsPdfButton = new Button(topBar, SWT.NONE);
        saveAsPdfButton.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, false, false));
        saveAsPdfButton.setImage(Application.PDF_IMAGE);
        saveAsPdfButton.setToolTipText(Application.MESSAGES.getString("common.saveAsPdf")); //$NON-NLS-1$
        saveAsPdfButton.setEnabled(false);
        saveAsPdfButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The composite builds the document first; an IOException there is reported and
                // the handler stops before any file dialog opens.
                PDDocument doc = null;
                String type = typeCombo.getText();
                try {
                    if (type.equals(TYPES[0])) {
                        doc = dcmComponentTempHealthComposite.getPdf();
                    }
                    else if (type.equals(TYPES[1])) {
                        doc = dcmComponentFaultComposite.getPdf();
                    }
                    else if (type.equals(TYPES[2])) {
                        doc = dcmPredictiveFanFailureComposite.getPdf();
                    }
                    else{
                        return;
                    }
                } catch (IOException e1) {
                    Application.handleException(null, e1);
                    return;
                }

                FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
                fileDialog.setFilterNames(new String[]{Application.MESSAGES.getString("common.filterName.pdf"), Application.MESSAGES.getString("common.filterName.*")}); //$NON-NLS-1$ //$NON-NLS-2$
                fileDialog.setFilterExtensions(new String[] {"*.pdf", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
                String fileName = fileDialog.open();

                if (fileName != null) {
                    // Same extension rule as the CSV export, using ".pdf".
                    if (fileDialog.getFilterIndex() == 0 && !fileName.toLowerCase().endsWith(".pdf")) {
                        fileName += ".pdf";
                    }
                    File file = new File(fileName);
                    if (file.exists()) {
                        if(!Application.messageDialog(4, Application.MESSAGES.getString("common.question.replaceFile.1") + fileName + Application.MESSAGES.getString("common.question.replaceFile.2"), null)) { //$NON-NLS-1$
                            return;
                        }
                    }
                    try {
                        // Stamp last update time and product name on each page
                        for (PDPage page : doc.getPages()) {
                            // APPEND keeps the content the composite has already drawn,
                            // compression is on, and the last flag resets the graphics state, so
                            // any transform left by the page's own drawing cannot move the stamp.
                            PDPageContentStream contentStream = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true,
                                    true);
                            contentStream.beginText();
                            contentStream.setFont(PDType1Font.HELVETICA_BOLD, 8);
                            contentStream.setNonStrokingColor(Color.GRAY);
                            // PDF coordinates start at the bottom-left, so the update time is
                            // drawn at x 500, y 10 near the bottom edge.
                            contentStream.newLineAtOffset(500, 10);
                            contentStream.showText(lastUpdateTime.getText());

                            // The offset is relative to the start of the previous line, so the
                            // product name lands at x 500, y 760, near the top of the page.
                            contentStream.newLineAtOffset(0, 750);
                            contentStream.showText(Application.MESSAGES.getString("NMView.fullName"));
                            contentStream.endText();
                            contentStream.close();
                        }

                        // The document is saved to the chosen file and closed only after every
                        // page has been stamped.
                        doc.save(file);
                        doc.close();
                    } catch (IOException e1) {
                        Application.handleException(null, e1);
                    }
                }
            }
        });

        contextComposite = new Composite(top, SWT.NONE);
        // FillLayout lets the one report composite fill the whole area.
        contextComposite.setLayout(new FillLayout());
        contextComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite bottom = new Composite(top, SWT.NONE);
        bottom.setLayout(new GridLayout(2, false));
        bottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The status row pairs a fixed caption with the label that reGetData updates.
        Label lastUpdateTimeLable = new Label(bottom, SWT.NONE);
        lastUpdateTimeLable.setText(Application.MESSAGES.getString("DcmReportsView.lastUpdateTimeLabel") + ":"); //$NON-NLS-1$
        lastUpdateTime = new Label(bottom, SWT.NONE);
        lastUpdateTime.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
    }

    /**
     * Rebuilds the report for the current combo selection; everything runs inside syncExec because
     * it creates, disposes and lays out widgets.
     */
    private void reGetData() {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // Disposing the old children first ensures that only the newly built report
                // remains in the FillLayout area.
                Control[] children = contextComposite.getChildren();
                for (Control control : children) {
                    control.dispose();
                }

                String type = typeCombo.getText();
                if (type.equals(TYPES[0])) {
                    dcmComponentTempHealthComposite = new DcmComponentTempHealthComposite(contextComposite, SWT.NONE);

                    table = dcmComponentTempHealthComposite.getTable();
                    titles = dcmComponentTempHealthComposite.getTitles();
                }
                else if (type.equals(TYPES[1])) {
                    dcmComponentFaultComposite = new DcmComponentFaultComposite(contextComposite, SWT.NONE);

                    table = dcmComponentFaultComposite.getTable();
                    titles = dcmComponentFaultComposite.getTitles();
                }
                else if (type.equals(TYPES[2])) {
                    dcmPredictiveFanFailureComposite = new DcmPredictiveFanFailureComposite(contextComposite, SWT.NONE);
                    
                    table = dcmPredictiveFanFailureComposite.getTable();
                    titles = dcmPredictiveFanFailureComposite.getTitles();
                }
                // When no composite has been built yet (for example, when the combo is still empty
                // on the first entity notification), table is null and the labels and buttons are
                // left unchanged.
                if (table == null) {
                    return;
                }

                // The label's text gets longer, so its parent is laid out again to give it room.
                lastUpdateTime.setText(Application.DATE_FORMAT.format(new Date()));
                lastUpdateTime.getParent().layout();

                contextComposite.layout();

                // Exporting an empty table makes no sense, so both buttons follow the row count of
                // the report just built.
                if (table.getItemCount() > 0) {
                    saveAsCsvButton.setEnabled(true);
                    saveAsPdfButton.setEnabled(true);
                } else {
                    saveAsCsvButton.setEnabled(false);
                    saveAsPdfButton.setEnabled(false);
                }

            }
        });
    }

    @Override
    public void setFocus() {
    }

    /**
     * Receives notification codes as Integer objects; other objects and calls made after the
     * view's widgets are disposed are ignored.
     */
    public void update(Object object) {
        if (entityText.isDisposed()) {
            return;
        }

        if (!(object instanceof Integer)) {
            return;
        }
        int type = (Integer) object;

        // Notification types that refresh the selected entity
        if (type == 16 || type == 20) {
            // With no selected entity the name is cleared and the existing report is kept;
            // otherwise the name is shown and the report for the current type is rebuilt.
            if (Application.getDcmBufferData().getChartSetting().getSelectedEntity() == null) {
                entityText.setText("");
            } else {
                entityText.setText(Application.getDcmBufferData().getChartSetting().getSelectedEntity().getName());
                reGetData();
            }

            // The entity text has no width hint, so laying out the parent again lets it resize to
            // fit the new name.
            entityText.getParent().layout();
        }
    }
}
