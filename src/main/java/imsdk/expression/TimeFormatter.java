/*
 * Formats a Unix time in seconds with a new SimpleDateFormat on each call, in the default time
 * zone and locale, choosing the short pattern only for today.
 */
package imsdk.expression;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a message time given in seconds: the clock time for today, the date and time otherwise.
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String format(long seconds) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(seconds * 1000L);
		Calendar now = Calendar.getInstance();
		String pattern;
		// Today means the same year and the same day of the year: a time at 14:30 today gives
		// "14:30", while any other day, even yesterday, gets the full date and time.
		if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
	}
}
