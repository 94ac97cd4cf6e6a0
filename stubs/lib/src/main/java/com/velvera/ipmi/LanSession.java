/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: one IPMI v1.5 LAN session (or the session-less channel before it) to a BMC. */
package com.velvera.ipmi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class LanSession implements IPMIInterface {
	private static final int TIMEOUT_MS = 1000;
	private static final int TRIES = 3;

	private final DatagramSocket socket;
	private int authType = Rmcp.AUTH_NONE;
	private int sessionId;
	private int outboundSequence;
	private byte[] password16 = new byte[16];
	private int requestSequence;

	public LanSession(String ip, int port) throws SocketException {
		socket = new DatagramSocket();
		socket.connect(new InetSocketAddress(ip, port));
		socket.setSoTimeout(TIMEOUT_MS);
	}

	/** Header fields for Activate Session: chosen auth type, temporary session id, sequence 0. */
	void beginActivation(int authType, int temporarySessionId, byte[] password16) {
		this.authType = authType;
		this.sessionId = temporarySessionId;
		this.password16 = password16;
		this.outboundSequence = 0;
	}

	void activated(int authType, int sessionId, int initialSequence) {
		this.authType = authType;
		this.sessionId = sessionId;
		this.outboundSequence = initialSequence;
	}

	int getSessionId() {
		return sessionId;
	}

	public synchronized IPMIMessage send(IPMIMessage request) {
		return transact(request, TRIES);
	}

	synchronized IPMIMessage transact(IPMIMessage request, int tries) {
		requestSequence = (requestSequence + 1) & 0x3F;
		byte[] message = Rmcp.message(Rmcp.BMC_ADDRESS, request.netFnLun & 0xFF, Rmcp.SOFTWARE_ADDRESS,
				requestSequence << 2, request.command & 0xFF, request.data == null ? new byte[0] : request.data);
		for (int i = 0; i < tries; i++) {
			int sequence = outboundSequence;
			if (outboundSequence != 0) {
				outboundSequence++;
				if (outboundSequence == 0) {
					outboundSequence = 1;
				}
			}
			byte[] packet = Rmcp.packet(authType, sequence, sessionId, password16, message);
			try {
				socket.send(new DatagramPacket(packet, packet.length));
			} catch (IOException e) {
				return null;
			}
			IPMIMessage response = receive(requestSequence, request.command & 0xFF);
			if (response != null) {
				return response;
			}
		}
		return null;
	}

	/** A bridged response that comes as a second message (Send Message, cmd 34h). */
	synchronized IPMIMessage receiveLate() {
		return receive(-1, 0x34);
	}

	private IPMIMessage receive(int sequence, int command) {
		byte[] buffer = new byte[1024];
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < deadline) {
			DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(datagram);
			} catch (SocketTimeoutException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
			Rmcp.Packet packet = Rmcp.parse(buffer, datagram.getLength());
			if (packet == null || packet.message.length < 8 || !Rmcp.checksumsValid(packet.message)) {
				continue;
			}
			if (packet.authType != Rmcp.AUTH_NONE && !Arrays.equals(packet.authCode,
					Rmcp.authCode(packet.authType, password16, packet.sessionId, packet.message, packet.sequence))) {
				continue;
			}
			byte[] m = packet.message;
			if ((m[5] & 0xFF) != command || (sequence >= 0 && ((m[4] & 0xFF) >> 2) != sequence)) {
				continue;
			}
			IPMIMessage response = new IPMIMessage();
			response.netFnLun = m[1];
			response.command = m[5];
			response.completionCode = m[6];
			response.data = Arrays.copyOfRange(m, 7, m.length - 1);
			return response;
		}
		return null;
	}

	public void close() {
		socket.close();
	}
}
