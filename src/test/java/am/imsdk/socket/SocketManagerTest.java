/*
 * Drives the SDK's socket against the StandIns IM server. Each test connects first, sends a
 * command and waits on its listeners, so a reply, an error code, a refused send, a pushed packet
 * and a SIS probe are each checked end to end. Several tests finish by sending a heartbeat, which
 * shows that the connection still answers after the case under test.
 */
package am.imsdk.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import am.dtsocket.core.Command;
import am.dtsocket.core.DTSocket.DTSocketStatus;
import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.address.AddressConfig;
import am.imsdk.cmd.CommandType;
import am.imsdk.command.session.HeartbeatCommand;

import imserver.ImServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
	private final SocketManager socket = SocketManager.getInstance();

	@Before
	public void connectToStandIn() throws Exception {
		// Robolectric gives each test a new application, so the context is set again before every
		// connect.
		DTAppEnv.setContext(RuntimeEnvironment.getApplication());
		socket.setAddress(StandIns.imAddress());
		socket.connect();
		// The tests send right after this, so they wait for the status to read Connected first.
		StandIns.waitFor(() -> socket.getStatus() == DTSocketStatus.Connected);
	}

	@Test
	public void heartbeatGetsItsReply() throws Exception {
		// A one-element array lets the listener lambda write the reply that the waiting thread
		// reads.
		JSONObject[] reply = new JSONObject[1];
		HeartbeatCommand heartbeat = new HeartbeatCommand();
		heartbeat.recvListener = json -> reply[0] = json;
		heartbeat.failureListener = (type, code, json) -> fail("heartbeat failed: " + type + " " + code);
		heartbeat.sendOrRetry();
		StandIns.waitFor(() -> reply[0] != null);
	}

	@Test
	public void errorReplyReachesFailureListener() throws Exception {
		Object[] failure = new Object[2];
		Command unknown = new Command() {
			{
				// This is a command type the test expects the server to answer with
				// UNKNOWN_COMMAND. The empty initSendJsonObject below sends no fields.
				cmdType = 0x7fff;
			}

			@Override
			public void initSendJsonObject() {
			}
		};
		unknown.recvListener = json -> fail("an error reply reached recvListener");
		unknown.failureListener = (type, code, json) -> {
			failure[0] = type;
			failure[1] = code;
		};
		unknown.sendOrRetry();
		StandIns.waitFor(() -> failure[0] != null);
		// An error reply from the server goes to failureListener as RecvError, with the server's
		// code arriving as a long.
		assertEquals(Command.ErrorType.RecvError, failure[0]);
		assertEquals((long) ImServer.UNKNOWN_COMMAND, failure[1]);
	}

	@Test
	public void bodyTooLongFailsAndTheConnectionGoesOn() throws Exception {
		Object[] failure = new Object[1];
		Command tooLong = new Command() {
			{
				cmdType = 0x7fff;
			}

			@Override
			public void initSendJsonObject() throws JSONException {
				// 3000 ASCII characters make a body over the 2024 bytes named in the fail message,
				// so the send must end in SendFailed with no reply.
				sendJson.put("text", new String(new char[3000]).replace('\0', 'a'));
			}
		};
		tooLong.recvListener = json -> fail("a body over 2024 bytes was answered");
		tooLong.failureListener = (type, code, json) -> failure[0] = type;
		tooLong.sendOrRetry();
		StandIns.waitFor(() -> failure[0] != null);
		assertEquals(Command.ErrorType.SendFailed, failure[0]);

		// The heartbeat afterwards shows that the refused send left the connection usable.
		heartbeatGetsItsReply();
	}

	@Test
	public void pushWithNoHandlerDoesNotHoldUpLaterPackets() throws Exception {
		// No handler here takes this push type. The heartbeat after it must still be answered, so
		// the push does not hold up later packets.
		StandIns.im().push(CommandType.IM_CMD_USER_SETUP_NOTIFY, new JSONObject());
		heartbeatGetsItsReply();
	}

	@Test
	public void sisProbeWithNoReplyEnds() throws Exception {
		// A loopback UDP socket on a free port serves as the SIS endpoint: it reads the probe and
		// never replies. The 10 s timeout makes receive throw if no probe arrives.
		try (DatagramSocket sis = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			sis.setSoTimeout(10000);
			AddressConfig.getInstance().setSisAddress("127.0.0.1:" + sis.getLocalPort());
			socket.connectToSis();
			sis.receive(new DatagramPacket(new byte[128], 128));
			// The wait passes once no thread has a stack frame from a class whose name ends in
			// UdpProbeTask, that is, once the probe has given up.
			StandIns.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
					.noneMatch(frame -> frame.getClassName().endsWith("UdpProbeTask")));
		} finally {
			// This sits in finally so the SIS address is reset even when receive times out.
			AddressConfig.getInstance().setSisAddress("");
		}
	}
}
