/*
 * Walks user 1 through the purchase flows: packages, trial cards, coin top-ups, courses bought
 * with coins and membership code redemption. Billing.setPaid decides whether a payment counts as
 * completed, and the @After hook resets it so a paid state never leaks into the next test. Every
 * flow hops screen to screen through next(), which asserts the started activity's class and builds
 * it from its Intent. Lists are read through rows() and row(), which skip header and footer views
 * and wait for asynchronous adapters. Balances are checked as worked numbers from the 500 coins
 * user 1 starts with.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import billing.Billing;

import com.example.tjgym.fragment.ConsumptionFragment;
import com.example.tjgym.fragment.GTiyan;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

/** Buying packages, trial cards, courses and coins, and redeeming a code, as user 1 (500 coins, one package card). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	@Before
	public void setUp() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
	}

	@After
	public void unpaid() {
		Billing.setPaid(false);
	}

	@Test
	public void aPackageIsBoughtOnlyOncePaidAndThenShowsInMyPackagesTheRecordAndTheBalance() throws Exception {
		MyPackage mine = Robolectric.buildActivity(MyPackage.class).setup().get();
		// User 1 starts with one package, and the count stays 1 until the purchase below.
		assertEquals(1, rows((ListView) mine.findViewById(R.id.mypack), 1));
		mine.findViewById(R.id.but_buy).performClick();
		BuyPackage buy = next(mine, BuyPackage.class);
		pick((ListView) buy.findViewById(R.id.buypack), 0, R.id.package_choice);
		buy.findViewById(R.id.but_buy).performClick();
		MoneyPayment pay = confirm(next(buy, BuyInfo.class));
		assertEquals("【优选】优选月卡", text(pay, R.id.payment));

		// With Billing still unpaid, the first press is refused with the unfinished-payment toast
		// and starts nothing. Only the second press, after setPaid(true), goes through.
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		Billing.setPaid(true);
		pay.findViewById(R.id.btn_pay).performClick();
		// peek rather than get, so the started finish_pay Intent is still there for next() to
		// consume.
		StandIns.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		finish_pay done = next(pay, finish_pay.class);
		StandIns.waitFor(() -> text(done, R.id.payment_goods).length() > 0);
		assertEquals("您购买了 优选月卡", text(done, R.id.payment_goods));
		done.findViewById(R.id.btn_next).performClick();
		assertEquals(ShowMain.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

		mine = Robolectric.buildActivity(MyPackage.class).setup().get();
		// The bought package joins the one user 1 had, giving 2 packages and 2 consumption
		// records, with the new order in row 0.
		assertEquals(2, rows((ListView) mine.findViewById(R.id.mypack), 2));
		Record record = Robolectric.buildActivity(Record.class, new Intent().putExtra("record", "consumption")).setup().get();
		ListView orders = (ListView) record.findViewById(R.id.list);
		assertEquals(2, rows(orders, 2));
		assertEquals("优选月卡", ((TextView) row(orders, 0).findViewById(R.id.consumptionname)).getText().toString());
		PersonCenter me = Robolectric.buildActivity(PersonCenter.class).setup().get();
		StandIns.waitFor(() -> "李明".equals(text(me, R.id.UserNickName)));
		// 500 coins minus the 300 the month card costs leaves 200.
		assertEquals("200", text(me, R.id.UserGoldNum));
	}

	@Test
	public void myPackagesWithNoneShowsNoDataAndLoadsMoreWithoutACrash() throws Exception {
		Screens.logIn(2, "王芳", "aW11MnBhc3M=");
		MyPackage mine = Robolectric.buildActivity(MyPackage.class).setup().get();
		// With no packages the screen shows the no-data toast. onLoadMore is then called on the
		// empty list, and its answer arrives during the run below.
		StandIns.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		mine.onLoadMore();
		Screens.run(1500); // the load-more answer reaches the looper here: a crash would be thrown from it
	}

	@Test
	public void aPaidPackageCostingMoreCoinsThanTheUserHasIsRefused() throws Exception {
		// Billing is set to paid so that only the coin check can refuse: the 800-coin price
		// exceeds user 1's 500.
		Billing.setPaid(true);
		MoneyPayment pay = Robolectric.buildActivity(MoneyPayment.class, new Intent().putExtra("CoinPrice", "800")
				.putExtra("CardType", "0").putExtra("card_Id", "2").putExtra("card_Name", "【精选】精选季卡").putExtra("card_Money", "800"))
				.setup().get();
		pay.findViewById(R.id.btn_pay).performClick();
		StandIns.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTrialCardBoughtAndPaidIsCountedInMyTrialCards() throws Exception {
		Billing.setPaid(true);
		MyTiYan mine = Robolectric.buildActivity(MyTiYan.class).setup().get();
		mine.findViewById(R.id.but_buy).performClick();
		BuyTiyan buy = next(mine, BuyTiyan.class);
		pick((ListView) buy.findViewById(R.id.buytiyan), 0, R.id.tiyan_choice);
		buy.findViewById(R.id.but_buy).performClick();
		MoneyPayment pay = confirm(next(buy, BuyInfo.class));
		pay.findViewById(R.id.btn_pay).performClick();
		StandIns.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		finish_pay done = next(pay, finish_pay.class);
		StandIns.waitFor(() -> text(done, R.id.payment_goods).length() > 0);
		assertEquals("您购买了 优选体验卡", text(done, R.id.payment_goods));

		mine = Robolectric.buildActivity(MyTiYan.class).setup().get();
		ListView cards = (ListView) mine.findViewById(R.id.list);
		rows(cards, 1);
		// After the purchase, the single trial-card row shows a count of 3.
		assertEquals("3", ((TextView) row(cards, 0).findViewById(R.id.tynum)).getText().toString());
	}

	@Test
	public void aUserWithoutTrialCardsPullsUpHisEmptyTrialCardList() throws Exception {
		Screens.logIn(2, "王芳", "");
		// A crash on a background thread would not fail the test by itself. The default handler is
		// therefore swapped for one that collects throwables, and it is restored in finally so
		// later tests keep the usual handler.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			MyTiYan mine = Robolectric.buildActivity(MyTiYan.class).setup().get();
			StandIns.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
			((GTiyan) mine.getFragmentManager().findFragmentById(R.id.mainfragment)).onLoadMore();
			Screens.run(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing against an empty list makes a failure print every collected throwable.
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void aUserWithoutPurchasesLoadsMoreOfHisEmptyConsumptionRecord() throws Exception {
		Screens.logIn(2, "王芳", "aW11MnBhc3M=");
		Record record = Robolectric.buildActivity(Record.class, new Intent().putExtra("record", "consumption")).setup().get();
		// An empty consumption record shows an AlertDialog with the no-record message instead of
		// rows, and the test waits for that dialog before loading more.
		StandIns.waitFor(() -> "无记录".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		((ConsumptionFragment) record.getFragmentManager().findFragmentById(R.id.mainfragment)).onLoadMore();
		Screens.run(3500); // the load-more answer reaches the looper here: a crash would be thrown from it
	}

	@Test
	public void coinsAreToppedUpOnlyOncePaidAndThenShowInTheDrawersBalanceAndTheRechargeRecord() throws Exception {
		MoneyRecharge recharge = Robolectric.buildActivity(MoneyRecharge.class).setup().get();
		pick((ListView) recharge.findViewById(R.id.list), 1, R.id.radio);
		recharge.findViewById(R.id.btn_next).performClick();
		MoneyPayment pay = next(recharge, MoneyPayment.class);
		// Row 1 of the recharge options is the one chosen above, and the payment screen names it
		// as 550 coins.
		assertEquals("550金币（550金币）", text(pay, R.id.payment));
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		Billing.setPaid(true);
		pay.findViewById(R.id.btn_pay).performClick();
		StandIns.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));

		ShowMain main = Robolectric.buildActivity(ShowMain.class).setup().get();
		// 500 coins plus the 550 topped up give 1050 on the main screen.
		StandIns.waitFor(() -> "1050".equals(text(main, R.id.user_gold)));
		main.findViewById(R.id.recharge_record).performClick();
		Record record = next(main, Record.class);
		ListView log = (ListView) record.findViewById(R.id.list);
		// There are three recharge records, with the new 550-coin one first and in the completed
		// state.
		assertEquals(3, rows(log, 3));
		assertEquals("550金币", ((TextView) row(log, 0).findViewById(R.id.rechargegold)).getText().toString());
		assertEquals("已完成", ((TextView) row(log, 0).findViewById(R.id.rechargestate)).getText().toString());
	}

	@Test
	public void aCourseBoughtWithCoinsIsInMyCoursesWithItsMovesAndCannotBeBoughtTwice() throws Exception {
		HashMap<String, String> course = new HashMap<String, String>();
		course.put("Subject_Id", "2");
		course.put("Subject_Name", "流瑜伽进阶");
		course.put("Subject_Money", "100");
		course.put("Subject_Img", "http://img.example/s2.png");
		course.put("Subject_Content", "提升柔韧与力量");
		// The course reaches buyclass as a serializable HashMap extra under "data".
		buyclass buy = Robolectric.buildActivity(buyclass.class, new Intent().putExtra("data", course)).setup().get();
		buy.findViewById(R.id.commit).performClick();
		StandIns.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		MyLessonCenter center = next(buy, MyLessonCenter.class);
		// 500 coins minus the course's Subject_Money of 100 leaves 400.
		StandIns.waitFor(() -> "400".equals(text(center, R.id.usermoney)));
		center.findViewById(R.id.kecheng).performClick();
		MyLessList list = next(center, MyLessList.class);
		ListView courses = (ListView) list.findViewById(R.id.list);
		assertEquals(2, rows(courses, 2));
		// Row 1 is the newly bought course, after the one user 1 already owned.
		row(courses, 1).findViewById(R.id.image).performClick();
		MyLessDetails details = next(list, MyLessDetails.class);
		assertEquals("流瑜伽进阶", text(details, R.id.class_name));
		ListView moves = (ListView) details.findViewById(R.id.list);
		rows(moves, 1);
		assertEquals("拜日式", ((TextView) row(moves, 0).findViewById(R.id.dz_name)).getText().toString());

		// The same buyclass screen is pressed again after the purchase and must answer that the
		// course is already bought.
		buy.findViewById(R.id.commit).performClick();
		StandIns.waitFor(() -> "您已购买".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aMembershipCodeGivesItsPackageOnceAndAnExpiredOneNothing() throws Exception {
		BuyInfo info = Robolectric.buildActivity(BuyInfo.class, new Intent().putExtra("from_act", "package").putExtra("T_Id", "1")
				.putExtra("T_Name", "【优选】优选月卡").putExtra("T_Money", "300")).setup().get();
		info.findViewById(R.id.Button_huiyuanduihuan).performClick();
		HuiYuanDH redeem = next(info, HuiYuanDH.class);
		// One HuiYuanDH instance takes all three codes in order: the expired one is refused, the
		// valid one redeems, and the same valid one is then refused as already used.
		assertEquals("优惠码已过期！", redeem(redeem, "OLD00001"));
		assertEquals("兑换成功！", redeem(redeem, "GYM88888"));
		// A successful redemption starts MyPackage, where the code's package appears in row 0
		// beside the one user 1 had.
		MyPackage mine = next(redeem, MyPackage.class);
		ListView packages = (ListView) mine.findViewById(R.id.mypack);
		assertEquals(2, rows(packages, 2));
		assertEquals("【精选】精选季卡", ((TextView) row(packages, 0).findViewById(R.id.package_class)).getText().toString());
		assertEquals("此优惠码已经被使用！", redeem(redeem, "GYM88888"));
	}

	private static String redeem(HuiYuanDH redeem, String code) throws InterruptedException {
		// Clearing the toast makes the wait below stop only on this redemption's answer.
		ShadowToast.reset();
		((EditText) redeem.findViewById(R.id.editText_yhm)).setText(code);
		redeem.findViewById(R.id.button_hydh).performClick();
		StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Buys on BuyInfo, confirms in its dialog and returns the payment screen it opens. */
	private static MoneyPayment confirm(BuyInfo info) {
		info.findViewById(R.id.but_buy).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the dialog's click handler start the payment screen before
		// next() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return next(info, MoneyPayment.class);
	}

	/** The screen of type from started, built with its Intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A different started screen fails here with both class names, rather than building the
		// wrong activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until list shows at least n rows besides its headers and footers; returns how many. */
	private static int rows(ListView list, int n) throws InterruptedException {
		StandIns.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n);
		// Returns the count at that moment, which can exceed n. The callers that assert equality
		// thereby also check that no extra rows arrived.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// i counts data rows only, so the header count is added to reach the adapter position.
		// Clicks on the returned view reach the listeners the adapter binds.
		return adapter.getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Waits for row i of list and checks its radio button. */
	private static void pick(ListView list, int i, int radio) throws InterruptedException {
		// rows(list, i + 1) waits until row i exists; for example, i = 1 needs two rows.
		rows(list, i + 1);
		row(list, i).findViewById(radio).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
