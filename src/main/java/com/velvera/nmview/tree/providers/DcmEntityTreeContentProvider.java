/*
 * Supplies a JFace tree viewer from a node hierarchy. For the input and for each expanded node, it
 * builds the child array by asking the NodeManager for the children of that node's id. The expand
 * arrow, by contrast, is decided from the node's own list of child ids. Anything that is not an
 * INode has no children, and no parent is ever reported.
 */
package com.velvera.nmview.tree.providers;

import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The Class DcmEntityTreeContentProvider.
 */
public class DcmEntityTreeContentProvider implements ITreeContentProvider {

	private NodeManager nodeManager;

	private Object[] empty = new Object[] {};

	/**
	 * Instantiates a new dcm entity tree content provider.
	 * @param nodeManager the NodeManager
	 */
	public DcmEntityTreeContentProvider(NodeManager nodeManager) {
		super();
		this.nodeManager = nodeManager;
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {

		if (parentElement instanceof INode) {

			INode node = (INode) parentElement;

			List<INode> children = nodeManager.getChildren(node.getId());
			if (children == null) {
				// A null list from the manager is shown as an empty branch, using the shared empty
				// array instead of returning null.
				return empty;
			}

			return children.toArray();
		}

		return empty;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {

		return null;
	}

	@Override
	public boolean hasChildren(Object element) {

		if (element instanceof INode) {

			INode node = (INode) element;

			List<Long> children = node.getChildren();
			if (children == null) {
				return false;
			}

			return children.size() > 0;
		}

		return false;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
