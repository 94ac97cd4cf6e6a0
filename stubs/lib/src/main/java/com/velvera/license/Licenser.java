/*
 * Stand-in for the missing com.velvera.license library: the desktop activation licenser (written from the callers).
 * There is no licence server here, so this licenser always refuses: the product is never activated, no product key
 * is accepted, activation and deactivation fail, and no feature value or date can be read.
 */
package com.velvera.license;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class Licenser {

	/** Flag for IsDateValid: the date must not have passed. */
	public static final int TA_HAS_NOT_EXPIRED = 1;

	/** Folder that holds the product details. */
	public static String LicenseFolder;

	/** The product version the licence must be for. */
	public static String VersionGUID;

	private static File productDetails;

	/** Records where the product details are; fails when the folder or version is not set. */
	public static void SetPDetsLocation() throws LicenseException {
		if (LicenseFolder == null || LicenseFolder.isEmpty()) {
			throw new LicenseException("The licence folder is not set.");
		}
		if (VersionGUID == null || VersionGUID.isEmpty()) {
			throw new LicenseException("The version GUID is not set.");
		}
		productDetails = new File(LicenseFolder);
	}

	/** Never activated. */
	public static boolean IsActivated() throws LicenseException {
		checkLocation();
		return false;
	}

	public static String GetFeatureValue(String name) throws ProductDetailsException, UnsupportedEncodingException, LicenseException {
		checkLocation();
		throw new NotActivatedException("The product is not activated; no feature value \"" + name + "\".");
	}

	public static boolean IsDateValid(String date, int flags) throws LicenseException {
		checkLocation();
		if (flags != TA_HAS_NOT_EXPIRED) {
			throw new InvalidFlagsException("Unknown flags " + flags + ".");
		}
		throw new NotActivatedException("The product is not activated.");
	}

	public static void CheckAndSavePKey(String productKey) throws InvalidProductKeyException, ProductDetailsException, COMException, LicenseException {
		checkLocation();
		throw new InvalidProductKeyException("The product key is not valid.");
	}

	public static void ActivationRequestToFile(String fileName) throws InvalidProductKeyException, ProductDetailsException, COMException, LicenseException {
		checkLocation();
		throw new InvalidProductKeyException("No valid product key has been saved.");
	}

	public static void Activate() throws GUIDMismatchException, ProductDetailsException, COMException, PermissionException, InvalidFlagsException,
			InvalidProductKeyException, InternetException, PkeyMaxUsedException, PkeyRevokedException, DateTimeException, LicenseException {
		checkLocation();
		throw new InvalidProductKeyException("No valid product key has been saved.");
	}

	public static void ActivateFromFile(String fileName) throws GUIDMismatchException, ProductDetailsException, COMException, PermissionException,
			InvalidProductKeyException, DateTimeException, LicenseException {
		checkLocation();
		throw new LicenseException("The activation response in " + fileName + " was not accepted.");
	}

	public static void Deactivate(boolean eraseProductKey) throws InvalidProductKeyException, NotActivatedException, InternetException,
			ProductDetailsException, COMException, LicenseException {
		checkLocation();
		throw new NotActivatedException("The product is not activated.");
	}

	public static void DeactivationRequestToFile(String fileName, boolean eraseProductKey) throws InvalidProductKeyException, NotActivatedException,
			ProductDetailsException, COMException, LicenseException {
		checkLocation();
		throw new NotActivatedException("The product is not activated.");
	}

	public static String GetPKey() throws InvalidProductKeyException, ProductDetailsException, UnsupportedEncodingException, LicenseException {
		checkLocation();
		throw new InvalidProductKeyException("No product key has been saved.");
	}

	private static void checkLocation() throws ProductDetailsException {
		if (productDetails == null) {
			throw new ProductDetailsException("The product details location is not set.");
		}
	}
}
