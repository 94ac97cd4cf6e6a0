/*
 * Stand-in for the REST service beside the DCM server that the console's SpmWeb class talks to: HTTP with digest
 * authentication (ADMIN / ADMIN, realm "SPM Digest") under /SpmWeb, JSON bodies read with Gson. It keeps the
 * alert settings, log level, timers, group power tasks and auto-discovery tasks; reports this JVM's memory and the
 * file systems' space; and answers everything about the DCM server through the DCM server's own port.
 */
package standin.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.Dcm_Service;
import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.PowerOffOption;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.intel.dcm.intf.wsdl.RawPtData;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvera.jdcm.web.domain.DcmServer;
import com.velvera.jdcm.web.domain.Disk;
import com.velvera.jdcm.web.domain.EmailConfig;
import com.velvera.jdcm.web.domain.Memory;
import com.velvera.jdcm.web.domain.Service;
import com.velvera.jdcm.web.domain.SyslogConfig;
import com.velvera.jdcm.web.domain.TimerStatus;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import standin.dcm.DcmStandIn;

public class SpmWebStandIn {

	private static final String PREFIX = "/SpmWeb";

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	private static final QName DCM_SERVICE = new QName("http://wsdl.intf.dcm.intel.com/", "Dcm");

	private static final int PAGE_SIZE = 500;

	private static final long ENUMERATION_LIFE = 10 * 60 * 1000L;

	private final Gson gson = new GsonBuilder().create();

	private final SpmLog log = new SpmLog();

	private final GroupPowerTasks groupPowerTasks = new GroupPowerTasks(this);

	private final AutoDiscoveryTasks autoDiscoveryTasks = new AutoDiscoveryTasks(this, gson);

	private final Path dbFolder;

	/** What a backup saves of this service besides the DCM server's data. */
	private static class Settings {
		List<String> snmpSeverityLevels = new ArrayList<String>(Arrays.asList("Critical", "Error", "Warning"));
		int snmpPort = 162;
		List<String> snmpTargets = new ArrayList<String>();
		EmailConfig email = new EmailConfig();
		SyslogConfig syslog = new SyslogConfig();
		String logLevel = "INFO";
	}

	private Settings settings = new Settings();

	private Dcm dcm;

	private String dcmIp = "localhost";

	private int dcmPort = 8688;

	private boolean dcmTls;

	private boolean servicesStopped;

	private boolean checkNodeKeyTimer = true;

	private boolean refreshHierarchyTimer = true;

	private final Map<Integer, Enumeration> enumerations = new HashMap<Integer, Enumeration>();

	private int lastHandle;

	private static class Enumeration {
		List<PtData> data;
		int period;
		int next;
		long expiration;
	}

	private SpmWebStandIn() throws IOException {
		dbFolder = Files.createTempDirectory("spmweb-db");
	}

