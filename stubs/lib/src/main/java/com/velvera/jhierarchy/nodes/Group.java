/* Stand-in for the missing com.velvera.jhierarchy library: a group node that holds other nodes (written from the callers). */
package com.velvera.jhierarchy.nodes;

/**
 * A generic group of the hierarchy.
 */
public class Group extends AbstractNode {

	public Group() {
	}

	public Group(String name) {
		setName(name);
	}
}
