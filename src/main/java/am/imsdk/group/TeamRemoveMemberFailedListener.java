/*
 * Passes a TeamRemoveMember failure to GroupMemberTask.failWithErrorCode with the error type, code
 * and error JSON unchanged; the notice steps are not started from this listener.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the member task when its TeamRemoveMember request fails. */
final class TeamRemoveMemberFailedListener implements Command.FailureListener {
	private final GroupMemberTask owner;

	TeamRemoveMemberFailedListener(GroupMemberTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
