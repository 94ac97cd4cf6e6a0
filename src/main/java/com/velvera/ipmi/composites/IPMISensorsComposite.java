/*
 * Shows the sensors of one IPMI-managed server as a sortable SWT table with a refresh button and a
 * row count. getSensors reads the sensor repository info through the IPMI object from setIPMI,
 * then, on the UI thread, fetches every SDR record and queries each sensor's current value. Each
 * record's sensor type chooses how its raw reading is turned into display text, limits and a
 * status code (0 OK, 1 fail, 2 blank). checkSensorValue handles that status for threshold-style
 * sensors, and getStatus turns the code into the status column text.
 */
package com.velvera.ipmi.composites;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A Composite holding a refresh button, the sensor table and a total-count line, all stacked in a
 * one-column GridLayout.
 */
public class IPMISensorsComposite extends Composite
{

  /**
   * Header texts in display order; getSensors fills cells 0 to 5 in this same order (status, id,
   * name, reading, low limit, high limit).
   */
  private final String []tableColumns =
    {
        MessageManager.getString("status"),
        MessageManager.getString("id"),
        MessageManager.getString("name"),
        MessageManager.getString("IPMISensorsComposite.tableColumn.reading"),
        MessageManager.getString("IPMISensorsComposite.tableColumn.lowLimit"),
        MessageManager.getString("IPMISensorsComposite.tableColumn.highLimit")
    };
  /**
   * Pixel widths that pair with tableColumns by index; the column loop indexes both arrays by
   * tableColumns.length, so this array must be at least as long.
   */
  private final int[] tableColumnsWidth =
    {
        60, 60, 150, 120, 100, 100
    };
  private Table sensorTable;
  private Label itemNumLabel;
  /**
   * getSensors dereferences this without a null check, so setIPMI must be called before the first
   * refresh.
   */
  private IPMI ipmi;

  public IPMISensorsComposite(Composite parent,
                              int style)
  {
    super(parent, style);

    // Common view layout
    this.setLayout(new GridLayout());

    // Pressing Refresh rebuilds the whole table through getSensors.
    Button refreshButton = new Button(this,
                                SWT.NONE);
    refreshButton.setText(MessageManager.getString("IPMISensorsComposite.refreshButton"));
    refreshButton.addSelectionListener(new SelectionAdapter()
    {

      @Override
      public void widgetSelected(SelectionEvent arg0)
      {
          getSensors();
      }
    });

    // FULL_SELECTION highlights whole rows; with MULTI several rows can be selected, but a refresh
    // only remembers the first.
    sensorTable = new Table(this, SWT.BORDER |
                                SWT.MULTI |
                                SWT.FULL_SELECTION);
    sensorTable.addMouseListener(new MouseAdapter()
    {

      @Override
      public void mouseDoubleClick(MouseEvent e)
      {
        TableItem[] selectedItems = sensorTable.getSelection();
        // Nothing selected
        if (selectedItems.length == 0)
        {
          return;
        }
      }
    });
    sensorTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    sensorTable.setLinesVisible(true);
    sensorTable.setHeaderVisible(true);
    sensorTable.setFocus();

    sensorTable.addSelectionListener(new SelectionAdapter()
    {

      @Override
      public void widgetSelected(SelectionEvent arg0)
      {

      }
    });

    // Each column gets DcmServerView's sort listener, so clicking a header sorts the table by that
    // column.
    for(int i = 0;
        i < tableColumns.length;
        i++)
    {
      TableColumn tableColumn = new TableColumn(sensorTable, SWT.NONE);
      tableColumn.setText(tableColumns[i]);
      tableColumn.setWidth(tableColumnsWidth[i]);
      tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(
      sensorTable));
    }

