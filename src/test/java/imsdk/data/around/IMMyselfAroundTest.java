package imsdk.data.around;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import imsdk.data.IMUserLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ImSession;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IMMyselfAroundTest {
	/** Runs an IMMyselfAround call and waits for the users it lists, failing on an error. */
	private static ArrayList<?> around(Consumer<IMMyselfAround.OnAroundActionListener> call) throws Exception {
		// One slot, so that the anonymous listener can hand back a result from whatever thread
		// calls it; it holds either a copy of the user list or the failure text.
		Object[] result = new Object[1];
		call.accept(new IMMyselfAround.OnAroundActionListener() {
			@Override
			public void onSuccess(ArrayList usersCIDList) {
				result[0] = new ArrayList<Object>(usersCIDList);
			}

			@Override
			public void onFailure(String errorMsg) {
				result[0] = errorMsg;
			}
		});
		StandIns.waitFor(() -> result[0] != null);
		// The message is the slot's own value, so a failure shows the server's error text instead
		// of a bare false.
		assertTrue(String.valueOf(result[0]), result[0] instanceof ArrayList);
		return (ArrayList<?>) result[0];
	}

	@Test
	public void usersAroundTheDevicesLocationArePagedByTheServer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImSession.init();
		String runner = "runner" + System.nanoTime(), member = "member" + System.nanoTime();
		ImSession.logIn(runner, true);
		// The runner is registered and logged in, then reports fixed coordinates; the list it gets
		// back must already contain the runner itself.
		assertTrue(around(listener -> IMMyselfAround.update(31.2304, 121.4737, listener)).contains(runner));

		ImSession.logIn(member, true);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2310);
		here.setLongitude(121.4745);
		here.setTime(System.currentTimeMillis());
		// The no-argument update waits for a location fix. The fix is simulated only after a
		// listener is registered with the shadowed LocationManager; a fix sent earlier would reach
		// no one.
		ArrayList<?> users = around(listener -> {
			IMMyselfAround.update(listener);
			try {
				StandIns.waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(locationManager).simulateLocation(here);
		});
		// The asking member comes first, then the runner, whose point is under 0.001 degrees away
		// on each axis.
		assertEquals(Arrays.asList(member, runner), users);
		// Index 1 matches the runner's place in the list checked above.
		IMUserLocation runnerAt = (IMUserLocation) IMMyselfAround.getAllUserLocations().get(1);
		assertEquals(runner, runnerAt.getCustomUserID());
		assertEquals(31.2304, runnerAt.getLatitude(), 1e-9);
		// The first page held both users, so asking for the next page gives an empty list and
		// leaves the state at ReachEnd.
		assertEquals(Collections.emptyList(), around(IMMyselfAround::nextPage));
		assertEquals(IMMyselfAround.State.ReachEnd, IMMyselfAround.getState());
	}
}
