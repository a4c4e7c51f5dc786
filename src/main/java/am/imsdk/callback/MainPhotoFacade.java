/*
 * Exposes the signed-in user's own avatar. Every getter looks up the current customUserID and
 * delegates to MainPhotoStore, so failures land in that store's lastError. Uploads run as a
 * PhotoUploadTask whose callbacks feed the caller's listener. On success the task posts
 * MainPhotoUpdated, which MainPhotoStore turns into onDataChanged calls for the listeners
 * registered under this user. Readiness comes from SdkInitManager, and a
 * MainPhotoModuleInitialized notification fires the single initialized listener.
 */
package am.imsdk.callback;

import am.imsdk.d.avatar.PhotoUploadTask;
import am.imsdk.media.SdkInitManager;
import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.util.Observable;
import java.util.Observer;

/**
 * 自己的头像：读自己的缓存头像（经 MainPhotoStore），上传新头像（PhotoUploadTask）。
 */
public final class MainPhotoFacade {
	/**
	 * This is a single slot, so a new setter call replaces the old listener. The observer is
	 * registered in the static block, so only notifications posted after this class loads reach
	 * it.
	 */
	static IMMyself.OnInitializedListener initializedListener;

	static {
		DTNotificationCenter.getInstance().addObserver("MainPhotoModuleInitialized", new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (initializedListener != null) {
					initializedListener.onInitialized();
				}
			}
		});
	}

	public static String getLastError() {
		return MainPhotoStore.getLastError();
	}

	public static boolean isInitialized() {
		return SdkInitManager.getInstance().isMainPhotoReady();
	}

	public static void setInitializedListener(IMMyself.OnInitializedListener listener) {
		initializedListener = listener;
	}

	/**
	 * Reads only the local cache and downloads nothing. It returns null when the user has no photo
	 * file ID or the cache has no full-size photo.
	 */
	public static Bitmap getDefaultPhoto() {
		return MainPhotoStore.getCachedMainPhoto(IMMyself.getCustomUserID());
	}

	public static byte[] getDefaultPhotoBytes() {
		return MainPhotoStore.getCachedMainPhotoBytes(IMMyself.getCustomUserID());
	}

	public static Uri getDefaultPhotoUri() {
		return MainPhotoStore.getMainPhotoFileUri(IMMyself.getCustomUserID());
	}

	/**
	 * Does the same cache lookup for a width by height thumbnail. A size that was never cached
	 * gives null.
	 */
	public static Bitmap getPhoto(int width, int height) {
		return MainPhotoStore.getMainPhotoBitmap(IMMyself.getCustomUserID(), width, height);
	}

	public static byte[] getPhotoBytes(int width, int height) {
		return MainPhotoStore.getMainPhotoBytes(IMMyself.getCustomUserID(), width, height);
	}

	public static Uri getPhotoUri(int width, int height) {
		return MainPhotoStore.getMainPhotoUri(IMMyself.getCustomUserID(), width, height);
	}

	/**
	 * 上传新头像并写入自己的资料；成功后发出 MainPhotoUpdated。
	 */
	public static void uploadPhoto(Bitmap bitmap, final IMSDK.OnActionProgressListener listener) {
		// Captured now so that the notification names the user who started the upload, even if the
		// signed-in user changes before it finishes.
		final String customUserID = IMMyself.getCustomUserID();
		PhotoUploadTask task = new PhotoUploadTask();
		task.bitmap = bitmap;
		task.progressListener = progress -> {
			if (listener != null) {
				listener.onProgress(progress);
			}
		};
		task.failListener = error -> {
			if (listener != null) {
				listener.onFailure(error);
			}
		};
		// The caller hears onSuccess before the notification goes out, so it runs before any
		// data-changed listeners.
		task.doneEndListener = () -> {
			if (listener != null) {
				listener.onSuccess();
			}
			DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated", customUserID);
		};
		task.start();
	}
}