    // Holds the "total" caption and itemNumLabel side by side; getSensors writes the row count
    // into itemNumLabel after each refresh.
    Composite totalComposite = new Composite(this, SWT.NONE);
    totalComposite.setLayout(new GridLayout(2, false));
    totalComposite.setLayoutData(new GridData(SWT.LEFT,
                                              SWT.TOP,
                                              true,
                                              false));
    Label totalLabel = new Label(totalComposite, SWT.NONE);
    totalLabel.setText(MessageManager.getString("total"));
    itemNumLabel = new Label(totalComposite, SWT.NONE);
  }

  /**
   * Check sensor value
   * @param reading
   * @param item
   * @return (0) ok (2)cannot get reading (1)fail
   */
  public int checkSensorValue(byte reading,
                              SDRRecord item)
  {
    // Voltage Event
    if (item.getSensorType() == (byte) 0xC0)
    {
      // For type 0xC0 the reading is a level code, not a measurement: 0, 1 and 2 count as OK, 4 as
      // fail, and anything else returns 2 so the status cell stays blank.
      if (reading == 0x00 ||
          reading == 0x01 ||
          reading == 0x02)
      {
        return 0;
      }
      else if (reading == 0x04)
      {
        return 1;
      }
      else
      {
        return 2;
      }
    }
    // IPMI value
    else
    {
      // Raw bytes 0x00 and 0xFF are both treated as "no reading" and return 2 before any
      // conversion happens.
      if (reading == (byte) 0x00)
      {
        return 2;
      }
      else if (reading == (byte) 0xFF)
      {
        return 2;
      }

      // The & 0xFF turns the signed byte into 0..255 before conversion; for example (byte) 0x90 is
      // -112 as a byte but is passed as 144.
      double value = item.calSensorReading(((int) reading)&0xFF);
      double hi = item.getHiLimit();
      double low = item.getLowLimit();
      // Not set High/Low
      if (hi == 0 &&
          low == 0)
      {
        return 0;
      }

      // A high limit of 0 means no upper bound. For example, hi 80 and low 10: value 50 returns 0,
      // value 85 returns 1, and value 10 also returns 1 because the low bound is exclusive.
      if ((hi == 0 || value < hi) && value > low)
        return 0;

      return 1;
    }
  }

  /**
   * Runs inside Application's progress handler; the monitor task wraps both the SDR info read and
   * the table rebuild.
   */
  public void getSensors()
  {
    Application.progressHandleException(new IRunnableWithProgress()
    {

      @Override
      public void run(final IProgressMonitor monitor)
      throws InvocationTargetException, InterruptedException
      {
        // The number of records is not known until the SDR info is read, so the task is
        // indeterminate.
        monitor.beginTask(MessageManager.getString("IPMISensorsComposite.progress.getSensors"),
                          IProgressMonitor.UNKNOWN);
        // If the info cannot be read, the method returns here and the table keeps its previous
        // rows.
        final SDRInfo sdrInfo = ipmi.getSDRInfo();
        if (sdrInfo == null)
        {
          return;
        }

        // syncExec runs the rebuild on the SWT UI thread, which widget calls require. The SDR list
        // and each sensor reading are fetched inside this runnable, so the UI waits on those IPMI
        // calls.
        Display.getDefault().syncExec(new Runnable()
        {

          @Override
          public void run()
          {
            // getText() with no index returns the first column, the status text. Rows whose first
            // column matches it are reselected after the rebuild.
            String selectedItemText = "";
            if (sensorTable.getSelectionCount() != 0)
            {
              selectedItemText = sensorTable.getSelection()[0].getText();
            }

            // Drops all existing rows so the loop below rebuilds the table from scratch.
            sensorTable.setItemCount(0);
            int i = 0;
            ArrayList<SDRRecord> sdrs = null;
            try
            {
              // The record count from the SDR info sizes the fetch; on any exception the error is
              // logged and the table is left empty.
              sdrs = ipmi.getSDRs(sdrInfo.getRecordCount());
            }
            catch(Exception e)
            {
              Application.logException(e);
              return;
            }
            // Each record goes to one of four branches by sensor type. A type in none of them
            // still gets a row with empty reading and limits and status 0.
            for (SDRRecord sdrRecord : sdrs)
            {
              String reading = "";
              String lowLimit = "";
              String highLimit = "";
              int status = 0;
              // These types are read as a single byte through getSensorReading, except 0xC0. The
              // status comes from checkSensorValue.
              if (sdrRecord.getSensorType() == 0x01 ||
                  sdrRecord.getSensorType() == 0x02 ||
                  sdrRecord.getSensorType() == 0x04 ||
                  sdrRecord.getSensorType() == 0x09 ||
                  sdrRecord.getSensorType() == 0x0B ||
                  sdrRecord.getSensorType() == (byte) 0xC0)
              {
                byte value = 0;
                value = ipmi.getSensorReading(sdrRecord.getSensorNumber());
                switch (sdrRecord.getSensorType()) 
                {
                  case (byte) 0xC0:
                    // Type 0xC0 needs the full multi-byte value; byte index 2 chooses the level
                    // label. A null result skips the row entirely.
                    byte[] values=ipmi.getFullSensorValue(sdrRecord.getSensorNumber());
                    reading=MessageManager.getString("IPMISensorsComposite.na");
                    if(values == null){
                        continue;
                    }
                    if((values[1] & 0x20)>0){
                        value = 7;
                    }
                    if (values != null) {
                         value =values[2];
                         switch (value) 
                         {
                            case 0:
                              // LOW 00
                              reading = MessageManager.getString("IPMISensorsComposite.low");
                              break;
                            case 1:
                              // MEDIUM 01                     
                               reading = MessageManager.getString("IPMISensorsComposite.medium");
                              break;
                            case 2:
                               //High 02                
                                reading = MessageManager.getString("IPMISensorsComposite.high");
                              break;
                            case 4:
                            // over head 100...
                              reading = MessageManager.getString("IPMISensorsComposite.overhead");
                              break;
                            default:
                                reading = MessageManager.getString("IPMISensorsComposite.na");
                                break;
                         }                        
                    }
                    // A limit of exactly 0 is displayed as "N/A"; any other limit shows its
                    // numeric value.
                    highLimit = sdrRecord.getHiLimit()== 0 ? "N/A" : sdrRecord.getHiLimit()+"";
                    lowLimit  = sdrRecord.getLowLimit() == 0 ? "N/A" : sdrRecord.getLowLimit()+"";
                    break;
                  case 4:
                    // Raw 0x00 or 0xFF shows the n/a text. Readings and limits are truncated to
                    // whole numbers with the rpm suffix; the limits are set whether or not a
                    // reading exists.
                    String rpm = MessageManager.getString("IPMISensorsComposite.rpm");
                    if(value == (byte)0xFF || value == (byte) 0x00)
                      reading = MessageManager.getString("IPMISensorsComposite.na");
                    else
                      reading = (int) sdrRecord.calSensorReading(value&0xFF) + " " + rpm;
                      highLimit = (int) sdrRecord.getHiLimit() + " " + rpm;
                      lowLimit = (int) sdrRecord.getLowLimit() + " " + rpm;
                    break;
                  // Only 0xFF marks a missing reading here. The reading and both limits go through
                  // showCandF, which also turns a 0 value into n/a.
                  case 1:
                    if(value == (byte)0xFF)
                      reading = MessageManager.getString("IPMISensorsComposite.na");
                    else
                      reading = showCandF((int) sdrRecord.calSensorReading(value&0xFF));
                    highLimit = showCandF((int) sdrRecord.getHiLimit());
                    lowLimit = showCandF((int) sdrRecord.getLowLimit());
                    break;
                  case 2:
                    // Voltage-style values keep their fractional part through the record's
                    // doubleToString, followed by the localized volt suffix.
                    String v = MessageManager.getString("IPMISensorsComposite.v");
                    if(value == (byte)0xFF || value == (byte) 0x00)
                      reading = MessageManager.getString("IPMISensorsComposite.na");
                    else
                      reading = sdrRecord.doubleToString(sdrRecord.calSensorReading(value&0xFF)) + " " + v;
                      highLimit = sdrRecord.doubleToString(sdrRecord.getHiLimit()) + " " + v;
                      lowLimit = sdrRecord.doubleToString(sdrRecord.getLowLimit()) + " " + v;
                    break;
                  // Types 9 and 11 append the record's own unit to the truncated reading, and use
                  // the same 0 means "N/A" rule for limits as 0xC0.
                  case 9:
                  case 11:
                    if(value == (byte)0xFF)
                      reading = MessageManager.getString("IPMISensorsComposite.na");
                    else
                      reading = ((int) sdrRecord.calSensorReading(value&0xFF))+" "+sdrRecord.getUnit();
                      highLimit = sdrRecord.getHiLimit()== 0 ? "N/A" : sdrRecord.getHiLimit()+"";
                      lowLimit  = sdrRecord.getLowLimit() == 0 ? "N/A" : sdrRecord.getLowLimit()+"";                
                    break;
                }
                // For thresholds the status is recomputed from the raw byte, so a reading already
                // shown as n/a also gets status 2 here.
                status = checkSensorValue(value, sdrRecord);
              }
              else if(sdrRecord.getSensorType() == (byte) 0xF0 ||
                      sdrRecord.getSensorType() == (byte) 0xF1 ||
                      sdrRecord.getSensorType() == (byte) 0xF2 ||
                      sdrRecord.getSensorType() == (byte) 0xF3)
              {
                // Discrete single-byte types F0 to F3: 0x00 and 0x01 each have a fixed text and
                // status per type, and any other byte is shown in hex with a blank status.
                byte value = 0;
                value = ipmi.getSensorReading(sdrRecord.getSensorNumber());
                status = 0;
                switch (sdrRecord.getSensorType())
                {
                  case (byte) 0xF0:
                    if (value == (byte) 0x00  )
                    {
                      reading = "OK";
                      status = 0;
                    }
                    else if (value == (byte) 0x01  )
                    {
                      reading = "Error";
                      status = 1;
                    }
                    else{
                        reading = ByteUtility.byteToHex(value);
                        status = 2;
                    }
                    break;

                  case (byte) 0xF1:
                    if (value == (byte) 0x00  )
                    {
                      reading = "Not Presence";
                      status = 2;
                    }
                    else if (value == (byte) 0x01  )
                    {
                      reading = "Presence";
                      status = 0;
                    }
                    else{
                        reading = ByteUtility.byteToHex(value);
                        status = 2;
                    }
                    break;

                  case (byte) 0xF2:
                    if (value == (byte) 0x00  )
                    {
                      reading = "OK";
                      status = 0;
                    }
                    else if (value == (byte) 0x01  )
                    {
                      reading = "Over Temp";
                      status = 1;
                    }
                    else{
                        reading = ByteUtility.byteToHex(value);
                        status = 2;
                    }
                    break;

                  case (byte) 0xF3:
                    if (value == (byte) 0x00  )
                    {
                      reading = "OK";
                      status = 0;
                    }
                    else if (value == (byte) 0x01  )
                    {
                      reading = "Warp around";
                      status = 2;
                    }
                    else{
                        reading = ByteUtility.byteToHex(value);
                        status = 2;
                    }
                    break;

                  default:
                    reading = ByteUtility.byteToHex(value);
                    break;
                }
              }
              else if (sdrRecord.getSensorType() == 0x05 ||
                       sdrRecord.getSensorType() == 0x08 ||
                       sdrRecord.getSensorType() == 0x15 ||
                       sdrRecord.getSensorType() == 0x07)
              {
                // These event-style types have no thresholds, so both limit cells show the n/a
                // text.
                lowLimit = MessageManager.getString("IPMISensorsComposite.na");
                highLimit = MessageManager.getString("IPMISensorsComposite.na");
                // The whole response is shown as hex. Status depends on byte index 2: zero is OK
                // and any other value is fail, for example 0x04 gives fail.
                byte[] value = ipmi.getFullSensorValue(sdrRecord.getSensorNumber());
                if (value != null)
                {
                  reading = ByteUtility.bytesToHex(value);
                  status = 0;

                  // Chassis Intrusion
                  if (value[2] == 0x00)
                  {
                    status = 0;
                  }
                  else
                  {
                    status = 1;
                  }

                  // For type 0x08, 0x01 in byte 2 also counts as OK.
                  if (sdrRecord.getSensorType() == 0x08 &&
                      value[2] == 0x01)
                  {
                    status = 0;
                  }

                  // Version change is special hanlding, only valid in OSA card
                  if (sdrRecord.getSensorType() == 0x08)
                  {
                    // The system GUID fetched for this interface's IP decides whether the override
                    // below applies. If the GUID is null or not recognized, the earlier status
                    // stands.
                    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ipmi.getIPMIInterfaceConfig().getIp());
                    if ((guid != null) &&
                        (IPMIMessagingCommand.isOSAGUID(guid)))
                    {
                      if (value[2] == 0x02)
                      {
                        status = 0;
                      }
                      else if (value[2] == 0x00)
                      {
                        status = 1;
                      }
                      else
                      {
                        status = 2;
                      }
                    }
                  }
                }
                else
                {
                  // No response gives a blank status and the n/a reading.
                  status = 2;
                  reading = MessageManager.getString("IPMISensorsComposite.na");
                }
              }
              else if (sdrRecord.getSensorType() == 0x0D)
              {
                // Status starts as fail and most bit cases leave it that way. A response shorter
                // than 4 bytes is treated like no response, since value[3] is read below.
                byte[] value = ipmi.getFullSensorValue(sdrRecord.getSensorNumber());
                // Default is fail
                status = 1;
                reading = "";
                if (value != null &&
                    value.length >= 4)
                {
                  // Bits of byte 2 are tested from bit 0 upward, and the first set bit decides the
                  // text. For example, 0x06 has bit 0 clear and bit 1 set, so it reads Drive
                  // Fault.
                  if ((byte) (value[2] & (byte) (1 << 0)) == 1)
                  {
                    reading = "Drive Presence";
                    status = 1;
                  }
                  else if ((byte) (value[2] & (byte) (1 << 1)) == 2)
                  {
                    reading = "Drive Fault";
                  }
                  else if ((byte) (value[2] & (byte) (1 << 2)) == 4)
                  {
                    reading = "Predictive Failure";
                  }
                  else if ((byte) (value[2] & (byte) (1 << 3)) == 8)
                  {
                    reading = "Hot Spare";
                  }
                  else if ((byte) (value[2] & (byte) (1 << 4)) == 16)
                  {
                    reading = "Consistency Check/Parity Check in progress";
                    status = 1;
                  }
                  else if ((byte) (value[2] & (byte) (1 << 5)) == 32)
                  {
                    reading = "In Critical Array";
                  }
                  else if ((byte) (value[2] & (byte) (1 << 6)) == 64)
                  {
                    reading = "In Failed Array";
                  }
                  else if ((byte) (value[2] & (byte) (1 << 7)) == -128)
                  {
                    // The masked result is cast back to a signed byte, so bit 7 alone compares
                    // equal to -128 rather than 128.
                    reading = "Rebuild/Remap in progress";
                  }
                  else if ((byte) (value[3] & (byte) (1 << 0)) == 1)
                  {
                    reading = "Rebuild/Remap Aborted (was not completed normally)";
                  }
                  else if ((value[2]) == 0 &&
                          (value[3]) == 0)
                  {
                    // Reached only when no tested bit is set; both bytes zero gives a blank
                    // status, while other untested bits give Unknown with fail.
                    reading = "Not Present";
                    status = 2;
                  }
                  else
                  {
                    reading = "Unknown";
                    status = 1;
                  }
                }
                else
                {
                  status = 2;
                  reading = "No reading";
                }
              }
              // Rows are inserted at increasing indexes, so they appear in record order until
              // sortTable reorders them.
              TableItem tableItem = new TableItem(sensorTable, i++);
              tableItem.setText(0, getStatus(status));
              tableItem.setText(1, String.valueOf(
              sdrRecord.getRecordID()));
              tableItem.setText(2, sdrRecord.getSensorName());
              tableItem.setText(3, reading);
              tableItem.setText(4, lowLimit);
              tableItem.setText(5, highLimit);
              if (tableItem.getText().equals(selectedItemText))
              {
                sensorTable.setSelection(tableItem);
              }
            }
            // The count is read back from the table, so a record skipped with continue is not
            // counted.
            itemNumLabel.setText(String.valueOf(
            sensorTable.getItemCount()));
            // itemNumLabel's parent is totalComposite, whose parent is this composite; laying that
            // out resizes the label for the new number.
            itemNumLabel.getParent().getParent().layout();
            // The rows were rebuilt in record order, so the current sort is applied again.
            DcmServerView.sortTable(sensorTable);
          }
        });

        monitor.subTask(MessageManager.getString("finished"));
        monitor.done();
      }
    });
  }

  /**
   * Code 2 maps to an empty string, so a blank status cell means "no reading" rather than a
   * failure. Codes other than 0, 1 and 2 get the unknown text.
   */
  private String getStatus(int status)
  {
    String statusString = null;
    switch (status)
    {
      case 1:
        statusString = MessageManager.getString("IPMISensorsComposite.fail");
        break;
      case 2:
      	statusString = "";
      	break;
      case 0:
        statusString = MessageManager.getString("IPMISensorsComposite.ok");
        break;
      default:
        statusString = MessageManager.getString("IPMISensorsComposite.unknown");
        break;
    }

    return statusString;
  }

  /**
   * Sets the connection used by the next getSensors call; the table itself is not refreshed here.
   */
  public void setIPMI(IPMI ipmi)
  {
    this.ipmi = ipmi;
  }

  /**
   * Takes whole degrees Celsius and adds the Fahrenheit value rounded to the nearest integer. For
   * example, c = 25 gives f = round(1.8*25 + 32) = 77, so the result is 25, the c suffix, a slash,
   * 77 and the f suffix. An input of 0 returns the n/a text instead.
   */
  private String showCandF(int c)
  {
    if(c == 0)
      return MessageManager.getString("IPMISensorsComposite.na");
    long f = Math.round(1.8 * (double) c + 32);
    return c + MessageManager.getString("IPMISensorsComposite.c")+"/" + f + MessageManager.getString("IPMISensorsComposite.f");
  }
}
