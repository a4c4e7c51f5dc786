/*
 * Feeds the page reply to NearbyUserPager.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the page request: the users and their positions go to the pager, which then fetches
 * the profiles it lacks.
 */
final class NearbyUsersRecvListener implements RecvListener
{
	private final NearbyUserPager owner;

	NearbyUsersRecvListener(NearbyUserPager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject json) throws JSONException
	{
		// Parsing comes first so that nextStep sees the users; a JSONException from
		// parseUserLocations propagates, and the pager is then not advanced.
		owner.parseUserLocations(json);
		owner.nextStep();
	}
}
