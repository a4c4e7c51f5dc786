/*
 * Walks the gym app's club screens under Robolectric against the StandIns gym API, logged in as
 * user 1. Each next screen is built from the intent the previous one started, read with
 * shadowOf(...).getNextStartedActivity(). This way a test checks both the extras passed and what
 * the new screen loads. Lists fill asynchronously, so each test waits with Screens.until for a
 * known row before asserting.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tjgym.util.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Screens;
import testsupport.StandIns;

/** A club's page and its posts. */
@RunWith(RobolectricTestRunner.class)
public class VenueTest {

	@Before
	public void setUp() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "");
	}

	@Test
	public void aClubsPageShowsItsDetailsCommentsAndTimetable() throws Exception {
		VenueInformation club = Robolectric.buildActivity(VenueInformation.class,
				new Intent().putExtra("RegId", "1").putExtra("Facility_Id", "1").putExtra("Id", "0")).setup().get();
		AbsListView list = (AbsListView) club.findViewById(R.id.list);
		// A known comment row shows that loading has finished; the name and phone are asserted
		// only after it.
		Screens.until(() -> Screens.row(list, "高峰期人太多。") != null);
		assertEquals("星光健身会所", ((TextView) club.findViewById(R.id.vname)).getText().toString());
		assertEquals("021-60000001", ((TextView) club.findViewById(R.id.vphone)).getText().toString());
		assertEquals("(好评)", ((TextView) Screens.row(list, "环境很好，教练专业。").findViewById(R.id.comment_state)).getText().toString());

		club.findViewById(R.id.keBiao).performClick();
		ImagePagerActivity timetable = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(club).getNextStartedActivity())
				.setup().get();
		// The pager's indicator reads position over count, so the timetable has one image here.
		assertEquals("1/1", ((TextView) timetable.findViewById(R.id.indicator)).getText().toString());
		club.findViewById(R.id.more_com).performClick();
		// The comments screen receives the club's facility id under Facility_ID, spelled
		// differently from the Facility_Id extra above.
		assertEquals("1", shadowOf(club).getNextStartedActivity().getStringExtra("Facility_ID"));
	}

	@Test
	public void aKeyTypedInTheBookingScreensSearchListsOnlyTheMatchingClubs() throws Exception {
		// The booking, search and results screens are chained through the intents each one starts,
		// and the typed keyword travels in those intents.
		VenueBooking booking = Robolectric.buildActivity(VenueBooking.class).setup().get();
		booking.findViewById(R.id.venuesearch).performClick();
		VenueSearch search = Robolectric.buildActivity(VenueSearch.class, shadowOf(booking).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_keyword)).setText("瑜伽");
		search.findViewById(R.id.btn_next).performClick();
		SearchVenue found = Robolectric.buildActivity(SearchVenue.class, shadowOf(search).getNextStartedActivity()).setup().get();
		AbsListView clubs = (AbsListView) found.findViewById(R.id.list);
		Screens.until(() -> Screens.row(clubs, "云端瑜伽馆") != null);
		// The two other clubs do not match the keyword and must be left out of the results.
		assertNull(Screens.row(clubs, "星光健身会所"));
		assertNull(Screens.row(clubs, "动力健身中心"));
	}

	@Test
	public void aSearchedClubListsItsPostsAndTheirPosters() throws Exception {
		// Here the results screen is built straight from a search_keyword extra, skipping the
		// search form.
		SearchVenue search = Robolectric.buildActivity(SearchVenue.class, new Intent().putExtra("search_keyword", "星光")).setup().get();
		AbsListView clubs = (AbsListView) search.findViewById(R.id.list);
		Screens.until(() -> Screens.row(clubs, "星光健身会所") != null);
		Screens.row(clubs, "星光健身会所").findViewById(R.id.btn_venue).performClick();
		VenueDynamic club = Robolectric.buildActivity(VenueDynamic.class, shadowOf(search).getNextStartedActivity()).setup().get();
		AbsListView posts = (AbsListView) club.findViewById(R.id.list);
		Screens.until(() -> Screens.row(posts, "周末瑜伽课，欢迎大家来体验。") != null);
		// This post must not appear in the club's list.
		assertNull(Screens.row(posts, "深蹲的正确姿势分享。"));
		Screens.row(posts, "周末瑜伽课，欢迎大家来体验。").findViewById(R.id.cover_user_photo).performClick();
		// Tapping a poster's photo opens a screen for that poster, identified by the IMSDKUserId
		// extra.
		assertEquals("gym_u2", shadowOf(club).getNextStartedActivity().getStringExtra("IMSDKUserId"));
	}

	@Test
	public void aLikedPostShowsItsNewCountThoughTheListIsScrolledWhileItReloads() throws Exception {
		String run = "今天完成了十公里跑步！";
		ListView posts = (ListView) Robolectric.buildActivity(VenueDynamic.class,
				new Intent().putExtra("venueid", "1").putExtra("venuename", "星光健身会所")).setup().get().findViewById(R.id.list);
		Screens.until(() -> Screens.row(posts, run) != null);
		// The like goes to the API, and the list then reloads with the new count.
		Screens.row(posts, run).findViewById(R.id.dianzan).performClick();
		// the main thread's tasks one at a time, and between any two of them a scroll down and back, which (as a
		// finger's does) first lays the list out again if its data was said to have changed
		for (long end = System.currentTimeMillis() + 10000; Screens.row(posts, run) == null
				|| !"2".equals(((TextView) Screens.row(posts, run).findViewById(R.id.praise)).getText().toString());) {
			// The test gives up after 10 s. The condition looks the row up again each turn,
			// because a relayout or scroll can rebind it to another view or move it off screen.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep lets background loading progress between main-thread tasks.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (posts.isLayoutRequested()) {
				// EXACTLY specs of the current width and height keep the list's size, so only its
				// rows are rebuilt.
				posts.measure(MeasureSpec.makeMeasureSpec(posts.getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(posts.getHeight(), MeasureSpec.EXACTLY));
				posts.layout(posts.getLeft(), posts.getTop(), posts.getRight(), posts.getBottom());
			}
			// Scrolling a full height down and back recycles every visible row. A row still bound
			// to the old data would show the old count once it is bound again.
			posts.scrollListBy(posts.getHeight());
			posts.scrollListBy(-posts.getHeight());
		}
	}
}
