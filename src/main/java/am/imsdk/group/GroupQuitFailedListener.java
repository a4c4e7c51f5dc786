/*
 * Sends the failure of the removal request to GroupQuitTask.failWithErrorCode, keeping its error
 * type, code and error JSON exactly as they arrived from the request.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the group quit task when removing the current user from the team fails. */
final class GroupQuitFailedListener implements Command.FailureListener {
	private final GroupQuitTask owner;

	GroupQuitFailedListener(GroupQuitTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
