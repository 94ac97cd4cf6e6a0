/*
 * Receives tree expand and collapse events from a viewer and ignores both, so adding it changes no
 * behaviour.
 */
package com.velvera.nmview.views.listeners;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

public class ManagedServerNavigatorViewListener implements ITreeViewerListener
{
	@Override
	public void treeCollapsed(TreeExpansionEvent event)
	{
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event)
	{
	}
}
