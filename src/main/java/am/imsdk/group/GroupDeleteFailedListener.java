/*
 * Forwards the delete request's failure to the GroupDeleteTask it was built with, handing over the
 * error type, code and error JSON untouched; nothing is retried here.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the group delete task when its TeamDelete request fails. */
final class GroupDeleteFailedListener implements Command.FailureListener {
	private final GroupDeleteTask owner;

	GroupDeleteFailedListener(GroupDeleteTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
