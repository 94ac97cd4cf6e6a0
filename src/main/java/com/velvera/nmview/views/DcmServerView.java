/*
 * Hosts one DCM server in an Eclipse view: a tree composite and a statistics composite, plus the
 * server's actions placed in the view menu, the toolbar and the tree's context menu. After
 * createPartControl, setDcmCommander must be called; it binds the commander, the wait helper, the
 * per-server event file and the scheduler used later by event handling, title flashing, the
 * product key timers and preDispose. DCM events whose sender matches this server are given the
 * entity's name and type, appended to the event file, and announced by flashing the title and
 * toolbar icons until the received-events dialog is opened. A Timer drives a two-phase check of
 * software product keys for nodes and rewrites a node's stored state when its key status changes.
 * A static sorter reorders any SWT table by its sort column, comparing four-part dotted addresses
 * and integers by value and other text lexically.
 */
package com.velvera.nmview.views;

import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmEvent;
import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.util.SecretUtility;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.DcmEntityStatisticComposite;
import com.velvera.nmview.composites.DcmEntityTreeComposite;
import com.velvera.nmview.composites.DcmMainComposite;
import com.velvera.nmview.dialogs.DcmConfigurationTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmEventHandlersTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmPredefinedEventTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmReceivedEventsTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmServerPowerProfilesTitleAreaDialog;
import com.velvera.nmview.event.handler.DcmServerViewEventHandler;
import com.velvera.nmview.icon.providers.IconProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Observer delivers DcmResult collection-state notices from the DcmView to update. For
 * ISaveablePart2, isSaveOnCloseNeeded always returns true, promptToSaveOnClose always answers YES,
 * and doSave and doSaveAs are empty.
 */
public class DcmServerView extends ViewPart implements Observer, ISaveablePart2 {

	/**
	 * Both the view id and the title image path come from the UI resource bundle; the image is
	 * created once when the class loads and is shared by every instance.
	 */
	public final static String ID = Application.UI.getString("DcmServerView.id");
	private final static Image TITLE_IMAGE = IconProvider.getImageDescriptor(Application.UI.getString("DcmServerView.titleImgae")).createImage();

	public final static ImageDescriptor DYNAMIC_TREND_IMAGEDESCRIPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmServerView.icon.dynamicTrendingAction"));
	public final static ImageDescriptor DYNAMIC_TREND_STOP_IMAGEDESCRIPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmServerView.icon.dynamicTrendingAction.stop"));
	public final static ImageDescriptor PREDEFINED_EVENT_IMAGEDESCRIPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmServerView.icon.predefinedEventAction"));
	public final static ImageDescriptor CONFIGURATION_IMAGEDESCRIPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmServerView.icon.configurationAction"));
	public final static ImageDescriptor EVENT_HANDLER_IMAGEDESCRIPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmServerView.icon.eventHandlerAction"));
	public final static ImageDescriptor SERVER_POWER_PROFILES_IMAGEDESCRIPTOR = IconProvider.getImageDescriptor(Application.UI
			.getString("DcmServerView.icon.serverPowerProfilesAction"));

	/**
	 * The system colors come from the default Display. The rest are built from RGB triples when
	 * the class loads. All of them serve as defaults for the per-instance color fields starting at
	 * maxPowerColor.
	 */
	public static final Color COLOR_RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	public static final Color COLOR_GREEN = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
	public static final Color COLOR_BLUE = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
	public static final Color COLOR_MEDIUM_VIOLET_RED = new Color(Display.getDefault(), 199, 21, 33);
	public static final Color COLOR_PLUM = new Color(Display.getDefault(), 221, 160, 221);
	public static final Color COLOR_THISTLE = new Color(Display.getDefault(), 216, 191, 216);
	public static final Color COLOR_BLUE_VIOLET = new Color(Display.getDefault(), 138, 43, 226);
	public static final Color COLOR_MEDIUM_SLATE_BLUE = new Color(Display.getDefault(), 123, 104, 238);
	public static final Color COLOR_MEDIUM_PURPLE = new Color(Display.getDefault(), 147, 112, 219);
	public static final Color COLOR_DEEP_PINK = new Color(Display.getDefault(), 255, 20, 147);
	public static final Color COLOR_LIME_GREEN = new Color(Display.getDefault(), 50, 205, 50);
	public static final Color COLOR_DEEP_SKY_BLUE = new Color(Display.getDefault(), 0, 191, 255);
	public static final Color COLOR_YELLOW = Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
	public static final Color COLOR_CYAN = Display.getDefault().getSystemColor(SWT.COLOR_CYAN);
	public static final Color COLOR_MAGENTA = Display.getDefault().getSystemColor(SWT.COLOR_MAGENTA);
	public static final Color COLOR_ORANGE = new Color(Display.getDefault(), 255, 165, 0);
	public static final Color COLOR_PURPLE = new Color(Display.getDefault(), 160, 32, 240);
	public static final Color COLOR_GOLD = new Color(Display.getDefault(), 255, 215, 0);
	public static final Color COLOR_DARK_GOLD = new Color(Display.getDefault(), 139, 117, 0);
	public static final Color COLOR_DARK_KHAKI = new Color(Display.getDefault(), 189, 183, 107);
	public static final Color COLOR_LIGHT_CORAL = new Color(Display.getDefault(), 240, 128, 128);
	public static final Color COLOR_ROSY_BROWN = new Color(Display.getDefault(), 188, 143, 143);
	public static final Color COLOR_FIRE_BRICK = new Color(Display.getDefault(), 178, 34, 34);
	public static final Color COLOR_KHAKI = new Color(Display.getDefault(), 240, 230, 140);
	public static final Color COLOR_TAN = new Color(Display.getDefault(), 210, 180, 140);
	public static final Color COLOR_DIM_GRAY = new Color(Display.getDefault(), 105, 105, 105);
	public static final Color COLOR_GRAY = new Color(Display.getDefault(), 128, 128, 128);
	public static final Color COLOR_SLATE_GRAY = new Color(Display.getDefault(), 112, 128, 144);
	public static final Color COLOR_SEA_GREEN = new Color(Display.getDefault(), 46, 139, 87);
	public static final Color COLOR_DARK_OLIVER_GREEN = new Color(Display.getDefault(), 85, 107, 47);
	public static final Color COLOR_DARK_GREEN = new Color(Display.getDefault(), 0, 100, 0);
	public static final Color COLOR_DARK_GRAY = new Color(Display.getDefault(), 169, 169, 169);
	public static final Color COLOR_BURLY_WOOD = new Color(Display.getDefault(), 222, 184, 135);
	public static final Color COLOR_PERU = new Color(Display.getDefault(), 205, 133, 63);
	public static final Color COLOR_CHOCOLATE = new Color(Display.getDefault(), 210, 105, 30);
	public static final Color COLOR_SADDLE_BROWN = new Color(Display.getDefault(), 139, 69, 19);
	public static final Color COLOR_MAROON = new Color(Display.getDefault(), 128, 0, 0);
	public static final Color COLOR_CRIMSON = new Color(Display.getDefault(), 220, 20, 60);
	public static final Color COLOR_INDIAN_RED = new Color(Display.getDefault(), 205, 92, 92);
	public static final Color COLOR_COFFEE = new Color(Display.getDefault(), 111, 78, 55);
	public static final Color COLOR_BLOOD_RED = new Color(Display.getDefault(), 126, 53, 23);
	public static final Color COLOR_INDIGO = new Color(Display.getDefault(), 78, 0, 130);

