/*
 * An Eclipse view that embeds a Swing panel through SWT_AWT and fills it with one JFreeChart meter
 * for each DCM policy of the node selected in the shared chart settings. createPartControl loads
 * the background and status images, builds the embedded frame and grid, then calls
 * refreshPolicyMeters, which rebuilds every meter from scratch. The toolbar actions and
 * update(Integer) reach that same rebuild. Each meter reads its current value from the last query
 * data, picks its image and unit by policy type, and shades a normal band and a limit band split
 * at the policy threshold.
 */
package com.velvera.nmview.g2.views;

import com.intel.dcm.intf.wsdl.PolicyType;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.awt.AWTColor;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.dialogs.DcmPolicyMeterTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.ManagePolicyMeterTitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

/**
 * DCM power meter view
 */
public class DcmPolicyView extends ViewPart {

	public static final String ID = "com.velvera.nmview.views.DcmPolicyView";

	/**
	 * Read once in createPartControl; if one read throws, it and the images after it stay null and
	 * the charts get no background or status icon.
	 */
	private Image powerImage;
	private Image cpuImage;
	private Image memImage;
	private Image runningImage;
	private Image stopImage;

	private Action managePolicyMeterAction;
	private Action refreshAction;

	private Frame frame;
	private JPanel containerPanel;

	/**
	 * Kept as a field so refreshPolicyMeters can reset the row count and the resize listener can
	 * size the panel from it.
	 */
	private GridLayout reGridLayout;

