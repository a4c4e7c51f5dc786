package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/** Drives the SDK's one session of this process against the IM stand-in. */
public final class ImSession {
	public static final String APP_KEY = "tjgym0123456789abcdef012";

	private ImSession() {
	}

	/** What an OnActionListener was told: "ok" or the failure text. */
	public static final class Outcome implements IMMyself.OnActionListener {
		public String result;

		@Override
		public void onSuccess() {
			result = "ok";
		}

		@Override
		public void onFailure(String errorMsg) {
			result = errorMsg;
		}
	}

	/** Points the SDK at the IM stand-in. */
	public static void init() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		StandIns.imSettings(app);
		IMSDK.init(app, APP_KEY);
	}

	/** Runs an action and waits for what its listener is told. */
	public static String call(Consumer<Outcome> action) throws Exception {
		Outcome outcome = new Outcome();
		action.accept(outcome);
		StandIns.waitFor(() -> outcome.result != null);
		return outcome.result;
	}

	/** Registers a new account named prefix + a unique number; returns its custom user id. */
	public static String register(String prefix) throws Exception {
		String customUserID = prefix + System.nanoTime();
		assertTrue(IMMyself.setCustomUserID(customUserID));
		assertTrue(IMMyself.setPassword("secret1"));
		assertEquals("ok", call(outcome -> IMMyself.register(10, outcome)));
		return customUserID;
	}

	/** Logs the account in; the SDK's login sync starts. */
	public static void logIn(String customUserID) throws Exception {
		assertTrue(IMMyself.setCustomUserID(customUserID));
		assertTrue(IMMyself.setPassword("secret1"));
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
	}
}
