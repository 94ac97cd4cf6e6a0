/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: the software ids a key is for. */
package com.velvera.swproductkey;

public enum SWIDEnum {
	SWID_ALL((byte) 0x01), SWID_SPM((byte) 0x02);

	private final byte id;

	SWIDEnum(byte id) {
		this.id = id;
	}

	public byte getID() {
		return id;
	}

	/** Null for an id of no known software. */
	public static SWIDEnum fromID(byte id) {
		for (SWIDEnum e : values()) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}
}
