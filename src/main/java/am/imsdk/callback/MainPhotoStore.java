/*
 * Looks up and fetches users' avatars, and tells registered listeners when one changes. A read
 * goes from customUserID to uid, then to UserInfo and its photo file ID, and finally to ImageCache
 * for the full photo or a sized thumbnail. Downloads start a task whose fail, progress and done
 * listeners are small callback objects that wrap the caller's listener. A MainPhotoUpdated
 * notification carrying a customUserID fires the weakly held listeners registered under that ID.
 */
package am.imsdk.callback;

import am.imsdk.d.avatar.MainPhotoLoadTask;
import am.imsdk.d.avatar.ScaledPhotoLoadTask;
import am.imsdk.file.transfer.ImageUploadTask;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.image.cache.ImageThumbnail;
import am.imsdk.media.ParamJudge;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMSDK;
import imsdk.data.mainphoto.IMSDKMainPhoto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户头像：本地缓存的读取、下载，以及头像更新的监听（按 customUserID 登记）。
 */
public final class MainPhotoStore {
	// customUserID -> list of weak references to data changed listeners
	private static final HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>> dataChangedListeners =
			new HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>>();
	/**
	 * Shared by every method here and read by MainPhotoFacade. Only failures write it and nothing
	 * clears it on success, so after a successful call it may still hold an older message.
	 */
	private static String lastError = "";

