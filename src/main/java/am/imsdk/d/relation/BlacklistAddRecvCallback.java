/*
 * Ignores the reply JSON and calls nextStep on the BlacklistTask. The task's own step count
 * decides whether that call finishes it.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The user is in the blacklist (FriendAddCmd updated both local lists); this finishes the blacklist task. */
final class BlacklistAddRecvCallback implements Command.RecvListener {
	private final BlacklistTask owner;

	BlacklistAddRecvCallback(BlacklistTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
