/*
 * First-fix side of a race with LocationTimeoutTask.
 */
package am.imsdk.nearby;

import android.location.Location;
import android.location.LocationListener;

/**
 * Takes the first position fix for the locator: it stops the updates, stores the coordinates and
 * moves the locator on to step 2. Later fixes, or a fix after LocationTimeoutTask has moved on,
 * are ignored.
 */
final class LocationUpdateListener implements LocationListener
{
	private final NearbyLocator owner;

	/** Set once the locator has been moved on, by this listener or by the timeout. */
	boolean done = false;

	LocationUpdateListener(NearbyLocator owner)
	{
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if(done)
		{
			return;
		}

		// done is set before anything else, so a timeout that fires afterwards returns at once
		// instead of advancing the locator a second time.
		done = true;
		owner.locationManager.removeUpdates(this);
		// The coordinates are stored before nextStep so that step 2 reads this fix.
		owner.latitude = location.getLatitude();
		owner.longitude = location.getLongitude();
		owner.nextStep();
	}
}
