/*
 * Drives the club search, comment posting and comment list screens under Robolectric and checks
 * what each one shows. setUp prepares the gym API, initialises the shared image loader and stores
 * one user row through UserDao. The first test later expects that user's name on the comment it
 * posts. Each test builds activities with the intent extras those screens read and waits for the
 * list rows, which fill asynchronously. It then reads the rows' text views through texts or
 * Screens.row. post drives the release screen until a toast appears, and texts gathers one
 * TextView id across the laid-out rows.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tjgym.db.UserDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class VenueCommentTest {

	@Before
	public void setUp() throws Exception {
		StandIns.gymApi();
		Context app = RuntimeEnvironment.getApplication();
		// the app's own start-up does this once; these screens only use the loader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		// The row's first value is the ID, and the third is the name that the first test later
		// expects on the comment it posts, read from the friend_name view.
		new UserDao(app).addUser(new Object[] { 1, "1", "李明", "http://img.example/u1.png", "gym_u1", "aW11MXBhc3M=",
				"13800000001", "" });
	}

	@Test
	public void searchShowsTheMatchingClubsAndAPostedCommentIsListed() throws Exception {
		final SearchVenue search = Robolectric.buildActivity(SearchVenue.class,
				new Intent().putExtra("search_keyword", "健身")).setup().get();
		// Rows arrive asynchronously, so the test waits until at least one row has a venue name.
		// Asserting straight after setup would see an empty list.
		StandIns.waitFor(() -> !texts(search, R.id.venue_name).isEmpty());
		// The expected list is compared in row order, top to bottom, so the two matching clubs
		// must be the only rows with a venue name and must appear in this order.
		assertEquals(Arrays.asList("星光健身会所", "动力健身中心"), texts(search, R.id.venue_name));

		// Facility id 1 is the same id the comment list below is opened with, so the comment
		// posted here is the one that screen must show.
		post("1", "淋浴间很干净");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		final VenueComment comments = Robolectric.buildActivity(VenueComment.class,
				new Intent().putExtra("Facility_ID", "1")).setup().get();
		StandIns.waitFor(() -> !texts(comments, R.id.content).isEmpty());
		// The comment just posted is expected in the top row, at index 0, ahead of any comments
		// the club already had.
		assertEquals("淋浴间很干净", texts(comments, R.id.content).get(0));
		assertEquals("李明", texts(comments, R.id.friend_name).get(0));
		// post leaves the good rating selected, and the row shows that rating in this bracketed
		// form.
		assertEquals("(好评)", texts(comments, R.id.comment_state).get(0));
	}

	@Test
	public void theClubPageOpenedFromTomorrowsBookingTabListsItsGoodAndBadComments() throws Exception {
		VenueBooking booking = Robolectric.buildActivity(VenueBooking.class).setup().get();
		AbsListView clubs = (AbsListView) booking.findViewById(R.id.list);
		// The booking list loads asynchronously, so the club's row must exist before the tab is
		// switched.
		Screens.until(() -> Screens.row(clubs, "星光健身会所") != null);
		// Switching to the other booking tab reloads the list, so the test waits for the club's
		// row again before clicking its button, instead of using a row found before the switch.
		booking.findViewById(R.id.btn_twobook).performClick();
		Screens.until(() -> Screens.row(clubs, "星光健身会所") != null);
		Screens.row(clubs, "星光健身会所").findViewById(R.id.fbooking).performClick();
		// The click only records the intent the booking screen would start, and VenueInformation
		// is built from it, so the club page gets whatever extras the booking row put there.
		VenueInformation club = Robolectric.buildActivity(VenueInformation.class, shadowOf(booking).getNextStartedActivity())
				.setup().get();
		AbsListView comments = (AbsListView) club.findViewById(R.id.list);
		// Both a good and a bad comment must show up, so the club page lists comments of either
		// rating.
		Screens.until(() -> Screens.row(comments, "环境很好，教练专业。") != null && Screens.row(comments, "高峰期人太多。") != null);
	}

	@Test
	public void aCommentOnAClubTheBackendLacksShowsTheFailureText() throws Exception {
		// Id 99 has no club on the backend, so the release screen ends with the failure toast
		// instead of the success toast.
		post("99", "不存在的场馆");
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
	}

	/** Writes text on VenueReleaseComment for club facilityId, 好评 picked, sends it and waits for the toast. */
	private static void post(String facilityId, String text) throws InterruptedException {
		// The Facility_ID key is the same one VenueComment reads. The helper waits for any toast
		// because success and failure are both reported only by a toast.
		VenueReleaseComment release = Robolectric.buildActivity(VenueReleaseComment.class,
				new Intent().putExtra("Facility_ID", facilityId)).setup().get();
		((EditText) release.findViewById(R.id.edit)).setText(text);
		release.findViewById(R.id.btn_next).performClick();
		StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** The texts of the TextViews with id in the screen's list rows, top to bottom. */
	private static List<String> texts(Activity activity, int id) {
		List<String> out = new ArrayList<>();
		// Only the child views the list has laid out are read, not the adapter's data, so rows
		// that are not attached are not counted.
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// A row with no view of that id, or with a view that is not a TextView, is skipped, so
			// the result can be shorter than the number of rows.
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}
}
