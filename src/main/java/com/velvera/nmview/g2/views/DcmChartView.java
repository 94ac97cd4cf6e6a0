/*
 * Shows power and temperature time series for one selected entity in an Eclipse view, drawing a
 * JFreeChart inside the SWT part through the SWT_AWT bridge. createPartControl builds the chart
 * and a button row, and reCreatCharts can rebuild the whole chart at any time. update(Object)
 * takes an Integer code, adjusts or rebuilds the chart, then reloads query data and policy history
 * from a DcmChartUtility according to the monitor state. CSV and PDF export walk the same series,
 * take row times from the longest one and read policy values from two-point segments.
 * updateLinesForStatisticsView switches the view to its own utility instance that shows one line
 * category.
 */
package com.velvera.nmview.g2.views;

import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.data.QueryDataMinAvgMax;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.setting.ChartSetting;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimePeriodAnchor;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

@SuppressWarnings("restriction")
public class DcmChartView extends ViewPart {
	public static final String ID = "com.velvera.nmview.views.DcmChartView"; //$NON-NLS-1$
	private JFreeChart chart;
	private ChartPanel chartPanel;
	/**
	 * Both renderers are replaced on every rebuild, so an update that changes the temperature
	 * tooltip acts on the renderer of the chart currently shown.
	 */
	private XYItemRenderer rendererPower, rendererTemp;
	/**
	 * Power series go to the primary range axis and temperature series to the secondary one; both
	 * collections are replaced in reCreatCharts after being detached from the series.
	 */
	private TimeSeriesCollection datasetPower, datasetTemp;
	/**
	 * The domain and range axes are reassigned on every rebuild, so settings applied to them in
	 * update are lost when the chart is created again.
	 */
	private DateAxis domain;
	private NumberAxis powerAxis, tempAxis;
	private Action trendingOptionsAction;
	private Action trendingDataOptionsAction;
	private Label lastUpdateTime;
	/**
	 * Starts as the shared singleton and is replaced by a private instance once
	 * updateLinesForStatisticsView runs; every export and reload reads from whichever instance is
	 * set at that moment.
	 */
	private DcmChartUtility dcmChartUtility;
	/**
	 * The part name captured when the controls are built; while the name is unchanged,
	 * getQueryData loads no query data.
	 */
	private String originalTitle;
	
	/**
	 * AWT frame embedded in the SWT composite; it holds the ChartPanel, which is swapped on each
	 * rebuild.
	 */
	private Frame frame;
	private boolean smoothCurve = false; 
	/**
	 * Applied to the axes only in reCreatCharts, so a change takes effect at the next rebuild.
	 */
	private boolean showTempAxis = true, showPowerAxis = true;
	/**
	 * Policy series currently added to the datasets, kept so getPolicyHistory can remove them
	 * before adding the next set.
	 */
	private TimeSeries requestedPowerPolicy[], actualPowerPolicy[], thermalTriggerPolicy[];
	
