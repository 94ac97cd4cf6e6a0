package com.velvera.nmview.composites;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.views.DcmServerView;
import java.text.DecimalFormat;
import java.util.Observer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;

/**
 * Holds one time series per DCM metric and fills them from query data for the selected entity.
 */
public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {

	private XYItemRenderer rendererTemp;
	
	private DcmCommander dcmCommander;
	private TimeSeries maxPower;
	private TimeSeries avgPower;
	private TimeSeries minPower;
	private TimeSeries maxCpuPower;
	private TimeSeries avgCpuPower;
	private TimeSeries minCpuPower;
	private TimeSeries maxMemPower;
	private TimeSeries avgMemPower;
	private TimeSeries minMemPower;
	private TimeSeries maxAvgPower;
	private TimeSeries totalMaxPower;
	private TimeSeries totalAvgPower;
	private TimeSeries maxAvgPowerCap;
	private TimeSeries totalMaxPowerCap;
	private TimeSeries totalAvgPowerCap;
	private TimeSeries totalMinPower;
	private TimeSeries minAvgPower;
	private TimeSeries maxTemp;
	private TimeSeries avgTemp;
	private TimeSeries minTemp;
	private TimeSeries cpuUsed;
	private TimeSeries memUsed;
	private TimeSeries ioUsed;
	private TimeSeries estimatedCpuUsed;
	private TimeSeries estimatedMemUsed;
	private TimeSeries estimatedDiskUsed;
	private TimeSeries networkUsed;
	private TimeSeries instantaneousPower;
	private TimeSeries pduPower;

	private TimeSeries observedMaxPduPower;
	
	private TimeSeries cups;

	private TimeSeries avgOutletTemperature;
	private TimeSeries airflow;
	private TimeSeries estimatedPower;
	private TimeSeries micPower;

	private TimeSeries cpuUtil;

	private TimeSeries diskIo;
	
	private StandardXYToolTipGenerator[] tempStandardXYToolTipGenerator;
	private Combo temparetureUnitsCombo;
	private Combo secondsCombo;
	
	private NMViewWaitDcm nMViewWaitDcm;
	private DcmServerView dcmServerView;
	
	
	public void setDcmCommander(DcmCommander dcmCommander) {

		this.dcmCommander = dcmCommander;
		this.nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		dcmCommander.getDcmView().addObserver( this );

		Object o = dcmCommander.getDcmView().getReferenceObject(); 

		// The observer is already registered at this point, but the units combo, tooltips and
		// refresh period stay unset for any other reference object.
		if ( !(o instanceof DcmServerView)  ) return;
		dcmServerView = (DcmServerView) o; 

		temparetureUnitsCombo.setItems(dcmServerView.temperatureUnits); 
		// temperatureUnitIndex must be a valid index into temperatureUnits.
		temparetureUnitsCombo.setText(dcmServerView.temperatureUnits[dcmServerView.temperatureUnitIndex]); 

		String[] units = dcmServerView.temperatureUnitsSymbol;

		// One generator per unit symbol. It is picked by the combo's selection index, so
		// temperatureUnitsSymbol must list its units in the same order as temperatureUnits. The
		// pattern shows date, series name and value rounded to a whole number, so 23.6 shows as
		// 24.
		tempStandardXYToolTipGenerator = new StandardXYToolTipGenerator[units.length];
		for ( int i=0; i<units.length; i++) {
			tempStandardXYToolTipGenerator[i] = new StandardXYToolTipGenerator( 
					"{1} \n{0}: {2} "+ units[i], Application.DATE_FORMAT , new DecimalFormat("0"));
		}

		// Series 0 to 3 of the temperature renderer all use the tooltip of the selected unit.
		for ( int i=0; i<4; i++) {
			rendererTemp.setSeriesToolTipGenerator(i, 
					tempStandardXYToolTipGenerator[temparetureUnitsCombo.getSelectionIndex()] );
		}

		getDCMInfo();
		// If interrupted, the error is reported and the view's power frequency is left unchanged.
		try {
			getRefreshPeriod();
		} catch (InterruptedException e) {
			Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
			return;
		}

		// An empty seconds combo keeps the current frequency. Any other text must parse as an int,
		// or parseInt throws NumberFormatException.
		dcmCommander.getDcmView().setPowerFrequency(
				Integer.parseInt(secondsCombo.getText().isEmpty()?
						String.valueOf(dcmCommander.getDcmView().getPowerFrequency())
						:secondsCombo.getText())); 


	}

	private void setQueryData(INode iGroupEntity, DcmQueryData dcmQueryData) {

		// TimeSeries.add throws a SeriesException if the series already holds this millisecond, so
		// each query time must be new for every series it reaches. A negative reading counts as no
		// data and adds no point.
		FixedMillisecond t = new FixedMillisecond(dcmQueryData.getTime().getTime());
		int x;

		// Only DcmNode entities carry the CPU, memory and MIC power breakdown.
		if ( iGroupEntity instanceof DcmNode ) {
			x = dcmQueryData.getMaxCpuPower();
			if ( x >= 0) this.maxCpuPower.add(t, x);
			x = dcmQueryData.getAvgCpuPower();
			if ( x >= 0) this.avgCpuPower.add(t, x);
			x = dcmQueryData.getMinCpuPower();
			if ( x >= 0) this.minCpuPower.add(t, x);
			x = dcmQueryData.getMaxMemPower();
			if ( x >= 0) this.maxMemPower.add(t, x);
			x = dcmQueryData.getAvgMemPower();
			if ( x >= 0) this.avgMemPower.add(t, x);
			x = dcmQueryData.getMinMemPower();
			if ( x >= 0) this.minMemPower.add(t, x);
			x = dcmQueryData.getMicPower();
			if ( x >= 0) this.micPower.add(t, x);
		}

		// Enclosures skip the power, inlet temperature, utilization and airflow series filled
		// here.
		if ( !(iGroupEntity instanceof DcmEnclosure) ) {
			x = dcmQueryData.getMaxPower(); if (x>=0) this.maxPower.add(t, x);
			x = dcmQueryData.getAvgPower(); if (x>=0) this.avgPower.add(t, x);
			x = dcmQueryData.getMinPower(); if (x>=0) this.minPower.add(t, x);
			x = dcmQueryData.getMaxAvgPower(); if (x>=0) this.maxAvgPower.add(t, x);
			x = dcmQueryData.getMinAvgPower(); if (x>=0) this.minAvgPower.add(t, x);
			x = dcmQueryData.getTotalMaxPower(); if (x>=0) this.totalMaxPower.add(t, x);
			x = dcmQueryData.getTotalAvgPower(); if (x>=0)  this.totalAvgPower.add(t, x);
			x = dcmQueryData.getTotalMinPower(); if (x>=0)  this.totalMinPower.add(t, x);
			x = dcmQueryData.getMaxInletTemp(); if (x>=0)  this.maxTemp.add(t, x);
			x = dcmQueryData.getAvgInletTemp(); if (x>=0)  this.avgTemp.add(t, x);
			x = dcmQueryData.getMinInletTemp(); if (x>=0)  this.minTemp.add(t, x);
			// Resource Utilization
			x = dcmQueryData.getCpuUsed(); if (x>=0)  this.cpuUsed.add(t, x);
			x = dcmQueryData.getMemoryUsed();  if (x>=0) this.memUsed.add(t, x);
			x = dcmQueryData.getIoUsed();  if (x>=0) this. ioUsed.add(t, x);
			x = dcmQueryData.getEstimatedCpuUsed();  if (x>=0) this.estimatedCpuUsed.add(t, x);
			x = dcmQueryData.getEstimatedMemoryUsed();  if (x>=0) this.estimatedMemUsed.add(t, x);
			x = dcmQueryData.getEstimatedDiskUsed();  if (x>=0) this.estimatedDiskUsed.add(t, x);
			x = dcmQueryData.getNetworkUsed();  if (x>=0) this.networkUsed.add(t, x);
			x = dcmQueryData.getInsPower();  if (x>=0) this.instantaneousPower.add(t, x);
			// CUPS
			x = dcmQueryData.getCups();  if (x>=0) this.cups.add(t, x);
			x = dcmQueryData.getAvgOutletTemp();  if (x>=0) this.avgOutletTemperature.add(t, x);
			x = dcmQueryData.getAirFlow();  if (x>=0) this.airflow.add(t, x);
			x = dcmQueryData.getCpuUtil();  if (x>=0) this.cpuUtil.add(t, x);
			x = dcmQueryData.getDiskIo();  if (x>=0) this.diskIo.add(t, x);
		}

		x = dcmQueryData.getMaxAvgPowerCap(); if (x>=0) this.maxAvgPowerCap.add(t, x);
		x = dcmQueryData.getTotalMaxPowerCap(); if (x>=0) this.totalMaxPowerCap.add(t, x);
		x = dcmQueryData.getTotalAvgPowerCap(); if (x>=0) this.totalAvgPowerCap.add(t, x);
		x = dcmQueryData.getEstimatedPower();  if (x>=0) this.estimatedPower.add(t, x);

		// PDU series are only filled for PDU nodes and for entities that are not typed nodes
		if ( iGroupEntity instanceof DcmNode  && ((DcmNode) iGroupEntity).getDeviceType()!=null && !((DcmNode) iGroupEntity).getDeviceType().equalsIgnoreCase("PDU") ) return;

		x = dcmQueryData.getPduPower(); if (x>=0) this.pduPower.add(t, x);
		x = dcmQueryData.getObsvMaxPduPower();  if (x>=0) this.observedMaxPduPower.add(t, x);

	}

}
