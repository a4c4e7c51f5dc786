package imsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IMMyselfTest {
	private static final String APP_KEY = "tjgym0123456789abcdef012";

	/** What an OnActionListener was told: "ok" or the failure text. */
	private static final class Outcome implements IMMyself.OnActionListener {
		String result;

		@Override
		public void onSuccess() {
			result = "ok";
		}

		@Override
		public void onFailure(String errorMsg) {
			result = errorMsg;
		}
	}

	@Before
	public void initWithStandIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		StandIns.imSettings(app);
		IMSDK.init(app, APP_KEY);
	}

	private static String call(Consumer<Outcome> action) throws Exception {
		Outcome outcome = new Outcome();
		action.accept(outcome);
		StandIns.waitFor(() -> outcome.result != null);
		return outcome.result;
	}

	private static String registerNewAccount(String password) throws Exception {
		String customUserID = "member" + System.nanoTime();
		assertTrue(IMMyself.setCustomUserID(customUserID));
		assertTrue(IMMyself.setPassword(password));
		assertEquals("ok", call(outcome -> IMMyself.register(10, outcome)));
		return customUserID;
	}

	@Test
	public void registersThenLogsIn() throws Exception {
		String customUserID = registerNewAccount("secret1");
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
		assertEquals(IMMyself.LoginStatus.Logined, IMMyself.getLoginStatus());
		assertEquals(customUserID, IMMyself.getCustomUserID());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		registerNewAccount("secret1");
		assertTrue(IMMyself.setPassword("secret2"));
		assertEquals("Wrong Password", call(outcome -> IMMyself.login(10, outcome)));
	}
}
