package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.example.tjgym.fragment.VenueFragment;
import com.example.tjgym.util.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

/** A coach's page, opened from the main screen's coach tab: liking the coach, the coach's posts and photos. */
@RunWith(RobolectricTestRunner.class)
public class CoachTest {

	@Test
	public void aCoachIsLikedAndUnlikedAndShowsPostsAndPhotos() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "");
		ShowMain main = Robolectric.buildActivity(ShowMain.class).setup().get();
		main.findViewById(R.id.btn_venue).performClick();
		// A one-element array lets the lambda given to Screens.until hand back the list it finds,
		// since a lambda can only capture effectively final locals.
		AbsListView[] coaches = new AbsListView[1];
		Screens.until(() -> {
			for (Fragment f : main.getFragmentManager().getFragments()) {
				if (f instanceof VenueFragment && f.getView() != null) {
					coaches[0] = (AbsListView) f.getView().findViewById(R.id.list);
				}
			}
			return Screens.row(coaches[0], "王芳") != null;
		});
		// Robolectric only records the activity the tap starts, so its intent is taken from the
		// shadow and built by hand.
		coaches[0].performItemClick(null, 1, 0);
		Intent coach = shadowOf(main).getNextStartedActivity();

		Star_man page = open(coach, "1");
		AbsListView posts = (AbsListView) page.findViewById(R.id.mydynamic);
		Screens.until(() -> Screens.row(posts, "周末瑜伽课，欢迎大家来体验。") != null);
		// Before the tap the heart's background comes from xihuan_pass; after the successful
		// toggle it comes from xihuan_nomal.
		assertEquals(R.drawable.xihuan_pass, shadowOf(page.findViewById(R.id.imageView_love).getBackground()).getCreatedFromResId());
		like(page);
		assertEquals(R.drawable.xihuan_nomal, shadowOf(page.findViewById(R.id.imageView_love).getBackground()).getCreatedFromResId());
		like(open(coach, "0"));
		open(coach, "1");

		// The photos are checked on the first page, which is still alive; the later pages are used
		// only for their counts.
		page.findViewById(R.id.btn_star_photo).performClick();
		AbsListView photos = (AbsListView) page.findViewById(R.id.pic_view);
		Screens.until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
		photos.performItemClick(null, 1, 0);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
	}

	/** Taps the heart and waits for the answer. */
	private static void like(Star_man page) throws Exception {
		// Clearing earlier toasts makes the wait below react only to the answer to this tap.
		ShadowToast.reset();
		page.findViewById(R.id.imageView_love).performClick();
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}

	/** The coach's page once it shows likes likes. */
	private static Star_man open(Intent coach, String likes) throws Exception {
		Star_man page = Robolectric.buildActivity(Star_man.class, coach).setup().get();
		Screens.until(() -> Screens.text(page.findViewById(R.id.textView_zanbumber), likes) != null);
		return page;
	}
}
