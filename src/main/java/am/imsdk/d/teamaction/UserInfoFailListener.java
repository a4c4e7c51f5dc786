/*
 * Passes the uid lookup command's error type, code and error JSON unchanged to
 * TeamInfoAction.failWithErrorCode. The service number step therefore never runs.
 */
package am.imsdk.d.teamaction;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the service number info action when looking up the uids by name fails. */
final class UserInfoFailListener implements Command.FailureListener {
	private final TeamInfoAction owner;

	UserInfoFailListener(TeamInfoAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
