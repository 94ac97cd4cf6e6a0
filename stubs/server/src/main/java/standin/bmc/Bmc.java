/* Stand-in BMC: one IPMI v1.5 LAN BMC with its own state (power, identify, sensors, SEL, FRU, software FRU, ME with
 * Node Manager and firmware update behind IPMB at 88h on channel 0, where the console's firmware flash looks for it),
 * answering RMCP on UDP 623 of its loopback address, and its maintenance event log (what was done to it, by whom)
 * over Redfish on TCP 80 (plain HTTP, Basic auth). Written from the IPMI 1.5/2.0, DCMI, PMBus, Node Manager and
 * Redfish public specifications; the OEM command numbers and the firmware image format are the IPMI replacement's
 * (OemCommand, IPMIDCMOEMCommand). */
package standin.bmc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.OemCommand;
import com.velvera.ipmi.Rmcp;
import com.velvera.jdcm.ipmi.IPMI;

public class Bmc {
	private static final String USER = "ADMIN";
	private static final byte[] PASSWORD = Rmcp.password16("ADMIN");
	private static final int SEL_CAPACITY = 512;
	private static final int SLOTS = 16;
	private static final int ME_ADDRESS = 0x88;
	private static final int ME_CHANNEL = 0;
	private static final int REDFISH_PORT = 80;
	private static final int FIRMWARE_BLOCK = 16;
	private static final int FIRMWARE_MAX = 16 << 20;

	private static class Challenge {
		int authType;
		byte[] challenge;
	}

	private static class Session {
		int id;
		int authType;
		int privilege = 2;
		int outbound;
	}

	private final int index;
	private final String ip;
	private final String[] chassisNodes;
	private final boolean softwareFru;
	private final SecureRandom random = new SecureRandom();
	private final byte[] mac;
	private final byte[] guid;
	private final List<byte[]> sdrs = new ArrayList<byte[]>();
	private final byte[] fru;
	private final Map<Integer, Challenge> challenges = new HashMap<Integer, Challenge>();
	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private final List<byte[]> sel = new ArrayList<byte[]>();
	private final byte[][] slots = new byte[SLOTS + 1][];
	private final byte[] slotIndex = new byte[SLOTS + 1];
	private final List<Map<String, Object>> mel = new ArrayList<Map<String, Object>>();
	private DatagramSocket socket;
	private String source = "";
	private int melNextId = 1;

	private boolean powerOn = true;
	private int lastPowerEvent;
	private long identifyUntil;
	private boolean identifyForced;
	private long selOffsetMs;
	private int selNextId = 1;
	private long selAdded = -1;
	private long selErased = -1;
	private int sdrReservation;
	private int selReservation;
	private long startMs = System.currentTimeMillis();

	// Node Manager (ME) state
	private boolean nmGlobalEnabled = true;
	private final boolean[] nmPolicyEnabled = { true, true };
	private final int[] nmPolicyLimit = { 350, 280 };
	private long nmResetMs = System.currentTimeMillis();
	private int nmMin = Integer.MAX_VALUE;
	private int nmMax;
	private long nmSum;
	private long nmCount;
	private int watts;
	// the ME firmware version 2.15, its minor kept as a number and sent as BCD (Get Device ID, Get NM Version)
	private int meMajor = 0x02;
	private int meMinor = 15;
	private byte[] firmware;
	private int firmwareReceived;

