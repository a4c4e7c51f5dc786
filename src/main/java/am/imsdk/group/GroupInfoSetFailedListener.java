/*
 * Routes a TeamSetInfo failure into GroupInfoUpdateTask.failWithErrorCode with the same error
 * type, code and error JSON, so the announcement step is not started from here.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the group info update task when its TeamSetInfo request fails. */
final class GroupInfoSetFailedListener implements Command.FailureListener {
	private final GroupInfoUpdateTask owner;

	GroupInfoSetFailedListener(GroupInfoUpdateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