	/**
	 * Must run after makeActions, because both fill methods add the action fields and would get
	 * null before them.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
		
	}

	@Override
	public void createPartControl(Composite parent) {
		// Set before initChart because the first chart build reads its series lists.
		dcmChartUtility = DcmChartUtility.getInstance();
		
		final Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		
		initChart(mainComposite);
		
		// Seven columns hold the seven widgets of the row: caption, time label, the two export
		// buttons, the two zoom buttons and the smoothing checkbox.
		final Composite buttomComposite = new Composite(mainComposite, SWT.NONE);
		buttomComposite.setLayout(new GridLayout(7, false));
		buttomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Label lastUpdateTimeLable = new Label(buttomComposite, SWT.NONE);
		lastUpdateTimeLable.setText(Application.MESSAGES.getString("DcmChartView.lastUpdateTimeLabel")+":");
		
		lastUpdateTime = new Label(buttomComposite, SWT.NONE);
		// The time label takes the spare width, which pushes the buttons to the right-hand end of
		// the row.
		lastUpdateTime.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		final Button saveAsCsvButton = new Button(buttomComposite, SWT.NONE);
		saveAsCsvButton.setImage(Application.CSV_IMAGE);
		saveAsCsvButton.setToolTipText(Application.MESSAGES.getString("common.saveAsCsv"));
		saveAsCsvButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
				fileDialog.setFilterNames(new String[]{Application.MESSAGES.getString("common.filterName.csv"), Application.MESSAGES.getString("common.filterName.*")});
				fileDialog.setFilterExtensions(new String[]{"*.csv", "*.*"});
				
				String fileName = fileDialog.open();
				if(fileName != null){
					try {
						// The extension is added only when the CSV filter is selected; with the
						// all-files filter the name is used as typed.
						if(fileDialog.getFilterIndex() == 0 && !fileName.toLowerCase().endsWith(".csv")){
							fileName += ".csv";
						}
						File file = new File(fileName);
						// If the user declines to replace an existing file, nothing is written.
						if(file.exists()){
							boolean isSave = Application.messageDialog(SWT.ICON_QUESTION, Application.MESSAGES.getString("common.question.replaceFile.1") + fileName + Application.MESSAGES.getString("common.question.replaceFile.2"), null);
							if(!isSave){
								return;
							}
						}
						PrintStream printStream = new PrintStream(new FileOutputStream(file));
						List<TimeSeries> seriesList = dcmChartUtility.getShowPowerTimeSeries();
						List<String> seriesNameList = dcmChartUtility.getSeriesNameList();
						List<TimeSeries> tempSeriesList = dcmChartUtility.getShowTempTimeSeries();
						List<String> tempSeriesNameList = dcmChartUtility.getTempSeriesNameList();
						// The header row is the time caption followed by each quoted power name
						// and then each quoted temperature name, so the name lists must line up
						// position by position with the series lists written below.
						String lineText = new String();
						
						lineText = Application.MESSAGES.getString("common.time");
						for(String name : seriesNameList){
							lineText += ",\"" + name + "\"";
						}
						for(String name : tempSeriesNameList){
							lineText += ",\"" + name + "\"";
						}
						
						printStream.println(lineText);
						
						lineText = new String();
						// When no series has items, timeSeriesFocus stays null and only the header
						// row is written.
						int aSeriesSize = 0;
						TimeSeries timeSeriesFocus = null;
						
						// the longest series supplies the time column
						if(seriesList != null){
							for(TimeSeries timeSeries : seriesList){
								int size = timeSeries.getItemCount();
								if(size > aSeriesSize){
									aSeriesSize = size;
									timeSeriesFocus = timeSeries;
								}
							}
						}
						
						// Temperature series supply the row times only when no power series has
						// any item.
						if(timeSeriesFocus == null){
							if(tempSeriesList != null){
								for(TimeSeries timeSeries : tempSeriesList){
									int size = timeSeries.getItemCount();
									if(size > aSeriesSize){
										aSeriesSize = size;
										timeSeriesFocus = timeSeries;
									}
								}
							}
						}
						
						if(timeSeriesFocus != null){
							for(int i=0; i<aSeriesSize; i++){
								// Each row takes its time from the start of the period at index i
								// of the longest series.
								RegularTimePeriod regularTimePeriod = timeSeriesFocus.getTimePeriod(i);
								lineText = "\"" + Application.DATE_FORMAT.format(regularTimePeriod.getStart().getTime()) + "\"";
								if(seriesList != null){
									for(TimeSeries timeSeries : seriesList){
										Number number = null;
										Comparable<?> comparable = timeSeries.getKey();
										// Policy series are arrays of two-item segments. A row
										// gets the first item value of the first segment whose two
										// starts strictly enclose the row time; a time equal to
										// either boundary matches no segment and the cell stays
										// empty.
										if(comparable.equals(DcmChartUtility.ACTUAL_POWER_POLICY)){
											TimeSeries[] timeSerieses = dcmChartUtility.getActualPowerPolicy();
											for(TimeSeries aTimeSeries : timeSerieses){
												if(aTimeSeries.getItemCount() == 2){
													// For example, a segment from 10:00 to 10:05 with
													// value 200 gives 200 for a row at 10:02 and an
													// empty cell for a row at 10:00.
													if(regularTimePeriod.getStart().after(aTimeSeries.getTimePeriod(0).getStart()) && regularTimePeriod.getStart().before(aTimeSeries.getTimePeriod(1).getStart())){
														number = aTimeSeries.getValue(0);
														break;
													}
												}
											}
										}else if(comparable.equals(DcmChartUtility.REQUESTED_POWER_POLICY)){
											TimeSeries[] timeSerieses = dcmChartUtility.getRequestedPowerPolicy();
											for(TimeSeries aTimeSeries : timeSerieses){
												if(aTimeSeries.getItemCount() == 2){
													if(regularTimePeriod.getStart().after(aTimeSeries.getTimePeriod(0).getStart()) && regularTimePeriod.getStart().before(aTimeSeries.getTimePeriod(1).getStart())){
														number = aTimeSeries.getValue(0);
														break;
													}
												}
											}
										}else{
											// For ordinary series the value is looked up by the
											// same period, so a series with no item at that period
											// leaves an empty cell.
											number = timeSeries.getValue(regularTimePeriod);
										}
										
										// Values are truncated to int, so 23.7 is written as "23";
										// cells are always quoted.
										lineText += ",\"" + (number != null ? number.intValue() : "") + "\"";
									}
								}
								
								if(tempSeriesList != null){
									for(TimeSeries timeSeries : tempSeriesList){
										Number number = null;
										Comparable<?> comparable = timeSeries.getKey();
										// Thermal trigger policy values use the same
										// strictly-inside segment rule as the power policies.
										if(comparable.equals(DcmChartUtility.THERMAL_TRIGGER_POLICY)){
											TimeSeries[] timeSerieses = dcmChartUtility.getThermalTriggerPolicy();
											for(TimeSeries aTimeSeries : timeSerieses){
												if(aTimeSeries.getItemCount() == 2){
													if(regularTimePeriod.getStart().after(aTimeSeries.getTimePeriod(0).getStart()) && regularTimePeriod.getStart().before(aTimeSeries.getTimePeriod(1).getStart())){
														number = aTimeSeries.getValue(0);
														break;
													}
												}
											}
										}else{
											number = timeSeries.getValue(regularTimePeriod);
										}
										
										lineText += ",\"" + (number != null ? number.intValue() : "") + "\"";
									}
								}
								printStream.println(lineText);
							}
						}
						
						// Only FileNotFoundException is caught here, and it is reported through
						// the application handler.
						printStream.close();
					} catch (FileNotFoundException ex) {
						Application.handleException(null, ex);
					}
				}
			}
			
		});
		
		final Button saveAsPdfButton = new Button(buttomComposite, SWT.NONE);
		saveAsPdfButton.setImage(Application.PDF_IMAGE);
		saveAsPdfButton.setToolTipText(Application.MESSAGES.getString("common.saveAsPdf"));
		saveAsPdfButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				PDDocument doc = null;
				try {
					// The PDF, with the chart image and data table, is built before the save
					// dialog opens; a build error ends the action before any dialog appears.
					doc = getPdf();
				}catch (IOException e1){
					Application.handleException(null, e1);
					return;
				} catch (InterruptedException e1) {
					Application.handleException(null, e1);
					return;
				}
				
				FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
				fileDialog.setFilterNames(new String[]{Application.MESSAGES.getString("common.filterName.pdf"), Application.MESSAGES.getString("common.filterName.*")});
				fileDialog.setFilterExtensions(new String[]{"*.pdf", "*.*"});
				
				String fileName = fileDialog.open();
				if(fileName != null){
					// The same naming rules as the CSV export apply, with the .pdf extension.
					if(fileDialog.getFilterIndex() == 0 && !fileName.toLowerCase().endsWith(".pdf")){
						fileName += ".pdf";
					}
					File file = new File(fileName);
					if(file.exists()){
						boolean isSave = Application.messageDialog(SWT.ICON_QUESTION, Application.MESSAGES.getString("common.question.replaceFile.1") + fileName + Application.MESSAGES.getString("common.question.replaceFile.2"), null);
						if(!isSave){
							return;
						}
					}
					try {
						// footer with the update time and header with the product name on every page
						for(PDPage page: doc.getPages()){
							// Append mode with compression and a reset graphics context draws over
							// the existing page content without disturbing its state.
							PDPageContentStream content = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
							content.beginText();
							content.setFont(PDType1Font.HELVETICA_BOLD, 8);
							content.setNonStrokingColor(Color.GRAY);
							// Text starts at x 500, y 10 in PDF points from the lower-left corner,
							// which places the update time at the bottom right.
							content.newLineAtOffset(500, 10);
							content.showText(lastUpdateTime.getText());
							// The offset is relative to the start of the previous line, so the
							// product name lands at x 500, y 760, near the top of the page.
							content.newLineAtOffset(0, 750);
							content.showText(Application.MESSAGES.getString("NMView.fullName"));
							content.endText();
							content.close();
						}
						
						doc.save(file);
						doc.close();
					}catch (IOException e1){
						Application.handleException(null, e1);
					}
				}
				
			}
			
		});
		
		Button zoomOutButton = new Button(buttomComposite, SWT.NONE);
		zoomOutButton.setImage(Application.ZOOM_OUT_IMAGEDESCRIPTOR.createImage());
		zoomOutButton.setToolTipText(Application.MESSAGES.getString("common.zoomOut"));
		zoomOutButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Zooms out on both axes around the panel point (1, 1), using the panel's own zoom
				// factor.
				chartPanel.zoomOutBoth(1, 1);
			}
			
		});
		
		Button zoomInButton = new Button(buttomComposite, SWT.NONE);
		zoomInButton.setImage(Application.ZOOM_IN_IMAGEDESCRIPTOR.createImage());
		zoomInButton.setToolTipText(Application.MESSAGES.getString("common.zoomIn"));
		zoomInButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				chartPanel.zoomInBoth(1, 1);
			}
			
		});
		
		final Button smoothCurveButton = new Button(buttomComposite, SWT.CHECK);
		smoothCurveButton.setText(Application.MESSAGES.getString("DcmChartView.smoothCurveButton.text"));
		smoothCurveButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Smoothing changes the renderer type, so the whole chart is rebuilt instead of
				// updating the existing renderer.
				smoothCurve = smoothCurveButton.getSelection();
				reCreatCharts();
			}
			
		});
		
		
		// Actions are fetched before they are added to the action bars.
		makeActions();
		contributeToActionBars();
		
		// Taken last, once the part exists, as the reference name for getQueryData.
		originalTitle = this.getPartName();
	}
	
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(trendingOptionsAction);
		manager.add(trendingDataOptionsAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(trendingOptionsAction);
		manager.add(trendingDataOptionsAction);
	}

	/**
	 * Builds a PDF whose first page holds the chart image, followed by a table built from the same
	 * series and the same lookup rules as the CSV export; the caller owns the returned document
	 * and must save and close it.
	 */
	private PDDocument getPdf() throws IOException, InterruptedException{
		PDDocument doc = new PDDocument();
		
		// The chart goes through a PNG written in the working directory and deleted once the table
		// is drawn.
		File jfreeChartFile = new File("jfreeChartTemp.png");
		ChartUtilities.saveChartAsPNG(jfreeChartFile, chart, 570, 500);
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream content = new PDPageContentStream(doc, page);
		PDImageXObject tableImage = PDImageXObject.createFromFileByContent(jfreeChartFile, doc);
        // The image keeps the 570 by 500 size it was rendered at and sits 200 points above the
        // bottom edge.
        content.drawImage(tableImage, 20, 200, 570, 500);
        content.close();
        
        List<TimeSeries> seriesList = dcmChartUtility.getShowPowerTimeSeries();
		List<String> seriesNameList = dcmChartUtility.getSeriesNameList();
		List<TimeSeries> tempSeriesList = dcmChartUtility.getShowTempTimeSeries();
		List<String> tempSeriesNameList = dcmChartUtility.getTempSeriesNameList();
		
		
		// Data is stored column by column: timeList is the time column and each inner list is one
		// series column, whose first entry is its name.
		List<String> timeList = new ArrayList<String>();
        List<List<String>> valuesList = new ArrayList<List<String>>();
		
		timeList.add(Application.MESSAGES.getString("common.time"));
		for(String name : seriesNameList){
			List<String> tempStr = new ArrayList<String>();
			tempStr.add(name);
			valuesList.add(tempStr);
		}
		for(String name : tempSeriesNameList){
			List<String> tempStr = new ArrayList<String>();
			tempStr.add(name);
			valuesList.add(tempStr);
		}
		
		int aSeriesSize = 0;
		TimeSeries timeSeriesFocus = null;
		
		// the longest series supplies the time column
		if(seriesList != null){
			for(TimeSeries timeSeries : seriesList){
				int size = timeSeries.getItemCount();
				if(size > aSeriesSize){
					aSeriesSize = size;
					timeSeriesFocus = timeSeries;
				}
			}
		}
		
		if(timeSeriesFocus == null){
			if(tempSeriesList != null){
				for(TimeSeries timeSeries : tempSeriesList){
					int size = timeSeries.getItemCount();
					if(size > aSeriesSize){
						aSeriesSize = size;
						timeSeriesFocus = timeSeries;
					}
				}
			}
		}
		
		if(timeSeriesFocus != null){
			int index = 0;
			for(int i=0; i<aSeriesSize; i++){
				// The column index restarts on each row so each series appends to its own column;
				// power columns come first, then temperature columns, matching the header order.
				index = 0;
				RegularTimePeriod regularTimePeriod = timeSeriesFocus.getTimePeriod(i);
				timeList.add(Application.DATE_FORMAT.format(regularTimePeriod.getStart().getTime()));
				if(seriesList != null){
					for(TimeSeries timeSeries : seriesList){
						Number number = null;
						Comparable<?> comparable = timeSeries.getKey();
						if(comparable.equals(DcmChartUtility.ACTUAL_POWER_POLICY)){
							TimeSeries[] timeSerieses = dcmChartUtility.getActualPowerPolicy();
							for(TimeSeries aTimeSeries : timeSerieses){
								if(aTimeSeries.getItemCount() == 2){
									if(regularTimePeriod.getStart().after(aTimeSeries.getTimePeriod(0).getStart()) && regularTimePeriod.getStart().before(aTimeSeries.getTimePeriod(1).getStart())){
										number = aTimeSeries.getValue(0);
										break;
									}
								}
							}
						}else if(comparable.equals(DcmChartUtility.REQUESTED_POWER_POLICY)){
							TimeSeries[] timeSerieses = dcmChartUtility.getRequestedPowerPolicy();
							for(TimeSeries aTimeSeries : timeSerieses){
								if(aTimeSeries.getItemCount() == 2){
									if(regularTimePeriod.getStart().after(aTimeSeries.getTimePeriod(0).getStart()) && regularTimePeriod.getStart().before(aTimeSeries.getTimePeriod(1).getStart())){
										number = aTimeSeries.getValue(0);
										break;
									}
								}
							}
						}else{
							number = timeSeries.getValue(regularTimePeriod);
						}
						
						// Values are truncated to int as in the CSV; a missing value adds an empty
						// string, so all columns stay the same length.
						valuesList.get(index++).add(number != null ? (number.intValue() + "") : "");
					}
				}
				
				if(tempSeriesList != null){
					for(TimeSeries timeSeries : tempSeriesList){
						Number number = null;
						Comparable<?> comparable = timeSeries.getKey();
						if(comparable.equals(DcmChartUtility.THERMAL_TRIGGER_POLICY)){
							TimeSeries[] timeSerieses = dcmChartUtility.getThermalTriggerPolicy();
							for(TimeSeries aTimeSeries : timeSerieses){
								if(aTimeSeries.getItemCount() == 2){
									if(regularTimePeriod.getStart().after(aTimeSeries.getTimePeriod(0).getStart()) && regularTimePeriod.getStart().before(aTimeSeries.getTimePeriod(1).getStart())){
										number = aTimeSeries.getValue(0);
										break;
									}
								}
							}
						}else{
							number = timeSeries.getValue(regularTimePeriod);
						}
						valuesList.get(index++).add(number != null ? (number.intValue() + "") : "");
					}
				}
			}
		}
		
		// aSeriesSize is the number of data rows, not counting the header entry in each column.
		Application.drawPdfTable(doc, timeList, valuesList, aSeriesSize);
		
		jfreeChartFile.delete();

        return doc;
	}
		
