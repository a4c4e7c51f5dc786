/*
 * Passes the team id list command's error type, code and error JSON unchanged to
 * TeamSyncAction.failWithErrorCode, so no member or info requests follow.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team sync when the team id list request fails. */
final class TeamIdListFailListener implements Command.FailureListener {
	private final TeamSyncAction owner;

	TeamIdListFailListener(TeamSyncAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
