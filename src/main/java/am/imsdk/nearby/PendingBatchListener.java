/*
 * Counts down the locator's pending profile batches on each reply and finishes the locator once
 * none remain.
 */
package am.imsdk.nearby;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONObject;

final class PendingBatchListener implements RecvListener
{
	private NearbyLocator owner;

	PendingBatchListener(NearbyLocator owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject head)
	{
		--owner.pendingBatches;
		if(owner.pendingBatches <= 0)
		{
			owner.finish();
		}
	}
}