	static {
		DTNotificationCenter.getInstance().addObserver("MainPhotoUpdated", new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// The notification's data is the customUserID used as the map key; an ID with no
				// listeners is ignored.
				ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = dataChangedListeners.get(data);
				if (list == null) {
					return;
				}
				// Iterates over a copy, so a listener that adds or removes listeners inside
				// onDataChanged cannot cause a ConcurrentModificationException. References whose
				// listener has been collected are skipped.
				for (WeakReference<IMSDK.OnDataChangedListener> ref : new ArrayList<WeakReference<IMSDK.OnDataChangedListener>>(list)) {
					if (ref.get() != null) {
						ref.get().onDataChanged();
					}
				}
			}
		});
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * Listeners are held weakly, so the caller must keep its own reference; otherwise the listener
	 * can be collected and silently stop firing. Adding the same instance twice under one ID does
	 * nothing, but one instance may be registered under several IDs. An invalid ID only sets
	 * lastError.
	 */
	public static void addDataChangedListener(String customUserID, IMSDK.OnDataChangedListener listener) {
		if (!ParamJudge.isValidCustomUserId(customUserID)) {
			lastError = ParamJudge.getLastError();
			return;
		}
		ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = dataChangedListeners.get(customUserID);
		if (list == null) {
			list = new ArrayList<WeakReference<IMSDK.OnDataChangedListener>>();
			dataChangedListeners.put(customUserID, list);
		}
		for (WeakReference<IMSDK.OnDataChangedListener> ref : list) {
			if (ref.get() == listener) {
				return;
			}
		}
		list.add(new WeakReference<IMSDK.OnDataChangedListener>(listener));
	}

	/**
	 * Removes the instance from every ID's list, at most one entry per list. The break is
	 * required: continuing the for-each after a remove would throw
	 * ConcurrentModificationException.
	 */
	public static void removeDataChangedListener(IMSDK.OnDataChangedListener listener) {
		for (ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list : dataChangedListeners.values()) {
			for (WeakReference<IMSDK.OnDataChangedListener> ref : list) {
				if (ref.get() == listener) {
					list.remove(ref);
					break;
				}
			}
		}
	}

	/**
	 * 用户头像的文件ID；未知用户或没有头像时为空串，并记下 lastError。
	 */
	public static String getMainPhotoFileId(String customUserID) {
		if (!ParamJudge.isValidCustomUserId(customUserID)) {
			lastError = ParamJudge.getLastError();
			return "";
		}
		// A uid of 0 is treated as an unknown user, so getUser is never asked for it.
		long uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
		UserInfo user = uid == 0 ? null : UserMgr.getInstance().getUser(uid);
		if (user == null || user.getMainPhotoFileID().length() == 0) {
			lastError = "no main photo for " + customUserID;
			return "";
		}
		return user.getMainPhotoFileID();
	}

	/**
	 * Returns null when there is no file ID, and the cache lookup itself may also yield null; the
	 * public getters pass either case on as null.
	 */
	private static ImagePhoto cachedPhoto(String customUserID) {
		String fileID = getMainPhotoFileId(customUserID);
		return fileID.length() == 0 ? null : ImageCache.getInstance().getPhoto(fileID);
	}

	private static ImageThumbnail cachedThumbnail(String customUserID, int width, int height) {
		String fileID = getMainPhotoFileId(customUserID);
		return fileID.length() == 0 ? null : ImageCache.getInstance().getThumbnail(fileID, width, height);
	}

	public static Bitmap getCachedMainPhoto(String customUserID) {
		ImagePhoto photo = cachedPhoto(customUserID);
		return photo == null ? null : photo.getBitmap();
	}

	public static byte[] getCachedMainPhotoBytes(String customUserID) {
		ImagePhoto photo = cachedPhoto(customUserID);
		return photo == null ? null : photo.getBuffer();
	}

	public static Uri getMainPhotoFileUri(String customUserID) {
		ImagePhoto photo = cachedPhoto(customUserID);
		return photo == null ? null : photo.getUri();
	}

	public static Bitmap getMainPhotoBitmap(String customUserID, int width, int height) {
		ImageThumbnail thumbnail = cachedThumbnail(customUserID, width, height);
		return thumbnail == null ? null : thumbnail.getBitmap();
	}

	public static byte[] getMainPhotoBytes(String customUserID, int width, int height) {
		ImageThumbnail thumbnail = cachedThumbnail(customUserID, width, height);
		return thumbnail == null ? null : thumbnail.getBuffer();
	}

	public static Uri getMainPhotoUri(String customUserID, int width, int height) {
		ImageThumbnail thumbnail = cachedThumbnail(customUserID, width, height);
		return thumbnail == null ? null : thumbnail.getUri();
	}

	/**
	 * 下载一张图片（宽高为 0 时取原图）。
	 */
	public static void downloadImage(String fileID, int width, int height, IMSDKMainPhoto.onDownloadImageListener listener) {
		// An illegal file ID fails at once, on the calling thread, with the fixed code 1003, and
		// no task starts. Otherwise the result arrives later through the task's callbacks.
		if (!ParamJudge.isFileIDLegal(fileID)) {
			lastError = ParamJudge.getLastError();
			if (listener != null) {
				listener.onFailure(1003, lastError);
			}
			return;
		}
		ImageUploadTask task = new ImageUploadTask();
		task.fileId = fileID;
		task.width = width;
		task.height = height;
		task.failListener = new DownloadFailureCallback(listener);
		task.progressListener = new DownloadProgressCallback3(listener);
		task.doneEndListener = new ImageDownloadTask(listener, fileID, task);
		task.start();
	}

	/**
	 * 取用户缩放到指定大小的头像：读用户资料，再从缓存或服务器取图。
	 */
	public static long downloadMainPhoto(String customUserID, int width, int height,
			IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
		// Seconds, truncated from milliseconds, so 12345 ms gives 12. The value is returned at
		// once, before the task has done any work.
		long actionTime = System.currentTimeMillis() / 1000;
		ScaledPhotoLoadTask task = new ScaledPhotoLoadTask();
		task.customUserId = customUserID;
		task.width = width;
		task.height = height;
		task.failListener = new MainPhotoFailureCallback(listener);
		task.progressListener = new MainPhotoProgressCallback(listener, customUserID);
		task.doneEndListener = new MainPhotoSuccessCallback(listener, task);
		task.start();
		return actionTime;
	}

	public static long downloadMainPhotoWithTimeout(String customUserID, long timeoutSeconds,
			IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
		long actionTime = System.currentTimeMillis() / 1000;
		// Unlike downloadMainPhoto, this takes a timeout in place of a width and height, and loads
		// the original photo.
		load(customUserID, timeoutSeconds, listener);
		return actionTime;
	}

	/**
	 * 取用户原始头像（MainPhotoLoadTask）；没有头像时以空图成功结束。
	 */
	public static void load(String customUserID, long timeoutSeconds,
			final IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
		final MainPhotoLoadTask task = new MainPhotoLoadTask();
		task.customUserId = customUserID;
		task.timeoutSeconds = timeoutSeconds;
		task.failListener = new MainPhotoFailureCallback(listener);
		task.progressListener = new MainPhotoProgressCallback(listener, customUserID);
		// Reads bitmap and buffer off the task only when it ends. That is why the task is final
		// and captured by the lambda.
		task.doneEndListener = () -> {
			if (listener != null) {
				listener.onSuccess(task.bitmap, task.buffer);
			}
		};
		task.start();
	}
}