	/**
	 * Preference keys, one per chart series; init sets each one to true in the workbench
	 * preference store.
	 */
	public static final String SHOW_MAX_POWER = "showMaxPower";
	public static final String SHOW_AVG_POWER = "showAvgPower";
	public static final String SHOW_MIN_POWER = "showMinPower";
	public static final String SHOW_MAX_CPU_POWER = "showMaxCpuPower";
	public static final String SHOW_AVG_CPU_POWER = "showAvgCpuPower";
	public static final String SHOW_MIN_CPU_POWER = "showMinCpuPower";
	public static final String SHOW_MAX_MEM_POWER = "showMaxMemPower";
	public static final String SHOW_AVG_MEM_POWER = "showAvgMemPower";
	public static final String SHOW_MIN_MEM_POWER = "showMinMemPower";
	public static final String SHOW_MAX_AVG_POWER = "showMaxAvgPower";
	public static final String SHOW_TOTAL_MAX_POWER = "showTotalMaxPower";
	public static final String SHOW_TOTAL_AVG_POWER = "showTotalAvgPower";
	public static final String SHOW_MAX_AVG_POWER_CAP = "showMaxAvgPowerCap";
	public static final String SHOW_TOTAL_MAX_POWER_CAP = "showTotalMaxPowerCap";
	public static final String SHOW_TOTAL_AVG_POWER_CAP = "showTotalAvgPowerCap";
	public static final String SHOW_TOTAL_MIN_POWER = "showTotalMinPower";
	public static final String SHOW_MIN_AVG_POWER = "showMinAvgPower";
	public static final String SHOW_MAX_TEMPERATURE = "showMaxTemperature";
	public static final String SHOW_AVG_TEMPERATURE = "showAvgTemperature";
	public static final String SHOW_MIN_TEMPERATURE = "showMinTemperature";
	public static final String SHOW_NAMEPLATE_POWER = "showNameplatePower";
	public static final String SHOW_DERATED_POWER = "showDeratedPower";
	public static final String SHOW_ACTUAL_POWER_POLICY = "showActualPowerPolicy";
	public static final String SHOW_REQUESTED_POWER_POLICY = "showRequestedPowerPolicy";
	public static final String SHOW_THERMAL_TRIGGER_POLICY = "showThermalTriggerPolicy";
	public static final String SHOW_CPU_USED = "showCpuUsed";
	public static final String SHOW_MEM_USED = "showMemUsed";
	public static final String SHOW_IO_USED = "showIoUsed";
	public static final String SHOW_ESTIMATED_CPU_USED = "showEstimatedCpuUsed";
	public static final String SHOW_ESTIMATED_MEM_USED = "showEstimatedMemUsed";
	public static final String SHOW_ESTIMATED_DISK_USED = "showEstimatedDiskUsed";
	public static final String SHOW_NETWORK_USED = "showNetworkUsed";
	public static final String SHOW_INSTANTANEOUS_POWER = "showInstantaneousPower";
	public static final String SHOW_PDU_POWER = "showPduPower";
	public static final String SHOW_OBSERVED_MAX_PDU_POWER = "showObservedMaxPduPower";
	public static final String SHOW_CUPS = "showCups";
	public static final String SHOW_AVG_OUTLET_TEMPERATURE = "showOutletTemperature";
	public static final String SHOW_AIRFLOW = "showAirflow";
	public static final String SHOW_ESTIMATED_POWER = "showEstimatedPower";
	public static final String SHOW_MIC_POWER = "showMicPower";
	public static final String SHOW_CPU_UTIL = "showCpuUtil";
	public static final String SHOW_DISK_IO = "showDiskIo";

	/**
	 * Static flags shared by every view instance, all false at start; nothing in this class
	 * changes them.
	 */
	public static boolean HIGHLIGHT_MAX_POWER = false;
	public static boolean HIGHLIGHT_AVG_POWER = false;
	public static boolean HIGHLIGHT_MIN_POWER = false;
	public static boolean HIGHLIGHT_MAX_CPU_POWER = false;
	public static boolean HIGHLIGHT_AVG_CPU_POWER = false;
	public static boolean HIGHLIGHT_MIN_CPU_POWER = false;
	public static boolean HIGHLIGHT_MAX_MEM_POWER = false;
	public static boolean HIGHLIGHT_AVG_MEM_POWER = false;
	public static boolean HIGHLIGHT_MIN_MEM_POWER = false;
	public static boolean HIGHLIGHT_MAX_AVG_POWER = false;
	public static boolean HIGHLIGHT_TOTAL_MAX_POWER = false;
	public static boolean HIGHLIGHT_TOTAL_AVG_POWER = false;
	public static boolean HIGHLIGHT_MAX_AVG_POWER_CAP = false;
	public static boolean HIGHLIGHT_TOTAL_MAX_POWER_CAP = false;
	public static boolean HIGHLIGHT_TOTAL_AVG_POWER_CAP = false;
	public static boolean HIGHLIGHT_TOTAL_MIN_POWER = false;
	public static boolean HIGHLIGHT_MIN_AVG_POWER = false;
	public static boolean HIGHLIGHT_MAX_TEMPERATURE = false;
	public static boolean HIGHLIGHT_AVG_TEMPERATURE = false;
	public static boolean HIGHLIGHT_MIN_TEMPERATURE = false;
	public static boolean HIGHLIGHT_NAMEPLATE_POWER = false;
	public static boolean HIGHLIGHT_DERATED_POWER = false;
	public static boolean HIGHLIGHT_ACTUAL_POWER_POLICY = false;
	public static boolean HIGHLIGHT_REQUESTED_POWER_POLICY = false;
	public static boolean HIGHLIGHT_THERMAL_TRIGGER_POLICY = false;
	public static boolean HIGHLIGHT_CPU_USED = false;
	public static boolean HIGHLIGHT_MEM_USED = false;
	public static boolean HIGHLIGHT_IO_USED = false;
	public static boolean HIGHLIGHT_ESTIMATED_CPU_USED = false;
	public static boolean HIGHLIGHT_ESTIMATED_MEM_USED = false;
	public static boolean HIGHLIGHT_ESTIMATED_DISK_USED = false;
	public static boolean HIGHLIGHT_NETWORK_USED = false;
	public static boolean HIGHLIGHT_INSTANTANEOUS_POWER = false;
	public static boolean HIGHLIGHT_PDU_POWER = false;
	public static boolean HIGHLIGHT_OBSERVED_MAX_PDU_POWER = false;
	public static boolean HIGHLIGHT_CUPS = false;
	public static boolean HIGHLIGHT_AVG_OUTLET_TEMPERATURE = false;
	public static boolean HIGHLIGHT_AIRFLOW = false;
	public static boolean HIGHLIGHT_ESTIMATED_POWER = false;
	public static boolean HIGHLIGHT_MIC_POWER = false;
	public static boolean HIGHLIGHT_CPU_UTIL = false;
	public static boolean HIGHLIGHT_DISK_IO = false;

	/**
	 * Attach the returned listener to each TableColumn's selection. Clicking the current sort
	 * column flips its direction; clicking any other column makes it the sort column, ascending.
	 * Example: sorted on A ascending, click A gives A descending, then click B gives B ascending.
	 */
	public static Listener getSortListener(final Table table) {
		Listener sortListener = new Listener() {
			public void handleEvent(Event e) {
				// determine new sort column and direction
				TableColumn currentColumn = (TableColumn) e.widget;
				// The source widget is cast to TableColumn, so register the listener only on
				// columns.
				int dir = table.getSortDirection();
				if (table.getSortColumn() == currentColumn)
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				else {
					table.setSortColumn(currentColumn);
					dir = SWT.UP;
				}
				table.setSortDirection(dir);

				// sort table.
				sortTable(table);
			}
		};
		return sortListener;
	}

