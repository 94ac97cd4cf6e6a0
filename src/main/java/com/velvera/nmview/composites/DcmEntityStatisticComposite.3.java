package com.velvera.nmview.composites;
import com.velvera.jdcm.data.DcmQueryData;
import java.util.Observer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite of read-only Text fields that show one DcmQueryData snapshot. A field holds either a
 * non-negative integer or an empty string.
 */
public class DcmEntityStatisticComposite extends Composite implements Observer 
{
   private Text maxTemperatureText;
   private Text avgTemperatureText;
   private Text minTemperatureText;
   
   private Text totalMaxPowerText;
   private Text totalAvgPowerText;
   private Text totalMinPowerText;
   
   private Text minPowerText;
   private Text avgPowerText;
   private Text maxPowerText;
   
   private Text minCpuPowerText;
   private Text avgCpuPowerText;
   private Text maxCpuPowerText;
   
   private Text minMemPowerText;
   private Text avgMemPowerText;
   private Text maxMemPowerText;
   
   private Text maxAvgPowerText;
   private Text maxAvgPowerCapText;
   private Text totalMaxPowerCapText;
   private Text totalAvgPowerCapText;
   private Text minAvgPowerText;
   private Text cpuUsedText;
   private Text memUsedText;
   private Text ioUsedText;
   private Text pduPowerText;
   private Text observedMaxPduPowerText;
   
   private Text avgOutletTemperatureText;
   private Text airflowText;
   private Text estimatedPowerText;
   private Text micPowerText;
   
   private boolean isDialog;
   
   public void setDialog(boolean isDialog) 
   {
      this.isDialog = isDialog;
   }
  
   /**
    * Field labels use 10-point Tahoma at normal weight. setTitleFontSytle uses the same face and
    * size in bold, so titles differ from fields only by weight.
    */
   private void setFieldFontStyle(Label label)
   {
      label.setFont(new Font(getDisplay(), "Tahoma", 10, SWT.NORMAL));  
   }
   
