/*
 * Forwards the page-0 request's error type, code and error JSON to NearbyLocator.failWithErrorCode
 * unchanged; parseUserLocations and the profile fetch are skipped on this path.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the nearby search when the request for the first page of nearby users fails. */
final class LocateFailureListener implements Command.FailureListener
{
	private final NearbyLocator owner;

	LocateFailureListener(NearbyLocator owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
	{
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
