/*
 * On any reply to a sent command, posts the user message given at construction under
 * "BuildFriendshipWithUser"; the reply data itself is not read.
 */
package am.imsdk.audio;

import am.dtsocket.core.Command;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONObject;

final class FriendshipCallback implements Command.RecvListener {
	private final UserMessage userMsg;
	private AudioMsgHandler owner;

	FriendshipCallback(AudioMsgHandler handler,
			UserMessage userMessage) {
		this.userMsg = userMessage;
	}

	@Override
	public final void onRecvEnd(JSONObject recvData) {
		DTNotificationCenter.getInstance().postNotification(
				"BuildFriendshipWithUser", this.userMsg);
	}
}