   /**
    * Fills every Text field from queryData. A null snapshot blanks all fields, so no earlier
    * values stay on screen. Otherwise each getter is handled on its own, so one missing reading
    * blanks only its own field.
    */
   private void setQueryData(DcmQueryData queryData) {
      // Any Text field added to the class must also be cleared here. If not, a null snapshot
      // leaves that field showing the previous value.
      if (queryData == null)
      {
         maxPowerText.setText("");
         avgPowerText.setText("");
         minPowerText.setText("");
         
         maxCpuPowerText.setText("");
         avgCpuPowerText.setText("");
         minCpuPowerText.setText("");
         
         maxMemPowerText.setText("");
         avgMemPowerText.setText("");
         minMemPowerText.setText("");
         
         totalMaxPowerText.setText("");
         totalAvgPowerText.setText("");
         totalMinPowerText.setText("");
         
         maxAvgPowerText.setText("");         
         maxAvgPowerCapText.setText("");
         totalMaxPowerCapText.setText("");
         totalAvgPowerCapText.setText("");
         minAvgPowerText.setText("");
         
         maxTemperatureText.setText("");
         avgTemperatureText.setText("");
         minTemperatureText.setText("");
         
         cpuUsedText.setText("");
         memUsedText.setText("");
         ioUsedText.setText("");
         
         pduPowerText.setText("");
         observedMaxPduPowerText.setText("");
         avgOutletTemperatureText.setText("");
         airflowText.setText("");
         estimatedPowerText.setText("");
         micPowerText.setText("");
         
         // Stops here so the per-field code below never calls a getter on null.
         return;
      }
      
      // One scratch variable is reused for every reading. Each read replaces the last, so no value
      // carries over between fields.
      int value;
      
      value = queryData.getMaxPower();
      // A negative reading is shown as an empty field rather than as a number. Zero is a real
      // reading and shows as "0". For example, -1 gives "" and 0 gives "0".
      if (value < 0)
         maxPowerText.setText("");
      else
         maxPowerText.setText(Integer.toString(value));
      
      value = queryData.getAvgPower();
      if (value < 0)
         avgPowerText.setText("");
      else
         avgPowerText.setText(Integer.toString(value));      
      
      value = queryData.getMinPower();
      if (value < 0)
         minPowerText.setText("");
      else
         minPowerText.setText(Integer.toString(value));      
      
      value = queryData.getMaxCpuPower();
      if (value < 0)
         maxCpuPowerText.setText("");
      else
         maxCpuPowerText.setText(Integer.toString(value));      
      
      value = queryData.getAvgCpuPower();
      if (value < 0)
         avgCpuPowerText.setText("");
      else
         avgCpuPowerText.setText(Integer.toString(value));      
      
      value = queryData.getMinCpuPower();     
      if (value < 0)
         minCpuPowerText.setText("");
      else
         minCpuPowerText.setText(Integer.toString(value));      
      
      value = queryData.getMaxMemPower();     
      if (value < 0)
         maxMemPowerText.setText("");
      else
         maxMemPowerText.setText(Integer.toString(value));      
      
      value = queryData.getAvgMemPower(); 
      if (value < 0)
         avgMemPowerText.setText("");
      else
         avgMemPowerText.setText(Integer.toString(value));      
      
      value = queryData.getMinMemPower();
      if (value < 0)
         minMemPowerText.setText("");
      else
         minMemPowerText.setText(Integer.toString(value));      
      
      value = queryData.getTotalMaxPower();
      if (value < 0)
         totalMaxPowerText.setText("");
      else
         totalMaxPowerText.setText(Integer.toString(value));      
      
      value = queryData.getTotalAvgPower();
      if (value < 0)
         totalAvgPowerText.setText("");
      else
         totalAvgPowerText.setText(Integer.toString(value));      
      
      value = queryData.getTotalMinPower();
      if (value < 0)
         totalMinPowerText.setText("");
      else
         totalMinPowerText.setText(Integer.toString(value));      
      
      value = queryData.getMaxAvgPower();
      if (value < 0)
         maxAvgPowerText.setText("");
      else
         maxAvgPowerText.setText(Integer.toString(value));      
      
      value = queryData.getMaxAvgPowerCap();    
      if (value < 0)
         maxAvgPowerCapText.setText("");
      else
         maxAvgPowerCapText.setText(Integer.toString(value));      
            
      value = queryData.getTotalMaxPowerCap();
      if (value < 0)
         totalMaxPowerCapText.setText("");
      else
         totalMaxPowerCapText.setText(Integer.toString(value));      
            
      value = queryData.getTotalAvgPowerCap();
      if (value < 0)
         totalAvgPowerCapText.setText("");
      else
         totalAvgPowerCapText.setText(Integer.toString(value));      
            
      value = queryData.getMinAvgPower();     
      if (value < 0)
         minAvgPowerText.setText("");
      else
         minAvgPowerText.setText(Integer.toString(value));      
      
      // The inlet temperature readings go into the fields named maxTemperature, avgTemperature and
      // minTemperature. Those fields have no "Inlet" in their names, unlike
      // avgOutletTemperatureText.
      value = queryData.getMaxInletTemp();
      if (value < 0)
         maxTemperatureText.setText("");
      else
         maxTemperatureText.setText(Integer.toString(value));      
            
      value = queryData.getAvgInletTemp();      
      if (value < 0)
         avgTemperatureText.setText("");
      else
         avgTemperatureText.setText(Integer.toString(value));      
            
      value = queryData.getMinInletTemp();      
      if (value < 0)
         minTemperatureText.setText("");
      else
         minTemperatureText.setText(Integer.toString(value));      
            
      value = queryData.getCpuUsed();
      if (value < 0)
         cpuUsedText.setText("");
      else
         cpuUsedText.setText(Integer.toString(value));      
            
      value = queryData.getMemoryUsed();
      if (value < 0)
         memUsedText.setText("");
      else
         memUsedText.setText(Integer.toString(value));      
            
      value = queryData.getIoUsed();
      if (value < 0)
         ioUsedText.setText("");
      else
         ioUsedText.setText(Integer.toString(value));      
      
      value = queryData.getEstimatedCpuUsed();
      value = queryData.getEstimatedMemoryUsed();   
      value = queryData.getEstimatedDiskUsed();  
      value = queryData.getNetworkUsed();  
      
      value = queryData.getInsPower();
      
      value = queryData.getPduPower();
      if (value < 0)
         pduPowerText.setText("");
      else
         pduPowerText.setText(Integer.toString(value));      
            
      value = queryData.getObsvMaxPduPower();
      if (value < 0)
         observedMaxPduPowerText.setText("");
      else
         observedMaxPduPowerText.setText(Integer.toString(value));      
      
      value = queryData.getCups();
      value = queryData.getAvgOutletTemp();
      if (value < 0)
         avgOutletTemperatureText.setText("");
      else
         avgOutletTemperatureText.setText(Integer.toString(value));      
         
      value = queryData.getAirFlow();  
      if (value < 0)
         airflowText.setText("");
      else
         airflowText.setText(Integer.toString(value));      
         
      value = queryData.getEstimatedPower();
      if (value < 0)
         estimatedPowerText.setText("");
      else
         estimatedPowerText.setText(Integer.toString(value));      
         
      value = queryData.getMicPower();
      if (value < 0)
         micPowerText.setText("");
      else
         micPowerText.setText(Integer.toString(value));      
      
      value = queryData.getCpuUtil();
      value = queryData.getDiskIo();
   }
   
   /**
    * Title style: bold 10-point Tahoma over a two-colour gradient background.
    */
   private void setTitleFontSytle(CLabel cLabel)
   {
      cLabel.setFont(new Font(getDisplay(), "Tahoma", 10, SWT.BOLD));  
      // The percents array must hold one entry fewer than the colours array. The value 100 makes
      // the blend from the first colour to the second span the whole label width.
      cLabel.setBackground(new Color[] {new Color(getDisplay(), 153, 186, 243),
            new Color(getDisplay(), 220, 231, 251)},
            new int[] {100});
   }
}
