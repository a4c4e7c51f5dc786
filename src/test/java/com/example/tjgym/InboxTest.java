/*
 * Follows what ShowMain fetches for a logged-in user. The first test claims the welcome coupon
 * from its dialog, triggers the message fetch and checks both arrive on their screens. It also
 * checks the unread mark on MessageCenter clears once SystemMsg is opened. The second test pages
 * the used coupons past their end and expects a single row. rows reads list texts through the
 * adapter, skipping header and footer rows, so it works on rows not yet laid out.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tjgym.widget.CustomDialogGet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Screens;
import testsupport.StandIns;

/** What the main screen fetches for the user: the welcome coupon it offers (PreCode) and the system messages (MessageCenter). */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	@Test
	public void aClaimedWelcomeCouponAndTheSystemMessagesReachTheirScreensAndReadingClearsTheMark() throws Exception {
		StandIns.gymApi();
		StandIns.imAccount("gym_u1", "imu1pass");
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
		ShowMain main = Robolectric.buildActivity(ShowMain.class).setup().get();
		// ShowMain shows the coupon offer as its latest dialog on start. Tapping ib_get claims it,
		// and the dialog that follows is a CustomDialogGet.
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_get).performClick();
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogGet);
		main.findViewById(R.id.qwe).performClick();
		// The wait is on the static ShowMain.if_read reaching 1 after qwe is tapped.
		StandIns.waitFor(() -> ShowMain.if_read == 1);

		PreCode coupons = Robolectric.buildActivity(PreCode.class).setup().get();
		// The claimed coupon must then appear in PreCode as exactly one row, reading 20元.
		StandIns.waitFor(() -> rows(coupons.findViewById(R.id.mainfragment), R.id.codetime).size() == 1);
		assertEquals("20元", rows(coupons.findViewById(R.id.mainfragment), R.id.codetime).get(0));

		MessageCenter center = Robolectric.buildActivity(MessageCenter.class).setup().get();
		View system = center.findViewById(R.id.message_top);
		// The if_has_readed mark is visible until SystemMsg is opened; a MessageCenter built
		// afterwards shows it as GONE.
		assertEquals(View.VISIBLE, system.findViewById(R.id.if_has_readed).getVisibility());
		system.performClick();
		SystemMsg messages = Robolectric.buildActivity(SystemMsg.class, shadowOf(center).getNextStartedActivity()).setup().get();
		assertEquals(List.of("春季跑步挑战赛开始报名了", "欢迎使用健身会所！"), rows(messages.findViewById(R.id.list), R.id.msg_content));
		assertEquals(List.of("活动消息", "系统消息"), rows(messages.findViewById(R.id.list), R.id.msg_type));
		center = Robolectric.buildActivity(MessageCenter.class).setup().get();
		assertEquals(View.GONE, center.findViewById(R.id.message_top).findViewById(R.id.if_has_readed).getVisibility());
	}

	@Test
	public void theUsedCouponsLoadedPastTheirLastPageAreListedOnce() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "");
		PreCode coupons = Robolectric.buildActivity(PreCode.class).setup().get();
		// consumption switches to the used-coupons tab, which appears as the second child of
		// mainfragment.
		coupons.findViewById(R.id.consumption).performClick();
		ViewGroup tabs = (ViewGroup) coupons.findViewById(R.id.mainfragment);
		StandIns.waitFor(() -> tabs.getChildCount() == 2 && rows(tabs.getChildAt(1), R.id.codetime).size() == 1);
		ListView used = (ListView) tabs.getChildAt(1).findViewById(R.id.list);
		// its footer, tapped, loads the next page
		used.getAdapter().getView(used.getAdapter().getCount() - 1, null, used).performClick();
		// After the footer's load, the used tab must still list 10元 exactly once.
		Screens.run(3000);
		assertEquals(List.of("10元"), rows(used, R.id.codetime));
	}

	/** The texts under id in the rows of the first list in view. */
	private static List<String> rows(View view, int id) {
		List<String> out = new ArrayList<String>();
		// view may be the list itself or a parent whose list has the id list.
		ListView list = view instanceof ListView ? (ListView) view : (ListView) view.findViewById(R.id.list);
		// Header and footer rows are skipped, so the load-more footer is never read. A null
		// adapter yields an empty list, which the waits simply poll past.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
				&& i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}
}
