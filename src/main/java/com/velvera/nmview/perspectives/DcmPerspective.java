/*
 * Builds the initial DCM workbench layout around the editor area. A tree view sits on the left, a
 * tabbed chart folder on the right, a query data view below the chart view, and a policy and event
 * folder beside the query view. Placeholders let further chart views and IPMI views open as tabs
 * in the chart folder. Every view placed here is then marked not closeable.
 */
package com.velvera.nmview.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective layout about DCMI feature.
 * 
 * 
 */
public class DcmPerspective implements IPerspectiveFactory {

	public static final String ID = "com.velvera.spm.dcmPerspective";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui
	 * .IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// the editor area is hidden; views are placed relative to it
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		// Unfixed layout lets the user move, resize and close the views that are not locked below.
		layout.setFixed(false);

		// DcmTreeView
		layout.addView("com.velvera.nmview.views.DcmTreeView",
				IPageLayout.LEFT, 0.15f, editorArea);

		// DcmChartView
		IFolderLayout chartsFolder = layout.createFolder("DcmCharts",
				IPageLayout.RIGHT, 0.85f, editorArea);
		chartsFolder.addView("com.velvera.nmview.views.DcmChartView");
		chartsFolder.addView("com.velvera.nmview.views.DcmMultiChartView");
		chartsFolder
				.addView("com.velvera.nmview.views.DcmEnergyConsumedView");
		chartsFolder.addView("com.velvera.nmview.views.DcmReportsView");
		
		// placeholders for further chart views and IPMIView
		chartsFolder.addPlaceholder("com.velvera.nmview.views.DcmChartView:*");
		// The ':*' suffix matches any secondary id, so each extra instance of these views opens as
		// a tab in this folder.
		chartsFolder.addPlaceholder("com.velvera.nmview.IPMIView:*");

		// DcmQueryDataView
		layout.addView("com.velvera.nmview.views.DcmQueryDataView",
				IPageLayout.BOTTOM, 0.75f, "com.velvera.nmview.views.DcmChartView");

		// Others
		IFolderLayout policyFolder = layout.createFolder("DcmPolicy",
				IPageLayout.RIGHT, 0.5f, "com.velvera.nmview.views.DcmQueryDataView");
		// This folder is placed relative to DcmQueryDataView, so that view must be added before
		// the folder is created.
		policyFolder.addView("com.velvera.nmview.views.DcmPolicyView");
		policyFolder.addView("com.velvera.nmview.views.DcmEventView");

		// All eight views added above are locked open, and a view added later needs its own
		// setCloseable call to match.
		layout.getViewLayout("com.velvera.nmview.views.DcmTreeView")
				.setCloseable(false);
		layout.getViewLayout("com.velvera.nmview.views.DcmChartView")
				.setCloseable(false);
		layout.getViewLayout("com.velvera.nmview.views.DcmMultiChartView")
				.setCloseable(false);
		layout.getViewLayout("com.velvera.nmview.views.DcmQueryDataView")
				.setCloseable(false);
		layout.getViewLayout("com.velvera.nmview.views.DcmPolicyView")
				.setCloseable(false);
		layout.getViewLayout("com.velvera.nmview.views.DcmEventView")
				.setCloseable(false);
		layout.getViewLayout("com.velvera.nmview.views.DcmEnergyConsumedView")
				.setCloseable(false);
		layout.getViewLayout("com.velvera.nmview.views.DcmReportsView")
				.setCloseable(false);
	}
}
