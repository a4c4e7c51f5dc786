package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.confirm;
import static testsupport.Screens.logIn;
import static testsupport.Screens.next;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.tjgym.fragment.Findfragment;
import com.example.tjgym.fragment.FriendFragment;
import com.example.tjgym.util.ImagePagerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

/**
 * Posts in the main screen's feeds and under a hot tag: liked (in the lists and on a post's page), commented on and
 * replied to, their posters added, their photos and likers opened; own posts published and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private static final String RUN = "今天完成了十公里跑步！", SWIM = "游泳一小时，减脂打卡。", YOGA = "周末瑜伽课，欢迎大家来体验。",
			SQUAT = "深蹲的正确姿势分享。";

	@Test
	public void aLikeCountsOnAFriendsPostButNotOnOnesOwn() throws Exception {
		// User 4 sees RUN in the friend tab with a praise count of 1; one tap on dianzan must
		// raise it to 2.
		AbsListView feed = feed(4, "陈静", FriendFragment.class, RUN);
		View post = Screens.row(feed, RUN);
		assertEquals("1", praise(post));
		post.findViewById(R.id.dianzan).performClick();
		Screens.until(() -> Screens.row(feed, RUN) != null && "2".equals(praise(Screens.row(feed, RUN))));

		// The self-like refusal is asserted right after the tap, with no wait in between.
		Screens.row(feed, SWIM).findViewById(R.id.dianzan).performClick();
		assertEquals("不能给自己点赞哟!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentAndAReplyAreListedUnderThePost() throws Exception {
		AbsListView feed = feed(4, "陈静", FriendFragment.class, RUN);
		Screens.row(feed, RUN).findViewById(R.id.pinglun).performClick();
		Comment comment = Robolectric.buildActivity(Comment.class, next()).setup().get();
		AbsListView list = (AbsListView) comment.findViewById(R.id.list);
		Screens.until(() -> Screens.row(list, "谢谢王教练") != null);
		TextView count = (TextView) comment.findViewById(R.id.evaluate);
		assertEquals("2", count.getText().toString());

		// An empty comment must fail with the 评论失败 toast and must not be added to the list.
		send(comment, "");
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());

		send(comment, "坚持就是胜利");
		Screens.until(() -> Screens.row(list, "坚持就是胜利") != null);
		// Tapping hfclick on the "加油！" comment makes the next send a reply to its author, so
		// "一起加油" shows 陈静 answering 王芳.
		Screens.row(list, "加油！").findViewById(R.id.hfclick).performClick();
		send(comment, "一起加油");
		Screens.until(() -> Screens.row(list, "一起加油") != null);
		View reply = Screens.row(list, "一起加油");
		assertEquals("陈静", ((TextView) reply.findViewById(R.id.fname)).getText().toString());
		assertEquals("王芳", ((TextView) reply.findViewById(R.id.huifuname)).getText().toString());
		// The reply target holds for one send only: neither the plain comment sent before it nor
		// the one sent after it shows 王芳 in huifu.
		assertNull(Screens.text(Screens.row(list, "坚持就是胜利").findViewById(R.id.huifu), "王芳"));
		send(comment, "明天继续");
		Screens.until(() -> Screens.row(list, "明天继续") != null);
		assertNull(Screens.text(Screens.row(list, "明天继续").findViewById(R.id.huifu), "王芳"));
		// The count goes from 2 to 5 because three comments were added; the failed empty one is
		// not counted.
		assertEquals("5", count.getText().toString());
		// The poster's photo on the post row opens a page keyed by the poster's IM id, gym_u1.
		Screens.row(list, RUN).findViewById(R.id.cover_user_photo).performClick();
		assertEquals("gym_u1", next().getStringExtra("IMSDKUserId"));
	}

	@Test
	public void aStrangersPostOffersToAddThemAsFriend() throws Exception {
		AbsListView feed = feed(1, "李明", Findfragment.class, SQUAT);
		// A plain row tap on the find tab opens Comment as the pinglun button does. position
		// supplies the adapter index, which performItemClick needs.
		feed.performItemClick(null, position(feed, SQUAT), 0);
		Comment comment = Robolectric.buildActivity(Comment.class, next()).setup().get();
		View add = Screens.row((AbsListView) comment.findViewById(R.id.list), SQUAT).findViewById(R.id.haoyou);
		// haoyou is visible because 张伟 is not yet a friend of user 1.
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		confirm("是否添加张伟为好友");
		// Comment only logs the backend's answer
		Screens.until(() -> !ShadowLog.getLogsForTag("ActivitySuccess").isEmpty());

		MyFriends friends = Robolectric.buildActivity(MyFriends.class).setup().get();
		Screens.until(() -> Screens.text(friends.getWindow().getDecorView(), "张伟") != null);
	}

	@Test
	public void aFindTabRowIsCommentedOnAndLikedThereAndInTheListAndItsPosterAdded() throws Exception {
		AbsListView feed = feed(3, "张伟", Findfragment.class, SWIM);
		Screens.row(feed, SWIM).findViewById(R.id.pinglun).performClick();
		Comment comment = Robolectric.buildActivity(Comment.class, next()).setup().get();
		AbsListView list = (AbsListView) comment.findViewById(R.id.list);
		// User 3 likes SWIM and comments on it inside Comment. Both must land before the feed is
		// checked again.
		Screens.row(list, SWIM).findViewById(R.id.dianzan).performClick();
		send(comment, "一起游泳");
		// Comment only logs the backend's answer to its like
		Screens.until(() -> Screens.row(list, "一起游泳") != null
				&& ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("6000")));

		// Back in the feed, adding the poster hides the haoyou button on that row. The praise
		// count of 2 reflects the like made in Comment.
		Screens.row(feed, SWIM).findViewById(R.id.haoyou).performClick();
		confirm("是否添加陈静为好友");
		Screens.until(() -> Screens.row(feed, SWIM) != null && Screens.row(feed, SWIM).findViewById(R.id.haoyou).getVisibility() == View.GONE);
		assertEquals("2", praise(Screens.row(feed, SWIM)));
		// A like made from the list itself also takes RUN from 1 to 2.
		Screens.row(feed, RUN).findViewById(R.id.dianzan).performClick();
		Screens.until(() -> Screens.row(feed, RUN) != null && "2".equals(praise(Screens.row(feed, RUN))));
	}

	@Test
	public void aPostWithATextAndAPhotoIsPublishedFirstInTheFindTab() throws Exception {
		String text = "新的一天，从晨跑开始。";
		AbsListView feed = feed(1, "李明", Findfragment.class, SWIM);
		((Activity) feed.getContext()).findViewById(R.id.fabu).performClick();
		publish_dynamic publish = Robolectric.buildActivity(publish_dynamic.class, next()).setup().get();
		// With no text and no photo, the first attempt fails with 发布失败.
		publish.findViewById(R.id.btn_next).performClick();
		Screens.until(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));

		((TextView) publish.findViewById(R.id.neirong)).setText(text);
		((GridView) publish.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		// The grid tap above starts a picker. Its recorded intent is answered with RESULT_OK and a
		// content URI whose stream is a 4x4 PNG, so the screen receives a decodable image without
		// a real gallery.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://gallery.example/photos/7");
		shadowOf(publish.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
		publish.findViewById(R.id.btn_next).performClick();
		// The screen finishing is the sign that the publish went through.
		Screens.until(publish::isFinishing);
		// A new ShowMain fetches the find tab again. The new post must sit at adapter index 1 and
		// carry exactly one photo.
		AbsListView mine = tab(Robolectric.buildActivity(ShowMain.class).setup().get(), Findfragment.class, text);
		assertEquals(1, position(mine, text));
		assertEquals(1, ((GridView) Screens.row(mine, text).findViewById(R.id.pic_view)).getAdapter().getCount());
	}

	@Test
	public void aPhotoOpensFullSizeAndTheLikersAreListed() throws Exception {
		// User 1 sees YOGA with two photos; tapping the second one opens the pager showing 2/2.
		AbsListView feed = feed(1, "李明", FriendFragment.class, YOGA);
		View post = Screens.row(feed, YOGA);
		GridView photos = (GridView) post.findViewById(R.id.pic_view);
		photos.performItemClick(null, 1, 0);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, next()).setup().get();
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());

		// addfriend on the post opens ZanAddfriend. The likers it lists include the viewer 李明 as
		// well as 陈静.
		post.findViewById(R.id.addfriend).performClick();
		ZanAddfriend likers = Robolectric.buildActivity(ZanAddfriend.class, next()).setup().get();
		AbsListView list = (AbsListView) likers.findViewById(R.id.list);
		Screens.until(() -> Screens.row(list, "陈静") != null);
		assertNotNull(Screens.row(list, "李明"));
	}

	@Test
	public void aHotTagListsItsPostsWhichCanBeLiked() throws Exception {
		StandIns.gymApi();
		logIn(3, "张伟", "");
		// Search opens with what_int set to 1, as in FriendsTest; its keygrid lists the hot tags.
		Search search = Robolectric.buildActivity(Search.class, new Intent().putExtra("what_int", 1)).setup().get();
		AbsListView tags = (AbsListView) search.findViewById(R.id.keygrid);
		Screens.until(() -> Screens.row(tags, "塑形") != null);
		Screens.row(tags, "塑形").findViewById(R.id.motionname).performClick();
		SearchKeyDynamic tagged = Robolectric.buildActivity(SearchKeyDynamic.class, next()).setup().get();
		AbsListView posts = (AbsListView) tagged.findViewById(R.id.list);
		Screens.until(() -> Screens.row(posts, YOGA) != null);
		// The tag's list holds only tagged posts, so YOGA is in and RUN is not. One like takes
		// YOGA's count to 3.
		assertNull(Screens.row(posts, RUN));
		Screens.row(posts, YOGA).findViewById(R.id.dianzan).performClick();
		Screens.until(() -> Screens.row(posts, YOGA) != null && "3".equals(praise(Screens.row(posts, YOGA))));
	}

	@Test
	public void ownPostsAreDeletedFromTheProfileAndThePostsPage() throws Exception {
		StandIns.gymApi();
		logIn(1, "李明", "");
		// Deleting from PersonCenter must remove the row and drop the post count to 0, so RUN must
		// be user 1's only post.
		PersonCenter profile = Robolectric.buildActivity(PersonCenter.class).setup().get();
		AbsListView mine = (AbsListView) profile.findViewById(R.id.list);
		Screens.until(() -> Screens.row(mine, RUN) != null);
		Screens.row(mine, RUN).findViewById(R.id.del).performClick();
		confirm("确定删除动态？");
		Screens.until(() -> Screens.row(mine, RUN) == null);
		assertEquals("0", ((TextView) profile.findViewById(R.id.UserDynamicNum)).getText().toString());

		// The stored user switches to 4 before MyDynamic is built with PersonId "4", so the page
		// shows 陈静's own posts with their del buttons.
		logIn(4, "陈静", "");
		MyDynamic posts = Robolectric.buildActivity(MyDynamic.class, new Intent().putExtra("PersonId", "4")).setup().get();
		AbsListView list = (AbsListView) posts.findViewById(R.id.mydynamic);
		Screens.until(() -> Screens.row(list, SWIM) != null);
		Screens.row(list, SWIM).findViewById(R.id.del).performClick();
		confirm("确定删除动态？");
		Screens.until(() -> Screens.row(list, SWIM) == null);
	}

	/** The tab of ShowMain, for the stored user id, once it shows the post text. */
	static AbsListView feed(int id, String name, Class<? extends Fragment> tab, String text) throws Exception {
		StandIns.gymApi();
		logIn(id, name, "");
		return tab(Robolectric.buildActivity(ShowMain.class).setup().get(), tab, text);
	}

	/** The tab of main once it shows the post text. */
	private static AbsListView tab(ShowMain main, Class<? extends Fragment> tab, String text) throws Exception {
		// Only FriendFragment needs a tab tap; the find tab is used without one.
		if (tab == FriendFragment.class) {
			main.findViewById(R.id.btn_friend).performClick();
		}
		AbsListView[] list = new AbsListView[1];
		Screens.until(() -> {
			// The fragments are scanned on every poll because the tab's fragment and its view may
			// not exist yet; a fragment without a view is skipped.
			for (Fragment f : main.getFragmentManager().getFragments()) {
				if (tab.isInstance(f) && f.getView() != null) {
					list[0] = (AbsListView) f.getView().findViewById(R.id.list);
				}
			}
			return Screens.row(list[0], text) != null;
		});
		return list[0];
	}

	/**
	 * Builds each row afresh with getView(i, null, list) and returns the first index whose views
	 * contain text, or -1 when none do. Because it reads the adapter, rows that are off screen
	 * count too.
	 */
	private static int position(AbsListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Screens.text(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	private static String praise(View post) {
		return ((TextView) post.findViewById(R.id.praise)).getText().toString();
	}

	/**
	 * Toasts are cleared first, so a wait after the send sees only the answer to this send. Empty
	 * text is still sent, which the failure case relies on.
	 */
	private static void send(Comment comment, String text) {
		ShadowToast.reset();
		((TextView) comment.findViewById(R.id.edit)).setText(text);
		comment.findViewById(R.id.btn_pl).performClick();
	}
}
