/*
 * Passes the friend delete command's error type, code and error JSON unchanged to
 * BlacklistTask.failWithErrorCode. The task therefore never reaches the message or add stages.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the blacklist task when removing the user from the friends list fails. */
final class BlacklistFriendDeleteFailCallback implements Command.FailureListener {
	private final BlacklistTask owner;

	BlacklistFriendDeleteFailCallback(BlacklistTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
