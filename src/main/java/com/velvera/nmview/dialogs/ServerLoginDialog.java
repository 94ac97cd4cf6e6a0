/*
 * Collects connection settings for a server in one of two forms chosen by setType. Type 1 shows
 * the address and port read-only with a TLS checkbox. Type 2 asks for a user and password and
 * checks them with an IPMI login before closing. The two Text fields serve both forms: ipText
 * holds the address or the user, and portText the port or the password. setType and noAutoLogin
 * must be called before the dialog area is built, and setServer only after the widgets exist, for
 * example after create(), because it writes into them. Results go back into the Server object and
 * the IPMI session held in ipmi, which getIPMI returns.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.nodes.Server;
import com.velvera.nmview.Application;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ServerLoginDialog extends Dialog
{
	private Text portText;
	private Text ipText;
	private Button tlsButton;
	private Button autoLoginButton;
	/**
	 * 1 or 2 selects the form; any other value builds neither the port field nor the TLS box.
	 */
	private int type;
	private Server server;
	/**
	 * Set by noAutoLogin; when true the auto-login checkbox is never created and autoLoginButton
	 * stays null.
	 */
	private boolean noAutoLogin;
	// for check IPMI server login status
	private IPMI ipmi = new IPMI();

	public ServerLoginDialog(final Shell parentShell)
	{
		super(parentShell);
	}
	
	/**
	 * Tries the server's stored user and password first, and opens the dialog only when
	 * Application.isLoginIPMI reports that this login failed. It reads server, so setServer must
	 * have been called first.
	 */
	public void autoConnectIPMI(){
		ipmi.login(
				server.getIp(),
				server.getUser(),
				server.getPassword());
		if (!Application.isLoginIPMI(ipmi)){
			this.open();
		}
		
	}
	
	protected void buttonPressed(final int buttonId)
	{
		if (buttonId == OK)
		{
			// Type 1 only records the TLS choice; the read-only address and port fields are not
			// read back.
			if (this.type == 1)
			{
				this.server.setTls(this.tlsButton.getSelection());
			}
			else if (this.type == 2)
			{
				// An empty user or password shows a message, focuses the field and returns without
				// calling super, which keeps the dialog open.
				if(ipText.getText().isEmpty()){
					Application.messageDialog(2,Application.MESSAGES.getString("ServerLoginDialog.errorMessage.emptyUser"), null);
					ipText.setFocus();
					return;
				}
				if(portText.getText().isEmpty()){
					Application.messageDialog(2,Application.MESSAGES.getString("ServerLoginDialog.errorMessage.emptyPassword"), null);
					portText.setFocus();
					return;
				}
				
				// Logs in to the server's address with the typed credentials; if the check fails,
				// the method returns and the dialog stays open for another try.
				this.ipmi.login(
						this.server.getIp(),
						this.ipText.getText(),
						this.portText.getText());					
				if (!Application.isLoginIPMI(this.ipmi))
				{
					return;
				}
			}
			
			// The server is changed only when the checkbox exists. With noAutoLogin set, the typed
			// user and password are used for the login above but are not stored in the server.
			if(this.autoLoginButton !=null){ 
				this.server.autoLogin(this.autoLoginButton.getSelection());
				if (this.type == 2)
				{
					this.server.setUser(this.ipText.getText());
					this.server.setPassword(this.portText.getText());
				}
			}
		}
		super.buttonPressed(buttonId);
	}

	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("ServerLoginDialog.text.login"));
	}

	protected void createButtonsForButtonBar(final Composite parent)
	{
		// create login and cancel buttons
		createButton(parent, IDialogConstants.OK_ID,
				Application.MESSAGES.getString("ServerLoginDialog.text.login"), true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				Application.MESSAGES.getString("common.cancel"), false);
	}
	
	protected Control createDialogArea(final Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		ScrolledComposite sc = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Three columns per row: a leading spacer, a label and a field. Each row below adds
		// exactly three cells and pads with empty labels where needed.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		child.setLayout(gridLayout);

		// add blank line
		new Label(child, SWT.NONE);

		new Label(child, SWT.NONE);
		
		new Label(child, SWT.NONE);

		Label label1 = new Label(child, SWT.NONE);
		// The run of spaces gives the leading spacer column its width.
		label1.setText("        ");
		
		// ip address/user
		Label label2 = new Label(child, SWT.NONE);
		this.ipText = new Text(child, SWT.BORDER);
		this.ipText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.ipText.setEnabled(false);

		// empty leading cell
		new Label(child, SWT.NONE);

		// port/password
		Label label3 = new Label(child, SWT.NONE);
		// For type 1 the port box is read-only and keeps its natural width. Type 2 makes both
		// boxes editable and stretches the password box like the user box.
		if (this.type == 1)
		{
			label2.setText(Application.MESSAGES.getString("ServerLoginDialog.text.ip"));
			label3.setText(Application.MESSAGES.getString("ServerLoginDialog.text.port"));
			this.portText = new Text(child, SWT.BORDER);
			this.portText.setEnabled(false);
		}
		else if (this.type == 2)
		{
			label2.setText(Application.MESSAGES.getString("ServerLoginDialog.text.user"));
			label3.setText(Application.MESSAGES.getString("ServerLoginDialog.text.password"));
			this.ipText.setEnabled(true);
			this.portText = new Text(child, SWT.PASSWORD | SWT.BORDER);
			this.portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			this.portText.setEnabled(true);
		}

		if (!this.noAutoLogin)
		{
			// empty leading cells
			new Label(child, SWT.NONE);

			new Label(child, SWT.NONE);
			//auto login
			this.autoLoginButton = new Button(child, SWT.CHECK);
			this.autoLoginButton.setLayoutData(new GridData());
			this.autoLoginButton.setText(Application.MESSAGES.getString("ServerLoginDialog.text.autoLogin"));
		}

		// The TLS row exists only for type 1, which matches the checks on type in buttonPressed
		// and setServer.
		if (this.type == 1)
		{
		// empty leading cells
		new Label(child, SWT.NONE);
		
		new Label(child, SWT.NONE);
			// tls
			this.tlsButton = new Button(child, SWT.CHECK);
			this.tlsButton.setLayoutData(new GridData());
			this.tlsButton.setText(Application.MESSAGES.getString("ServerLoginDialog.text.tls"));
		}

		sc.setContent(child);
		// The minimum size comes from the laid-out content, so scroll bars appear once the window
		// is made smaller than that.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	/**
	 * For example, if the packed shell is 310 pixels wide the dialog opens at 310 by 300; if it is
	 * 200 wide it opens at 250 by 300.
	 */
	protected Point getInitialSize()
	{
		// 250 by 300, wider where the platform's fonts need more room for the content.
		return new Point(Math.max(250, getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x), 300);
	}

	public IPMI getIPMI()
	{
		return this.ipmi;
	}

	public Server getServer()
	{
		return this.server;
	}

	public void noAutoLogin()
	{
		this.noAutoLogin = true;
	}

	/**
	 * Fills the widgets from the server, so the dialog area must already exist. For type 1 the
	 * port is shown as decimal text; for type 2 a null user or password is shown as an empty
	 * field.
	 */
	public void setServer(final Server server)
	{
		this.server = server;

		if (this.type == 1)
		{
			this.ipText.setText(server.getIp());
			this.portText.setText(String.valueOf(server.getPort()));
			this.tlsButton.setSelection(server.isTls());
		}
		else if (this.type == 2)
		{
			ipText.setText(server.getUser()==null?"":server.getUser());
			portText.setText(server.getPassword()==null?"":server.getPassword());
			// In debug mode, a user or password field that is still empty is prefilled with a
			// fixed value.
			if(Application.isDebug()){
				if(ipText.getText().isEmpty()){ipText.setText("ADMIN");
				}
				if(portText.getText().isEmpty()){portText.setText("ADMIN");
				}
			}
		}
		
		// The checkbox exists only when noAutoLogin was not called; it then shows the server's
		// current auto-login setting.
		if (this.autoLoginButton !=null)
		{
			this.autoLoginButton.setSelection(server.isAutoLogin());
		}
	}

	/**
	 * Must be called before the dialog area is built, since createDialogArea chooses the labels
	 * and fields from it.
	 */
	public void setType(final int type)
	{
		this.type = type;
	}
}
