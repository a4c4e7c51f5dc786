/*
 * Passes the team info command's error type, code and error JSON unchanged to
 * TeamUpdateAction.failWithErrorCode. This ends the update even if the member uids already
 * arrived.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team update when its team info request fails. */
final class TeamUpdateMembersFailListener implements Command.FailureListener {
	private final TeamUpdateAction owner;

	TeamUpdateMembersFailListener(TeamUpdateAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
