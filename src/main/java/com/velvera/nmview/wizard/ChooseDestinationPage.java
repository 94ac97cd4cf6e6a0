/*
 * Lets the user name an output directory, either by typing it or by choosing it in a directory
 * dialog. The page counts as complete only while the text names an existing directory, and the
 * check runs again after each key release and each time the browse dialog closes.
 * getDestinationFolder returns the raw text for the wizard to use.
 */
package com.velvera.nmview.wizard;

import com.velvera.nmview.Application;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ChooseDestinationPage extends WizardPage {

	private Text destinationText;

	/**
	 * Create the wizard page.
	 */
	protected ChooseDestinationPage() {
		super(Application.MESSAGES.getString("ChooseDestinationPage.title"));
		setTitle(Application.MESSAGES.getString("ChooseDestinationPage.title"));
		setDescription(Application.MESSAGES.getString("ChooseDestinationPage.description"));
	}

	/**
	 * Examples: empty text gives incomplete; a path to a regular file gives incomplete; an
	 * existing directory such as the home directory gives complete.
	 */
	private void checkPageComplete() {
		if (destinationText.getText().isEmpty() || !new File(destinationText.getText()).isDirectory()) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		Group destinationGroup = new Group(container, SWT.NONE);
		destinationGroup.setText(Application.MESSAGES.getString("ChooseDestinationPage.destinationGroup.text"));
		destinationGroup.setLayout(new GridLayout(2, false));
		destinationGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		destinationText = new Text(destinationGroup, 80);
		destinationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Starts at the user's home directory; no check is run here, so until the first key
		// release or browse the page keeps WizardPage's default of complete.
		destinationText.setText(System.getProperty("user.home"));
		// The text is checked again after every key release, so the page state follows typing.
		destinationText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				checkPageComplete();
			}
		});

		Button browserButton = new Button(destinationGroup, SWT.NONE);
		browserButton.setText(Application.MESSAGES.getString("ChooseDestinationPage.browserButton.text"));
		browserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String dir = directoryDialog.open();
				// If the dialog is cancelled it returns null and the current text is kept, though
				// the check still runs.
				if (dir != null) {
					destinationText.setText(dir);
				}
				checkPageComplete();
			}
		});
		setControl(container);
	}

	/**
	 * Returns the text exactly as entered; it names an existing directory only while the page is
	 * complete.
	 */
	public String getDestinationFolder() {
		return destinationText.getText();
	}

}
