/*
 * Builds a scrollable panel of statistic groups and keeps it in step with DcmResult notifications.
 * Each row in a group is a check box, a color swatch, a caption, a read-only value field and a
 * unit label. Check boxes write global preference keys and then call changeLine; hovering a row
 * sets a static highlight flag on DcmServerView, and clicking a swatch stores a picked color on
 * the server view. setDialog must run before setDcmCommander, and setDcmCommander must run before
 * any interaction. update saves pending check states per entity, fills the values and shows only
 * the groups that suit the selected entity.
 */
package com.velvera.nmview.composites;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.dialogs.DcmEntityStatisticsTitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.views.DcmServerView;
import java.util.Observable;
import java.util.Observer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 *
 * Displays the statistics of a DCM entity.
 *
 * Statistics panel for a DCM entity: which statistics are shown, in which colors and with which
 * temperature units.
 *
 * Composite of read-only Text fields that show one DcmQueryData snapshot. A field holds either a
 * non-negative integer or an empty string.
 *
 * Statistics panel that reacts to DcmResult notifications by restoring check selections, filling
 * the policy fields and showing only the control groups that fit the selected entity.
 */
public class DcmEntityStatisticComposite extends Composite implements Observer {

	/**
	 * Value fields of the thirty-four rows, each created read-only and right-aligned with the text
	 * "0". setQueryData writes twenty-nine of them. update writes the three policy fields from the
	 * view's last actual, requested and thermal figures. The nameplate and derated fields get the
	 * selected DcmNode's figures, or are reset to "0" when those rows are hidden.
	 */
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
	private Text nameplatePowerText;
	private Text deratedPowerText;
	private Text actualPowerPolicyText;
	private Text requestedPowerPolicyText;
	private Text thermalTriggerPolicyText;
	private Text cpuUsedText;
	private Text memUsedText;
	private Text ioUsedText;
	private Text pduPowerText;
	private Text observedMaxPduPowerText;
	private Text avgOutletTemperatureText;
	private Text airflowText;
	private Text estimatedPowerText;
	private Text micPowerText;
	/**
	 * Swatch labels, one per row, whose background is the series color. setDcmCommander copies
	 * that color from the matching DcmServerView field, and a ColorDialog pick replaces both the
	 * background and that view field.
	 */
	private Label maxPowerColorLabel;
	private Label avgPowerColorLabel;
	private Label minPowerColorLabel;
	private Label maxCpuPowerColorLabel;
	private Label avgCpuPowerColorLabel;
	private Label minCpuPowerColorLabel;
	private Label maxMemPowerColorLabel;
	private Label avgMemPowerColorLabel;
	private Label minMemPowerColorLabel;
	private Label totalMaxPowerColorLabel;
	private Label totalAvgPowerColorLabel;
	private Label totalMinPowerColorLabel;
	private Label maxAvgPowerColorLabel;
	private Label maxAvgPowerCapColorLabel;
	private Label totalMaxPowerCapColorLabel;
	private Label totalAvgPowerCapColorLabel;
	private Label minAvgPowerColorLabel;
	private Label maxTemperatureColorLabel;
	private Label avgTemperatureColorLabel;
	private Label minTemperatureColorLabel;
	private Label cpuUsedColorLabel;
	private Label memUsedColorLabel;
	private Label ioUsedColorLabel;
	/**
	 * Unit labels of the three inlet temperature rows. They are created as four spaces to hold
	 * their width, then given the symbol at dcmServerView.temperatureUnitIndex by setDcmCommander,
	 * and again near the end of each update that gets past the filters.
	 */
	private Label maxTempUnitLabel;
	private Label avgTempUnitLabel;
	private Label minTempUnitLabel;
	private Label nameplatePowerColorLabel;
	private Label deratedPowerColorLabel;
	private Label actualPowerPolicyColorLabel;
	private Label requestedPowerPolicyColorLabel;
	private Label thermalTriggerPolicyColorLabel;
	private Label pduPowerColorLabel;
	private Label observedMaxPduPowerColorLabel;
	private Label avgOutletTemperatureColorLabel;
	private Label airflowColorLabel;
	private Label estimatedPowerColorLabel;
	private Label micPowerColorLabel;
	/**
	 * Unit label of the thermal trigger row. It takes the temperature symbol in the same step as
	 * the inlet and outlet temperature unit labels, so all five are rewritten together.
	 */
	private Label thermalTriggerPolicyUnitLabel;
	/**
	 * Captions and unit labels of the nameplate, derated, mic power and estimated power rows are
	 * kept as fields, unlike the other captions. update shows and hides those rows widget by
	 * widget while their group grid stays as it is.
	 */
	private Label deratedPowerLabel;
	private Label deratedPowerUnitLabel;
	private Label nameplatePowerLabel;
	private Label nameplatePowerUnitLabel;
	private Label micPowerLabel;
	private Label micPowerUnitLabel;
	private Label estimatedPowerLabel;
	private Label estimatedPowerUnitLabel;
	private Label avgOutletTemperatureUnitLabel;
	/**
	 * Check boxes, thirty-four in all. Each listener stores its selection under a global key such
	 * as "showMaxPower". setDcmCommander and type 2 results reload the boxes from those keys, and
	 * saveChecksStatus copies every selection under keys prefixed with the entity id.
	 */
	private Button maxPowerButton;
	private Button avgPowerButton;
	private Button minPowerButton;
	private Button maxCpuPowerButton;
	private Button avgCpuPowerButton;
	private Button minCpuPowerButton;
	private Button maxMemPowerButton;
	private Button avgMemPowerButton;
	private Button minMemPowerButton;
	private Button totalMaxPowerButton;
	private Button totalAvgPowerButton;
	private Button totalMinPowerButton;
	private Button maxAvgPowerButton;
	private Button maxAvgPowerCapButton;
	private Button totalMaxPowerCapButton;
	private Button totalAvgPowerCapButton;
	private Button minAvgPowerButton;
	private Button maxTemperatureButton;
	private Button avgTemperatureButton;
	private Button minTemperatureButton;
	/**
	 * Its preference key is "showNameplatePower" in every read and write in this class; the key
	 * string, not the field name, is what links the stored state to this box.
	 */
	private Button namplatePowerButton;
	private Button deratedPowerButton;
	private Button actualPowerPolicyButton;
	private Button requestedPowerPolicyButton;
	private Button thermalTriggerPolicyButton;
	private Button cpuUsedButton;
	private Button memUsedButton;
	private Button ioUsedButton;
	private Button pduPowerButton;
	private Button observedMaxPduPowerButton;
	private Button avgOutletTemperatureButton;
	private Button airflowButton;
	private Button estimatedPowerButton;
	private Button micPowerButton;

	/**
	 * Inner five-column grids that update shows or hides by entity kind. The power cap, power and
	 * policy inner grids are locals instead, so update never hides them.
	 */
	private Composite powerComposite2;
	private Composite cpuPowerComposite2;
	private Composite memPowerComposite2;
	private Composite totalPowerComposite2;

	/**
	 * show in dialog image
	 */
	public static final Image DESCRIPTION_TOGGLE_ITEM_IMAGE =
		IconProvider.getImageDescriptor(
				Application.UI.getString("DcmEntityPropertiesComposite.icon.descriptionToggleItem")) //$NON-NLS-1$
				.createImage();

  /**
   * Set by setDcmCommander. changeLine, the dialog button and update dereference it, so that call
   * has to come before any check toggle, hover, swatch click or notification.
   */
  private DcmCommander dcmCommander;
  /**
   * Server view taken from the commander's reference object. It stays null when that object is not
   * a DcmServerView. The swatch clicks and the unit refresh in update read its fields directly.
   */
  private DcmServerView dcmServerView;

  /**
   * Workbench preference store. It holds both the global show flags written on each toggle and the
   * per-entity copies written by saveChecksStatus. A key with neither a value nor a default reads
   * back as false, so such a series starts unchecked.
   */
  private IPreferenceStore store = PlatformUI.getPreferenceStore();

  /**
   * Entity of the latest DcmResult received. update assigns it before testing the canceled flag
   * and null, so a canceled result still replaces it and the field can hold null.
   */
  private INode selectedEntity;
  /**
   * The entity whose check states are pending, used as the save key; selectedEntity is the one
   * shown now.
   * Records the entity from the last result of type 0 or 2.
   */
  private INode lastSelectedEntity;
  /**
   * Raised by every check box toggle and lowered by saveChecksStatus before its confirmation
   * prompt. Declining therefore discards the pending edits instead of asking again on the next
   * result.
   */
  private boolean changed = false;

  /**
   * Wait handler cached by setDcmCommander. saveChecksStatus clears its control and progress
   * before rerunning task 2, whereas changeLine fetches a fresh handler on each call.
   */
  private NMViewWaitDcm nMViewWaitDcm;
  /**
   * Set through setDialog. When true, setDcmCommander disables showInDialogButton and does not
   * register this panel as an observer, so the instance changes only when a caller invokes update
   * on it directly.
   */
  private boolean isDialog;
  /**
   * Opens the dialog copy of this panel. setDcmCommander disables it when this panel is itself in
   * dialog mode, so a dialog copy cannot open another.
   */
  private Button showInDialogButton;

    /**
     * Holds the dialog only while its open() call runs. While it is non-null, update forwards
     * every DcmResult to it, including canceled ones, ones without an entity and ones of types
     * this panel ignores.
     */
    private DcmEntityStatisticsTitleAreaDialog dcmEntityStatisticsTitleAreaDialog;
    /**
     * Inner grids of the temperature, usage, other and PDU groups, kept as fields so update can
     * switch each one per entity kind.
     */
    private Composite temperatureComposite2;
    private Composite usedComposite2;
    private Composite otherComposite2;
    private Composite pduComposite2;

    /**
     * Holds the most recent DcmResult notification that fills the figures (not canceled, with an
     * entity, of type 0, 2, 3 or 4), replayed into a newly opened dialog.
     */
    private Observable lastObservable;
    /**
     * Argument half of the replay pair. Both halves stay null until the first qualifying result,
     * so a dialog opened before then is handed update(null, null).
     */
    private Object lastObject;

	/**
	 * Builds every widget in one pass. No colors, check states or real figures appear until
	 * setDcmCommander and the first result arrive: value fields read "0" and swatches keep their
	 * default backgrounds.
	 */
	public DcmEntityStatisticComposite(Composite parent, int style) {
		super(parent, style);

		// initialize UI

		setLayout(new FillLayout());
        // Tooltip text shared by the thirty-four swatches, read once from the message bundle.
        final String changeColorTooltip = Application.MESSAGES.getString("DcmStatisticComposite.toolTip.changeColor");

        // Scrolled host with both scroll bars. The grid built below becomes its content at the end
        // of the constructor, so the panel scrolls whenever the viewport is smaller than the
        // grid's preferred size.
        ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

        Composite child = new Composite(sc, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // Three equal columns. The dialog button spans all three, then the eleven group cells take
        // one cell each, in rows of three, three, three and two: power, CPU, memory; total,
        // temperature, cap; power, policy, usage; other, PDU.
        gridLayout.makeColumnsEqualWidth = true;
        gridLayout.numColumns = 3;
        child.setLayout(gridLayout);

        // opens the statistics in a separate dialog
        showInDialogButton = new Button(child, SWT.NONE);
        // Spans the three columns and aligns to the top right, so the first group starts on the
        // next grid row.
        showInDialogButton.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, 3, 1));

        showInDialogButton.setImage(DESCRIPTION_TOGGLE_ITEM_IMAGE);
        showInDialogButton.setToolTipText(Application.MESSAGES.getString("DcmStatisticComposite.showInDialogButton.text"));
        showInDialogButton.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// A fresh dialog per click. Storing it in the field lets update forward live
        		// results to it while open() runs.
        		dcmEntityStatisticsTitleAreaDialog = new DcmEntityStatisticsTitleAreaDialog(getShell());

        		// create() comes first so the dialog's widgets exist when setDcmCommander and the
        		// replayed update fill them.
        		dcmEntityStatisticsTitleAreaDialog.create();
        		dcmEntityStatisticsTitleAreaDialog.setDcmCommander(dcmCommander);
        		// Replays the most recent qualifying notification, so the dialog starts with the
        		// same figures instead of waiting for the next result.
        		dcmEntityStatisticsTitleAreaDialog.update(lastObservable, lastObject);
        		dcmEntityStatisticsTitleAreaDialog.open();

