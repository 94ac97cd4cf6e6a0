/*
 * A group form for entering a server's connection settings and writing them into a Server object.
 * The constructor reads Application.getGeneration once. Below 2 it adds a pair of radio buttons
 * choosing type 1 or type 2; from 2 upward those buttons stay null and the auto-login box is
 * hidden. setDcmServer loads an existing Server into the fields. validateInput checks the fields,
 * throws an Exception with a localized message at the first failure, and only then creates the
 * Server if needed and copies the fields into it. typeChanged turns the port and TLS controls off
 * while the second radio is selected.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.nodes.Server;
import com.velvera.nmview.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DcmServerComposite extends Group {
	private Text descriptionText;
	private Text serverNameText;
	private Text portText;
	private Text ipAddressText;
	private Button dcmButton, ipmiButton, tlsButton, autoLoginButton;
	private Server server;
	/**
	 * Fixed at construction; dcmButton and ipmiButton exist only when it is below 2, so later code
	 * guards them with null checks or with this value.
	 */
	private int generation;

	public DcmServerComposite(final Composite parent, final int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		final Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		child.setLayout(new GridLayout(2, false));
		child.setBackgroundMode(SWT.INHERIT_DEFAULT);
		child.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		generation = Application.getGeneration();

		if (generation < 2) {
			final Label managedServerTypeLabel = new Label(child, SWT.NONE);
			managedServerTypeLabel.setText(Application.MESSAGES.getString("DcmServerComposite.managedServerTypeLabel.text"));

			final Composite composite = new Composite(child, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			dcmButton = new Button(composite, SWT.RADIO);
			// Type 1 starts selected, matching getServerType's fallback value.
			dcmButton.setSelection(true);
			dcmButton.setText(Application.MESSAGES.getString("DcmServerComposite.dcmButton.text"));
			// Both radios call typeChanged, so the port and TLS controls follow the selected type.
			dcmButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
				}

				@Override
				public void widgetSelected(final SelectionEvent e) {
					typeChanged();
				}

			});

			ipmiButton = new Button(composite, SWT.RADIO);
			ipmiButton.setText(Application.MESSAGES.getString("DcmServerComposite.ipmiButton.text"));
			ipmiButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
				}

				@Override
				public void widgetSelected(final SelectionEvent e) {
					typeChanged();
				}

			});
		}

		final Label serverNameLabel = new Label(child, SWT.NONE);
		serverNameLabel.setLayoutData(new GridData());
		serverNameLabel.setText(Application.MESSAGES.getString("DcmServerComposite.serverNameLabel.text"));
		this.serverNameText = new Text(child, SWT.BORDER);
		final GridData gd_serverNameText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.serverNameText.setLayoutData(gd_serverNameText);

		final Label ipAddressLabel = new Label(child, SWT.NONE);
		final GridData gd_ipAddressLabel = new GridData();
		ipAddressLabel.setLayoutData(gd_ipAddressLabel);
		ipAddressLabel.setText(Application.MESSAGES.getString("DcmServerComposite.ipAddressLabel.text"));
		this.ipAddressText = new Text(child, SWT.BORDER);
		final GridData gd_ipAddressText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.ipAddressText.setLayoutData(gd_ipAddressText);

		final Label portLabel = new Label(child, SWT.NONE);
		portLabel.setText(Application.MESSAGES.getString("DcmServerComposite.portLabel.text"));
		this.portText = new Text(child, SWT.BORDER);
		final GridData gd_portText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.portText.setLayoutData(gd_portText);
		// Default port text, kept until setDcmServer loads a type 1 server or the user edits it.
		this.portText.setText("8688");

		final Label descriptionLabel = new Label(child, SWT.NONE);
		descriptionLabel.setText(Application.MESSAGES.getString("DcmServerComposite.descriptionLabel.text"));
		this.descriptionText = new Text(child, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		final GridData gd_descriptionText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Gives the multi-line description about four lines of height instead of one.
		gd_descriptionText.heightHint = 73;
		this.descriptionText.setLayoutData(gd_descriptionText);

		// Empty label fills the left grid column so the checkbox below lines up with the text
		// fields.
		new Label(child, SWT.NONE);

		tlsButton = new Button(child, SWT.CHECK);
		tlsButton.setText(Application.MESSAGES.getString("DcmServerComposite.tlsButton.text"));

		new Label(child, SWT.NONE);

		autoLoginButton = new Button(child, SWT.CHECK);
		autoLoginButton.setSelection(true);
		autoLoginButton.setText(Application.MESSAGES.getString("DcmServerComposite.autoLoginButton.text"));
		if (generation >= 2) {
			// Hidden but still created, so validateInput still copies its selection, which stays
			// true unless setDcmServer changed it.
			autoLoginButton.setVisible(false);
		}

		sc.setContent(child);
		// The minimum size is computed after every child is added, so the scroll bars appear once
		// the group is smaller than the full form.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public String getIpAddressText() {
		return this.ipAddressText.getText();
	}

	public Server getServer() {
		return server;
	}

	public String getServerNameText() {
		return this.serverNameText.getText();
	}

	/**
	 * Returns 2 only when the second radio exists and is selected; at generation 2 or above it
	 * always returns 1.
	 */
	public byte getServerType() {
		if (ipmiButton != null && ipmiButton.getSelection()) {
			return 2;
		}
		return 1;
	}

	public void setDcmServer(final Server server) {
		this.server = server;

		// Type 1 loads the port and TLS flag; type 2 only moves the radio selection and leaves the
		// port and TLS fields as they were; any other type changes neither.
		if (server.getType() == 1) {
			if (dcmButton != null) {
				dcmButton.setSelection(true);
			}
			this.portText.setText(String.valueOf(server.getPort()));
			this.tlsButton.setSelection(server.isTls());
		} else if (server.getType() == 2) {
			if (dcmButton != null) {
				dcmButton.setSelection(false);
				ipmiButton.setSelection(true);
			}
		}

		this.serverNameText.setText(server.getName());
		this.ipAddressText.setText(server.getIp());
		this.descriptionText.setText(server.getDescription());
		this.autoLoginButton.setSelection(server.isAutoLogin());
		// Runs last so the enabled state matches the radio selection made above.
		typeChanged();
	}

	private void typeChanged() {
		// Both controls are re-enabled first so that switching back from the second radio turns
		// them on again.
		portText.setEnabled(true);
		tlsButton.setEnabled(true);

		if (ipmiButton != null && ipmiButton.getSelection()) {
			portText.setEnabled(false);
			tlsButton.setEnabled(false);
		}
	}

	public void validateInput() throws Exception {
		if (this.serverNameText.getText().length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmServerComposite.errorMessage.emptyServerName"));
		}

		if (this.ipAddressText.getText().length() == 0) {
			throw new Exception(Application.MESSAGES.getString("DcmServerComposite.errorMessage.emptyIpAddress"));
		}

		// Below generation 2 the port is checked only while the first radio is selected; for
		// example, with the second radio selected, a port text of "abc" passes.
		if (generation < 2) {
			if (dcmButton.getSelection() && this.portText.getText().length() == 0) {
				throw new Exception(Application.MESSAGES.getString("DcmServerComposite.errorMessage.emptyPort"));
			}

			if (dcmButton.getSelection()) {
				try {
					// Parsed only to check it: "80a", blank text or values outside the int range
					// fail, while negative numbers pass.
					Integer.parseInt(this.portText.getText());
				} catch (final NumberFormatException ne) {
					throw new Exception(Application.MESSAGES.getString("DcmServerComposite.errorMessage.portNotInt"));
				}
			}
		} else {
			if (this.portText.getText().length() == 0) {
				throw new Exception(Application.MESSAGES.getString("DcmServerComposite.errorMessage.emptyPort"));
			}

			try {
				Integer.parseInt(this.portText.getText());
			} catch (final NumberFormatException ne) {
				throw new Exception(Application.MESSAGES.getString("DcmServerComposite.errorMessage.portNotInt"));
			}
		}

		// Reached only after every check passes, so a failed validation leaves the Server
		// untouched.
		if (this.server == null) {
			this.server = new Server();
		}
		if (generation < 2) {
			if (dcmButton.getSelection()) {
				server.setType(1);
				server.setPort(Integer.parseInt(this.portText.getText()));
				this.server.setTls(this.tlsButton.getSelection());
			} else if (ipmiButton.getSelection()) {
				server.setType(2);
				server.setPort(0);
				if (!autoLoginButton.getSelection()) {
					server.setUser("");
					server.setPassword("");
				}
			}
		} else {
			// From generation 2 upward the server is always stored as type 1 with the parsed port
			// and the TLS flag.
			server.setType(1);
			server.setPort(Integer.parseInt(this.portText.getText()));
			this.server.setTls(this.tlsButton.getSelection());
		}

		this.server.setIp(this.ipAddressText.getText());
		this.server.setName(this.serverNameText.getText());
		this.server.setDescription(this.descriptionText.getText());
		// Auto-login is copied in every generation, including when the checkbox is hidden.
		this.server.autoLogin(this.autoLoginButton.getSelection());
	}
}
