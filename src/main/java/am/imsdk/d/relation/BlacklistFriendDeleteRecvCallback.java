/*
 * Ignores the delete reply JSON and calls nextStep on the BlacklistTask. Only the failure listener
 * can stop the task at this stage.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The user is out of the friends list; the blacklist task goes on to send the blacklist message. */
final class BlacklistFriendDeleteRecvCallback implements Command.RecvListener {
	private final BlacklistTask owner;

	BlacklistFriendDeleteRecvCallback(BlacklistTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