        		// Clearing the field after open() returns stops update from forwarding results to
        		// this dialog.
        		dcmEntityStatisticsTitleAreaDialog = null;
        	}
        });

        // Power group: a captioned cell whose inner grid holds the maximum, average, minimum,
        // maximum-average and minimum-average rows. update shows this inner grid for nodes and for
        // entities that are neither node nor enclosure, and hides it for enclosures.
        Composite powerComposite = new Composite(child, SWT.NONE);
        powerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        powerComposite.setLayout(new GridLayout());

        CLabel powerConsumptionLabel = new CLabel(powerComposite, SWT.NONE);
        powerConsumptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        powerConsumptionLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.powerConsumptionLabel.text"));
        // All eleven group titles go through setTitleFontSytle, so they share the same bold font
        // and gradient background.
        setTitleFontSytle(powerConsumptionLabel);

        // Five columns match the five widgets each row creates in order: check, swatch, caption,
        // value, unit. A missing or extra widget in one row would shift every later row in the
        // grid out of its columns.
        powerComposite2 = new Composite(powerComposite, SWT.NONE);
        powerComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout powerGridLayout = new GridLayout();
        powerGridLayout.numColumns = 5;
        powerComposite2.setLayout(powerGridLayout);

        // Maximum power row, first row of the power group. Key "showMaxPower", highlight flag
        // HIGHLIGHT_MAX_POWER, view color maxPowerColor; the value comes from getMaxPower().
        maxPowerButton = new Button(powerComposite2, SWT.CHECK);
        maxPowerButton.setLayoutData(new GridData());
        maxPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Marks unsaved edits, writes the global key at once and calls changeLine. The
            	// global flag therefore changes before the user is asked whether to keep the
            	// choice for the entity.
            	changed = true;
                store.setValue("showMaxPower", maxPowerButton.getSelection());
                changeLine();
            }
        });

        maxPowerColorLabel = new Label(powerComposite2, SWT.NONE);
        // A 12-point bold font on the two-space text gives the swatch its size. The color seen is
        // the label background, set later from the server view.
        maxPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        maxPowerColorLabel.setText("  ");
        maxPowerColorLabel.setToolTipText(changeColorTooltip);
        // Entering the swatch raises DcmServerView.HIGHLIGHT_MAX_POWER and calls changeLine;
        // leaving lowers the flag and calls changeLine again. The caption and the value field
        // carry the same pair, so the whole row except the unit and the check box responds to the
        // pointer.
        maxPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                // The hand cursor appears only over the swatch, the one widget of the row that
                // reacts to clicks.
                maxPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MAX_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                maxPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MAX_POWER = false;
                changeLine();
            }
        });
        maxPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                // changeColor gives null when the color dialog is canceled, and then the swatch,
                // the view field and changeLine are all skipped.
                Color color = changeColor();
                if(color != null) {
                    maxPowerColorLabel.setBackground(color);
                    // The picked color replaces the view's maxPowerColor before changeLine runs.
                    // dcmServerView must already be set by setDcmCommander, or this assignment
                    // throws NullPointerException.
                    dcmServerView.maxPowerColor = color;
                    changeLine();
                }
            }
        });

        // Caption of the row. It reuses the hover pair, so pointing at the text sets the same
        // highlight flag as pointing at the swatch.
        Label maximumPowerLabel = new Label(powerComposite2, SWT.NONE);
        maximumPowerLabel.setLayoutData(new GridData());
        maximumPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.maximumPowerLabel.text"));
        // setFieldFontStyle gives every row caption the same 10-point plain font, so captions stay
        // lighter than the bold group titles.
        setFieldFontStyle(maximumPowerLabel);
        maximumPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_POWER = false;
                changeLine();
            }
        });
        // Read-only and right-aligned so digits line up. "0" stays until the first result reaches
        // setQueryData.
        maxPowerText = new Text(powerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        maxPowerText.setText("0");
        maxPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        maxPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_POWER = false;
                changeLine();
            }
        });
        // Unit label taken from the bundle key unit.watt. It has no listener, so hovering the unit
        // does not set the highlight.
        Label maxPowerUnitLabel = new Label(powerComposite2, SWT.NONE);
        maxPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Average power row. Key "showAvgPower", flag HIGHLIGHT_AVG_POWER, view color
        // avgPowerColor, value getAvgPower().
        avgPowerButton = new Button(powerComposite2, SWT.CHECK);
        avgPowerButton.setLayoutData(new GridData());
        avgPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showAvgPower", avgPowerButton.getSelection());
                changeLine();
            }
        });

        avgPowerColorLabel = new Label(powerComposite2, SWT.NONE);
        avgPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        avgPowerColorLabel.setText("  ");
        avgPowerColorLabel.setToolTipText(changeColorTooltip);
        avgPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                avgPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                avgPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_AVG_POWER = false;
                changeLine();
            }
        });
        avgPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    avgPowerColorLabel.setBackground(color);
                    dcmServerView.avgPowerColor = color;
                    changeLine();
                }
            }
        });

        Label averagePowerLabel = new Label(powerComposite2, SWT.NONE);
        averagePowerLabel.setLayoutData(new GridData());
        averagePowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.averagePowerLabel.text"));
        setFieldFontStyle(averagePowerLabel);
        averagePowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_POWER = false;
                changeLine();
            }
        });
        // Filled from getAvgPower(): a negative figure shows as an empty field, zero or more as
        // its decimal text.
        avgPowerText = new Text(powerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        avgPowerText.setText("0");
        avgPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        avgPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_POWER = false;
                changeLine();
            }
        });
        Label avgPowerUnitLabel = new Label(powerComposite2, SWT.NONE);
        avgPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Minimum power row. Key "showMinPower", flag HIGHLIGHT_MIN_POWER, view color
        // minPowerColor, value getMinPower().
        minPowerButton = new Button(powerComposite2, SWT.CHECK);
        minPowerButton.setLayoutData(new GridData());
        minPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMinPower", minPowerButton.getSelection());
                changeLine();
            }
        });

        minPowerColorLabel = new Label(powerComposite2, SWT.NONE);
        minPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        minPowerColorLabel.setText("  ");
        minPowerColorLabel.setToolTipText(changeColorTooltip);
        minPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                minPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MIN_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                minPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MIN_POWER = false;
                changeLine();
            }
        });
        minPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    minPowerColorLabel.setBackground(color);
                    dcmServerView.minPowerColor = color;
                    changeLine();
                }
            }
        });

        Label minimumPowerLabel = new Label(powerComposite2, SWT.NONE);
        minimumPowerLabel.setLayoutData(new GridData());
        minimumPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.minimumPowerLabel.text"));
        setFieldFontStyle(minimumPowerLabel);
        minimumPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_POWER = false;
                changeLine();
            }
        });
        // Filled from getMinPower(). For example 95 shows as "95" and -1 as an empty field.
        minPowerText = new Text(powerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        minPowerText.setText("0");
        minPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        minPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_POWER = false;
                changeLine();
            }
        });
        Label minPowerUnitLabel = new Label(powerComposite2, SWT.NONE);
        minPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Maximum-average row, fourth in the power group. Key "showMaxAvgPower", flag
        // HIGHLIGHT_MAX_AVG_POWER, view color maxAvgPowerColor, value getMaxAvgPower().
        maxAvgPowerButton = new Button(powerComposite2, SWT.CHECK);
        maxAvgPowerButton.setLayoutData(new GridData());
        maxAvgPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMaxAvgPower", maxAvgPowerButton.getSelection());
                changeLine();
            }
        });

        maxAvgPowerColorLabel = new Label(powerComposite2, SWT.NONE);
        maxAvgPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        maxAvgPowerColorLabel.setText("  ");
        maxAvgPowerColorLabel.setToolTipText(changeColorTooltip);
        maxAvgPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                maxAvgPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                maxAvgPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER = false;
                changeLine();
            }
        });
        maxAvgPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    maxAvgPowerColorLabel.setBackground(color);
                    dcmServerView.maxAvgPowerColor = color;
                    changeLine();
                }
            }
        });

        Label maxAvgPowerLabel = new Label(powerComposite2, SWT.NONE);
        maxAvgPowerLabel.setLayoutData(new GridData());
        maxAvgPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.maxAvgPowerLabel.text"));
        setFieldFontStyle(maxAvgPowerLabel);
        maxAvgPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER = false;
                changeLine();
            }
        });
        maxAvgPowerText = new Text(powerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        maxAvgPowerText.setText("0");
        maxAvgPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        maxAvgPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER = false;
                changeLine();
            }
        });
        Label maxAvgPowerUnitLabel = new Label(powerComposite2, SWT.NONE);
        maxAvgPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Minimum-average row, which closes the power group. Key "showMinAvgPower", flag
        // HIGHLIGHT_MIN_AVG_POWER, view color minAvgPowerColor, value getMinAvgPower().
        minAvgPowerButton = new Button(powerComposite2, SWT.CHECK);
        minAvgPowerButton.setLayoutData(new GridData());
        minAvgPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMinAvgPower", minAvgPowerButton.getSelection());
                changeLine();
            }
        });

        minAvgPowerColorLabel = new Label(powerComposite2, SWT.NONE);
        minAvgPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        minAvgPowerColorLabel.setText("  ");
        minAvgPowerColorLabel.setToolTipText(changeColorTooltip);
        minAvgPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                minAvgPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MIN_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                minAvgPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MIN_AVG_POWER = false;
                changeLine();
            }
        });
        minAvgPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    minAvgPowerColorLabel.setBackground(color);
                    dcmServerView.minAvgPowerColor = color;
                    changeLine();
                }
            }
        });

        Label minAvgPowerLabel = new Label(powerComposite2, SWT.NONE);
        minAvgPowerLabel.setLayoutData(new GridData());
        minAvgPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.minAvgPowerLabel.text"));
        setFieldFontStyle(minAvgPowerLabel);
        minAvgPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_AVG_POWER = false;
                changeLine();
            }
        });
        minAvgPowerText = new Text(powerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        minAvgPowerText.setText("0");
        minAvgPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        minAvgPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_AVG_POWER = false;
                changeLine();
            }
        });
        Label minAvgPowerUnitLabel = new Label(powerComposite2, SWT.NONE);
        minAvgPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // --------------------------------------------------------------------------

        Composite cpuPowerComposite = new Composite(child, SWT.NONE);
        // CPU power group, second cell of the first group row. update shows its inner grid only
        // for a DcmNode whose connector is not the first name it tests, and hides it for
        // enclosures and for other entity kinds.
        cpuPowerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cpuPowerComposite.setLayout(new GridLayout());

        CLabel cpuPowerConsumptionLabel = new CLabel(cpuPowerComposite, SWT.NONE);
        cpuPowerConsumptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cpuPowerConsumptionLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.cpuPowerConsumptionLabel.text"));
        setTitleFontSytle(cpuPowerConsumptionLabel);

        // Kept as a field so update can hide the three CPU rows together.
        cpuPowerComposite2 = new Composite(cpuPowerComposite, SWT.NONE);
        cpuPowerComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout cpuGridLayout = new GridLayout();
        cpuGridLayout.numColumns = 5;
        cpuPowerComposite2.setLayout(cpuGridLayout);

        // Maximum CPU power row. Key "showMaxCpuPower", flag HIGHLIGHT_MAX_CPU_POWER, view color
        // maxCpuPowerColor, value getMaxCpuPower().
        maxCpuPowerButton = new Button(cpuPowerComposite2, SWT.CHECK);
        maxCpuPowerButton.setLayoutData(new GridData());
        maxCpuPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMaxCpuPower", maxCpuPowerButton.getSelection());
                changeLine();
            }
        });

        maxCpuPowerColorLabel = new Label(cpuPowerComposite2, SWT.NONE);
        maxCpuPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        maxCpuPowerColorLabel.setText("  ");
        maxCpuPowerColorLabel.setToolTipText(changeColorTooltip);
        maxCpuPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                maxCpuPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MAX_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                maxCpuPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MAX_CPU_POWER = false;
                changeLine();
            }
        });
        maxCpuPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    maxCpuPowerColorLabel.setBackground(color);
                    dcmServerView.maxCpuPowerColor = color;
                    changeLine();
                }
            }
        });

        Label maximumCpuPowerLabel = new Label(cpuPowerComposite2, SWT.NONE);
        maximumCpuPowerLabel.setLayoutData(new GridData());
        maximumCpuPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.maximumCpuPowerLabel.text"));
        setFieldFontStyle(maximumCpuPowerLabel);
        maximumCpuPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                maxCpuPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MAX_CPU_POWER = false;
                changeLine();
            }
        });
        maxCpuPowerText = new Text(cpuPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        maxCpuPowerText.setText("0");
        maxCpuPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        maxCpuPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_CPU_POWER = false;
                changeLine();
            }
        });
        Label maxCpuPowerUnitLabel = new Label(cpuPowerComposite2, SWT.NONE);
        maxCpuPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Average CPU power row. Key "showAvgCpuPower", flag HIGHLIGHT_AVG_CPU_POWER, view color
        // avgCpuPowerColor, value getAvgCpuPower().
        avgCpuPowerButton = new Button(cpuPowerComposite2, SWT.CHECK);
        avgCpuPowerButton.setLayoutData(new GridData());
        avgCpuPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showAvgCpuPower", avgCpuPowerButton.getSelection());
                changeLine();
            }
        });

        avgCpuPowerColorLabel = new Label(cpuPowerComposite2, SWT.NONE);
        avgCpuPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        avgCpuPowerColorLabel.setText("  ");
        avgCpuPowerColorLabel.setToolTipText(changeColorTooltip);
        avgCpuPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                avgCpuPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_AVG_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                avgCpuPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_AVG_CPU_POWER = false;
                changeLine();
            }
        });
        avgCpuPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    avgCpuPowerColorLabel.setBackground(color);
                    dcmServerView.avgCpuPowerColor = color;
                    changeLine();
                }
            }
        });

        Label averageCpuPowerLabel = new Label(cpuPowerComposite2, SWT.NONE);
        averageCpuPowerLabel.setLayoutData(new GridData());
        averageCpuPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.averageCpuPowerLabel.text"));
        setFieldFontStyle(averageCpuPowerLabel);
        averageCpuPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_CPU_POWER = false;
                changeLine();
            }
        });
        avgCpuPowerText = new Text(cpuPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        avgCpuPowerText.setText("0");
        avgCpuPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        avgCpuPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_CPU_POWER = false;
                changeLine();
            }
        });
        Label avgCpuPowerUnitLabel = new Label(cpuPowerComposite2, SWT.NONE);
        avgCpuPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Minimum CPU power row. Key "showMinCpuPower", flag HIGHLIGHT_MIN_CPU_POWER, view color
        // minCpuPowerColor, value getMinCpuPower().
        minCpuPowerButton = new Button(cpuPowerComposite2, SWT.CHECK);
        minCpuPowerButton.setLayoutData(new GridData());
        minCpuPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMinCpuPower", minCpuPowerButton.getSelection());
                changeLine();
            }
        });

        minCpuPowerColorLabel = new Label(cpuPowerComposite2, SWT.NONE);
        minCpuPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        minCpuPowerColorLabel.setText("  ");
        minCpuPowerColorLabel.setToolTipText(changeColorTooltip);
        minCpuPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                minCpuPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MIN_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                minCpuPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MIN_CPU_POWER = false;
                changeLine();
            }
        });
        minCpuPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    minCpuPowerColorLabel.setBackground(color);
                    dcmServerView.minCpuPowerColor = color;
                    changeLine();
                }
            }
        });

        Label minimumCpuPowerLabel = new Label(cpuPowerComposite2, SWT.NONE);
        minimumCpuPowerLabel.setLayoutData(new GridData());
        minimumCpuPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.minimumCpuPowerLabel.text"));
        setFieldFontStyle(minimumCpuPowerLabel);
        minimumCpuPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_CPU_POWER = false;
                changeLine();
            }
        });
        minCpuPowerText = new Text(cpuPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        minCpuPowerText.setText("0");
        minCpuPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        minCpuPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_CPU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_CPU_POWER = false;
                changeLine();
            }
        });
        Label minCpuPowerUnitLabel = new Label(cpuPowerComposite2, SWT.NONE);
        minCpuPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // --------------------------------------------------------------------------

        Composite memPowerComposite = new Composite(child, SWT.NONE);
        // Memory power group, third cell of the first group row. update sets its inner grid's
        // visibility in the same step as the CPU grid, to the same value in every branch, so the
        // two appear or vanish together.
        memPowerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        memPowerComposite.setLayout(new GridLayout());

        CLabel memPowerConsumptionLabel = new CLabel(memPowerComposite, SWT.NONE);
        memPowerConsumptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        memPowerConsumptionLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.memPowerConsumptionLabel.text"));
        setTitleFontSytle(memPowerConsumptionLabel);

        memPowerComposite2 = new Composite(memPowerComposite, SWT.NONE);
        memPowerComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout memGridLayout = new GridLayout();
        memGridLayout.numColumns = 5;
        memPowerComposite2.setLayout(memGridLayout);

        // Maximum memory power row. Key "showMaxMemPower", flag HIGHLIGHT_MAX_MEM_POWER, view
        // color maxMemPowerColor, value getMaxMemPower().
        maxMemPowerButton = new Button(memPowerComposite2, SWT.CHECK);
        maxMemPowerButton.setLayoutData(new GridData());
        maxMemPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMaxMemPower", maxMemPowerButton.getSelection());
                changeLine();
            }
        });

        maxMemPowerColorLabel = new Label(memPowerComposite2, SWT.NONE);
        maxMemPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        maxMemPowerColorLabel.setText("  ");
        maxMemPowerColorLabel.setToolTipText(changeColorTooltip);
        maxMemPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                maxMemPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MAX_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                maxMemPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MAX_MEM_POWER = false;
                changeLine();
            }
        });
        maxMemPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    maxMemPowerColorLabel.setBackground(color);
                    dcmServerView.maxMemPowerColor = color;
                    changeLine();
                }
            }
        });

        Label maximumMemPowerLabel = new Label(memPowerComposite2, SWT.NONE);
        maximumMemPowerLabel.setLayoutData(new GridData());
        maximumMemPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.maximumMemPowerLabel.text"));
        setFieldFontStyle(maximumMemPowerLabel);
        maximumMemPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_MEM_POWER = false;
                changeLine();
            }
        });
        maxMemPowerText = new Text(memPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        maxMemPowerText.setText("0");
        maxMemPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        maxMemPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_MEM_POWER = false;
                changeLine();
            }
        });
        Label maxMemPowerUnitLabel = new Label(memPowerComposite2, SWT.NONE);
        maxMemPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Average memory power row. Key "showAvgMemPower", flag HIGHLIGHT_AVG_MEM_POWER, view
        // color avgMemPowerColor, value getAvgMemPower().
        avgMemPowerButton = new Button(memPowerComposite2, SWT.CHECK);
        avgMemPowerButton.setLayoutData(new GridData());
        avgMemPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showAvgMemPower", avgMemPowerButton.getSelection());
                changeLine();
            }
        });

        avgMemPowerColorLabel = new Label(memPowerComposite2, SWT.NONE);
        avgMemPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        avgMemPowerColorLabel.setText("  ");
        avgMemPowerColorLabel.setToolTipText(changeColorTooltip);
        avgMemPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                avgMemPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_AVG_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                avgMemPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_AVG_MEM_POWER = false;
                changeLine();
            }
        });
        avgMemPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    avgMemPowerColorLabel.setBackground(color);
                    dcmServerView.avgMemPowerColor = color;
                    changeLine();
                }
            }
        });

        Label averageMemPowerLabel = new Label(memPowerComposite2, SWT.NONE);
        averageMemPowerLabel.setLayoutData(new GridData());
        averageMemPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.averageMemPowerLabel.text"));
        setFieldFontStyle(averageMemPowerLabel);
        averageMemPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_MEM_POWER = false;
                changeLine();
            }
        });
        avgMemPowerText = new Text(memPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        avgMemPowerText.setText("0");
        avgMemPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        avgMemPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_MEM_POWER = false;
                changeLine();
            }
        });
        Label avgMemPowerUnitLabel = new Label(memPowerComposite2, SWT.NONE);
        avgMemPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Minimum memory power row. Key "showMinMemPower", flag HIGHLIGHT_MIN_MEM_POWER, view
        // color minMemPowerColor, value getMinMemPower().
        minMemPowerButton = new Button(memPowerComposite2, SWT.CHECK);
        minMemPowerButton.setLayoutData(new GridData());
        minMemPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMinMemPower", minMemPowerButton.getSelection());
                changeLine();
            }
        });

        minMemPowerColorLabel = new Label(memPowerComposite2, SWT.NONE);
        minMemPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        minMemPowerColorLabel.setText("  ");
        minMemPowerColorLabel.setToolTipText(changeColorTooltip);
        minMemPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                minMemPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MIN_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                minMemPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MIN_MEM_POWER = false;
                changeLine();
            }
        });
        minMemPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    minMemPowerColorLabel.setBackground(color);
                    dcmServerView.minMemPowerColor = color;
                    changeLine();
                }
            }
        });

        Label minimumMemPowerLabel = new Label(memPowerComposite2, SWT.NONE);
        minimumMemPowerLabel.setLayoutData(new GridData());
        minimumMemPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.minimumMemPowerLabel.text"));
        setFieldFontStyle(minimumMemPowerLabel);
        minimumMemPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_MEM_POWER = false;
                changeLine();
            }
        });
        minMemPowerText = new Text(memPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        minMemPowerText.setText("0");
        minMemPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        minMemPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_MEM_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_MEM_POWER = false;
                changeLine();
            }
        });
        Label minMemPowerUnitLabel = new Label(memPowerComposite2, SWT.NONE);
        minMemPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // --------------------------------------------------------------------------

        Composite totalPowerComposite = new Composite(child, SWT.NONE);
        // Total power group, first cell of the second group row. update shows its inner grid for
        // nodes and for entities that are neither node nor enclosure, and hides it for enclosures.
        totalPowerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        totalPowerComposite.setLayout(new GridLayout());

        CLabel totalPowerLabel = new CLabel(totalPowerComposite, SWT.NONE);
        totalPowerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        totalPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.totalPowerLabel.text"));
        setTitleFontSytle(totalPowerLabel);

        totalPowerComposite2 = new Composite(totalPowerComposite, SWT.NONE);
        totalPowerComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout totalPowerGridLayout = new GridLayout();
        totalPowerGridLayout.numColumns = 5;
        totalPowerComposite2.setLayout(totalPowerGridLayout);

        // Total maximum power row. Key "showTotalMaxPower", flag HIGHLIGHT_TOTAL_MAX_POWER, view
        // color totalMaxPowerColor, value getTotalMaxPower().
        totalMaxPowerButton = new Button(totalPowerComposite2, SWT.CHECK);
        totalMaxPowerButton.setLayoutData(new GridData());
        totalMaxPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showTotalMaxPower", totalMaxPowerButton.getSelection());
                changeLine();
            }
        });

        totalMaxPowerColorLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalMaxPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        totalMaxPowerColorLabel.setText("  ");
        totalMaxPowerColorLabel.setToolTipText(changeColorTooltip);
        totalMaxPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                totalMaxPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                totalMaxPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER = false;
                changeLine();
            }
        });
        totalMaxPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    totalMaxPowerColorLabel.setBackground(color);
                    dcmServerView.totalMaxPowerColor = color;
                    changeLine();
                }
            }
        });

        Label totalMaxPowerLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalMaxPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.totalMaxPowerLabel.text"));
        setFieldFontStyle(totalMaxPowerLabel);
        totalMaxPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER = false;
                changeLine();
            }
        });
        totalMaxPowerText = new Text(totalPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        totalMaxPowerText.setText("0");
        totalMaxPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        totalMaxPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER = false;
                changeLine();
            }
        });
        Label totalMaxPowerUnitLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalMaxPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Total average power row. Key "showTotalAvgPower", flag HIGHLIGHT_TOTAL_AVG_POWER, view
        // color totalAvgPowerColor, value getTotalAvgPower().
        totalAvgPowerButton = new Button(totalPowerComposite2, SWT.CHECK);
        totalAvgPowerButton.setLayoutData(new GridData());
        totalAvgPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showTotalAvgPower", totalAvgPowerButton.getSelection());
                changeLine();
            }
        });

        totalAvgPowerColorLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalAvgPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        totalAvgPowerColorLabel.setText("  ");
        totalAvgPowerColorLabel.setToolTipText(changeColorTooltip);
        totalAvgPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                totalAvgPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                totalAvgPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER = false;
                changeLine();
            }
        });
        totalAvgPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    totalAvgPowerColorLabel.setBackground(color);
                    dcmServerView.totalAvgPowerColor = color;
                    changeLine();
                }
            }
        });

        Label totalAvgPowerLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalAvgPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.totalAvgPowerLabel.text"));
        setFieldFontStyle(totalAvgPowerLabel);
        totalAvgPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER = false;
                changeLine();
            }
        });
        totalAvgPowerText = new Text(totalPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        totalAvgPowerText.setText("0");
        totalAvgPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        totalAvgPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER = false;
                changeLine();
            }
        });
        Label totalAvgPowerUnitLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalAvgPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));


        // Total minimum power row. Key "showTotalMinPower", flag HIGHLIGHT_TOTAL_MIN_POWER, view
        // color totalMinPowerColor, value getTotalMinPower().
        totalMinPowerButton = new Button(totalPowerComposite2, SWT.CHECK);
        totalMinPowerButton.setLayoutData(new GridData());
        totalMinPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showTotalMinPower", totalMinPowerButton.getSelection());
                changeLine();
            }
        });

        totalMinPowerColorLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalMinPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        totalMinPowerColorLabel.setText("  ");
        totalMinPowerColorLabel.setToolTipText(changeColorTooltip);
        totalMinPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                totalMinPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                totalMinPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER = false;
                changeLine();
            }
        });
        totalMinPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    totalMinPowerColorLabel.setBackground(color);
                    dcmServerView.totalMinPowerColor = color;
                    changeLine();
                }
            }
        });

        Label totalMinPowerLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalMinPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.totalMinPowerLabel.text"));
        setFieldFontStyle(totalMinPowerLabel);
        totalMinPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER = false;
                changeLine();
            }
        });
        totalMinPowerText = new Text(totalPowerComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        totalMinPowerText.setText("0");
        totalMinPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        totalMinPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MIN_POWER = false;
                changeLine();
            }
        });
        Label totalMinPowerUnitLabel = new Label(totalPowerComposite2, SWT.NONE);
        totalMinPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // -------------------------------------------------------------------------------------

        Composite temperatureComposite = new Composite(child, SWT.NONE);
        // Temperature group, middle cell of the second group row. Its three values come from the
        // inlet temperature getters of DcmQueryData. update hides it for enclosures and for nodes
        // on the first connector name it tests.
        temperatureComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        temperatureComposite.setLayout(new GridLayout());

        CLabel temperatureLabel = new CLabel(temperatureComposite, SWT.NONE);
        temperatureLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        temperatureLabel.setText(Application.MESSAGES.getString("common.temperature"));
        setTitleFontSytle(temperatureLabel);

        temperatureComposite2 = new Composite(temperatureComposite, SWT.NONE);
        temperatureComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout temperatureGridLayout = new GridLayout();
        temperatureGridLayout.numColumns = 5;
        temperatureComposite2.setLayout(temperatureGridLayout);

        // Maximum temperature row. Key "showMaxTemperature", flag HIGHLIGHT_MAX_TEMPERATURE, view
        // color maxTemperatureColor, value getMaxInletTemp().
        maxTemperatureButton = new Button(temperatureComposite2, SWT.CHECK);
        maxTemperatureButton.setLayoutData(new GridData());
        maxTemperatureButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMaxTemperature", maxTemperatureButton.getSelection());
                changeLine();
            }
        });

        maxTemperatureColorLabel = new Label(temperatureComposite2, SWT.NONE);
        maxTemperatureColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        maxTemperatureColorLabel.setText("  ");
        maxTemperatureColorLabel.setToolTipText(changeColorTooltip);
        maxTemperatureColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                maxTemperatureColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MAX_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                maxTemperatureColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MAX_TEMPERATURE = false;
                changeLine();
            }
        });
        maxTemperatureColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    maxTemperatureColorLabel.setBackground(color);
                    dcmServerView.maxTemperatureColor = color;
                    changeLine();
                }
            }
        });

        Label maxTemperatureLabel = new Label(temperatureComposite2, SWT.NONE);
        maxTemperatureLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.maxTemperatureLabel.text"));
        setFieldFontStyle(maxTemperatureLabel);
        maxTemperatureLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_TEMPERATURE = false;
                changeLine();
            }
        });
        maxTemperatureText = new Text(temperatureComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        maxTemperatureText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        maxTemperatureText.setText("0");
        maxTemperatureText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_TEMPERATURE = false;
                changeLine();
            }
        });
        // Four spaces reserve width until setDcmCommander writes the temperature symbol selected
        // by the server view's unit index.
        maxTempUnitLabel = new Label(temperatureComposite2, SWT.NONE);
        maxTempUnitLabel.setText("    ");

        // Average temperature row. Key "showAvgTemperature", flag HIGHLIGHT_AVG_TEMPERATURE, view
        // color avgTemperatureColor, value getAvgInletTemp().
        avgTemperatureButton = new Button(temperatureComposite2, SWT.CHECK);
        avgTemperatureButton.setLayoutData(new GridData());
        avgTemperatureButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showAvgTemperature", avgTemperatureButton.getSelection());
                changeLine();
            }
        });

        avgTemperatureColorLabel = new Label(temperatureComposite2, SWT.NONE);
        avgTemperatureColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        avgTemperatureColorLabel.setText("  ");
        avgTemperatureColorLabel.setToolTipText(changeColorTooltip);
        avgTemperatureColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                avgTemperatureColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_AVG_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                avgTemperatureColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_AVG_TEMPERATURE = false;
                changeLine();
            }
        });
        avgTemperatureColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    avgTemperatureColorLabel.setBackground(color);
                    dcmServerView.avgTemperatureColor = color;
                    changeLine();
                }
            }
        });

        Label avgTemperatureLabel = new Label(temperatureComposite2, SWT.NONE);
        avgTemperatureLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.avgTemperatureLabel.text"));
        setFieldFontStyle(avgTemperatureLabel);
        avgTemperatureLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_TEMPERATURE = false;
                changeLine();
            }
        });
        avgTemperatureText = new Text(temperatureComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        avgTemperatureText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        avgTemperatureText.setText("0");
        avgTemperatureText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_TEMPERATURE = false;
                changeLine();
            }
        });
        avgTempUnitLabel = new Label(temperatureComposite2, SWT.NONE);
        avgTempUnitLabel.setText("    ");

        // Minimum temperature row. Key "showMinTemperature", flag HIGHLIGHT_MIN_TEMPERATURE, view
        // color minTemperatureColor, value getMinInletTemp().
        minTemperatureButton = new Button(temperatureComposite2, SWT.CHECK);
        minTemperatureButton.setLayoutData(new GridData());
        minTemperatureButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMinTemperature", minTemperatureButton.getSelection());
                changeLine();
            }
        });

        minTemperatureColorLabel = new Label(temperatureComposite2, SWT.NONE);
        minTemperatureColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        minTemperatureColorLabel.setText("  ");
        minTemperatureColorLabel.setToolTipText(changeColorTooltip);
        minTemperatureColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                minTemperatureColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MIN_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                minTemperatureColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MIN_TEMPERATURE = false;
                changeLine();
            }
        });
        minTemperatureColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    minTemperatureColorLabel.setBackground(color);
                    dcmServerView.minTemperatureColor = color;
                    changeLine();
                }
            }
        });

        Label minTemperatureLabel = new Label(temperatureComposite2, SWT.NONE);
        minTemperatureLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.minTemperatureLabel.text"));
        setFieldFontStyle(minTemperatureLabel);
        minTemperatureLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_TEMPERATURE = false;
                changeLine();
            }
        });
        minTemperatureText = new Text(temperatureComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        minTemperatureText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        minTemperatureText.setText("0");
        minTemperatureText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIN_TEMPERATURE = false;
                changeLine();
            }
        });
        minTempUnitLabel = new Label(temperatureComposite2, SWT.NONE);
        minTempUnitLabel.setText("    ");

        // -------------------------------------------------------------------------------------

        Composite powerCapComposite = new Composite(child, SWT.NONE);
        // Power cap group, last cell of the second group row. Its inner grid is a local, so update
        // never hides these three rows for any entity kind.
        powerCapComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        powerCapComposite.setLayout(new GridLayout());

        CLabel powerCapLabel = new CLabel(powerCapComposite, SWT.NONE);
        powerCapLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        powerCapLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.powerCapLabel.text"));
        setTitleFontSytle(powerCapLabel);

        Composite powerCapComposite2 = new Composite(powerCapComposite, SWT.NONE);
        powerCapComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout powerCapGridLayout = new GridLayout();
        powerCapGridLayout.numColumns = 5;
        powerCapComposite2.setLayout(powerCapGridLayout);

        // Maximum-average cap row. Key "showMaxAvgPowerCap", flag HIGHLIGHT_MAX_AVG_POWER_CAP,
        // view color maxAvgPowerCapColor, value getMaxAvgPowerCap().
        maxAvgPowerCapButton = new Button(powerCapComposite2, SWT.CHECK);
        maxAvgPowerCapButton.setLayoutData(new GridData());
        maxAvgPowerCapButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMaxAvgPowerCap", maxAvgPowerCapButton.getSelection());
                changeLine();
            }
        });

        maxAvgPowerCapColorLabel = new Label(powerCapComposite2, SWT.NONE);
        maxAvgPowerCapColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        maxAvgPowerCapColorLabel.setText("  ");
        maxAvgPowerCapColorLabel.setToolTipText(changeColorTooltip);
        maxAvgPowerCapColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                maxAvgPowerCapColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                maxAvgPowerCapColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP = false;
                changeLine();
            }
        });
        maxAvgPowerCapColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    maxAvgPowerCapColorLabel.setBackground(color);
                    dcmServerView.maxAvgPowerCapColor = color;
                    changeLine();
                }
            }
        });

        Label maxAvgPowerCapLabel = new Label(powerCapComposite2, SWT.NONE);
        maxAvgPowerCapLabel.setLayoutData(new GridData());
        maxAvgPowerCapLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.maxAvgPowerCapLabel.text"));
        setFieldFontStyle(maxAvgPowerCapLabel);
        maxAvgPowerCapLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP = false;
                changeLine();
            }
        });
        maxAvgPowerCapText = new Text(powerCapComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        maxAvgPowerCapText.setText("0");
        maxAvgPowerCapText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        maxAvgPowerCapText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MAX_AVG_POWER_CAP = false;
                changeLine();
            }
        });
        Label maxAvgPowerCapUnitLabel = new Label(powerCapComposite2, SWT.NONE);
        maxAvgPowerCapUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Total maximum cap row. Key "showTotalMaxPowerCap", flag HIGHLIGHT_TOTAL_MAX_POWER_CAP,
        // view color totalMaxPowerCapColor, value getTotalMaxPowerCap().
        totalMaxPowerCapButton = new Button(powerCapComposite2, SWT.CHECK);
        totalMaxPowerCapButton.setLayoutData(new GridData());
        totalMaxPowerCapButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showTotalMaxPowerCap", totalMaxPowerCapButton.getSelection());
                changeLine();
            }
        });

        totalMaxPowerCapColorLabel = new Label(powerCapComposite2, SWT.NONE);
        totalMaxPowerCapColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        totalMaxPowerCapColorLabel.setText("  ");
        totalMaxPowerCapColorLabel.setToolTipText(changeColorTooltip);
        totalMaxPowerCapColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                totalMaxPowerCapColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                totalMaxPowerCapColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP = false;
                changeLine();
            }
        });
        totalMaxPowerCapColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    totalMaxPowerCapColorLabel.setBackground(color);
                    dcmServerView.totalMaxPowerCapColor = color;
                    changeLine();
                }
            }
        });

        Label totalMaxPowerCapLabel = new Label(powerCapComposite2, SWT.NONE);
        totalMaxPowerCapLabel.setLayoutData(new GridData());
        totalMaxPowerCapLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.totalMaxPowerCapLabel.text"));
        setFieldFontStyle(totalMaxPowerCapLabel);
        totalMaxPowerCapLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP = false;
                changeLine();
            }
        });
        totalMaxPowerCapText = new Text(powerCapComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        totalMaxPowerCapText.setText("0");
        totalMaxPowerCapText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        totalMaxPowerCapText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_MAX_POWER_CAP = false;
                changeLine();
            }
        });
        Label totalMaxPowerCapUnitLabel = new Label(powerCapComposite2, SWT.NONE);
        totalMaxPowerCapUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Total average cap row. Key "showTotalAvgPowerCap", flag HIGHLIGHT_TOTAL_AVG_POWER_CAP,
        // view color totalAvgPowerCapColor, value getTotalAvgPowerCap().
        totalAvgPowerCapButton = new Button(powerCapComposite2, SWT.CHECK);
        totalAvgPowerCapButton.setLayoutData(new GridData());
        totalAvgPowerCapButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showTotalAvgPowerCap", totalAvgPowerCapButton.getSelection());
                changeLine();
            }
        });

        totalAvgPowerCapColorLabel = new Label(powerCapComposite2, SWT.NONE);
        totalAvgPowerCapColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        totalAvgPowerCapColorLabel.setText("  ");
        totalAvgPowerCapColorLabel.setToolTipText(changeColorTooltip);
        totalAvgPowerCapColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                totalAvgPowerCapColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                totalAvgPowerCapColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP = false;
                changeLine();
            }
        });
        totalAvgPowerCapColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    totalAvgPowerCapColorLabel.setBackground(color);
                    dcmServerView.totalAvgPowerCapColor = color;
                    changeLine();
                }
            }
        });

        Label totalAvgPowerCapLabel = new Label(powerCapComposite2, SWT.NONE);
        totalAvgPowerCapLabel.setLayoutData(new GridData());
        totalAvgPowerCapLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.totalAvgPowerCapLabel.text"));
        setFieldFontStyle(totalAvgPowerCapLabel);
        totalAvgPowerCapLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP = false;
                changeLine();
            }
        });
        totalAvgPowerCapText = new Text(powerCapComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        totalAvgPowerCapText.setText("0");
        totalAvgPowerCapText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        totalAvgPowerCapText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_TOTAL_AVG_POWER_CAP = false;
                changeLine();
            }
        });
        Label totalAvgPowerCapUnitLabel = new Label(powerCapComposite2, SWT.NONE);
        totalAvgPowerCapUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // --------------------------------------------------------------------------------------

        Composite power2Composite = new Composite(child, SWT.NONE);
        // Power group holding the nameplate and derated rows, first cell of the third group row.
        // Its grid is never hidden; update instead toggles the ten widgets of the two rows one by
        // one.
        power2Composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        power2Composite.setLayout(new GridLayout());

        CLabel powerLabel = new CLabel(power2Composite, SWT.NONE);
        powerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        powerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.powerLabel.text"));
        setTitleFontSytle(powerLabel);

        Composite power2Composite2 = new Composite(power2Composite, SWT.NONE);
        power2Composite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout power2GridLayout = new GridLayout();
        power2GridLayout.numColumns = 5;
        power2Composite2.setLayout(power2GridLayout);

        // Nameplate row. Key "showNameplatePower", flag HIGHLIGHT_NAMEPLATE_POWER, view color
        // nameplatePowerColor. Its value comes from the node, not from the query snapshot.
        namplatePowerButton = new Button(power2Composite2, SWT.CHECK);
        namplatePowerButton.setLayoutData(new GridData());
        namplatePowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showNameplatePower", namplatePowerButton.getSelection());
                changeLine();
            }
        });

        nameplatePowerColorLabel = new Label(power2Composite2, SWT.NONE);
        nameplatePowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        nameplatePowerColorLabel.setText("  ");
        nameplatePowerColorLabel.setToolTipText(changeColorTooltip);
        nameplatePowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                nameplatePowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_NAMEPLATE_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                nameplatePowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_NAMEPLATE_POWER = false;
                changeLine();
            }
        });
        nameplatePowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    nameplatePowerColorLabel.setBackground(color);
                    dcmServerView.nameplatePowerColor = color;
                    changeLine();
                }
            }
        });

        // Caption kept as a field because update hides this row for enclosures and other non-node
        // entities.
        nameplatePowerLabel = new Label(power2Composite2, SWT.NONE);
        nameplatePowerLabel.setLayoutData(new GridData());
        nameplatePowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.nameplatePowerLabel.text"));
        setFieldFontStyle(nameplatePowerLabel);
        nameplatePowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_NAMEPLATE_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_NAMEPLATE_POWER = false;
                changeLine();
            }
        });
        // setQueryData never writes this field. update writes the node's getNamePlatePwr() text,
        // or an empty string when it is null, and resets the field to "0" when the row is hidden.
        nameplatePowerText = new Text(power2Composite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        nameplatePowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameplatePowerText.setText("0");
        nameplatePowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_NAMEPLATE_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_NAMEPLATE_POWER = false;
                changeLine();
            }
        });
        nameplatePowerUnitLabel = new Label(power2Composite2, SWT.NONE);
        nameplatePowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Derated row. Key "showDeratedPower", flag HIGHLIGHT_DERATED_POWER, view color
        // deratedPowerColor. Its value comes from the node's getDeratedPwr().
        deratedPowerButton = new Button(power2Composite2, SWT.CHECK);
        deratedPowerButton.setLayoutData(new GridData());
        deratedPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showDeratedPower", deratedPowerButton.getSelection());
                changeLine();
            }
        });

        deratedPowerColorLabel = new Label(power2Composite2, SWT.NONE);
        deratedPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        deratedPowerColorLabel.setText("  ");
        deratedPowerColorLabel.setToolTipText(changeColorTooltip);
        deratedPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                deratedPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_DERATED_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                deratedPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_DERATED_POWER = false;
                changeLine();
            }
        });
        deratedPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    deratedPowerColorLabel.setBackground(color);
                    dcmServerView.deratedPowerColor = color;
                    changeLine();
                }
            }
        });

        deratedPowerLabel = new Label(power2Composite2, SWT.NONE);
        deratedPowerLabel.setLayoutData(new GridData());
        deratedPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.deratedPowerLabel.text"));
        setFieldFontStyle(deratedPowerLabel);
        deratedPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_DERATED_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_DERATED_POWER = false;
                changeLine();
            }
        });
        deratedPowerText = new Text(power2Composite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        deratedPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        deratedPowerText.setText("0");
        deratedPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_DERATED_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_DERATED_POWER = false;
                changeLine();
            }
        });
        deratedPowerUnitLabel = new Label(power2Composite2, SWT.NONE);
        deratedPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // -----------------------------------------------------------------------------------------

        Composite policyComposite = new Composite(child, SWT.NONE);
        // Policy group, middle cell of the third group row. Its grid is a local and never hidden.
        // update writes its three fields from the view's last actual, requested and thermal
        // figures; setQueryData never writes them.
        policyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        policyComposite.setLayout(new GridLayout());

        CLabel policyLabel = new CLabel(policyComposite, SWT.NONE);
        policyLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        policyLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.policyLabel.text"));
        setTitleFontSytle(policyLabel);

        Composite policyComposite2 = new Composite(policyComposite, SWT.NONE);
        GridLayout policyGridLayout = new GridLayout();
        policyGridLayout.numColumns = 5;
        policyComposite2.setLayout(policyGridLayout);
        policyComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Actual power policy row. Key "showActualPowerPolicy", flag
        // HIGHLIGHT_ACTUAL_POWER_POLICY, view color actualPowerPolicyColor.
        actualPowerPolicyButton = new Button(policyComposite2, SWT.CHECK);
        actualPowerPolicyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showActualPowerPolicy", actualPowerPolicyButton.getSelection());
                changeLine();
            }
        });

        actualPowerPolicyColorLabel = new Label(policyComposite2, SWT.NONE);
        actualPowerPolicyColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        actualPowerPolicyColorLabel.setText("  ");
        actualPowerPolicyColorLabel.setToolTipText(changeColorTooltip);
        actualPowerPolicyColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                actualPowerPolicyColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_ACTUAL_POWER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                actualPowerPolicyColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_ACTUAL_POWER_POLICY = false;
                changeLine();
            }
        });
        actualPowerPolicyColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    actualPowerPolicyColorLabel.setBackground(color);
                    dcmServerView.actualPowerPolicyColor = color;
                    changeLine();
                }
            }
        });

        Label actualPowerPolicyLabel = new Label(policyComposite2, SWT.NONE);
        actualPowerPolicyLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.actualPowerPolicyLabel.text"));
        setFieldFontStyle(actualPowerPolicyLabel);
        actualPowerPolicyLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ACTUAL_POWER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ACTUAL_POWER_POLICY = false;
                changeLine();
            }
        });
        // Filled in update from getDcmLastActualPower(), where a negative figure shows as empty.
        // setQueryData(null) leaves this field untouched.
        actualPowerPolicyText = new Text(policyComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        actualPowerPolicyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        actualPowerPolicyText.setText("0");
        actualPowerPolicyText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ACTUAL_POWER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ACTUAL_POWER_POLICY = false;
                changeLine();
            }
        });
        Label actualPowerPolicyUnitLabel = new Label(policyComposite2, SWT.NONE);
        actualPowerPolicyUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Requested power policy row. Key "showRequestedPowerPolicy", flag
        // HIGHLIGHT_REQUESTED_POWER_POLICY, view color requestedPowerPolicyColor, value
        // getDcmLastRequestedPower().
        requestedPowerPolicyButton = new Button(policyComposite2, SWT.CHECK);
        requestedPowerPolicyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showRequestedPowerPolicy", requestedPowerPolicyButton.getSelection());
                changeLine();
            }
        });

        requestedPowerPolicyColorLabel = new Label(policyComposite2, SWT.NONE);
        requestedPowerPolicyColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        requestedPowerPolicyColorLabel.setText("  ");
        requestedPowerPolicyColorLabel.setToolTipText(changeColorTooltip);
        requestedPowerPolicyColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                requestedPowerPolicyColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_REQUESTED_POWER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                requestedPowerPolicyColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_REQUESTED_POWER_POLICY = false;
                changeLine();
            }
        });
        requestedPowerPolicyColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    requestedPowerPolicyColorLabel.setBackground(color);
                    dcmServerView.requestedPowerPolicyColor = color;
                    changeLine();
                }
            }
        });

        Label requestPowerPolicyLabel = new Label(policyComposite2, SWT.NONE);
        requestPowerPolicyLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.requestPowerPolicyLabel.text"));
        setFieldFontStyle(requestPowerPolicyLabel);
        requestPowerPolicyLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_REQUESTED_POWER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_REQUESTED_POWER_POLICY = false;
                changeLine();
            }
        });
        requestedPowerPolicyText = new Text(policyComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        requestedPowerPolicyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        requestedPowerPolicyText.setText("0");
        requestedPowerPolicyText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_REQUESTED_POWER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_REQUESTED_POWER_POLICY = false;
                changeLine();
            }
        });
        Label requestedPowerPolicyUnitLabel = new Label(policyComposite2, SWT.NONE);
        requestedPowerPolicyUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Thermal trigger row. Key "showThermalTriggerPolicy", flag
        // HIGHLIGHT_THERMAL_TRIGGER_POLICY, view color thermalTriggerPolicyColor, value
        // getDcmLastThermalTrigger().
        thermalTriggerPolicyButton = new Button(policyComposite2, SWT.CHECK);
        thermalTriggerPolicyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showThermalTriggerPolicy", thermalTriggerPolicyButton.getSelection());
                changeLine();
            }
        });

        thermalTriggerPolicyColorLabel = new Label(policyComposite2, SWT.NONE);
        thermalTriggerPolicyColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        thermalTriggerPolicyColorLabel.setText("  ");
        thermalTriggerPolicyColorLabel.setToolTipText(changeColorTooltip);
        thermalTriggerPolicyColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                thermalTriggerPolicyColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_THERMAL_TRIGGER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                thermalTriggerPolicyColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_THERMAL_TRIGGER_POLICY = false;
                changeLine();
            }
        });
        thermalTriggerPolicyColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    thermalTriggerPolicyColorLabel.setBackground(color);
                    dcmServerView.thermalTriggerPolicyColor = color;
                    changeLine();
                }
            }
        });

        Label thermalTriggerPolicyLabel = new Label(policyComposite2, SWT.NONE);
        thermalTriggerPolicyLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.thermalTriggerPolicyLabel.text"));
        setFieldFontStyle(thermalTriggerPolicyLabel);
        thermalTriggerPolicyLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_THERMAL_TRIGGER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_THERMAL_TRIGGER_POLICY = false;
                changeLine();
            }
        });
        thermalTriggerPolicyText = new Text(policyComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        thermalTriggerPolicyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        thermalTriggerPolicyText.setText("0");
        thermalTriggerPolicyText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_THERMAL_TRIGGER_POLICY = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_THERMAL_TRIGGER_POLICY = false;
                changeLine();
            }
        });
        // Placeholder until the temperature symbol arrives. The thermal trigger figure uses the
        // same temperature unit as the other temperature rows.
        thermalTriggerPolicyUnitLabel = new Label(policyComposite2, SWT.NONE);
        thermalTriggerPolicyUnitLabel.setText("    ");

        // -----------------------------------------------------------------------------------------
        Composite usedComposite = new Composite(child, SWT.NONE);
        // Usage group, last cell of the third group row. update hides it for enclosures and for
        // nodes whose connector matches the list it tests, and shows it otherwise.
        usedComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        usedComposite.setLayout(new GridLayout());

        CLabel usedLabel = new CLabel(usedComposite, SWT.NONE);
        usedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        usedLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.usedLabel.text"));
        setTitleFontSytle(usedLabel);

        usedComposite2 = new Composite(usedComposite, SWT.NONE);
        GridLayout usedGridLayout = new GridLayout();
        usedGridLayout.numColumns = 5;
        usedComposite2.setLayout(usedGridLayout);
        usedComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // CPU usage row. Key "showCpuUsed", flag HIGHLIGHT_CPU_USED, view color cpuUsedColor,
        // value getCpuUsed().
        cpuUsedButton = new Button(usedComposite2, SWT.CHECK);
        cpuUsedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showCpuUsed", cpuUsedButton.getSelection());
                changeLine();
            }
        });

        cpuUsedColorLabel = new Label(usedComposite2, SWT.NONE);
        cpuUsedColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        cpuUsedColorLabel.setText("  ");
        cpuUsedColorLabel.setToolTipText(changeColorTooltip);
        cpuUsedColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                cpuUsedColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_CPU_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                cpuUsedColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_CPU_USED = false;
                changeLine();
            }
        });
        cpuUsedColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    cpuUsedColorLabel.setBackground(color);
                    dcmServerView.cpuUsedColor = color;
                    changeLine();
                }
            }
        });

        Label cpuUsedLabel = new Label(usedComposite2, SWT.NONE);
        cpuUsedLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.cpuUsedLabel.text"));
        setFieldFontStyle(cpuUsedLabel);
        cpuUsedLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_CPU_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_CPU_USED = false;
                changeLine();
            }
        });
        cpuUsedText = new Text(usedComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        cpuUsedText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cpuUsedText.setText("0");
        cpuUsedText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_CPU_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_CPU_USED = false;
                changeLine();
            }
        });
        // The percent sign is a literal here rather than a bundle entry; the same holds for the
        // other two usage rows.
        Label cpuUsedUnitLabel = new Label(usedComposite2, SWT.NONE);
        cpuUsedUnitLabel.setText("%");

        // Memory usage row. Key "showMemUsed", flag HIGHLIGHT_MEM_USED, view color memUsedColor,
        // value getMemoryUsed().
        memUsedButton = new Button(usedComposite2, SWT.CHECK);
        memUsedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMemUsed", memUsedButton.getSelection());
                changeLine();
            }
        });

        memUsedColorLabel = new Label(usedComposite2, SWT.NONE);
        memUsedColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        memUsedColorLabel.setText("  ");
        memUsedColorLabel.setToolTipText(changeColorTooltip);
        memUsedColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                memUsedColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MEM_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                memUsedColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MEM_USED = false;
                changeLine();
            }
        });
        memUsedColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    memUsedColorLabel.setBackground(color);
                    dcmServerView.memUsedColor = color;
                    changeLine();
                }
            }
        });

        Label memUsedLabel = new Label(usedComposite2, SWT.NONE);
        memUsedLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.memUsedLabel.text"));
        setFieldFontStyle(memUsedLabel);
        memUsedLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MEM_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MEM_USED = false;
                changeLine();
            }
        });
        memUsedText = new Text(usedComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        memUsedText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        memUsedText.setText("0");
        memUsedText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MEM_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MEM_USED = false;
                changeLine();
            }
        });
        Label memUsedUnitLabel = new Label(usedComposite2, SWT.NONE);
        memUsedUnitLabel.setText("%");

        // IO usage row. Key "showIoUsed", flag HIGHLIGHT_IO_USED, view color ioUsedColor, value
        // getIoUsed().
        ioUsedButton = new Button(usedComposite2, SWT.CHECK);
        ioUsedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showIoUsed", ioUsedButton.getSelection());
                changeLine();
            }
        });

        ioUsedColorLabel = new Label(usedComposite2, SWT.NONE);
        ioUsedColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        ioUsedColorLabel.setText("  ");
        ioUsedColorLabel.setToolTipText(changeColorTooltip);
        ioUsedColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                ioUsedColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_IO_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                ioUsedColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_IO_USED = false;
                changeLine();
            }
        });
        ioUsedColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    ioUsedColorLabel.setBackground(color);
                    dcmServerView.ioUsedColor = color;
                    changeLine();
                }
            }
        });

        Label ioUsedLabel = new Label(usedComposite2, SWT.NONE);
        ioUsedLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.ioUsedLabel.text"));
        setFieldFontStyle(ioUsedLabel);
        ioUsedLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_IO_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_IO_USED = false;
                changeLine();
            }
        });
        ioUsedText = new Text(usedComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        ioUsedText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ioUsedText.setText("0");
        ioUsedText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_IO_USED = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_IO_USED = false;
                changeLine();
            }
        });
        Label ioUsedUnitLabel = new Label(usedComposite2, SWT.NONE);
        ioUsedUnitLabel.setText("%");

        // -----------------------------------------------------------------------------------------
        Composite otherComposite = new Composite(child, SWT.NONE);
        // Other group, first cell of the last group row, holding the outlet temperature, airflow,
        // mic power and estimated power rows. update shows it for enclosures and other entities,
        // and for nodes unless their connector is in the list it tests.
        otherComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        otherComposite.setLayout(new GridLayout());

        CLabel otherLabel = new CLabel(otherComposite, SWT.NONE);
        otherLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        otherLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.otherLabel.text"));
        setTitleFontSytle(otherLabel);

        otherComposite2 = new Composite(otherComposite, SWT.NONE);
        GridLayout otherGridLayout = new GridLayout();
        otherGridLayout.numColumns = 5;
        otherComposite2.setLayout(otherGridLayout);
        otherComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Outlet temperature row. Its stored key is "showOutletTemperature" in every read and
        // write. Flag HIGHLIGHT_AVG_OUTLET_TEMPERATURE, view color avgOutletTemperatureColor,
        // value getAvgOutletTemp().
        avgOutletTemperatureButton = new Button(otherComposite2, SWT.CHECK);
        avgOutletTemperatureButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showOutletTemperature", avgOutletTemperatureButton.getSelection());
                changeLine();
            }
        });

        avgOutletTemperatureColorLabel = new Label(otherComposite2, SWT.NONE);
        avgOutletTemperatureColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        avgOutletTemperatureColorLabel.setText("  ");
        avgOutletTemperatureColorLabel.setToolTipText(changeColorTooltip);
        avgOutletTemperatureColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                avgOutletTemperatureColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                avgOutletTemperatureColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE = false;
                changeLine();
            }
        });
        avgOutletTemperatureColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    avgOutletTemperatureColorLabel.setBackground(color);
                    dcmServerView.avgOutletTemperatureColor = color;
                    changeLine();
                }
            }
        });

        Label avgOutletTemperatureLabel = new Label(otherComposite2, SWT.NONE);
        avgOutletTemperatureLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.avgOutletTemperatureLabel.text"));
        setFieldFontStyle(avgOutletTemperatureLabel);
        avgOutletTemperatureLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE = false;
                changeLine();
            }
        });
        avgOutletTemperatureText = new Text(otherComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        avgOutletTemperatureText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        avgOutletTemperatureText.setText("0");
        avgOutletTemperatureText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AVG_OUTLET_TEMPERATURE = false;
                changeLine();
            }
        });
        // Placeholder until the temperature symbol arrives. The outlet figure shares the inlet
        // rows' unit.
        avgOutletTemperatureUnitLabel = new Label(otherComposite2, SWT.NONE);
        avgOutletTemperatureUnitLabel.setText("    ");

        // Airflow row. Key "showAirflow", flag HIGHLIGHT_AIRFLOW, view color airflowColor, value
        // getAirFlow().
        airflowButton = new Button(otherComposite2, SWT.CHECK);
        airflowButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showAirflow", airflowButton.getSelection());
                changeLine();
            }
        });

        airflowColorLabel = new Label(otherComposite2, SWT.NONE);
        airflowColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        airflowColorLabel.setText("  ");
        airflowColorLabel.setToolTipText(changeColorTooltip);
        airflowColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                airflowColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_AIRFLOW = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                airflowColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_AIRFLOW = false;
                changeLine();
            }
        });
        airflowColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    airflowColorLabel.setBackground(color);
                    dcmServerView.airflowColor = color;
                    changeLine();
                }
            }
        });

        Label airflowLabel = new Label(otherComposite2, SWT.NONE);
        airflowLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.airflowLabel.text"));
        setFieldFontStyle(airflowLabel);
        airflowLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AIRFLOW = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AIRFLOW = false;
                changeLine();
            }
        });
        airflowText = new Text(otherComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        airflowText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        airflowText.setText("0");
        airflowText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AIRFLOW = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_AIRFLOW = false;
                changeLine();
            }
        });
        Label airflowUnitLabel = new Label(otherComposite2, SWT.NONE);
        // The unit comes from the bundle key unit.cfm, not the watt key used by the power rows.
        airflowUnitLabel.setText(Application.MESSAGES.getString("unit.cfm"));

        // Mic power row. Key "showMicPower", flag HIGHLIGHT_MIC_POWER, view color micPowerColor,
        // value getMicPower(). update ties all five widgets to Application.micFeature for every
        // entity kind.
        micPowerButton = new Button(otherComposite2, SWT.CHECK);
        micPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showMicPower", micPowerButton.getSelection());
                changeLine();
            }
        });

        micPowerColorLabel = new Label(otherComposite2, SWT.NONE);
        micPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        micPowerColorLabel.setText("  ");
        micPowerColorLabel.setToolTipText(changeColorTooltip);
        micPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                micPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_MIC_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                micPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_MIC_POWER = false;
                changeLine();
            }
        });
        micPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    micPowerColorLabel.setBackground(color);
                    dcmServerView.micPowerColor = color;
                    changeLine();
                }
            }
        });

        micPowerLabel = new Label(otherComposite2, SWT.NONE);
        micPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.micPowerLabel.text"));
        setFieldFontStyle(micPowerLabel);
        micPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIC_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIC_POWER = false;
                changeLine();
            }
        });
        micPowerText = new Text(otherComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        micPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        micPowerText.setText("0");
        micPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIC_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_MIC_POWER = false;
                changeLine();
            }
        });
        micPowerUnitLabel = new Label(otherComposite2, SWT.NONE);
        micPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Estimated power row. Key "showEstimatedPower", flag HIGHLIGHT_ESTIMATED_POWER, view
        // color estimatedPowerColor, value getEstimatedPower(). update hides it for nodes and
        // shows it for other kinds.
        estimatedPowerButton = new Button(otherComposite2, SWT.CHECK);
        estimatedPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showEstimatedPower", estimatedPowerButton.getSelection());
                changeLine();
            }
        });

        estimatedPowerColorLabel = new Label(otherComposite2, SWT.NONE);
        estimatedPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        estimatedPowerColorLabel.setText("  ");
        estimatedPowerColorLabel.setToolTipText(changeColorTooltip);
        estimatedPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                estimatedPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_ESTIMATED_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                estimatedPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_ESTIMATED_POWER = false;
                changeLine();
            }
        });
        estimatedPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    estimatedPowerColorLabel.setBackground(color);
                    dcmServerView.estimatedPowerColor = color;
                    changeLine();
                }
            }
        });

        estimatedPowerLabel = new Label(otherComposite2, SWT.NONE);
        estimatedPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.estimatedPowerLabel.text"));
        setFieldFontStyle(estimatedPowerLabel);
        estimatedPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ESTIMATED_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ESTIMATED_POWER = false;
                changeLine();
            }
        });
        estimatedPowerText = new Text(otherComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        estimatedPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        estimatedPowerText.setText("0");
        estimatedPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ESTIMATED_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_ESTIMATED_POWER = false;
                changeLine();
            }
        });
        estimatedPowerUnitLabel = new Label(otherComposite2, SWT.NONE);
        estimatedPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // -----------------------------------------------------------------------------------------
        Composite pduComposite = new Composite(child, SWT.NONE);
        // PDU group, second cell of the last group row. update shows it for nodes whose device
        // type equals "PDU" in any letter case, hides it for other nodes and for enclosures, and
        // shows it for other entity kinds.
        pduComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        pduComposite.setLayout(new GridLayout());

        CLabel pduLabel = new CLabel(pduComposite, SWT.NONE);
        pduLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        pduLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.pduLabel.text"));
        setTitleFontSytle(pduLabel);

        pduComposite2 = new Composite(pduComposite, SWT.NONE);
        GridLayout pduGridLayout = new GridLayout();
        pduGridLayout.numColumns = 5;
        pduComposite2.setLayout(pduGridLayout);
        pduComposite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // PDU power row. Key "showPduPower", flag HIGHLIGHT_PDU_POWER, view color pduPowerColor,
        // value getPduPower().
        pduPowerButton = new Button(pduComposite2, SWT.CHECK);
        pduPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showPduPower", pduPowerButton.getSelection());
                changeLine();
            }
        });

        pduPowerColorLabel = new Label(pduComposite2, SWT.NONE);
        pduPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        pduPowerColorLabel.setText("  ");
        pduPowerColorLabel.setToolTipText(changeColorTooltip);
        pduPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                pduPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_PDU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                pduPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_PDU_POWER = false;
                changeLine();
            }
        });
        pduPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    pduPowerColorLabel.setBackground(color);
                    dcmServerView.pduPowerColor = color;
                    changeLine();
                }
            }
        });

        Label pduPowerLabel = new Label(pduComposite2, SWT.NONE);
        pduPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.pduPowerLabel.text"));
        setFieldFontStyle(pduPowerLabel);
        pduPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_PDU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_PDU_POWER = false;
                changeLine();
            }
        });
        pduPowerText = new Text(pduComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        pduPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        pduPowerText.setText("0");
        pduPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_PDU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_PDU_POWER = false;
                changeLine();
            }
        });
        Label pduPowerUnitLabel = new Label(pduComposite2, SWT.NONE);
        pduPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // Observed maximum PDU power row. Key "showObservedMaxPduPower", flag
        // HIGHLIGHT_OBSERVED_MAX_PDU_POWER, view color observedMaxPduPowerColor, value
        // getObsvMaxPduPower().
        observedMaxPduPowerButton = new Button(pduComposite2, SWT.CHECK);
        observedMaxPduPowerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	changed = true;
                store.setValue("showObservedMaxPduPower", observedMaxPduPowerButton.getSelection());
                changeLine();
            }
        });

        observedMaxPduPowerColorLabel = new Label(pduComposite2, SWT.NONE);
        observedMaxPduPowerColorLabel.setFont(new Font(getDisplay(), "", 12, SWT.BOLD));
        observedMaxPduPowerColorLabel.setText("  ");
        observedMaxPduPowerColorLabel.setToolTipText(changeColorTooltip);
        observedMaxPduPowerColorLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                observedMaxPduPowerColorLabel.setCursor(Application.HAND_CURSOR);
                DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                observedMaxPduPowerColorLabel.setCursor(null);
                DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER = false;
                changeLine();
            }
        });
        observedMaxPduPowerColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Color color = changeColor();
                if(color != null) {
                    observedMaxPduPowerColorLabel.setBackground(color);
                    dcmServerView.observedMaxPduPowerColor = color;
                    changeLine();
                }
            }
        });

        Label observedMaxPduPowerLabel = new Label(pduComposite2, SWT.NONE);
        observedMaxPduPowerLabel.setText(Application.MESSAGES.getString("DcmStatisticComposite.observedMaxPduPowerLabel.text"));
        setFieldFontStyle(observedMaxPduPowerLabel);
        observedMaxPduPowerLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER = false;
                changeLine();
            }
        });
        observedMaxPduPowerText = new Text(pduComposite2, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
        observedMaxPduPowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        observedMaxPduPowerText.setText("0");
        observedMaxPduPowerText.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER = true;
                changeLine();
            }

            public void mouseExit(MouseEvent e) {
                DcmServerView.HIGHLIGHT_OBSERVED_MAX_PDU_POWER = false;
                changeLine();
            }
        });
        Label observedMaxPduPowerUnitLabel = new Label(pduComposite2, SWT.NONE);
        observedMaxPduPowerUnitLabel.setText(Application.MESSAGES.getString("unit.watt"));

        // The grid becomes the scrolled content only after every child exists, so the size
        // computed next includes all eleven groups.
        sc.setContent(child);
        // The minimum size is the grid's preferred size, computed once here. Scroll bars appear
        // when the viewport is smaller, and later visibility changes made by update do not
        // recompute it.
        sc.setMinSize(child.computeSize (SWT.DEFAULT, SWT.DEFAULT));
        // Expanding both ways stretches the grid to fill a viewport larger than that minimum.
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
	}

  /**
   * Open a color selection dialog
   *
   * @return Color selected
   */
  private Color changeColor() {
    // Picker parented to this panel's shell; each swatch's mouseDown handler calls this method.
    ColorDialog colorDialog = new ColorDialog(getShell());

    // open() returns when the user closes the picker, giving the chosen RGB, or null on cancel.
    RGB rgb = colorDialog.open();
    if (rgb != null) {
      // A new Color is made for each pick and handed to the caller, which sets it on the swatch
      // and on the server view.
      return new Color(getDisplay(), rgb);
    } else {
      return null;
    }
  }

  /**
   * Reruns commander task 6 with the wait handler's control and progress cleared. Every check
   * toggle, hover enter or exit, and accepted color pick in this panel calls it, so a single pass
   * of the pointer across a row calls it several times.
   */
  private void changeLine() {
    // Fetched from the commander on each call; this local shadows the nMViewWaitDcm field.
    // dcmCommander must already be set.
    NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();
    // Control and progress are cleared before the run, the same steps saveChecksStatus takes
    // before its own rerun.
    nMViewWaitDcm.setControl(null);
    nMViewWaitDcm.setProgress(null);

    try {
      // An InterruptedException from runTask goes to Application.handleException with no server
      // name, and no retry follows.
      dcmCommander.runTask(6, true);
    } catch (InterruptedException e) {
      Application.handleException(null, e);
    }
  }

  // Allows this SWT composite to be subclassed.
  protected void checkSubclass() {}

  /**
   * Save checks status to store
   *
   * @param type the action that triggers the save; only types 1 and 2 save
   */
  public void saveChecksStatus(int type) {

    // Only types 1 and 2 can save. A type 0, 3 or 4 call returns here without prompting, so
    // pending edits wait for a later type 1 or 2 call.
    if (type != 1
        && type != 2) {
      return;
    }

    // Nothing to ask when no box was toggled since the last prompt, or when no type 0 or 2 result
    // has recorded an entity yet.
    if (!changed || lastSelectedEntity == null) {
      return;
    }

    // Cleared before the prompt, so the edits count as handled whichever answer is given.
    changed = false;
    // Asks with the recorded entity's name formatted into the bundle message. Only a true answer
    // writes the per-entity keys.
    if (Application.messageDialog(4,
        String.format(Application.MESSAGES.getString("DcmStatisticComposite.dialog.saveStatistics"),
            lastSelectedEntity.getName()),
        null)) {
      long id = lastSelectedEntity.getId();
      // Keys take the form id, hyphen, global key: an entity with id 42 saves its maximum power
      // box under "42-showMaxPower".
      String idStr = String.valueOf(id);

      // All thirty-four boxes are copied in turn. The global keys are left alone here because the
      // listeners already wrote them at each toggle.
      store.setValue(idStr + "-" + "showMaxPower", maxPowerButton.getSelection());
      store.setValue(idStr + "-" + "showAvgPower", avgPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinPower", minPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxCpuPower", maxCpuPowerButton.getSelection());
      store.setValue(idStr + "-" + "showAvgCpuPower", avgCpuPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinCpuPower", minCpuPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxMemPower", maxMemPowerButton.getSelection());
      store.setValue(idStr + "-" + "showAvgMemPower", avgMemPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinMemPower", minMemPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxAvgPower", maxAvgPowerButton.getSelection());
      store.setValue(idStr + "-" + "showTotalMaxPower", totalMaxPowerButton.getSelection());
      store.setValue(idStr + "-" + "showTotalAvgPower", totalAvgPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMaxAvgPowerCap", maxAvgPowerCapButton.getSelection());
      store.setValue(idStr + "-" + "showTotalMaxPowerCap", totalMaxPowerCapButton.getSelection());
      store.setValue(idStr + "-" + "showTotalAvgPowerCap", totalAvgPowerCapButton.getSelection());
      store.setValue(idStr + "-" + "showTotalMinPower", totalMinPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMinAvgPower", minAvgPowerButton.getSelection());

      store.setValue(idStr + "-" + "showMaxTemperature", maxTemperatureButton.getSelection());
      store.setValue(idStr + "-" + "showAvgTemperature", avgTemperatureButton.getSelection());
      store.setValue(idStr + "-" + "showMinTemperature", minTemperatureButton.getSelection());

      // The nameplate box is saved under the stem "showNameplatePower", the same stem its listener
      // uses.
      store.setValue(idStr + "-" + "showNameplatePower", namplatePowerButton.getSelection());
      store.setValue(idStr + "-" + "showDeratedPower", deratedPowerButton.getSelection());
      store.setValue(idStr + "-" + "showActualPowerPolicy", actualPowerPolicyButton.getSelection());
      store.setValue(idStr + "-" + "showRequestedPowerPolicy", requestedPowerPolicyButton.getSelection());
      store.setValue(idStr + "-" + "showThermalTriggerPolicy",
          thermalTriggerPolicyButton.getSelection());

      store.setValue(idStr + "-" + "showCpuUsed", cpuUsedButton.getSelection());
      store.setValue(idStr + "-" + "showMemUsed", memUsedButton.getSelection());
      store.setValue(idStr + "-" + "showIoUsed", ioUsedButton.getSelection());

      store.setValue(idStr + "-" + "showPduPower", pduPowerButton.getSelection());
      store.setValue(idStr + "-" + "showObservedMaxPduPower", observedMaxPduPowerButton.getSelection());
      // The outlet temperature box uses the stem "showOutletTemperature", matching its listener
      // and the loaders.
      store.setValue(idStr + "-" + "showOutletTemperature", avgOutletTemperatureButton.getSelection());
      store.setValue(idStr + "-" + "showAirflow", airflowButton.getSelection());
      store.setValue(idStr + "-" + "showEstimatedPower", estimatedPowerButton.getSelection());
      store.setValue(idStr + "-" + "showMicPower", micPowerButton.getSelection());

      // Reruns task 2 only for a type 2 call whose current entity has the saved entity's id. With
      // lastSelectedEntity id 7, a type 2 result for id 7 saves and reruns, while one for id 9
      // only saves. update makes sure selectedEntity is non-null before calling.
      if (selectedEntity.getId() == lastSelectedEntity.getId() && type == 2) {
        // Uses the wait handler cached by setDcmCommander, clearing control and progress as
        // changeLine does.
        nMViewWaitDcm.setControl(null);
        nMViewWaitDcm.setProgress(null);

        try {
          // An interruption goes to Application.handleException; the keys already written stay
          // written.
          dcmCommander.runTask(2, true);
        } catch (InterruptedException ex) {
          Application.handleException(null, ex);
        }
      }

    }
  }

  /**
   * Show the server view's colors, the stored check states and the temperature units.
   *
   * @param dcmCommander The dcmSever's commander
   */
  public void setDcmCommander(DcmCommander dcmCommander) {
    // Stored first because every later step and every listener uses it. Call setDialog before this
    // method, since the mode is read right after.
    this.dcmCommander = dcmCommander;

    if (!isDialog) {
      // Registers with the commander's view so its notifications reach update. A dialog copy skips
      // this and relies on direct update calls.
      dcmCommander.getDcmView().addObserver(this);
    } else {
      // A dialog copy cannot open a further dialog.
      showInDialogButton.setEnabled(false);
    }

    // Caches the wait handler for saveChecksStatus.
    nMViewWaitDcm = (NMViewWaitDcm) dcmCommander.getGuiWaitDcm();

    Object object = dcmCommander.getDcmView().getReferenceObject();
    // Without a DcmServerView reference the method stops here. Colors, check states and units are
    // not applied, and dcmServerView stays null.
    if (!(object instanceof DcmServerView)) {
      return;
    }

    dcmServerView = (DcmServerView) object;

    // Swatch backgrounds start from the view's current colors, one line per row.
    maxPowerColorLabel.setBackground(dcmServerView.maxPowerColor);
    avgPowerColorLabel.setBackground(dcmServerView.avgPowerColor);
    minPowerColorLabel.setBackground(dcmServerView.minPowerColor);

    maxCpuPowerColorLabel.setBackground(dcmServerView.maxCpuPowerColor);
    avgCpuPowerColorLabel.setBackground(dcmServerView.avgCpuPowerColor);
    minCpuPowerColorLabel.setBackground(dcmServerView.minCpuPowerColor);

    maxMemPowerColorLabel.setBackground(dcmServerView.maxMemPowerColor);
    avgMemPowerColorLabel.setBackground(dcmServerView.avgMemPowerColor);
    minMemPowerColorLabel.setBackground(dcmServerView.minMemPowerColor);

    totalMaxPowerColorLabel.setBackground(dcmServerView.totalMaxPowerColor);
    totalAvgPowerColorLabel.setBackground(dcmServerView.totalAvgPowerColor);
    totalMinPowerColorLabel.setBackground(dcmServerView.totalMinPowerColor);
    maxAvgPowerColorLabel.setBackground(dcmServerView.maxAvgPowerColor);
    maxAvgPowerCapColorLabel.setBackground(dcmServerView.maxAvgPowerCapColor);
    totalMaxPowerCapColorLabel.setBackground(dcmServerView.totalMaxPowerCapColor);
    totalAvgPowerCapColorLabel.setBackground(dcmServerView.totalAvgPowerCapColor);
    minAvgPowerColorLabel.setBackground(dcmServerView.minAvgPowerColor);
    maxTemperatureColorLabel.setBackground(dcmServerView.maxTemperatureColor);
    avgTemperatureColorLabel.setBackground(dcmServerView.avgTemperatureColor);
    minTemperatureColorLabel.setBackground(dcmServerView.minTemperatureColor);

    nameplatePowerColorLabel.setBackground(dcmServerView.nameplatePowerColor);
    deratedPowerColorLabel.setBackground(dcmServerView.deratedPowerColor);
    actualPowerPolicyColorLabel.setBackground(dcmServerView.actualPowerPolicyColor);
    requestedPowerPolicyColorLabel.setBackground(dcmServerView.requestedPowerPolicyColor);
    thermalTriggerPolicyColorLabel.setBackground(dcmServerView.thermalTriggerPolicyColor);

    cpuUsedColorLabel.setBackground(dcmServerView.cpuUsedColor);
    memUsedColorLabel.setBackground(dcmServerView.memUsedColor);
    ioUsedColorLabel.setBackground(dcmServerView.ioUsedColor);

    pduPowerColorLabel.setBackground(dcmServerView.pduPowerColor);
    observedMaxPduPowerColorLabel.setBackground(dcmServerView.observedMaxPduPowerColor);
    avgOutletTemperatureColorLabel.setBackground(dcmServerView.avgOutletTemperatureColor);
    airflowColorLabel.setBackground(dcmServerView.airflowColor);
    estimatedPowerColorLabel.setBackground(dcmServerView.estimatedPowerColor);
    micPowerColorLabel.setBackground(dcmServerView.micPowerColor);

    // Boxes are loaded from the global keys, not the per-entity copies. A programmatic
    // setSelection does not fire the selection listeners, so changed stays false.
    maxPowerButton.setSelection(
        store.getBoolean("showMaxPower"));
    avgPowerButton.setSelection(
        store.getBoolean("showAvgPower"));
    minPowerButton.setSelection(
        store.getBoolean("showMinPower"));

    maxCpuPowerButton.setSelection(
        store.getBoolean("showMaxCpuPower"));
    avgCpuPowerButton.setSelection(
        store.getBoolean("showAvgCpuPower"));
    minCpuPowerButton.setSelection(
        store.getBoolean("showMinCpuPower"));

    maxMemPowerButton.setSelection(
        store.getBoolean("showMaxMemPower"));
    avgMemPowerButton.setSelection(
        store.getBoolean("showAvgMemPower"));
    minMemPowerButton.setSelection(
        store.getBoolean("showMinMemPower"));

    totalMaxPowerButton.setSelection(
        store.getBoolean("showTotalMaxPower"));
    totalAvgPowerButton.setSelection(
        store.getBoolean("showTotalAvgPower"));
    totalMinPowerButton.setSelection(
        store.getBoolean("showTotalMinPower"));
    maxAvgPowerButton.setSelection(
        store.getBoolean("showMaxAvgPower"));
    maxAvgPowerCapButton.setSelection(
        store.getBoolean("showMaxAvgPowerCap"));
    totalMaxPowerCapButton.setSelection(
        store.getBoolean("showTotalMaxPowerCap"));
    totalAvgPowerCapButton.setSelection(
        store.getBoolean("showTotalAvgPowerCap"));
    minAvgPowerButton.setSelection(
        store.getBoolean("showMinAvgPower"));
    maxTemperatureButton.setSelection(
        store.getBoolean("showMaxTemperature"));
    avgTemperatureButton.setSelection(
        store.getBoolean("showAvgTemperature"));
    minTemperatureButton.setSelection(
        store.getBoolean("showMinTemperature"));

    // The nameplate box reads "showNameplatePower", matching its listener.
    namplatePowerButton.setSelection(
        store.getBoolean("showNameplatePower"));
    deratedPowerButton.setSelection(
        store.getBoolean("showDeratedPower"));
    actualPowerPolicyButton.setSelection(
        store.getBoolean("showActualPowerPolicy"));
    requestedPowerPolicyButton.setSelection(
        store.getBoolean("showRequestedPowerPolicy"));
    thermalTriggerPolicyButton.setSelection(
        store.getBoolean(("showThermalTriggerPolicy")));

    cpuUsedButton.setSelection(
        store.getBoolean("showCpuUsed"));
    memUsedButton.setSelection(
        store.getBoolean("showMemUsed"));
    ioUsedButton.setSelection(
        store.getBoolean("showIoUsed"));

    pduPowerButton.setSelection(
        store.getBoolean("showPduPower"));
    observedMaxPduPowerButton.setSelection(store.getBoolean("showObservedMaxPduPower"));
    // The outlet temperature box reads "showOutletTemperature".
    avgOutletTemperatureButton.setSelection(
        store.getBoolean("showOutletTemperature"));
    airflowButton.setSelection(
        store.getBoolean("showAirflow"));
    estimatedPowerButton.setSelection(
        store.getBoolean("showEstimatedPower"));

    micPowerButton.setSelection(
        store.getBoolean("showMicPower"));

    // Symbol chosen by the view's temperature unit index; for example, index 1 picks the second
    // entry of temperatureUnitsSymbol.
    String unitLabel = dcmServerView.temperatureUnitsSymbol[dcmServerView.temperatureUnitIndex];
    maxTempUnitLabel.setText(unitLabel);
    avgTempUnitLabel.setText(unitLabel);
    minTempUnitLabel.setText(unitLabel);
    // The thermal trigger and outlet temperature rows get the same symbol as the three inlet rows.
    thermalTriggerPolicyUnitLabel.setText(unitLabel);
    avgOutletTemperatureUnitLabel.setText(unitLabel);

  }

   
   /**
    * Must run before setDcmCommander, which reads the flag once to decide on observer registration
    * and on the dialog button.
    */
   public void setDialog(boolean isDialog) 
   {
      this.isDialog = isDialog;
   }

  
   private void setFieldFontStyle(Label label)
   {
      // Gives a row caption a 10-point plain font, lighter than the bold group titles.
      label.setFont(new Font(getDisplay(), "Tahoma", 10, SWT.NORMAL));  
   }

   
   /**
    * Writes twenty-nine value fields from one snapshot. A null snapshot empties all of them;
    * otherwise each negative figure shows as empty and any other as its decimal text. The policy,
    * nameplate and derated fields are never touched here.
    */
   private void setQueryData(DcmQueryData queryData) {
      if (queryData == null)
      {
         // The null branch clears the same twenty-nine fields the normal path fills, then returns.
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
         
         return;
      }
      
      // One variable receives each getter result in turn.
      int value;
      
      // Example: a getMaxPower() of 312 shows "312", -1 shows an empty field and zero shows "0".
      value = queryData.getMaxPower();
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
      
      // Cap figures go to the three rows of the power cap group.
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
      
      // The temperature rows show inlet figures: maximum, average and minimum inlet temperature.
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
            
      // Usage figures go to the percent rows as whole numbers, under the same negative-means-empty
      // rule.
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
      
      // PDU power and observed maximum PDU power go to the PDU group.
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
      // Outlet temperature feeds the average outlet row in the other group.
      value = queryData.getAvgOutletTemp();
      if (value < 0)
         avgOutletTemperatureText.setText("");
      else
         avgOutletTemperatureText.setText(Integer.toString(value));      
         
      // Airflow feeds the row whose unit comes from the bundle key unit.cfm.
      value = queryData.getAirFlow();  
      if (value < 0)
         airflowText.setText("");
      else
         airflowText.setText(Integer.toString(value));      
         
      // Estimated power is written for every kind of entity, even while update keeps that row
      // hidden for nodes.
      value = queryData.getEstimatedPower();
      if (value < 0)
         estimatedPowerText.setText("");
      else
         estimatedPowerText.setText(Integer.toString(value));      
         
      // Mic power is written regardless of Application.micFeature, which only governs visibility.
      value = queryData.getMicPower();
      if (value < 0)
         micPowerText.setText("");
      else
         micPowerText.setText(Integer.toString(value));      
      
      value = queryData.getCpuUtil();
      value = queryData.getDiskIo();
   }

   
   private void setTitleFontSytle(CLabel cLabel)
   {
      // Bold 10-point title font, heavier than the row captions.
      cLabel.setFont(new Font(getDisplay(), "Tahoma", 10, SWT.BOLD));  
      // A two-stop gradient background: the int array gives the second color's end position as 100
      // percent of the label width.
      cLabel.setBackground(new Color[] {new Color(getDisplay(), 153, 186, 243),
            new Color(getDisplay(), 220, 231, 251)},
            new int[] {100});
   }

    /**
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable o, final Object arg) {
        // Ignores notifications without a source or argument, so lastObservable and lastObject are
        // only ever assigned non-null values below.
        if (o == null || arg == null) {
            return;
        }

        // Only DcmResult arguments are handled; any other argument returns without effect.
        if (!(arg instanceof DcmResult)) {
            return;
        }

        // Forwarding happens before the canceled, entity and type tests, so an open dialog sees
        // every DcmResult, including ones this panel then ignores.
        if (dcmEntityStatisticsTitleAreaDialog != null) {
            dcmEntityStatisticsTitleAreaDialog.update(o, arg);
        }

        final DcmResult dcmResult = (DcmResult) arg;

        // Replaced before the canceled test, so a canceled result still changes selectedEntity
        // even though nothing else happens.
        selectedEntity = dcmResult.selectedEntity;

        final int type = dcmResult.type;

        // A canceled result stops here: no save prompt, no fill, no visibility change.
        if (dcmResult.canceled == true) {
            return;
        }

        // Without an entity nothing is saved or filled. saveChecksStatus relies on this to find
        // selectedEntity non-null.
        if (selectedEntity == null) {
            return;
        }

        // Only types 0 to 4 continue; any other value returns here.
        if (!(type == 0 || type == 1 || type == 4 || type == 2 || type == 3)) {
            return;
        }

        // Kept for the dialog's replay only when it fills the figures; type 1 only saves the checks.
        if (type != 1) {
            // A type 1 result leaves the replay pair pointing at the previous qualifying result.
            lastObservable = o;
            lastObject = arg;
        }

        // Every failure below, including one raised inside a syncExec block, ends in
        // Application.handleException with the server's name.
        try {
            // maxPowerButton stands for the whole panel. Once it is disposed, the panel is gone
            // and getDisplay would fail, so the method stops.
            if (maxPowerButton.isDisposed()) {
                return;
            }

            // syncExec runs the block on the display thread and waits for it. update can therefore
            // be called from another thread while all widget work still happens on the UI thread.
            getDisplay().syncExec(new Runnable() {
                public void run() {

                    // Checked again inside the block because the panel can be disposed between
                    // scheduling and running.
                    if (maxPowerButton.isDisposed()) {
                        return;
                    }

                    // Runs before lastSelectedEntity is updated, so any prompt names, and saves
                    // under, the entity the edits were made for rather than the one in this
                    // result.
                    saveChecksStatus(type);

                    // Type 1 only saves; types 0, 2, 3 and 4 go on to restore and fill.
                    if (type != 1) {
                        // Type 2 reloads all thirty-four boxes from the global keys after the
                        // save, so the per-entity copy just written does not change what the boxes
                        // show.
                        if (type == 2) {
                            // restore the stored check selections
                            maxPowerButton.setSelection(store.getBoolean("showMaxPower"));
                            avgPowerButton.setSelection(store.getBoolean("showAvgPower"));
                            minPowerButton.setSelection(store.getBoolean("showMinPower"));
                            maxCpuPowerButton.setSelection(store.getBoolean("showMaxCpuPower"));
                            avgCpuPowerButton.setSelection(store.getBoolean("showAvgCpuPower"));
                            minCpuPowerButton.setSelection(store.getBoolean("showMinCpuPower"));
                            maxMemPowerButton.setSelection(store.getBoolean("showMaxMemPower"));
                            avgMemPowerButton.setSelection(store.getBoolean("showAvgMemPower"));
                            minMemPowerButton.setSelection(store.getBoolean("showMinMemPower"));
                            totalMaxPowerButton.setSelection(store.getBoolean("showTotalMaxPower"));
                            totalAvgPowerButton.setSelection(store.getBoolean("showTotalAvgPower"));
                            totalMinPowerButton.setSelection(store.getBoolean("showTotalMinPower"));
                            maxAvgPowerButton.setSelection(store.getBoolean("showMaxAvgPower"));
                            maxAvgPowerCapButton.setSelection(store.getBoolean("showMaxAvgPowerCap"));
                            totalMaxPowerCapButton.setSelection(store.getBoolean("showTotalMaxPowerCap"));
                            totalAvgPowerCapButton.setSelection(store.getBoolean("showTotalAvgPowerCap"));
                            minAvgPowerButton.setSelection(store.getBoolean("showMinAvgPower"));
                            maxTemperatureButton.setSelection(store.getBoolean("showMaxTemperature"));
                            avgTemperatureButton.setSelection(store.getBoolean("showAvgTemperature"));
                            minTemperatureButton.setSelection(store.getBoolean("showMinTemperature"));
                            namplatePowerButton.setSelection(store.getBoolean("showNameplatePower"));
                            deratedPowerButton.setSelection(store.getBoolean("showDeratedPower"));
                            actualPowerPolicyButton.setSelection(store.getBoolean("showActualPowerPolicy"));
                            requestedPowerPolicyButton.setSelection(store.getBoolean("showRequestedPowerPolicy"));
                            thermalTriggerPolicyButton.setSelection(store.getBoolean("showThermalTriggerPolicy"));
                            cpuUsedButton.setSelection(store.getBoolean("showCpuUsed"));
                            memUsedButton.setSelection(store.getBoolean("showMemUsed"));
                            ioUsedButton.setSelection(store.getBoolean("showIoUsed"));
                            pduPowerButton.setSelection(store.getBoolean("showPduPower"));
                            observedMaxPduPowerButton.setSelection(store.getBoolean("showObservedMaxPduPower"));
                            avgOutletTemperatureButton.setSelection(store.getBoolean("showOutletTemperature"));
                            airflowButton.setSelection(store.getBoolean("showAirflow"));
                            estimatedPowerButton.setSelection(store.getBoolean("showEstimatedPower"));
                            micPowerButton.setSelection(store.getBoolean("showMicPower"));
                        }

                        // Types 0 and 2 adopt this result's entity as the one future edits are
                        // saved under, and empty the figures before the fill.
                        if (type == 0 || type == 2) {
                            lastSelectedEntity = selectedEntity;
                            setQueryData(null);
                        }
                        
                        // Fills from the view's last query snapshot; a null snapshot empties the
                        // twenty-nine fields.
                        setQueryData(dcmCommander.getDcmView().getDcmLastQueryData());

                        // display Actual Power
                        if (dcmCommander.getDcmView().getDcmLastActualPower() < 0) {
                            // Actual power comes from the view, not from the snapshot. For
                            // example, -1 shows an empty field and 180 shows "180".
                            actualPowerPolicyText.setText("");
                        } else {
                            actualPowerPolicyText.setText(String.valueOf(dcmCommander.getDcmView().getDcmLastActualPower()));
                        }
                        // display Requested Power
                        if (dcmCommander.getDcmView().getDcmLastRequestedPower() < 0) {
                            // Requested power follows the same rule: negative means empty.
                            requestedPowerPolicyText.setText("");
                        } else {
                            requestedPowerPolicyText.setText(String.valueOf(dcmCommander.getDcmView().getDcmLastRequestedPower()));
                        }
                        // display Thermal Trigger
                        if (dcmCommander.getDcmView().getDcmLastThermalTrigger() < 0) {
                            // Thermal trigger follows the same rule; its unit label shows the
                            // temperature symbol.
                            thermalTriggerPolicyText.setText("");
                        } else {
                            thermalTriggerPolicyText.setText(String.valueOf(dcmCommander.getDcmView().getDcmLastThermalTrigger()));
                        }
                    }

                }
            });

            // Type 1 also skips the layout and unit refresh, so the panel keeps the groups of the
            // previous entity.
            if (type == 1) {
                return;
            }

            // exclude Enclosures
            if (selectedEntity instanceof DcmNode) {
                // Final local so the block below can read the node.
                final DcmNode dcmNode = (DcmNode) selectedEntity;

                // Disposal check before getDisplay, as above.
                if (maxPowerButton.isDisposed()) {
                    return;
                }

                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        // setVisible keeps each grid's cell in the layout, since no GridData here
                        // sets exclude, so a hidden group leaves its space empty.
                        powerComposite2.setVisible(true);
                        totalPowerComposite2.setVisible(true);

                        // Memory, CPU and temperature grids go together: hidden for the first
                        // connector name tested, shown for every other node.
                        if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Nm15Plugin")) { // NM1_5 Plugin
                            memPowerComposite2.setVisible(false);
                            cpuPowerComposite2.setVisible(false);
                            temperatureComposite2.setVisible(false);
                        } else { // not Intel NM1_5 Plugin
                        	memPowerComposite2.setVisible(true);
                            cpuPowerComposite2.setVisible(true);
                            temperatureComposite2.setVisible(true);
                        }

                        // Device model, used only for the fifth connector name in the test below.
                        String model = dcmNode.getDeviceModel();
                        
                        // Usage and other grids hide for the first four connector names outright,
                        // and for the fifth only when the model contains one of the four listed
                        // version substrings. For example, a node on the first name shows only the
                        // power, total, cap, nameplate, policy and possibly PDU groups.
                        if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Nm15Plugin")
                        		|| dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Nm20Plugin")
                        		|| dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Dcmi10Plugin")
                        		|| dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.Ipmi20Plugin")
                        		|| (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.smcNMPlugin") 
                        				&& (model.contains("Node Manager 1.0") 
                        						||model.contains("Node Manager 1.5") 
                        						|| model.contains("Node Manager 2.0") 
                        						|| model.contains("Node Manager 2.5")))) {
                            usedComposite2.setVisible(false);
                            otherComposite2.setVisible(false);
                        } else {
                            usedComposite2.setVisible(true);
                            otherComposite2.setVisible(true);
                        }
                        // Nodes hide the estimated power row and show the nameplate and derated
                        // rows. Each widget is set separately because their grids stay visible.
                        estimatedPowerButton.setVisible(false);
                        estimatedPowerColorLabel.setVisible(false);
                        estimatedPowerLabel.setVisible(false);
                        estimatedPowerText.setVisible(false);
                        estimatedPowerUnitLabel.setVisible(false);
                        namplatePowerButton.setVisible(true);
                        nameplatePowerColorLabel.setVisible(true);
                        nameplatePowerLabel.setVisible(true);
                        nameplatePowerText.setVisible(true);
                        nameplatePowerUnitLabel.setVisible(true);
                        deratedPowerButton.setVisible(true);
                        deratedPowerColorLabel.setVisible(true);
                        deratedPowerLabel.setVisible(true);
                        deratedPowerText.setVisible(true);
                        deratedPowerUnitLabel.setVisible(true);
                        // A null figure becomes "", otherwise String.valueOf gives the figure's
                        // text; a nameplate value of 500 shows "500".
                        nameplatePowerText.setText(String.valueOf(dcmNode.getNamePlatePwr() == null ? "" : dcmNode.getNamePlatePwr()));
                        deratedPowerText.setText(String.valueOf(dcmNode.getDeratedPwr() == null ? "" : dcmNode.getDeratedPwr()));
                        // The mic power row follows Application.micFeature, but it stays unseen
                        // while the other grid above is hidden.
                        micPowerButton.setVisible(Application.micFeature);
                        micPowerColorLabel.setVisible(Application.micFeature);
                        micPowerLabel.setVisible(Application.micFeature);
                        micPowerText.setVisible(Application.micFeature);
                        micPowerUnitLabel.setVisible(Application.micFeature);
                        
                        // PDU grid only for a device type equal to "PDU" ignoring case: "pdu"
                        // shows it, while a null or any other type hides it.
                        if (dcmNode.getDeviceType() != null && dcmNode.getDeviceType().equalsIgnoreCase("PDU")) {
                            pduComposite2.setVisible(true);
                        } else {
                            pduComposite2.setVisible(false);
                        }
                    }
                });
            } else if (selectedEntity instanceof DcmEnclosure) {
                // Enclosure layout: the other grid is the only switched grid left visible, with
                // estimated power shown and the nameplate and derated rows hidden.
                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        powerComposite2.setVisible(false);
                        memPowerComposite2.setVisible(false);
                        cpuPowerComposite2.setVisible(false);
                        totalPowerComposite2.setVisible(false);
                        temperatureComposite2.setVisible(false);
                        usedComposite2.setVisible(false);
                        pduComposite2.setVisible(false);
                        otherComposite2.setVisible(true);

                        // Nameplate and derated rows are hidden widget by widget; their grid stays
                        // visible for the rest of the panel's groups.
                        namplatePowerButton.setVisible(false);
                        nameplatePowerColorLabel.setVisible(false);
                        nameplatePowerLabel.setVisible(false);
                        nameplatePowerText.setVisible(false);
                        nameplatePowerUnitLabel.setVisible(false);
                        deratedPowerButton.setVisible(false);
                        deratedPowerColorLabel.setVisible(false);
                        deratedPowerLabel.setVisible(false);
                        deratedPowerText.setVisible(false);
                        deratedPowerUnitLabel.setVisible(false);

                        // Both fields are reset to the constructor's starting text while hidden.
                        nameplatePowerText.setText("0");
                        deratedPowerText.setText("0");
                        micPowerButton.setVisible(Application.micFeature);
                        micPowerColorLabel.setVisible(Application.micFeature);
                        micPowerLabel.setVisible(Application.micFeature);
                        micPowerText.setVisible(Application.micFeature);
                        micPowerUnitLabel.setVisible(Application.micFeature);

                        // The estimated power row is shown for enclosures.
                        estimatedPowerButton.setVisible(true);
                        estimatedPowerColorLabel.setVisible(true);
                        estimatedPowerLabel.setVisible(true);
                        estimatedPowerText.setVisible(true);
                        estimatedPowerUnitLabel.setVisible(true);
                    }
                });

            } else {
                // Any other entity kind: disposal check before getDisplay, as in the node branch.
                if (maxPowerButton.isDisposed()) {
                    return;
                }

                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        // Other entity kinds hide only the memory and CPU grids; every other
                        // switched grid, PDU included, is shown.
                        memPowerComposite2.setVisible(false);
                        cpuPowerComposite2.setVisible(false);

                        powerComposite2.setVisible(true);
                        totalPowerComposite2.setVisible(true);
                        temperatureComposite2.setVisible(true);
                        usedComposite2.setVisible(true);
                        otherComposite2.setVisible(true);

                        // Nameplate and derated rows are hidden and reset, and the estimated row
                        // shown, as for enclosures.
                        namplatePowerButton.setVisible(false);
                        nameplatePowerColorLabel.setVisible(false);
                        nameplatePowerLabel.setVisible(false);
                        nameplatePowerText.setVisible(false);
                        nameplatePowerUnitLabel.setVisible(false);
                        deratedPowerButton.setVisible(false);
                        deratedPowerColorLabel.setVisible(false);
                        deratedPowerLabel.setVisible(false);
                        deratedPowerText.setVisible(false);
                        deratedPowerUnitLabel.setVisible(false);

                        nameplatePowerText.setText("0");
                        deratedPowerText.setText("0");

                        pduComposite2.setVisible(true);
                        micPowerButton.setVisible(Application.micFeature);
                        micPowerColorLabel.setVisible(Application.micFeature);
                        micPowerLabel.setVisible(Application.micFeature);
                        micPowerText.setVisible(Application.micFeature);
                        micPowerUnitLabel.setVisible(Application.micFeature);


                        estimatedPowerButton.setVisible(true);
                        estimatedPowerColorLabel.setVisible(true);
                        estimatedPowerLabel.setVisible(true);
                        estimatedPowerText.setVisible(true);
                        estimatedPowerUnitLabel.setVisible(true);

                    }
                });
            }

            // Refreshes the five temperature unit labels for every non-type-1 result, reading the
            // view's unit index anew each time. dcmServerView must be set, or the exception
            // reaches the handler below.
            if (!maxPowerButton.isDisposed()) {
                getDisplay().syncExec(new Runnable() {
                    public void run() {

                        if (maxPowerButton.isDisposed()) {
                            return;
                        }

                        // Same lookup as in setDcmCommander, repeated so a changed unit index
                        // shows on the next result.
                        String unitLabel = dcmServerView.temperatureUnitsSymbol[dcmServerView.temperatureUnitIndex];
                        maxTempUnitLabel.setText(unitLabel);
                        avgTempUnitLabel.setText(unitLabel);
                        minTempUnitLabel.setText(unitLabel);
                        thermalTriggerPolicyUnitLabel.setText(unitLabel);
                        avgOutletTemperatureUnitLabel.setText(unitLabel);
                    }
                });
            }

        } catch (Exception ex) {
            // Reports the failure with the name of the server behind the commander's view.
            Application.handleException(dcmCommander.getDcmView().getServer().getName(), ex);
        }

    }

}
