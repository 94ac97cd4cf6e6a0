/*
 * Stand-in part: the auto-discovery-for-group tasks of the SpmWeb REST stand-in, kept as the JSON the console sends.
 * A run discovers the BMCs its IP range, IP range list and host name rules name (through the DCM server), keeps
 * those whose serial number and asset tag match the task's rules, and sorts them into available devices (the
 * console checks which to add), devices the DCM server already manages, and devices that could not be added.
 * A checked device goes through the console's node gate: where its BMC has a software FRU it needs a node product
 * key, and none ever validates here; any other is added to the DCM server as a node of the task's group, with the
 * highest power its BMC's Node Manager measured as its derated power.
 */
package standin.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AutoDiscoveryTasks {

	public static final String RUNNING = "Running";

	private static final String WAITING = "Waiting";

	private static final String FINISHED = "Finished";

	private static final String STOPPED = "Stopped";

	private final SpmWebStandIn service;

	private final Gson gson;

	private final Map<Long, JsonObject> tasks = new LinkedHashMap<Long, JsonObject>();

	private final Set<Long> stopped = new HashSet<Long>();

	private long lastId;

	public AutoDiscoveryTasks(SpmWebStandIn service, Gson gson) {
		this.service = service;
		this.gson = gson;
	}

	public synchronized long add(JsonObject task) {
		task.addProperty("id", ++lastId);
		tasks.put(lastId, task);
		schedule(task, System.currentTimeMillis() - Schedule.GRACE);
		service.log("INFO", "Auto-discovery task " + lastId + " added");
		return lastId;
	}

	/** False when there is no such task. */
	public synchronized boolean update(JsonObject task) {
		long id = task.has("id") ? task.get("id").getAsLong() : -1;
		JsonObject old = tasks.get(id);
		if (old == null) {
			return false;
		}
		task.add("status", old.get("status"));
		tasks.put(id, task);
		if (!RUNNING.equals(status(task))) {
			schedule(task, System.currentTimeMillis() - Schedule.GRACE);
		}
		service.log("INFO", "Auto-discovery task " + id + " updated");
		return true;
	}

	public synchronized boolean remove(long id) {
		stopped.remove(id);
		return tasks.remove(id) != null;
	}

	public synchronized JsonObject get(long id) {
		return tasks.get(id);
	}

	public synchronized JsonArray list() {
		JsonArray list = new JsonArray();
		for (JsonObject task : tasks.values()) {
			list.add(task);
		}
		return list;
	}

	/** Runs the task now and then on its schedule again. */
	public synchronized boolean restart(long id) {
		JsonObject task = tasks.get(id);
		if (task == null) {
			return false;
		}
		stopped.remove(id);
		if (!RUNNING.equals(status(task))) {
			task.add("nextRunTime", gson.toJsonTree(Calendar.getInstance(), Calendar.class));
			task.addProperty("status", WAITING);
		}
		return true;
	}

	public synchronized boolean stop(long id) {
		JsonObject task = tasks.get(id);
		if (task == null) {
			return false;
		}
		stopped.add(id);
		task.remove("nextRunTime");
		if (!RUNNING.equals(status(task))) {
			task.addProperty("status", STOPPED);
		}
		return true;
	}

	/** Called every few seconds: runs each task whose run time has come. */
	public void tick() {
		List<JsonObject> due = new ArrayList<JsonObject>();
		synchronized (this) {
			for (JsonObject task : tasks.values()) {
				Calendar next = calendar(task, "nextRunTime");
				if (!RUNNING.equals(status(task)) && next != null
						&& next.getTimeInMillis() <= System.currentTimeMillis()) {
					task.addProperty("status", RUNNING);
					due.add(task);
				}
			}
		}
		for (final JsonObject task : due) {
			new Thread("auto-discovery task " + task.get("id")) {
				@Override
				public void run() {
					JsonObject copy;
					synchronized (AutoDiscoveryTasks.this) {
						copy = task.deepCopy();
					}
					runTask(copy);
					synchronized (AutoDiscoveryTasks.this) {
						long id = task.get("id").getAsLong();
						JsonObject current = tasks.get(id);
						if (current == null) {
							return;
						}
						for (String list : new String[] { "dcmEntityDiscoverInfos", "dcmEntityDiscoverInfosCannotAdd",
								"dcmEntityDiscoverInfosFaultAdd" }) {
							current.add(list, copy.get(list));
						}
						current.addProperty("status", FINISHED);
						if (!stopped.contains(id)) {
							schedule(current, System.currentTimeMillis());
						}
					}
				}
			}.start();
		}
	}

	private void schedule(JsonObject task, long after) {
		long id = task.get("id").getAsLong();
		Calendar next = null;
		if (!stopped.contains(id) && task.has("enable") && task.get("enable").getAsBoolean()) {
			List<Day> days = task.has("days") ? gson.<List<Day>>fromJson(task.get("days"), new TypeToken<List<Day>>() {
			}.getType()) : null;
			next = Schedule.next(calendar(task, "startTime"), true, calendar(task, "endTime"), days, after);
		}
		if (next == null) {
			task.remove("nextRunTime");
			task.addProperty("status", stopped.contains(id) || !task.has("status") ? STOPPED : FINISHED);
		} else {
			task.add("nextRunTime", gson.toJsonTree(next, Calendar.class));
			task.addProperty("status", WAITING);
		}
	}

	private void runTask(JsonObject task) {
		String user = string(task, "bmcUser");
		String password = string(task, "bmcPassword");
		List<Property> credentials = new ArrayList<Property>();
		credentials.add(property(EntityProperty.BMC_USER, user));
		credentials.add(property(EntityProperty.BMC_PASSWORD, password));
		Map<String, EntityDiscoverInfo> found = new LinkedHashMap<String, EntityDiscoverInfo>();
		Map<String, String> hostnames = new HashMap<String, String>();
		List<Pattern> serials = new ArrayList<Pattern>();
		List<Pattern> assetTags = new ArrayList<Pattern>();
		JsonArray rules = task.has("rules") && task.get("rules").isJsonArray() ? task.getAsJsonArray("rules")
				: new JsonArray();
		for (JsonElement element : rules) {
			JsonObject rule = element.getAsJsonObject();
			int type = rule.has("type") ? rule.get("type").getAsInt() : -1;
			try {
				if (type == 0) {
					discover(found, string(rule, "startIP"), string(rule, "endIP"), string(rule, "netMask"), credentials);
				} else if (type == 1 && rule.has("ipRanges")) {
					for (JsonElement range : rule.getAsJsonArray("ipRanges")) {
						String[] bounds = cidr(range.getAsString());
						discover(found, bounds[0], bounds[1], bounds[2], credentials);
					}
				} else if (type == 2) {
					String address = InetAddress.getByName(string(rule, "hostname")).getHostAddress();
					discover(found, address, address, "255.255.255.255", credentials);
					hostnames.put(address, string(rule, "hostname"));
				} else if (type == 3) {
					serials.add(wildcard(string(rule, "seialNum")));
				} else if (type == 4) {
					assetTags.add(wildcard(string(rule, "assetTag")));
				}
			} catch (Exception e) {
				service.log("WARN", "Auto-discovery task " + task.get("id") + ", rule " + type + ": " + e);
			}
		}
		Set<String> managed = new HashSet<String>();
		Set<String> selected = new HashSet<String>();
		try {
			for (EntityDetailedInfo entity : service.dcm().enumerateEntities()) {
				for (Property property : entity.getEntityProperty()) {
					if (property.getName() == EntityProperty.BMC_ADDRESS && property.getValue() != null) {
						managed.add(property.getValue());
					}
				}
			}
		} catch (Exception e) {
			service.log("WARN", "Auto-discovery task " + task.get("id") + ": DCM server: " + e.getMessage());
		}
		if (task.has("dcmEntityDiscoverInfos") && task.get("dcmEntityDiscoverInfos").isJsonArray()) {
			for (JsonElement element : task.getAsJsonArray("dcmEntityDiscoverInfos")) {
				JsonObject info = element.getAsJsonObject();
				if (info.has("selected") && info.get("selected").getAsBoolean()) {
					selected.add(string(info, "address"));
				}
			}
		}
		JsonArray available = new JsonArray();
		JsonArray cannotAdd = new JsonArray();
		JsonArray faultAdd = new JsonArray();
		int added = 0;
		for (EntityDiscoverInfo info : found.values()) {
			if (!matches(serials, info.getSerialNumber()) || !matches(assetTags, info.getAssetTag())) {
				continue;
			}
			JsonObject device = gson.toJsonTree(info).getAsJsonObject();
			device.addProperty("hostname", hostnames.get(info.getAddress()));
			if (managed.contains(info.getAddress())) {
				device.addProperty("reason", "Already managed by the DCM server");
				cannotAdd.add(device);
				continue;
			}
			String reason = null;
			if (selected.contains(info.getAddress())) {
				reason = add(task, info);
				if (reason == null) {
					added++;
					continue;
				}
			}
			device.addProperty("selected", selected.contains(info.getAddress()));
			available.add(device);
			if (reason != null) {
				JsonObject fault = device.deepCopy();
				fault.addProperty("reason", reason);
				faultAdd.add(fault);
			}
		}
		task.add("dcmEntityDiscoverInfos", available);
		task.add("dcmEntityDiscoverInfosCannotAdd", cannotAdd);
		task.add("dcmEntityDiscoverInfosFaultAdd", faultAdd);
		service.log("INFO", "Auto-discovery task " + task.get("id") + ": " + available.size() + " available, "
				+ cannotAdd.size() + " already managed, " + added + " added, " + faultAdd.size() + " not added");
	}

	/**
	 * Adds a checked device to the DCM server as a node of the task's group, by the console's node gate: a BMC with a
	 * software FRU needs a node product key, and none validates. Returns why it was not added, or null.
	 */
	private String add(JsonObject task, EntityDiscoverInfo info) {
		String user = string(task, "bmcUser");
		String password = string(task, "bmcPassword");
		if (NodeBmc.hasSoftwareFru(info.getAddress(), user, password)) {
			return "No valid node product key";
		}
		List<Property> properties = new ArrayList<Property>();
		properties.add(property(EntityProperty.NAME, info.getName()));
		properties.add(property(EntityProperty.BMC_ADDRESS, info.getAddress()));
		properties.add(property(EntityProperty.BMC_USER, user));
		properties.add(property(EntityProperty.BMC_PASSWORD, password));
		properties.add(property(EntityProperty.CONNECTOR_NAME, info.getConnectorName()));
		properties.add(property(EntityProperty.DEVICE_MODEL, info.getModel()));
		properties.add(property(EntityProperty.DERATED_PWR, NodeBmc.maximumPower(info.getAddress(), user, password)));
		try {
			int id = service.dcm().addEntity(EntityType.NODE, properties, false);
			service.dcm().associateEntity(task.getAsJsonObject("dcmGroup").get("id").getAsInt(), id);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	private void discover(Map<String, EntityDiscoverInfo> found, String startIp, String endIp, String netMask,
			List<Property> credentials) throws Exception {
		for (EntityDiscoverInfo info : service.dcm().discoverEntities(startIp, endIp, netMask, ProtocolType.IPMI,
				credentials)) {
			found.put(info.getAddress(), info);
		}
	}

	/** First host, last host and mask of an a.b.c.d/n range. */
	private static String[] cidr(String range) throws Exception {
		String[] parts = range.trim().split("/");
		int bits = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 32;
		byte[] bytes = InetAddress.getByName(parts[0].trim()).getAddress();
		long address = ((bytes[0] & 0xffL) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
		long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
		long first = address & mask;
		long last = first | (~mask & 0xffffffffL);
		if (bits < 31) {
			first++;
			last--;
		}
		return new String[] { dotted(first), dotted(last), dotted(mask) };
	}

	private static String dotted(long address) {
		return ((address >> 24) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 8) & 0xff) + "."
				+ (address & 0xff);
	}

	private static Pattern wildcard(String text) {
		StringBuilder regex = new StringBuilder();
		for (char c : text.toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}

	private static boolean matches(List<Pattern> patterns, String value) {
		if (patterns.isEmpty()) {
			return true;
		}
		for (Pattern pattern : patterns) {
			if (value != null && pattern.matcher(value).matches()) {
				return true;
			}
		}
		return false;
	}

	private Calendar calendar(JsonObject object, String name) {
		return object.has(name) && !object.get(name).isJsonNull() ? gson.fromJson(object.get(name), Calendar.class)
				: null;
	}

	private static String status(JsonObject task) {
		return string(task, "status");
	}

	private static String string(JsonObject object, String name) {
		return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
	}

	private static Property property(EntityProperty name, String value) {
		Property property = new Property();
		property.setName(name);
		property.setValue(value);
		return property;
	}
}
