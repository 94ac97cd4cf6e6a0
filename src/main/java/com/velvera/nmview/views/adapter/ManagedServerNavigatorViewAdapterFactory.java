/*
 * Supplies workbench adapters that let a JFace tree show every node of the server hierarchy held
 * in a NodeManager. getAdapter hands out one shared adapter for hierarchy groups and another for
 * servers. The content provider gets a group's children straight from the NodeManager by group id,
 * with no filtering. The server adapter picks an IPMI or DCM icon based on the server type and
 * prefixes "> " to the entry whose name matches the current commander's server. The factory must
 * be registered with the platform adapter manager for Group and Server before a viewer can use it.
 */
package com.velvera.nmview.views.adapter;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.icon.providers.IconProvider;

import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ManagedServerNavigatorViewAdapterFactory implements IAdapterFactory {
	/**
	 * All three icon paths are read once, from the UI resource bundle, when the class is
	 * initialised.
	 */
	public static final ImageDescriptor GROUP_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI.getString("ManagedServerNavigatorViewAdapterFactory.icon.group"));
	public static final ImageDescriptor DCM_SERVER_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI.getString("ManagedServerNavigatorViewAdapterFactory.icon.dcmServer"));
	public static final ImageDescriptor IPMI_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI.getString("ManagedServerNavigatorViewAdapterFactory.icon.ipmi"));

	private NodeManager nodeManager;
	private Object[] empty = new Object[0];
	private IWorkbenchAdapter groupAdapter = new IWorkbenchAdapter() {
		@Override
		public Object[] getChildren(Object o) {
			// Children are fetched from the manager on every call; a null list becomes the shared
			// empty array.
			List<INode> children = nodeManager.getChildren(((com.velvera.jhierarchy.nodes.Group) o).getId());
			if (children == null) return empty;
			return children.toArray();
		}

		@Override
		public ImageDescriptor getImageDescriptor(Object object) {
			return GROUP_IMAGEDESCIRPTOR;
		}

		@Override
		public String getLabel(Object o) {
			return ((com.velvera.jhierarchy.nodes.Group) o).getName();
		}

		@Override
		public Object getParent(Object o) {
			// Only the first id in the parent list is used to resolve the parent node.
			List<Long> parent = ((com.velvera.jhierarchy.nodes.Group) o).getParent();
			if (parent == null) return empty;
			return nodeManager.getNode(parent.get(0));
		}
	};
	/**
	 * One instance serves all servers and treats them as leaves.
	 */
	private IWorkbenchAdapter dcmServerAdapter = new IWorkbenchAdapter() {
		@Override
		public Object[] getChildren(Object o) {
			return empty;
		}

		@Override
		public ImageDescriptor getImageDescriptor(Object object) {
			// server type 2 is an IPMI node
			if (((Server) object).getType() == 2) {
				return IPMI_IMAGEDESCIRPTOR;
			}
			// Servers of every type other than 2 share the DCM icon.
			return DCM_SERVER_IMAGEDESCIRPTOR;
		}

		@Override
		public String getLabel(Object obj) {
			DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();
			if (dcmCommander != null) {
				String name = dcmCommander.getDcmView().getServer().getName();
				// The match is by name, so two servers with the same name would both be marked as
				// current.
				if (name.equals(((Server) obj).getName())) {
					return "> " + ((Server) obj).getName();
				}
			}
			return ((Server) obj).getName();
		}

		@Override
		public Object getParent(Object o) {
			List<Long> parent = ((Server) o).getParent();
			if (parent == null) return empty;
			return nodeManager.getNode(parent.get(0));
		}
	};

	public ManagedServerNavigatorViewAdapterFactory(NodeManager nodeManager) {
		this.nodeManager = nodeManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Requests for any other adapter type, or for other node classes, get null.
		if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof com.velvera.jhierarchy.nodes.Group) return groupAdapter;
		if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof Server) return dcmServerAdapter;

		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}
}
