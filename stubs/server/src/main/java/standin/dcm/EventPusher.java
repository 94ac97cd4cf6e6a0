/*
 * Stand-in for the DCM server's event notification: posts each event, as one JSON object with the fields of
 * the console's DcmEvent, to every subscribed event-handler URL, on a background thread (the REST stand-in's
 * group power tasks notify through it too).
 */
package standin.dcm;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.intel.dcm.intf.wsdl.DcmJson;

public class EventPusher {
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "dcm-events");
		thread.setDaemon(true);
		return thread;
	});
	/** One numbering for the events of every pusher, as the console lists them together. */
	private static final AtomicInteger MESSAGE_IDS = new AtomicInteger();

	/** Queues one event for every url. */
	public synchronized void push(Collection<String> urls, String predefinedEventType, int customEventId, int policyId, int entityId,
			String entityName, String entityType, String severity, String information) {
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("predefinedEventType", predefinedEventType);
		event.put("customEventId", customEventId);
		event.put("policyId", policyId);
		event.put("entityId", entityId);
		event.put("entityName", entityName);
		event.put("entityType", entityType);
		event.put("eventTime", DcmJson.toXml(Calendar.getInstance()).toXMLFormat());
		event.put("severityLevel", severity);
		event.put("information", information);
		event.put("messageId", String.valueOf(MESSAGE_IDS.incrementAndGet()));
		event.put("data", information);
		final byte[] body = DcmJson.GSON.toJson(event).getBytes(StandardCharsets.UTF_8);
		final List<String> targets = new ArrayList<String>(urls);
		sender.execute(() -> {
			for (String url : targets) {
				post(url, body);
			}
		});
	}

	private static void post(String url, byte[] body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			connection.getResponseCode();
		} catch (Exception e) {
			System.err.println("DCM stand-in: event to " + url + " not delivered: " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
