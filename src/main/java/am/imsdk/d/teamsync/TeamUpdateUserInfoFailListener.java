/*
 * Passes one member batch's error type, code and error JSON unchanged to
 * TeamUpdateAction.failWithErrorCode. The first failing batch therefore ends the update.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team update when a batch of member user info requests fails. */
final class TeamUpdateUserInfoFailListener implements Command.FailureListener {
	private final TeamUpdateAction owner;

	TeamUpdateUserInfoFailListener(TeamUpdateAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
