/*
 * Passes one batch's error type, code and error JSON unchanged to
 * RelationSyncTask.failWithErrorCode. The first failing batch therefore ends the whole sync.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the relation sync when a batch of user info requests fails. */
final class UserInfoBatchFailCallback implements Command.FailureListener {
	private final RelationSyncTask owner;

	UserInfoBatchFailCallback(RelationSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
