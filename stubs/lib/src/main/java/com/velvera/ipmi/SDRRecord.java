/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: a full (01h) or compact (02h) sensor record and the conversion of its readings (IPMI 2.0, 43.1, 43.2, 36.3). */
package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDRRecord {
	/** Sensor number (decimal, "0".."255") to sensor name, filled as records are read. */
	public static Map<String, String> sensorNumberToSensorName = new ConcurrentHashMap<String, String>();

	private static final String[] UNITS = { "", "C", "F", "K", "V", "A", "W", "J", "C", "VA", "nits", "lm", "lx",
			"cd", "kPa", "PSI", "N", "CFM", "RPM", "Hz", "us", "ms", "s", "min", "h", "d", "week", "mil", "in", "ft",
			"cu in", "cu ft", "mm", "cm", "m", "cu cm", "cu m", "l", "fl oz", "rad", "sr", "rev", "cycles", "g" };

	private final byte[] raw;

	public SDRRecord(byte[] raw) {
		this.raw = raw;
		sensorNumberToSensorName.put(String.valueOf(getSensorNumber() & 0xFF), getSensorName());
	}

	/** Only full and compact sensor records describe a sensor that can be read. */
	public static boolean isSensorRecord(byte[] record) {
		int type = record.length > 13 ? record[3] & 0xFF : 0;
		return (type == 0x01 && record.length >= 48) || (type == 0x02 && record.length >= 32);
	}

	public boolean isFull() {
		return raw[3] == 0x01;
	}

	public int getRecordID() {
		return (raw[0] & 0xFF) | (raw[1] & 0xFF) << 8;
	}

	public byte getSensorNumber() {
		return raw[7];
	}

	public byte getSensorType() {
		return raw[12];
	}

	public String getSensorName() {
		int at = isFull() ? 47 : 31;
		int length = Math.min(raw[at] & 0x1F, raw.length - at - 1);
		return new String(raw, at + 1, length, StandardCharsets.ISO_8859_1).trim();
	}

	public String getUnit() {
		int unit = raw[21] & 0xFF;
		return unit < UNITS.length ? UNITS[unit] : "";
	}

	/** Converts a raw reading with y = (M x + B 10^K1) 10^K2; only full records carry the factors. */
	public double calSensorReading(int raw0to255) {
		if (!isFull()) {
			return raw0to255;
		}
		int format = (raw[20] >> 6) & 0x03;
		int x = raw0to255 & 0xFF;
		if (format == 1) {
			x = (x & 0x80) != 0 ? -((~x) & 0x7F) : x;
		} else if (format == 2) {
			x = (byte) x;
		}
		int m = tenBits(raw[24], raw[25]);
		int b = tenBits(raw[26], raw[27]);
		int k2 = fourBits(raw[29] >> 4);
		int k1 = fourBits(raw[29]);
		return (m * x + b * Math.pow(10, k1)) * Math.pow(10, k2);
	}

	/** Upper critical threshold, or 0 when the sensor has none readable. */
	public double getHiLimit() {
		return threshold(0x10, 37);
	}

	/** Lower critical threshold, or 0 when the sensor has none readable. */
	public double getLowLimit() {
		return threshold(0x02, 40);
	}

	public String doubleToString(double value) {
		return String.format("%.2f", value);
	}

	private double threshold(int readableBit, int offset) {
		if (!isFull() || (raw[13] & 0xFF) != 0x01 || (raw[18] & readableBit) == 0) {
			return 0;
		}
		return calSensorReading(raw[offset] & 0xFF);
	}

	private static int tenBits(byte ls, byte ms) {
		int v = (ls & 0xFF) | (ms & 0xC0) << 2;
		return (v & 0x200) != 0 ? v - 0x400 : v;
	}

	private static int fourBits(int v) {
		v &= 0x0F;
		return (v & 0x08) != 0 ? v - 0x10 : v;
	}
}
