/*
 * Opens the issue wizard with check boxes for issue categories, plus a "not sure" box that forces
 * all three categories on and locks them. Ticking or clearing a category is passed on to
 * NodeIssuePage and DcmIssuePage through setSelected, followed by their checkPageComplete, so
 * those pages know whether they need input. init must run after the wizard has added those pages
 * and before any box is clicked, because the handlers dereference both page fields. The page is
 * complete while at least one box is ticked.
 */
package com.velvera.nmview.wizard;

import com.velvera.nmview.Application;
import com.velvera.nmview.dialogs.DumpDedugDataTitleAreaDialog;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CheckIssueTypesPage extends WizardPage {

	private Button notSureButton;
	private Button ipmiNodeIssueButton;
	private Button dcmIssueButton;
	private Button spmIssueButton;
	private NodeIssuePage nodeIssuePage;
	private DcmIssuePage dcmIssuePage;

	/**
	 * Create the wizard page.
	 */
	protected CheckIssueTypesPage() {
		super(Application.MESSAGES.getString("CheckIssueTypesPage.title"));
		setTitle(Application.MESSAGES.getString("CheckIssueTypesPage.title"));
		setDescription(Application.MESSAGES.getString("CheckIssueTypesPage.description"));
	}

	/**
	 * Complete when any of the four boxes is ticked; while "not sure" is ticked the others are
	 * forced on, so the page cannot become incomplete until "not sure" is cleared.
	 */
	private void checkPageComplete() {
		if (!notSureButton.getSelection() && !ipmiNodeIssueButton.getSelection() && !dcmIssueButton.getSelection() && !spmIssueButton.getSelection()) {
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

		container.setLayout(new GridLayout(2, false));
		notSureButton = new Button(container, SWT.CHECK);
		notSureButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		notSureButton.setText(Application.MESSAGES.getString("CheckIssueTypesPage.notSureButton.text"));
		notSureButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ticking forces all three categories on, disables them and tells both dependent
				// pages they now need input.
				if (notSureButton.getSelection()) {
					ipmiNodeIssueButton.setSelection(true);
					ipmiNodeIssueButton.setEnabled(false);
					nodeIssuePage.setSelected(true);
					nodeIssuePage.checkPageComplete();
					dcmIssueButton.setSelection(true);
					dcmIssueButton.setEnabled(false);
					dcmIssuePage.setSelected(true);
					dcmIssuePage.checkPageComplete();
					spmIssueButton.setSelection(true);
					spmIssueButton.setEnabled(false);
				} else {
					// Clearing only re-enables the three boxes and leaves them ticked, so the user
					// can then clear them one at a time.
					ipmiNodeIssueButton.setEnabled(true);
					dcmIssueButton.setEnabled(true);
					spmIssueButton.setEnabled(true);
				}
				checkPageComplete();
			}
		});
		// In SWT, setSelection does not fire a selection event, so the initial locked state of
		// each category box is set by hand below, and the dependent pages are flagged in init.
		notSureButton.setSelection(true);

		// Blank labels fill the first column of the two-column grid, so each category box sits
		// indented under "not sure".
		Label formatLabel = new Label(container, SWT.NONE);
		formatLabel.setText("    ");

		ipmiNodeIssueButton = new Button(container, SWT.CHECK);
		ipmiNodeIssueButton.setText(Application.MESSAGES.getString("CheckIssueTypesPage.ipmiNodeIssueButton.text"));
		ipmiNodeIssueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The node page needs input exactly when this box is ticked.
				nodeIssuePage.setSelected(ipmiNodeIssueButton.getSelection());
				nodeIssuePage.checkPageComplete();
				checkPageComplete();
			}
		});
		ipmiNodeIssueButton.setSelection(true);
		ipmiNodeIssueButton.setEnabled(false);

		Label formatLabel2 = new Label(container, SWT.NONE);
		formatLabel2.setText("    ");

		dcmIssueButton = new Button(container, SWT.CHECK);
		dcmIssueButton.setText(Application.MESSAGES.getString("CheckIssueTypesPage.dcmIssueButton.text"));
		dcmIssueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dcmIssuePage.setSelected(dcmIssueButton.getSelection());
				dcmIssuePage.checkPageComplete();
				checkPageComplete();
			}
		});
		dcmIssueButton.setSelection(true);
		dcmIssueButton.setEnabled(false);

		Label formatLabel3 = new Label(container, SWT.NONE);
		formatLabel3.setText("    ");

		spmIssueButton = new Button(container, SWT.CHECK);
		spmIssueButton.setText(Application.MESSAGES.getString("CheckIssueTypesPage.spmIssueButton.text"));
		spmIssueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No dependent page is tied to this category, so only this page's completeness is
				// checked again.
				checkPageComplete();
			}
		});
		spmIssueButton.setSelection(true);
		spmIssueButton.setEnabled(false);
		
		// The button that opens the debug dump dialog exists only in debug mode.
		if (Application.isDebug()) {
			Button spmLogButton = new Button(container, SWT.NONE);
			spmLogButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 2, 1));
			spmLogButton.setText(Application.MESSAGES.getString("CheckIssueTypesPage.spmLogButton.text"));
			spmLogButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DumpDedugDataTitleAreaDialog dumpDedugDataTitleAreaDialog = new DumpDedugDataTitleAreaDialog(getShell());
					dumpDedugDataTitleAreaDialog.open();
				}
			});
		}
		setControl(container);
	}

	public void init() {
		// Pages are found by the title string their constructors pass as the page name; both start
		// selected to match the ticked boxes.
		nodeIssuePage = (NodeIssuePage) getWizard().getPage(Application.MESSAGES.getString("NodeIssuePage.title"));
		nodeIssuePage.setSelected(true);
		dcmIssuePage = (DcmIssuePage) getWizard().getPage(Application.MESSAGES.getString("DcmIssuePage.title"));
		dcmIssuePage.setSelected(true);
	}

	/**
	 * These read the live widget state, so they are valid only after createControl has run.
	 */
	public boolean isDcmIssue() {
		return dcmIssueButton.getSelection();
	}

	public boolean isIpmiNodeIssue() {
		return ipmiNodeIssueButton.getSelection();
	}

	public boolean isSpmIssue() {
		return spmIssueButton.getSelection();
	}

}
