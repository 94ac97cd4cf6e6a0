/* Stand-in for the missing com.velvera.jdcm web domain bean TimerStatus: whether one of the REST service's timers runs. */
package com.velvera.jdcm.web.domain;

public class TimerStatus {
	private boolean status;

	public TimerStatus(boolean status) {
		this.status = status;
	}

	public boolean isStatus() {
		return status;
	}
}
