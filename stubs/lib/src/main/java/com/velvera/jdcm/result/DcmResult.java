/* Stand-in for the missing com.velvera.jdcm library: the notification a DcmView sends its observers (written from the callers). */
package com.velvera.jdcm.result;

import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jmvc.Result;

/**
 * type says what happened (the commander's runTask(type) numbers; 0 trending started, 1 trending stopped,
 * 9/10 data collection suspended/resumed, 72 collection state set); an observer sets canceled when its work for
 * this notification failed.
 */
public class DcmResult extends Result {
	public boolean canceled;
	public int type;
	public INode selectedEntity;

	public DcmResult(int type, INode selectedEntity) {
		this.type = type;
		this.selectedEntity = selectedEntity;
	}
}
