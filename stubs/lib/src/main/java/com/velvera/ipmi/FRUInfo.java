/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: the product area of an IPMI FRU inventory (Platform Management FRU Information Storage Definition v1.0). */
package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FRUInfo {
	public String productManufacturer = "";
	public String productName = "";
	public String productSerialNumber = "";
	public String productAssetTag = "";
	/** The product area's custom fields, after its FRU file id. */
	public List<String> productCustom = new ArrayList<String>();

	public FRUInfo(byte[] raw) {
		if (raw.length < 8 || raw[0] != 0x01) {
			return;
		}
		List<String> product = fields(raw, (raw[4] & 0xFF) * 8, 3);
		productManufacturer = get(product, 0);
		productName = get(product, 1);
		productSerialNumber = get(product, 4);
		productAssetTag = get(product, 5);
		productCustom = product.subList(Math.min(7, product.size()), product.size());
	}

	private static String get(List<String> list, int i) {
		return i < list.size() ? list.get(i) : "";
	}

	/** The type/length-coded fields of the area at offset, after its first skip bytes. */
	private static List<String> fields(byte[] b, int offset, int skip) {
		List<String> list = new ArrayList<String>();
		if (offset == 0 || offset + 2 > b.length) {
			return list;
		}
		int end = Math.min(b.length, offset + (b[offset + 1] & 0xFF) * 8);
		int i = offset + skip;
		while (i < end && (b[i] & 0xFF) != 0xC1) {
			int type = (b[i] >> 6) & 0x03;
			int length = b[i] & 0x3F;
			if (i + 1 + length > end) {
				break;
			}
			list.add(decode(type, b, i + 1, length));
			i += 1 + length;
		}
		return list;
	}

	private static String decode(int type, byte[] b, int offset, int length) {
		if (type == 3) {
			return new String(b, offset, length, StandardCharsets.ISO_8859_1).trim();
		}
		if (type == 2) {
			StringBuilder sb = new StringBuilder();
			int bits = 0;
			int count = 0;
			for (int i = 0; i < length; i++) {
				bits |= (b[offset + i] & 0xFF) << count;
				count += 8;
				while (count >= 6) {
					sb.append((char) (0x20 + (bits & 0x3F)));
					bits >>= 6;
					count -= 6;
				}
			}
			return sb.toString().trim();
		}
		if (type == 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < length; i++) {
				for (int n : new int[] { b[offset + i] & 0x0F, (b[offset + i] >> 4) & 0x0F }) {
					sb.append(n <= 9 ? (char) ('0' + n) : n == 0x0A ? ' ' : n == 0x0B ? '-' : n == 0x0C ? '.' : '?');
				}
			}
			return sb.toString().trim();
		}
		byte[] bytes = new byte[length];
		System.arraycopy(b, offset, bytes, 0, length);
		return ByteUtility.bytesToHex(bytes);
	}
}
