/*
 * Feeds the page-0 reply to NearbyLocator.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the page-0 request: the users and their positions go to the locator, which then fetches
 * the profiles it lacks.
 */
final class LocateRecvListener implements RecvListener
{
	private final NearbyLocator owner;

	LocateRecvListener(NearbyLocator owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject json) throws JSONException
	{
		// Parsing runs before nextStep so that the next step sees the users; a JSONException from
		// parsing propagates, and nextStep is then not called.
		owner.parseUserLocations(json);
		owner.nextStep();
	}
}
