/*
 * Puts a DiscoveryRuleComposite into a resizable title-area dialog with OK and Cancel, titled with
 * the rules tab text. The composite exists only after create() has run createDialogArea, so
 * setRule and getRule must come after create(). On OK the dialog asks the composite to save, then
 * checks whether it reports the rule as saved before closing.
 */
package com.velvera.nmview.g2.dialogs;

import com.velvera.jdcm.data.DiscoveryRule;
import com.velvera.nmview.Application;
import com.velvera.nmview.g2.composites.DiscoveryRuleComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for one auto-discovery rule. OK closes it only once the composite has written a valid
 * rule; an edited rule is changed in place.
 */
public class DiscoveryRuleTitleAreaDialog extends G2TitleAreaDialog {

	/**
	 * Null until createDialogArea runs.
	 */
	private DiscoveryRuleComposite discoveryRuleComposite;

	public DiscoveryRuleTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupDataComposite.rulesTabItem.text"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent's area already holds the title and message. The container adds one more grid
		// level for the composite.
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		discoveryRuleComposite = new DiscoveryRuleComposite(container, SWT.NONE);
		discoveryRuleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(Application.MESSAGES.getString("DcmAutoDiscoveryForGroupDataComposite.rulesTabItem.text"));

		// Added after the container, so it lies between the composite and the button bar.
		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// 650 by 600 pixels at first. The user can resize it.
		return new Point(650, 600);
	}

	/**
	 * Returns the rule being edited, or the new one; call after create().
	 */
	public DiscoveryRule getRule() {
		return discoveryRuleComposite.getRule();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		try {
			// Every Exception from save is caught here, checked or not, and is reported through
			// the application handler.
			discoveryRuleComposite.save();
		} catch (Exception e) {
			// The dialog stays open for correction.
			Application.handleException(null, e);
			return;
		}

		// A declined confirmation leaves the rule unsaved and the dialog open.
		if (discoveryRuleComposite.isSaved()) {
			super.okPressed();
		}
	}

	/**
	 * Call after create(). A null rule with newAction true starts a new rule.
	 */
	public void setRule(DiscoveryRule rule, boolean newAction) {
		discoveryRuleComposite.setRule(rule, newAction);
	}

}
