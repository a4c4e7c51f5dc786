/*
 * Passes one member list command's error type, code and error JSON unchanged to
 * TeamSyncAction.failWithErrorCode. The first failing team therefore ends the sync.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team sync when a team's member list request fails. */
final class TeamGetMembersFailListener implements Command.FailureListener {
	private final TeamSyncAction owner;

	TeamGetMembersFailListener(TeamSyncAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
