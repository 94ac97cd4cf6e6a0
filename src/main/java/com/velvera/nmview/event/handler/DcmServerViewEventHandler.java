/*
 * Forwards every Observer update, with its observable and argument unchanged, to the given
 * DcmServerView's eventHandler.
 */
package com.velvera.nmview.event.handler;

import com.velvera.nmview.views.DcmServerView;

import java.util.Observable;
import java.util.Observer;

public class DcmServerViewEventHandler implements Observer {
	private DcmServerView dcmServerView;

	public DcmServerViewEventHandler(DcmServerView dcmServerView) {
		super();
		this.dcmServerView = dcmServerView;
	}

	@Override
	public void update(Observable o, Object arg) {
		dcmServerView.eventHandler(o, arg);
	}
}
