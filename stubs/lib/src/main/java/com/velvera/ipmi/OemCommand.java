/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: the OEM commands (NetFn 30h) this library sends; their numbers are this library's own. */
package com.velvera.ipmi;

public class OemCommand {
	/** PSU read by PSU index: index, PMBus command, read count; response = bytes read. */
	public static final int PSU_READ = 0x70;
	/** Software FRU info: response activation type (1 legacy, 2 HSM), slot count, used slots. */
	public static final int SWFRU_INFO = 0xA0;
	/** Read index entry: slot; response the entry (software id, FFh = empty). */
	public static final int SWFRU_READ_INDEX = 0xA1;
	/** Write index entry: 0, slot, entry. */
	public static final int SWFRU_WRITE_INDEX = 0xA2;
	/** Read slot data: slot, offset, count; response the bytes. */
	public static final int SWFRU_READ = 0xA3;
	/** Write slot data: slot, offset, bytes. */
	public static final int SWFRU_WRITE = 0xA4;
	/** Multi-node chassis MCU: response node count, system part number (16), then 4-byte IPv4 per node. */
	public static final int MCU_INFO = 0xB0;
	/** System lockdown state: response bit 0 = locked. */
	public static final int LOCKDOWN = 0xB8;
	public static final int SWFRU_SLOT_SIZE = 256;
}
