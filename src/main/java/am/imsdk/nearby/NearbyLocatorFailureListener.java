/*
 * Sends a failed user info batch's error type, code and error JSON to
 * NearbyLocator.failWithErrorCode unchanged; the listener keeps only its owner reference.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the nearby search when a batch of user info requests fails. */
final class NearbyLocatorFailureListener implements Command.FailureListener
{
	private final NearbyLocator owner;

	NearbyLocatorFailureListener(NearbyLocator owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
	{
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
