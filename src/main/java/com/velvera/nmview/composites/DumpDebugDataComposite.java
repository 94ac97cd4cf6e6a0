/*
 * Collects debug data in four tabs: system properties with JVM memory figures, the platform log,
 * the application log, and an editable box for the steps that reproduce a problem. The constructor
 * reads everything once, creating either log file empty if it is missing, so the tabs show a
 * snapshot taken when the view opens. save asks for a directory and writes each tab to a fixed
 * file name there, asking before it overwrites an existing file. It then shows a message listing
 * the four names and the directory.
 */
package com.velvera.nmview.composites;

import com.velvera.nmview.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class DumpDebugDataComposite extends Composite {
	/**
	 * Read-only; its text is what save writes to system.properties.
	 */
	private StyledText systemPropertiesText;
	private StyledText platformLogText;
	private StyledText applicationLogText;
	/**
	 * The only editable tab; save writes whatever the user typed to reproducingSteps.txt.
	 */
	private StyledText reproducingStepsText;

	/**
	 * Create the composite.
	 */
	public DumpDebugDataComposite(Composite parent, int style) throws IOException {
		super(parent, style);
		setLayout(new FillLayout());

		CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT);
		tabFolder.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// The selected tab gets a vertical gradient that changes between the two colours at 75
		// percent of its height.
		tabFolder.setSelectionBackground(new Color[]{ new Color(Display.getDefault(),220,231,251), new Color(Display.getDefault(),153,186,243)},new int[] {75},true);
		{
			CTabItem systemPropertiesTabItem = new CTabItem(tabFolder, SWT.NONE);
			systemPropertiesTabItem.setText(Application.MESSAGES.getString("DumpDebugDataComposite.SystemPropertiesTabItem.text"));

			{
				Composite systemPropertiesComposite = new Composite(tabFolder, SWT.NONE);
				{
					GridLayout gridLayout = new GridLayout();
					systemPropertiesComposite.setLayout(gridLayout);
				}
				systemPropertiesTabItem.setControl(systemPropertiesComposite);

				{
					systemPropertiesText = new StyledText(systemPropertiesComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
					{
						GridData gd_systemPropertiesText = new GridData(SWT.FILL, SWT.FILL, true, true);
						systemPropertiesText.setLayoutData(gd_systemPropertiesText);
					}
					systemPropertiesText.setEditable(false);

					// Prints one key=value per line.
					Properties properties = System.getProperties();
					Iterator<Object> propertyIterator = properties.keySet().iterator();
					while (propertyIterator.hasNext()) {
						String property = (String)propertyIterator.next();
						// Carriage returns and line feeds are replaced by spaces so each value
						// stays on one line; on Windows, line.separator "\r\n" becomes a single
						// space.
						systemPropertiesText.append(property + "=" + properties.getProperty(property).replace("\r\n", " ").
								replace("\r", " ").replace("\n", " ") + "\n");
					}

					// The three JVM memory figures are in bytes and reuse the About dialog's
					// labels.
					Runtime runTime = Runtime.getRuntime();
					systemPropertiesText.append(Application.MESSAGES.getString("AboutDialog.tableItem.freeMemory") + "=" + runTime.freeMemory() + "\n");
					systemPropertiesText.append(Application.MESSAGES.getString("AboutDialog.tableItem.maxMemory") + "=" + runTime.maxMemory() + "\n");
					systemPropertiesText.append(Application.MESSAGES.getString("AboutDialog.tableItem.totalMemory") + "=" + runTime.totalMemory() + "\n");
				}
			}
		}
		{
			CTabItem platformLogTabItem = new CTabItem(tabFolder, SWT.NONE);
			platformLogTabItem.setText(Application.MESSAGES.getString("DumpDebugDataComposite.platformLogTabItem.text"));

			{
				Composite composite = new Composite(tabFolder, SWT.NONE);
				{
					GridLayout gridLayout = new GridLayout();
					composite.setLayout(gridLayout);
				}
				platformLogTabItem.setControl(composite);

				{
					platformLogText = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
					{
						GridData gd_platformLogText = new GridData(SWT.FILL, SWT.FILL, true, true);
						platformLogText.setLayoutData(gd_platformLogText);
					}
					platformLogText.setEditable(false);

					// Creating a missing log first means the stream below opens an empty file
					// instead of throwing, and the tab starts blank.
					if (new File(Application.PLATFORM_LOG_FILE).exists() == false) {
						new File(Application.PLATFORM_LOG_FILE).createNewFile();
					}

					FileInputStream fis = new FileInputStream(Application.PLATFORM_LOG_FILE);
					// The buffer is sized from available() and filled by a single read, and the
					// bytes are decoded as UTF-8.
					byte[] data = new byte[fis.available()];
					fis.read(data);
					fis.close();
					platformLogText.setText(new String(data, "UTF-8"));
				}
			}
		}
		{
			CTabItem applicationLogTabItem = new CTabItem(tabFolder, SWT.NONE);
			applicationLogTabItem.setText(Application.MESSAGES.getString("DumpDebugDataComposite.applicationLogTabItem.text"));

			{
				Composite composite = new Composite(tabFolder, SWT.NONE);
				{
					GridLayout gridLayout = new GridLayout();
					composite.setLayout(gridLayout);
				}
				applicationLogTabItem.setControl(composite);

				{
					applicationLogText = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
					{
						GridData gd_applicationLogText = new GridData(SWT.FILL, SWT.FILL, true, true);
						applicationLogText.setLayoutData(gd_applicationLogText);
					}
					applicationLogText.setEditable(false);
					
					// Same as the platform log: a missing file is created empty before it is read.
					if (new File(Application.APPLICATION_LOG_FILE).exists() == false) {
						new File(Application.APPLICATION_LOG_FILE).createNewFile();
					}

					FileInputStream fis = new FileInputStream(Application.APPLICATION_LOG_FILE);
					byte[] data = new byte[fis.available()];
					fis.read(data);
					fis.close();
					applicationLogText.setText(new String(data, "UTF-8"));
				}
			}
		}
		{
			CTabItem reproducingStepsTabItem = new CTabItem(tabFolder, SWT.NONE);
			reproducingStepsTabItem.setText(Application.MESSAGES.getString("DumpDebugDataComposite.reproducingStepsTabItem.text"));

			{
				Composite composite = new Composite(tabFolder, SWT.NONE);
				{
					GridLayout gridLayout = new GridLayout();
					composite.setLayout(gridLayout);
				}
				reproducingStepsTabItem.setControl(composite);

				{
					Label reproducingStepsLabel = new Label(composite, SWT.NONE);
					reproducingStepsLabel.setText(Application.MESSAGES.getString("DumpDebugDataComposite.reproducingSteps.description"));
				}
				{
					reproducingStepsText = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
					{
						GridData gd_reproducingStepsText = new GridData(SWT.FILL, SWT.FILL, true, true);
						reproducingStepsText.setLayoutData(gd_reproducingStepsText);
					}
					reproducingStepsText.setEditable(true);
				}
			}
		}
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Returns false only when the directory dialog is cancelled, which makes open return null.
	 * Once a directory is chosen it returns true, even if every overwrite was declined. An
	 * IOException partway through leaves the files written before it in place.
	 */
	public boolean save() throws IOException {
		DirectoryDialog directoryDialog = new DirectoryDialog(this.getShell());
		String dir = directoryDialog.open();

		if (dir != null) {
			// Writing is the default; only an existing file leads to a question, and the answer
			// from messageDialog decides whether it is overwritten.
			boolean replace = true;
			File systemPropertiesFile = new File(dir + File.separator + "system.properties");
			if (systemPropertiesFile.exists()) {
				replace = Application.messageDialog(4, 
						String.format(Application.MESSAGES.getString("DumpDebugDataComposite.replaceFile.areYouSure"),
						systemPropertiesFile.getAbsolutePath()), null);
			}
			if (replace) {
				// createNewFile does nothing when the file exists; the FileWriter truncates it, so
				// the tab's text replaces the old contents.
				systemPropertiesFile.createNewFile();
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(systemPropertiesFile));
				bufferedWriter.write(systemPropertiesText.getText());
				bufferedWriter.close();
			}

			// replace is reset before each file, so declining one overwrite affects only that
			// file.
			replace = true;
			File platformLogFile = new File(dir + File.separator + "platform.log");
			if (platformLogFile.exists()) {
				replace = Application.messageDialog(4, 
						String.format(Application.MESSAGES.getString("DumpDebugDataComposite.replaceFile.areYouSure"),
						platformLogFile.getAbsolutePath()), null);
			}
			if (replace) {
				platformLogFile.createNewFile();
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(platformLogFile));
				bufferedWriter.write(platformLogText.getText());
				bufferedWriter.close();
			}

			replace = true;
			File applicationLogFile = new File(dir + File.separator + "application.log");
			if (applicationLogFile.exists()) {
				replace = Application.messageDialog(4, 
						String.format(Application.MESSAGES.getString("DumpDebugDataComposite.replaceFile.areYouSure"),
						applicationLogFile.getAbsolutePath()), null);
			}
			if (replace) {
				applicationLogFile.createNewFile();
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(applicationLogFile));
				bufferedWriter.write(applicationLogText.getText());
				bufferedWriter.close();
			}

			replace = true;
			File reproducingStepsFile = new File(dir + File.separator + "reproducingSteps.txt");
			if (reproducingStepsFile.exists()) {
				replace = Application.messageDialog(4, 
						String.format(Application.MESSAGES.getString("DumpDebugDataComposite.replaceFile.areYouSure"),
						reproducingStepsFile.getAbsolutePath()), null);
			}
			if (replace) {
				reproducingStepsFile.createNewFile();
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(reproducingStepsFile));
				bufferedWriter.write(reproducingStepsText.getText());
				bufferedWriter.close();
			}

			// The summary names all four files and the directory, including any whose overwrite
			// was declined.
			Application.messageDialog(3, 
					String.format(Application.MESSAGES.getString("DumpDebugDataComposite.readyReportIssue"),
					systemPropertiesFile.getName(),
					platformLogFile.getName(),
					applicationLogFile.getName(),
					reproducingStepsFile.getName(),
					dir), null);

			return true;
		}

		return false;
	}
}
