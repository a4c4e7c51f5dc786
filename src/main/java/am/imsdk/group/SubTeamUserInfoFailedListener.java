/*
 * Fails GroupTeamSyncTask with the failing batch's error type, code and error JSON through
 * failWithErrorCode; teamCount is left as it is, unlike in SubTeamUserInfoListener.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team sync task when a batch of user info requests fails. */
final class SubTeamUserInfoFailedListener implements Command.FailureListener {
	private final GroupTeamSyncTask owner;

	SubTeamUserInfoFailedListener(GroupTeamSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
