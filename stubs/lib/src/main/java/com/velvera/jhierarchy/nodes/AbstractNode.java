/* Stand-in for the missing com.velvera.jhierarchy library: the common fields of a tree node (written from the callers). */
package com.velvera.jhierarchy.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the nodes: id, name, type and the parent and child id lists.
 */
public abstract class AbstractNode implements INode {

	private long id;
	private String name;
	private int type;
	private List<Long> children;
	private List<Long> parent;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Long> getChildren() {
		return children;
	}

	public void setChildren(List<Long> children) {
		this.children = children;
	}

	public List<Long> getParent() {
		return parent;
	}

	public void setParent(List<Long> parent) {
		this.parent = parent;
	}

	/**
	 * Copies id, name, type and (as new lists) the links. Subclasses copy their own fields and
	 * call this.
	 */
	public void copy(INode node) {
		if (node == null || node == this) {
			return;
		}
		id = node.getId();
		name = node.getName();
		type = node.getType();
		children = node.getChildren() == null ? null : new ArrayList<Long>(node.getChildren());
		parent = node.getParent() == null ? null : new ArrayList<Long>(node.getParent());
	}

	@Override
	public String toString() {
		return name;
	}
}
