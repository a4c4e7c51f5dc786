/*
 * Passes the announcement's failure to GroupInfoUpdateTask unchanged: the error type, numeric code
 * and error JSON all go to failWithErrorCode, and the listener holds only its owner reference.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the group info update task when its change announcement cannot be sent. */
final class GroupInfoNoticeFailedListener implements Command.FailureListener {
	private final GroupInfoUpdateTask owner;

	GroupInfoNoticeFailedListener(GroupInfoUpdateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
