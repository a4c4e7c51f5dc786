/*
 * Success side of NearbyUserPager's user info batches; batchCount must be set to the number of
 * batches first, so 3 goes 2, 1, 0 and the third reply advances the pager.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONObject;

final class NearbyUserRecvListener implements RecvListener
{
	private final NearbyUserPager owner;

	NearbyUserRecvListener(NearbyUserPager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject head)
	{
		// Each batch response counts down; the last one finishes the pager.
		--owner.batchCount;
		if(owner.batchCount <= 0)
		{
			owner.nextStep();
		}
	}
}
