/*
 * Passes the member list command's error type, code and error JSON unchanged to
 * TeamUpdateAction.failWithErrorCode. This ends the update even if the team info already arrived.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team update when its member list request fails. */
final class TeamUpdateGetMembersFailListener implements Command.FailureListener {
	private final TeamUpdateAction owner;

	TeamUpdateGetMembersFailListener(TeamUpdateAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
