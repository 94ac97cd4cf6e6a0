package com.velvera.nmview.composites;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.util.Observer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.renderer.xy.XYItemRenderer;

/**
 * Composite that drives two JFreeChart renderers, one for power-axis series and one for
 * temperature. It keeps the last colour pushed to each series so a paint is reset only when the
 * RGB changes.
 */
public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {
    /**
     * Carries series 0 to 34. Besides power lines, these include utilisation, airflow, PDU and mic
     * lines, so this index space is shared by all of them.
     */
    private XYItemRenderer rendererPower;
    /**
     * Carries series 0 to 3: maximum, average and minimum temperature, then outlet temperature.
     */
    private XYItemRenderer rendererTemp;
    /**
     * Plain generator, used for series 27, 31 and 32 on the power renderer.
     */
    private StandardXYToolTipGenerator standardXYToolTipGenerator;
    /**
     * Used for series 19 to 25 on the power renderer.
     */
    private StandardXYToolTipGenerator percentageStandardXYToolTipGenerator;
    /**
     * Used only for the airflow series, index 28 on the power renderer.
     */
    private StandardXYToolTipGenerator cfmStandardXYToolTipGenerator;
    /**
     * Each of these fields holds the last colour applied to one series, and the refresh compares
     * the view's current colour against it. Each cache is tied to a fixed series index; moving it
     * to another index leaves the old series without updates.
     */
    private Color maxPowerSwtColor = blackColor;
    private Color avgPowerSwtColor = blackColor;
    private Color minPowerSwtColor = blackColor;
    private Color maxCpuPowerSwtColor = blackColor;
    private Color avgCpuPowerSwtColor = blackColor;
    private Color minCpuPowerSwtColor = blackColor;
    private Color maxMemPowerSwtColor = blackColor;
    private Color avgMemPowerSwtColor = blackColor;
    private Color minMemPowerSwtColor = blackColor;
    private Color maxAvgPowerSwtColor = blackColor;
    private Color totalMaxPowerSwtColor = blackColor;
    private Color totalAvgPowerSwtColor = blackColor;
    private Color maxAvgPowerCapSwtColor = blackColor;
    private Color totalMaxPowerCapSwtColor = blackColor;
    private Color totalAvgPowerCapSwtColor = blackColor;
    private Color totalMinPowerSwtColor = blackColor;
    private Color minAvgPowerSwtColor = blackColor;
    private Color maxTempSwtColor = blackColor;
    private Color avgTempSwtColor = blackColor;
    private Color minTempSwtColor = blackColor;
    private Color nameplatePowerSwtColor = blackColor;
    private Color deratedPowerSwtColor = blackColor;
    private Color cpuUsedSwtColor = blackColor;
    private Color memUsedSwtColor = blackColor;
    private Color ioUsedSwtColor = blackColor;
    private Color estimatedCpuUsedSwtColor = blackColor;
    private Color estimatedMemUsedSwtColor = blackColor;
    private Color estimatedDiskUsedSwtColor = blackColor;
    private Color networkUsedSwtColor = blackColor;
    private Color instantaneousPowerSwtColor = blackColor;
    private Color pduPowerSwtColor = blackColor;
    private Color observedMaxPduPowerSwtColor = blackColor;
    private Color cupsSwtColor = blackColor;
    private Color avgOutletTemperatureSwtColor = blackColor;
    private Color airflowSwtColor = blackColor;
    private Color estimatedPowerSwtColor = blackColor;
    private Color micPowerSwtColor = blackColor;
    private Color cpuUtilSwtColor = blackColor;
    private Color diskIoSwtColor = blackColor;
    /**
     * Source of every series colour read during a refresh. It must be set before the first
     * refresh.
     */
    private DcmServerView dcmServerView;
    /**
     * Workbench preference store, read on each refresh for the show flags that control series
     * visibility.
     */
    IPreferenceStore store = PlatformUI.getPreferenceStore();

    // Copies the server view's series colours (only when changed) and the stored
    // visibility flags onto the power and temperature renderers.
    private void refreshQueryDataChartLines() {
	// Preconditions: dcmServerView, both renderers and every colour field read here must be
	// non-null. A null partway through throws, leaving the series before it updated and the ones
	// after it untouched.
	Color swtColor;
	swtColor = dcmServerView.maxPowerColor;
	// Only the red, green and blue values are compared. A different Color object with the same
	// components skips setSeriesPaint, and any alpha difference is ignored. Every cache starts at
	// blackColor, so the first refresh pushes a paint only for series whose view colour differs
	// from blackColor in RGB.
	if (swtColor.getRed() != maxPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxPowerSwtColor.getBlue()
	    ) {
	    // The cache keeps a reference to the view's own Color object. Later comparisons read its
	    // components, so what counts is the RGB it holds, not the reference.
	    maxPowerSwtColor = swtColor;
	    // JFreeChart paints with java.awt colours, so the SWT colour is rebuilt from its
	    // components. The three-argument constructor always yields an opaque colour.
	    rendererPower.setSeriesPaint(0, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Visibility is applied on every call, whether or not the colour changed.
	// IPreferenceStore.getBoolean returns false for a key with no stored or default value, so a
	// missing key hides the series.
	rendererPower.setSeriesVisible(0, store.getBoolean("showMaxPower"));
	swtColor = dcmServerView.avgPowerColor;
	if (swtColor.getRed() != avgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != avgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != avgPowerSwtColor.getBlue()
	    ) {
	    avgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(1, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(1, store.getBoolean("showAvgPower"));
	swtColor = dcmServerView.minPowerColor;
	if (swtColor.getRed() != minPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minPowerSwtColor.getBlue()
	    ) {
	    minPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(2, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(2, store.getBoolean("showMinPower"));
	swtColor = dcmServerView.maxCpuPowerColor;
	if (swtColor.getRed() != maxCpuPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxCpuPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxCpuPowerSwtColor.getBlue()
	    ) {
	    maxCpuPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(3, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(3, store.getBoolean("showMaxCpuPower"));
	swtColor = dcmServerView.avgCpuPowerColor;
	if (swtColor.getRed() != avgCpuPowerSwtColor.getRed() ||
	    swtColor.getGreen() != avgCpuPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != avgCpuPowerSwtColor.getBlue()
	    ) {
	    avgCpuPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(4, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(4, store.getBoolean("showAvgCpuPower"));
	swtColor = dcmServerView.minCpuPowerColor;
	if (swtColor.getRed() != minCpuPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minCpuPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minCpuPowerSwtColor.getBlue()
	    ) {
	    minCpuPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(5, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(5, store.getBoolean("showMinCpuPower"));
	swtColor = dcmServerView.maxMemPowerColor;
	if (swtColor.getRed() != maxMemPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxMemPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxMemPowerSwtColor.getBlue()
	    ) {
	    maxMemPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(6, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(6, store.getBoolean("showMaxMemPower"));
	swtColor = dcmServerView.avgMemPowerColor;
	if (swtColor.getRed() != avgMemPowerSwtColor.getRed() ||
	    swtColor.getGreen() != avgMemPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != avgMemPowerSwtColor.getBlue()
	    ) {
	    avgMemPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(7, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(7, store.getBoolean("showAvgMemPower"));
	swtColor = dcmServerView.minMemPowerColor;
	if (swtColor.getRed() != minMemPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minMemPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minMemPowerSwtColor.getBlue()
	    ) {
	    minMemPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(8, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(8, store.getBoolean("showMinMemPower"));
	swtColor = dcmServerView.maxAvgPowerColor;
	if (swtColor.getRed() != maxAvgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != maxAvgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != maxAvgPowerSwtColor.getBlue()
	    ) {
	    maxAvgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(9, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(9, store.getBoolean("showMaxAvgPower"));
	swtColor = dcmServerView.totalMaxPowerColor;
	if (swtColor.getRed() != totalMaxPowerSwtColor.getRed() ||
	    swtColor.getGreen() != totalMaxPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != totalMaxPowerSwtColor.getBlue()
	    ) {
	    totalMaxPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(10, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(10, store.getBoolean("showTotalMaxPower"));
	swtColor = dcmServerView.totalAvgPowerColor;
	if (swtColor.getRed() != totalAvgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != totalAvgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != totalAvgPowerSwtColor.getBlue()
	    ) {
	    totalAvgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(11, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(11, store.getBoolean("showTotalAvgPower"));
	swtColor = dcmServerView.maxAvgPowerCapColor;
	if (swtColor.getRed() != maxAvgPowerCapSwtColor.getRed() ||
	    swtColor.getGreen() != maxAvgPowerCapSwtColor.getGreen() ||
	    swtColor.getBlue() != maxAvgPowerCapSwtColor.getBlue()
	    ) {
	    maxAvgPowerCapSwtColor = swtColor;
	    rendererPower.setSeriesPaint(12, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(12, store.getBoolean("showMaxAvgPowerCap"));
	swtColor = dcmServerView.totalMaxPowerCapColor;
	if (swtColor.getRed() != totalMaxPowerCapSwtColor.getRed() ||
	    swtColor.getGreen() != totalMaxPowerCapSwtColor.getGreen() ||
	    swtColor.getBlue() != totalMaxPowerCapSwtColor.getBlue()
	    ) {
	    totalMaxPowerCapSwtColor = swtColor;
	    rendererPower.setSeriesPaint(13, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(13, store.getBoolean("showTotalMaxPowerCap"));
	swtColor = dcmServerView.totalAvgPowerCapColor;
	if (swtColor.getRed() != totalAvgPowerCapSwtColor.getRed() ||
	    swtColor.getGreen() != totalAvgPowerCapSwtColor.getGreen() ||
	    swtColor.getBlue() != totalAvgPowerCapSwtColor.getBlue()
	    ) {
	    totalAvgPowerCapSwtColor = swtColor;
	    rendererPower.setSeriesPaint(14, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(14, store.getBoolean("showTotalAvgPowerCap"));
	swtColor = dcmServerView.totalMinPowerColor;
	if (swtColor.getRed() != totalMinPowerSwtColor.getRed() ||
	    swtColor.getGreen() != totalMinPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != totalMinPowerSwtColor.getBlue()
	    ) {
	    totalMinPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(15, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(15, store.getBoolean("showTotalMinPower"));
	swtColor = dcmServerView.minAvgPowerColor;
	if (swtColor.getRed() != minAvgPowerSwtColor.getRed() ||
	    swtColor.getGreen() != minAvgPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != minAvgPowerSwtColor.getBlue()
	    ) {
	    minAvgPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(16, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(16, store.getBoolean("showMinAvgPower"));
	swtColor = dcmServerView.maxTemperatureColor;
	if (swtColor.getRed() != maxTempSwtColor.getRed() ||
	    swtColor.getGreen() != maxTempSwtColor.getGreen() ||
	    swtColor.getBlue() != maxTempSwtColor.getBlue()
	    ) {
	    maxTempSwtColor = swtColor;
	    // The temperature renderer numbers its series separately, 0 to 3. Index 0 here is
	    // unrelated to series 0 on the power renderer.
	    rendererTemp.setSeriesPaint(0, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererTemp.setSeriesVisible(0, store.getBoolean("showMaxTemperature"));
	swtColor = dcmServerView.avgTemperatureColor;
	if (swtColor.getRed() != avgTempSwtColor.getRed() ||
	    swtColor.getGreen() != avgTempSwtColor.getGreen() ||
	    swtColor.getBlue() != avgTempSwtColor.getBlue()
	    ) {
	    avgTempSwtColor = swtColor;
	    rendererTemp.setSeriesPaint(1, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererTemp.setSeriesVisible(1, store.getBoolean("showAvgTemperature"));
	swtColor = dcmServerView.minTemperatureColor;
	if (swtColor.getRed() != minTempSwtColor.getRed() ||
	    swtColor.getGreen() != minTempSwtColor.getGreen() ||
	    swtColor.getBlue() != minTempSwtColor.getBlue()
	    ) {
	    minTempSwtColor = swtColor;
	    rendererTemp.setSeriesPaint(2, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererTemp.setSeriesVisible(2, store.getBoolean("showMinTemperature"));
	// Unlike the cached colours around it, this pair feeds the power renderer even though it
	// follows the temperature series in the method.
	swtColor = dcmServerView.nameplatePowerColor;
	if (swtColor.getRed() != nameplatePowerSwtColor.getRed() ||
	    swtColor.getGreen() != nameplatePowerSwtColor.getGreen() ||
	    swtColor.getBlue() != nameplatePowerSwtColor.getBlue()
	    ) {
	    nameplatePowerSwtColor = swtColor;
	    // Nameplate and derated power continue the power renderer's numbering at 17, after the
	    // temperature block. The indices are explicit, so the order of statements does not decide
	    // series order.
	    rendererPower.setSeriesPaint(17, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(17, store.getBoolean("showNameplatePower"));
	swtColor = dcmServerView.deratedPowerColor;
	if (swtColor.getRed() != deratedPowerSwtColor.getRed() ||
	    swtColor.getGreen() != deratedPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != deratedPowerSwtColor.getBlue()
	    ) {
	    deratedPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(18, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(18, store.getBoolean("showDeratedPower"));
	swtColor = dcmServerView.cpuUsedColor;
	if (swtColor.getRed() != cpuUsedSwtColor.getRed() ||
	    swtColor.getGreen() != cpuUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != cpuUsedSwtColor.getBlue()
	    ) {
	    cpuUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(19, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(19, store.getBoolean("showCpuUsed"));
	// Tooltip generators are reassigned on every refresh. Series 19 to 25 get the percentage
	// generator, 28 the cfm generator, and 27, 31 and 32 the plain one. The other series keep
	// whatever generator the renderer already holds.
	rendererPower.setSeriesToolTipGenerator(19, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.memUsedColor;
	if (swtColor.getRed() != memUsedSwtColor.getRed() ||
	    swtColor.getGreen() != memUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != memUsedSwtColor.getBlue()
	    ) {
	    memUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(20, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(20, store.getBoolean("showMemUsed"));
	rendererPower.setSeriesToolTipGenerator(20, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.ioUsedColor;
	if (swtColor.getRed() != ioUsedSwtColor.getRed() ||
	    swtColor.getGreen() != ioUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != ioUsedSwtColor.getBlue()
	    ) {
	    ioUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(21, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(21, store.getBoolean("showIoUsed"));
	rendererPower.setSeriesToolTipGenerator(21, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedCpuUsedColor;
	if (swtColor.getRed() != estimatedCpuUsedSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedCpuUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedCpuUsedSwtColor.getBlue()
	    ) {
	    estimatedCpuUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(22, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Series 22 to 25 are hidden on every refresh, whatever the preference store holds. Their
	// paint and percentage tooltip are still kept current each time.
	rendererPower.setSeriesVisible(22, false);
	rendererPower.setSeriesToolTipGenerator(22, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedMemUsedColor;
	if (swtColor.getRed() != estimatedMemUsedSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedMemUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedMemUsedSwtColor.getBlue()
	    ) {
	    estimatedMemUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(23, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(23, false);
	rendererPower.setSeriesToolTipGenerator(23, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedDiskUsedColor;
	if (swtColor.getRed() != estimatedDiskUsedSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedDiskUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedDiskUsedSwtColor.getBlue()
	    ) {
	    estimatedDiskUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(24, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(24, false);
	rendererPower.setSeriesToolTipGenerator(24, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.networkUsedColor;
	if (swtColor.getRed() != networkUsedSwtColor.getRed() ||
	    swtColor.getGreen() != networkUsedSwtColor.getGreen() ||
	    swtColor.getBlue() != networkUsedSwtColor.getBlue()
	    ) {
	    networkUsedSwtColor = swtColor;
	    rendererPower.setSeriesPaint(25, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(25, false);
	rendererPower.setSeriesToolTipGenerator(25, percentageStandardXYToolTipGenerator);
	swtColor = dcmServerView.instantaneousPowerColor;
	if (swtColor.getRed() != instantaneousPowerSwtColor.getRed() ||
	    swtColor.getGreen() != instantaneousPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != instantaneousPowerSwtColor.getBlue()
	    ) {
	    instantaneousPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(26, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Series 26 is forced hidden on every refresh, and no preference key is consulted for it.
	rendererPower.setSeriesVisible(26, false);
	swtColor = dcmServerView.cupsColor;
	if (swtColor.getRed() != cupsSwtColor.getRed() ||
	    swtColor.getGreen() != cupsSwtColor.getGreen() ||
	    swtColor.getBlue() != cupsSwtColor.getBlue()
	    ) {
	    cupsSwtColor = swtColor;
	    rendererPower.setSeriesPaint(27, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Series 27 is forced hidden on every refresh as well, yet it still gets the plain tooltip
	// generator.
	rendererPower.setSeriesVisible(27, false);
	rendererPower.setSeriesToolTipGenerator(27, standardXYToolTipGenerator);
	swtColor = dcmServerView.avgOutletTemperatureColor;
	// Outlet temperature is compared against its own cache and painted on the temperature
	// renderer, not the power one.
	if (swtColor.getRed() != avgOutletTemperatureSwtColor.getRed() ||
	    swtColor.getGreen() != avgOutletTemperatureSwtColor.getGreen() ||
	    swtColor.getBlue() != avgOutletTemperatureSwtColor.getBlue()
	    ) {
	    avgOutletTemperatureSwtColor = swtColor;
	    rendererTemp.setSeriesPaint(3, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Outlet temperature is series 3 on the temperature renderer and follows
	// showOutletTemperature.
	rendererTemp.setSeriesVisible(3, store.getBoolean("showOutletTemperature"));
	swtColor = dcmServerView.airflowColor;
	if (swtColor.getRed() != airflowSwtColor.getRed() ||
	    swtColor.getGreen() != airflowSwtColor.getGreen() ||
	    swtColor.getBlue() != airflowSwtColor.getBlue()
	    ) {
	    airflowSwtColor = swtColor;
	    rendererPower.setSeriesPaint(28, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(28, store.getBoolean("showAirflow"));
	// Airflow is drawn by the power renderer but gets the cfm tooltip generator instead of the
	// power one.
	rendererPower.setSeriesToolTipGenerator(28, cfmStandardXYToolTipGenerator);
	swtColor = dcmServerView.estimatedPowerColor;
	if (swtColor.getRed() != estimatedPowerSwtColor.getRed() ||
	    swtColor.getGreen() != estimatedPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != estimatedPowerSwtColor.getBlue()
	    ) {
	    estimatedPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(29, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(29, store.getBoolean("showEstimatedPower"));
	swtColor = dcmServerView.micPowerColor;
	if (swtColor.getRed() != micPowerSwtColor.getRed() ||
	    swtColor.getGreen() != micPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != micPowerSwtColor.getBlue()
	    ) {
	    micPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(30, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Mic power needs both the application flag and the stored preference. With the flag off, the
	// series stays hidden even when showMicPower is true.
	if (Application.micFeature) {
	    rendererPower.setSeriesVisible(30, store.getBoolean("showMicPower"));
	} else {
	    rendererPower.setSeriesVisible(30, false);
	}
	swtColor = dcmServerView.cpuUtilColor;
	if (swtColor.getRed() != cpuUtilSwtColor.getRed() ||
	    swtColor.getGreen() != cpuUtilSwtColor.getGreen() ||
	    swtColor.getBlue() != cpuUtilSwtColor.getBlue()
	    ) {
	    cpuUtilSwtColor = swtColor;
	    rendererPower.setSeriesPaint(31, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	// Series 31 and 32 are forced hidden on every refresh. The tooltip assigned below only has an
	// effect while a series is drawn.
	rendererPower.setSeriesVisible(31, false);
	rendererPower.setSeriesToolTipGenerator(31, standardXYToolTipGenerator);
	swtColor = dcmServerView.diskIoColor;
	if (swtColor.getRed() != diskIoSwtColor.getRed() ||
	    swtColor.getGreen() != diskIoSwtColor.getGreen() ||
	    swtColor.getBlue() != diskIoSwtColor.getBlue()
	    ) {
	    diskIoSwtColor = swtColor;
	    rendererPower.setSeriesPaint(32, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(32, false);
	rendererPower.setSeriesToolTipGenerator(32, standardXYToolTipGenerator);
	// PDU power and observed maximum PDU power take the last two power indices, 33 and 34, and
	// both follow stored preferences.
	swtColor = dcmServerView.pduPowerColor;
	if (swtColor.getRed() != pduPowerSwtColor.getRed() ||
	    swtColor.getGreen() != pduPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != pduPowerSwtColor.getBlue()
	    ) {
	    pduPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(33, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(33, store.getBoolean("showPduPower"));
	swtColor = dcmServerView.observedMaxPduPowerColor;
	if (swtColor.getRed() != observedMaxPduPowerSwtColor.getRed() ||
	    swtColor.getGreen() != observedMaxPduPowerSwtColor.getGreen() ||
	    swtColor.getBlue() != observedMaxPduPowerSwtColor.getBlue()
	    ) {
	    observedMaxPduPowerSwtColor = swtColor;
	    rendererPower.setSeriesPaint(34, new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue()));
	}
	rendererPower.setSeriesVisible(34, store.getBoolean("showObservedMaxPduPower"));
    }
}
