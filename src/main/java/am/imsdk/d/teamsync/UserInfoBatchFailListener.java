/*
 * Passes one member batch's error type, code and error JSON unchanged to
 * TeamSyncAction.failWithErrorCode. The first failing batch therefore ends the sync.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team sync when a batch of member user info requests fails. */
final class UserInfoBatchFailListener implements Command.FailureListener {
	private final TeamSyncAction owner;

	UserInfoBatchFailListener(TeamSyncAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