	/**
	 * Replaces the policy series in the datasets with a fresh set fetched by the utility, then
	 * passes the entity to setStaticPower.
	 */
	private void getPolicyHistory(int type, INode entity){
		// type 0: no monitoring
		if(type == 0 || entity == null){
			return;
		}
		
		// Old policy series are cleared and removed first, so repeated updates never add the same
		// segments twice.
		if(actualPowerPolicy != null){
			for(TimeSeries timeSeries : actualPowerPolicy){
				timeSeries.clear();
				datasetPower.removeSeries(timeSeries);
			}
			actualPowerPolicy = null;
		}
		if(requestedPowerPolicy != null){
			for(TimeSeries timeSeries : requestedPowerPolicy){
				timeSeries.clear();
				datasetPower.removeSeries(timeSeries);
			}
			requestedPowerPolicy = null;
		}
		if(thermalTriggerPolicy != null){
			for(TimeSeries timeSeries : thermalTriggerPolicy){
				timeSeries.clear();
				datasetTemp.removeSeries(timeSeries);
			}
			thermalTriggerPolicy = null;
		}
		
		// Recomputes the policy history inside the utility; the getters below then return the new
		// arrays.
		dcmChartUtility.getPolicyHistory();
		
		actualPowerPolicy = dcmChartUtility.getActualPowerPolicy();
		if(actualPowerPolicy != null){
			for(TimeSeries timeSeries : actualPowerPolicy){
				datasetPower.addSeries(timeSeries);
			}
		}
		requestedPowerPolicy = dcmChartUtility.getRequestedPowerPolicy();
		if(requestedPowerPolicy != null){
			for(TimeSeries timeSeries : requestedPowerPolicy){
				datasetPower.addSeries(timeSeries);
			}
		}
		thermalTriggerPolicy = dcmChartUtility.getThermalTriggerPolicy();
		if(thermalTriggerPolicy != null){
			for(TimeSeries timeSeries : thermalTriggerPolicy){
				datasetTemp.addSeries(timeSeries);
			}
		}
		
		// Runs only on the path that reloaded policy history, since type 0 and a null entity
		// return early.
		dcmChartUtility.setStaticPower(entity);
	}

