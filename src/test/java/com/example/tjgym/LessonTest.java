/*
 * Drives the course screens through Robolectric against the gym API that StandIns.gymApi() sets
 * up, with user 1 logged in. Each test builds an activity and waits with Screens.until for its
 * asynchronous rows to appear. It then clicks into the next screen and builds that screen from the
 * Intent the previous one started, so every hop must read the started Intent before another click
 * replaces it. The helpers open a course from a list row, press play and read the video URI, or
 * submit a comment and return the toast it produces.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

/** The course centre: recommended courses and categories, a course's details, video and comments. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	/**
	 * Runs before each test, so every test starts from the same API state and the same logged-in
	 * user.
	 */
	@Before
	public void setUp() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "");
	}

	/**
	 * On a phone-sized screen the course details, the coaches' grid among them, are laid out at once. A bought course
	 * plays from LessonCenter and from MyLessonCenter's recommendations.
	 */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void aRecommendedCourseShowsItsDetailsCoachesAndCommentsAndPlaysWhenBoughtOrFree() throws Exception {
		LessonCenter center = Robolectric.buildActivity(LessonCenter.class).setup().get();
		AbsListView list = (AbsListView) center.findViewById(R.id.list);
		Screens.until(() -> Screens.row(list, "哑铃全身训练") != null);
		CourseCenter course = course(center, Screens.row(list, "哑铃全身训练"));
		Screens.until(() -> Screens.text(course.findViewById(R.id.kc_details), "覆盖胸背腿肩的力量计划。") != null
				&& course.findViewById(R.id.timage1) != null);
		// The header count is taken while the details tab is first shown. The assertion below can
		// then check that going to related courses and pressing details twice does not stack the
		// detail headers onto the list again.
		int headers = ((ListView) course.findViewById(R.id.list)).getHeaderViewsCount();
		course.findViewById(R.id.btn_xgkc).performClick();
		course.findViewById(R.id.btn_kcxq).performClick();
		course.findViewById(R.id.btn_kcxq).performClick();
		assertEquals(headers, ((ListView) course.findViewById(R.id.list)).getHeaderViewsCount());
		course.findViewById(R.id.btn_kcpj).performClick();
		// The list is looked up again after switching to comments, so the rows read below come
		// from whatever adapter the comments tab installs.
		AbsListView comments = (AbsListView) course.findViewById(R.id.list);
		Screens.until(() -> Screens.row(comments, "练了两周，效果明显。") != null);
		View comment = Screens.row(comments, "练了两周，效果明显。");
		assertEquals("坚持下去！", ((TextView) comment.findViewById(R.id.pt_content)).getText().toString());
		// The first course plays as one the user has bought and the second as one that is free.
		// Both open the video screen with their own URI.
		assertEquals("http://media.example/s3.mp4", played(course));
		assertEquals("http://media.example/s1.mp4", played(course(center, Screens.row(list, "入门瑜伽"))));

		// MyLessonCenter's recommended list offers the same bought course. Its tuijian_less button
		// starts CourseCenter, and that Intent is taken from Screens.next().
		MyLessonCenter mine = Robolectric.buildActivity(MyLessonCenter.class).setup().get();
		AbsListView recommended = (AbsListView) mine.findViewById(R.id.mytujianlist);
		Screens.until(() -> Screens.row(recommended, "哑铃全身训练") != null);
		Screens.row(recommended, "哑铃全身训练").findViewById(R.id.tuijian_less).performClick();
		assertEquals("http://media.example/s3.mp4", played(Robolectric.buildActivity(CourseCenter.class, Screens.next()).setup().get()));
	}

	@Test
	public void aCategorysPaidCourseDoesNotPlayUnbought() throws Exception {
		LessonClass classes = Robolectric.buildActivity(LessonClass.class).setup().get();
		AbsListView grid = (AbsListView) classes.findViewById(R.id.lesson);
		Screens.until(() -> Screens.row(grid, "瑜伽") != null);
		Screens.row(grid, "瑜伽").findViewById(R.id.lbuju).performClick();
		// The course list built from the category's Intent must hold only that category's courses:
		// the yoga course is listed and the dumbbell course is not.
		LessonList courses = Robolectric.buildActivity(LessonList.class, shadowOf(classes).getNextStartedActivity()).setup().get();
		AbsListView list = (AbsListView) courses.findViewById(R.id.list);
		Screens.until(() -> Screens.row(list, "流瑜伽进阶") != null);
		assertNull(Screens.row(list, "哑铃全身训练"));
		CourseCenter course = course(courses, Screens.row(list, "流瑜伽进阶"));
		course.findViewById(R.id.play).performClick();
		// A paid course the user has not bought starts nothing on play, so no Intent is waiting.
		assertNull(shadowOf(course).getNextStartedActivity());
	}

	@Test
	public void onlyABoughtCourseTakesAComment() throws Exception {
		// The three submissions cover the rules in order. Whitespace-only text is rejected, course
		// 2 is unbought and refused, and course 3 is bought and accepted.
		assertEquals("评论内容不能为空", comment("3", " "));
		assertEquals("未购买无法评论", comment("2", "想买"));
		assertEquals("评论成功", comment("3", "动作讲解很清楚"));
		LessonCenter center = Robolectric.buildActivity(LessonCenter.class).setup().get();
		AbsListView list = (AbsListView) center.findViewById(R.id.list);
		Screens.until(() -> Screens.row(list, "哑铃全身训练") != null);
		// After the accepted comment, the course's row in LessonCenter shows a count of 2, so the
		// submission reached the data that feeds this list.
		assertEquals("2", ((TextView) Screens.row(list, "哑铃全身训练").findViewById(R.id.LCnum)).getText().toString());
	}

	/** Opens the course of a list row. */
	private static CourseCenter course(Activity from, View row) {
		// The started Intent is read from the application's shadow rather than from an activity's.
		row.findViewById(R.id.lcontent).performClick();
		return Robolectric.buildActivity(CourseCenter.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
	}

	/** Taps play on the course page and returns what the video screen it opens plays. */
	private static String played(CourseCenter course) {
		course.findViewById(R.id.play).performClick();
		// The Intent is read right after the press because getNextStartedActivity consumes it.
		// Without that, a later press in the caller would read this one.
		LessonVideo video = Robolectric.buildActivity(LessonVideo.class, shadowOf(course).getNextStartedActivity()).setup().get();
		// The URI comes from Robolectric's VideoView shadow, which records the video the screen
		// was given.
		return shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString();
	}

	/** Sends text as a comment on course id and returns the answer shown. */
	private static String comment(String id, String text) throws Exception {
		// Clearing the last toast makes the wait below end only on the answer to this submission,
		// not on one left by an earlier call.
		ShadowToast.reset();
		LessonComment page = Robolectric.buildActivity(LessonComment.class, new Intent().putExtra("Subject_Id", id)).setup().get();
		((TextView) page.findViewById(R.id.editText)).setText(text);
		page.findViewById(R.id.submit).performClick();
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The page must finish exactly when the answer is anything other than the empty-content
		// message. A rejected blank comment keeps the editor open, while both server answers close
		// it.
		assertTrue(page.isFinishing() != "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}
}
