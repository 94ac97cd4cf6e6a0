/*
 * Builds the options panel for power and thermal trend charts and turns it into chart settings.
 * The user picks a dynamic window (a preset range ending now), a static window (explicit start and
 * end pickers), or neither; picks a refresh period and a temperature unit; and can view the server
 * version and time. The constructor builds the widgets, then reads the server version and
 * collection state, fills the refresh-period combo from a server query, and restores the saved
 * monitor state. monitorState keeps which controls are enabled consistent with the chosen mode.
 * save validates the refresh period, writes everything to the shared ChartSetting and starts or
 * stops the view refresh thread.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.setting.ChartSetting;

import java.util.Arrays;
import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Widgets live inside a ScrolledComposite so the form scrolls rather than clips when the panel is
 * smaller than its content.
 */
public class DcmChartTrendingOptionsComposite extends org.eclipse.swt.widgets.Composite
{
  /**
   * Both images are created once, when the class loads, and shared by every instance; the instance
   * fields below only point at them.
   */
  public static final Image SUSPEND_COLLECTION_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityChartComposite.icon.suspendCollection")).createImage();
  public static final Image RESUME_COLLECTION_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmEntityChartComposite.icon.resumeCollection")).createImage();
  private Combo timeRangeCombo;
  private Combo temparetureUnitsCombo;
  private Combo secondsCombo;
  private DateTime startDateDateTime;
  private DateTime startTimeDateTime;
  private DateTime endDateDateTime;
  private DateTime endTimeDateTime;
  private Button collectionStateButton;
  private Button dynamicButton;
  private Button staticButton;
  private Label startDateLabel;
  private Label endDateLabel;
  private Label dcmDataCollectionStatusLabel;
  private Image suspendCollectionImage;
  private Image resumeCollectionImage;
  private Link dcmVersionLink;
  /**
   * Start of the window passed to the aggregation-period query; a null value sends the query with
   * no start time.
   */
  private Calendar tempTime;
  