	/**
	 * Loads query data for the entity and sets the chart title and time window by type: 1 follows
	 * the latest data, 2 uses a fixed range from the settings, 0 clears the title and loads
	 * nothing.
	 */
	private void getQueryData(int type, INode entity){
		// A null entity clears the series and the title for every type.
		if(entity == null){
			dcmChartUtility.clearChartTimeSeries();
			chart.setTitle("");
			return;
		}
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		ChartSetting chartSetting = dcmBufferData.getChartSetting();
		// Series are cleared before reloading, so the query data below rebuilds them from scratch.
		dcmChartUtility.clearChartTimeSeries();
		
		if(type == 1){
			// dynamic time range
			chart.setTitle(entity.getName());
			
			// Zero seconds means no fixed window: a negative fixed range makes the axis auto-range
			// over all data.
			if(chartSetting.getDynamicTimeRangeSeconds() == 0){
				domain.setFixedAutoRange(-1.0);
				domain.setAutoRange(true);
			}else{
				// Seconds are turned into the millisecond window of the date axis, e.g. 300
				// seconds becomes 300000, showing the last five minutes.
				domain.setFixedAutoRange((double)(chartSetting.getDynamicTimeRangeSeconds() * 1000));
			}
		}else if(type == 0){
				chart.setTitle("");
				return;
		}else if(type == 2){
			// fixed time range
			chart.setTitle(entity.getName());
			
			// The fixed range comes straight from the settings and is not converted here.
			domain.setFixedAutoRange(chartSetting.getDomainFixedAutoRange());
		}
		if(type == 1 || type == 2){
			// A view still carrying its original name has not been bound to a line category, so it
			// loads no query data.
			if(this.getPartName().equals(originalTitle)) return;
			// Each buffered query result is passed to the utility together with the entity.
			for(DcmQueryData dcmQueryData : dcmBufferData.getQueryData()){
				dcmChartUtility.setQueryData(entity, dcmQueryData);
			}
		}
	}
	
