/* Replacement for the missing com.velvera.jdcm library (written from the callers): one logged-in IPMI session to a BMC
 * for the IPMI view, over the com.velvera.ipmi replacement, and the BMC's maintenance event log (Redfish). */
package com.velvera.jdcm.ipmi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.CipherSuite;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;

public class IPMI {
	/** The Redfish log service of the BMC's maintenance event log. */
	public static final String MAINTENANCE_LOG = "/redfish/v1/Managers/1/LogServices/MaintenanceLog";
	public static final SimpleDateFormat IPMI_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private interface Call<T> {
		T run(IPMIInterface session) throws IPMIException;
	}

	private IPMIInterfaceConfig config;
	private ISessionController controller;
	private IPMIInterface session;

	/** Opens a session with Administrator privilege; see isConnected and isLogin for the outcome. */
	public synchronized void login(String ip, String user, String password) {
		logout();
		config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		config.setPrivilege((byte) 4);
		controller = IPMIVersion.getSessionController(config);
		session = controller == null ? null : controller.startup(config);
	}

	/** The BMC answered. */
	public boolean isConnected() {
		return controller != null;
	}

	/** The login was accepted. */
	public boolean isLogin() {
		return session != null;
	}

	public synchronized void logout() {
		if (controller != null) {
			controller.closeSession();
		}
		controller = null;
		session = null;
	}

	public IPMIInterfaceConfig getIPMIInterfaceConfig() {
		return config;
	}

	/** Null: this session is IPMI v1.5, which has no cipher suites. */
	public CipherSuite getCipherSuite() {
		return null;
	}

	public SDRInfo getSDRInfo() {
		return call(new Call<SDRInfo>() {
			public SDRInfo run(IPMIInterface s) throws IPMIException {
				return new IPMISDRCommand(s).getSDRInfo();
			}
		});
	}

	/** The sensor records (full and compact) among the first count records. */
	public ArrayList<SDRRecord> getSDRs(final int count) throws Exception {
		IPMIInterface s = session();
		if (s == null) {
			throw new IPMIException("Not logged in to the BMC", null);
		}
		ArrayList<SDRRecord> sdrs = new ArrayList<SDRRecord>();
		for (byte[] record : new IPMISDRCommand(s).getAllRecords(count)) {
			if (SDRRecord.isSensorRecord(record)) {
				sdrs.add(new SDRRecord(record));
			}
		}
		return sdrs;
	}

	/** The reading byte; 0 (no reading) when it can't be read. */
	public byte getSensorReading(byte sensorNumber) {
		byte[] value = getFullSensorValue(sensorNumber);
		if (value == null || (value[1] & 0x20) != 0) {
			return 0;
		}
		return value[0];
	}

	/** Reading, flags, state bits 0-7, state bits 8-14; null when the sensor can't be read. */
	public byte[] getFullSensorValue(final byte sensorNumber) {
		byte[] r = call(new Call<byte[]>() {
			public byte[] run(IPMIInterface s) throws IPMIException {
				return new IPMISDRCommand(s).getSensorReading(sensorNumber);
			}
		});
		if (r == null || r.length < 2) {
			return null;
		}
		return Arrays.copyOf(r, Math.max(4, r.length));
	}

	public SELInfo getSELInfo() {
		return call(new Call<SELInfo>() {
			public SELInfo run(IPMIInterface s) throws IPMIException {
				return new IPMISELCommand(s).getSELInfo();
			}
		});
	}

	/** Empty when the log can't be read. */
	public ArrayList<SELRecord> getSELs(final int count) {
		ArrayList<SELRecord> r = call(new Call<ArrayList<SELRecord>>() {
			public ArrayList<SELRecord> run(IPMIInterface s) throws IPMIException {
				return new IPMISELCommand(s).getSELs(count);
			}
		});
		return r == null ? new ArrayList<SELRecord>() : r;
	}

