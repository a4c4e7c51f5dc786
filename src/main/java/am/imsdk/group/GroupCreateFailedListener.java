/*
 * Relays a failed request's callback to GroupCreateTask: the error type, numeric code and error
 * JSON reach failWithErrorCode unchanged, so the task ends with exactly that error.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the group create task when its TeamCreate request fails. */
final class GroupCreateFailedListener implements Command.FailureListener {
	private final GroupCreateTask owner;

	GroupCreateFailedListener(GroupCreateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
