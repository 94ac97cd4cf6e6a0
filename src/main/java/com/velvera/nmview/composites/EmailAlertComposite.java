/*
 * Builds a scrollable two-column form of SMTP and email fields and keeps it in step with the
 * workbench preference store. The constructor lays out label and field pairs, then calls showData
 * to fill each field from the store. save writes each field back under the same key it was read
 * from, so values round-trip between the form and the store. save reads widget text, so it must
 * run before the widgets are disposed.
 */
package com.velvera.nmview.composites;

import com.velvera.nmview.Application;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class EmailAlertComposite extends Composite {
	/**
	 * These are preference keys, not display text. Each is looked up once from the Application.UI
	 * bundle when the class loads, and both showData and save use these constants, so changing a
	 * bundle entry changes where that setting is stored.
	 */
	public static final String SMTP_SERVER = Application.UI.getString("EmailAlertComposite.smtpServer");
	public static final String SMTP_PORT = Application.UI.getString("EmailAlertComposite.smtpPort");
	public static final String EMAIL_FROM = Application.UI.getString("EmailAlertComposite.emailFrom");
	public static final String EMAIL_TO = Application.UI.getString("EmailAlertComposite.emailTo");
	public static final String EMAIL_USERNAME = Application.UI.getString("EmailAlertComposite.emailUsername");
	public static final String EMAIL_PASSWORD = Application.UI.getString("EmailAlertComposite.emailPassword");
	
	private Text smtpServerText;
	private Text smtpPortText;
	private Text fromText;
	private Text toText;
	private Text usernameText;
	private Text passwordText;
	
	public EmailAlertComposite(Composite parent, int style) {
		super(parent, style);
		
		this.setLayout(new FillLayout());
		
		// The scroller takes all of this composite's space through the FillLayout and scrolls the
		// form when the view is smaller than the fields need.
		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		child.setLayout(gridLayout);
		
		Label smtpServerLabel = new Label(child, SWT.NONE);
		smtpServerLabel.setText(Application.MESSAGES.getString("EmailAlertComposite.smtpServerLabel"));
		smtpServerText = new Text(child, SWT.BORDER);
		smtpServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label smtpPortLabel = new Label(child, SWT.NONE);
		smtpPortLabel.setText(Application.MESSAGES.getString("EmailAlertComposite.smtpPortLabel"));
		smtpPortText = new Text(child, SWT.BORDER);
		smtpPortText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label fromLabel = new Label(child, SWT.NONE);
		fromLabel.setText(Application.MESSAGES.getString("EmailAlertComposite.fromLabel"));
		fromText = new Text(child, SWT.BORDER);
		fromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label toLabel = new Label(child, SWT.NONE);
		toLabel.setText(Application.MESSAGES.getString("EmailAlertComposite.toLabel"));
		toText = new Text(child, SWT.BORDER);
		toText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// This empty label fills the first column, so the description lands in the second column
		// under the To field and the following rows stay paired.
		new Label(child, SWT.NONE);
		Label toDescriptionLabel = new Label(child, SWT.NONE);
		toDescriptionLabel.setText(Application.MESSAGES.getString("EmailAlertComposite.toDescriptionLabel"));
		
		Label usernameLabel = new Label(child, SWT.NONE);
		usernameLabel.setText(Application.MESSAGES.getString("EmailAlertComposite.usernameLabel"));
		usernameText = new Text(child, SWT.BORDER);
		usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label passwordLabel = new Label(child, SWT.NONE);
		passwordLabel.setText(Application.MESSAGES.getString("EmailAlertComposite.passwordLabel"));
		passwordText = new Text(child, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		sc.setContent(child);
		// The minimum size is measured after every row exists. With both expand flags set, the
		// content stretches to fill the view, and scroll bars appear only when the view is smaller
		// than this size.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		
		// This runs last because it writes into the Text fields created above.
		showData();
	}

	/**
	 * The empty body means SWT's subclass check does nothing for this class.
	 */
	@Override
	protected void checkSubclass() { }

	/**
	 * Copies the current text of every field into the store; an empty field is stored as an empty
	 * string.
	 */
	public void save() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		
		store.setValue(SMTP_SERVER, smtpServerText.getText());
		store.setValue(SMTP_PORT, smtpPortText.getText());
		store.setValue(EMAIL_FROM, fromText.getText());
		store.setValue(EMAIL_TO, toText.getText());
		store.setValue(EMAIL_USERNAME, usernameText.getText());
		store.setValue(EMAIL_PASSWORD, passwordText.getText());
	}
	
	/**
	 * getString returns the store's default for a key that was never set, or an empty string if no
	 * default is registered.
	 */
	private void showData() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		
		smtpServerText.setText(store.getString(SMTP_SERVER));
		smtpPortText.setText(store.getString(SMTP_PORT));
		fromText.setText(store.getString(EMAIL_FROM));
		toText.setText(store.getString(EMAIL_TO));
		usernameText.setText(store.getString(EMAIL_USERNAME));
		passwordText.setText(store.getString(EMAIL_PASSWORD));
	}
}