	/** Serves on host:port until the JVM ends; returns at once. */
	public static void start(String host, int port) {
		try {
			new SpmWebStandIn().serve(host, port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void serve(String host, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		deploy(server);
		// deployed beside the DCM server's port too, where the console's debug mode reaches it by default
		if (DcmStandIn.httpServer() != null) {
			deploy(DcmStandIn.httpServer());
		}
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "spmweb");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "spmweb tasks");
			thread.setDaemon(true);
			return thread;
		});
		timer.scheduleWithFixedDelay(() -> {
			groupPowerTasks.tick();
			autoDiscoveryTasks.tick();
		}, 1, 5, TimeUnit.SECONDS);
		log("INFO", "SpmWeb REST service on " + host + ":" + port + ", database backups in " + dbFolder);
	}

	private void deploy(HttpServer server) {
		HttpContext context = server.createContext(PREFIX + "/", this::handle);
		context.setAuthenticator(new DigestAuthenticator("SPM Digest", "ADMIN", "ADMIN"));
	}

	void log(String level, String message) {
		log.log(level, message);
	}

	/** The DCM server's port; fails while this service is not connected to one. */
	synchronized Dcm dcm() throws IOException {
		if (dcm == null) {
			throw new IOException("Not connected to a DCM server");
		}
		return dcm;
	}

	private synchronized void connect(String ip, int port, boolean tls) {
		dcmIp = ip;
		dcmPort = port;
		dcmTls = tls;
		try {
			Dcm client = new Dcm_Service(new URL((tls ? "https" : "http") + "://" + ip + ":" + port
					+ "/DCMService/services/Dcm.DcmPort?wsdl"), DCM_SERVICE).getDcmPort();
			log("INFO", "Connected to DCM server " + ip + ":" + port + ", version " + client.getVersion());
			dcm = client;
		} catch (Exception e) {
			dcm = null;
			log("ERROR", "Cannot connect to DCM server " + ip + ":" + port + ": " + e.getMessage());
		}
	}

	/** The DCM server's version, or null when it does not answer. */
	private String dcmVersion() {
		try {
			return dcm().getVersion();
		} catch (Exception e) {
			return null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
		String method = exchange.getRequestMethod();
		Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
		if (method.equals("POST")) {
			params.putAll(parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		Object[] answer;
		try {
			answer = answer(method, path, params);
		} catch (Exception e) {
			log("ERROR", method + " " + path + ": " + e);
			answer = new Object[] { 500, e.getMessage() == null ? e.toString() : e.getMessage() };
		}
		int status = (Integer) answer[0];
		String body = answer[1] instanceof String ? (String) answer[1] : gson.toJson(answer[1]);
		log(status < 500 ? "DEBUG" : "WARN", method + " " + exchange.getRequestURI() + " " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				answer[1] instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	/** {status, body}: a String body goes as text, anything else as JSON. */
	private Object[] answer(String method, String path, Map<String, String> params) throws Exception {
		String route = method + " " + path;
		switch (route) {
		case "GET /dcmServices":
			return ok(services());
		case "PUT /dcmServices":
			return ok(controlServices(params.get("action")));
		case "GET /isSWFRUSupported":
			return ok(NodeBmc.hasSoftwareFru(text(params, "ip"), text(params, "id"), text(params, "password")));
		case "GET /checkSWProductKey":
			// No node product key ever validates.
			return ok(Boolean.FALSE);
		case "GET /memory":
			return ok(memory());
		case "PUT /gc":
			System.gc();
			return ok("");
		case "GET /disk":
			List<Disk> disks = new ArrayList<Disk>();
			for (File root : File.listRoots()) {
				disks.add(new Disk(root.getPath(), root.getFreeSpace(), root.getTotalSpace(), root.getUsableSpace()));
			}
			return ok(disks);
		case "GET /spmLog":
			return ok(log.text());
		case "GET /spmLog/level":
			return ok(log.getLevel());
		case "PUT /spmLog/level":
			synchronized (this) {
				settings.logLevel = log.setLevel(params.get("level"));
			}
			return ok(log.getLevel());
		default:
			break;
		}
		synchronized (this) {
			switch (route) {
			case "GET /emailConfig":
				return ok(settings.email);
			case "PUT /emailConfig":
				EmailConfig email = new EmailConfig();
				email.setSmtpServer(text(params, "smtpServer"));
				email.setSmtpPort(text(params, "smtpPort"));
				email.setFrom(text(params, "from"));
				email.setTo(text(params, "to"));
				email.setUserName(text(params, "userName"));
				email.setPassword(text(params, "password"));
				settings.email = email;
				return ok(email);
			case "GET /syslogConfig":
				return ok(settings.syslog);
			case "PUT /syslogConfig":
				SyslogConfig syslog = new SyslogConfig();
				syslog.setSyslogServer(text(params, "syslogServer"));
				syslog.setSyslogProtocol(text(params, "syslogProtocol"));
				syslog.setSyslogPort(text(params, "syslogPort"));
				settings.syslog = syslog;
				return ok(syslog);
			case "GET /snmpSeverityLevel":
				return ok(settings.snmpSeverityLevels);
			case "PUT /snmpSeverityLevel":
				settings.snmpSeverityLevels = list(params.get("levels"));
				return ok(settings.snmpSeverityLevels);
			case "GET /snmpPort":
				return ok(settings.snmpPort);
			case "PUT /snmpPort":
				int snmpPort = Integer.parseInt(text(params, "port").trim());
				if (snmpPort < 1 || snmpPort > 65535) {
					return new Object[] { 400, "Invalid port " + snmpPort };
				}
				settings.snmpPort = snmpPort;
				return ok(snmpPort);
			case "GET /snmpTarget":
				return ok(settings.snmpTargets);
			case "POST /snmpTarget":
				String target = text(params, "target").trim();
				if (!target.isEmpty() && !settings.snmpTargets.contains(target)) {
					settings.snmpTargets.add(target);
				}
				return ok(settings.snmpTargets);
			case "DELETE /snmpTarget":
				settings.snmpTargets.removeAll(list(params.get("targets")));
				return ok(settings.snmpTargets);
			case "GET /sendTestAlert":
				return ok(sendTestAlert());
			case "GET /dcm":
				String version = dcmVersion();
				return ok(new DcmServer(version != null, dcmIp, dcmPort, dcmTls, version));
			case "PUT /dcm/connect":
				connect(text(params, "ip"), Integer.parseInt(text(params, "port")),
						Boolean.parseBoolean(params.get("tls")));
				return ok("");
			case "PUT /dcm/backupDcm":
				return ok(backup());
			case "PUT /dcm/restoreDcm":
				return restore();
			case "GET /dcm/checkNodeKeyTimer":
				return ok(new TimerStatus(checkNodeKeyTimer));
			case "PUT /dcm/checkNodeKeyTimer":
				checkNodeKeyTimer = enable(params);
				return ok(new TimerStatus(checkNodeKeyTimer));
			case "GET /dcm/refreshHierarchyTimer":
				return ok(new TimerStatus(refreshHierarchyTimer));
			case "PUT /dcm/refreshHierarchyTimer":
				refreshHierarchyTimer = enable(params);
				return ok(new TimerStatus(refreshHierarchyTimer));
			default:
				break;
			}
		}
		switch (route) {
		case "GET /dcm/thermalPolling":
			// Thermal polling is the DCM server's data collection; none while the DCM server does not answer.
			try {
				return ok(new TimerStatus(dcm().getCollectionState()));
			} catch (Exception e) {
				return ok(new TimerStatus(false));
			}
		case "PUT /dcm/thermalPolling":
			// No thermal polling can be switched on while the DCM server does not answer.
			try {
				dcm().setCollectionState(enable(params));
				return ok(new TimerStatus(dcm().getCollectionState()));
			} catch (Exception e) {
				log("ERROR", "Thermal polling: " + e.getMessage());
				return ok(new TimerStatus(false));
			}
		case "POST /dcm/entity":
			EntityType entityType = gson.fromJson(params.get("entityType"), EntityType.class);
			List<Property> properties = gson.fromJson(params.get("properties"), new TypeToken<List<Property>>() {
			}.getType());
			int id = dcm().addEntity(entityType, properties, Boolean.parseBoolean(params.get("forceAddition")));
			log("INFO", "Entity " + id + " (" + entityType + ") added");
			return ok(id);
		case "GET /dcm/entity/enumerateEntitiesWithDetails":
			return ok(entitiesWithDetails(Integer.parseInt(text(params, "entityId"))));
		case "GET /dcm/entity/discoverEntities":
			return ok(dcm().discoverEntities(params.get("startIp"), params.get("endIp"), params.get("netMask"),
					ProtocolType.fromValue(params.get("protocolType")),
					gson.<List<Property>>fromJson(params.get("properties"), new TypeToken<List<Property>>() {
					}.getType())));
		case "PUT /dcm/policy/powerOnGroup":
		case "PUT /dcm/policy/powerOffGroup":
			PowerOffOption option = path.endsWith("powerOffGroup") ? PowerOffOption.fromValue(params.get("option")) : null;
			return ok((long) groupPowerTasks.add(
					gson.<List<Integer>>fromJson(params.get("entityIds"), new TypeToken<List<Integer>>() {
					}.getType()), gson.<List<String>>fromJson(params.get("servers"), new TypeToken<List<String>>() {
					}.getType()), option, Long.parseLong(text(params, "delay")), calendar(params.get("startTime")),
					Boolean.parseBoolean(params.get("repeat")), calendar(params.get("endTime")),
					gson.<List<Day>>fromJson(params.get("days"), new TypeToken<List<Day>>() {
					}.getType())));
		case "GET /dcm/policy/powerOnOffGroupTasks":
			return ok(groupPowerTasks.list());
		case "GET /dcm/policy/powerOnOffGroupStatus":
			return found(groupPowerTasks.status(taskId(params)));
		case "GET /dcm/policy/powerOnOffGroupStatusStr":
			return found(groupPowerTasks.statusText(taskId(params)));
		case "GET /dcm/policy/powerOnOffGroupMessage":
			return found(groupPowerTasks.message(taskId(params)));
		case "GET /dcm/policy/powerOnOffGroupRunTime":
			return taskTime(params, groupPowerTasks.runTime(taskId(params)));
		case "GET /dcm/policy/powerOnOffGroupDoneTime":
			return taskTime(params, groupPowerTasks.doneTime(taskId(params)));
		case "POST /dcm/entity/addAutoDiscoveryForGroupTask":
			return ok(autoDiscoveryTasks.add(gson.fromJson(params.get("task"), JsonObject.class)));
		case "POST /dcm/entity/updateAutoDiscoveryForGroupTask":
			return found(autoDiscoveryTasks.update(gson.fromJson(params.get("task"), JsonObject.class)) ? "" : null);
		case "DELETE /dcm/entity/removeAutoDiscoveryForGroupTask":
			return found(autoDiscoveryTasks.remove(taskId(params)) ? "" : null);
		case "GET /dcm/entity/getAutoDiscoveryForGroupTask":
			return found(autoDiscoveryTasks.get(taskId(params)));
		case "GET /dcm/entity/getAutoDiscoveryForGroupTasks":
			return ok(autoDiscoveryTasks.list());
		case "PUT /dcm/entity/restartAutoDiscoveryForGroupTask":
			return found(autoDiscoveryTasks.restart(taskId(params)) ? "" : null);
		case "PUT /dcm/entity/stopAutoDiscoveryForGroupTask":
			return found(autoDiscoveryTasks.stop(taskId(params)) ? "" : null);
		case "GET /dcm/monitor/getLatestQueryData":
			RawPtData latest = dcm().getLatestQueryData(Integer.parseInt(text(params, "entityId")),
					gson.fromJson(params.get("queryType"), QueryType.class));
			return ok(rawPoint(latest.getPeriod(), millis(latest.getTime()), latest.getValue()));
		case "GET /dcm/monitor/getQueryData":
			return ok(startEnumeration(params));
		case "GET /dcm/monitor/getNextData":
			return found(nextData(Integer.parseInt(text(params, "enumerationHandle")), false));
		case "GET /dcm/monitor/getNextRawData":
			return found(nextData(Integer.parseInt(text(params, "enumerationHandle")), true));
		default:
			return new Object[] { 404, "No " + route };
		}
	}

	private static Object[] ok(Object body) {
		return new Object[] { 200, body };
	}

	/** 404 for null (no such task or no such time). */
	private static Object[] found(Object body) {
		return body == null ? new Object[] { 404, "Not found" } : ok(body);
	}

	private Service services() {
		boolean running;
		synchronized (this) {
			running = !servicesStopped;
		}
		boolean dcmRunning = running && dcmVersion() != null;
		return new Service(dcmRunning, dcmRunning, running, dcmRunning && Files.isWritable(dbFolder));
	}

	private String controlServices(String action) {
		if ("stop".equals(action) || "restart".equals(action)) {
			synchronized (this) {
				servicesStopped = true;
				dcm = null;
			}
			log("INFO", "DCM services stopped");
		}
		if ("start".equals(action) || "restart".equals(action)) {
			synchronized (this) {
				servicesStopped = false;
			}
			connect(dcmIp, dcmPort, dcmTls);
			log("INFO", "DCM services started");
		}
		return "";
	}

	private static Memory memory() {
		Runtime runtime = Runtime.getRuntime();
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
		return new Memory(runtime.freeMemory(), runtime.totalMemory(), runtime.maxMemory(),
				new long[] { heap.getInit(), heap.getUsed(), heap.getCommitted(), heap.getMax() },
				new long[] { nonHeap.getInit(), nonHeap.getUsed(), nonHeap.getCommitted(), nonHeap.getMax() });
	}

	/** Sends the test alert everywhere configured; the text says where it went and what failed. */
	private String sendTestAlert() {
		String text = "Test alert from the SpmWeb REST service";
		StringBuilder result = new StringBuilder();
		for (String target : settings.snmpTargets) {
			try {
				Alerts.sendSnmpTrap(target, settings.snmpPort, text);
				result.append("SNMP trap sent to ").append(target).append(':').append(settings.snmpPort).append('\n');
			} catch (Exception e) {
				result.append("SNMP trap to ").append(target).append(" failed: ").append(e.getMessage()).append('\n');
			}
		}
		if (!settings.email.getSmtpServer().isEmpty() && !settings.email.getTo().isEmpty()) {
			try {
				Alerts.sendMail(settings.email, "SpmWeb test alert", text);
				result.append("E-mail sent to ").append(settings.email.getTo()).append('\n');
			} catch (Exception e) {
				result.append("E-mail failed: ").append(e.getMessage()).append('\n');
			}
		}
		if (!settings.syslog.getSyslogServer().isEmpty()) {
			try {
				Alerts.sendSyslog(settings.syslog, text);
				result.append("Syslog message sent to ").append(settings.syslog.getSyslogServer()).append('\n');
			} catch (Exception e) {
				result.append("Syslog message failed: ").append(e.getMessage()).append('\n');
			}
		}
		log("INFO", "Test alert: " + result.toString().trim().replace('\n', ';'));
		return result.toString();
	}

	/** All entities for -1, else the entity and everything below it. */
	private List<EntityDetailedInfo> entitiesWithDetails(int entityId) throws Exception {
		List<EntityDetailedInfo> all = dcm().enumerateEntities();
		if (entityId == -1) {
			return all;
		}
		Map<Integer, EntityDetailedInfo> byId = new LinkedHashMap<Integer, EntityDetailedInfo>();
		for (EntityDetailedInfo entity : all) {
			byId.put(entity.getEntityId(), entity);
		}
		List<EntityDetailedInfo> result = new ArrayList<EntityDetailedInfo>();
		List<Integer> pending = new ArrayList<Integer>();
		pending.add(entityId);
		while (!pending.isEmpty()) {
			int id = pending.remove(0);
			EntityDetailedInfo entity = byId.get(id);
			if (entity != null && !result.contains(entity)) {
				result.add(entity);
				pending.addAll(dcm().getChildren(id));
			}
		}
		return result;
	}

	private synchronized JsonObject startEnumeration(Map<String, String> params) throws Exception {
		Enumeration enumeration = new Enumeration();
		enumeration.period = Integer.parseInt(text(params, "aggPeriod"));
		enumeration.data = dcm().getQueryData(Integer.parseInt(text(params, "entityId")),
				gson.fromJson(params.get("queryType"), QueryType.class),
				gson.fromJson(params.get("aggregationLevel"), AggregationLevel.class),
				xml(calendar(params.get("startTime"))), xml(calendar(params.get("endTime"))), enumeration.period);
		long now = System.currentTimeMillis();
		enumerations.values().removeIf(e -> e.expiration < now);
		enumerations.put(++lastHandle, enumeration);
		return page(lastHandle, enumeration, false);
	}

	private synchronized JsonObject nextData(int handle, boolean raw) {
		Enumeration enumeration = enumerations.get(handle);
		if (enumeration == null || enumeration.expiration < System.currentTimeMillis()) {
			enumerations.remove(handle);
			return null;
		}
		return page(handle, enumeration, raw);
	}

	private JsonObject page(int handle, Enumeration enumeration, boolean raw) {
		enumeration.expiration = System.currentTimeMillis() + ENUMERATION_LIFE;
		JsonArray points = new JsonArray();
		int end = Math.min(enumeration.data.size(), enumeration.next + PAGE_SIZE);
		for (; enumeration.next < end; enumeration.next++) {
			PtData data = enumeration.data.get(enumeration.next);
			if (raw) {
				points.add(rawPoint(enumeration.period, millis(data.getTime()), data.getValue()));
			} else {
				JsonObject point = new JsonObject();
				point.addProperty("entityId", data.getEntityId());
				point.addProperty("time", millis(data.getTime()));
				point.addProperty("value", data.getValue());
				point.addProperty("value64", (long) data.getValue());
				points.add(point);
			}
		}
		JsonObject page = new JsonObject();
		page.addProperty("enumerationHandle", handle);
		page.addProperty("expirationDate", enumeration.expiration);
		page.add("queryData", points);
		return page;
	}

	private static JsonObject rawPoint(int period, long time, int value) {
		JsonObject point = new JsonObject();
		point.addProperty("period", period);
		point.addProperty("time", time);
		point.addProperty("value", value);
		return point;
	}

	/** Writes the DCM server's entities, hierarchy and configuration and this service's settings to a file. */
	private String backup() throws Exception {
		JsonObject db = new JsonObject();
		db.add("settings", gson.toJsonTree(settings));
		db.add("configuration", gson.toJsonTree(dcm().getConfiguration()));
		List<EntityDetailedInfo> entities = dcm().enumerateEntities();
		db.add("entities", gson.toJsonTree(entities));
		JsonObject children = new JsonObject();
		children.add("0", gson.toJsonTree(dcm().getChildren(0)));
		for (EntityDetailedInfo entity : entities) {
			children.add(String.valueOf(entity.getEntityId()), gson.toJsonTree(dcm().getChildren(entity.getEntityId())));
		}
		db.add("children", children);
		Path file = dbFolder.resolve("dcm-backup.json");
		Files.write(file, gson.toJson(db).getBytes(StandardCharsets.UTF_8));
		log("INFO", "DCM database backed up to " + file + " (" + entities.size() + " entities)");
		return file.toString();
	}

	/**
	 * Puts back the last backup: this service's settings, the DCM configuration, every backed-up entity the DCM
	 * server no longer has (same name and type) and their hierarchy links.
	 */
	private Object[] restore() throws Exception {
		Path file = dbFolder.resolve("dcm-backup.json");
		if (!Files.exists(file)) {
			return new Object[] { 404, "No backup" };
		}
		JsonObject db = gson.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), JsonObject.class);
		settings = gson.fromJson(db.get("settings"), Settings.class);
		log.setLevel(settings.logLevel);
		Dcm port = dcm();
		port.setConfiguration(gson.<Map<String, String>>fromJson(db.get("configuration"),
				new TypeToken<Map<String, String>>() {
				}.getType()));
		Map<String, Integer> present = new HashMap<String, Integer>();
		for (EntityDetailedInfo entity : port.enumerateEntities()) {
			present.put(key(entity), entity.getEntityId());
		}
		List<EntityDetailedInfo> entities = gson.fromJson(db.get("entities"),
				new TypeToken<List<EntityDetailedInfo>>() {
				}.getType());
		Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
		ids.put(0, 0);
		int added = 0;
		for (EntityDetailedInfo entity : entities) {
			Integer id = present.get(key(entity));
			if (id == null) {
				List<Property> properties = new ArrayList<Property>();
				EntityType type = null;
				for (Property property : entity.getEntityProperty()) {
					if (property.getName() == EntityProperty.ENTITY_TYPE) {
						type = EntityType.fromValue(property.getValue());
					} else {
						properties.add(property);
					}
				}
				id = port.addEntity(type, properties, true);
				added++;
			}
			ids.put(entity.getEntityId(), id);
		}
		JsonObject children = db.getAsJsonObject("children");
		for (String parent : children.keySet()) {
			Integer newParent = ids.get(Integer.valueOf(parent));
			List<Integer> has = newParent == null || newParent == 0 ? null : port.getChildren(newParent);
			for (Integer child : gson.<List<Integer>>fromJson(children.get(parent), new TypeToken<List<Integer>>() {
			}.getType())) {
				Integer newChild = ids.get(child);
				if (has != null && newChild != null && !has.contains(newChild)) {
					port.associateEntity(newParent, newChild);
				}
			}
		}
		log("INFO", "DCM database restored from " + file + " (" + added + " entities added)");
		return ok("");
	}

	private static String key(EntityDetailedInfo entity) {
		String name = "";
		String type = "";
		for (Property property : entity.getEntityProperty()) {
			if (property.getName() == EntityProperty.NAME) {
				name = property.getValue();
			} else if (property.getName() == EntityProperty.ENTITY_TYPE) {
				type = property.getValue();
			}
		}
		return type + "/" + name;
	}

	private static boolean enable(Map<String, String> params) {
		return "enable".equals(params.get("status"));
	}

	/** A task's time; one it has no such time yet answers empty, which SpmWeb reads as none. 404: no such task. */
	private Object[] taskTime(Map<String, String> params, Date time) {
		return found(groupPowerTasks.status(taskId(params)) == null ? null : time == null ? "" : format(time));
	}

	private static long taskId(Map<String, String> params) {
		return Long.parseLong(text(params, "taskId").trim());
	}

	private static String text(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null || value.equals("null") ? "" : value;
	}

	/** "a,b," as [a, b]. */
	private static List<String> list(String text) {
		List<String> list = new ArrayList<String>();
		if (text != null) {
			for (String item : text.split(",")) {
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/** A time in SpmWeb's URL format, or null for none. A '+' sent unencoded arrives as a space. */
	private static Calendar calendar(String text) throws ParseException {
		if (text == null || text.isEmpty() || text.equals("null")) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat(DATE_TIME_FORMAT).parse(text.replace(' ', '+')));
		return calendar;
	}

	private static String format(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
	}

	private static XMLGregorianCalendar xml(Calendar calendar) throws Exception {
		GregorianCalendar gregorian = new GregorianCalendar();
		gregorian.setTimeInMillis(calendar.getTimeInMillis());
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorian);
	}

	private static long millis(XMLGregorianCalendar time) {
		return time == null ? 0 : time.toGregorianCalendar().getTimeInMillis();
	}

	private static Map<String, String> parameters(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				params.put(name, value);
			}
		}
		return params;
	}
}
