/*
 * Fails GroupTeamSyncTask with the member request's error type, code and error JSON through
 * failWithErrorCode; no uid list is attached to any team.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the team sync task when the member list request fails. */
final class SubTeamMembersFailedListener implements Command.FailureListener {
	private final GroupTeamSyncTask owner;

	SubTeamMembersFailedListener(GroupTeamSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
