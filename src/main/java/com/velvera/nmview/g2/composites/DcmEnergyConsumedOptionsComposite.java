/*
 * Edits the start date, end date and period used for energy-consumed data inside a scrollable
 * two-column form. The constructor defaults the start to January 1 of the previous year and leaves
 * the end on SWT's initial date, then overrides both and the period with any values held in
 * DcmBufferData. save writes the three widget values back into DcmBufferData without checking them
 * and returns true.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

public class DcmEnergyConsumedOptionsComposite extends Composite {
  /**
   * Item order in the combo; index 0, "Day", is the default selection before any stored period is
   * applied.
   */
  public static final String[] PERIODS = { "Day", "Week", "Month", "Year" };

  private DateTime startDateDateTime;
  private DateTime endDateDateTime;
  private Combo periodCombo;

  public DcmEnergyConsumedOptionsComposite(final Composite parent, final int style) {
    super(parent, style);
    this.setLayout(new FillLayout());

    ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
    Composite mainComposite = new Composite(sc, SWT.NONE);
    mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    mainComposite.setLayout(new GridLayout(2, false));

    Label startDateLabel = new Label(mainComposite, SWT.NONE);
    startDateLabel.setText(Application.MESSAGES.getString("DcmEnergyConsumedOptionsComposite.startDateLabel"));
    startDateDateTime = new DateTime(mainComposite, SWT.NONE);
    final CalendarTip startCalendarTip = new CalendarTip(startDateDateTime);
    startCalendarTip.setCoWorkDateTime(startDateDateTime);
    startDateDateTime.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        startCalendarTip.show(SWT.RIGHT);
      }
    });

    // DateTime months are zero-based, so 0 is January. If the current year is Y, the start becomes
    // January 1 of Y-1.
    startDateDateTime.setYear(startDateDateTime.getYear() - 1);
    startDateDateTime.setMonth(0);
    startDateDateTime.setDay(1);

    Label endDateLabel = new Label(mainComposite, SWT.NONE);
    endDateLabel.setText(Application.MESSAGES.getString("DcmEnergyConsumedOptionsComposite.endDateLabel"));
    endDateDateTime = new DateTime(mainComposite, SWT.NONE);
    final CalendarTip endCalendarTip = new CalendarTip(endDateDateTime);
    endCalendarTip.setCoWorkDateTime(endDateDateTime);
    endDateDateTime.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        endCalendarTip.show(SWT.RIGHT);
      }
    });

    Label periodLabel = new Label(mainComposite, SWT.NONE);
    periodLabel.setText(Application.MESSAGES.getString("DcmEnergyConsumedView.periodLabel.text"));
    periodCombo = new Combo(mainComposite, SWT.READ_ONLY);
    periodCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    periodCombo.setItems(PERIODS);
    periodCombo.select(0);

    sc.setContent(mainComposite);
    // The minimum size is computed after all children exist, so scrollbars appear only when the
    // area is smaller than the whole form.
    sc.setMinSize(mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);

    DcmBufferData dcmBufferData = Application.getDcmBufferData();
    Calendar startDate = dcmBufferData.getStartDateForEnergyConsumed();
    Calendar endDate = dcmBufferData.getEndDateForEnergyConsumed();
    // Null means nothing is stored yet, so the default stays. Calendar.MONTH is zero-based like
    // DateTime, so no conversion is needed.
    if (startDate != null) {
      startDateDateTime.setYear(startDate.get(Calendar.YEAR));
      startDateDateTime.setMonth(startDate.get(Calendar.MONTH));
      startDateDateTime.setDay(startDate.get(Calendar.DAY_OF_MONTH));
    }
    if (endDate != null) {
      endDateDateTime.setDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
          endDate.get(Calendar.DAY_OF_MONTH));
    }

    // On a read-only Combo, setText changes the selection only when the text is one of the items.
    // A stored value outside PERIODS therefore leaves "Day" selected.
    periodCombo.setText(dcmBufferData.getPeriodForEnergyConsumed());
  }

  /**
   * Calendar.getInstance carries the current time of day, and set(year, month, day) keeps it. The
   * stored calendars therefore hold the chosen dates plus the time of the save.
   */
  public boolean save() throws InterruptedException {
    DcmBufferData dcmBufferData = Application.getDcmBufferData();

    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    startDate.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay());
    endDate.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay());
    dcmBufferData.setStartDateForEnergyConsumed(startDate);
    dcmBufferData.setEndDateForEnergyConsumed(endDate);
    dcmBufferData.setPeriodForEnergyConsumed(periodCombo.getText());

    return true;
  }
}
