package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gymapi.GymApiServer;
import imserver.ImServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins in-process on loopback ports and points the app's settings at them. */
public final class StandIns {
	private static GymApiServer gymApi;
	private static ImServer im;

	private StandIns() {
	}

	/**
	 * The gym API stand-in, started once on a free loopback port and set back to its seed data on each call. The
	 * JVM's HTTP proxy settings send the app's http://*.example URLs to it; http.nonProxyHosts, left as it is, keeps
	 * connections to loopback addresses direct.
	 */
	public static synchronized GymApiServer gymApi() throws IOException {
		if (gymApi == null) {
			gymApi = GymApiServer.start(0);
		} else {
			gymApi.reset();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gymApi.port()));
		return gymApi;
	}

	public static synchronized ImServer im() throws IOException {
		if (im == null) {
			im = new ImServer().start(0);
		}
		return im;
	}

	/** The IM stand-in's host:port. */
	public static String imAddress() throws IOException {
		return "127.0.0.1:" + im().getPort();
	}

	/**
	 * Runs the main looper, where the SDK delivers the stand-ins' answers, until the condition
	 * holds; fails after 10 s.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