	/**
	 * Returns with nothing changed when the table is null, has no sort column, has no columns, or
	 * has fewer than two rows.
	 */
	public static void sortTable(final Table table) {
		if (table == null)
			return;
		if (table.getSortColumn() == null)
			return;
		if (table.getColumnCount() < 1)
			return;
		if (table.getItems().length < 2)
			return;
		
		// syncExec runs the sort on the UI thread and blocks the caller until it finishes, so a
		// background caller gets back a table that is already sorted.
		table.getDisplay().syncExec(new Runnable() {
			public void run() {
				table.setCursor(Application.WAIT_CURSOR);

				// This job loops until it is cancelled and then returns CANCEL_STATUS, which gives
				// the workbench a running entry for the whole sort; it is cancelled at the end of
				// the runnable.
				final Job job = new Job(Application.MESSAGES.getString("DcmServerView.sortTable.sort")) {
					protected IStatus run(IProgressMonitor progress) {
						while (!progress.isCanceled()) {
						}
						return Status.CANCEL_STATUS;
					}
				};
				job.schedule();

				// Saves every cell text of the first selected row so that row can be found again
				// after the texts are rewritten. With no selection the array stays all null, no
				// cell can match, and no row is reselected.
				int columnCount = table.getColumnCount();
				String[] selectedItemTexts = new String[columnCount];
				if (table.getSelectionCount() != 0) {
					for (int i = 0; i < columnCount; ++i)
						selectedItemTexts[i] = table.getSelection()[0].getText(i);
				}

				// Sorting this array reorders item references only, not table rows; the rows
				// receive the new order below by having their texts rewritten.
				TableItem[] items = table.getItems();
				final int columnIndex = table.indexOf(table.getSortColumn());
				final int direction = table.getSortDirection();
				Arrays.sort(items, new Comparator<TableItem>() {
					public int compare(TableItem arg0, TableItem arg1) {
						String string0 = arg0.getText(columnIndex);
						String string1 = arg1.getText(columnIndex);
						// The lexical result is the fallback when neither numeric rule below
						// applies.
						int compare = string0.compareTo(string1);
						try {
							StringTokenizer address0 = new StringTokenizer(string0, ".");
							StringTokenizer address1 = new StringTokenizer(string1, ".");
							if (address0 != null && address1 != null && address0.countTokens() == 4 && address1.countTokens() == 4) {
								while (address0.hasMoreTokens()) {
									int ip0 = Integer.parseInt(address0.nextToken());
									int ip1 = Integer.parseInt(address1.nextToken());
									if (ip0 != ip1) {
										if (ip0 > ip1)
											compare = 1;
										else
											compare = -1;
										break;
									}
								}
							} else {
								// Otherwise both texts must parse as whole integers. Example: "9"
								// against "10" gives -1, where the lexical result is positive.
								// Equal values return 0 at once.
								int value0 = Integer.parseInt(string0);
								int value1 = Integer.parseInt(string1);
								if (value0 == value1)
									return 0;
								if (value0 > value1)
									compare = 1;
								else
									compare = -1;
							}
						} catch (NumberFormatException e) {
							// A parse failure, such as "abc" or a four-part text with a
							// non-numeric part, leaves the lexical result in place because compare
							// is set only after both parts parse; identical strings return 0.
							if (string0.equals(string1))
								return 0;
						}
						// Equal values return 0. Otherwise the sign of compare is collapsed to -1
						// or 1 and flipped for descending order.
						if (compare == 0)
							return 0;
						if (direction == SWT.UP)
							return compare < 0 ? -1 : 1;
						else
							return compare < 0 ? 1 : -1;
					}
				});
				// Every row's texts are copied in sorted order before any row is written. The
				// sorted items are the table's own rows, so writing row i first would change texts
				// that a later item still has to supply.
				ArrayList<String[]> itemTexts = new ArrayList<String[]>();
				for (int i = 0; i < table.getItemCount(); ++i) {
					String[] texts = new String[columnCount];
					for (int j = 0; j < columnCount; ++j) {
						texts[j] = items[i].getText(j);
					}
					itemTexts.add(texts);
				}
				// Rows keep their identity and position; only their text changes, so anything else
				// set on a row stays at that position and does not move with its text.
				for (int i = 0; i < itemTexts.size();) {
					TableItem item = table.getItem(i);
					String[] texts = itemTexts.get(i);
					int j;
					boolean isSelected = true;
					for (j = 0; j < columnCount; ++j) {
						// Columns beyond the copied texts are set to an empty string.
						if(j>=texts.length)
							item.setText(j, "");
						else
						item.setText(j, texts[j]);
						// A row counts as the old selection only if every cell equals the saved
						// text. setSelection replaces the selection, so when duplicate rows match,
						// the last one wins.
						if (!item.getText(j).equals(selectedItemTexts[j]))
							isSelected = false;
					}
					if (isSelected)
						table.setSelection(item);
					++i;
				}
				// Ends the progress job and puts back the default cursor set before the sort.
				job.cancel();
				table.setCursor(null);
			}
		});
	}

	/**
	 * Per-instance series colors, each defaulting to one of the static constants above; they are
	 * public so other classes can read or replace them.
	 */
	public Color maxPowerColor = COLOR_RED;
	public Color avgPowerColor = COLOR_GREEN;
	public Color minPowerColor = COLOR_BLUE;
	public Color maxCpuPowerColor = COLOR_MEDIUM_VIOLET_RED;
	public Color avgCpuPowerColor = COLOR_PLUM;
	public Color minCpuPowerColor = COLOR_THISTLE;
	public Color maxMemPowerColor = COLOR_BLUE_VIOLET;
	public Color avgMemPowerColor = COLOR_MEDIUM_SLATE_BLUE;
	public Color minMemPowerColor = COLOR_MEDIUM_PURPLE;
	public Color maxAvgPowerColor = COLOR_LIGHT_CORAL;
	public Color totalMaxPowerColor = COLOR_DEEP_PINK;
	public Color totalAvgPowerColor = COLOR_LIME_GREEN;
	public Color maxAvgPowerCapColor = COLOR_ROSY_BROWN;
	public Color totalMaxPowerCapColor = COLOR_FIRE_BRICK;
	public Color totalAvgPowerCapColor = COLOR_KHAKI;
	public Color totalMinPowerColor = COLOR_DEEP_SKY_BLUE;
	public Color minAvgPowerColor = COLOR_TAN;
	public Color maxTemperatureColor = COLOR_YELLOW;
	public Color avgTemperatureColor = COLOR_CYAN;
	public Color minTemperatureColor = COLOR_MAGENTA;
	public Color nameplatePowerColor = COLOR_ORANGE;
	public Color deratedPowerColor = COLOR_PURPLE;
	public Color actualPowerPolicyColor = COLOR_GOLD;
	public Color requestedPowerPolicyColor = COLOR_DARK_GOLD;
	public Color thermalTriggerPolicyColor = COLOR_DARK_KHAKI;
	public Color cpuUsedColor = COLOR_DIM_GRAY;
	public Color memUsedColor = COLOR_GRAY;
	public Color ioUsedColor = COLOR_SLATE_GRAY;
	public Color estimatedCpuUsedColor = COLOR_SEA_GREEN;
	public Color estimatedMemUsedColor = COLOR_DARK_OLIVER_GREEN;
	public Color estimatedDiskUsedColor = COLOR_DARK_GREEN;
	public Color networkUsedColor = COLOR_DARK_GRAY;
	public Color instantaneousPowerColor = COLOR_BURLY_WOOD;
	public Color pduPowerColor = COLOR_PERU;
	public Color observedMaxPduPowerColor = COLOR_CHOCOLATE;
	public Color cupsColor = COLOR_SADDLE_BROWN;
	public Color avgOutletTemperatureColor = COLOR_MAROON;			
	public Color airflowColor = COLOR_CRIMSON;	
	public Color estimatedPowerColor = COLOR_INDIAN_RED;						
	public Color micPowerColor = COLOR_COFFEE; 
	public Color cpuUtilColor = COLOR_BLOOD_RED;  
	public Color diskIoColor = COLOR_INDIGO;  

