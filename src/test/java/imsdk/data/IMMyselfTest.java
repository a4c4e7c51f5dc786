package imsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import imsdk.data.custommessage.IMMyselfCustomMessage;

import java.net.Socket;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ImSession;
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

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		registerNewAccount("secret1");
		assertEquals("ok", call(outcome -> IMMyself.modifyPassword("secret2", "secret2", outcome)));
		assertTrue(IMMyself.setPassword("secret2"));
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
		assertTrue(IMMyself.setPassword("secret1"));
		assertEquals("Wrong Password", call(outcome -> IMMyself.login(10, outcome)));
	}

	@Test
	public void loginOnAnotherDeviceLogsThisSessionOut() throws Exception {
		String customUserID = registerNewAccount("secret1");
		IMMyself.LoginStatus[] status = new IMMyself.LoginStatus[1];
		IMMyself.setOnLoginStatusChangedListener((oldStatus, newStatus) -> status[0] = newStatus);
		try (Socket elsewhere = ImSession.logInElsewhere(customUserID)) {
			StandIns.waitFor(() -> status[0] == IMMyself.LoginStatus.None);
		}
	}

	@Test
	public void secondCustomMessageWithinASecondIsRefused() throws Exception {
		String receiver = registerNewAccount("secret1");
		registerNewAccount("secret1");
		Outcome first = new Outcome();
		IMMyselfCustomMessage.sendText("card 1", receiver, 10, first);
		assertEquals("操作太频繁", call(outcome -> IMMyselfCustomMessage.sendText("card 2", receiver, 10, outcome)));
		StandIns.waitFor(() -> first.result != null);
		assertEquals("ok", first.result);

		String[] received = new String[1];
		IMMyselfCustomMessage.setOnReceiveCustomMessageListener((from, message, sessionid) -> received[0] = message);
		assertTrue(IMMyself.setCustomUserID(receiver));
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
		StandIns.waitFor(() -> received[0] != null);
		assertEquals("card 1", received[0]);
	}
}
