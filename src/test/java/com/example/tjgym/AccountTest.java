/*
 * Drives the account screens with Robolectric-built activities. The tests type into EditTexts,
 * click buttons, and wait on toasts or on the next started activity, following each Intent into
 * the next screen. setUp gives every test a fresh gym API server and IM account from StandIns, and
 * captchas are read back from the server through gym.smsTo. Local state is checked through
 * UserDao.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tjgym.db.UserDao;

import gymapi.GymApiServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIns;

/** Logging in, registering, resetting a password, binding a phone and logging out, against the gym and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Kept so the tests can read the captcha that was last texted to a phone.
	 */
	private GymApiServer gym;

	@Before
	public void setUp() throws Exception {
		gym = StandIns.gymApi();
		// This is the IM account the gym user logs into. The stored user row is expected to carry
		// its ID.
		StandIns.imAccount("gym_u1", "imu1pass");
	}

	@Test
	public void loginStoresTheUserAndOpensTheMainScreenAndAWrongPasswordIsRefused() throws Exception {
		// A wrong password gets the refusal toast, and the right one opens ShowMain.
		assertEquals("手机号或密码错误", login("13800000001", "654321"));
		assertEquals(ShowMain.class.getName(), loginAndFollow("13800000001", "123456").getComponent().getClassName());
		// After a login, the local row looked up with "1" holds UserID "1" and IMSDKUserId gym_u1.
		Map<String, Object> user = new UserDao(RuntimeEnvironment.getApplication()).vewUser(new String[] { "1" });
		assertEquals("1", user.get("UserID"));
		assertEquals("gym_u1", user.get("IMSDKUserId"));
	}

	@Test
	public void registeringWithTheTextedCaptchaLetsThePhoneLogInToTheFirstLoginProfile() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.login_username, "13900000009");
		register.findViewById(R.id.btn_get_captcha).performClick();
		StandIns.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// A captcha that was never texted must be refused with the error_captcha string.
		type(register, R.id.login_captcha, "000000x");
		type(register, R.id.login_password, "abc123");
		type(register, R.id.login_again_password, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.error_captcha), ShadowToast.getTextOfLatestToast());

		// The real captcha for the ...09 phone is refused under the ...08 phone, so a captcha
		// counts only for the phone it was sent to.
		type(register, R.id.login_captcha, gym.smsTo("13900000009"));
		type(register, R.id.login_username, "13900000008");
		// The reset makes sure that the error_captcha toast read next comes from this click and
		// not from the earlier one.
		ShadowToast.reset();
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.error_captcha), ShadowToast.getTextOfLatestToast());
		type(register, R.id.login_username, "13900000009");
		register.findViewById(R.id.btn_register).performClick();
		// Registration answers asynchronously, so the test waits for the next activity before it
		// reads the toast.
		StandIns.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		// A new account's first login goes to MyData with the extra "first" instead of to
		// ShowMain.
		Intent first = loginAndFollow("13900000009", "abc123");
		assertEquals(MyData.class.getName(), first.getComponent().getClassName());
		assertEquals("first", first.getStringExtra("MyData"));
	}

	@Test
	public void aResetPasswordIsTheOneThatLogsIn() throws Exception {
		BackPassword back = Robolectric.buildActivity(BackPassword.class, new Intent().putExtra("BP", "BackP")).setup().get();
		type(back, R.id.back_username, "13800000001");
		back.findViewById(R.id.btn_get_captcha).performClick();
		StandIns.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(back, R.id.back_captcha, gym.smsTo("13800000001"));
		back.findViewById(R.id.back_next).performClick();
		// The Intent BackPassword started is used to build new_password, so that screen gets
		// whatever BackPassword put into it.
		Intent next = shadowOf(back).getNextStartedActivity();

		new_password reset = Robolectric.buildActivity(new_password.class, next).setup().get();
		type(reset, R.id.back_pass, "123456");
		type(reset, R.id.back_again_pass, "123456");
		reset.findViewById(R.id.back_ok).performClick();
		// Setting the current password again is refused with a toast.
		StandIns.waitFor(() -> "新密码和原密码相同，请重新填写".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.back_pass, "newpass1");
		type(reset, R.id.back_again_pass, "newpass1");
		reset.findViewById(R.id.back_ok).performClick();
		StandIns.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

		// After the reset, the old password is refused and only the new one logs in.
		assertEquals("手机号或密码错误", login("13800000001", "123456"));
		assertEquals(ShowMain.class.getName(), loginAndFollow("13800000001", "newpass1").getComponent().getClassName());
	}

	@Test
	public void settingsBindAPhoneToAnAccountWithoutOneAndLogOut() throws Exception {
		// user 5 as a WeChat login stores him: no phone yet
		UserDao users = new UserDao(RuntimeEnvironment.getApplication());
		// A local user row with an empty phone field, written straight through UserDao without any
		// login.
		users.addUser(new Object[] { 1, "5", "赵强", "", "gym_u5", "aW11NXBhc3M=", "", "wx5" });
		SystemSet settings = Robolectric.buildActivity(SystemSet.class).setup().get();
		settings.findViewById(R.id.accountbinding).performClick();
		SetAccount account = Robolectric.buildActivity(SetAccount.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		account.findViewById(R.id.btn_phone).performClick();
		BindingPhone bind = Robolectric.buildActivity(BindingPhone.class, shadowOf(account).getNextStartedActivity()).setup().get();
		// A phone already registered is refused with a toast; a fresh phone binds.
		assertEquals("手机号已注册", bind(bind, "13800000001"));
		assertEquals("绑定成功", bind(bind, "13900000005"));
		account = Robolectric.buildActivity(SetAccount.class, shadowOf(bind).getNextStartedActivity()).setup().get();
		// A new SetAccount built from the bind screen's Intent shows the bound phone, and the
		// local row's UserPhone now holds it.
		assertEquals("手机（13900000005）", ((TextView) account.findViewById(R.id.cell_phone)).getText().toString());
		assertEquals("13900000005", users.vewUser(new String[] { "1" }).get("UserPhone"));

		// The settings item with ID login logs out: it opens ShowMain and leaves no local user
		// row.
		settings.findViewById(R.id.login).performClick();
		assertEquals(ShowMain.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(users.vewUser(new String[] { "1" }).isEmpty());
	}

	/** Sends a captcha to phone from BindingPhone, binds the phone with it and returns the toast. */
	private String bind(BindingPhone bind, String phone) throws InterruptedException {
		type(bind, R.id.petext, phone);
		// The captcha request brings up a dialog, and the next line's positive button confirms it
		// before the send toast is awaited.
		bind.findViewById(R.id.btn_get_captcha).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIns.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.captcha, gym.smsTo(phone));
		// Cleared so that the wait below ends on the bind's own toast and not on the send toast.
		ShadowToast.reset();
		bind.findViewById(R.id.btn_bind).performClick();
		StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on MainActivity and returns the toast it shows. */
	private static String login(String phone, String password) throws InterruptedException {
		// Cleared so that an older toast cannot end the wait before this login answers.
		ShadowToast.reset();
		start(phone, password);
		StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on MainActivity and returns the Intent of the screen it goes on to. */
	private static Intent loginAndFollow(String phone, String password) throws InterruptedException {
		MainActivity main = start(phone, password);
		// peek leaves the Intent queued, and get then takes it.
		StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	private static MainActivity start(String phone, String password) {
		// Each call builds a new MainActivity, so logins never share screen state.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.username, phone);
		type(main, R.id.password, password);
		main.findViewById(R.id.btn_login).performClick();
		return main;
	}

	/**
	 * Replaces the field's text. The view must be an EditText, or the cast throws
	 * ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