	/**
	 * Index into temperatureUnits and temperatureUnitsSymbol, which share the same order: 0 is
	 * Celsius, 1 is Fahrenheit.
	 */
	public int temperatureUnitIndex = 0;
	public final String[] temperatureUnits = { Application.MESSAGES.getString("DcmServerView.temperatureUnit.Celsius"),
			Application.MESSAGES.getString("DcmServerView.temperatureUnit.Fahrenheit") };
	public final String[] temperatureUnitsSymbol = { "°C", "°F" };

	/**
	 * Run every second by startFlashEventImage. Each tick alternates the title image and
	 * receivedEventAction's icon between the clear and dark versions. changeImage starts false, so
	 * the first tick shows the clear images and the next one the dark images.
	 */
	class FlashEventImageRunnable implements Runnable {

		boolean changeImage = false;

		@Override
		public void run() {
			// The scheduler thread cannot touch SWT widgets, so the swap is posted to the UI
			// thread. changeImage is read and flipped only inside that posted runnable.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (changeImage) {
						changeImage = false;
						setTitleImage(Application.EVENT_DARK_TITLE_IMAGE);
						receivedEventAction.setImageDescriptor(Application.EVENT_ACTION_DARK_IMAGEDESCRIPTOR);
					} else {
						changeImage = true;
						setTitleImage(Application.EVENT_CLEAR_TITLE_IMAGE);
						receivedEventAction.setImageDescriptor(Application.EVENT_ACTION_CLEAR_IMAGEDESCRIPTOR);
					}
				}
			});
		}

	}

	/**
	 * Created in createActions, which must run before the toolbar and menu are built because those
	 * add these instances.
	 */
	private Action dynamicTrendingAction;
	private Action predefinedEventAction;
	private Action configurationAction;
	private Action receivedEventAction;
	private Action eventHandlerAction;
	private Action serverPowerProfilesAction;

	private DcmMainComposite dcmMainComposite;
	private DcmEntityTreeComposite dcmServerTreeComposite;
	private DcmEntityStatisticComposite dcmEntityStatisticComposite;
	private DcmServerViewEventHandler dcmServerViewEventHandler;

	/**
	 * The scheduler is borrowed from the DcmView in setDcmCommander. The future is non-null
	 * exactly while the title is flashing.
	 */
	private ScheduledExecutorService flashEventImageScheduler;
	private ScheduledFuture<?> flashEventImageFuture;
	private FlashEventImageRunnable flashEventImageRunnable;
	/**
	 * This server's event log. setDcmCommander sets its path, eventHandler appends to it, the
	 * received-events dialog reads it, and preDispose deletes it.
	 */
	private File eventFile;

	/**
	 * Always false until isSaveOnCloseNeeded is first called, which sets it to true.
	 */
	private boolean dirty = false;

	private DcmCommander dcmCommander;

	/**
	 * Taken from the commander in setDcmCommander; every call site here clears its control and
	 * progress before invoking the commander.
	 */
	private NMViewWaitDcm nMViewWaitDcm;

	/**
	 * A cycle keyed on whether refreshSwProductKeyTimerTasks is empty. When it is empty, a sweep
	 * schedules one refresh per eligible entity, records them, and reschedules itself for 2
	 * minutes later. That next run finds the list full, cancels whatever refreshes are still
	 * pending, clears the list, refreshes the tree, and reschedules for 1 hour later, when the
	 * next sweep happens.
	 */
	public class SwProductKeyTimerTask extends TimerTask {
		long entityId;

		public SwProductKeyTimerTask() {
		}

		public SwProductKeyTimerTask(long entityId) {
			this.entityId = entityId;
		}

		@Override
		public void run() {
			// The branch depends only on the list, so a targeted task that runs while a sweep is
			// outstanding does the cleanup path instead of checking its entity.
			if (refreshSwProductKeyTimerTasks.size() < 1) {
				List<INode> entities = ((DcmModel) dcmCommander.getDcmView().getModel()).getEntities();
				// Targeted mode, from checkSwProductKey: the first entity with this id gets an
				// immediate refresh. That refresh is not recorded, and this path schedules no
				// further run of this task.
				if (entityId > 0) {
					for (INode entity : entities) {
						if (entity.getId() == entityId) {
							if (entity instanceof DcmNode) {
								DcmNode dcmNode = (DcmNode) entity;
								// A DcmNode is checked only when its status is exactly "on" or
								// "off". Entities that are not DcmNode always get a task, but that
								// task does nothing because its constructor keeps only DcmNode
								// entities.
								if (!dcmNode.getNodeStatus().equals("on") && !dcmNode.getNodeStatus().equals("off"))
									continue;
							}
							RefreshSwProductKeyTimerTask refreshSwProductKeyTimerTask = new RefreshSwProductKeyTimerTask(entity);
							// A delay of 0 still runs after this task returns, because a
							// java.util.Timer runs its tasks one at a time on a single thread.
							swProductKeyTimer.schedule(refreshSwProductKeyTimerTask, 0);
							break;
						}
					}
					return;
				}
				for (INode entity : entities) {
					if (entity instanceof DcmNode) {
						DcmNode dcmNode = (DcmNode) entity;
						if (!dcmNode.getNodeStatus().equals("on") && !dcmNode.getNodeStatus().equals("off"))
							continue;
					}
					RefreshSwProductKeyTimerTask refreshSwProductKeyTimerTask = new RefreshSwProductKeyTimerTask(entity);
					swProductKeyTimer.schedule(refreshSwProductKeyTimerTask, 0);
					refreshSwProductKeyTimerTasks.add(refreshSwProductKeyTimerTask);
				}
				// A TimerTask cannot be scheduled twice, so each reschedule creates a new instance
				// and stores it where cancel calls can find it. The delay is 120000 ms, which is 2
				// minutes.
				swProductKeyTimerTask = new SwProductKeyTimerTask();
				swProductKeyTimer.schedule(swProductKeyTimerTask, 120000L);
			} else {
				for (RefreshSwProductKeyTimerTask refreshSwProductKeyTimerTask : refreshSwProductKeyTimerTasks) {
					refreshSwProductKeyTimerTask.cancel();
				}
				// Emptying the list makes the next run, 3600000 ms or 1 hour later, a full sweep
				// again.
				refreshSwProductKeyTimerTasks.clear();
				swProductKeyTimerTask = new SwProductKeyTimerTask();
				swProductKeyTimer.schedule(swProductKeyTimerTask, 3600000L);
				// The tree is refreshed on the UI thread, since this code runs on the timer
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						dcmServerTreeComposite.treeRefreshed();
					}
				});				
			}
		}
	}

	/**
	 * Checks one node's software product key. It works on a new DcmNode filled by copy from the
	 * given entity at construction; for any other entity type the field stays null and run does
	 * nothing.
	 */
	public class RefreshSwProductKeyTimerTask extends TimerTask {
		private INode entity;

		public RefreshSwProductKeyTimerTask(INode entity) {
			if (entity instanceof DcmNode) {
				this.entity = new DcmNode();
				((DcmNode) this.entity).copy(entity);
			}
		}

		@Override
		public void run() {
			if (entity instanceof DcmNode) {
				DcmNode dcmNode = (DcmNode) entity;
				try {
					// Called before the address, user, password and expiry getters below are read.
					dcmNode.parseCustomizedInfo();
					// When SWFRU is supported, the key status is fetched. The stored state is
					// written as "0" when the key checks true and "1" when it checks false, and it
					// is rewritten only when the stored value differs. Example: stored 1 and the
					// key now checks true gives "0".
					if (Application.isSWFRUSupported(dcmNode.getBmcAddress(), dcmNode.getBmcUser(), dcmNode.getSwPassword())) {
						boolean swProductKeyStatus = Application.checkSWProductKey(dcmNode.getBmcAddress(), dcmNode.getBmcUser(),
								dcmNode.getSwPassword());
						if ((swProductKeyStatus && dcmNode.getSwExpired() != 0) || (!swProductKeyStatus && dcmNode.getSwExpired() != 1)) {
							// The customized info becomes the string value of
							// SecretUtility.aESEncrypt over the BMC address bytes with the
							// software password, then a comma and the new state digit.
							dcmNode.setCustomizedInfo(new StringBuilder(String.valueOf(SecretUtility.aESEncrypt(dcmNode
									.getBmcAddress().getBytes(), dcmNode.getSwPassword()))).append(",")
									.append(swProductKeyStatus ? "0" : "1").toString());
							nMViewWaitDcm.setControl(null);
							nMViewWaitDcm.setProgress(null);
							// Only this copy is changed here, not the model's entity. The BMC
							// password takes the software password and the listed fields are
							// cleared before updateEntity(dcmNode, false, false), which runs on
							// the timer thread.
							dcmNode.setBmcPassword(dcmNode.getSwPassword());
							dcmNode.setCapabilities(null);
							dcmNode.setNodeStatus(null);
							dcmNode.setNodePolicyStatus(null);
							dcmNode.setBmcMacAddress(null);
							dcmNode.setNodePowerLimit(null);
							dcmNode.setFwVersion(null);
							dcmNode.setBmcGuid(null);
							dcmNode.setDeviceModel(null);
							dcmNode.setDeviceType(null);
							dcmNode.setPlatformId(null);
							dcmNode.setMinPowerDraw(null);
							dcmNode.setMaxPowerDraw(null);
							dcmNode.setAssetTag(null);
							dcmCommander.updateEntity(dcmNode, false, false);							
							Display.getDefault().asyncExec(new Runnable() {								
								@Override
								public void run() {
									dcmServerTreeComposite.treeRefreshed();									
								}
							});
						}
					} else {
						// When SWFRU is not supported, the state becomes "-1", but only if
						// customized info is present and the stored state is not already -1. An
						// empty customized info leaves the node untouched.
						if (!dcmNode.getCustomizedInfo().isEmpty() && dcmNode.getSwExpired() != -1) {
							dcmNode.setCustomizedInfo(new StringBuilder(String.valueOf(SecretUtility.aESEncrypt(dcmNode.getBmcAddress()
									.getBytes(), dcmNode.getSwPassword()))).append(",-1").toString());
							nMViewWaitDcm.setControl(null);
							nMViewWaitDcm.setProgress(null);
							dcmNode.setBmcPassword(dcmNode.getSwPassword());
							dcmNode.setCapabilities(null);
							dcmNode.setNodeStatus(null);
							dcmNode.setNodePolicyStatus(null);
							dcmNode.setBmcMacAddress(null);
							dcmNode.setNodePowerLimit(null);
							dcmNode.setFwVersion(null);
							dcmNode.setBmcGuid(null);
							dcmNode.setDeviceModel(null);
							dcmNode.setDeviceType(null);
							dcmNode.setPlatformId(null);
							dcmNode.setMinPowerDraw(null);
							dcmNode.setMaxPowerDraw(null);
							dcmNode.setAssetTag(null);
							dcmCommander.updateEntity(dcmNode, false, false);
							Display.getDefault().asyncExec(new Runnable() {								
								@Override
								public void run() {
									dcmServerTreeComposite.treeRefreshed();									
								}
							});							
						}
					}
				} catch (Exception e) {
					// Any failure is logged and ends only this task; other scheduled refreshes
					// still run.
					Application.logException(e);
				}
			}
		}
	}

	/**
	 * The pending sweep or targeted check. It is replaced on every reschedule, and cancelled by
	 * checkSwProductKey and preDispose.
	 */
	private SwProductKeyTimerTask swProductKeyTimerTask;
	/**
	 * One timer thread per view, created in createPartControl and cancelled in preDispose.
	 */
	private Timer swProductKeyTimer;

	/**
	 * Non-empty from a sweep until its cleanup run. It is touched on the timer thread and, in
	 * preDispose, on the caller's thread.
	 */
	private List<RefreshSwProductKeyTimerTask> refreshSwProductKeyTimerTasks;

	/**
	 * Replaces any pending task with a targeted check of entityId after 5000 ms. Several calls
	 * within that window collapse, so only the last entity is checked.
	 */
	public void checkSwProductKey(long entityId) {
		if (swProductKeyTimerTask != null)
			swProductKeyTimerTask.cancel();
		swProductKeyTimer.schedule((swProductKeyTimerTask = new SwProductKeyTimerTask(entityId)), 5000);
	}

	/**
	 * Each dialog action creates its dialog, then calls create before handing over the commander,
	 * then open.
	 */
	private void createActions() {
		dynamicTrendingAction = new Action(Application.MESSAGES.getString("DcmServerView.action.dynamicTrending")) {
			@Override
			public void run() {
				// The label shows the collection state: setDcmCommander and update set it to the
				// start text when collection is off and the stop text when it is on, so comparing
				// it with the start text chooses between start and stop.
				if (dynamicTrendingAction.getText().equals(Application.MESSAGES.getString("DcmServerView.action.dynamicTrending"))) {
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(null);
					try {
						dcmCommander.start(true);
					} catch (InterruptedException e) {
						Application.handleException(null, e);
					}
				} else {
					nMViewWaitDcm.setControl(null);
					nMViewWaitDcm.setProgress(null);
					try {
						dcmCommander.stop(true);
					} catch (InterruptedException e) {
						Application.handleException(null, e);
					}
				}
			}
		};
		dynamicTrendingAction.setImageDescriptor(DYNAMIC_TREND_IMAGEDESCRIPTOR);
		predefinedEventAction = new Action(Application.MESSAGES.getString("DcmServerView.action.predefinedEvent")) {
			@Override
			public void run() {
				DcmPredefinedEventTitleAreaDialog dcmPredefinedEventTitleAreaDialog = new DcmPredefinedEventTitleAreaDialog(
						getViewSite().getShell());
				dcmPredefinedEventTitleAreaDialog.create();
				dcmPredefinedEventTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmPredefinedEventTitleAreaDialog.open();
			}
		};
		predefinedEventAction.setImageDescriptor(PREDEFINED_EVENT_IMAGEDESCRIPTOR);
		configurationAction = new Action(Application.MESSAGES.getString("DcmServerView.action.configuration")) {
			@Override
			public void run() {
				DcmConfigurationTitleAreaDialog dcmConfigurationTitleAreaDialog = new DcmConfigurationTitleAreaDialog(getViewSite()
						.getShell());
				dcmConfigurationTitleAreaDialog.create();
				dcmConfigurationTitleAreaDialog.setDcmCommander(dcmCommander);
				dcmConfigurationTitleAreaDialog.open();
			}
		};
		configurationAction.setImageDescriptor(CONFIGURATION_IMAGEDESCRIPTOR);
		receivedEventAction = new Action(Application.MESSAGES.getString("DcmServerView.action.receivedEvent")) {
			@Override
			public void run() {
				DcmReceivedEventsTitleAreaDialog dcmReceivedEventsTitleAreaDialog = new DcmReceivedEventsTitleAreaDialog(
						getViewSite().getShell());
				// Opening the received events stops the flashing and restores both normal images,
				// so the next accepted event starts flashing again.
				stopFlashEventImage();
				setTitleImage(TITLE_IMAGE);
				receivedEventAction.setImageDescriptor(Application.RECEIVED_EVENT_IMAGEDESCRIPTOR);

				String ip = dcmCommander.getDcmView().getServer().getIp();
				dcmReceivedEventsTitleAreaDialog.create();
				dcmReceivedEventsTitleAreaDialog.setDcmEventFile(eventFile);
				dcmReceivedEventsTitleAreaDialog.getShell().setText(
						new StringBuilder(String.valueOf(Application.MESSAGES.getString("ReceivedDcmEventsTitleAreaDialog.title")))
								.append(" - ").append(Application.MESSAGES.getString("common.only")).append(" ").append(ip).append(" ")
								.append(Application.MESSAGES.getString("common.dcm")).append(" ")
								.append(Application.MESSAGES.getString("common.server")).toString());
				// Every literal "server" in the dialog message is replaced with this server's IP.
				dcmReceivedEventsTitleAreaDialog.setMessage(dcmReceivedEventsTitleAreaDialog.getMessage().replace("server", ip));
				dcmReceivedEventsTitleAreaDialog.open();
			}
		};
		receivedEventAction.setImageDescriptor(Application.RECEIVED_EVENT_IMAGEDESCRIPTOR);
		eventHandlerAction = new Action(Application.MESSAGES.getString("DcmServerView.action.eventHandler")) {
			@Override
			public void run() {
				DcmEventHandlersTitleAreaDialog eventHandlersTitleAreaDialog = new DcmEventHandlersTitleAreaDialog(getViewSite()
						.getShell());
				eventHandlersTitleAreaDialog.create();
				eventHandlersTitleAreaDialog.setDcmCommander(dcmCommander);
				eventHandlersTitleAreaDialog.open();
			}
		};
		eventHandlerAction.setImageDescriptor(EVENT_HANDLER_IMAGEDESCRIPTOR);
		serverPowerProfilesAction = new Action(Application.MESSAGES.getString("DcmServerView.action.serverPowerProfiles")) {
			@Override
			public void run() {
				DcmServerPowerProfilesTitleAreaDialog serverPowerProfilesTitleAreaDialog = new DcmServerPowerProfilesTitleAreaDialog(
						getViewSite().getShell());
				serverPowerProfilesTitleAreaDialog.create();
				serverPowerProfilesTitleAreaDialog.setDcmCommander(dcmCommander);
				serverPowerProfilesTitleAreaDialog.open();
			}
		};
		serverPowerProfilesAction.setImageDescriptor(SERVER_POWER_PROFILES_IMAGEDESCRIPTOR);
	}

	/**
	 * The composites are built first because the actions, toolbar, menu and popup all fetch
	 * actions from the tree composite. The timer and task list are created last. dcmCommander
	 * stays null until setDcmCommander is called.
	 */
	@Override
	public void createPartControl(Composite parent) {
		dcmServerViewEventHandler = new DcmServerViewEventHandler(this);
		parent.setLayout(new FillLayout());
		dcmMainComposite = new DcmMainComposite(parent, SWT.NONE);
		dcmMainComposite.setLayout(new FillLayout());
		dcmServerTreeComposite = dcmMainComposite.getDcmServerTreeComposite();
		dcmEntityStatisticComposite = dcmMainComposite.getDcmEntityStatisticComposite();

		createActions();
		initializeToolBar();
		initializeMenu();
		initPopup();
		init();
		setTitleImage(TITLE_IMAGE);
		// Keeps an existing flash runnable if one was already created.
		if (flashEventImageRunnable == null)
			flashEventImageRunnable = new FlashEventImageRunnable();
		refreshSwProductKeyTimerTasks = new ArrayList<RefreshSwProductKeyTimerTask>();
		swProductKeyTimer = new Timer("swProductKeyTimer-DcmServerView");
	}

	@Override
	public void dispose() {
		super.dispose();
		preDispose();
	}

	/**
	 * Nothing is saved through the workbench save mechanism.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	/**
	 * Called with the collection state from setDcmCommander and update.
	 */
	private void enableDcmMainUI(boolean enable) {

	}

	/**
	 * Handles an event only when the observable is a DcmEventHandler and the object is a DcmEvent.
	 * The event is accepted for this view when its remote address equals the server IP, or its
	 * remote host name equals the IP ignoring case, or the alias IP lists of the two share any
	 * entry ignoring case.
	 */
	public void eventHandler(Observable observable, Object obj) {
		if (observable == null)
			return;
		if (!(observable instanceof DcmEventHandler))
			return;
		if (obj instanceof DcmEvent) {
			DcmEvent dcmEvent = (DcmEvent) obj;
			String dcmRemoteAddress = dcmEvent.getRemoteAddress();
			String serverIp = dcmCommander.getDcmView().getServer().getIp();

			boolean canReceive = false;
			if (dcmRemoteAddress.equals(serverIp))
				canReceive = true;
			else if (!dcmEvent.getRemoteHostName().equalsIgnoreCase(serverIp)) {
				List<String> ips = Application.getAliasIps(serverIp);
				List<String> eventIps = Application.getAliasIps(dcmRemoteAddress);
				// The labelled break leaves both loops at the first shared alias.
				outloop: for (String ip1 : ips) {
					for (String ip2 : eventIps) {
						if (ip1.equalsIgnoreCase(ip2)) {
							canReceive = true;
							break outloop;
						}
					}
				}
			} else
				canReceive = true;
			if (canReceive) {
				Application.isFilterPredefinedEvent(dcmEvent);
				int entityId = dcmEvent.getEntityId();
				// An INFORMATIVE event with entity id -1 and the text "true" or "false", in any
				// case, starts or stops data collection; any other text changes nothing. The event
				// is still logged below.
				if (entityId == -1) {
					if (dcmEvent.getSeverityLevel().equals("INFORMATIVE")) {
						String info = dcmEvent.getInformation();
						try {
							nMViewWaitDcm.setControl(null);
							nMViewWaitDcm.setProgress(null);
							if (info.equalsIgnoreCase("false")) {
								dcmCommander.collectionData(false, true);
							} else if (info.equalsIgnoreCase("true")) {
								dcmCommander.collectionData(true, true);
							}
						} catch (InterruptedException e) {
							Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
						}
					}
				}
				try {
					INode entity = null;
					// For a hierarchy-changed event about a removed entity, the entity is looked
					// up among the last deleted entities instead of through the commander; with no
					// match, the event is written without a name or type.
					if (dcmEvent.getPredefinedEventType().equals(PredefinedEventType.HIERARCHY_CHANGED.value())
							&& dcmEvent.getInformation().contains("Remove entity:")) {
						List<INode> deletedEntities = dcmCommander.getDcmView().getLastDeletedEntities();
						for (INode aEntity : deletedEntities) {
							if (aEntity.getId() == entityId) {
								entity = aEntity;
								break;
							}
						}
					} else
						entity = dcmCommander.getEntity(entityId, false);
					if (entity != null) {
						String name = entity.getName();
						if (name != null)
							dcmEvent.setEntityName(name);
						// getType is used as an ordinal into EntityType.values(), so it must fall
						// within that array's range.
						dcmEvent.setEntityType(EntityType.values()[entity.getType()].value());
					}
					// The event is written first and flashing starts after; startFlashEventImage
					// does nothing if the title is already flashing.
					Application.getDcmEventHandler().writeTo(eventFile, dcmEvent);
					startFlashEventImage();
				} catch (Exception e) {
					Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
				}
			}
		}
	}

	public DcmServerViewEventHandler getServerViewEventHandler() {
		return dcmServerViewEventHandler;
	}

	/**
	 * Each key gets a default of true and is then set to true, so every time a view is created all
	 * series are switched on, whatever was stored before.
	 */
	private void init() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		store.setDefault(SHOW_MAX_POWER, true);
		store.setDefault(SHOW_AVG_POWER, true);
		store.setDefault(SHOW_MIN_POWER, true);
		store.setDefault(SHOW_MAX_CPU_POWER, true);
		store.setDefault(SHOW_AVG_CPU_POWER, true);
		store.setDefault(SHOW_MIN_CPU_POWER, true);
		store.setDefault(SHOW_MAX_MEM_POWER, true);
		store.setDefault(SHOW_AVG_MEM_POWER, true);
		store.setDefault(SHOW_MIN_MEM_POWER, true);
		store.setDefault(SHOW_MAX_AVG_POWER, true);
		store.setDefault(SHOW_TOTAL_MAX_POWER, true);
		store.setDefault(SHOW_TOTAL_AVG_POWER, true);
		store.setDefault(SHOW_MAX_AVG_POWER_CAP, true);
		store.setDefault(SHOW_TOTAL_MAX_POWER_CAP, true);
		store.setDefault(SHOW_TOTAL_AVG_POWER_CAP, true);
		store.setDefault(SHOW_TOTAL_MIN_POWER, true);
		store.setDefault(SHOW_MIN_AVG_POWER, true);
		store.setDefault(SHOW_MAX_TEMPERATURE, true);
		store.setDefault(SHOW_AVG_TEMPERATURE, true);
		store.setDefault(SHOW_MIN_TEMPERATURE, true);
		store.setDefault(SHOW_NAMEPLATE_POWER, true);
		store.setDefault(SHOW_DERATED_POWER, true);
		store.setDefault(SHOW_ACTUAL_POWER_POLICY, true);
		store.setDefault(SHOW_REQUESTED_POWER_POLICY, true);
		store.setDefault(SHOW_THERMAL_TRIGGER_POLICY, true);
		store.setDefault(SHOW_CPU_USED, true);
		store.setDefault(SHOW_MEM_USED, true);
		store.setDefault(SHOW_IO_USED, true);
		store.setDefault(SHOW_ESTIMATED_CPU_USED, true);
		store.setDefault(SHOW_ESTIMATED_MEM_USED, true);
		store.setDefault(SHOW_ESTIMATED_DISK_USED, true);
		store.setDefault(SHOW_NETWORK_USED, true);
		store.setDefault(SHOW_INSTANTANEOUS_POWER, true);
		store.setDefault(SHOW_PDU_POWER, true);
		store.setDefault(SHOW_OBSERVED_MAX_PDU_POWER, true);
		store.setDefault(SHOW_CUPS, true);
		store.setDefault(SHOW_AVG_OUTLET_TEMPERATURE, true);
		store.setDefault(SHOW_AIRFLOW, true);
		store.setDefault(SHOW_ESTIMATED_POWER, true);
		store.setDefault(SHOW_MIC_POWER, true);
		store.setDefault(SHOW_CPU_UTIL, true);
		store.setDefault(SHOW_DISK_IO, true);
		
		store.setValue(SHOW_MAX_POWER, true);
		store.setValue(SHOW_AVG_POWER, true);
		store.setValue(SHOW_MIN_POWER, true);
		store.setValue(SHOW_MAX_CPU_POWER, true);
		store.setValue(SHOW_AVG_CPU_POWER, true);
		store.setValue(SHOW_MIN_CPU_POWER, true);
		store.setValue(SHOW_MAX_MEM_POWER, true);
		store.setValue(SHOW_AVG_MEM_POWER, true);
		store.setValue(SHOW_MIN_MEM_POWER, true);
		store.setValue(SHOW_MAX_AVG_POWER, true);
		store.setValue(SHOW_TOTAL_MAX_POWER, true);
		store.setValue(SHOW_TOTAL_AVG_POWER, true);
		store.setValue(SHOW_MAX_AVG_POWER_CAP, true);
		store.setValue(SHOW_TOTAL_MAX_POWER_CAP, true);
		store.setValue(SHOW_TOTAL_AVG_POWER_CAP, true);
		store.setValue(SHOW_TOTAL_MIN_POWER, true);
		store.setValue(SHOW_MIN_AVG_POWER, true);
		store.setValue(SHOW_MAX_TEMPERATURE, true);
		store.setValue(SHOW_AVG_TEMPERATURE, true);
		store.setValue(SHOW_MIN_TEMPERATURE, true);
		store.setValue(SHOW_NAMEPLATE_POWER, true);
		store.setValue(SHOW_DERATED_POWER, true);
		store.setValue(SHOW_ACTUAL_POWER_POLICY, true);
		store.setValue(SHOW_REQUESTED_POWER_POLICY, true);
		store.setValue(SHOW_THERMAL_TRIGGER_POLICY, true);
		store.setValue(SHOW_CPU_USED, true);
		store.setValue(SHOW_MEM_USED, true);
		store.setValue(SHOW_IO_USED, true);
		store.setValue(SHOW_ESTIMATED_CPU_USED, true);
		store.setValue(SHOW_ESTIMATED_MEM_USED, true);
		store.setValue(SHOW_ESTIMATED_DISK_USED, true);
		store.setValue(SHOW_NETWORK_USED, true);
		store.setValue(SHOW_INSTANTANEOUS_POWER, true);
		store.setValue(SHOW_PDU_POWER, true);
		store.setValue(SHOW_OBSERVED_MAX_PDU_POWER, true);
		store.setValue(SHOW_CUPS, true);
		store.setValue(SHOW_AVG_OUTLET_TEMPERATURE, true);
		store.setValue(SHOW_AIRFLOW, true);
		store.setValue(SHOW_ESTIMATED_POWER, true);
		store.setValue(SHOW_MIC_POWER, true);
		store.setValue(SHOW_CPU_UTIL, true);
		store.setValue(SHOW_DISK_IO, true);
	}

	/**
	 * The disable-core action appears only when Application.disableCoreFeature is set; the toolbar
	 * and the popup apply the same rule.
	 */
	private void initializeMenu() {
		IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		manager.add(dynamicTrendingAction);
		manager.add(new Separator());
		manager.add(dcmServerTreeComposite.getNewGroupAction());
		manager.add(dcmServerTreeComposite.getNewNodeAction());
		manager.add(dcmServerTreeComposite.getRemoveEntityAction());
		manager.add(dcmServerTreeComposite.getUpdateEntityAction());
		manager.add(dcmServerTreeComposite.getAutoGroupMultiNodeAction());
		manager.add(dcmServerTreeComposite.getRefreshAction());
		manager.add(dcmServerTreeComposite.getFindEntityAction());
		manager.add(dcmServerTreeComposite.getNetworkDiscoveryAction());
		manager.add(dcmServerTreeComposite.getImportHierarchyAction());
		manager.add(dcmServerTreeComposite.getExportHierarchyAction());
		manager.add(dcmServerTreeComposite.getPowerOnAction());
		manager.add(dcmServerTreeComposite.getPowerOffAction());
		manager.add(dcmServerTreeComposite.getRediscoverEntityAction());
		if (Application.disableCoreFeature)
			manager.add(dcmServerTreeComposite.getDisableCoreAction());
		manager.add(dcmServerTreeComposite.getIpmiAction());
		manager.add(dcmServerTreeComposite.getActivateSWFRUAction());
		manager.add(new Separator());
		manager.add(serverPowerProfilesAction);
		manager.add(eventHandlerAction);
		manager.add(predefinedEventAction);
		manager.add(configurationAction);
		manager.add(new Separator());
		manager.add(dcmServerTreeComposite.getDiagnosisIpmiNodeAction());
	}

	/**
	 * Same order as the menu, plus receivedEventAction, which appears only here and whose icon
	 * flashes.
	 */
	private void initializeToolBar() {
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(dynamicTrendingAction);
		tbm.add(new Separator());
		tbm.add(dcmServerTreeComposite.getNewGroupAction());
		tbm.add(dcmServerTreeComposite.getNewNodeAction());
		tbm.add(dcmServerTreeComposite.getRemoveEntityAction());
		tbm.add(dcmServerTreeComposite.getUpdateEntityAction());
		tbm.add(dcmServerTreeComposite.getAutoGroupMultiNodeAction());
		tbm.add(dcmServerTreeComposite.getRefreshAction());
		tbm.add(dcmServerTreeComposite.getFindEntityAction());
		tbm.add(dcmServerTreeComposite.getNetworkDiscoveryAction());
		tbm.add(dcmServerTreeComposite.getImportHierarchyAction());
		tbm.add(dcmServerTreeComposite.getExportHierarchyAction());
		tbm.add(dcmServerTreeComposite.getPowerOnAction());
		tbm.add(dcmServerTreeComposite.getPowerOffAction());
		tbm.add(dcmServerTreeComposite.getRediscoverEntityAction());
		if (Application.disableCoreFeature)
			tbm.add(dcmServerTreeComposite.getDisableCoreAction());
		tbm.add(dcmServerTreeComposite.getIpmiAction());
		tbm.add(dcmServerTreeComposite.getActivateSWFRUAction());
		tbm.add(new Separator());
		tbm.add(serverPowerProfilesAction);
		tbm.add(eventHandlerAction);
		tbm.add(predefinedEventAction);
		tbm.add(configurationAction);
		tbm.add(receivedEventAction);
		tbm.add(new Separator());
		tbm.add(dcmServerTreeComposite.getDiagnosisIpmiNodeAction());
	}

	/**
	 * Holds only the tree composite's actions; none of the actions created in createActions appear
	 * here.
	 */
	private void initPopup() {
		MenuManager menuManager = new MenuManager("DCM Server Menu Manager");
		menuManager.add(dcmServerTreeComposite.getNewGroupAction());
		menuManager.add(dcmServerTreeComposite.getNewNodeAction());
		menuManager.add(dcmServerTreeComposite.getRemoveEntityAction());
		menuManager.add(dcmServerTreeComposite.getUpdateEntityAction());
		menuManager.add(dcmServerTreeComposite.getAutoGroupMultiNodeAction());
		menuManager.add(dcmServerTreeComposite.getRefreshAction());
		menuManager.add(dcmServerTreeComposite.getFindEntityAction());
		menuManager.add(dcmServerTreeComposite.getNetworkDiscoveryAction());
		menuManager.add(dcmServerTreeComposite.getImportHierarchyAction());
		menuManager.add(dcmServerTreeComposite.getExportHierarchyAction());
		menuManager.add(dcmServerTreeComposite.getPowerOnAction());
		menuManager.add(dcmServerTreeComposite.getPowerOffAction());
		menuManager.add(dcmServerTreeComposite.getRediscoverEntityAction());
		if (Application.disableCoreFeature)
			menuManager.add(dcmServerTreeComposite.getDisableCoreAction());
		menuManager.add(dcmServerTreeComposite.getIpmiAction());
		menuManager.add(dcmServerTreeComposite.getActivateSWFRUAction());
		menuManager.add(new Separator());
		menuManager.add(dcmServerTreeComposite.getDiagnosisIpmiNodeAction());
		// The context menu is attached to the tree widget itself.
		dcmServerTreeComposite.getTreeViewer().getTree().setMenu(menuManager.createContextMenu(dcmServerTreeComposite.getTreeViewer().getTree()));		
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Each call marks the part dirty, so isDirty reports true from then on.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		dirty = true;
		return true;
	}

	/**
	 * Requires that setDcmCommander has run, since it uses dcmCommander and eventFile. It detaches
	 * observers, saves the check states on the UI thread, stops power monitoring and flashing,
	 * cancels every timer task and the timer, unregisters from the event handler, deletes the
	 * event file and clears the selected entity.
	 */
	public void preDispose() {
		dcmCommander.getDcmView().deleteObservers();
		// syncExec waits until the statistics composite has saved its check states.
		getViewSite().getShell().getDisplay().syncExec(new Runnable() {			
			@Override
			public void run() {
				dcmEntityStatisticComposite.saveChecksStatus(1);	
			}
		});
		dcmCommander.getDcmView().stopMonitorPower();
		stopFlashEventImage();
		if (swProductKeyTimerTask != null)
			swProductKeyTimerTask.cancel();
		for (RefreshSwProductKeyTimerTask refreshSwProductKeyTimerTask : refreshSwProductKeyTimerTasks) {
			refreshSwProductKeyTimerTask.cancel();
		}
		refreshSwProductKeyTimerTasks.clear();
		// After cancel, the timer runs no further tasks; a task already running may still finish.
		swProductKeyTimer.cancel();
		Application.getDcmEventHandler().deleteObserver(getServerViewEventHandler());
		eventFile.delete();
		dcmCommander.getDcmView().setSelectedEntity(null);
	}

	@Override
	public int promptToSaveOnClose() {
		return ISaveablePart2.YES;
	}

	/**
	 * Must follow createPartControl because it uses dcmMainComposite and dynamicTrendingAction. It
	 * registers this view as an observer of the DcmView before storing the commander.
	 */
	public void setDcmCommander(long id, DcmCommander dcmCommander) {
		nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
		DcmView dcmView = dcmCommander.getDcmView();
		dcmView.addObserver(this);
		dcmView.setReferenceObject(this);
		this.dcmCommander = dcmCommander;
		dcmMainComposite.setDcmCommander(dcmCommander);
		// The event file is EVENT_DIR, a separator, the id, then ".xml"; for example id 7 gives
		// 7.xml in that directory. Ids must differ between views, or their files collide.
		eventFile = new File(new StringBuilder(String.valueOf(Application.EVENT_DIR)).append(File.separator).append(id).append(".xml")
				.toString());
		// The action label and icon match whatever collection state the server is in when the view
		// is attached.
		if (dcmView.getCollectionState()) {
			dynamicTrendingAction.setText(Application.MESSAGES.getString("DcmServerView.action.dynamicTrending.stop"));
			dynamicTrendingAction.setImageDescriptor(DYNAMIC_TREND_STOP_IMAGEDESCRIPTOR);
			enableDcmMainUI(true);
		} else {
			dynamicTrendingAction.setText(Application.MESSAGES.getString("DcmServerView.action.dynamicTrending"));
			dynamicTrendingAction.setImageDescriptor(DYNAMIC_TREND_IMAGEDESCRIPTOR);
			enableDcmMainUI(false);
		}
		// Flashing runs on the DcmView's scheduler, not on a thread of this view.
		flashEventImageScheduler = dcmView.getScheduler();
		dcmView.startMonitorPower();
	}

	@Override
	public void setFocus() {

	}

	public void setSpmWeb(SpmWeb spmWeb) {
		dcmMainComposite.setSpmWeb(spmWeb);
	}

	public void setTitleName(String name) {
		setPartName(name);
	}

	/**
	 * Starts at once with a period of 1 second; the guard allows at most one flashing schedule.
	 */
	private void startFlashEventImage() {
		if (flashEventImageFuture != null)
			return;
		flashEventImageFuture = flashEventImageScheduler.scheduleAtFixedRate(flashEventImageRunnable, 0L, 1L, TimeUnit.SECONDS);
	}

	private void stopFlashEventImage() {
		if (flashEventImageFuture == null)
			return;
		// cancel(true) may interrupt a tick in progress; clearing the field allows a later start.
		flashEventImageFuture.cancel(true);
		flashEventImageFuture = null;
	}

	@Override
	public void update(Observable observable, Object object) {
		// Ignores null arguments and any object that is not a DcmResult; result types other than 0
		// and 1 are ignored too.
		if ((observable == null) || (object == null))
			return;
		if (object instanceof DcmResult) {
			DcmResult dcmResult = (DcmResult) object;
			int type = dcmResult.type;
			// 1: collection stopped, 0: collection started
			if (type == 1) {
				dcmCommander.getDcmView().stopMonitorPower();
				dynamicTrendingAction.setText(Application.MESSAGES.getString("DcmServerView.action.dynamicTrending"));
				dynamicTrendingAction.setImageDescriptor(DYNAMIC_TREND_IMAGEDESCRIPTOR);
				enableDcmMainUI(false);
			} else if (type == 0) {
				dcmCommander.getDcmView().startMonitorPower();
				dynamicTrendingAction.setText(Application.MESSAGES.getString("DcmServerView.action.dynamicTrending.stop"));
				dynamicTrendingAction.setImageDescriptor(DYNAMIC_TREND_STOP_IMAGEDESCRIPTOR);
				enableDcmMainUI(true);
			}
		}
	}

}
