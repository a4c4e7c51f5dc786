/*
 * Starts the app from its launcher and prints what the main screen ends up showing. The launcher's
 * delay is pinned between 1.9 and 2 seconds of looper time, and ShowMain is built from the Intent
 * it started. The venue and friend tabs are clicked, and the test waits until the IM login, all
 * three tab lists and the drawer's user name are in place. The helpers find fragments by class and
 * turn each list row into its visible texts.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tjgym.fragment.Findfragment;
import com.example.tjgym.fragment.FriendFragment;
import com.example.tjgym.fragment.LeftFragment;
import com.example.tjgym.fragment.VenueFragment;
import com.example.tjgym.widget.CustomDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Screens;
import testsupport.StandIns;

/**
 * The app's start, and the README's start command: launcher, 2 s, the main screen with its coupon dialog, its
 * drawer and its three tabs filled from the gym stand-in, the stored user logged into the IM stand-in; then it
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void launcherOpensTheMainScreenWhichLogsTheStoredUserIntoIm() throws Exception {
		StandIns.gymApi();
		// User 1 has an IM account (as RegisterActivity makes it) and was stored by MainActivity's login, with the
		// IM password in the Base64 the gym API gives.
		StandIns.imAccount("gym_u1", "imu1pass");
		Screens.logIn(1, "李明", "aW11MXBhc3M=");

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity startShadow = shadowOf(start);
		// Nothing may start by 1.9 s, and the next 100 ms must start ShowMain and finish the
		// launcher, so the delay is more than 1.9 s and at most 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(startShadow.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent intent = startShadow.getNextStartedActivity();
		assertEquals(ShowMain.class.getName(), intent.getComponent().getClassName());
		assertTrue(start.isFinishing());

		List<String> imLogins = StandIns.im().getLogins();
		// Logins are counted before ShowMain exists, so index logins below points at the first
		// login ShowMain makes.
		int logins = imLogins.size();
		ShowMain main = Robolectric.buildActivity(ShowMain.class, intent).setup().get();
		// The coupon dialog is already showing once ShowMain is set up.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		// The venue and friend tabs are opened so their fragments exist and load their lists.
		main.findViewById(R.id.btn_venue).performClick();
		main.findViewById(R.id.btn_friend).performClick();
		StandIns.waitFor(() -> imLogins.size() > logins && rows(main, Findfragment.class).size() > 0
				&& rows(main, VenueFragment.class).size() > 0 && rows(main, FriendFragment.class).size() > 0
				&& "李明".equals(drawerUserName(main)));
		// ShowMain's login uses the IM account of user 1.
		assertEquals("gym_u1", imLogins.get(logins));

		StringBuilder shown = new StringBuilder("== ShowMain\ndrawer (LeftFragment) user name: " + drawerUserName(main));
		for (Class<? extends Fragment> tab : List.of(Findfragment.class, VenueFragment.class, FriendFragment.class)) {
			shown.append("\n-- ").append(tab.getSimpleName());
			for (String row : rows(main, tab)) {
				shown.append("\n  ").append(row);
			}
		}
		// The report goes to standard output, with each tab's name followed by one indented line
		// per row.
		System.out.println(shown);
	}

	private static String drawerUserName(ShowMain main) {
		return ((TextView) fragment(main, LeftFragment.class).getView().findViewById(R.id.user_name)).getText().toString();
	}

	private static Fragment fragment(ShowMain main, Class<? extends Fragment> type) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		// Returns null while no fragment of that type is attached, and rows() treats that as
		// nothing shown.
		return null;
	}

	/** The texts of each row of a tab's list, as its adapter binds them. */
	private static List<String> rows(ShowMain main, Class<? extends Fragment> tab) {
		List<String> rows = new ArrayList<String>();
		Fragment f = fragment(main, tab);
		// A tab whose fragment or view does not exist yet gives an empty list, so waitFor keeps
		// polling instead of throwing.
		ListView list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Only data rows are visited, skipping header views at the start and footer views at the
		// end.
		for (int i = list == null ? 0 : list.getHeaderViewsCount(); adapter != null
				&& i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list), new StringBuilder()).toString().trim());
		}
		return rows;
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// Hidden views and everything inside them are left out, so a row lists only visible text.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Each non-empty text is followed by " | ", and the caller trims the last space.
			out.append(((TextView) view).getText()).append(" | ");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}
}
