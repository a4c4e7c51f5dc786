/*
 * Timeout side of a race with LocationUpdateListener.
 */
package am.imsdk.nearby;

/**
 * Runs when no position fix has come in time: the updates are stopped and the locator moves on to
 * step 2, which falls back to the last known positions.
 */
final class LocationTimeoutTask implements Runnable
{
	private final NearbyLocator owner;
	private final LocationUpdateListener listener;

	LocationTimeoutTask(NearbyLocator owner, LocationUpdateListener listener)
	{
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		// The shared done flag lets only the first of fix and timeout stop the updates and call
		// nextStep; if a fix already won, this run does nothing.
		if(listener.done)
		{
			return;
		}

		listener.done = true;
		owner.locationManager.removeUpdates(listener);
		owner.nextStep();
	}
}
