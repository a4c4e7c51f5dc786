/*
 * Ignores the reply JSON and counts down TeamSyncAction.batchCount, advancing the action once no
 * batches are left.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONObject;

/**
 * Shared by the user info batches of step 4 in TeamSyncAction (the request itself caches the
 * custom user ids); the reply that brings batchCount to zero advances the action.
 */
final class UserInfoBatchRecvListener implements RecvListener {
	private final TeamSyncAction owner;

	UserInfoBatchRecvListener(TeamSyncAction action) {
		this.owner = action;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		this.owner.batchCount -= 1;
		// For example, with 4 batches only the fourth reply, taking the count from 1 to 0, calls
		// nextStep. Using <= also covers a count already at zero.
		if (this.owner.batchCount <= 0) {
			this.owner.nextStep();
		}
	}
}
