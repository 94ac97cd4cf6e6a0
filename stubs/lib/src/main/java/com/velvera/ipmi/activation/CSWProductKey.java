/* Replacement for the missing com.velvera.ipmi library (node product keys), written from the callers: what a stored product key says about itself. */
package com.velvera.ipmi.activation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CSWProductKey {
	public String swName = "";
	/** Null when the key could not be read. */
	public Byte swID;
	/** The software FRU slot it is stored in (1..254), 0 when not stored. */
	public int swFRULocation;
	/** The key has an expiry date. */
	public boolean bExpire;
	private Date createDate;
	private Date expireDate;
	private String signature;

	public CSWProductKey(String swName, Byte swID, Date createDate, Date expireDate, String signature) {
		this.swName = swName;
		this.swID = swID;
		this.createDate = createDate;
		this.expireDate = expireDate;
		this.bExpire = expireDate != null;
		this.signature = signature;
	}

	public String swIDToString() {
		return swID == null ? "" : String.format("%02X", swID & 0xFF);
	}

	public String getSignature() {
		return signature;
	}

	public String getSwName() {
		return swName;
	}

	public String getCreateDate() {
		return createDate == null ? "" : new SimpleDateFormat("yyyy/MM/dd").format(createDate);
	}

	public String getExpireDate() {
		return expireDate == null ? "" : new SimpleDateFormat("yyyy/MM/dd").format(expireDate);
	}
}
