/*
 * Stand-in for the DCM server: serves the Dcm port at http://host:port/DCMService/services/Dcm.DcmPort in the
 * JSON form of com.intel.dcm.intf.wsdl.DcmJson ({"method", "args"} in, {"result"} or {"fault"} out) and drives
 * the sampling of the monitored nodes once a second.
 */
package standin.dcm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.DcmJson;
import com.intel.dcm.intf.wsdl.Dcm_Service;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DcmStandIn {
	private static DcmPortImpl running;
	private static HttpServer httpServer;

	/** The port of the running server (for the other stand-ins that show the same data), null before start. */
	public static synchronized Dcm port() {
		return running;
	}

	/** The HTTP server of the running DCM server, where other services may be deployed beside it; null before start. */
	public static synchronized HttpServer httpServer() {
		return httpServer;
	}

	/** Starts the server and returns once it listens. */
	public static synchronized void start(String host, int port) throws IOException {
		final DcmPortImpl dcm = new DcmPortImpl();
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext(Dcm_Service.PORT_PATH, exchange -> answer(dcm, exchange));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		running = dcm;
		httpServer = server;
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "dcm-sampling");
			thread.setDaemon(true);
			return thread;
		});
		timer.scheduleAtFixedRate(() -> {
			try {
				dcm.tick(System.currentTimeMillis());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 0, 1, TimeUnit.SECONDS);
		// the node status monitoring talks to the BMCs, which may be slow to answer: a thread of its own
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "dcm-node-status");
			thread.setDaemon(true);
			return thread;
		}).scheduleWithFixedDelay(() -> {
			try {
				dcm.pollNodeStatus(System.currentTimeMillis());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 5, 1, TimeUnit.SECONDS);
		System.out.println("DCM stand-in listening on http://" + host + ":" + port + Dcm_Service.PORT_PATH);
	}

	private static void answer(DcmPortImpl dcm, HttpExchange exchange) throws IOException {
		String answer;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new IllegalArgumentException("The Dcm port takes POST requests only");
			}
			JsonObject call = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
			JsonElement name = call.get("method");
			Method method = name == null || name.isJsonNull() ? null : findMethod(name.getAsString());
			if (method == null) {
				throw new IllegalArgumentException("No such operation: " + name);
			}
			JsonElement args = call.get("args");
			Object[] values = decodeArgs(method, args == null || args.isJsonNull() ? null : args.getAsJsonArray());
			answer = encodeResult(method, method.invoke(dcm, values));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			answer = encodeFault(cause.getMessage() == null ? cause.toString() : cause.getMessage());
		} catch (Exception e) {
			answer = encodeFault(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The Dcm operation of that name (the port has no overloads). */
	private static Method findMethod(String name) {
		for (Method method : Dcm.class.getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	/** Arguments of a call, read by the parameter types of the Dcm method. */
	private static Object[] decodeArgs(Method method, JsonArray args) {
		Type[] types = method.getGenericParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			JsonElement element = args != null && i < args.size() ? args.get(i) : null;
			values[i] = element == null || element.isJsonNull() ? DcmJson.defaultValue(types[i])
					: DcmJson.GSON.fromJson(element, types[i]);
		}
		return values;
	}

	private static String encodeResult(Method method, Object result) {
		JsonObject answer = new JsonObject();
		answer.add("result",
				method.getReturnType() == void.class ? null : DcmJson.GSON.toJsonTree(result, method.getGenericReturnType()));
		return DcmJson.GSON.toJson(answer);
	}

	private static String encodeFault(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("fault", message == null ? "" : message);
		return DcmJson.GSON.toJson(answer);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString(StandardCharsets.UTF_8.name());
	}
}
