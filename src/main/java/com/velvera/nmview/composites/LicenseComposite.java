/*
 * Lets the user view the activation key and enter a license key, then validates and stores that
 * license key. Both fields are filled once at construction, from the licenser's activation key and
 * from the stored license key, each shown as base64 text. save runs its checks in a fixed order
 * and stops at the first one that fails, showing an error dialog and returning false. Only when
 * all checks pass is the license key written to the license key file.
 */
package com.velvera.nmview.composites;

import com.velvera.nmlicense.NMLicenser;
import com.velvera.nmview.Application;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseComposite extends Composite {
	private Text activityKeyText;
	private Text licenseKeyText;
	/**
	 * Fetched once when the composite is created; save uses it for the validity check but asks
	 * Application again for the licenser that writes the file.
	 */
	private NMLicenser nmLicenser = Application.getNmLicenser();

	public LicenseComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		child.setLayout(gridLayout);

		{
			Label activityKeyLabel = new Label(child, SWT.NONE);
			activityKeyLabel.setText(Application.MESSAGES.getString("LicenseComposite.activityKeyLabel"));
			activityKeyText = new Text(child, SWT.READ_ONLY);
			activityKeyText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		}
		{
			Label licenseKeyLabel = new Label(child, SWT.NONE);
			licenseKeyLabel.setText(Application.MESSAGES.getString("LicenseComposite.licenseKeyLabel"));
			licenseKeyText = new Text(child, SWT.BORDER);
			licenseKeyText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			// Focus goes to the only editable field, so the user can paste a key at once.
			licenseKeyText.setFocus();
		}
		sc.setContent(child);
		/* Set the minimum size */
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		/* Expand both horizontally and vertically */
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		showData();
	}

	/**
	 * An empty override means no subclass check runs when this Composite subclass is constructed.
	 */
	@Override
	protected void checkSubclass() {}

	/**
	 * Order of checks is empty activation key, empty license key, license validity, then file
	 * write; an IOException raised by any of these calls reaches the caller instead of a dialog.
	 */
	public boolean save() throws IOException {
		String activityKey = activityKeyText.getText();
		String licenseKey = licenseKeyText.getText();

		if (activityKey.isEmpty()) {
			Application.messageDialog(2, Application.MESSAGES.getString("LicenseComposite.errorMessage.emptyActivityKey"), null);
			return false;
		} else if (licenseKey.isEmpty()) {
			Application.messageDialog(2, Application.MESSAGES.getString("LicenseComposite.errorMessage.emptyLicenseKey"), null);
			return false;
		} else if(!nmLicenser.checkLicense(NMLicenser.base64ToByte(activityKey), NMLicenser.base64ToByte(licenseKey))) {
			Application.messageDialog(2, Application.MESSAGES.getString("LicenseComposite.errorMessage.invalidLicenseKey"), null);
			return false;
		} else if( !Application.getNmLicenser().saveLicenseKey(Application.LICENSE_KEY_FILE, licenseKey) ){
			Application.messageDialog(2, Application.MESSAGES.getString("LicenseComposite.errorMessage.cannotCreateFile"), null);
			return false;
		}
		return true;
	}

	private void showData() {
		byte[] aKey = nmLicenser.getActivityKey();
		if(aKey != null) {
			activityKeyText.setText(NMLicenser.byteToBase64(aKey));
			// Re-lays out the parent so the field's width follows the newly set key text.
			activityKeyText.getParent().layout();
		}
		// The stored key comes back as bytes and is shown as base64, the same text form save
		// decodes again.
		byte[] licenseKey = Application.getLicenseKey();
		if(licenseKey != null) {
			licenseKeyText.setText(NMLicenser.byteToBase64(licenseKey));
		}
	}
}
