/* Stand-in for the missing com.velvera.jhierarchy library: where a NodeManager keeps its nodes (written from the callers). */
package com.velvera.jhierarchy.savers;

import com.velvera.jhierarchy.nodes.INode;

import java.io.IOException;
import java.util.List;

/**
 * Persistence of the nodes of a NodeManager, links (getParent/getChildren id lists) included.
 */
public interface ISaver {

	/** Returns the stored nodes; an empty list when nothing is stored yet. */
	List<INode> load() throws IOException;

	/** Replaces what is stored with the given nodes. */
	void save(List<INode> nodes) throws IOException;
}
