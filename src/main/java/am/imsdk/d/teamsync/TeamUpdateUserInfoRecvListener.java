/*
 * Ignores the reply JSON and counts down TeamUpdateAction.pendingBatches, advancing the action
 * once no batches are left.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONObject;

/**
 * Shared by the user info batches of step 2 in TeamUpdateAction (the request itself caches the
 * custom user ids); the reply that brings pendingBatches to zero finishes the action.
 */
final class TeamUpdateUserInfoRecvListener implements RecvListener {
	private final TeamUpdateAction owner;

	TeamUpdateUserInfoRecvListener(TeamUpdateAction action) {
		this.owner = action;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		this.owner.pendingBatches -= 1;
		// For example, with 2 batches the second reply takes the count from 1 to 0. Using <= also
		// advances if the count is already zero or below.
		if (this.owner.pendingBatches <= 0) {
			this.owner.nextStep();
		}
	}
}