	/**
	 * Creates the embedded composite that fills the remaining space, wraps it in an AWT frame, and
	 * builds the first chart.
	 */
	private void initChart(Composite parent){
		
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The frame must exist before reCreatCharts, which clears it and adds the chart panel to
		// it.
		frame = SWT_AWT.new_Frame(swtAwtComponent);
		
		reCreatCharts();
	}
	
	private void makeActions() {
		trendingOptionsAction = DcmChartUtility.getTrendingOptionsAction();
		trendingDataOptionsAction = DcmChartUtility.getTrendingDataOptionsAction();
	}
	
	/**
	 * The series are shared with the other chart views, and a series detaches the last listener
	 * that equals the collection named, not that collection itself. Equal only to itself, and
	 * anchored apart from the Multi Trending view's collections (START by default; a
	 * FixedMillisecond has the same x at either anchor), this collection lets removeAllSeries
	 * detach this chart alone.
	 */
	private static class ViewTimeSeriesCollection extends TimeSeriesCollection {
		ViewTimeSeriesCollection() {
			setXPosition(TimePeriodAnchor.MIDDLE);
		}

		@Override
		public boolean equals(Object object) {
			return object == this;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}
	}
	
	private void reCreatCharts(){
		// The old chart panel is removed first, so the frame never holds two panels.
		frame.removeAll();
		// Detaching the old collections stops the shared series from notifying datasets that are
		// no longer shown.
		if(datasetPower != null) datasetPower.removeAllSeries();
		if(datasetTemp != null) datasetTemp.removeAllSeries();
		datasetPower = new ViewTimeSeriesCollection();
		List<TimeSeries> seriesList = dcmChartUtility.getShowPowerTimeSeries();
		// Only non-policy series are added here; the policy series are added by getPolicyHistory.
		for(TimeSeries timeSeries : seriesList){
			Comparable<?> comparable = timeSeries.getKey();
			// policy series are added by getPolicyHistory
			if(comparable.equals(DcmChartUtility.ACTUAL_POWER_POLICY) || comparable.equals(DcmChartUtility.REQUESTED_POWER_POLICY)) continue;
			
			datasetPower.addSeries(timeSeries);
		}
		datasetTemp = new ViewTimeSeriesCollection();
		seriesList = dcmChartUtility.getShowTempTimeSeries();
		for(TimeSeries timeSeries : seriesList){
			Comparable<?> comparable = timeSeries.getKey();
			if(comparable.equals(DcmChartUtility.THERMAL_TRIGGER_POLICY)) continue;
			
			datasetTemp.addSeries(timeSeries);
		}
		// The tooltip generators and colors from the utility's last state are put back on the new
		// power renderer.
		rendererPower = DcmChartUtility.createPowerXYItemRenderer(smoothCurve);
		DcmChartUtility.setPowerXYItemRenderer(rendererPower, dcmChartUtility.getLastXYToolTipGeneratorList(), dcmChartUtility.getLastXYColorList());
		rendererTemp = DcmChartUtility.createTempXYItemRenderer(smoothCurve);
	    // The domain and power axes are created here, and their fields are assigned inside this
	    // call.
	    XYPlot plot = DcmChartUtility.createJFreeChartPlot(datasetPower, domain = DcmChartUtility.createDateAxis(Application.MESSAGES.getString("common.time")), 
	    			powerAxis = DcmChartUtility.createNumberAxis(Application.MESSAGES.getString("common.power") + "/" + Application.MESSAGES.getString("common.other"), ""), 
	    			rendererPower, smoothCurve, smoothCurve);
	    // The temperature axis label uses the unit symbol chosen in the chart settings.
	    plot.setRangeAxis(1, tempAxis = DcmChartUtility.createNumberAxis(Application.MESSAGES.getString("common.temperature"), ChartSetting.temperatureUnitsSymbol[Application.getDcmBufferData().getChartSetting().getTemparetureUnitsIndex()]));
	    plot.setDataset(1, datasetTemp);
	    plot.setRenderer(1, rendererTemp);
	    // Maps dataset 1 to range axis 1, so temperatures are scaled on the secondary axis instead
	    // of the power axis.
	    plot.mapDatasetToRangeAxis(1, 1);
	    powerAxis.setVisible(showPowerAxis);
		tempAxis.setVisible(showTempAxis);
		// The chart and chart panel fields are replaced, so later zoom, export and notify calls
		// use the new chart.
		frame.add(chartPanel = DcmChartUtility.createChartPanel(chart = DcmChartUtility.createJFreeChart("", plot), true, false, false));
		// Refreshes the Swing component tree on the event dispatch thread after the new panel is
		// added.
		SwingUtilities.invokeLater(new Runnable() {  

             @Override
             public void run() {  
                  SwingUtilities.updateComponentTreeUI(frame);  
             }  
        });  
	}

