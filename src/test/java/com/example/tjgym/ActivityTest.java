/*
 * Walks the activity centre as logged-in user 1. It waits for the list, opens one activity's web
 * page, and calls the page's sign-up callback through the openJava JavaScript interface. It then
 * checks the sign-up screen that opens and its list of people.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Screens;
import testsupport.StandIns;

/** The activity centre: an activity's page, and from it the user's sign-up and the others who joined. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	@Test
	public void anActivitysPageLeadsToTheSignUpAndItsPeople() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "");
		ActivityCenter center = Robolectric.buildActivity(ActivityCenter.class).setup().get();
		AbsListView list = (AbsListView) center.findViewById(R.id.list);
		// Rows load asynchronously, so Screens.until waits for the titled row to appear.
		Screens.until(() -> Screens.row(list, "瑜伽公开课") != null);
		assertNotNull(Screens.text(Screens.row(list, "瑜伽公开课"), "活动结束"));
		// Clicks list position 2. The page it opens must load the URL for ActivityId 2 and user 1.
		list.performItemClick(null, 2, 0);

		ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, shadowOf(center).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("m=activity&a=index&ActivityId=2&UserId=1"));
		// what the page's script calls once the user has signed up
		((ActivityWebview.JavaScriptinterface) shadowOf(web).getJavascriptInterface("openJava")).comeBack();

		// comeBack starts ActivityState, and its Intent is followed here.
		ActivityState state = Robolectric.buildActivity(ActivityState.class, shadowOf(page).getNextStartedActivity()).setup().get();
		AbsListView people = (AbsListView) state.findViewById(R.id.list);
		Screens.until(() -> Screens.row(people, "瑜伽公开课") != null);
		// The sign-up must show the used state and the phone 13800000001, and the logged-in user
		// must appear among the people.
		assertEquals("已使用", ((TextView) state.findViewById(R.id.ActivityState)).getText().toString());
		assertEquals("13800000001", ((TextView) state.findViewById(R.id.ActivityUserPhone)).getText().toString());
		assertNotNull(Screens.row(people, "李明"));
	}
}
