package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import imserver.ImServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins in-process, once each, on free loopback ports. */
public final class StandIns {
	private static ImServer im;

	private StandIns() {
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
