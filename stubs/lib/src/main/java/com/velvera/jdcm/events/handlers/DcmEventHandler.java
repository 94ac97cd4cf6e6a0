/* Stand-in for the missing com.velvera.jdcm library: the console's listener for the events DCM servers push, and the event files (written from the callers). */
package com.velvera.jdcm.events.handlers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.intel.dcm.intf.wsdl.DcmJson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmEvent;

/**
 * An HTTP listener on the event port (all addresses). A DCM server delivers each event as an HTTP POST to the
 * subscribed url (getEventHandlerUrl) with a JSON object of DcmEvent's fields (predefinedEventType, severityLevel,
 * entityId, entityName, entityType, eventTime as xsd:dateTime, information, messageId, customEventId, policyId,
 * data); the listener adds the sender's address and host name and passes the DcmEvent to its observers, one
 * event after another. An event file is XML: root "events" with one "event" element per event, its fields as
 * attributes.
 */
public class DcmEventHandler extends Observable {

	public static final String PATH = "/DcmEventHandler";

	/** The urls each commander had its DCM server send events to (DcmCommander.subscribeEventHandler). */
	private static final Map<DcmCommander, Set<String>> SUBSCRIBED = new WeakHashMap<DcmCommander, Set<String>>();

	private int port;
	private HttpServer httpServer;

	public DcmEventHandler(int port) {
		this.port = port;
	}

	public synchronized void startListen() throws IOException {
		if (httpServer == null) {
			httpServer = listen(port);
		}
	}

	/**
	 * Moves the listener to another port, and the subscriptions of the DCM servers that send to it there; false
	 * when that port cannot be opened.
	 */
	public synchronized boolean setPort(Integer port) {
		if (port == null || port < 1 || port > 65535) {
			return false;
		}
		if (httpServer != null && port != this.port) {
			try {
				HttpServer newServer = listen(port);
				httpServer.stop(0);
				httpServer = newServer;
			} catch (IOException e) {
				return false;
			}
		}
		if (port != this.port) {
			moveSubscriptions(":" + this.port + PATH, ":" + port + PATH);
		}
		this.port = port;
		return true;
	}

	/** Notes that the commander's DCM server sends its events to the url. */
	public static void subscribed(DcmCommander dcmCommander, String url) {
		synchronized (SUBSCRIBED) {
			SUBSCRIBED.computeIfAbsent(dcmCommander, key -> new LinkedHashSet<String>()).add(url);
		}
	}

	/** Subscribes each connected commander's urls that end in from to the same url ending in to instead. */
	private static void moveSubscriptions(String from, String to) {
		synchronized (SUBSCRIBED) {
			for (Map.Entry<DcmCommander, Set<String>> entry : SUBSCRIBED.entrySet()) {
				for (String url : entry.getValue().toArray(new String[0])) {
					if (url.endsWith(from)) {
						try {
							entry.getKey().moveEventHandler(url, url.replace(from, to));
							entry.getValue().remove(url);
							entry.getValue().add(url.replace(from, to));
						} catch (InterruptedException e) {
							// not connected: the url stays as it is
						}
					}
				}
			}
		}
	}

	/** The url a DCM server sends events to, for the console's host name or address; null without one. */
	public String getEventHandlerUrl(String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		return "http://" + name.trim() + ":" + port + PATH;
	}

	/** An event time (xsd:dateTime) as local "yyyy/MM/dd HH:mm:ss". */
	public static String changeDateFormat(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("No time", 0);
		}
		try {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
					DcmJson.datatypeFactory().newXMLGregorianCalendar(time.trim()).toGregorianCalendar().getTime());
		} catch (IllegalArgumentException e) {
			throw new ParseException("Unparseable time: " + time, 0);
		}
	}

	/** Appends the event to the file; its time must be readable. */
	public synchronized void writeTo(File file, DcmEvent dcmEvent) throws ParseException {
		changeDateFormat(dcmEvent.getEventTime());
		try {
			Document document = read(file);
			if (document == null) {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				document.appendChild(document.createElement("events"));
			}
			Element element = document.createElement("event");
			for (Map.Entry<String, JsonElement> entry : DcmJson.GSON.toJsonTree(dcmEvent).getAsJsonObject().entrySet()) {
				if (!entry.getValue().isJsonNull()) {
					element.setAttribute(entry.getKey(), entry.getValue().getAsString());
				}
			}
			document.getDocumentElement().appendChild(element);
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write " + file + ": " + e.getMessage(), e);
		}
	}

	/** The events of the file; none when it is missing or unreadable. */
	public synchronized DcmEvent[] getDcmEvent(File file) {
		List<DcmEvent> events = new ArrayList<DcmEvent>();
		Document document = read(file);
		if (document != null) {
			NodeList elements = document.getElementsByTagName("event");
			for (int i = 0; i < elements.getLength(); i++) {
				NamedNodeMap attributes = elements.item(i).getAttributes();
				JsonObject json = new JsonObject();
				for (int j = 0; j < attributes.getLength(); j++) {
					json.addProperty(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
				}
				events.add(DcmJson.GSON.fromJson(json, DcmEvent.class));
			}
		}
		return events.toArray(new DcmEvent[0]);
	}

	/** The file's document (root element "events"), or null when it is missing or unreadable. */
	private static Document read(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			return null;
		}
	}

	private HttpServer listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				DcmEvent dcmEvent = null;
				int status = 200;
				if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
					status = 405;
				} else {
					InputStream in = exchange.getRequestBody();
					try {
						dcmEvent = DcmJson.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), DcmEvent.class);
					} catch (JsonParseException e) {
						status = 400;
					}
					in.close();
				}
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
				if (dcmEvent != null) {
					dcmEvent.setRemoteAddress(exchange.getRemoteAddress().getAddress().getHostAddress());
					dcmEvent.setRemoteHostName(exchange.getRemoteAddress().getAddress().getHostName());
					setChanged();
					notifyObservers(dcmEvent);
				}
			}
		});
		server.setExecutor(Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "DcmEventHandler");
				thread.setDaemon(true);
				return thread;
			}
		}));
		server.start();
		return server;
	}
}
