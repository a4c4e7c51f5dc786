/*
 * Checks IMMyself's login behavior against the StandIns IM server. It covers registering and
 * logging in, wrong and changed passwords, being logged out from another device, the
 * one-send-per-second limit on custom messages, skipping unknown message types, and the heartbeat
 * count after the auto-login listener is set. ImSession.register creates an account, logs it in
 * and returns its custom user id. ImSession.call runs an SDK call and returns the text of its
 * outcome.
 */
package imsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ImSession.call;
import static testsupport.ImSession.register;

import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.user.UserMgr;

import imsdk.data.custommessage.IMMyselfCustomMessage;
import imsdk.data.customuserinfo.IMSDKCustomUserInfo;
import imserver.ImServer;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ImSession;
import testsupport.ImSession.Outcome;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IMMyselfTest {
	@Before
	public void initWithStandIn() throws Exception {
		ImSession.init();
	}

	@Test
	public void registersThenLogsIn() throws Exception {
		String customUserID = register("member");
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
		assertEquals(IMMyself.LoginStatus.Logined, IMMyself.getLoginStatus());
		assertEquals(customUserID, IMMyself.getCustomUserID());
	}

	/**
	 * Setting the auto-login listener starts the SDK's login state afresh; after the next login (here a
	 * register's) only that session heartbeats. Each request waited on lets the stand-in take all sent before it.
	 */
	@Test
	public void aLoginAfterTheAutoLoginListenerIsSetLeavesOneHeartbeat() throws Exception {
		AtomicInteger heartbeats = new AtomicInteger();
		// Counts each heartbeat the server receives and answers it with an empty ok reply.
		StandIns.im().setHandler(CommandType.IM_CMD_HEARTBEAT, (from, request) -> {
			heartbeats.incrementAndGet();
			return ImServer.Reply.ok(new JSONObject());
		});
		register("member");
		IMMyself.setOnAutoLoginListener(null);
		String me = register("member");
		// This round trip lets the server take every heartbeat sent before it, so the count resets
		// from a settled state.
		assertEquals("ok", call(outcome -> IMSDKCustomUserInfo.request(me, outcome)));
		heartbeats.set(0);
		// DTNotificationCenter calls the heartbeat observers on this thread before returning.
		DTNotificationCenter.getInstance().postNotification("heartbeat");
		assertEquals("ok", call(outcome -> IMSDKCustomUserInfo.request(me, outcome)));
		// A count of one means a single session answered the notification.
		assertEquals(1, heartbeats.get());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		register("member");
		// setPassword changes only the password that the next login sends. The account keeps the
		// one it was registered with.
		assertTrue(IMMyself.setPassword("secret2"));
		assertEquals("Wrong Password", call(outcome -> IMMyself.login(10, outcome)));
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		register("member");
		assertEquals("ok", call(outcome -> IMMyself.modifyPassword("secret2", "secret2", outcome)));
		assertTrue(IMMyself.setPassword("secret2"));
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
		assertTrue(IMMyself.setPassword("secret1"));
		assertEquals("Wrong Password", call(outcome -> IMMyself.login(10, outcome)));
	}

	@Test
	public void loginOnAnotherDeviceLogsThisSessionOut() throws Exception {
		String customUserID = register("member");
		IMMyself.LoginStatus[] status = new IMMyself.LoginStatus[1];
		IMMyself.setOnLoginStatusChangedListener((oldStatus, newStatus) -> status[0] = newStatus);
		// Logging the same account in on a second socket makes the server drop this session, which
		// shows as a change to None. The socket is closed afterwards.
		try (Socket elsewhere = ImSession.logInElsewhere(customUserID)) {
			StandIns.waitFor(() -> status[0] == IMMyself.LoginStatus.None);
		}
	}

	@Test
	public void secondCustomMessageWithinASecondIsRefused() throws Exception {
		String receiver = register("member");
		register("member");
		Outcome first = new Outcome();
		// The first send is not awaited, so the second one starts within the same second.
		IMMyselfCustomMessage.sendText("card 1", receiver, 10, first);
		// The second send is refused at once with the SDK's rate-limit message.
		assertEquals("操作太频繁", call(outcome -> IMMyselfCustomMessage.sendText("card 2", receiver, 10, outcome)));
		StandIns.waitFor(() -> first.result != null);
		assertEquals("ok", first.result);

		String[] received = new String[1];
		IMMyselfCustomMessage.setOnReceiveCustomMessageListener((from, message, sessionid) -> received[0] = message);
		// Switches this session to the receiver, whose login delivers what was sent.
		assertTrue(IMMyself.setCustomUserID(receiver));
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
		StandIns.waitFor(() -> received[0] != null);
		// Only the first card reaches the receiver.
		assertEquals("card 1", received[0]);
	}

	@Test
	public void messageOfAnUnknownTypeIsPassedOver() throws Exception {
		String sender = register("member");
		register("member");
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
		List<String> received = new ArrayList<String>();
		IMMyself.setOnReceiveTextListener(new IMMyself.OnReceiveTextListener() {
			@Override
			public void onReceiveText(String customUserId, String text, long msgID) {
				received.add(text);
			}

			@Override
			public void onReceiveSystemText(String text, long msgID) {
			}
		});
		// This session's numeric uid serves as the touid of the raw messages below.
		long me = UserMgr.getInstance().getMyUid();
		try (Socket elsewhere = ImSession.logInElsewhere(sender)) {
			// Type 77 goes first, and the type-0 text after it shows when both have been handled.
			ImSession.send(elsewhere, CommandType.IM_CMD_IM_SEND_USER_MSG,
					new JSONObject().put("touid", me).put("msgtype", 77).put("msgcontent", "new kind"));
			ImSession.send(elsewhere, CommandType.IM_CMD_IM_SEND_USER_MSG,
					new JSONObject().put("touid", me).put("msgtype", 0).put("msgcontent", "see you at 7"));
			StandIns.waitFor(() -> !received.isEmpty());
		}
		// The list holds only the type-0 text, so the earlier type was skipped without stopping
		// delivery.
		assertEquals(Arrays.asList("see you at 7"), received);
	}
}
