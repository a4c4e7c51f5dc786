/*
 * Forwards a failed page request's error type, code and error JSON to
 * NearbyUserPager.failWithErrorCode unchanged, so this path parses no locations and fetches no
 * profiles.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** Fails the nearby paging when the request for the page of nearby users fails. */
final class NearbyUsersFailureListener implements Command.FailureListener
{
	private final NearbyUserPager owner;

	NearbyUsersFailureListener(NearbyUserPager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
	{
		owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