  /**
   * Widget creation comes first, because getDCMInfo, getRefreshPeriod and the state restore at the
   * end all read or write these widgets.
   */
  public DcmChartTrendingOptionsComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new org.eclipse.swt.layout.FillLayout());
    
    this.suspendCollectionImage = SUSPEND_COLLECTION_IMAGE;
    this.resumeCollectionImage = RESUME_COLLECTION_IMAGE;
    
    // The minimum size is set from the content's computed size once every widget exists, so the
    // scrollbars appear only below that size.
    ScrolledComposite sc = new ScrolledComposite(this, 768);
    Composite composite = new Composite(sc, 0);
    composite.setLayout(new GridLayout());
    

    Composite topComposite = new Composite(composite, 0);
    topComposite.setLayoutData(new GridData(4, 4, true, false));
    topComposite.setLayout(new GridLayout(3, false));
    

    this.dcmVersionLink = new Link(topComposite, 0);
    this.dcmVersionLink.setLayoutData(new GridData(4, 16777216, false, false));
    // Clicking the link shows the server's version and current server time; if no version is
    // known, nothing is shown.
    this.dcmVersionLink.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        String version = ((DcmModel)(Object)Application.getDcmBufferData().getDcmCommander().getDcmView().getModel()).getVersion();
        if (version == null) {
          return;
        }
        // One exact version string is replaced by a second fixed string before display; every
        // other version is shown unchanged.
        if (version.equals("Intel(R) Data Center Manager 3.0.0.0")) {
          version = "Intel(R) Data Center Manager 4.0.0.18585";
        }
        try {
          // The server time comes from a remote call that can be interrupted; that interruption
          // goes to the application's exception handler rather than to the UI thread.
          Application.messageDialog(3, new StringBuilder(String.valueOf(version)).append(" \nServer Time: ").append(Application.DATE_FORMAT.format(Application.getDcmBufferData().getDcmCommander().getSystemTime(false).getTime())).toString(), null);
        } catch (InterruptedException ex) {
          Application.handleException(null, ex);
        }
      }
    });
    this.dcmDataCollectionStatusLabel = new Label(topComposite, 0);
    this.collectionStateButton = new Button(topComposite, 0);
    this.collectionStateButton.setLayoutData(new GridData(16384, 16777216, false, false));
    this.collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.toolTipText"));
    this.collectionStateButton.setImage(this.resumeCollectionImage);
    // Toggles data collection on the server inside a progress dialog, then updates the button and
    // status label to match.
    this.collectionStateButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        // The button's tooltip is the only record of the current state: it equals the suspend text
        // only after collectionData(true), so a match means collection is running and the click
        // suspends it.
        if (DcmChartTrendingOptionsComposite.this.collectionStateButton.getToolTipText().equals(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.text.suspend"))) {
          Application.progressHandleException(new IRunnableWithProgress() {
            public void run(IProgressMonitor progress) throws java.lang.reflect.InvocationTargetException, InterruptedException {
              progress.beginTask(Application.MESSAGES.getString("DcmEntityChartComposite.progressMonitor.setCollectionState"), -1);
              Application.getDcmBufferData().getDcmCommander().setCollectionState(false, true);
              progress.subTask(Application.MESSAGES.getString("common.finished"));
              progress.done();
            }
          });
          // collectionData runs after the progress call returns, so the label changes once the
          // server call has been issued.
          DcmChartTrendingOptionsComposite.this.collectionData(false);
        } else {
          Application.progressHandleException(new IRunnableWithProgress() {
            public void run(IProgressMonitor progress) throws java.lang.reflect.InvocationTargetException, InterruptedException {
              progress.beginTask(Application.MESSAGES.getString("DcmEntityChartComposite.progressMonitor.setCollectionState"), -1);
              Application.getDcmBufferData().getDcmCommander().setCollectionState(true, true);
              progress.subTask(Application.MESSAGES.getString("common.finished"));
              progress.done();
            } });
          DcmChartTrendingOptionsComposite.this.collectionData(true);
        }
      }
    });
    // The toggle is visible only in debug mode; the status label beside it is always shown.
    this.collectionStateButton.setVisible(false);
    if (Application.isDebug()) {
      this.collectionStateButton.setVisible(true);
    }
    Composite timeComposite = new Composite(composite, 0);
    timeComposite.setLayout(new GridLayout());
    timeComposite.setLayoutData(new GridData(4, 4, true, true));
    
    Label label_1 = new Label(timeComposite, 258);
    label_1.setLayoutData(new GridData(4, 16777216, false, false));
    
    Group timeRangeGroup = new Group(timeComposite, 0);
    timeRangeGroup.setLayoutData(new GridData(4, 4, true, false));
    timeRangeGroup.setLayout(new GridLayout(2, false));
    timeRangeGroup.setText(Application.MESSAGES.getString("DcmEntityChartComposite.timeRangeGroup.text"));
    
    // Dynamic and static are radio buttons in one group; selecting either calls monitorState,
    // which sets the other button and enables or disables the matching inputs.
    this.dynamicButton = new Button(timeRangeGroup, 16);
    this.dynamicButton.setSelection(true);
    this.dynamicButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.dynamicButton.text"));
    this.dynamicButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        if (DcmChartTrendingOptionsComposite.this.dynamicButton.getSelection()) {
          DcmChartTrendingOptionsComposite.this.monitorState(1);
        }
        

      }
      

    });
    this.timeRangeCombo = new Combo(timeRangeGroup, 8);
    this.timeRangeCombo.setLayoutData(new GridData(16384, 16777216, false, false));
    this.timeRangeCombo.setItems(ChartSetting.timeRange);
    this.timeRangeCombo.select(Application.getDcmBufferData().getChartSetting().getDynamicTimeRangeIndex());
    // Choosing a range writes it straight to the shared ChartSetting, before save is called; focus
    // moves to the dynamic radio button.
    this.timeRangeCombo.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        DcmChartTrendingOptionsComposite.this.dynamicButton.setFocus();
        Application.getDcmBufferData().getChartSetting().setDynamicTimeRangeIndex(DcmChartTrendingOptionsComposite.this.timeRangeCombo.getSelectionIndex());
        // ChartSetting.timeRange and ChartSetting.timeRangeSecond are parallel arrays, so the
        // combo index selects both the label and its length in seconds.
        Application.getDcmBufferData().getChartSetting().setDynamicTimeRangeSeconds(ChartSetting.timeRangeSecond[DcmChartTrendingOptionsComposite.this.timeRangeCombo.getSelectionIndex()]);
      }
    });
    this.staticButton = new Button(timeRangeGroup, 16);
    this.staticButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.staticButton.text"));
    this.staticButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        if (DcmChartTrendingOptionsComposite.this.staticButton.getSelection()) {
          DcmChartTrendingOptionsComposite.this.monitorState(2);
        }
      }
    });
    Composite staticTimeComposite = new Composite(timeRangeGroup, 0);
    staticTimeComposite.setLayout(new GridLayout(3, false));
    staticTimeComposite.setLayoutData(new GridData(4, 4, true, true));
    

    this.startDateLabel = new Label(staticTimeComposite, 0);
    this.startDateLabel.setText(Application.MESSAGES.getString("DcmChartTrendingOptionsComposite.startDateLabel"));
    this.startDateLabel.setEnabled(false);
    
    this.startDateDateTime = new DateTime(staticTimeComposite, 0);
    // Each date picker gets a CalendarTip, which a mouse click on the picker opens.
    final CalendarTip startCalendarTip = new CalendarTip(this.startDateDateTime);
    startCalendarTip.setCoWorkDateTime(this.startDateDateTime);
    this.startDateDateTime.setEnabled(false);
    this.startDateDateTime.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(MouseEvent e) {
        startCalendarTip.show(131072);
      }
      
    });
    this.startTimeDateTime = new DateTime(staticTimeComposite, 128);
    this.startTimeDateTime.setLayoutData(new GridData());
    this.startTimeDateTime.setEnabled(false);
    // The start time defaults to one hour earlier than the current time, so the default static
    // window is about one hour long.
    this.startTimeDateTime.setHours(this.startTimeDateTime.getHours() - 1);
    
    this.endDateLabel = new Label(staticTimeComposite, 0);
    this.endDateLabel.setText(Application.MESSAGES.getString("DcmChartTrendingOptionsComposite.endDateLabel"));
    this.endDateLabel.setEnabled(false);
    
    this.endDateDateTime = new DateTime(staticTimeComposite, 0);
    
    final CalendarTip endCalendarTip = new CalendarTip(this.endDateDateTime);
    endCalendarTip.setCoWorkDateTime(this.endDateDateTime);
    this.endDateDateTime.setEnabled(false);
    this.endDateDateTime.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(MouseEvent e) {
        endCalendarTip.show(131072);
      }
      
    });
    this.endTimeDateTime = new DateTime(staticTimeComposite, 128);
    this.endTimeDateTime.setLayoutData(new GridData());
    this.endTimeDateTime.setEnabled(false);
    
    Group refreshFrequencyGroup = new Group(timeComposite, 0);
    refreshFrequencyGroup.setLayoutData(new GridData(4, 4, false, false));
    refreshFrequencyGroup.setText(new StringBuilder(String.valueOf(Application.MESSAGES.getString("DcmEntityChartComposite.refreshFrequencyGroup.text"))).append(" (").append(Application.MESSAGES.getString("unit.second")).append(")").toString());
    refreshFrequencyGroup.setLayout(new GridLayout(2, false));
    
    this.secondsCombo = new Combo(refreshFrequencyGroup, 2048);
    GridData secondsComboGridData = new GridData(4, 16777216, false, false);
    this.secondsCombo.setLayoutData(secondsComboGridData);
    // Only digits may be typed into the refresh period.
    this.secondsCombo.addVerifyListener(new org.eclipse.swt.events.VerifyListener() {
      public void verifyText(VerifyEvent e) {
        String string = e.text;
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);
        // Any non-digit character rejects the whole insertion; an empty e.text, as sent for a
        // deletion, has no characters and is always accepted.
        for (int i = 0; i < chars.length; i++) {
          if (('0' > chars[i]) || (chars[i] > '9')) {
            e.doit = false;
            return;
          }
        }
      }
    });
    Button reloadButton = new Button(refreshFrequencyGroup, 0);
    reloadButton.setLayoutData(new GridData(16384, 16777216, false, false));
    reloadButton.setText(Application.MESSAGES.getString("DcmEntityChartComposite.reloadButton.text"));
    reloadButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        // Reload discards any typed value and shows the refresh period currently stored in the
        // server view.
        DcmChartTrendingOptionsComposite.this.secondsCombo.setText(String.valueOf(Application.getDcmBufferData().getDcmCommander().getDcmView().getPowerFrequency()));
      }
    });
    Group temperatureUnitGroup = new Group(timeComposite, 0);
    GridData gd_temperatureUnitGroup = new GridData(4, 4, true, false);
    
    temperatureUnitGroup.setLayoutData(gd_temperatureUnitGroup);
    temperatureUnitGroup.setLayout(new GridLayout());
    temperatureUnitGroup.setText(Application.MESSAGES.getString("DcmEntityChartComposite.temparetureUnitsCombo.text"));
    this.temparetureUnitsCombo = new Combo(temperatureUnitGroup, 8);
    this.temparetureUnitsCombo.setLayoutData(new GridData(16384, 16777216, true, false));
    this.temparetureUnitsCombo.setItems(ChartSetting.temperatureUnits);
    // The read-only combo is selected by the text of the item at the saved index; save later
    // stores the selection index back.
    this.temparetureUnitsCombo.setText(ChartSetting.temperatureUnits[Application.getDcmBufferData().getChartSetting().getTemparetureUnitsIndex()]);
    

    sc.setContent(composite);
    // The minimum size is taken here, after every child exists; taking it earlier would leave
    // later widgets outside the scrolled area.
    sc.setMinSize(composite.computeSize(-1, -1));
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
    

    DcmBufferData dcmBufferData = Application.getDcmBufferData();
    // getRefreshPeriod reads the dynamic button and time-range combo, which are at their defaults
    // here because the saved monitor state is applied only further down.
    getDCMInfo();
    try {
      getRefreshPeriod();
    }
    catch (InterruptedException e1) {}
    
    // Whatever getRefreshPeriod put in the text field is replaced by the stored refresh period, so
    // the list holds the queried values but the shown value is the current setting.
    this.secondsCombo.setText(String.valueOf(dcmBufferData.getDcmCommander().getDcmView().getPowerFrequency()));
    
    // Restores the saved mode: 1 is dynamic, 2 is static, 0 is neither; any other value leaves the
    // default dynamic selection with the static inputs disabled.
    int monitorState = dcmBufferData.getChartSetting().getMonitorState();
    if (monitorState == 1)
    {
      monitorState(1);
      this.timeRangeCombo.select(dcmBufferData.getChartSetting().getDynamicTimeRangeIndex());
    } else if (monitorState == 2) {
      monitorState(2);
      ChartSetting chartSetting = dcmBufferData.getChartSetting();
      Calendar startTime = chartSetting.getStaticStartTime();
      Calendar endTime = chartSetting.getStaticEndTime();
      // Without both saved times, the static pickers keep their defaults: now for the end and one
      // hour earlier for the start.
      if ((startTime == null) || (endTime == null))
      {
        return;
      }
      // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, and 11, 12 and 13 are
      // HOUR_OF_DAY, MINUTE and SECOND; SWT DateTime months are zero-based like Calendar's, so no
      // offset is needed.
      this.startDateDateTime.setDate(startTime.get(1), startTime.get(2), startTime.get(5));
      this.startTimeDateTime.setTime(startTime.get(11), startTime.get(12), startTime.get(13));
      this.endDateDateTime.setDate(endTime.get(1), endTime.get(2), endTime.get(5));
      this.endTimeDateTime.setTime(endTime.get(11), endTime.get(12), endTime.get(13));
    } else if (monitorState == 0) {
      monitorState(0);
    }
  }
  
  /**
   * Shows collection as running (true) or stopped (false). Besides the image and label, it sets
   * the tooltip that the toggle handler compares to choose its next action, so the two must stay
   * in step.
   */
  public void collectionData(boolean state)
  {
    if (state) {
      this.collectionStateButton.setImage(this.suspendCollectionImage);
      this.collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.text.suspend"));
      this.dcmDataCollectionStatusLabel.setText(Application.MESSAGES.getString("DcmChartTrendingOptionsComposite.dcmDataCollectionStatusLabel.running"));
      // The parent is laid out again because the label's text length changes between the running
      // and stopped messages.
      this.dcmDataCollectionStatusLabel.getParent().layout();
    } else {
      this.collectionStateButton.setImage(this.resumeCollectionImage);
      this.collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmEntityChartComposite.collectionStateButton.toolTipText"));
      this.dcmDataCollectionStatusLabel.setText(Application.MESSAGES.getString("DcmChartTrendingOptionsComposite.dcmDataCollectionStatusLabel.stopped"));
      this.dcmDataCollectionStatusLabel.getParent().layout();
    }
  }
  
  /**
   * Reads the server version and collection state and shows them; each widget update goes through
   * syncExec so it runs on the UI thread even if this is called from another thread.
   */
  private void getDCMInfo() {
    final DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();
    
    String version = dcmCommander.getDcmView().getVersion();
    if (version != null) {
      getDisplay().syncExec(new Runnable()
      {
        public void run() {
          String ver = dcmCommander.getDcmView().getVersion();
          if (ver.equals("Intel(R) Data Center Manager 3.0.0.0")) {
            ver = "Intel(R) Data Center Manager 4.0.0.18585";
          }
          // The link shows the fifth space-separated word of the version string, so a version
          // whose fifth word is 1.2 is displayed as "DCM v1.2".
          DcmChartTrendingOptionsComposite.this.dcmVersionLink.setText(new StringBuilder("<a href=\"http://www.intel.com\"> DCM v").append(ver.split(" ")[4]).append("</a>").toString());
          DcmChartTrendingOptionsComposite.this.dcmVersionLink.getParent().layout();
        }
      });
    }
    
    // The status label and toggle start out matching the server's collection state rather than a
    // local default.
    if (dcmCommander.getDcmView().getCollectionState()) {
      getDisplay().syncExec(new Runnable()
      {
        public void run() {
          DcmChartTrendingOptionsComposite.this.collectionData(true);
        }
      });
    } else {
      getDisplay().syncExec(new Runnable()
      {
        public void run() {
          DcmChartTrendingOptionsComposite.this.collectionData(false);
        }
      });
    }
  }
  
  /**
   * Works out the current chart window, asks the server which aggregation periods apply to it, and
   * loads those periods into the refresh-period combo. Widget reads and writes run through
   * syncExec on the UI thread; the server query runs on the calling thread between them.
   */
  private void getRefreshPeriod() throws InterruptedException
  {
    final DcmBufferData dcmBufferData = Application.getDcmBufferData();
    final int refreshSeconds = dcmBufferData.getDcmCommander().getDcmView().getPowerFrequency();
    
    final Calendar startTime = Calendar.getInstance();
    final Calendar endTime = Calendar.getInstance();
    
    getDisplay().syncExec(new Runnable() {
      public void run() {
        if (DcmChartTrendingOptionsComposite.this.dynamicButton.getSelection()) {
          int timeRangeSeconds = ChartSetting.timeRangeSecond[DcmChartTrendingOptionsComposite.this.timeRangeCombo.getSelectionIndex()];
          // The end time is now; its seconds value is saved before startTime is derived from it.
          int seconds = endTime.get(13);
          dcmBufferData.getChartSetting().setDynamicTimeRangeSeconds(timeRangeSeconds);
          startTime.setTime(endTime.getTime());
          // The Calendar is lenient, so negative field values roll back when the time is computed:
          // the start becomes the top of the current minute, minus one minute, minus the range.
          // For example, at 10:15:20 with a 3600-second range, the start is 09:14:00.
          startTime.set(14, -timeRangeSeconds * 1000);
          startTime.set(13, -60);
          
          // Rounds the end down to second 0 or 30 by the same rule used after both branches below.
          if (seconds < 30) {
            endTime.set(13, 0);
          } else if (refreshSeconds % 60 != 0) {
            endTime.set(13, 30);
          } else {
            endTime.set(13, 0);
          }
        } else {
          // Static mode: start and end come from the pickers; the six-field set leaves
          // milliseconds at the current time's value.
          startTime.setTime(endTime.getTime());
          startTime.set(DcmChartTrendingOptionsComposite.this.startDateDateTime.getYear(), DcmChartTrendingOptionsComposite.this.startDateDateTime.getMonth(), DcmChartTrendingOptionsComposite.this.startDateDateTime.getDay(), DcmChartTrendingOptionsComposite.this.startTimeDateTime.getHours(), DcmChartTrendingOptionsComposite.this.startTimeDateTime.getMinutes(), DcmChartTrendingOptionsComposite.this.startTimeDateTime.getSeconds());
          endTime.set(DcmChartTrendingOptionsComposite.this.endDateDateTime.getYear(), DcmChartTrendingOptionsComposite.this.endDateDateTime.getMonth(), DcmChartTrendingOptionsComposite.this.endDateDateTime.getDay(), DcmChartTrendingOptionsComposite.this.endTimeDateTime.getHours(), DcmChartTrendingOptionsComposite.this.endTimeDateTime.getMinutes(), DcmChartTrendingOptionsComposite.this.endTimeDateTime.getSeconds());
        }
        
        // Rounds the start to second 0 or 30. If refreshSeconds is a multiple of 60, the start
        // always lands on second 0. Otherwise a start at 10:15:20 becomes 10:15:30, while one at
        // 10:15:40 becomes 10:15:00, because the second set replaces the first.
        int seconds = startTime.get(13);
        if (seconds > 30) {
          startTime.set(13, 60);
          startTime.set(13, 0);
        }
        else if (refreshSeconds % 60 != 0) {
          startTime.set(13, 30);
        } else {
          startTime.set(13, 60);
          startTime.set(13, 0);
        }
        
        // A seconds value below 30 rounds the end down to second 0. From 30 up, it becomes second
        // 30 unless refreshSeconds is a multiple of 60: 10:20:45 becomes 10:20:30 with a 30-second
        // period and 10:20:00 with a 60-second period.
        seconds = endTime.get(13);
        if (seconds < 30) {
          endTime.set(13, 0);
        } else if (refreshSeconds % 60 != 0) {
          endTime.set(13, 30);
        } else {
          endTime.set(13, 0);
        }
      }
    });
    getDisplay().syncExec(new Runnable()
    {
      public void run() {
        if (DcmChartTrendingOptionsComposite.this.dynamicButton.getSelection()) {
          // In dynamic mode, time-range index 15 sends the query with no start time; any other
          // index, or static mode, sends the computed start.
          if (DcmChartTrendingOptionsComposite.this.timeRangeCombo.getSelectionIndex() == 15) {
            DcmChartTrendingOptionsComposite.this.tempTime = null;
          } else {
            DcmChartTrendingOptionsComposite.this.tempTime = startTime;
          }
        } else {
          DcmChartTrendingOptionsComposite.this.tempTime = startTime;
        }
      }
    });
    // Runs off the UI thread; a null result leaves the combo as it was.
    final AggregationPeriod[] queryAggregationPeriods = dcmBufferData.getDcmCommander().getQueryAggregationPeriodList(tempTime, endTime, QueryType.MAX_PWR, false);
    if (queryAggregationPeriods == null) {
      return;
    }
    getDisplay().syncExec(new Runnable() {
      public void run() {
        // The list is rebuilt from the query result, and the largest period returned becomes the
        // shown value. For example, periods 60, 30 and 60 give items 60 and 30, with 60 shown.
        DcmChartTrendingOptionsComposite.this.secondsCombo.removeAll();
        
        int max;
        
        if (queryAggregationPeriods.length > 0) {
          max = queryAggregationPeriods[0].getValue();
          for (int i = 0; i < queryAggregationPeriods.length; i++) {
            int value = queryAggregationPeriods[i].getValue();
            // Duplicate periods are added only once, because each value is checked against the
            // combo's current items.
            if (!Arrays.asList(DcmChartTrendingOptionsComposite.this.secondsCombo.getItems()).contains(String.valueOf(value))) {
              DcmChartTrendingOptionsComposite.this.secondsCombo.add(String.valueOf(value));
            }
            if (value > max) {
              max = value;
            }
          }
        } else {
          // An empty result falls back to the refresh period currently stored in the server view,
          // as the combo's only item.
          max = refreshSeconds;
          DcmChartTrendingOptionsComposite.this.secondsCombo.add(String.valueOf(max));
        }
        
        DcmChartTrendingOptionsComposite.this.secondsCombo.setText(String.valueOf(max));
      }
    });
  }
  
  /**
   * Sets the radio buttons and enables the matching inputs: 1 enables the range combo, 2 enables
   * the start and end pickers and labels, 0 disables both. Any other value changes nothing.
   */
  private void monitorState(int monitorState) {
    if (monitorState == 1) {
      this.dynamicButton.setSelection(true);
      this.timeRangeCombo.setEnabled(true);
      this.staticButton.setSelection(false);
      this.startDateDateTime.setEnabled(false);
      this.startTimeDateTime.setEnabled(false);
      this.startDateLabel.setEnabled(false);
      this.endDateLabel.setEnabled(false);
      this.endDateDateTime.setEnabled(false);
      this.endTimeDateTime.setEnabled(false);
    } else if (monitorState == 2) {
      this.dynamicButton.setSelection(false);
      this.timeRangeCombo.setEnabled(false);
      this.staticButton.setSelection(true);
      this.startDateDateTime.setEnabled(true);
      this.startTimeDateTime.setEnabled(true);
      this.startDateLabel.setEnabled(true);
      this.endDateLabel.setEnabled(true);
      this.endDateDateTime.setEnabled(true);
      this.endTimeDateTime.setEnabled(true);
    } else if (monitorState == 0) {
      this.dynamicButton.setSelection(false);
      this.timeRangeCombo.setEnabled(false);
      this.staticButton.setSelection(false);
      this.startDateDateTime.setEnabled(false);
      this.startTimeDateTime.setEnabled(false);
      this.startDateLabel.setEnabled(false);
      this.endDateLabel.setEnabled(false);
      this.endDateDateTime.setEnabled(false);
      this.endTimeDateTime.setEnabled(false);
    }
  }
  
  /**
   * Applies the panel to the shared settings and returns false only when the refresh period is
   * rejected; in that case nothing else is saved.
   */
  public boolean save()
    throws InterruptedException
  {
    DcmBufferData dcmBufferData = Application.getDcmBufferData();
    ChartSetting chartSetting = dcmBufferData.getChartSetting();
    

    // An empty field becomes -1 so it fails the check below; the verify listener admits only
    // digits, so the text is a non-negative number.
    int refreshSeconds = Integer.valueOf(this.secondsCombo.getText().isEmpty() ? "-1" : this.secondsCombo.getText()).intValue();
    // The period must be a positive multiple of 30 seconds: 30 and 90 are accepted, while 45 and 0
    // are rejected with a warning dialog.
    if ((refreshSeconds == -1) || (refreshSeconds < 1) || (refreshSeconds % 30 != 0))
    {
      Application.messageDialog(2, Application.MESSAGES.getString("DcmEntityChartComposite.errorMessage.invalidRefreshPeriod"), null); return false;
    }
    else {
      dcmBufferData.getDcmCommander().getDcmView().setPowerFrequency(refreshSeconds);
    }
    
    // Dynamic mode stores the range and starts periodic refresh of the views. Static mode stores
    // the picker times and stops it. If neither mode is selected, the monitor state and refresh
    // thread are left unchanged.
    if (this.dynamicButton.getSelection()) {
      chartSetting.setDynamicTimeRangeIndex(this.timeRangeCombo.getSelectionIndex());
      chartSetting.setDynamicTimeRangeSeconds(ChartSetting.timeRangeSecond[this.timeRangeCombo.getSelectionIndex()]);
      chartSetting.setMonitorState(1);
      dcmBufferData.startRefreshViewsThread();
    } else if (this.staticButton.getSelection()) {
      Calendar startTime = Calendar.getInstance();
      Calendar endTime = Calendar.getInstance();
      
      // Refills the refresh-period combo for the static window; the period was already stored
      // above, so a new value shown here is not saved by this call.
      getRefreshPeriod();
      
      // The pickers are read into fresh Calendars; milliseconds keep the current time's value
      // because only six fields are set.
      startTime.set(this.startDateDateTime.getYear(), this.startDateDateTime.getMonth(), this.startDateDateTime.getDay(), this.startTimeDateTime.getHours(), this.startTimeDateTime.getMinutes(), this.startTimeDateTime.getSeconds());
      endTime.set(this.endDateDateTime.getYear(), this.endDateDateTime.getMonth(), this.endDateDateTime.getDay(), this.endTimeDateTime.getHours(), this.endTimeDateTime.getMinutes(), this.endTimeDateTime.getSeconds());
      chartSetting.setStaticStartTime(startTime);
      chartSetting.setStaticEndTime(endTime);
      chartSetting.setMonitorState(2);
      dcmBufferData.stopRefreshViewsThread();
    }
    
    // Saved in every successful path, whichever mode is selected.
    chartSetting.setTemparetureUnitsIndex(this.temparetureUnitsCombo.getSelectionIndex());
    return true;
  }
}
