/*
 * Stand-in part: the test alert of the SpmWeb REST stand-in, sent for real to what the console configured:
 * an SNMPv2c trap to each SNMP target (at the SNMP port), a mail over SMTP, a syslog message over UDP or TCP.
 */
package standin.rest;

import com.velvera.jdcm.web.domain.EmailConfig;
import com.velvera.jdcm.web.domain.SyslogConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public class Alerts {

	private static final int TIMEOUT = 5000;

	/** SNMPv2-MIB snmpTrapOID.0, sysUpTime.0 and sysDescr.0; the trap sent is NET-SNMP-EXAMPLES' heartbeat. */
	private static final String SNMP_TRAP_OID = "1.3.6.1.6.3.1.1.4.1.0";

	private static final String SYS_UP_TIME = "1.3.6.1.2.1.1.3.0";

	private static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";

	private static final String TEST_TRAP = "1.3.6.1.4.1.8072.2.3.0.1";

	public static void sendSnmpTrap(String target, int port, String text) throws IOException {
		ByteArrayOutputStream varbinds = new ByteArrayOutputStream();
		varbinds.write(tlv(0x30, concat(oid(SYS_UP_TIME),
				tlv(0x43, integer(ManagementFactory.getRuntimeMXBean().getUptime() / 10)))));
		varbinds.write(tlv(0x30, concat(oid(SNMP_TRAP_OID), oid(TEST_TRAP))));
		varbinds.write(tlv(0x30, concat(oid(SYS_DESCR), tlv(0x04, text.getBytes(StandardCharsets.UTF_8)))));
		byte[] pdu = tlv(0xA7, concat(tlv(0x02, integer((int) (System.nanoTime() & 0x7fffffff))),
				tlv(0x02, integer(0)), tlv(0x02, integer(0)), tlv(0x30, varbinds.toByteArray())));
		byte[] message = tlv(0x30, concat(tlv(0x02, integer(1)), tlv(0x04, "public".getBytes(StandardCharsets.US_ASCII)),
				pdu));
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(target), port));
		} finally {
			socket.close();
		}
	}

	public static void sendSyslog(SyslogConfig config, String text) throws IOException {
		String host = InetAddress.getLocalHost().getHostName();
		// RFC 3164: facility user (1), severity notice (5).
		String line = "<13>" + new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date()) + " " + host
				+ " SpmWeb: " + text;
		byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
		int port = Integer.parseInt(config.getSyslogPort().trim());
		if ("TCP".equalsIgnoreCase(config.getSyslogProtocol())) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(config.getSyslogServer(), port), TIMEOUT);
				socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
			} finally {
				socket.close();
			}
		} else {
			DatagramSocket socket = new DatagramSocket();
			try {
				socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(config.getSyslogServer()), port));
			} finally {
				socket.close();
			}
		}
	}

	public static void sendMail(EmailConfig config, String subject, String text) throws IOException {
		int port = config.getSmtpPort().trim().isEmpty() ? 25 : Integer.parseInt(config.getSmtpPort().trim());
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(config.getSmtpServer(), port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			smtp(in, out, null, 220);
			smtp(in, out, "EHLO " + InetAddress.getLocalHost().getHostName(), 250);
			if (config.getUserName() != null && !config.getUserName().isEmpty()) {
				smtp(in, out, "AUTH LOGIN", 334);
				smtp(in, out, base64(config.getUserName()), 334);
				smtp(in, out, base64(config.getPassword()), 235);
			}
			smtp(in, out, "MAIL FROM:<" + config.getFrom() + ">", 250);
			for (String to : config.getTo().split("[,;]")) {
				if (!to.trim().isEmpty()) {
					smtp(in, out, "RCPT TO:<" + to.trim() + ">", 250);
				}
			}
			smtp(in, out, "DATA", 354);
			smtp(in, out, "From: " + config.getFrom() + "\r\nTo: " + config.getTo() + "\r\nSubject: " + subject
					+ "\r\nDate: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())
					+ "\r\n\r\n" + text + "\r\n.", 250);
			smtp(in, out, "QUIT", 221);
		} finally {
			socket.close();
		}
	}

	private static void smtp(BufferedReader in, OutputStream out, String command, int expected) throws IOException {
		if (command != null) {
			out.write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException("SMTP server closed the connection");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(String.valueOf(expected))) {
			throw new IOException("SMTP server answered: " + line);
		}
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (value.length < 0x80) {
			out.write(value.length);
		} else {
			out.write(0x82);
			out.write(value.length >> 8);
			out.write(value.length);
		}
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	private static byte[] integer(long value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bytes = 1;
		while (bytes < 8 && (value >> (bytes * 8 - 1)) != 0 && (value >> (bytes * 8 - 1)) != -1) {
			bytes++;
		}
		for (int i = bytes - 1; i >= 0; i--) {
			out.write((int) (value >> (i * 8)));
		}
		return out.toByteArray();
	}

	private static byte[] oid(String dotted) {
		String[] parts = dotted.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
		for (int i = 2; i < parts.length; i++) {
			long sub = Long.parseLong(parts[i]);
			int groups = 1;
			while ((sub >> (7 * groups)) != 0) {
				groups++;
			}
			for (int g = groups - 1; g >= 0; g--) {
				out.write((int) ((sub >> (7 * g)) & 0x7f) | (g > 0 ? 0x80 : 0));
			}
		}
		return tlv(0x06, out.toByteArray());
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
