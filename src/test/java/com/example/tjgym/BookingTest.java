/*
 * Books a venue through the real screen chain, with user 1 logged in and a fresh gym API server.
 * The helper form opens the first venue of a day tab and its booking form. fill enters the name
 * and phone and picks 9:30 in the time dialog. chooseCard plays the UserCard round trip for a
 * result. Bookings are then checked through MyReservation and ReservationState, comparing dates
 * with LocalDate.now().
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.StandIns;

/** Booking a venue with a card: the list, the venue, the form with the chosen card, the confirmation, my bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Before
	public void setUp() throws Exception {
		StandIns.gymApi();
		// Logs in as user 1; the third value is stored for the IM side.
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
	}

	@Test
	public void aVenueBookedWithThePackageCardIsListedInMyBookingsAndCannotBeBookedAgainThatDayButOnTheThirdTabsDay() throws Exception {
		// The today tab's booking form.
		VenueBookInfortation form = form(R.id.btn_nowbook);
		// no card chosen yet
		fill(form);
		form.findViewById(R.id.btn_next).performClick();
		// The form refuses to go on until a card is chosen, even with the name, phone and time
		// filled.
		assertEquals("请检查是否选择套餐和姓名和手机号码输入是否正确！", ShadowToast.getTextOfLatestToast());

		// The package card comes from the used_combo button; the trial card later comes from
		// used_card.
		chooseCard(form, R.id.used_combo, "优选月卡");
		form.findViewById(R.id.btn_next).performClick();
		BookInforOk ok = Robolectric.buildActivity(BookInforOk.class, shadowOf(form).getNextStartedActivity()).setup().get();
		// The remaining count loads asynchronously, so the test waits for the text to be
		// non-empty.
		StandIns.waitFor(() -> text(ok, R.id.tan_text4).length() > 0);
		// The server reports 7 bookings left at this venue for the chosen card.
		assertEquals("您在本场馆还有7次预约", text(ok, R.id.tan_text4));
		assertEquals("优选月卡", text(ok, R.id.card));
		// Two presses of btn_ok come before the booking is awaited.
		ok.findViewById(R.id.btn_ok).performClick();
		ok.findViewById(R.id.btn_ok).performClick();
		StandIns.waitFor(() -> shadowOf(ok).peekNextStartedActivity() != null);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

		MyReservation mine = Robolectric.buildActivity(MyReservation.class, shadowOf(ok).getNextStartedActivity()).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.myreservation);
		// The count must pass 3 before the first booking row can be read.
		StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Skipping the headers opens the first real row, which the test expects to be the booking
		// just made.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		ReservationState state = Robolectric.buildActivity(ReservationState.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("星光健身会所", text(state, R.id.ClubName));
		// LocalDate's ISO form yyyy-MM-dd, then the time as the dialog set it, 9 and 30, which
		// gives "9:30".
		assertEquals(LocalDate.now() + " 9:30", text(state, R.id.ToTime));
		assertEquals("未完成", text(state, R.id.State));

		// the same day again, now with the trial card
		form = form(R.id.btn_nowbook);
		fill(form);
		chooseCard(form, R.id.used_card, "优选体验卡");
		form.findViewById(R.id.btn_next).performClick();
		BookInforOk again = Robolectric.buildActivity(BookInforOk.class, shadowOf(form).getNextStartedActivity()).setup().get();
		again.findViewById(R.id.btn_ok).performClick();
		again.findViewById(R.id.btn_ok).performClick();
		// A second booking for the same day at this venue is refused, even with another card.
		StandIns.waitFor(() -> "不可重复预约".equals(ShadowToast.getTextOfLatestToast()));

		// the third tab's day, the day after tomorrow
		form = form(R.id.btn_threebook);
		fill(form);
		chooseCard(form, R.id.used_card, "优选体验卡");
		form.findViewById(R.id.btn_next).performClick();
		BookInforOk third = Robolectric.buildActivity(BookInforOk.class, shadowOf(form).getNextStartedActivity()).setup().get();
		third.findViewById(R.id.btn_ok).performClick();
		third.findViewById(R.id.btn_ok).performClick();
		StandIns.waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
		MyReservation all = Robolectric.buildActivity(MyReservation.class, shadowOf(third).getNextStartedActivity()).setup().get();
		ListView booked = (ListView) all.findViewById(R.id.myreservation);
		// One booking more than before, so the count must now pass 4.
		StandIns.waitFor(() -> booked.getAdapter() != null && booked.getAdapter().getCount() > 4);
		shadowOf(booked).performItemClick(booked.getHeaderViewsCount());
		state = Robolectric.buildActivity(ReservationState.class, shadowOf(all).getNextStartedActivity()).setup().get();
		// The newest booking, two days ahead, is expected at the top of the list.
		assertEquals(LocalDate.now().plusDays(2) + " 9:30", text(state, R.id.ToTime));
	}

	@Test
	public void aDayTabPickedWhileTheOneBeforeStillLoadsListsEachVenueOnce() throws Exception {
		VenueBooking booking = Robolectric.buildActivity(VenueBooking.class).setup().get();
		ListView venues = (ListView) booking.findViewById(R.id.list);
		StandIns.waitFor(() -> venues.getAdapter() != null && venues.getAdapter().getCount() > 2);
		// Tomorrow's list is requested first.
		booking.findViewById(R.id.btn_twobook).performClick();
		// tomorrow's list is asked for, but its answer waits on the main looper
		Thread.sleep(500);
		// The third tab is picked while tomorrow's answer is still pending.
		booking.findViewById(R.id.btn_threebook).performClick();
		StandIns.waitFor(() -> venues.getAdapter().getCount() > 2);
		// Runs the looper for 1000 ms, so the late answer for tomorrow also gets handled before
		// the rows are counted.
		Screens.run(1000);
		int starlight = 0;
		// Counts only data rows, from after the headers to before the footers.
		for (int i = venues.getHeaderViewsCount(); i < venues.getAdapter().getCount() - venues.getFooterViewsCount(); i++) {
			View row = venues.getAdapter().getView(i, null, venues);
			if ("星光健身会所".equals(((TextView) row.findViewById(R.id.venue_name)).getText().toString())) {
				starlight++;
			}
		}
		// Exactly one row for the venue: the late answer must not add its venues to the third
		// tab's list.
		assertEquals(1, starlight);
	}

	/** Opens the first venue of the list of the day tab and its booking form. */
	private static VenueBookInfortation form(int tab) throws InterruptedException {
		VenueBooking booking = Robolectric.buildActivity(VenueBooking.class).setup().get();
		ListView venues = (ListView) booking.findViewById(R.id.list);
		// Waits for the first tab's list to load before switching tabs.
		StandIns.waitFor(() -> venues.getAdapter() != null && venues.getAdapter().getCount() > 2);
		booking.findViewById(tab).performClick();
		// Waits for the picked tab's list.
		StandIns.waitFor(() -> venues.getAdapter().getCount() > 2);
		// The first row after the headers must be the expected venue before its booking button is
		// clicked.
		View row = venues.getAdapter().getView(venues.getHeaderViewsCount(), null, venues);
		assertEquals("星光健身会所", ((TextView) row.findViewById(R.id.venue_name)).getText().toString());
		row.findViewById(R.id.fbooking).performClick();
		VenueInformation venue = Robolectric.buildActivity(VenueInformation.class, shadowOf(booking).getNextStartedActivity())
				.setup().get();
		// The venue's name fills in asynchronously; btn_next is clicked only once it is shown.
		StandIns.waitFor(() -> venue.findViewById(R.id.vname) != null && text(venue, R.id.vname).length() > 0);
		venue.findViewById(R.id.btn_next).performClick();
		VenueBookInfortation form = Robolectric.buildActivity(VenueBookInfortation.class,
				shadowOf(venue).getNextStartedActivity()).setup().get();
		// The form is returned only after YueCount has text, so callers see a loaded form.
		StandIns.waitFor(() -> text(form, R.id.YueCount).length() > 0);
		return form;
	}

	private static void fill(VenueBookInfortation form) {
		((EditText) form.findViewById(R.id.bookname)).setText("李明");
		((EditText) form.findViewById(R.id.bookphone)).setText("13800000001");
		// Opens the time picker; the latest dialog is taken as that picker.
		form.findViewById(R.id.booktime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets 9:30 and confirms it with the positive button.
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Picks the first card on the UserCard list the radio button opens (named name) and hands it back. */
	private static void chooseCard(VenueBookInfortation form, int radio, String name) throws InterruptedException {
		form.findViewById(radio).performClick();
		// Takes the pending for-result start, which holds the UserCard Intent.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		// Drops the same start from the plain started-activity queue, so the next
		// getNextStartedActivity on form returns the confirmation screen and not this UserCard
		// start.
		shadowOf(form).getNextStartedActivity();
		UserCard cards = Robolectric.buildActivity(UserCard.class, asked.intent).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.list);
		StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// The row must be shown and carry the expected card name before it is picked.
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(name, ((TextView) row.findViewById(R.id.card_name)).getText().toString());
		row.findViewById(R.id.radio).performClick();
		cards.findViewById(R.id.btn_ok).performClick();
		ShadowActivity done = shadowOf(cards);
		// UserCard was built apart from form, so its result code and Intent are handed back to
		// form by hand, as the reply to the same request Intent.
		shadowOf(form).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
	}

	private static String text(Activity activity, int id) {
		// The view must be a TextView, or the cast throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
