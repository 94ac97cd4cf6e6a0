package com.velvera.nmview.composites.components;

import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.Property;
import com.velvera.jdcm.factories.DcmEntityFactory;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.composites.DcmComponentComposite;
import com.velvera.nmview.jfreechart.DcmChartUtility;

import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Summary component: a rotating 3D pie of the DCM nodes by power status, counted from the
 * entities the SPM web service reports. It is filled when the web service is set and again on
 * each notification.
 */
public class DcmPieChartComponent extends DcmComponentComposite {

	private final DefaultPieDataset dataset = new DefaultPieDataset();

	public DcmPieChartComponent(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite c = new Composite(sc, 0);
		c.setLayout(new GridLayout());

		JFreeChart chart = DcmChartUtility.createPieChart3D(Application.MESSAGES.getString("common.nodes"), dataset);

		final ChartComposite chartComposite = new ChartComposite(c, SWT.NONE, chart, true);
		chartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chartComposite.pack();

		sc.setContent(c);
		sc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	/**
	 * Counts the nodes per power status; a node without one counts as unknown.
	 */
	private void countNodes() {
		if (spmWeb == null) {
			return;
		}

		Map<String, Integer> counts = new TreeMap<String, Integer>();

		for (EntityDetailedInfo entityDetailedInfo : spmWeb.getDcmEntitiesWithDetails()) {
			INode entity = DcmEntityFactory.createEntity(entityDetailedInfo.getEntityId(),
					entityDetailedInfo.getEntityProperty().toArray(new Property[0]));
			if (entity instanceof DcmNode) {
				String status = ((DcmNode) entity).getNodeStatus();
				if (status == null || status.isEmpty()) {
					status = Application.MESSAGES.getString("common.unknown");
				}
				Integer count = counts.get(status);
				counts.put(status, count == null ? 1 : count + 1);
			}
		}

		dataset.clear();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			dataset.setValue(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void setSpmWeb(SpmWeb spmWeb) {
		super.setSpmWeb(spmWeb);
		countNodes();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Told on the summary's timer thread; the chart is redrawn on the display's.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					countNodes();
				}
			}
		});
	}

}
