/*
 * Exercises MyData's edit round trips. A row click starts a child screen for its result, and the
 * test builds that child from the Intent, edits, saves and waits for it to finish. It then hands
 * the result code and data back to MyData with receiveResult. shown() idles the main looper
 * briefly and searches the whole view tree for an exact text, so it checks what MyData displays.
 * Further tests check that a server refusal or a failed send leaves the child screen open.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

	@Test
	public void sexAndSignatureComeBackByTheirResultCodesAndBackChangesNothing() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
		final MyData myData = Robolectric.buildActivity(MyData.class, new Intent().putExtra("MyData", "nofirst")).setup().get();
		// Waiting for the stored signature on screen ensures the profile has loaded before any row
		// is clicked.
		StandIns.waitFor(() -> shown(myData, "每天跑五公里"));
		ListView list1 = (ListView) myData.findViewById(R.id.listview1);
		ListView list2 = (ListView) myData.findViewById(R.id.listview2);

		// 返回键离开性别页：resultCode 0、data 为空，什么都不变
		MySex back = child(myData, list1, 1, MySex.class);
		back.onBackPressed();
		returnFrom(myData, back);
		// After back, the previous sex and nickname are still shown.
		assertTrue(shown(myData, "男"));
		assertTrue(shown(myData, "李明"));

		MySex sex = child(myData, list1, 1, MySex.class);
		RadioGroup group = (RadioGroup) sex.findViewById(R.id.sex);
		((RadioButton) group.getChildAt(1)).setChecked(true);
		sex.findViewById(R.id.keep).performClick();
		returnFrom(myData, sex);

		MySignature signature = child(myData, list2, 1, MySignature.class);
		EditText text = (EditText) signature.findViewById(R.id.mydata_signature);
		assertEquals("每天跑五公里", text.getText().toString());
		text.setText("周末去游泳");
		signature.findViewById(R.id.keep).performClick();
		returnFrom(myData, signature);

		// Both saved values appear once their results are delivered, and the old signature text is
		// gone.
		assertTrue(shown(myData, "女"));
		assertTrue(shown(myData, "周末去游泳"));
		assertFalse(shown(myData, "每天跑五公里"));
	}

	@Test
	public void chosenProjectsComeBackAndStayAndATakenNicknameIsRefused() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
		final MyData myData = Robolectric.buildActivity(MyData.class, new Intent().putExtra("MyData", "nofirst")).setup().get();
		StandIns.waitFor(() -> shown(myData, "跑步,力量训练"));
		MyProgram program = child(myData, (ListView) myData.findViewById(R.id.listview2), 0, MyProgram.class);
		GridView grid = (GridView) program.findViewById(R.id.pro_grid);
		StandIns.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		// The positions 1 and 2 are clicked through the adapter's own views, and the choice shown
		// afterwards is 游泳 and 瑜伽.
		for (int i : new int[] { 1, 2 }) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.progrom_text).performClick();
		}
		program.findViewById(R.id.keep).performClick();
		returnFrom(myData, program);
		// MyData shows the returned choices space-separated with a trailing space. A fresh MyData
		// loading from the server shows them comma-joined, which confirms the choice was stored.
		assertTrue(shown(myData, "游泳 瑜伽 "));
		MyData again = Robolectric.buildActivity(MyData.class, new Intent().putExtra("MyData", "nofirst")).setup().get();
		StandIns.waitFor(() -> shown(again, "游泳,瑜伽"));

		MyName name = child(myData, (ListView) myData.findViewById(R.id.listview1), 0, MyName.class);
		((EditText) name.findViewById(R.id.mydata_name)).setText("王芳");
		name.findViewById(R.id.keep).performClick();
		StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("昵称已存在", ShadowToast.getTextOfLatestToast());
		// A refused nickname keeps the screen open.
		assertFalse(name.isFinishing());
	}

	@Test
	public void aSexTheServerRefusesIsNotTakenAsSaved() throws Exception {
		StandIns.gymApi();
		Screens.logIn(99, "赵六", "aW11OXBhc3M="); // no user 99 at the gym API: update_user answers 5001
		MySex sex = Robolectric.buildActivity(MySex.class).setup().get();
		((RadioButton) ((RadioGroup) sex.findViewById(R.id.sex)).getChildAt(1)).setChecked(true);
		sex.findViewById(R.id.keep).performClick();
		// The answer gets a second of looper time. The screen must still be open afterwards, so an
		// error answer is not taken as saved.
		Screens.run(1000);
		assertFalse(sex.isFinishing());
	}

	@Test
	public void aSignatureThatCannotBeSentIsNotTakenAsSaved() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
		MySignature signature = Robolectric.buildActivity(MySignature.class).setup().get();
		((EditText) signature.findViewById(R.id.mydata_signature)).setText("周末去游泳");
		// setProperty returns the old value so it can be put back. Port 1 makes the request fail,
		// which MySignature must report as a failed save.
		String port = System.setProperty("http.proxyPort", "1");
		signature.findViewById(R.id.keep).performClick();
		StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The property is restored before the assertions.
		System.setProperty("http.proxyPort", port);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse(signature.isFinishing());
	}

	/** Clicks row position of list and starts the screen MyData opened for its result. */
	private static <T extends Activity> T child(MyData myData, ListView list, int position, Class<T> type) {
		// The click passes no view and uses the position as the id. It must start an activity for
		// result, whose class is checked before it is built.
		list.performItemClick(null, position, position);
		ShadowActivity.IntentForResult started = shadowOf(myData).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands MyData what the finished child set with setResult. */
	private static void returnFrom(MyData myData, Activity child) throws InterruptedException {
		// Waits for the child to finish, since only then is its result final.
		StandIns.waitFor(child::isFinishing);
		ShadowActivity finished = shadowOf(child);
		// child.getIntent() is the Intent MyData started, which lets the shadow match it to the
		// request. The shadow then calls MyData's onActivityResult with the child's code and data.
		shadowOf(myData).receiveResult(child.getIntent(), finished.getResultCode(), finished.getResultIntent());
	}

	private static boolean shown(Activity activity, String text) {
		// 50 ms of looper time lets posted UI updates run before the tree is searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return find(activity.getWindow().getDecorView(), text);
	}

	private static boolean find(View view, String text) {
		// The whole text must match exactly, so one project inside a longer list text does not
		// count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (find(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
