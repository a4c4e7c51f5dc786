/*
 * Passes the friends list command's error type, code and error JSON unchanged to
 * RelationSyncTask.failWithErrorCode. The sync therefore stops before the blacklist stage.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the relation sync when the friends list request fails. */
final class FriendListFailCallback implements Command.FailureListener {
	private final RelationSyncTask owner;

	FriendListFailCallback(RelationSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
