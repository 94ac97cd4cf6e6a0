/*
 * Collects an IPMI node's IP address, user ID and password on a wizard page and keeps the page's
 * completion state in step with what is typed. Each field's keyReleased handler calls
 * checkPageComplete, which passes the page outright while the `selected` flag is false and
 * otherwise needs all three fields filled and the IP matching Application.IPV4_PATTERN. The IP
 * field also blocks most non-digit keys in keyPressed. The getters read the widgets directly, so
 * createControl must have run before they are used.
 */
package com.velvera.nmview.wizard;

import com.velvera.nmview.Application;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NodeIssuePage extends WizardPage {
	private Text ipmiNodeIpText;
	private Text userIdText;
	private Text passwordText;
	/**
	 * While false, checkPageComplete marks the page complete whatever the fields hold; it is
	 * changed only through setSelected.
	 */
	boolean selected;
	protected NodeIssuePage() {
		super(Application.MESSAGES.getString("NodeIssuePage.title"));
		setTitle(Application.MESSAGES.getString("NodeIssuePage.title"));
		setDescription(Application.MESSAGES.getString("NodeIssuePage.description"));
	}
	public void checkPageComplete(){
		if(selected == false){
			setPageComplete(true);
			return;
		}
		
		// Widget text is read on every check, so no copies of the field values are kept.
		String ip = 	ipmiNodeIpText.getText();
		String id =		userIdText.getText();
		String pw = 	passwordText.getText();
		
		// Short-circuit order runs the cheap emptiness tests before the pattern match; for
		// example, an empty password with IP filled fails without the IP being matched.
		if(id.isEmpty()||pw.isEmpty()||ip.isEmpty()||!Application.IPV4_PATTERN.matcher(ip).matches()){
			setPageComplete(false);
		}else{
			setPageComplete(true);
		}
	}
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));

		Label ipmiNodeIplabel = new Label(container, SWT.NONE);
		ipmiNodeIplabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodeIplabel.text"));

		ipmiNodeIpText = new Text(container, SWT.BORDER);
		GridData ipmiNodeIpComboGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		ipmiNodeIpComboGridData.widthHint = 100;
		ipmiNodeIpText.setLayoutData(ipmiNodeIpComboGridData);
		// Digits, '.', backspace, DEL and three other control codes pass; any other key is
		// cancelled through e.doit unless it is a left or right arrow.
		ipmiNodeIpText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				char character = e.character;
				if (character < '0' || character > '9') {
					if (character != '.' && character != SWT.BS && character != 0x10
							&& character != 0x1C && character != 0x1D
							&& character != SWT.DEL) {
						// Arrow keys carry no printable character, so they are let through by
						// keyCode rather than by character.
						if (e.keyCode != SWT.ARROW_LEFT
								&& e.keyCode != SWT.ARROW_RIGHT) {
							e.doit = false;
						}
					}
				}
			}
			// The check runs on release, by which time the pressed key has already changed the
			// text.
			public void keyReleased(KeyEvent e) {
				checkPageComplete();
			}
		});

		Label ipmiNodeIdlabel = new Label(container, SWT.NONE);
		ipmiNodeIdlabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodeIdlabel.text"));

		userIdText = new Text(container, SWT.BORDER);
		GridData userIdtextGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		userIdtextGridData.widthHint = 100;
		userIdText.setLayoutData(userIdtextGridData);
		userIdText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				checkPageComplete();
			}
		});

		Label ipmiNodePasswordlabel = new Label(container, SWT.NONE);
		ipmiNodePasswordlabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodePasswordlabel.text"));

		passwordText = new Text(container, SWT.PASSWORD | SWT.BORDER);
		// The password field gets the same 100-pixel width as the other two, here through the
		// GridData size constructor.
		passwordText.setLayoutData(new GridData(100, SWT.DEFAULT));
		passwordText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				checkPageComplete();
			}
		});


		setControl(container);
		// The page starts incomplete even when `selected` is false; it changes only after a key
		// release reruns the check.
		setPageComplete(false);
	}
	public String getID(){
		return userIdText.getText();
	}
	public String getIP(){
		return ipmiNodeIpText.getText();
	}
	public String getPassword(){
		return passwordText.getText();
	}
	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
