/*
 * Sends a failed user info batch's error type, code and error JSON to
 * NearbyUserPager.failWithErrorCode unchanged, leaving batchCount as it was.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the nearby paging when a batch of user info requests fails. */
final class NearbyUserFailureListener implements Command.FailureListener
{
	private final NearbyUserPager owner;

	NearbyUserFailureListener(NearbyUserPager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
	{
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
