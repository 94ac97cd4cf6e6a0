/*
 * Sets the application's shell image after the JFace shell setup. Subclasses that override
 * configureShell call super first, so they keep the image and then add their own title.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.nmview.Application;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the generation 2 title-area dialogs. Subclasses build their own area and buttons; the
 * base only gives every such dialog the application's shell image.
 */
public class G2TitleAreaDialog extends TitleAreaDialog {

	public G2TitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(Application.SHELL_IMAGE);
	}

}
