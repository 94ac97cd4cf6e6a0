/*
 * Lays out the main perspective around a hidden editor area. It places a standalone navigator view
 * with a title on the left, a right folder that holds only DcmServerView placeholders for any
 * secondary id, and the progress view as a fast view.
 */
package com.velvera.nmview.perspectives;

import com.velvera.nmview.views.DcmServerView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	public static final String ID = "com.velvera.nmview.perspective";

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		layout.setEditorAreaVisible(false);
		layout.setFixed(false);

		layout.addStandaloneView(ManagedServerNavigatorView.ID, true, IPageLayout.LEFT, 0.15f, editorArea);
		layout.createFolder("NMView", IPageLayout.RIGHT, 0.85f, editorArea).addPlaceholder(DcmServerView.ID + ":*");
		layout.addFastView("org.eclipse.ui.views.ProgressView");
	}
}
