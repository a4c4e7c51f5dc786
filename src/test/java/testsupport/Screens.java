package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.example.tjgym.db.UserDao;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Looks into the app's screens the way a user reads them. */
public final class Screens {
	private Screens() {
	}

	/**
	 * Runs the main looper until the condition holds; fails after 10 s. Its clock moves on with the time waited, also
	 * while a slow condition (one that binds list rows) is checked, so the screens' delayed tasks come on time.
	 */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long idled = System.currentTimeMillis(), end = idled + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - idled));
			idled = now;
		}
	}

	/** Lets the app's threads, which sleep before they hand on their answers, and the main looper run for ms. */
	public static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
	}

	/** The first visible TextView under view whose text is text, or null. */
	public static TextView text(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The row of the list (its headers and footers included) that shows text, as its adapter binds it now; or null,
	 * also while a screen's thread empties the list to load it again.
	 */
	public static View row(AbsListView list, String text) {
		Adapter adapter = list == null ? null : list.getAdapter();
		try {
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				if (text(row, text) != null) {
					return row;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// emptied between getCount and getView
		}
		return null;
	}

	/** A count, from now on, of the times the adapter tells its views that its data changed. */
	public static int[] refreshes(Adapter adapter) {
		int[] refreshes = new int[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		return refreshes;
	}

	/**
	 * Stores gym user id (phone 1380000000id, IM id gym_uid) as the logged-in user, as the login screens do;
	 * imPassword is his IM password as they store it (Base64), or "".
	 */
	public static void logIn(int id, String name, String imPassword) {
		new UserDao(RuntimeEnvironment.getApplication()).addUser(new Object[] { 1, String.valueOf(id), name, "", "gym_u" + id,
				imPassword, "1380000000" + id, "" });
	}

	/** Presses the positive button of the dialog last shown, which must ask message. */
	public static void confirm(String message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The Intent the app started last, taken off the queue. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
