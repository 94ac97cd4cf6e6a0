/* Stand-in for the missing com.velvera.jhierarchy library: one element of an id-keyed tree (written from the callers). */
package com.velvera.jhierarchy.nodes;

import java.util.List;

/**
 * An element of a hierarchy kept by a NodeManager. Parent and child links are id lists; a list
 * is null while the node has no such link. NodeManager sets the lists through the setters.
 */
public interface INode {

	long getId();

	void setId(long id);

	String getName();

	void setName(String name);

	/** The kind of node; for DCM entities an index into EntityType.values(). */
	int getType();

	/** Ids of the child nodes, or null. */
	List<Long> getChildren();

	void setChildren(List<Long> children);

	/** Ids of the parent nodes, or null. */
	List<Long> getParent();

	void setParent(List<Long> parent);

	/** Copies the values of the given node into this one. */
	void copy(INode node);
}
