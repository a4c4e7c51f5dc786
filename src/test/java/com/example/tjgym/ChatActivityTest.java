/*
 * Opens ChatActivity under Robolectric against the StandIns IM server and checks three things:
 * text typed in it reaches the peer, a card sent from its plus menu reaches the peer, and its chat
 * view refreshes only for its own peer while open. System.nanoTime makes each account name unique.
 * The first logIn of each name passes true, and a later logIn of the same name passes false, which
 * moves this process's single session over to that account.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static testsupport.ImSession.call;
import static testsupport.ImSession.logIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import imsdk.data.IMMyself;
import imsdk.data.custommessage.IMMyselfCustomMessage;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imsdk.views.IMChatView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.ImSession;
import testsupport.Screens;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * One process holds one SDK session, so the receiver is logged in after the sender: the stand-in
	 * keeps the message until the receiver's session acknowledges it.
	 */
	@Test
	public void textTypedInChatReachesThePeer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImSession.init();
		String sender = "sender" + System.nanoTime(), receiver = "receiver" + System.nanoTime();
		// The receiver account exists before the sender sends to it. The sender is the session
		// left logged in.
		logIn(receiver, true);
		logIn(sender, true);

		Intent intent = new Intent(app, ChatActivity.class).putExtra("CustomUserID", receiver)
				.putExtra("UserName", "Receiver").putExtra("UserHeadImg", "http://gym-api.example/head.png");
		// The extras give the peer's id, display name and head image URL, and setup runs the
		// activity through to resumed.
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		StandIns.imSendInterval();
		((EditText) chat.findViewById(R.id.imchatview_edittext)).setText("你好, see you at 7");
		chat.findViewById(R.id.imchatview_sendoraudioswtich).performClick();
		// Entry 0 of the sender's history with the receiver turns SUCCESS once the send is
		// acknowledged. Waiting for it keeps the receiver's login from racing the send.
		StandIns.waitFor(() -> IMMyselfLocalChatMessageHistory.getChatMessage(receiver, 0) != null
				&& IMMyselfLocalChatMessageHistory.getChatMessage(receiver, 0).getState() == IMChatMessage.SUCCESS);

		String[] received = new String[2];
		// The listener is set before the receiver logs in, so the message delivered at that login
		// is caught.
		IMMyself.setOnReceiveTextListener(new IMMyself.OnReceiveTextListener() {
			@Override
			public void onReceiveText(String customUserID, String text, long msgId) {
				received[0] = customUserID;
				received[1] = text;
			}

			@Override
			public void onReceiveSystemText(String text, long msgId) {
			}
		});
		logIn(receiver, false);
		StandIns.waitFor(() -> received[1] != null);
		assertEquals(sender, received[0]);
		assertEquals("你好, see you at 7", received[1]);
		// The receiver's own history with the sender also stores the text, non-ASCII characters
		// included.
		assertEquals("你好, see you at 7", IMMyselfLocalChatMessageHistory.getChatMessage(sender, 0).getText());
	}

	/** The chat view follows only the peer it shows, and only while its screen is open. */
	@Test
	public void chatViewFollowsOnlyItsPeerWhileOpen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImSession.init();
		String coach = "coach" + System.nanoTime(), friend = "friend" + System.nanoTime();
		logIn(coach, true);
		logIn(friend, true);
		// The session left open belongs to a third account, which sends to both coach and friend
		// below.
		logIn("member" + System.nanoTime(), true);
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("CustomUserID", coach).putExtra("UserName", "Coach")).setup();
		// The chat view is the first child of the content frame. Switching it to friend means the
		// coach is no longer its peer.
		IMChatView view = (IMChatView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		view.setCustomUserID(friend);
		// refreshes[0] counts the refreshes of the view's adapter from here on.
		int[] refreshes = Screens.refreshes(view.mAdapter);
		StandIns.imSendInterval();
		assertEquals("ok", call(o -> IMMyself.sendText("see you at 7", coach, 10, o)));
		// A message to the coach, who is not the view's peer, causes no refresh.
		assertEquals(0, refreshes[0]);
		screen.destroy();
		StandIns.imSendInterval();
		assertEquals("ok", call(o -> IMMyself.sendText("bring a towel", friend, 10, o)));
		// Once the screen is destroyed, even a message to the view's own peer causes no refresh.
		assertEquals(0, refreshes[0]);
	}

	@Test
	public void invitationCardFromThePlusMenuReachesThePeerAsACustomMessage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImSession.init();
		String sender = "sender" + System.nanoTime(), receiver = "receiver" + System.nanoTime();
		logIn(receiver, true);
		logIn(sender, true);

		Intent intent = new Intent(app, ChatActivity.class).putExtra("CustomUserID", receiver).putExtra("UserName", "Receiver");
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		StandIns.imSendInterval();
		// The third plus-menu button sends the invitation card to the receiver as a custom
		// message.
		chat.findViewById(R.id.plusmenu_btn_3).performClick();
		StandIns.waitFor(() -> IMMyselfLocalChatMessageHistory.getChatMessage(receiver, 0) != null
				&& IMMyselfLocalChatMessageHistory.getChatMessage(receiver, 0).getState() == IMChatMessage.SUCCESS);

		String[] received = new String[2];
		IMMyselfCustomMessage.setOnReceiveCustomMessageListener((customUserID, message, sessionid) -> {
			received[0] = customUserID;
			received[1] = message;
		});
		logIn(receiver, false);
		StandIns.waitFor(() -> received[1] != null);
		assertEquals(sender, received[0]);
		// The custom message arrives as JSON, and its name field must match the card's.
		assertEquals("三只松鼠牛肉串", new JSONObject(received[1]).getString("name"));
	}
}
