/*
 * Counts down the batch replies for GroupTeamSyncTask.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * Shared by the user info batches of the team sync (the request itself caches the custom user
 * ids); the last reply finishes the task.
 */
final class SubTeamUserInfoListener implements Command.RecvListener {
	private final GroupTeamSyncTask owner;

	SubTeamUserInfoListener(GroupTeamSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		// teamCount serves as the pending batch counter here: with 2 batches the first reply
		// leaves 1, and the second reaches 0 and calls nextStep.
		owner.teamCount--;
		if (owner.teamCount <= 0) {
			owner.nextStep();
		}
	}
}