	@Override
	public void setFocus() {
		
	}
	
	/**
	 * Takes an Integer code: 16 or 22 rebuild the chart, 18 applies the temperature unit, 20
	 * resets axes to auto range. Each call then reloads data according to the monitor state and
	 * stamps the update time.
	 */
	public void update(Object object){
		// Returns once the view's widgets are disposed, and ignores any argument that is not an
		// Integer.
		if(lastUpdateTime.isDisposed()) return;
		if(!(object instanceof Integer)) return;
		int type = (Integer)object;
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		ChartSetting chartSetting = dcmBufferData.getChartSetting();
		
		if(type == 16 || type == 22){
			// rebuild the chart
			reCreatCharts();
		}else if(type == 18){
			// temperature unit
			rendererTemp.setBaseToolTipGenerator(DcmChartUtility.TEMP_XY_TOOL_TIP_GENERATOR[chartSetting.getTemparetureUnitsIndex()]);
			// Changes the unit shown on the existing temperature axis without rebuilding the
			// chart.
			DcmChartUtility.changeNumberAxisUnit(tempAxis, ChartSetting.temperatureUnitsSymbol[chartSetting.getTemparetureUnitsIndex()]);
		}else if(type == 20){
			// reset all axes to auto range
			tempAxis.setAutoRange(true);
			// getRangeAxis() returns range axis 0, the power axis.
			powerAxis.setAutoRange(true);
			((XYPlot)chart.getPlot()).getRangeAxis().setAutoRange(true);
			((XYPlot)chart.getPlot()).getDomainAxis().setAutoRange(true);
		}
		
		// Read after any rebuild, so the reload below fills the series of the current chart.
		INode entity = dcmBufferData.getChartSetting().getSelectedEntity();
		int monitorState = chartSetting.getMonitorState();
		
		// Change events are held back while the series are cleared and refilled, so the chart does
		// not redraw after every added item.
		chart.setNotify(false);
		// Monitor states outside 0, 1 and 2 skip loading, but notification is still restored and
		// the time still stamped.
		if(monitorState == 1){// dynamic
			getQueryData(1, entity);
			getPolicyHistory(1, entity);
		}else if(monitorState == 2){// static
			getQueryData(2, entity);
			getPolicyHistory(2, entity);
		}else if(monitorState == 0){// none
			getQueryData(0, entity);
			getPolicyHistory(0, entity);
		}
		
		// re-enable chart notification after the series have been filled
		new Timer().schedule(new TimerTask() {
		    @Override
		    public void run() {
				// Runs on the timer thread one second later and turns notification back on for
				// whichever chart the field holds at that moment.
				chart.setNotify(true);
		    }
		}, 1000);
		
		// The label shows the time of this update; the PDF export reuses it as page footer text.
		lastUpdateTime.setText(Application.DATE_FORMAT.format(new Date()));
		// Lays the row out again because the new text can change the label's width.
		lastUpdateTime.getParent().layout();
	}
	
