/*
 * Supplies workbench adapters that let a JFace tree show the server hierarchy kept in a
 * NodeManager, leaving out servers of type 2. getAdapter returns one of two shared adapter
 * instances: one for hierarchy groups, one for servers. The tree's content provider asks the group
 * adapter for children, which it fetches from the NodeManager by group id and then filters. The
 * server adapter marks the entry whose IP matches the current commander's server. The factory only
 * takes effect once it is registered with the platform adapter manager for Group and Server.
 */
package com.velvera.nmview.views.adapter;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.icon.providers.IconProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ChangeDcmServerCompositeAdapterFactory implements IAdapterFactory
{
	/**
	 * Loaded once at class initialisation; the group icon path comes from the UI resource bundle,
	 * while the server icon uses a fixed path.
	 */
	public static final ImageDescriptor GROUP_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor(Application.UI.getString("ManagedServerNavigatorViewAdapterFactory.icon.group"));
	public static final ImageDescriptor DCM_SERVER_IMAGEDESCIRPTOR = IconProvider.getImageDescriptor("g2/repository.gif");

	private NodeManager nodeManager;
	private Object[] empty = new Object[0];
	/**
	 * One instance serves every group, so it keeps no per-node state and reads everything from the
	 * node passed in.
	 */
	private IWorkbenchAdapter groupAdapter = new IWorkbenchAdapter() {
		@Override
		public Object[] getChildren(Object o) {
			// Children are looked up afresh on each call; a null result is shown as no children.
			List<INode> children = nodeManager.getChildren(((com.velvera.jhierarchy.nodes.Group) o).getId());
			if (children == null) return empty;
			List<INode> dcmChildren = new ArrayList<INode>();
			for(INode child : children)
			{
				// leave out IPMI nodes (server type 2)
				if(child instanceof Server && ((Server) child).getType() == 2) continue;
				// Non-server nodes and servers of any other type pass through, so children [Group,
				// Server type 2, Server type 1] become [Group, Server type 1].
				dcmChildren.add(child);
			}
			return dcmChildren.toArray();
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
			// The parent is a list of ids, and only the first one is resolved.
			List<Long> parent = ((com.velvera.jhierarchy.nodes.Group) o).getParent();
			if (parent == null) return empty;
			return nodeManager.getNode(parent.get(0));
		}
	};
	/**
	 * Servers are always leaves in this tree.
	 */
	private IWorkbenchAdapter dcmServerAdapter = new IWorkbenchAdapter() {
		@Override
		public Object[] getChildren(Object o) {
			return empty;
		}

		@Override
		public ImageDescriptor getImageDescriptor(Object object) {
			return DCM_SERVER_IMAGEDESCIRPTOR;
		}

		@Override
		public String getLabel(Object obj) {
			// With no commander, every server shows its plain name.
			DcmCommander dcmCommander = Application.getDcmBufferData().getDcmCommander();
			if (dcmCommander != null) {
				String ip = dcmCommander.getDcmView().getServer().getIp();
				// Matching is by IP, so any entry sharing the current server's IP gets the "> "
				// prefix.
				if (ip.equals(((Server) obj).getIp())) {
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
	
	public ChangeDcmServerCompositeAdapterFactory(NodeManager nodeManager)
	{
		this.nodeManager = nodeManager;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		// Only IWorkbenchAdapter requests for groups or servers are answered; everything else gets
		// null, leaving other factories free to handle it.
		if(adapterType == IWorkbenchAdapter.class && adaptableObject instanceof com.velvera.jhierarchy.nodes.Group) return groupAdapter;
		if(adapterType == IWorkbenchAdapter.class && adaptableObject instanceof Server) return dcmServerAdapter;

		return null;
	}

	@Override
	public Class[] getAdapterList()
	{
		// Declares the one adapter type that getAdapter can return.
		return new Class[]{IWorkbenchAdapter.class};
	}
}
