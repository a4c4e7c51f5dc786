/*
 * Keeps paging times as JSON objects, one per file under the SDK root directory. A caller reads a
 * file into a JSONObject with read, looks up or puts a time under a key built from the ids, and
 * writes the object back as text; saveOptEndTime does that whole read-put-write round for the opt
 * list file. Keys join the ids with "_", so uid 5, ntype 2, destUid 9 give "5_2_9", while topic
 * and community times use the bare id. A missing key reads as 0.
 */
package am.imsdk.storage;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.t.DTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The community's cache of times, one JSON object a file under the SDK's root directory: for
 * topic lists (by login uid, ntype and destuid), comment lists (by topic) and opt lists (by
 * community item and type), the time the last reply ended at, which the next request starts from.
 */
public final class LocalCache {
	private LocalCache() {
	}

	/**
	 * The file root/parts..., made (empty) with its directories when missing, as CachedRecord makes
	 * its files; null before the SDK has a context.
	 */
	public static String getPath(String[] parts) {
		String root = DTAppEnv.getRootDirectory();
		if (root.length() == 0) {
			return null;
		}
		File file = new File(root);
		for (int i = 0; i < parts.length; i++) {
			file = new File(file, parts[i]);
		}
		// Failures here are only logged and the path is still returned; read then finds no file
		// and gives an empty object.
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			DTLog.e("cannot make " + file + ": " + e);
		}
		return file.getPath();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).isFile();
	}

	/** The file's JSON object; an empty one when the file is missing, empty or not JSON. */
	public static JSONObject read(String path) {
		if (!exists(path)) {
			return new JSONObject();
		}
		try (InputStream in = new FileInputStream(path)) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return text.length() == 0 ? new JSONObject() : new JSONObject(text);
		} catch (IOException | JSONException e) {
			DTLog.e("cannot read " + path + ": " + e);
			return new JSONObject();
		}
	}

	public static void write(String path, String text) {
		// FileOutputStream truncates the file on opening, so a failed write can leave it empty or
		// partial; the error is only logged.
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			DTLog.e("cannot write " + path + ": " + e);
		}
	}

	public static long getTopicTime(JSONObject cache, long uid, int ntype, long destUid) {
		return cache.optLong(uid + "_" + ntype + "_" + destUid);
	}

	/** The cache with the end time of the topic list of uid, ntype and destUid put in. */
	public static JSONObject buildTopicsCache(JSONObject cache, long uid, int ntype, long destUid, long endTime) {
		// JSONObject.put returns the same object, so the caller's cache is changed in place and
		// then returned.
		return put(cache, uid + "_" + ntype + "_" + destUid, endTime);
	}

	public static long getCommTime(JSONObject cache, long communityId) {
		// Reads the bare-number key, the same form mergeTopic writes for a topic id.
		return cache.optLong(String.valueOf(communityId));
	}

	/** The cache with the end time of the topic's comment list put in. */
	public static JSONObject mergeTopic(JSONObject cache, long topicId, long endTime) {
		return put(cache, String.valueOf(topicId), endTime);
	}

	public static long getOptTime(JSONObject cache, long communityId, int type) {
		return cache.optLong(communityId + "_" + type);
	}

	/** Stores the end time of the opt list of a community item and type. */
	public static void saveOptEndTime(long communityId, int ntype, long endTime) {
		// Opt times live in CMM/CMMOPLT; with no root directory the path is null and nothing is
		// stored.
		String path = getPath(new String[] {"CMM", "CMMOPLT"});
		if (path != null) {
			write(path, put(read(path), communityId + "_" + ntype, endTime).toString());
		}
	}

	private static JSONObject put(JSONObject cache, String key, long time) {
		try {
			// When put throws a JSONException, the result is null instead of the cache.
			return cache.put(key, time);
		} catch (JSONException e) {
			return null;
		}
	}
}
