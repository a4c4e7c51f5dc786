/*
 * Passes the friend add command's error type, code and error JSON unchanged to
 * FriendRequestTask.failWithErrorCode. This ends the task whatever state the send half is in.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the friend request task when adding the user to the friends list fails. */
final class FriendAddFailCallback implements Command.FailureListener {
	private final FriendRequestTask owner;

	FriendAddFailCallback(FriendRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