	@Override
	public void createPartControl(Composite parent) {
		Composite top = new Composite(parent,SWT.NONE);
		top.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));

		// The first failing read skips the remaining reads, because all five share one try block.
		try {
			powerImage = ImageIO.read(IconProvider.getImageUrl("g2/power.png"));
			cpuImage = ImageIO.read(IconProvider.getImageUrl("g2/cpu.jpg"));
			memImage = ImageIO.read(IconProvider.getImageUrl("g2/memory.png"));
			runningImage = ImageIO.read(IconProvider.getImageUrl("g2/running.png"));
			stopImage = ImageIO.read(IconProvider.getImageUrl("g2/stop.png"));
		} catch (IOException e) {
			Application.logException(e);
		}

		// initChart must run before refreshPolicyMeters, which uses containerPanel and frame, and
		// makeActions must run before contributeToActionBars, which adds the actions to the bars.
		initChart(top);
		refreshPolicyMeters();
		makeActions();

		contributeToActionBars();

	}

	@Override
	public void setFocus() {

	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(managePolicyMeterAction);
		manager.add(refreshAction);
		manager.add(new Separator());

	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(managePolicyMeterAction);
		manager.add(refreshAction);
	}

	/**
	 * init and register for SWT_AWT
	 *
	 * @param parent
	 *            parent composite
	 */
	private void initChart(Composite parent) {
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host an AWT frame in this composite.
		final Composite composite = new Composite(parent, SWT.EMBEDDED);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		frame = SWT_AWT.new_Frame(composite);
		containerPanel = new JPanel();
		// With the row count later set to half the meter count rounded up, the meters lay out two
		// per row.
		containerPanel.setLayout(reGridLayout = new GridLayout(1, 2));
		JScrollPane meterScrollPanel = new JScrollPane(containerPanel);
		meterScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		meterScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		frame.add(meterScrollPanel);

		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Each grid row gets 190 pixels, so three rows ask for 570; the width is 50 pixels
				// narrower than the resized frame.
				int containerPanelHeight = 190 * reGridLayout.getRows();
				containerPanel.setPreferredSize(new Dimension(e.getComponent().getWidth() - 50, containerPanelHeight));
			}
		});
	}

	private void makeActions() {
		// The meters are rebuilt after open() returns, so changes made in the dialog appear once
		// it closes.
		managePolicyMeterAction = new Action() {
			@Override
			public void run() {
				ManagePolicyMeterTitleAreaDialog newPolicyMeterTitleAreaDialog = new ManagePolicyMeterTitleAreaDialog(
						getSite().getShell());
				newPolicyMeterTitleAreaDialog.create();
				newPolicyMeterTitleAreaDialog.open();

				refreshPolicyMeters();
			}
		};
		managePolicyMeterAction.setText(Application.MESSAGES.getString("DcmPolicyView.managePolicyMeterAction.text"));
		managePolicyMeterAction.setToolTipText(
				Application.MESSAGES.getString("DcmPolicyView.managePolicyMeterAction.toolTipText"));
		managePolicyMeterAction.setImageDescriptor(ManagedServerNavigatorView.UPDATE_IMAGEDESCIRPTOR);

		refreshAction = new Action(Application.MESSAGES.getString("DcmPolicyView.action.refresh")) {
			@Override
			public void run() {
				refreshPolicyMeters();
			}
		};
		// The id is the same localized string as the label.
		refreshAction.setId(Application.MESSAGES.getString("DcmPolicyView.action.refresh"));
		refreshAction.setImageDescriptor(ManagedServerNavigatorView.REFRESH_IMAGEDESCIRPTOR);

	}

	/**
	 * Drops every existing meter first, so each call builds the whole panel again rather than
	 * updating it.
	 */
	private void refreshPolicyMeters() {
		containerPanel.removeAll();

		DcmBufferData dcmBufferData = Application.getDcmBufferData();

		INode selectedNode = dcmBufferData.getChartSetting().getSelectedEntity();
		// With no selected node, only a repaint is scheduled, which leaves the view empty.
		if (selectedNode == null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SwingUtilities.updateComponentTreeUI(frame);
				}
			});
			return;
		}

		DcmPolicy[] policys = null;
		try {
			policys = dcmBufferData.getDcmCommander().getPolicies((int) selectedNode.getId(), false);

		} catch (InterruptedException e1) {
			Application.handleException(null, e1);
		}

		// An interrupted query leaves this null and the method returns with the panel already
		// emptied.
		if (policys == null) {
			return;
		}

		DcmQueryData dcmQueryData = dcmBufferData.getDcmLastQueryData();

		for (final DcmPolicy policy : policys) {

			// Each policy gets its own dataset and plot, so the meters never share a value.
			DefaultValueDataset dataset = new DefaultValueDataset(0);
			MeterPlot meterPlot = DcmChartUtility.createMeterPlot();
			meterPlot.setDataset(dataset);

			int value = 0;
			// The scale defaults to three times the threshold, for example a threshold of 200
			// gives 0 to 600; a threshold of zero or less gives a scale of 10.
			int maxValue = policy.getThreshold() * 3;
			if (maxValue <= 0)
				maxValue = 10;

			PolicyType policyType = policy.getPolicyType();

			// Power image, average power and watts are the defaults; only the CPU, memory, MIC and
			// inlet-temperature cases replace some of them, and every other type keeps them.
			Image backgroudImage = powerImage;

			value = dcmQueryData.getAvgPower();
			meterPlot.setUnits(DcmChartUtility.WATT_UNIT);

			if (policyType.compareTo(PolicyType.CUSTOM_PWR_LIMIT) == 0) {

			} else if (policyType.compareTo(PolicyType.CPU_PWR_LIMIT) == 0) {
				backgroudImage = cpuImage;
				value = dcmQueryData.getAvgCpuPower();
			} else if (policyType.compareTo(PolicyType.MEM_PWR_LIMIT) == 0) {
				backgroudImage = memImage;
				value = dcmQueryData.getAvgMemPower();
			} else if (policyType.compareTo(PolicyType.MIC_PWR_LIMIT) == 0) {
				value = dcmQueryData.getMicPower();

			} else if (policyType.compareTo(PolicyType.MIN_PWR) == 0) {

			} else if (policyType.compareTo(PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER) == 0) {
				// Inlet temperature is shown in the temperature unit while keeping the power image
				// and the threshold-based scale.
				value = dcmQueryData.getAvgInletTemp();
				meterPlot.setUnits(DcmChartUtility.getTemperatureUnit());
			} else if (policyType.compareTo(PolicyType.PWR_EFFICIENT) == 0) {

			} else if (policyType.compareTo(PolicyType.STATIC_PWR_LIMIT) == 0) {

			}

			// A reading above the scale stretches it to three times the reading: threshold 100
			// gives 300, and a reading of 450 then gives 1350.
			if (maxValue < value) {
				maxValue = value * 3;
			}

			dataset.setValue(value);
			meterPlot.setRange(new Range(0, maxValue));

			// Any intervals already on the plot are removed so that only the two bands below are
			// drawn.
			meterPlot.clearIntervals();

			// A negative threshold is drawn as 0, so the normal band is never reversed.
			int threshold = Math.max(0, policy.getThreshold());
			MeterInterval section = new MeterInterval(Application.MESSAGES.getString("common.normal"), new Range(0, threshold),
					Color.green, new BasicStroke(2f), AWTColor.LIGHT_GREEN_COLOR);
			meterPlot.addInterval(section);

			// The limit band runs from the threshold to the scale end with a red outline; it is
			// filled light red only while the policy is enabled, otherwise light green like the
			// normal band.
			section = new MeterInterval(Application.MESSAGES.getString("common.limit"), new Range(threshold, maxValue),
					Color.red, new BasicStroke(2f), policy.isEnable() ? AWTColor.LIGHT_RED_COLOR : AWTColor.LIGHT_GREEN_COLOR);
			meterPlot.addInterval(section);
			JFreeChart jfreechart = DcmChartUtility.createJFreeChart(String.valueOf(policy.getPolicyDescription()), meterPlot);
			jfreechart.setBackgroundImage(backgroudImage);
			jfreechart.setBackgroundImageAlpha(0.5f);
			// 0 = centered alignment
			jfreechart.setBackgroundImageAlignment(0);

			ChartPanel chartPage = new ChartPanel(jfreechart);

			containerPanel.add(chartPage);
			// A grid layout on the chart panel lets the running or stop icon sit inside the meter.
			chartPage.setLayout(new GridLayout(1, 2));

			ImageIcon icon = new ImageIcon();
			if (policy.isEnable())
				icon.setImage(runningImage);
			else
				icon.setImage(stopImage);
			JLabel label = new JLabel(icon);
			label.setVisible(true);
			chartPage.add(label);
			// Each listener captures its own policy, so a double click edits the policy of the
			// meter that was clicked.
			chartPage.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent arg0) {
					if (arg0.getClickCount() == 2) {
						// The listener runs on the AWT event thread, so the SWT dialog is opened
						// through syncExec on the SWT display.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								DcmPolicyMeterTitleAreaDialog managePolicyDialog = new DcmPolicyMeterTitleAreaDialog(
										Display.getDefault().getActiveShell());

								managePolicyDialog.create();
								managePolicyDialog.setTitle(
										Application.MESSAGES.getString("DcmPolicyComposite.dialog.updatePolicy.title"));
								// 2 = update an existing policy
								managePolicyDialog.setAction(2,
										policy.getId());

								// If the dialog reports it cannot open, nothing is shown.
								if (!managePolicyDialog.isCanOpen()) {
									return;
								}

								managePolicyDialog.open();
							}
						});
					}
				}

				@Override
				public void mouseEntered(MouseEvent arg0) {

				}

				@Override
				public void mouseExited(MouseEvent arg0) {

				}

				@Override
				public void mousePressed(MouseEvent e) {

				}

				@Override
				public void mouseReleased(MouseEvent e) {

				}
			});

		}

		// Only chart panels are direct children here, so the count equals the number of meters;
		// five meters give 2 plus 1, so 3 rows and 570 pixels of height, and none give 0 rows.
		int rows = containerPanel.getComponentCount() / 2;

		reGridLayout.setRows(containerPanel.getComponentCount() % 2 == 0 ? rows : rows + 1);

		int containerPanelHeight = 190 * reGridLayout.getRows();
		// Uses the frame width at this moment; the resize listener recomputes the size later.
		containerPanel.setPreferredSize(new Dimension(frame.getWidth() - 50, containerPanelHeight));

		// The repaint is queued on the AWT event thread, since this method is called from SWT
		// code.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SwingUtilities.updateComponentTreeUI(frame);
			}
		});

	}

	/**
	 * Only Integer arguments trigger a rebuild, and their value is not used; the node comes from
	 * the chart settings again.
	 */
	public void update(Object obj) {
		if (!(obj instanceof Integer))
			return;
		refreshPolicyMeters();
	}

}
