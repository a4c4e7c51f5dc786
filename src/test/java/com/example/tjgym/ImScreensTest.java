package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import imsdk.data.IMMyself;
import imsdk.data.nickname.IMSDKNickname;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.ImSession;
import testsupport.Screens;
import testsupport.StandIns;

/** The app's screens that write or read the IM SDK's profiles and chat history. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {
	@Before
	public void standIns() throws Exception {
		StandIns.gymApi();
		ImSession.init();
	}

	@Test
	public void nicknameSavedInMyNameIsSeenByAnotherLogin() throws Exception {
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
		// The nanoTime suffixes make member and reader new accounts on every run.
		String member = "member" + System.nanoTime(), reader = "reader" + System.nanoTime();
		ImSession.logIn(member, true);
		MyName myName = Robolectric.buildActivity(MyName.class, new Intent().putExtra("Extra_key", "李明")).setup().get();
		((EditText) myName.findViewById(R.id.mydata_name)).setText("晨跑小李");
		myName.findViewById(R.id.keep).performClick();
		// MyName finishes only after the save. Then the toast, the result intent's myname extra
		// and the SDK's own nickname must all agree.
		StandIns.waitFor(myName::isFinishing);
		assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
		assertEquals("晨跑小李", shadowOf(myName).getResultIntent().getStringExtra("myname"));
		assertEquals("晨跑小李", IMSDKNickname.get());

		ImSession.logIn(reader, true);
		// A one-element array holds the callback's outcome, either "ok" or the error text, for the
		// wait to watch.
		Object[] result = new Object[1];
		IMSDKNickname.request(member, 10, new IMMyself.OnActionResultListener() {
			@Override
			public void onSuccess(Object resultObj) {
				result[0] = "ok";
			}

			@Override
			public void onFailure(String errorMsg) {
				result[0] = errorMsg;
			}
		});
		StandIns.waitFor(() -> result[0] != null);
		assertEquals("ok", result[0]);
		assertEquals("晨跑小李", IMSDKNickname.get(member));
	}

	/** gym_u2 is 王芳 in the gym stand-in's data; the IM stand-in may already have her account from an earlier test. */
	@Test
	public void messageCenterShowsTheLastTextOfARecentContact() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		String member = "member" + System.nanoTime();
		ImSession.logIn(member, true);
		assertTrue(IMMyself.setCustomUserID("gym_u2"));
		assertTrue(IMMyself.setPassword("secret1"));
		// The result of register is not asserted, so the login that follows works whether the
		// account is new or left over.
		ImSession.call(listener -> IMMyself.register(10, listener));
		ImSession.logIn("gym_u2", false);
		StandIns.imSendInterval();
		// imSendInterval runs before gym_u2 sends the text to member, and the send must answer
		// "ok".
		assertEquals("ok", ImSession.call(listener -> IMMyself.sendText("周六一起练腿?", member, 10, listener)));

		ImSession.logIn(member, false);
		// After member logs back in, the test waits for gym_u2 to reach the recent contacts before
		// building MessageCenter. MessageCenter must show the gym name 王芳, the last text and 刚刚.
		StandIns.waitFor(() -> IMMyselfRecentContacts.getUsersList().contains("gym_u2"));
		Activity inbox = Robolectric.buildActivity(MessageCenter.class).setup().get();
		StandIns.waitFor(() -> shown(inbox.getWindow().getDecorView(), "王芳"));
		assertTrue(shown(inbox.getWindow().getDecorView(), "周六一起练腿?"));
		assertTrue(shown(inbox.getWindow().getDecorView(), "刚刚"));
	}

	/**
	 * Searches the view tree depth first for a TextView whose text equals text exactly. The loop
	 * condition guards the cast, so a leaf view just returns false.
	 */
	private static boolean shown(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shown(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
