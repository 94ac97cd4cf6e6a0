/* Stand-in for the missing com.velvera.jhierarchy library: an id-keyed tree of nodes, optionally saved (written from the callers). */
package com.velvera.jhierarchy.managers;

import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jhierarchy.savers.ISaver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps nodes by id and the links between them (each node's parent and child id lists). With a
 * saver, the nodes are loaded at construction and saved after every change.
 */
public class NodeManager {

	private final Map<Long, INode> nodes = new LinkedHashMap<Long, INode>();
	private final ISaver saver;

	/** An in-memory tree. */
	public NodeManager() {
		this.saver = null;
	}

	/** A tree loaded from and saved to the given saver. */
	public NodeManager(ISaver saver) {
		this.saver = saver;
		if (saver != null) {
			try {
				List<INode> loaded = saver.load();
				if (loaded != null) {
					for (INode node : loaded) {
						put(node);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized INode getNode(long id) {
		return nodes.get(id);
	}

	/** The child nodes of the node with this id, in order; empty when there are none. */
	public synchronized List<INode> getChildren(long id) {
		List<INode> result = new ArrayList<INode>();
		INode node = nodes.get(id);
		if (node == null || node.getChildren() == null) {
			return result;
		}
		for (Long childId : node.getChildren()) {
			INode child = nodes.get(childId);
			if (child != null) {
				result.add(child);
			}
		}
		return result;
	}

	/** All nodes, in the order they were added. */
	public synchronized List<INode> getNodes() {
		return new ArrayList<INode>(nodes.values());
	}

	/** An id one above the largest id held. */
	public synchronized long getNewId() {
		long max = 0;
		for (Long id : nodes.keySet()) {
			max = Math.max(max, id);
		}
		return max + 1;
	}

	/**
	 * Adds (or replaces) a node. The node is linked to the parents named in its parent list and
	 * to the held nodes that name it as their parent.
	 */
	public synchronized void addNode(INode node) {
		put(node);
		save();
	}

	/** Adds a node under the given parent. */
	public synchronized void addNode(INode node, long parentId) {
		addId(node, false, parentId);
		put(node);
		save();
	}

	/**
	 * Updates the held node with the same id in place (so every holder of it sees the new
	 * values); keeps its links when the given node has none. Adds the node when none is held.
	 */
	public synchronized void updateNode(INode node) {
		INode old = nodes.get(node.getId());
		if (old == null) {
			put(node);
		} else if (old != node) {
			List<Long> parent = old.getParent();
			List<Long> children = old.getChildren();
			old.copy(node);
			if (node.getParent() == null) {
				old.setParent(parent);
			}
			if (node.getChildren() == null) {
				old.setChildren(children);
			}
			link(old);
		}
		save();
	}

	/** Links an existing child under an existing parent. */
	public synchronized void associate(long parentId, long childId) {
		INode parent = nodes.get(parentId);
		INode child = nodes.get(childId);
		if (parent == null || child == null) {
			return;
		}
		addId(parent, true, childId);
		addId(child, false, parentId);
		save();
	}

	/**
	 * Removes the node and its links. Children left without any parent are removed with it.
	 */
	public synchronized void removeNode(long id) {
		remove(id);
		save();
	}

	/** Writes the nodes to the saver, if there is one (the caller holds the lock). */
	private void save() {
		if (saver == null) {
			return;
		}
		try {
			saver.save(new ArrayList<INode>(nodes.values()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void put(INode node) {
		nodes.put(node.getId(), node);
		link(node);
	}

	private void link(INode node) {
		long id = node.getId();
		if (node.getParent() != null) {
			for (Long parentId : node.getParent()) {
				INode parent = nodes.get(parentId);
				if (parent != null) {
					addId(parent, true, id);
				}
			}
		}
		for (INode other : nodes.values()) {
			if (other != node && other.getParent() != null && other.getParent().contains(id)) {
				addId(node, true, other.getId());
			}
		}
	}

	private void remove(long id) {
		INode node = nodes.remove(id);
		if (node == null) {
			return;
		}
		if (node.getParent() != null) {
			for (Long parentId : node.getParent()) {
				removeId(nodes.get(parentId), true, id);
			}
		}
		if (node.getChildren() != null) {
			for (Long childId : new ArrayList<Long>(node.getChildren())) {
				INode child = nodes.get(childId);
				if (child != null) {
					removeId(child, false, id);
					if (child.getParent() == null) {
						remove(childId);
					}
				}
			}
		}
	}

	private static void addId(INode node, boolean child, long id) {
		List<Long> list = child ? node.getChildren() : node.getParent();
		if (list == null) {
			list = new ArrayList<Long>();
			if (child) {
				node.setChildren(list);
			} else {
				node.setParent(list);
			}
		}
		if (!list.contains(id)) {
			list.add(id);
		}
	}

	/** Removes the id; a parent list left empty becomes null (no parent). */
	private static void removeId(INode node, boolean child, long id) {
		if (node == null) {
			return;
		}
		List<Long> list = child ? node.getChildren() : node.getParent();
		if (list == null) {
			return;
		}
		list.remove(Long.valueOf(id));
		if (!child && list.isEmpty()) {
			node.setParent(null);
		}
	}
}
