/*
 * Passes the add command's error type, code and error JSON unchanged to
 * BlacklistTask.failWithErrorCode. The task's remaining steps then stop at the add stage.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the blacklist task when adding the user to the blacklist fails. */
final class BlacklistAddFailCallback implements Command.FailureListener {
	private final BlacklistTask owner;

	BlacklistAddFailCallback(BlacklistTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
