package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.confirm;
import static testsupport.Screens.logIn;
import static testsupport.Screens.next;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.tjgym.fragment.FriendFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

/** Finding people and adding or dropping them as friends, their pages and the friends list; the friends' posts tab. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Before
	public void setUp() throws Exception {
		StandIns.gymApi();
		logIn(1, "李明", "");
	}

	@Test
	public void searchFindsAPersonToAddAndAFriendToDrop() throws Exception {
		Search search = Robolectric.buildActivity(Search.class, new Intent().putExtra("what_int", 1)).setup().get();
		((TextView) search.findViewById(R.id.search_keyword)).setText("张");
		search.findViewById(R.id.btn_next).performClick();
		SearchMain found = Robolectric.buildActivity(SearchMain.class, next()).setup().get();
		AbsListView people = (AbsListView) found.findViewById(R.id.addfriend);
		Screens.until(() -> Screens.row(people, "张伟") != null);
		// btn_more leads from SearchMain's short list to SearchAddFriend. There 张伟 offers 加好友,
		// which turns into 已加 after the confirm dialog.
		found.findViewById(R.id.btn_more).performClick();
		SearchAddFriend more = Robolectric.buildActivity(SearchAddFriend.class, next()).setup().get();
		AbsListView list = (AbsListView) more.findViewById(R.id.list);
		Screens.until(() -> Screens.row(list, "张伟") != null);
		assertNotNull(Screens.text(Screens.row(list, "张伟"), "加好友"));
		Screens.row(list, "张伟").findViewById(R.id.addfriend).performClick();
		confirm("添加为好友");
		Screens.until(() -> Screens.text(Screens.row(list, "张伟"), "已加") != null);

		// 王芳 is a friend: her box is ticked, and unticking it drops her
		SearchMain wang = Robolectric.buildActivity(SearchMain.class, new Intent().putExtra("search_keyword", "王")).setup().get();
		AbsListView grid = (AbsListView) wang.findViewById(R.id.addfriend);
		Screens.until(() -> Screens.row(grid, "王芳") != null);
		CheckBox box = (CheckBox) Screens.row(grid, "王芳").findViewById(R.id.add_friend);
		// A ticked box means 王芳 is already a friend. Unticking drops her, and the test waits until
		// MyFriends stops listing her before ticking again.
		assertTrue(box.isChecked());
		box.performClick();
		friendsShow("王芳", false);
		// ticked again on the same list, she is added back
		box.performClick();
		friendsShow("王芳", true);
		// 张伟, added earlier in this test, must still be listed.
		friendsShow("张伟", true);
	}

	@Test
	public void aPersonsPageAddsThemOnceAndShowsTheirDetailsAndPosts() throws Exception {
		FriendCenter zhang = person("gym_u3", "张伟");
		// 张伟's page lets the add go through with 已添加好友.
		zhang.findViewById(R.id.btn_add).performClick();
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已添加好友", ShadowToast.getTextOfLatestToast());

		FriendCenter wang = person("gym_u2", "王芳");
		// 王芳's page already shows 已添加, and a second add is refused with 已经是好友.
		assertNotNull(Screens.text(wang.findViewById(R.id.btn_add), "已添加"));
		// The reset lets the wait below see only this tap's toast, not the one from 张伟's page.
		ShadowToast.reset();
		wang.findViewById(R.id.btn_add).performClick();
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已经是好友", ShadowToast.getTextOfLatestToast());

		wang.findViewById(R.id.frienddata).performClick();
		DetailedInformation details = Robolectric.buildActivity(DetailedInformation.class, next()).setup().get();
		Screens.until(() -> Screens.text(details.getWindow().getDecorView(), "星光健身会所") != null);
		assertNotNull(Screens.text(details.getWindow().getDecorView(), "瑜伽"));
		assertNotNull(Screens.text(details.getWindow().getDecorView(), "30"));

		wang.findViewById(R.id.mydynamics).performClick();
		MyDynamic posts = Robolectric.buildActivity(MyDynamic.class, next()).setup().get();
		AbsListView list = (AbsListView) posts.findViewById(R.id.mydynamic);
		Screens.until(() -> Screens.row(list, "周末瑜伽课，欢迎大家来体验。") != null);
		// Her posts page holds only her posts, so RUN is absent.
		assertNull(Screens.row(list, "今天完成了十公里跑步！"));
		// onLoadMore is called directly and Screens.run(2500) lets it play out. The row must still
		// be there afterwards for the chat lookup.
		posts.onLoadMore();
		Screens.run(2500);
		Screens.row(list, "周末瑜伽课，欢迎大家来体验。").findViewById(R.id.chat).performClick();
		// The chat button passes the poster's name as UserName.
		assertEquals("王芳", next().getStringExtra("UserName"));

		wang.findViewById(R.id.myfriend).performClick();
		UserFriendList theirs = Robolectric.buildActivity(UserFriendList.class, next()).setup().get();
		AbsListView friends = (AbsListView) theirs.findViewById(R.id.list);
		Screens.until(() -> Screens.row(friends, "张伟") != null);
		// 张伟 shows 已加 in 王芳's friend list because user 1 added him earlier in this test.
		assertNotNull(Screens.text(Screens.row(friends, "张伟"), "已加"));
	}

	@Test
	public void likersAndPeopleWithTheChosenProjectsCanBeAdded() throws Exception {
		// This second logIn replaces the user 1 stored by setUp with user 3.
		logIn(3, "张伟", "");
		// Xiu_id "2" names the post whose likers ZanAddfriend lists.
		ZanAddfriend likers = Robolectric.buildActivity(ZanAddfriend.class, new Intent().putExtra("Xiu_id", "2")).setup().get();
		AbsListView list = (AbsListView) likers.findViewById(R.id.list);
		Screens.until(() -> Screens.row(list, "陈静") != null);
		Screens.row(list, "陈静").findViewById(R.id.addfriend).performClick();
		confirm("添加为好友");
		Screens.until(() -> Screens.text(Screens.row(list, "陈静"), "已加") != null);
		// 李明 is not yet a friend of user 3, so his row still offers 加好友.
		assertNotNull(Screens.text(Screens.row(list, "李明"), "加好友"));

		ChoiceBody choice = Robolectric.buildActivity(ChoiceBody.class).setup().get();
		AbsListView projects = (AbsListView) choice.findViewById(R.id.ch_gev);
		Screens.until(() -> Screens.row(projects, "动感单车") != null);
		// Ticking the three projects is all it takes to move on; no further button is pressed
		// before next() is read.
		for (String project : new String[] { "跑步", "游泳", "动感单车" }) {
			((CheckBox) Screens.row(projects, project).findViewById(R.id.progrom_text)).performClick();
		}
		AddFriends suggested = Robolectric.buildActivity(AddFriends.class, next()).setup().get();
		AbsListView people = (AbsListView) suggested.findViewById(R.id.ch_friend);
		Screens.until(() -> Screens.row(people, "赵强") != null);
		// The suggestions leave out 王芳, show 陈静 ticked because she was just added, and ticking 赵强
		// adds him.
		assertNull(Screens.row(people, "王芳"));
		assertTrue(((CheckBox) Screens.row(people, "陈静").findViewById(R.id.add_friend)).isChecked());
		((CheckBox) Screens.row(people, "赵强").findViewById(R.id.add_friend)).performClick();
		friendsShow("赵强", true);
	}

	@Test
	public void skippingTheProjectsBeforeTheyHaveComeGoesOnToTheSuggestions() throws Exception {
		// Only create() runs, so the project list has not come when btn_pass is tapped; skipping
		// must still lead to AddFriends.
		ChoiceBody choice = Robolectric.buildActivity(ChoiceBody.class).create().get();
		choice.findViewById(R.id.btn_pass).performClick();
		assertEquals(AddFriends.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void theFriendTabLoadedPastItsLastPageStillLikesARow() throws Exception {
		String squat = "深蹲的正确姿势分享。";
		// User 2's friend tab ends in the 查看更多 row. Tapping it loads past the last page, and the
		// wait needs the row to come back.
		AbsListView feed = FeedTest.feed(2, "王芳", FriendFragment.class, squat);
		Screens.row(feed, "查看更多").performClick();
		Screens.until(() -> Screens.row(feed, "查看更多") != null);
		Screens.row(feed, squat).findViewById(R.id.dianzan).performClick();
		// After that extra load, a like must still reach the row and show a count of 1.
		Screens.until(() -> Screens.row(feed, squat) != null && Screens.text(Screens.row(feed, squat).findViewById(R.id.praise), "1") != null);
	}

	/** Opens MyFriends until it lists name (or, shown false, no longer does); fails after 10 s. */
	private static void friendsShow(String name, boolean shown) throws Exception {
		// Each pass rebuilds MyFriends with no pause besides the waits inside friends. The
		// deadline is checked inside the loop, so a list that never reaches the wanted state fails
		// the assertion after 10000 ms.
		for (long end = System.currentTimeMillis() + 10000; friends().contains(name) != shown;) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** The names MyFriends lists for the stored user, once its list has come. */
	private static String friends() throws Exception {
		MyFriends mine = Robolectric.buildActivity(MyFriends.class).setup().get();
		AbsListView groups = (AbsListView) mine.findViewById(R.id.country_lvcountry);
		StringBuilder names = new StringBuilder();
		// Polls at most 100 times with Screens.run(20), stopping as soon as groups has rows or any
		// toast has been shown. A load that only toasts therefore does not use up the whole wait.
		for (int i = 0; i < 100 && groups.getAdapter().getCount() == 0 && ShadowToast.shownToastCount() == 0; i++) {
			Screens.run(20);
		}
		// Each group row holds its own nested friend list. Names are read by building views
		// through both adapters and joined with spaces for contains.
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			AbsListView group = (AbsListView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.friend);
			for (int j = 0; j < group.getAdapter().getCount(); j++) {
				names.append(((TextView) group.getAdapter().getView(j, null, group).findViewById(R.id.friendname)).getText()).append(' ');
			}
		}
		// Every call builds a new MyFriends, so the one just read is finished.
		mine.finish();
		return names.toString();
	}

	private static FriendCenter person(String imId, String name) throws Exception {
		// The reset lets callers' toast waits see only toasts raised after this page opens.
		ShadowToast.reset();
		FriendCenter page = Robolectric.buildActivity(FriendCenter.class, new Intent().putExtra("IMSDKUserId", imId)).setup().get();
		Screens.until(() -> Screens.text(page.findViewById(R.id.UserNickName), name) != null);
		return page;
	}
}
