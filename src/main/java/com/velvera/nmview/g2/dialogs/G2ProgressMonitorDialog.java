/*
 * Gives the JFace progress dialog the application's progress title and shell image after the usual
 * shell setup. Work runs through it exactly as through ProgressMonitorDialog.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog of the generation 2 console: the JFace progress dialog titled and iconed as the
 * application's own.
 */
public class G2ProgressMonitorDialog extends ProgressMonitorDialog {

	public G2ProgressMonitorDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Application.MESSAGES.getString("common.progress"));
		shell.setImage(Application.SHELL_IMAGE);
	}

}
