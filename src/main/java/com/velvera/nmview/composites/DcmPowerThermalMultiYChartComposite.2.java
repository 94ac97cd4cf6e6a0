package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.views.DcmServerView;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {

    /**
     * Created once per class and shared by every instance. No single instance may dispose of them.
     */
    public static final Image SUSPEND_COLLECTION_IMAGE = IconProvider.getImageDescriptor(
            Application.UI.getString("DcmChartComposite.icon.suspendCollection")).createImage();
    public static final Image RESUME_COLLECTION_IMAGE = IconProvider
            .getImageDescriptor(Application.UI.getString("DcmChartComposite.icon.resumeCollection")).createImage();

    /**
     * The combo shows these labels in this order; "1 hour" is at index 4, and "ALL" is last.
     */
    private final String[] timeRange = { "1 min", "5 min", "10 min", "30 min", "1 hour", "2 hours", "3 hours",
            "6 hours", "12 hours", "1 day", "7 days", "1 month", "3 months", "6 months", "1 year", "ALL" };

    private Combo timeRangeCombo;
    private Combo temparetureUnitsCombo;
    private Combo secondsCombo;

    private DateTime startDateDateTime;
    private DateTime startTimeDateTime;
    private DateTime endDateDateTime;
    private DateTime endTimeDateTime;

    private Button trendButton;
    private Button applyButton;
    private Button collectionStateButton;
    private Button dynamicButton;
    private Button staticButton;

    private Label secondsLabel;
    private Label toLabel;
    private Label dcmDataCollectionStatusLabel;

    private Image suspendCollectionImage;
    private Image resumeCollectionImage;

    private DateAxis domain;
    private boolean refreshFrequency = false;
    private int timeRangeIndex;

    private XYItemRenderer rendererTemp;

    private DcmCommander dcmCommander;
    private DcmServerView dcmServerView;
    private Link dcmVersionLink;
    private StandardXYToolTipGenerator[] tempStandardXYToolTipGenerator;

    private NMViewWaitDcm nMViewWaitDcm;

    /**
     * Constructor.
     *
     * @param parent
     *            The parent
     * @param style
     *            The style
     */
    public DcmPowerThermalMultiYChartComposite(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new FillLayout());

        suspendCollectionImage = SUSPEND_COLLECTION_IMAGE;
        resumeCollectionImage = RESUME_COLLECTION_IMAGE;

        final SashForm sashForm = new SashForm(this, SWT.NONE);
        final SashForm sashLeftForm = new SashForm(sashForm, SWT.SMOOTH | SWT.HORIZONTAL);
        initChart(sashLeftForm);
        sashLeftForm.setOrientation(SWT.VERTICAL);
        // setWeights needs exactly one weight per child, so initChart must create three children
        // in sashLeftForm.
        sashLeftForm.setWeights(new int[] { 1, 1, 1 });
        final ScrolledComposite sc = new ScrolledComposite(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
        final Composite composite = new Composite(sc, SWT.NONE);
        composite.setLayout(new GridLayout());
        // The two weights cover the chart sash and the scrolled control panel, in creation order.
        sashForm.setWeights(new int[] { 79, 21 });

        final Composite topComposite = new Composite(composite, SWT.NONE);
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        topComposite.setLayout(gridLayout);

        collectionStateButton = new Button(topComposite, SWT.NONE);
        collectionStateButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmChartComposite.collectionStateButton.toolTipText"));
        collectionStateButton.setImage(resumeCollectionImage);
        collectionStateButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The action follows the current tooltip text. When it reads the suspend text,
                // collection is turned off; any other text turns it on. The tooltip therefore has
                // to stay in step with the real collection state.
                if (collectionStateButton.getToolTipText().equals(
                        Application.MESSAGES.getString("DcmChartComposite.collectionStateButton.text.suspend"))) {
                    Application.progressHandleException(new IRunnableWithProgress() {
                        @Override
                        public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                            progress.beginTask(Application.MESSAGES.getString("DcmChartComposite.progressMonitor.setCollectionState"),
                                    IProgressMonitor.UNKNOWN);

                            // The wait helper is pointed at this progress monitor before the
                            // command runs, so waiting is reported in the dialog.
                            nMViewWaitDcm.setControl(null);
                            nMViewWaitDcm.setProgress(progress);
                            dcmCommander.setCollectionState(false, true);
                            progress.subTask(Application.MESSAGES.getString("common.finished"));
                            progress.done();
                        }
                    });
                } else {
                    Application.progressHandleException(new IRunnableWithProgress() {
                        @Override
                        public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                            progress.beginTask(Application.MESSAGES.getString("DcmChartComposite.progressMonitor.setCollectionState"),
                                    IProgressMonitor.UNKNOWN);
                            nMViewWaitDcm.setControl(null);
                            nMViewWaitDcm.setProgress(progress);
                            dcmCommander.setCollectionState(true, true);
                            progress.subTask(Application.MESSAGES.getString("common.finished"));
                            progress.done();
                        }
                    });
                }
            }
        });

        dcmVersionLink = new Link(topComposite, SWT.NONE);
        dcmVersionLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        dcmVersionLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Nothing is shown while the model has no version yet.
                String version = ((DcmModel) (Object) dcmCommander.getDcmView().getModel()).getVersion();
                if (version == null) {
                    return;
                }
                if (version.equals("Intel(R) Data Center Manager 3.0.0.0")) {
                    // Report DCM 3.0.0.0 as DCM 4.0
                    version = "Intel(R) Data Center Manager 4.0.0.18585";
                }
                try {
                    // Fetching the server time blocks and may be interrupted. The interruption is
                    // reported, and no dialog is shown.
                    Application.messageDialog(3, new StringBuilder(version).append(" \nServer Time: ")
                                                                           .append(Application.DATE_FORMAT.format(
                                                                                   dcmCommander.getSystemTime(false).getTime()))
                                                                           .toString(), null);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
            }
        });

        dcmDataCollectionStatusLabel = new Label(topComposite, SWT.NONE);
        // Spans both columns of the top row, below the button and the version link.
        dcmDataCollectionStatusLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        final Composite timeComposite = new Composite(composite, SWT.NONE);
        timeComposite.setLayout(new GridLayout());
        timeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label label_1 = new Label(timeComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final Group timeRangeGroup = new Group(timeComposite, SWT.NONE);
        timeRangeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        GridLayout gridLayout_1 = new GridLayout();
        timeRangeGroup.setLayout(gridLayout_1);

        timeRangeGroup.setText(Application.MESSAGES.getString("DcmChartComposite.timeRangeGroup.text"));

        dynamicButton = new Button(timeRangeGroup, SWT.RADIO);
        dynamicButton.setSelection(true);
        dynamicButton.setText(Application.MESSAGES.getString("DcmChartComposite.dynamicButton.text"));
        dynamicButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT sends a selection event to both the radio button being cleared and the one
                // being set. Only the newly selected button acts.
                if (dynamicButton.getSelection()) {
                    dynamic(true);

                    nMViewWaitDcm.setControl(null);
                    nMViewWaitDcm.setProgress(null);
                    try {
                        dcmCommander.runTask(0, true);
                    } catch (InterruptedException ex) {
                        Application.handleException(null, ex);
                    }
                }
            }
        });
        timeRangeCombo = new Combo(timeRangeGroup, SWT.READ_ONLY);
        timeRangeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        timeRangeCombo.setItems(timeRange);
        // Index 4 is "1 hour". timeRangeIndex must start equal to the combo selection.
        timeRangeCombo.select(4);
        timeRangeIndex = 4;
        timeRangeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                dynamicButton.setFocus();
                // Set before the task runs, so the task sees that the range changed.
                refreshFrequency = true;
                nMViewWaitDcm.setControl(null);
                nMViewWaitDcm.setProgress(null);
                try {
                    dcmCommander.runTask(4, true);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
                // The stored index is updated only after the task is started, so the task still
                // sees the previous range index in this field.
                timeRangeIndex = timeRangeCombo.getSelectionIndex();
            }
        });

        staticButton = new Button(timeRangeGroup, SWT.RADIO);
        staticButton.setText("Static");
        staticButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same check as for the Dynamic button, so clearing Static starts no task.
                if (staticButton.getSelection()) {

                    dynamic(false);

                    nMViewWaitDcm.setControl(null);
                    nMViewWaitDcm.setProgress(null);
                    try {
                        dcmCommander.runTask(1, true);
                    } catch (InterruptedException ex) {
                        Application.handleException(null, ex);
                    }

                }
            }
        });

        startDateDateTime = new DateTime(timeRangeGroup, SWT.NONE);
        final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
        startCalendarTip.setCoWorkDateTime(startDateDateTime);
        // The static date and time fields start disabled because Dynamic is the initial selection.
        startDateDateTime.setEnabled(false);
        startDateDateTime.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                startCalendarTip.show(SWT.RIGHT);
            }
        });

        startTimeDateTime = new DateTime(timeRangeGroup, SWT.TIME);
        startTimeDateTime.setLayoutData(new GridData());
        startTimeDateTime.setEnabled(false);
        // Starts the static range one hour before now, matching the default one-hour dynamic
        // range.
        startTimeDateTime.setHours(startTimeDateTime.getHours() - 1);

        toLabel = new Label(timeRangeGroup, SWT.NONE);
        toLabel.setEnabled(false);
        GridData gd_toLlabel = new GridData();
        toLabel.setLayoutData(gd_toLlabel);
        toLabel.setText("~");

        endDateDateTime = new DateTime(timeRangeGroup, SWT.NONE);
        final CalendarTip endCalendarTip = new CalendarTip(endDateDateTime);
        endCalendarTip.setCoWorkDateTime(endDateDateTime);
        endDateDateTime.setEnabled(false);
        endDateDateTime.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                endCalendarTip.show(SWT.RIGHT);
            }
        });
        endTimeDateTime = new DateTime(timeRangeGroup, SWT.TIME);
        endTimeDateTime.setLayoutData(new GridData());
        endTimeDateTime.setEnabled(false);

        trendButton = new Button(timeRangeGroup, SWT.NONE);
        trendButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        trendButton.setEnabled(false);
        trendButton.setText(Application.MESSAGES.getString("DcmChartComposite.trendButton.text"));
        trendButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();

                try {
                    // An interruption here is reported, but the trend is still computed from the
                    // fields below.
                    getRefreshPeriod();
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
                // The day and time come from separate widgets and are combined into one Calendar
                // for each end of the range.
                startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(), startTimeDateTime.getHours(),
                        startTimeDateTime.getMinutes(), startTimeDateTime.getSeconds());
                endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(), endTimeDateTime.getHours(),
                        endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());

                // calculate best refresh frequency
                final int staticSeconds = (int) (endTime.getTimeInMillis() / 1000 - startTime.getTimeInMillis() / 1000);
                int refreshSeconds = 0;
                int itemCount = 0;
                // The axis span is the selected interval in milliseconds, so the visible window
                // matches the chosen range whatever refresh period is picked below.
                domain.setFixedAutoRange(endTime.getTimeInMillis() - startTime.getTimeInMillis());
                // Grows the period one minute at a time until the range holds at most 100 points.
                // For one day (86400 s), 60 s gives 1440 points, and the first fit is 900 s,
                // giving 96. For one hour (3600 s), 60 s already gives 60 points. A zero or
                // negative range leaves one pass and 60 s.
                do {
                    refreshSeconds += 60;// step in whole minutes until at most 100 points remain
                    itemCount = staticSeconds / refreshSeconds;
                } while (itemCount > 100);

                // round up to a multiple of the smallest listed period
                int minAggPeriod = Integer.valueOf(secondsCombo.getItem(0));
                for (int i = 1; i < secondsCombo.getItemCount(); i++) {
                    int value = Integer.valueOf(secondsCombo.getItem(i));
                    if (value < minAggPeriod) {
                        minAggPeriod = value;
                    }
                }
                // Rounds the period up to the next multiple of the smallest listed period. If that
                // smallest item were 45, 60 would become 90 and 900 would stay 900. A period below
                // it is raised to it.
                if (refreshSeconds < minAggPeriod) {
                    refreshSeconds = minAggPeriod;
                } else if (refreshSeconds % minAggPeriod != 0) {
                    refreshSeconds = (refreshSeconds / minAggPeriod + 1) * minAggPeriod;
                }

                // The computed period is stored on the view and shown in the combo before the task
                // runs. The layout pass fits the new text.
                dcmCommander.getDcmView().setPowerFrequency(refreshSeconds);
                secondsCombo.setText(String.valueOf(refreshSeconds));
                secondsCombo.getParent().layout();

                nMViewWaitDcm.setControl(null);
                nMViewWaitDcm.setProgress(null);
                try {
                    dcmCommander.runTask(5, true);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
            }
        });

        final Group refreshFrequencyGroup = new Group(timeComposite, SWT.NONE);
        refreshFrequencyGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        refreshFrequencyGroup.setText(Application.MESSAGES.getString("DcmChartComposite.refreshFrequencyGroup.text"));
        GridLayout gridLayout_2 = new GridLayout();
        gridLayout_2.numColumns = 2;
        refreshFrequencyGroup.setLayout(gridLayout_2);

        secondsCombo = new Combo(refreshFrequencyGroup, SWT.BORDER);
        secondsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        secondsCombo.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                // Rejects the whole insertion if any character is not a digit, so a minus sign or
                // decimal point never reaches the field. Deletions carry empty text and always
                // pass.
                final String string = e.text;
                final char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
            }
        });

        secondsLabel = new Label(refreshFrequencyGroup, SWT.NONE);
        secondsLabel.setText(Application.MESSAGES.getString("DcmChartComposite.secondsLabel.text"));

        applyButton = new Button(refreshFrequencyGroup, SWT.NONE);
        GridData gd_applyButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        applyButton.setLayoutData(gd_applyButton);
        applyButton.setText(Application.MESSAGES.getString("DcmChartComposite.applyButton.text"));
        applyButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Reads only the typed text. The value is parsed once and shared by the check and
                // the view.
                final int refreshSeconds = Integer.valueOf(secondsCombo.getText().isEmpty() ? "-1" : secondsCombo.getText());
                // Only positive multiples of 30 are accepted, such as 30, 60 and 90. An empty
                // field becomes -1 and is rejected by the same dialog.
                if (refreshSeconds == -1 || refreshSeconds < 1 || refreshSeconds % 30 != 0) {
                    Application.messageDialog(2,
                            Application.MESSAGES.getString("DcmChartComposite.errorMessage.invalidRefreshPeriod"), null);
                    return;
                }
                dcmCommander.getDcmView().setPowerFrequency(refreshSeconds);

                nMViewWaitDcm.setControl(null);
                nMViewWaitDcm.setProgress(null);
                try {
                    dcmCommander.runTask(2, true);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }

            }
        });

        Button reloadButton = new Button(refreshFrequencyGroup, SWT.NONE);
        GridData gd_reloadButton = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        reloadButton.setLayoutData(gd_reloadButton);
        reloadButton.setText(Application.MESSAGES.getString("DcmChartComposite.reloadButton.text"));
        reloadButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Shows the period currently stored on the view, which throws away any unapplied
                // edits.
                secondsCombo.setText(String.valueOf(dcmCommander.getDcmView().getPowerFrequency()));
            }
        });

        final Label label_2 = new Label(timeComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final Group temperatureUnitGroup = new Group(timeComposite, SWT.NONE);
        GridData gd_temperatureUnitGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
        temperatureUnitGroup.setLayoutData(gd_temperatureUnitGroup);
        temperatureUnitGroup.setLayout(new GridLayout());
        temperatureUnitGroup.setText(Application.MESSAGES.getString("DcmChartComposite.temparetureUnitsCombo.text"));

        temparetureUnitsCombo = new Combo(temperatureUnitGroup, SWT.READ_ONLY);
        temparetureUnitsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        temparetureUnitsCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Application.messageDialog(3,
                        Application.MESSAGES.getString("DcmChartComposite.temperatureUnitNotice.message"), null);
                // The combo index picks the tooltip generator directly. The order of
                // tempStandardXYToolTipGenerator must match the order of the unit items.
                int selectionIndex = temparetureUnitsCombo.getSelectionIndex();
                // Series 0 to 3 of the temperature renderer all get the same generator.
                for (int i = 0; i < 4; i++) {
                    rendererTemp.setSeriesToolTipGenerator(i, tempStandardXYToolTipGenerator[selectionIndex]);
                }
                // The chosen unit is stored on the server view before the task is rerun, so the
                // rerun uses the new unit.
                dcmServerView.temperatureUnitIndex = selectionIndex;
                try {
                    dcmCommander.runTask(2, true);
                } catch (InterruptedException ex) {
                    Application.handleException(null, ex);
                }
            }
        });

        // The minimum size is computed only after every control exists, so scrolling covers the
        // whole panel.
        sc.setContent(composite);
        sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    @Override
    protected void checkSubclass() {
    }
}
