/*
 * Fails GroupMemberTask through failWithErrorCode with the personal notice's error type, code and
 * error JSON; unlike MemberNoticeListener, it leaves the addFinished flag unset.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the member task when the personal notice to the added or removed user cannot be sent. */
final class MemberNoticeFailedListener implements Command.FailureListener {
	private final GroupMemberTask owner;

	MemberNoticeFailedListener(GroupMemberTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
