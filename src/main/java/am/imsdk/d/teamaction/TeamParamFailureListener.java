/*
 * Passes the property command's error type, code and error JSON unchanged to
 * TeamParamAction.failWithErrorCode, leaving its results untouched.
 */
package am.imsdk.d.teamaction;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the property action when its property request fails. */
final class TeamParamFailureListener implements Command.FailureListener {
	private final TeamParamAction owner;

	TeamParamFailureListener(TeamParamAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