	public boolean clearSEL() {
		return Boolean.TRUE.equals(call(new Call<Boolean>() {
			public Boolean run(IPMIInterface s) throws IPMIException {
				new IPMISELCommand(s).clearSEL();
				return true;
			}
		}));
	}

	/** Sets the SEL clock (month 1..12), taken as local time. */
	public boolean setSELTime(int year, int month, int day, int hour, int minute, int second) throws ParseException {
		final long seconds = new SimpleDateFormat("yyyy-M-d H:m:s")
				.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second).getTime() / 1000;
		return Boolean.TRUE.equals(call(new Call<Boolean>() {
			public Boolean run(IPMIInterface s) throws IPMIException {
				new IPMISELCommand(s).setSELTime(seconds);
				return true;
			}
		}));
	}

	/** The SEL clock in IPMI_DATE_FORMAT, or null. */
	public String getSELTimeWithFormat() {
		Long seconds = call(new Call<Long>() {
			public Long run(IPMIInterface s) throws IPMIException {
				return new IPMISELCommand(s).getSELTime();
			}
		});
		if (seconds == null) {
			return null;
		}
		synchronized (IPMI_DATE_FORMAT) {
			return IPMI_DATE_FORMAT.format(new Date(seconds * 1000));
		}
	}

	/** Null: the health event log is not offered over IPMI; the caller then reads the SEL. */
	public List<HashMap<String, String>> getHEL() {
		return null;
	}

	/**
	 * The maintenance event log, read from the BMC's Redfish log service (plain HTTP, the session's user): one map
	 * per entry, nested properties keyed by their path ("Oem/Velvera/User"). Null when the BMC has no such log.
	 */
	public List<HashMap<String, String>> getMEL() throws Exception {
		HttpURLConnection c = redfish(MAINTENANCE_LOG + "/Entries", "GET");
		try {
			if (c.getResponseCode() == 404) {
				return null;
			}
			if (c.getResponseCode() != 200) {
				throw new IOException("Maintenance event log of " + config.getIp() + ": HTTP " + c.getResponseCode());
			}
			JsonObject log;
			try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
				log = JsonParser.parseReader(in).getAsJsonObject();
			}
			List<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
			for (JsonElement member : log.getAsJsonArray("Members")) {
				HashMap<String, String> entry = new HashMap<String, String>();
				flatten("", member.getAsJsonObject(), entry);
				entries.add(entry);
			}
			return entries;
		} finally {
			c.disconnect();
		}
	}

	/** Only asked for when getMEL gives null: this library knows no older form of the log. */
	public ArrayList<Object[]> getMELX12Before() throws Exception {
		throw new UnsupportedOperationException("The BMC " + config.getIp() + " keeps no maintenance event log");
	}

	/** Empties the maintenance event log (Redfish LogService.ClearLog); a failure is only logged. */
	public void clearMEL() {
		try {
			HttpURLConnection c = redfish(MAINTENANCE_LOG + "/Actions/LogService.ClearLog", "POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
			int status = c.getResponseCode();
			c.disconnect();
			if (status / 100 != 2) {
				System.err.println("Clearing the maintenance event log of " + config.getIp() + ": HTTP " + status);
			}
		} catch (IOException e) {
			System.err.println("Clearing the maintenance event log of " + config.getIp() + ": " + e);
		}
	}

	private HttpURLConnection redfish(String path, String method) throws IOException {
		if (config == null) {
			throw new IOException("Not logged in to a BMC");
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + config.getIp() + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		String credentials = config.getUserName() + ":" + config.getPassword();
		c.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	private static void flatten(String prefix, JsonObject object, Map<String, String> into) {
		for (Map.Entry<String, JsonElement> e : object.entrySet()) {
			if (e.getValue().isJsonObject()) {
				flatten(prefix + e.getKey() + "/", e.getValue().getAsJsonObject(), into);
			} else if (e.getValue().isJsonPrimitive()) {
				into.put(prefix + e.getKey(), e.getValue().getAsString());
			}
		}
	}

	public ACPIInfo getACPIInfo() {
		return call(new Call<ACPIInfo>() {
			public ACPIInfo run(IPMIInterface s) throws IPMIException {
				return new ACPIInfo(request(s, 0x07));
			}
		});
	}

	public DeviceInfo getDeviceInfo() {
		return call(new Call<DeviceInfo>() {
			public DeviceInfo run(IPMIInterface s) throws IPMIException {
				return new DeviceInfo(request(s, 0x01));
			}
		});
	}

	public boolean softShutdown() {
		return chassisControl(IPMIChassisCommand.SOFT_SHUTDOWN);
	}

	public boolean powerDown() {
		return chassisControl(IPMIChassisCommand.POWER_DOWN);
	}

	public boolean powerUp() {
		return chassisControl(IPMIChassisCommand.POWER_UP);
	}

	public boolean powerCycle() {
		return chassisControl(IPMIChassisCommand.POWER_CYCLE);
	}

	public boolean powerReset() {
		return chassisControl(IPMIChassisCommand.HARD_RESET);
	}

	/** The BMC restarts, which ends this session. */
	public boolean bmcColdReset() {
		boolean done = Boolean.TRUE.equals(call(new Call<Boolean>() {
			public Boolean run(IPMIInterface s) throws IPMIException {
				new IPMIChassisCommand(s).bmcColdReset();
				return true;
			}
		}));
		if (done) {
			synchronized (this) {
				controller = null;
				session = null;
			}
		}
		return done;
	}

	public boolean enableUIDLED() {
		return identify(true);
	}

	public boolean disableUIDLED() {
		return identify(false);
	}

	/** The BMC supports Chassis Identify (Get Chassis Status, byte 3 bit 6). */
	public boolean isUIDPresent() {
		byte[] status = call(new Call<byte[]>() {
			public byte[] run(IPMIInterface s) throws IPMIException {
				return new IPMIChassisCommand(s).getChassisStatus();
			}
		});
		return status != null && status.length >= 3 && (status[2] & 0x40) != 0;
	}

	private boolean chassisControl(final int control) {
		return Boolean.TRUE.equals(call(new Call<Boolean>() {
			public Boolean run(IPMIInterface s) throws IPMIException {
				new IPMIChassisCommand(s).chassisControl(control);
				return true;
			}
		}));
	}

	private boolean identify(final boolean on) {
		return Boolean.TRUE.equals(call(new Call<Boolean>() {
			public Boolean run(IPMIInterface s) throws IPMIException {
				new IPMIChassisCommand(s).chassisIdentify(0, on);
				return true;
			}
		}));
	}

	/** An App (06h) request; throws with the response (null when none came) unless it succeeded. */
	private static byte[] request(IPMIInterface s, int command) throws IPMIException {
		IPMIMessage r = s.send(IPMIMessage.request(0x06, command));
		if (r == null || r.completionCode != 0) {
			throw new IPMIException(String.format("App command %02Xh failed", command), r);
		}
		return r.data;
	}

	/** The open session; logs in again when the BMC dropped the last one. */
	private synchronized IPMIInterface session() {
		if (session == null && config != null) {
			if (controller != null) {
				controller.closeSession();
			}
			controller = IPMIVersion.getSessionController(config);
			session = controller == null ? null : controller.startup(config);
		}
		return session;
	}

	/** Runs a call; a call that got no answer is tried once more in a new session. Null on failure. */
	private <T> T call(Call<T> call) {
		for (int attempt = 0; attempt < 2; attempt++) {
			IPMIInterface s = session();
			if (s == null) {
				return null;
			}
			try {
				return call.run(s);
			} catch (IPMIException e) {
				if (e.getIPMIMessage() != null) {
					return null;
				}
				synchronized (this) {
					if (session == s) {
						session = null;
					}
				}
			}
		}
		return null;
	}
}
