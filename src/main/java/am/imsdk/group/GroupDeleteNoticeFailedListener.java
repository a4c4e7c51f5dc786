/*
 * Hands the announcement's error type, code and error JSON straight to
 * GroupDeleteTask.failWithErrorCode; the listener keeps no state and does no retry of its own.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the group delete task when its delete announcement cannot be sent. */
final class GroupDeleteNoticeFailedListener implements Command.FailureListener {
	private final GroupDeleteTask owner;

	GroupDeleteNoticeFailedListener(GroupDeleteTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
