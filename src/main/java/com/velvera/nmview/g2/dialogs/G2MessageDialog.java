/*
 * Gives the application's message dialogs the shell image and button labels from the application
 * messages by subclassing the JFace MessageDialog. The public static open methods mirror the JFace
 * ones kind by kind. All of them go through one private open, which picks the labels for the kind,
 * shows the dialog modally and compares the pressed index with 0.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog of the generation 2 console: the usual JFace kinds, with the application's shell
 * image and button labels taken from the application messages, so they follow the chosen
 * language.
 */
public class G2MessageDialog extends MessageDialog {

	public G2MessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
				dialogButtonLabels, defaultIndex);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(Application.SHELL_IMAGE);
	}

	/**
	 * Opens a dialog of the given MessageDialog kind and blocks until it closes. Returns true when
	 * the first button (OK or Yes) was pressed.
	 */
	private static boolean open(int kind, Shell parent, String title, String message) {
		String[] labels;

		// QUESTION gets Yes and No, and CONFIRM gets OK and Cancel. ERROR, INFORMATION and WARNING
		// fall to the default and get OK only.
		switch (kind) {
		case QUESTION:
			labels = new String[] { Application.MESSAGES.getString("common.yes"),
					Application.MESSAGES.getString("common.no") };
			break;
		case CONFIRM:
			labels = new String[] { Application.MESSAGES.getString("common.ok"),
					Application.MESSAGES.getString("common.cancel") };
			break;
		default:
			labels = new String[] { Application.MESSAGES.getString("common.ok") };
			break;
		}

		// Button 0 is the default. Closing the window without pressing a button gives a code other
		// than 0, which counts as false.
		return new G2MessageDialog(parent, title, null, message, kind, labels, 0).open() == 0;
	}

	public static boolean openConfirm(Shell parent, String title, String message) {
		return open(CONFIRM, parent, title, message);
	}

	/**
	 * The result is dropped, since the dialog has only one button.
	 */
	public static void openError(Shell parent, String title, String message) {
		open(ERROR, parent, title, message);
	}

	public static void openInformation(Shell parent, String title, String message) {
		open(INFORMATION, parent, title, message);
	}

	public static boolean openQuestion(Shell parent, String title, String message) {
		return open(QUESTION, parent, title, message);
	}

	public static void openWarning(Shell parent, String title, String message) {
		open(WARNING, parent, title, message);
	}

}
