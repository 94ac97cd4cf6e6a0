/*
 * Provides the GUI hooks around a pending DCM request: before and after the wait it swaps the
 * control's cursor to the application wait cursor and back, but only when no progress monitor was
 * supplied. The control and monitor are fields set through setControl and setProgress, so these
 * setters must run before the hooks for them to take effect. waitDcm reports whether the request
 * may go on: it cancels the future and returns false when a cancel is seen, and otherwise returns
 * true.
 */
package com.velvera.nmview.commander;

import com.velvera.jdcm.commander.GuiWaitDcm;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jmvc.Result;
import com.velvera.nmview.Application;

import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Control;

public class NMViewWaitDcm implements GuiWaitDcm
{
    /**
     * Null means no monitor was supplied, and the cursor hooks then act on the control instead.
     */
    private IProgressMonitor progress = null;
    private Control control = null;

    @Override
    public Control getControl()
    {
        return control;
    }

    @Override
    public IProgressMonitor getProgress()
    {
        return progress;
    }

    @Override
    public void postWaitDcm()
    {
        // The cursor change is skipped when a monitor is present or the control is missing or
        // disposed; syncExec runs the change on the display's UI thread and blocks until it
        // finishes.
        if (getProgress() == null && control != null && !control.isDisposed())
        {
            control.getDisplay().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again inside the runnable because the control can be disposed
                    // between the outer check and the UI-thread run.
                    if (control != null && !control.isDisposed())
                    {
                        // A null cursor restores the control's default cursor.
                        control.setCursor(null);
                    }
                }
            });
        }
    }

    @Override
    public void preWaitDcm()
    {
        if (getProgress() == null && control != null && !control.isDisposed())
        {
            control.getDisplay().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (control != null && !control.isDisposed())
                    {
                        control.setCursor(Application.WAIT_CURSOR);
                    }
                }
            });
        }
    }

    @Override
    public void setControl(Control control)
    {
        this.control = control;
    }

    @Override
    public void setProgress(IProgressMonitor progress)
    {
        this.progress = progress;
    }

    @Override
    public boolean waitDcm(
            final DcmView dcmView,
            final Future<Result> future)
    {
        Job waitDcmJob = null;

        if (progress == null && waitDcmJob == null)
        {
            // With no monitor, a Job is built whose name is the localized prefix followed by the
            // server name.
            waitDcmJob = new Job(
                    Application.MESSAGES
                            .getString("Application.waitDcmJob.name") //$NON-NLS-1$
                            + dcmView.getServer().getName())
            {
                @Override
                protected IStatus run(IProgressMonitor progress)
                {
                    progress
                            .beginTask(
                                    Application.MESSAGES
                                            .getString("Application.waitDcmJob.beginTask"), //$NON-NLS-1$
                                    IProgressMonitor.UNKNOWN);

                    // Polls the future with no pause until it finishes (OK_STATUS) or the job's
                    // own monitor is canceled (CANCEL_STATUS); UNKNOWN makes the task
                    // indeterminate.
                    do
                    {
                        if (future.isDone())
                        {
                            progress.done();
                            return Status.OK_STATUS;
                        }
                    } while (!progress.isCanceled());

                    return Status.CANCEL_STATUS;
                }
            };
        }

        // A job that ended with the cancel status cancels the request, interrupting it if it is
        // running, and reports false.
        if (waitDcmJob != null
                && waitDcmJob.getResult() != null
                && waitDcmJob.getResult() == Status.CANCEL_STATUS)
        {
            future.cancel(true);

            return false;
        }

        // A canceled caller monitor also cancels the future with interruption; true comes back
        // only when neither cancel path applies.
        if (progress != null && progress.isCanceled())
        {
            future.cancel(true);

            if (progress == null && control != null && !control.isDisposed())
            {
                control.getDisplay().syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (control != null && !control.isDisposed())
                        {
                            control.setCursor(null);
                        }
                    }
                });
            }

            return false;
        }

        return true;
    }
}
