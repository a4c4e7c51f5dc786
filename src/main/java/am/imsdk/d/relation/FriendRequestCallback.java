/*
 * Handles the server reply to FriendRequestTask's FriendAddCmd. It posts a BuildFriendshipWithUser
 * notification that carries the message that was sent, then either finishes the task or records
 * its own completion.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONObject;

final class FriendRequestCallback implements Command.RecvListener {

	private FriendRequestTask owner;
	
	private final UserMessage request;

	FriendRequestCallback(FriendRequestTask owner,
			UserMessage request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		DTNotificationCenter.getInstance().postNotification("BuildFriendshipWithUser", request);
		
		// The task finishes here only if recvFinished is already set; otherwise this completion is
		// recorded in sendFinished.
		if (owner.recvFinished)
			owner.finish();
		else
			owner.sendFinished = true;
	}
}
