/*
 * Forwards a failed member list request to GroupMemberSyncTask.failWithErrorCode with the error
 * type, code and error JSON unchanged, so memberIds keeps whatever it held before.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the member sync task when the member list request fails. */
final class MemberSyncFetchFailedListener implements Command.FailureListener {
	private final GroupMemberSyncTask owner;

	MemberSyncFetchFailedListener(GroupMemberSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
