/*
 * Static holder for the Android context and a lazily created main-looper Handler, with helpers
 * built on them. Every delayed-task method converts seconds to milliseconds and posts to that
 * Handler, so tasks always run on the main thread. Directory and config lookups need the context
 * set first: without it they log an error and return "" or empty properties. Most public methods
 * are aliases that forward to one implementation.
 */
package am.dtsocket.core.app.env;

import am.imsdk.t.DTLog;
import app.jsonconfig.DeviceInfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app environment the SDK runs in: the application context, the main-thread handler, delayed
 * tasks (delays in seconds), the SDK's data directory and its config properties.
 */
public final class DTAppEnv {
	/** The config file read when no other name is set, in the app's files directory. */
	private static final String DEFAULT_CONFIG_NAME = "imsdk.properties";

	/**
	 * Null until setContext; methods that need a context check it on each call.
	 */
	private static Context sContext;
	/**
	 * Created on first use by getHandler; it is never replaced afterwards.
	 */
	private static Handler sHandler;
	/**
	 * An empty name, the default, selects DEFAULT_CONFIG_NAME; it is never null because
	 * setConfigName maps null to "".
	 */
	private static String sConfigName = "";

	private DTAppEnv() {
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * Synchronized so that concurrent first calls create a single Handler.
	 */
	public static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	public static Handler getMainHandler() {
		return getHandler();
	}

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static boolean isMainThread() {
		return isUIThread();
	}

	/** Runs the task on the main thread after the given number of seconds. */
	public static void scheduleTask(long seconds, Runnable task) {
		// Seconds become milliseconds, so 3 posts with a 3000 ms delay. Posting the same Runnable
		// twice schedules it twice.
		getHandler().postDelayed(task, seconds * 1000L);
	}

	public static void postDelayed(long seconds, Runnable task) {
		scheduleTask(seconds, task);
	}

	public static void performDelayed(long seconds, Runnable task) {
		scheduleTask(seconds, task);
	}

	public static void cancelTask(Runnable task) {
		// Drops only posts of this exact Runnable instance that have not run yet; a task already
		// running is not stopped.
		getHandler().removeCallbacks(task);
	}

	public static void removeCallbacks(Runnable task) {
		cancelTask(task);
	}

	public static void cancelPerform(Runnable task) {
		cancelTask(task);
	}

	public static boolean isNetworkAvailable() {
		// False whenever no context has been set, without asking DeviceInfo.
		return sContext != null && DeviceInfo.isNetworkAvailable(sContext);
	}

	/** The directory that holds all the SDK's files, or "" before a context is set. */
	public static String getRootDirectory() {
		if (sContext == null) {
			DTLog.e("DTAppEnv has no context");
			return "";
		}
		// For example, a files directory of /data/.../files gives /data/.../files/imsdk; the
		// directory is not created here.
		return sContext.getFilesDir().getPath() + File.separator + "imsdk";
	}

	public static String getDataDirectory() {
		return getRootDirectory();
	}

	public static String getDataDir() {
		return getRootDirectory();
	}

	public static String getBasePath() {
		return getRootDirectory();
	}

	/** The config file's name (in the app's files directory) or path; "" for imsdk.properties. */
	public static void setConfigName(String name) {
		// Null is stored as "", which later resolves to the default file.
		sConfigName = name == null ? "" : name;
	}

	public static void setConfigPath(String path) {
		setConfigName(path);
	}

	/**
	 * The SDK's settings (server addresses, see ConnectionManager.initialize), read from the config
	 * file; empty when there is none.
	 */
	public static Properties getConfigProperties() {
		Properties properties = new Properties();
		// An empty name falls back to the default file name.
		File file = new File(sConfigName.length() > 0 ? sConfigName : DEFAULT_CONFIG_NAME);
		// A relative name is resolved inside the files directory, so "conf/a.properties" becomes
		// filesDir/conf/a.properties; an absolute path is used as given and needs no context.
		if (!file.isAbsolute()) {
			if (sContext == null) {
				DTLog.e("DTAppEnv has no context");
				return properties;
			}
			file = new File(sContext.getFilesDir(), file.getPath());
		}
		// A missing file or a directory gives empty properties and only a debug log.
		if (!file.isFile()) {
			DTLog.d("no config file " + file);
			return properties;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// On a read error, any keys loaded before the failure stay in the returned properties.
			properties.load(in);
		} catch (IOException e) {
			DTLog.e("can't read " + file + ": " + e);
		} finally {
			// The stream is closed in finally whether or not load succeeded; an error from close
			// is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return properties;
	}

	public static Properties loadProperties() {
		return getConfigProperties();
	}
}
