/*
 * Passes the service number command's error type, code and error JSON unchanged to
 * TeamInfoAction.failWithErrorCode, so the action ends without filling infoList.
 */
package am.imsdk.d.teamaction;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the service number info action when the service number request fails. */
final class SnListFailListener implements Command.FailureListener {
	private final TeamInfoAction owner;

	SnListFailListener(TeamInfoAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
