/*
 * Ends GroupQuitTask with the announcement's error by passing its type, code and error JSON to
 * failWithErrorCode exactly as they were received from the request.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the group quit task when its quit announcement cannot be sent. */
final class GroupQuitNoticeFailedListener implements Command.FailureListener {
	private final GroupQuitTask owner;

	GroupQuitNoticeFailedListener(GroupQuitTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
