package com.velvera.nmview.dcm;

/**
 * Implemented by views whose layout can be rearranged; refreshLayout runs when that begins.
 */
public interface DcmComponent {
	
	// On start to change DcmComponent layout.
	public void refreshLayout();
	
}
