/*
 * Stand-in for the missing DCM web-service client: Dcm_Service(url, qname).getDcmPort() returns a client of the Dcm
 * port at the url's scheme, host and port (8688 when the url names none). Transport (our own, no SOAP): each port
 * call is an HTTP POST of the JSON that DcmJson.encodeCall makes, {"method": name, "args": [...]}, with
 * Content-Type application/json; charset=UTF-8, to <scheme>://host:port/DCMService/services/Dcm.DcmPort. The answer
 * (HTTP 200) is {"result": ...} or {"fault": "message"}; a fault, an HTTP error or an unreachable server is thrown as
 * Exception_Exception.
 */
package com.intel.dcm.intf.wsdl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

public class Dcm_Service {
	public static final String PORT_PATH = "/DCMService/services/Dcm.DcmPort";
	public static final int DEFAULT_PORT = 8688;

	private final URL endpoint;

	/**
	 * serviceName is ignored here. A generated javax.xml.ws.Service subclass, which this class
	 * does not extend, would instead read the WSDL at wsdlLocation and fail with
	 * WebServiceException if it could not be fetched.
	 */
	public Dcm_Service(URL wsdlLocation, QName serviceName) {
		try {
			int port = wsdlLocation.getPort() == -1 ? DEFAULT_PORT : wsdlLocation.getPort();
			this.endpoint = new URL(wsdlLocation.getProtocol(), wsdlLocation.getHost(), port, PORT_PATH);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The proxy implements only Dcm. A JAX-WS port also implements BindingProvider, so callers
	 * could cast it to set the endpoint address or timeouts; here that cast fails.
	 */
	public Dcm getDcmPort() {
		return (Dcm) Proxy.newProxyInstance(Dcm.class.getClassLoader(), new Class<?>[] { Dcm.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							if (method.getName().equals("equals")) {
								return proxy == args[0];
							}
							if (method.getName().equals("hashCode")) {
								return System.identityHashCode(proxy);
							}
							return "Dcm port at " + endpoint;
						}
						return DcmJson.decodeAnswer(method, post(DcmJson.encodeCall(method, args == null ? new Object[0] : args)));
					}
				});
	}

	private String post(String body) throws Exception_Exception {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) endpoint.openConnection();
			connection.setConnectTimeout(20 * 1000);
			connection.setReadTimeout(120 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : read(in);
			if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception_Exception("HTTP " + status + " from " + endpoint + ": " + answer);
			}
			return answer;
		} catch (IOException e) {
			throw new Exception_Exception("Cannot reach the DCM server at " + endpoint + ": " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString(StandardCharsets.UTF_8.name());
	}
}
