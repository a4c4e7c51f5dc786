package testsupport;

import com.example.tjgym.MyApplication;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The app as Robolectric starts it for every test (robolectric.properties): its IM settings point at the IM
 * stand-in before the app's own start-up reads them, as the settings file would be in place on a phone.
 */
public class StandInApplication extends MyApplication {
	@Override
	public void onCreate() {
		try {
			StandIns.imSettings(this);
		} catch (IOException e) {
			// onCreate cannot throw a checked exception, so a failed write stops the app's
			// start-up here.
			throw new UncheckedIOException(e);
		}
		super.onCreate();
	}
}
