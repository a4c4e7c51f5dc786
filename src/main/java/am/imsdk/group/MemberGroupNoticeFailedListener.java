/*
 * Passes the group announcement's failure to GroupMemberTask.failWithErrorCode with its error
 * type, code and error JSON unchanged; the addFinished and removeFinished flags are not touched.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the member task when its group announcement cannot be sent. */
final class MemberGroupNoticeFailedListener implements Command.FailureListener {
	private final GroupMemberTask owner;

	MemberGroupNoticeFailedListener(GroupMemberTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
