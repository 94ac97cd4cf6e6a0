/*
 * Stand-in part: HTTP digest authentication (RFC 2617, MD5, qop=auth) for the SpmWeb REST stand-in.
 * A request passes only with a response computed from the one user name and password it is given, over a
 * nonce this server issued; any other request gets 401 with a fresh challenge.
 */
package standin.rest;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigestAuthenticator extends Authenticator {

	private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");

	private static final int MAX_NONCES = 1000;

	private final String realm;

	private final String user;

	private final String password;

	private final SecureRandom random = new SecureRandom();

	/** Issued nonces, oldest first; the oldest go when there are too many. */
	private final Set<String> nonces = Collections.newSetFromMap(new LinkedHashMap<String, Boolean>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			return size() > MAX_NONCES;
		}
	});

	public DigestAuthenticator(String realm, String user, String password) {
		this.realm = realm;
		this.user = user;
		this.password = password;
	}

	@Override
	public Result authenticate(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.regionMatches(true, 0, "Digest ", 0, 7)) {
			Map<String, String> params = parse(header.substring(7));
			String nonce = params.get("nonce");
			boolean known;
			synchronized (nonces) {
				known = nonce != null && nonces.contains(nonce);
			}
			if (known && user.equals(params.get("username")) && realm.equals(params.get("realm"))
					&& exchange.getRequestURI().toString().equals(params.get("uri"))
					&& expected(exchange.getRequestMethod(), params).equalsIgnoreCase(params.get("response"))) {
				return new Success(new HttpPrincipal(user, realm));
			}
		}
		// A request without credentials (as from a client whose cached digest scheme has no nonce yet) is told its
		// nonce is stale, so that it answers this challenge; a wrong answer gets a plain challenge and fails.
		String nonce = newNonce();
		exchange.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + realm + "\", qop=\"auth\", nonce=\""
				+ nonce + "\", opaque=\"" + md5(realm) + "\", algorithm=MD5" + (header == null ? ", stale=true" : ""));
		return new Retry(401);
	}

	private String expected(String method, Map<String, String> params) {
		String ha1 = md5(user + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + params.get("uri"));
		String qop = params.get("qop");
		if (qop == null) {
			return md5(ha1 + ":" + params.get("nonce") + ":" + ha2);
		}
		if (!qop.equals("auth")) {
			return "";
		}
		return md5(ha1 + ":" + params.get("nonce") + ":" + params.get("nc") + ":" + params.get("cnonce") + ":" + qop
				+ ":" + ha2);
	}

	private String newNonce() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		String nonce = hex(bytes);
		synchronized (nonces) {
			nonces.add(nonce);
		}
		return nonce;
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> params = new HashMap<String, String>();
		Matcher matcher = PARAM.matcher(text);
		while (matcher.find()) {
			params.put(matcher.group(1).toLowerCase(), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
		}
		return params;
	}

	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}
}
