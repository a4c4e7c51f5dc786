/*
 * Fails GroupMemberSyncTask with the failing batch's error type, code and error JSON through
 * failWithErrorCode; unlike the success listener, it leaves batchCount untouched.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the member sync task when a batch of user info requests fails. */
final class MemberSyncUserInfoFailedListener implements Command.FailureListener {
	private final GroupMemberSyncTask owner;

	MemberSyncUserInfoFailedListener(GroupMemberSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
