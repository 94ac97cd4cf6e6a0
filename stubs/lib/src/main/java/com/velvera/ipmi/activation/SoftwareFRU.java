/* Replacement for the missing com.velvera.ipmi library (node product keys), written from the callers: a product key decoded against the MAC of the BMC it is for. Decoding tells what the key is for; it does not make it valid. */
package com.velvera.ipmi.activation;

import com.velvera.swproductkey.AESTool;
import com.velvera.swproductkey.ProductKey;
import com.velvera.swproductkey.SWIDEnum;

public class SoftwareFRU {
	private final byte[] mac;
	private final byte[] key;

	public SoftwareFRU(byte[] mac, byte[] key) {
		this.mac = mac;
		this.key = key;
	}

	/** Throws IllegalArgumentException when the bytes are no product key. */
	public CSWProductKey toCSWProductKey() {
		ProductKey pk = ProductKey.parseByteArray(AESTool.decrypt(ProductKey.getNumOfUnencryptBlock(), mac, key));
		SWIDEnum swid = SWIDEnum.fromID(pk.getSWID());
		String name = swid != null ? swid.name() : String.format("SWID %02Xh", pk.getSWID() & 0xFF);
		return new CSWProductKey(name, pk.getSWID(), pk.getKeyCreationDate(), null, null);
	}
}