	public Bmc(int index, String ip, String[] chassisNodes, boolean softwareFru) {
		this.index = index;
		this.ip = ip;
		this.chassisNodes = chassisNodes;
		this.softwareFru = softwareFru;
		this.mac = new byte[] { 0x02, 0x00, 0x7F, 0x00, 0x00, (byte) (0x0B + index) };
		UUID uuid = UUID.nameUUIDFromBytes(("bmc " + ip).getBytes(StandardCharsets.US_ASCII));
		this.guid = Arrays.copyOf(java.nio.ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).array(), 16);
		for (int i = 1; i <= SLOTS; i++) {
			slots[i] = new byte[OemCommand.SWFRU_SLOT_SIZE];
			Arrays.fill(slots[i], (byte) 0xFF);
			slotIndex[i] = (byte) 0xFF;
		}
		buildSdrs();
		fru = buildFru();
		sample();
		addSel(0x1D, 0x72, 0x6F, 0x00);
		source = "BMC";
		mel("OK", "System", "", "BMC started");
	}

	public void start() throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), Rmcp.PORT));
		Thread t = new Thread(this::serve, "bmc-" + ip);
		t.setDaemon(true);
		t.start();
		try {
			HttpServer redfish = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), REDFISH_PORT), 0);
			redfish.createContext(IPMI.MAINTENANCE_LOG, this::maintenanceLog);
			redfish.start();
		} catch (IOException e) {
			System.err.println("BMC " + ip + ": maintenance event log not served on TCP " + REDFISH_PORT + ": " + e);
		}
	}

	private void serve() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				handle(Arrays.copyOf(buffer, packet.getLength()), packet.getSocketAddress());
			} catch (Exception e) {
				System.err.println("BMC " + ip + ": " + e);
			}
		}
	}

	// ---------------------------------------------------------------- session layer

	private synchronized void handle(byte[] buffer, SocketAddress from) throws Exception {
		Rmcp.Packet p = Rmcp.parse(buffer, buffer.length);
		if (p == null || p.message.length < 7 || !Rmcp.checksumsValid(p.message)) {
			return;
		}
		byte[] m = p.message;
		int netFn = (m[1] & 0xFF) >> 2;
		int cmd = m[5] & 0xFF;
		byte[] data = Arrays.copyOfRange(m, 6, m.length - 1);

		source = ((InetSocketAddress) from).getAddress().getHostAddress();
		byte[] response;
		int authType = 0;
		int sequence = 0;
		int sessionId = 0;
		Session session = null;
		if (p.sessionId == 0) {
			if (p.authType != Rmcp.AUTH_NONE || netFn != 0x06 || (cmd != 0x38 && cmd != 0x39 && cmd != 0x37)) {
				return;
			}
			response = preSession(cmd, data);
		} else if (netFn == 0x06 && cmd == 0x3A) {
			Challenge c = challenges.get(p.sessionId);
			if (c == null || p.authType != c.authType || !authentic(p, m)) {
				return; // a wrong password gets no answer, as on a real BMC
			}
			response = activate(c, p, data);
			authType = p.authType;
			sessionId = p.sessionId;
		} else {
			// Any inbound sequence number is accepted here, since it only enters the auth code
			// check, and a session lasts until Close Session or a cold reset. An IPMI 1.5 BMC
			// instead rejects sequence numbers outside its window and closes a session that has
			// been idle past its inactivity timeout.
			session = sessions.get(p.sessionId);
			if (session == null || p.authType != session.authType || !authentic(p, m)) {
				return;
			}
			response = dispatch(session, netFn, cmd, data);
			authType = session.authType;
			sequence = session.outbound++;
			sessionId = session.id;
		}
		if (response == null) {
			return;
		}
		byte[] message = Rmcp.message(m[3] & 0xFF, ((netFn + 1) << 2) | (m[1] & 0x03), Rmcp.BMC_ADDRESS, m[4] & 0xFF,
				cmd, response);
		byte[] out = Rmcp.packet(authType, sequence, sessionId, PASSWORD, message);
		socket.send(new DatagramPacket(out, out.length, from));
		if (netFn == 0x06 && cmd == 0x02 && response[0] == 0) {
			sessions.clear(); // cold reset: the BMC restarts and forgets its sessions
			challenges.clear();
		}
	}

	private boolean authentic(Rmcp.Packet p, byte[] message) {
		return p.authCode != null
				&& Arrays.equals(p.authCode, Rmcp.authCode(p.authType, PASSWORD, p.sessionId, message, p.sequence));
	}

	private byte[] preSession(int cmd, byte[] d) {
		switch (cmd) {
		case 0x37:
			return ok(guid);
		case 0x38: {
			boolean extended = d.length > 0 && (d[0] & 0x80) != 0;
			return ok(0x01, (extended ? 0x80 : 0) | 0x14, 0x04, extended ? 0x01 : 0, 0, 0, 0, 0);
		}
		case 0x39: {
			if (d.length < 17) {
				return cc(0xC7);
			}
			int authType = d[0] & 0x0F;
			if (authType != Rmcp.AUTH_MD5 && authType != Rmcp.AUTH_PASSWORD) {
				return cc(0xCC);
			}
			String user = new String(d, 1, 16, StandardCharsets.ISO_8859_1).replace("\0", "");
			if (!USER.equals(user)) {
				return cc(0x81);
			}
			Challenge c = new Challenge();
			c.authType = authType;
			c.challenge = new byte[16];
			random.nextBytes(c.challenge);
			int id = random.nextInt() | 1;
			challenges.put(id, c);
			return ok(concat(Rmcp.le32(id), c.challenge));
		}
		default:
			return null;
		}
	}

	private byte[] activate(Challenge c, Rmcp.Packet p, byte[] d) {
		if (d.length < 22 || !Arrays.equals(Arrays.copyOfRange(d, 2, 18), c.challenge)) {
			return cc(0xCC);
		}
		int privilege = d[1] & 0x0F;
		if (privilege > 4 || privilege < 1) {
			return cc(0x86);
		}
		challenges.remove(p.sessionId);
		Session s = new Session();
		s.id = random.nextInt() | 1;
		s.authType = c.authType;
		s.outbound = Rmcp.le32(d, 18);
		sessions.put(s.id, s);
		return ok(concat(new byte[] { (byte) s.authType }, Rmcp.le32(s.id),
				Rmcp.le32((random.nextInt() & 0x3FFFFFFF) | 1), new byte[] { 4 }));
	}

	// ---------------------------------------------------------------- commands

	private byte[] dispatch(Session s, int netFn, int cmd, byte[] d) {
		// The session's privilege level is not checked here, so a session still at User level (its
		// default of 2) can control power, clear the SEL or cold-reset the BMC. An IPMI BMC
		// refuses a command above the current privilege level with completion code D4h.
		switch (netFn) {
		case 0x00:
			return chassis(cmd, d);
		case 0x04:
			return cmd == 0x2D && d.length >= 1 ? sensorReading(d[0] & 0xFF) : cc(0xC1);
		case 0x06:
			return app(s, cmd, d);
		case 0x0A:
			return storage(cmd, d);
		case 0x0C:
			return transport(cmd, d);
		case 0x2C:
			return dcmi(cmd, d);
		case 0x30:
			return oem(cmd, d);
		default:
			return cc(0xC1);
		}
	}

	private byte[] app(Session s, int cmd, byte[] d) {
		switch (cmd) {
		case 0x01:
			return index == 0 ? ok(0x20, 0x81, 0x03, 0x45, 0x02, 0xBF, 0, 0, 0, index + 1, 0, 0x12, 0x34, 0x00, 0x00)
					: ok(0x20, 0x81, 0x03, 0x45, 0x02, 0xBF, 0, 0, 0, index + 1, 0);
		case 0x02:
			// The answer goes out at once, and after it only the sessions and pending challenges
			// are dropped. Power, SEL, sensors and the software FRU stay as they were, and the BMC
			// keeps answering, unlike an IPMI BMC, which cannot be reached while it restarts.
			mel("Warning", "BMC cold reset");
			return ok();
		case 0x04:
			return ok(0x55, 0x00);
		case 0x07:
			return ok(powerOn ? 0x00 : 0x05, powerOn ? 0x00 : 0x03);
		case 0x34:
			return sendMessage(d);
		case 0x37:
			return ok(guid);
		case 0x38:
			return preSession(0x38, d);
		case 0x3B: {
			int wanted = d.length > 0 ? d[0] & 0x0F : 0;
			if (wanted > 4) {
				return cc(0x81);
			}
			if (wanted != 0) {
				s.privilege = wanted;
			}
			return ok(s.privilege);
		}
		case 0x3C:
			if (d.length < 4 || sessions.remove(Rmcp.le32(d, 0)) == null) {
				return cc(0x87);
			}
			return ok();
		case 0x52:
			return masterWriteRead(d);
		default:
			return cc(0xC1);
		}
	}

	private byte[] chassis(int cmd, byte[] d) {
		switch (cmd) {
		case 0x01: {
			long now = System.currentTimeMillis();
			int identify = identifyForced ? 2 : now < identifyUntil ? 1 : 0;
			return ok((powerOn ? 0x01 : 0) | 0x40, lastPowerEvent, 0x40 | identify << 4, 0);
		}
		case 0x02: {
			if (d.length < 1) {
				return cc(0xC7);
			}
			byte[] r = chassisControl(d[0] & 0x0F);
			if (r[0] == 0) {
				String[] controls = { "Power down", "Power up", "Power cycle", "Hard reset", "", "Soft shutdown" };
				mel((d[0] & 0x0F) == 1 ? "OK" : "Warning", "Chassis control: " + controls[d[0] & 0x0F]);
			}
			return r;
		}
		case 0x04: {
			int interval = d.length > 0 ? d[0] & 0xFF : 15;
			identifyForced = d.length > 1 && (d[1] & 0x01) != 0;
			identifyUntil = System.currentTimeMillis() + interval * 1000L;
			return ok();
		}
		default:
			return cc(0xC1);
		}
	}

	private byte[] chassisControl(int control) {
		switch (control) {
		case 0:
			setPower(false, 0);
			return ok();
		case 1:
			setPower(true, 0);
			return ok();
		case 2:
			if (!powerOn) {
				return cc(0xD5);
			}
			addSel(0x09, 0x70, 0x6F, 0x01);
			// Power cycle turns the power off and on within this one call, with no off period and,
			// because the offset is -1, no power-down or power-up SEL records. The IPMI chassis
			// control command keeps power off for at least one second before powering up again.
			setPower(false, -1);
			setPower(true, -1);
			return ok();
		case 3:
			if (!powerOn) {
				return cc(0xD5);
			}
			addSel(0x1D, 0x72, 0x6F, 0x01);
			return ok();
		case 5:
			if (!powerOn) {
				return cc(0xD5);
			}
			// Soft shutdown here records a SEL event and cuts power at once. An IPMI BMC instead
			// asks the operating system to shut down through ACPI, by emulating a fatal
			// overtemperature, and the power stays on until the system turns itself off.
			addSel(0x20, 0x72, 0x6F, 0x03);
			setPower(false, 0);
			return ok();
		default:
			return cc(0xCC);
		}
	}

	private void setPower(boolean on, int offset) {
		if (offset >= 0 && on != powerOn) {
			addSel(0x09, 0x70, on ? 0xEF : 0x6F, offset);
		}
		powerOn = on;
		lastPowerEvent = on ? 0x10 : 0x00;
	}

	private byte[] storage(int cmd, byte[] d) {
		switch (cmd) {
		case 0x10:
			return d.length > 0 && d[0] == 0 ? ok(fru.length & 0xFF, fru.length >> 8, 0) : cc(0xCB);
		case 0x11: {
			if (d.length < 4 || d[0] != 0) {
				return cc(0xCB);
			}
			int offset = (d[1] & 0xFF) | (d[2] & 0xFF) << 8;
			int count = Math.min(d[3] & 0xFF, Math.max(0, fru.length - offset));
			return ok(concat(new byte[] { (byte) count }, Arrays.copyOfRange(fru, offset, offset + count)));
		}
		case 0x20: {
			int free = 0x0400;
			return ok(concat(new byte[] { 0x51, (byte) sdrs.size(), (byte) (sdrs.size() >> 8), (byte) free,
					(byte) (free >> 8) }, Rmcp.le32((int) (startMs / 1000)), Rmcp.le32((int) (startMs / 1000)),
					new byte[] { 0x02 }));
		}
		case 0x22:
			sdrReservation = (sdrReservation + 1) & 0xFFFF;
			return ok(sdrReservation & 0xFF, sdrReservation >> 8);
		case 0x23: {
			if (d.length < 6) {
				return cc(0xC7);
			}
			int reservation = (d[0] & 0xFF) | (d[1] & 0xFF) << 8;
			int id = (d[2] & 0xFF) | (d[3] & 0xFF) << 8;
			int offset = d[4] & 0xFF;
			int count = d[5] & 0xFF;
			if (offset != 0 && reservation != sdrReservation) {
				return cc(0xC5);
			}
			int i = id == 0 ? 0 : findSdr(id);
			if (i < 0) {
				return cc(0xCB);
			}
			byte[] record = sdrs.get(i);
			int next = i + 1 < sdrs.size() ? recordId(sdrs.get(i + 1)) : 0xFFFF;
			int end = count == 0xFF ? record.length : Math.min(record.length, offset + count);
			if (offset > record.length) {
				return cc(0xC9);
			}
			return ok(concat(new byte[] { (byte) next, (byte) (next >> 8) }, Arrays.copyOfRange(record, offset, end)));
		}
		case 0x40: {
			int free = (SEL_CAPACITY - sel.size()) * 16;
			return ok(concat(new byte[] { 0x51, (byte) sel.size(), (byte) (sel.size() >> 8), (byte) free,
					(byte) (free >> 8) }, Rmcp.le32((int) selAdded), Rmcp.le32((int) selErased), new byte[] { 0x02 }));
		}
		case 0x42:
			selReservation = (selReservation + 1) & 0xFFFF;
			return ok(selReservation & 0xFF, selReservation >> 8);
		case 0x43: {
			if (d.length < 6) {
				return cc(0xC7);
			}
			// The reservation ID in the first two request bytes is never read, so a partial read
			// with an outdated reservation still succeeds. An IPMI BMC checks that ID when the
			// offset is not zero and answers C5h once the reservation has been cancelled.
			int id = (d[2] & 0xFF) | (d[3] & 0xFF) << 8;
			if (sel.isEmpty()) {
				return cc(0xCB);
			}
			int i = id == 0 ? 0 : id == 0xFFFF ? sel.size() - 1 : -1;
			for (int j = 0; i < 0 && j < sel.size(); j++) {
				if (recordId(sel.get(j)) == id) {
					i = j;
				}
			}
			if (i < 0) {
				return cc(0xCB);
			}
			int next = i + 1 < sel.size() ? recordId(sel.get(i + 1)) : 0xFFFF;
			int offset = Math.min(d[4] & 0xFF, 16);
			int count = (d[5] & 0xFF) == 0xFF ? 16 - offset : Math.min(d[5] & 0xFF, 16 - offset);
			return ok(concat(new byte[] { (byte) next, (byte) (next >> 8) },
					Arrays.copyOfRange(sel.get(i), offset, offset + count)));
		}
		case 0x47: {
			if (d.length < 6 || d[2] != 'C' || d[3] != 'L' || d[4] != 'R') {
				return cc(0xCC);
			}
			if (((d[0] & 0xFF) | (d[1] & 0xFF) << 8) != selReservation) {
				return cc(0xC5);
			}
			if ((d[5] & 0xFF) == 0xAA) {
				sel.clear();
				selErased = selSeconds();
				addSel(0x10, 0x71, 0x6F, 0x02);
				mel("OK", "System event log cleared");
			}
			return ok(0x01);
		}
		case 0x48:
			return ok(Rmcp.le32((int) selSeconds()));
		case 0x49:
			if (d.length < 4) {
				return cc(0xC7);
			}
			selOffsetMs = (Rmcp.le32(d, 0) & 0xFFFFFFFFL) * 1000 - System.currentTimeMillis();
			mel("OK", "SEL time set");
			return ok();
		default:
			return cc(0xC1);
		}
	}

	private byte[] transport(int cmd, byte[] d) {
		if (cmd != 0x02) {
			return cc(0xC1);
		}
		int channel = d.length > 0 ? d[0] & 0x0F : 0;
		if (d.length < 4 || (channel != 1 && channel != 0x0E)) {
			return cc(0xCC);
		}
		// Only LAN parameter 5, the MAC address, is served here, and every other parameter gets
		// 80h. An IPMI BMC also serves the IP address, subnet mask and the other standard LAN
		// configuration parameters.
		if ((d[1] & 0xFF) != 5) {
			return cc(0x80);
		}
		return ok(concat(new byte[] { 0x11 }, mac));
	}

	private byte[] dcmi(int cmd, byte[] d) {
		if (d.length < 1 || (d[0] & 0xFF) != 0xDC) {
			return cc(0xCC);
		}
		long now = System.currentTimeMillis();
		if (cmd == 0x02) {
			int average = nmCount == 0 ? watts : (int) (nmSum / nmCount);
			return ok(concat(new byte[] { (byte) 0xDC, (byte) watts, (byte) (watts >> 8), (byte) nmMin,
					(byte) (nmMin >> 8), (byte) nmMax, (byte) (nmMax >> 8), (byte) average, (byte) (average >> 8) },
					Rmcp.le32((int) (now / 1000)), Rmcp.le32((int) (now - nmResetMs)), new byte[] { 0x40 }));
		}
		if (cmd == 0x10) {
			// The request's sensor type, entity and start instance are not read here, so every
			// call answers with one instance, numbered 1, holding the inlet temperature. A DCMI
			// BMC answers for the entity and instances that were asked for.
			return ok(0xDC, 1, 1, inletTemperature(), 1);
		}
		return cc(0xC1);
	}

	private byte[] oem(int cmd, byte[] d) {
		switch (cmd) {
		case OemCommand.MCU_INFO: {
			if (chassisNodes == null) {
				return cc(0xC1);
			}
			byte[] pn = new byte[16];
			Arrays.fill(pn, (byte) 0xFF);
			byte[] text = ("2N-" + chassisName()).getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(text, 0, pn, 0, text.length);
			byte[] r = concat(new byte[] { (byte) chassisNodes.length }, pn);
			for (String node : chassisNodes) {
				String[] parts = node.split("\\.");
				r = concat(r, new byte[] { (byte) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1]),
						(byte) Integer.parseInt(parts[2]), (byte) Integer.parseInt(parts[3]) });
			}
			return ok(r);
		}
		case OemCommand.LOCKDOWN:
			return ok(0x00);
		case OemCommand.SWFRU_INFO: {
			if (!softwareFru) {
				return cc(0xC1);
			}
			int used = 0;
			for (int i = 1; i <= SLOTS; i++) {
				used += slotIndex[i] != (byte) 0xFF && slotIndex[i] != 0 ? 1 : 0;
			}
			return ok(1, SLOTS, used);
		}
		case OemCommand.SWFRU_READ_INDEX:
			if (!softwareFru) {
				return cc(0xC1);
			}
			return d.length > 0 && validSlot(d[0]) ? ok(slotIndex[d[0]]) : cc(0xC9);
		case OemCommand.SWFRU_WRITE_INDEX:
			// Only blanking is possible: keys enter a slot through activation, which nothing passes.
			if (!softwareFru) {
				return cc(0xC1);
			}
			if (d.length < 3 || !validSlot(d[1])) {
				return cc(0xC9);
			}
			if (d[2] != (byte) 0xFF) {
				return cc(0xD6);
			}
			slotIndex[d[1]] = (byte) 0xFF;
			return ok();
		case OemCommand.SWFRU_READ: {
			if (!softwareFru) {
				return cc(0xC1);
			}
			if (d.length < 3 || !validSlot(d[0])) {
				return cc(0xC9);
			}
			int offset = d[1] & 0xFF;
			int count = Math.min(d[2] & 0xFF, OemCommand.SWFRU_SLOT_SIZE - offset);
			return ok(Arrays.copyOfRange(slots[d[0]], offset, offset + count));
		}
		case OemCommand.SWFRU_WRITE: {
			if (!softwareFru) {
				return cc(0xC1);
			}
			if (d.length < 3 || !validSlot(d[0]) || (d[1] & 0xFF) + d.length - 2 > OemCommand.SWFRU_SLOT_SIZE) {
				return cc(0xC9);
			}
			for (int i = 2; i < d.length; i++) {
				if (d[i] != (byte) 0xFF) {
					return cc(0xD6);
				}
			}
			System.arraycopy(d, 2, slots[d[0]], d[1] & 0xFF, d.length - 2);
			return ok();
		}
		default:
			return cc(0xC1);
		}
	}

	private boolean validSlot(byte slot) {
		return slot >= 1 && slot <= SLOTS;
	}

	// ---------------------------------------------------------------- IPMB bridge and the ME

	private byte[] sendMessage(byte[] d) {
		if (d.length < 8) {
			return cc(0xC7);
		}
		byte[] inner = Arrays.copyOfRange(d, 1, d.length);
		if (!Rmcp.checksumsValid(inner)) {
			return cc(0xCC);
		}
		if ((d[0] & 0x0F) != ME_CHANNEL || (inner[0] & 0xFF) != ME_ADDRESS) {
			return cc(0x83);
		}
		int netFn = (inner[1] & 0xFF) >> 2;
		// The ME's response is put straight into this Send Message response, after its completion
		// code. An IPMI BMC that tracks a LAN request answers Send Message with the completion
		// code alone and delivers the bridged response later as a separate message.
		byte[] response = me(netFn, inner[5] & 0xFF, Arrays.copyOfRange(inner, 6, inner.length - 1));
		return ok(Rmcp.message(inner[3] & 0xFF, ((netFn + 1) << 2) | (inner[1] & 0x03), ME_ADDRESS, inner[4] & 0xFF,
				inner[5] & 0xFF, response));
	}

	private byte[] me(int netFn, int cmd, byte[] d) {
		if (netFn == 0x06) {
			switch (cmd) {
			case 0x01:
				return ok(0x50, 0x01, meMajor & 0x7F, bcd(meMinor), 0x02, 0x21, 0x57, 0x01, 0x00, 0x0B, 0x00, 0x02, 0x15, 0x03,
						0x21);
			case 0x04:
				return ok(0x55, 0x00);
			default:
				return cc(0xC1);
			}
		}
		if (netFn != 0x2E) {
			return cc(0xC1);
		}
		if (d.length < 3 || d[0] != 0x57 || d[1] != 0x01 || d[2] != 0x00) {
			return cc(0xCB);
		}
		int domain = d.length > 3 ? d[3] & 0x0F : 0;
		switch (cmd) {
		case 0xC0: {
			if (d.length < 6) {
				return cc(0xC7);
			}
			int flags = d[3] & 0x07;
			int policy = d[5] & 0xFF;
			if (flags <= 1) {
				nmGlobalEnabled = flags == 1;
			} else if (flags == 4 || flags == 5) {
				if (policy >= nmPolicyEnabled.length || (d[4] & 0x0F) != 0) {
					return nmCc(0x80);
				}
				nmPolicyEnabled[policy] = flags == 5;
			} else if ((d[4] & 0x0F) > 2) {
				return nmCc(0x81);
			}
			return nmOk();
		}
		case 0xC2: {
			if (d.length < 5) {
				return cc(0xC7);
			}
			if (domain > 2) {
				return nmCc(0x81);
			}
			int policy = d[4] & 0xFF;
			int count = domain == 0 ? nmPolicyEnabled.length : 0;
			if (policy >= count) {
				return concat(nmCc(0x80), new byte[] { 0, (byte) count });
			}
			int limit = nmPolicyLimit[policy];
			return nmOk(domain | (nmPolicyEnabled[policy] ? 0x10 : 0) | 0x20 | (nmGlobalEnabled ? 0x40 : 0), 0x10,
					0x01, limit, limit >> 8, 0x70, 0x17, 0, 0, 0, 0, 10, 0);
		}
		case 0xC7:
			nmResetMs = System.currentTimeMillis();
			nmMin = Integer.MAX_VALUE;
			nmMax = 0;
			nmSum = 0;
			nmCount = 0;
			return nmOk();
		case 0xC8: {
			if (d.length < 6) {
				return cc(0xC7);
			}
			if ((d[3] & 0xFF) != 0x01) {
				return nmCc(0xCC);
			}
			long now = System.currentTimeMillis();
			int min = nmCount == 0 ? watts : nmMin;
			int max = nmCount == 0 ? watts : nmMax;
			int average = nmCount == 0 ? watts : (int) (nmSum / nmCount);
			int period = (int) ((now - nmResetMs) / 1000);
			return concat(nmOk(watts, watts >> 8, min, min >> 8, max, max >> 8, average, average >> 8),
					Rmcp.le32((int) (now / 1000)), Rmcp.le32(period),
					new byte[] { (byte) ((d[4] & 0x0F) | (nmGlobalEnabled ? 0x30 : 0) | (powerOn ? 0x40 : 0)) });
		}
		case 0xCA:
			return nmOk(0x03, 0x02, 0x00, meMajor, bcd(meMinor));
		case IPMIDCMOEMCommand.FIRMWARE_UPDATE_START: {
			if (d.length < 7) {
				return cc(0xC7);
			}
			int length = Rmcp.le32(d, 3);
			if (length <= 0 || length > FIRMWARE_MAX) {
				return nmCc(0xC9);
			}
			firmware = new byte[length];
			firmwareReceived = 0;
			return nmOk(FIRMWARE_BLOCK);
		}
		case IPMIDCMOEMCommand.FIRMWARE_UPDATE_WRITE: {
			if (firmware == null) {
				return nmCc(0xD5);
			}
			if (d.length < 8) {
				return cc(0xC7);
			}
			int offset = Rmcp.le32(d, 3);
			int length = d.length - 7;
			// a block may be sent again, but none may leave a gap
			if (length > FIRMWARE_BLOCK || offset < 0 || offset > firmwareReceived || offset + length > firmware.length) {
				return nmCc(0xC9);
			}
			System.arraycopy(d, 7, firmware, offset, length);
			firmwareReceived = Math.max(firmwareReceived, offset + length);
			return nmOk();
		}
		case IPMIDCMOEMCommand.FIRMWARE_UPDATE_FINISH: {
			if (firmware == null || firmwareReceived < firmware.length) {
				return nmCc(0xD5);
			}
			byte[] image = firmware;
			firmware = null;
			IPMIDCMOEMCommand.ModuleEntryType[] modules;
			try {
				modules = IPMIDCMOEMCommand.FirmwareFile.readHeader(image);
			} catch (IOException e) {
				mel("Critical", "ME firmware update failed: " + e.getMessage());
				return nmCc(0xCC);
			}
			if ((modules[0].minorVersion[0] & 0xFF) > 99) {
				mel("Critical", "ME firmware update failed: minor version " + (modules[0].minorVersion[0] & 0xFF) + " has no BCD form");
				return nmCc(0xCC);
			}
			meMajor = modules[0].majorVersion[0] & 0xFF;
			meMinor = modules[0].minorVersion[0];
			mel("OK", "ME firmware updated to " + meMajor + "." + meMinor + " (" + image.length + " bytes)");
			return nmOk();
		}
		case 0xD1:
			return domain == 0 ? nmOk(0, 0) : nmCc(0x81);
		case 0xD2:
			return domain == 0 ? nmOk(12, 8) : nmCc(0x81);
		default:
			return cc(0xC1);
		}
	}

	private static byte[] nmOk(int... data) {
		byte[] r = new byte[4 + data.length];
		r[1] = 0x57;
		r[2] = 0x01;
		for (int i = 0; i < data.length; i++) {
			r[4 + i] = (byte) data[i];
		}
		return r;
	}

	private static int bcd(int value) {
		return value / 10 << 4 | value % 10;
	}

	private static byte[] nmCc(int code) {
		return new byte[] { (byte) code, 0x57, 0x01, 0x00 };
	}

	// ---------------------------------------------------------------- PMBus power supplies (private bus 1)

	private byte[] masterWriteRead(byte[] d) {
		if (d.length < 4) {
			return cc(0xC7);
		}
		int psu = ((d[1] & 0xFF) - 0xB0) / 2;
		// Only bus 03h with slave address B0h or B2h answers here, as two power supplies, and any
		// other bus or address gets 83h. An IPMI BMC passes a Master Write-Read on to whatever
		// device sits at that address.
		if ((d[0] & 0xFF) != 0x03 || (d[1] & 0xFF) < 0xB0 || psu > 1 || (d[1] & 0x01) != 0) {
			return cc(0x83);
		}
		int count = d[2] & 0xFF;
		double share = powerOn ? watts / 2.0 : 4;
		double inputWatts = share / 0.92;
		byte[] value;
		switch (d[3] & 0xFF) {
		case 0x79: value = word(powerOn ? 0 : 0x0040); break;
		case 0x20: value = new byte[] { 0x17 }; break;
		case 0x88: value = linear11(229.5 + psu); break;
		case 0x89: value = linear11(inputWatts / 229.5); break;
		case 0x8B: value = word((int) Math.round((powerOn ? 12.1 : 0) * 512)); break;
		case 0x8C: value = linear11(share / 12.1); break;
		case 0x8D: value = linear11(inletTemperature() + 6 + psu); break;
		case 0x8E: value = linear11(inletTemperature() + 14 + psu); break;
		case 0x90: value = linear11(powerOn ? 5200 + 20 * psu : 0); break;
		case 0x96: value = linear11(share); break;
		case 0x97: value = linear11(inputWatts); break;
		case 0x98: value = new byte[] { 0x22 }; break;
		case 0x9A: value = block("PSU-1200-" + (psu + 1)); break;
		case 0x9B: value = block("REV1.2"); break;
		case 0x9E: value = block(String.format("P1K2%02d%06d", psu + 1, 4711 + index)); break;
		default: return cc(0x83);
		}
		return ok(Arrays.copyOf(value, Math.min(count, value.length)));
	}

	private static byte[] word(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	private static byte[] block(String s) {
		return concat(new byte[] { (byte) s.length() }, s.getBytes(StandardCharsets.US_ASCII));
	}

	/** PMBus LINEAR11 with the smallest exponent that fits the value. */
	private static byte[] linear11(double value) {
		int exponent = -16;
		while (Math.abs(value / Math.pow(2, exponent)) > 1023 && exponent < 15) {
			exponent++;
		}
		int mantissa = (int) Math.round(value / Math.pow(2, exponent)) & 0x7FF;
		return word((exponent & 0x1F) << 11 | mantissa);
	}

	// ---------------------------------------------------------------- sensors

	/** Once a second: the node's power draw and the Node Manager statistics. */
	public synchronized void sample() {
		double t = System.currentTimeMillis() / 1000.0;
		watts = powerOn ? (int) Math.round(170 + 45 * index + 60 * Math.sin(2 * Math.PI * t / 300 + index)
				+ 15 * Math.sin(2 * Math.PI * t / 37)) : 9;
		nmMin = Math.min(nmMin, watts);
		nmMax = Math.max(nmMax, watts);
		nmSum += watts;
		nmCount++;
	}

	private int inletTemperature() {
		double t = System.currentTimeMillis() / 1000.0;
		return (int) Math.round(21 + index + 2 * Math.sin(2 * Math.PI * t / 900));
	}

	private int raw(int sensor) {
		int inlet = inletTemperature();
		int cpu = powerOn ? inlet + 18 + (watts - 150) / 8 : inlet + 1;
		switch (sensor) {
		case 0x01: return inlet;
		case 0x02: return cpu;
		case 0x30: return powerOn ? 201 + (int) (System.currentTimeMillis() / 7000 % 3) : 0;
		case 0x31: return powerOn ? 165 + (int) (System.currentTimeMillis() / 5000 % 2) : 0;
		case 0x41: return powerOn ? Math.min(250, (3000 + (cpu - 40) * 80) / 50) : 0;
		case 0x42: return powerOn ? Math.min(250, (3100 + (cpu - 40) * 80) / 50) : 0;
		case 0x50: return Math.min(255, (watts + 2) / 4);
		default: return -1;
		}
	}

	private byte[] sensorReading(int sensor) {
		if (sensor == 0x60) {
			return ok(0, 0xC0, 0x01, 0x80);
		}
		if (sensor == 0x70) {
			return ok(0, 0xC0, powerOn ? 0x00 : 0x01, 0x80);
		}
		int raw = raw(sensor);
		if (raw < 0) {
			return cc(0xCB);
		}
		byte[] record = sdrs.get(findSdrBySensor(sensor));
		int state = (raw <= (record[40] & 0xFF) ? 0x06 : 0) | (raw >= (record[37] & 0xFF) ? 0x18 : 0);
		boolean unavailable = !powerOn && (sensor == 0x30 || sensor == 0x31 || sensor == 0x41 || sensor == 0x42);
		return ok(raw, 0xC0 | (unavailable ? 0x20 : 0), unavailable ? 0 : state, 0x80);
	}

	private void buildSdrs() {
		sdrs.add(full(0x01, 0x01, 0x01, "Inlet Temp", 1, 1, 0, 5, 42));
		sdrs.add(full(0x02, 0x02, 0x01, "CPU1 Temp", 1, 1, 0, 5, 95));
		sdrs.add(full(0x03, 0x30, 0x02, "12V", 4, 6, -2, 180, 220));
		sdrs.add(full(0x04, 0x31, 0x02, "3.3V", 4, 2, -2, 149, 182));
		sdrs.add(full(0x05, 0x41, 0x04, "FAN1", 18, 50, 0, 12, 250));
		sdrs.add(full(0x06, 0x42, 0x04, "FAN2", 18, 50, 0, 12, 250));
		sdrs.add(full(0x07, 0x50, 0x0B, "System Power", 6, 4, 0, 1, 250));
		sdrs.add(compact(0x08, 0x60, 0x08, "PS1 Status"));
		sdrs.add(compact(0x09, 0x70, 0x09, "Power Unit"));
		sdrs.add(compact(0x0A, 0x71, 0x10, "SEL"));
		sdrs.add(compact(0x0B, 0x72, 0x1D, "System Boot"));
		byte[] nm = { 0x0C, 0, 0x51, (byte) 0xC0, 11, 0x57, 0x01, 0x00, 0x0D, 0x01, (byte) ME_ADDRESS, ME_CHANNEL << 4, 0x17,
				0x18, 0x19, 0x1A };
		sdrs.add(nm);
	}

	private static byte[] full(int id, int number, int type, String name, int unit, int m, int rExponent, int lc,
			int uc) {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] r = new byte[48 + n.length];
		r[0] = (byte) id;
		r[2] = 0x51;
		r[3] = 0x01;
		r[4] = (byte) (r.length - 5);
		r[5] = 0x20;
		r[7] = (byte) number;
		r[8] = 0x07;
		r[9] = 0x01;
		r[10] = 0x7F;
		r[11] = 0x68;
		r[12] = (byte) type;
		r[13] = 0x01;
		r[18] = 0x12;
		r[21] = (byte) unit;
		r[24] = (byte) m;
		r[29] = (byte) ((rExponent & 0x0F) << 4);
		r[37] = (byte) uc;
		r[40] = (byte) lc;
		r[47] = (byte) (0xC0 | n.length);
		System.arraycopy(n, 0, r, 48, n.length);
		return r;
	}

	private static byte[] compact(int id, int number, int type, String name) {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] r = new byte[32 + n.length];
		r[0] = (byte) id;
		r[2] = 0x51;
		r[3] = 0x02;
		r[4] = (byte) (r.length - 5);
		r[5] = 0x20;
		r[7] = (byte) number;
		r[8] = 0x07;
		r[9] = 0x01;
		r[10] = 0x63;
		r[11] = 0x40;
		r[12] = (byte) type;
		r[13] = 0x6F;
		r[20] = (byte) 0xC0;
		r[31] = (byte) (0xC0 | n.length);
		System.arraycopy(n, 0, r, 32, n.length);
		return r;
	}

	private int findSdr(int id) {
		for (int i = 0; i < sdrs.size(); i++) {
			if (recordId(sdrs.get(i)) == id) {
				return i;
			}
		}
		return -1;
	}

	private int findSdrBySensor(int sensor) {
		for (int i = 0; i < sdrs.size(); i++) {
			if (sdrs.get(i)[3] == 0x01 && (sdrs.get(i)[7] & 0xFF) == sensor) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- SEL and FRU

	private long selSeconds() {
		return (System.currentTimeMillis() + selOffsetMs) / 1000;
	}

	private void addSel(int sensorType, int sensor, int dirAndType, int offset) {
		if (sel.size() >= SEL_CAPACITY) {
			return;
		}
		int id = selNextId++;
		selAdded = selSeconds();
		byte[] t = Rmcp.le32((int) selAdded);
		sel.add(new byte[] { (byte) id, (byte) (id >> 8), 0x02, t[0], t[1], t[2], t[3], 0x20, 0x00, 0x04,
				(byte) sensorType, (byte) sensor, (byte) dirAndType, (byte) offset, (byte) 0xFF, (byte) 0xFF });
	}

	private static int recordId(byte[] record) {
		return (record[0] & 0xFF) | (record[1] & 0xFF) << 8;
	}

	/** CHASSIS-A for the first two BMCs, CHASSIS-B for the two after the plain one. */
	private String chassisName() {
		return "CHASSIS-" + (char) ('A' + index / 3);
	}

	private byte[] buildFru() {
		String serial = String.format("SN%02X%02X%02X", mac[3], mac[4], mac[5]);
		byte[] chassis = area(new byte[] { 0x17 }, "CH-2U-" + (index + 1), "C" + serial);
		byte[] board = area(new byte[] { 0, 0, 0, 0 }, "Stand-in Boards", "Board X" + (index + 1), "B" + serial,
				"BPN-100" + index, "");
		// the nodes of the chassis are one model, the plain server another; custom fields: the hardware's power profile
		boolean twin = chassisNodes != null;
		int chips = twin ? 2 : 1, cores = chips * (twin ? 12 : 16), mhz = twin ? 2200 : 2900;
		byte[] product = area(new byte[] { 0 }, "Stand-in Systems", twin ? "Twin Node T2" : "Server S1", "PPN-200" + index,
				"1.0", "P" + serial, (twin ? chassisName() : "RACK-B") + "-" + (index + 1), "",
				"CPU=Stand-in " + cores / chips + "-core CPU @ " + mhz + " MHz", "CPU MHz=" + mhz, "Chips=" + chips,
				"Cores=" + cores, "Threads=" + cores * 2, "Memory GB=" + (twin ? 128 : 64));
		byte[] header = { 0x01, 0, 1, (byte) (1 + chassis.length / 8), (byte) (1 + (chassis.length + board.length) / 8),
				0, 0, 0 };
		header[7] = Rmcp.checksum(header, 0, 7);
		return concat(header, concat(chassis, concat(board, product)));
	}

	/** A FRU area: version, length, the fixed bytes, the 8-bit ASCII fields, C1h, padding, checksum. */
	private static byte[] area(byte[] fixed, String... fields) {
		byte[] body = concat(new byte[] { 0x01, 0 }, fixed);
		for (String f : fields) {
			byte[] b = f.getBytes(StandardCharsets.ISO_8859_1);
			body = concat(body, concat(new byte[] { (byte) (0xC0 | b.length) }, b));
		}
		body = concat(body, new byte[] { (byte) 0xC1 });
		byte[] a = Arrays.copyOf(body, (body.length + 1 + 7) / 8 * 8);
		a[1] = (byte) (a.length / 8);
		a[a.length - 1] = Rmcp.checksum(a, 0, a.length - 1);
		return a;
	}

	// ---------------------------------------------------------------- maintenance event log (Redfish)

	private void mel(String severity, String message) {
		mel(severity, "IPMI", USER, message);
	}

	private synchronized void mel(String severity, String interfaceName, String user, String message) {
		Map<String, Object> oem = new LinkedHashMap<String, Object>();
		oem.put("Interface", interfaceName);
		oem.put("User", user);
		oem.put("Source", source);
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("@odata.id", IPMI.MAINTENANCE_LOG + "/Entries/" + melNextId);
		entry.put("Id", String.valueOf(melNextId++));
		entry.put("EntryType", "Oem");
		entry.put("Severity", severity);
		entry.put("Created", OffsetDateTime.ofInstant(Instant.ofEpochSecond(selSeconds()), ZoneId.systemDefault())
				.toString());
		entry.put("Message", message);
		entry.put("Oem", Collections.singletonMap("Velvera", oem));
		mel.add(entry);
	}

	/** GET .../Entries lists the log; POST .../Actions/LogService.ClearLog empties it. */
	private void maintenanceLog(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		String expected = "Basic " + Base64.getEncoder()
				.encodeToString((USER + ":ADMIN").getBytes(StandardCharsets.UTF_8));
		int status = 404;
		byte[] body = new byte[0];
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"BMC\"");
			status = 401;
		} else if (method.equals("GET") && path.equals(IPMI.MAINTENANCE_LOG + "/Entries")) {
			Map<String, Object> log = new LinkedHashMap<String, Object>();
			synchronized (this) {
				log.put("@odata.id", path);
				log.put("Name", "Maintenance Event Log");
				log.put("Members@odata.count", mel.size());
				log.put("Members", new ArrayList<Map<String, Object>>(mel));
			}
			body = new Gson().toJson(log).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			status = 200;
		} else if (method.equals("POST") && path.equals(IPMI.MAINTENANCE_LOG + "/Actions/LogService.ClearLog")) {
			synchronized (this) {
				mel.clear();
			}
			status = 204;
		}
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	// ---------------------------------------------------------------- helpers

	private static byte[] ok(int... data) {
		byte[] r = new byte[1 + data.length];
		for (int i = 0; i < data.length; i++) {
			r[1 + i] = (byte) data[i];
		}
		return r;
	}

	private static byte[] ok(byte[] data) {
		return concat(new byte[] { 0 }, data);
	}

	private static byte[] cc(int code) {
		return new byte[] { (byte) code };
	}

	private static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] p : parts) {
			length += p.length;
		}
		byte[] r = new byte[length];
		int at = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, r, at, p.length);
			at += p.length;
		}
		return r;
	}
}
