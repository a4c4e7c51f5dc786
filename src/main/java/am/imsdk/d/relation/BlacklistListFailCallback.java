/*
 * Passes the blacklist command's error type, code and error JSON unchanged to
 * RelationSyncTask.failWithErrorCode. The sync therefore stops before the user info stage.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the relation sync when the blacklist request fails. */
final class BlacklistListFailCallback implements Command.FailureListener {
	private final RelationSyncTask owner;

	BlacklistListFailCallback(RelationSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
