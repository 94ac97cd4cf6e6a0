/* Stand-in for the missing com.velvera.jdcm library: the hooks a DcmCommander calls around each request to the DCM server (written from the callers). */
package com.velvera.jdcm.commander;

import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Control;

import com.velvera.jdcm.views.DcmView;
import com.velvera.jmvc.Result;

/**
 * preWaitDcm before a request starts, waitDcm while it runs (called repeatedly until the request is done; false
 * means the user gave up, the commander then cancels the request and throws InterruptedException), postWaitDcm
 * when it has ended.
 */
public interface GuiWaitDcm {

	Control getControl();

	void setControl(Control control);

	IProgressMonitor getProgress();

	void setProgress(IProgressMonitor progress);

	void preWaitDcm();

	boolean waitDcm(DcmView dcmView, Future<Result> future);

	void postWaitDcm();
}