	/**
	 * Binds the view to one line category: it renames the part, switches to a private utility with
	 * only that category's lines shown, rebuilds the chart and cuts the menus down to the trending
	 * options action.
	 */
	public void updateLinesForStatisticsView(String lineCategoryName, int viewSecondaryId){
		this.setPartName(originalTitle + " - " + lineCategoryName);
		// A private utility keeps the line choice from affecting other views that use the shared
		// instance.
		dcmChartUtility = new DcmChartUtility();
		// All lines are hidden first, so only the flags set below are shown.
		dcmChartUtility.showLines(false);
		showPowerAxis = true;
		showTempAxis = true;
		
		// The min/avg/max categories turn on three lines at once and hide the axis they do not
		// use; a name that matches no branch leaves every line hidden and both axes visible.
		if(lineCategoryName.equals(QueryDataMinAvgMax.ENTIRE_POWER)){
			dcmChartUtility.SHOW_TOTAL_MAX_POWER = true;
			dcmChartUtility.SHOW_TOTAL_AVG_POWER = true;
			dcmChartUtility.SHOW_TOTAL_MIN_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(QueryDataMinAvgMax.CPU_POWER)){
			dcmChartUtility.SHOW_MAX_CPU_POWER = true;
			dcmChartUtility.SHOW_AVG_CPU_POWER = true;
			dcmChartUtility.SHOW_MIN_CPU_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(QueryDataMinAvgMax.MEM_POWER)){
			dcmChartUtility.SHOW_MAX_MEM_POWER = true;
			dcmChartUtility.SHOW_AVG_MEM_POWER = true;
			dcmChartUtility.SHOW_MIN_MEM_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(QueryDataMinAvgMax.INLET_TEMPERATURE)){
			dcmChartUtility.SHOW_MAX_TEMPERATURE = true;
			dcmChartUtility.SHOW_AVG_TEMPERATURE = true;
			dcmChartUtility.SHOW_MIN_TEMPERATURE = true;
			showPowerAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.MAX_AVG_POWER)){
			dcmChartUtility.SHOW_MAX_AVG_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.TOTAL_MAX_POWER)){
			dcmChartUtility.SHOW_TOTAL_MAX_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.TOTAL_AVG_POWER)){
			dcmChartUtility.SHOW_TOTAL_AVG_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.TOTAL_MIN_POWER)){
			dcmChartUtility.SHOW_TOTAL_MIN_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.MAX_AVG_POWER_CAP)){
			dcmChartUtility.SHOW_MAX_AVG_POWER_CAP = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.TOTAL_MAX_POWER_CAP)){
			dcmChartUtility.SHOW_TOTAL_MAX_POWER_CAP = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.TOTAL_AVG_POWER_CAP)){
			dcmChartUtility.SHOW_TOTAL_AVG_POWER_CAP = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.MIN_AVG_POWER)){
			dcmChartUtility.SHOW_MIN_AVG_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.CPU_USED)){
			dcmChartUtility.SHOW_CPU_USED = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.MEM_USED)){
			dcmChartUtility.SHOW_MEM_USED = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.IO_USED)){
			dcmChartUtility.SHOW_IO_USED = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.ESTIMATED_CPU_USED)){
			dcmChartUtility.SHOW_ESTIMATED_CPU_USED = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.ESTIMATED_MEM_USED)){
			dcmChartUtility.SHOW_ESTIMATED_MEM_USED = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.ESTIMATED_DISK_USED)){
			dcmChartUtility.SHOW_ESTIMATED_DISK_USED = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.NETWORK_USED)){
			dcmChartUtility.SHOW_NETWORK_USED = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.INSTANTANEOUS_POWER)){
			dcmChartUtility.SHOW_INSTANTANEOUS_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.PDU_POWER)){
			dcmChartUtility.SHOW_PDU_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.OBSERVED_MAX_PDU_POWER)){
			dcmChartUtility.SHOW_OBSERVED_MAX_PDU_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.CUPS)){
			dcmChartUtility.SHOW_CUPS = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.AVG_OUTLET_TEMP)){
			dcmChartUtility.SHOW_AVG_OUTLET_TEMPERATURE = true;
			showPowerAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.AIRFLOW)){
			dcmChartUtility.SHOW_AIRFLOW = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.ESTIMATED_POWER)){
			dcmChartUtility.SHOW_ESTIMATED_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.MIC_POWER)){
			dcmChartUtility.SHOW_MIC_POWER = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.CPU_UTIL)){
			dcmChartUtility.SHOW_CPU_UTIL = true;
			showTempAxis = false;
		}else if(lineCategoryName.equals(DcmChartUtility.DISK_IO)){
			dcmChartUtility.SHOW_DISK_IO = true;
			showTempAxis = false;
		}
		
		// The chosen category is stored in the workbench preferences under a fixed key.
		PlatformUI.getPreferenceStore().setValue("lastStatisticsLineCategoryName", lineCategoryName);
		// Code 22 rebuilds the chart from the new utility's series and reloads data; because the
		// part name now differs from originalTitle, query data is loaded.
		update(22);
		// Code 18 then applies the temperature unit to the rebuilt renderer and axis.
		update(18);
		
		// Both bars are emptied and given only the trending options action, and the toolbar is
		// forced to refresh.
		final IActionBars bars = getViewSite().getActionBars();
		bars.getMenuManager().removeAll();
		bars.getMenuManager().add(trendingOptionsAction);
		bars.getToolBarManager().removeAll();
		bars.getToolBarManager().add(trendingOptionsAction);
		bars.getToolBarManager().update(true);
	}

}
