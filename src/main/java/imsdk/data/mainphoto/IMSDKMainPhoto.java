/*
 * Static entry point for other users' main photos: each method forwards its arguments unchanged to
 * MainPhotoStore and returns its result, so caching, downloading and error state all live there.
 * Lookups come in pairs, one keyed only by user ID or file ID and one also taking maxWidth and
 * maxHeight, and getLastError reads the store's last error text.
 */
package imsdk.data.mainphoto;

import am.imsdk.callback.MainPhotoStore;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMSDK;

public final class IMSDKMainPhoto {
	
	/**
	 * Callback for request; onSuccess hands over both the decoded Bitmap and its raw bytes, while
	 * onFailure reports only the file ID.
	 */
	public interface OnBitmapRequestProgressListener {
		
		void onProgress(double progress);
		
		void onSuccess(Bitmap mainPhotoBitmap, byte[] mainPhotoBytes);
		
		void onFailure(String fileID);

	}
	
	/**
	 * Callback for downloadImage, which reports failure as an error number and message instead of
	 * a file ID.
	 */
	public static interface onDownloadImageListener {
		
		void onProgress(double progress);
		
		void onSuccess(String fileID, Bitmap bitmap);
		
		void onFailure(int errno, String errmsg);
	}
	
	public static void addOnDataChangedListener(String fileID, IMSDK.OnDataChangedListener onDataChangedListener) {
		
		MainPhotoStore.addDataChangedListener(fileID, onDataChangedListener);
	}
	
	public static void downloadImage(String fileID, int maxWidth, int maxHeight, onDownloadImageListener listener) {
		
		MainPhotoStore.downloadImage(fileID, maxWidth, maxHeight, listener);
	}
	
	/**
	 * Same as the sized overload, with 0 passed for both maxWidth and maxHeight.
	 */
	public static void downloadImage(String fileID, onDownloadImageListener listener) {
		
		MainPhotoStore.downloadImage(fileID, 0, 0, listener);
	}
	
	public static Bitmap get(String customUserId) {
		
		return MainPhotoStore.getCachedMainPhoto(customUserId);
	}
	
	public static Bitmap get(String customUserId, int maxWidth, int maxHeight) {
		
		return MainPhotoStore.getMainPhotoBitmap(customUserId, maxWidth, maxHeight);
	}
	
	public static String getFileID(String customUserId) {

		return MainPhotoStore.getMainPhotoFileId(customUserId);
	}
	
	public static String getLastError() {
		
		return MainPhotoStore.getLastError();
	}
	
	public static byte[] getLocalBuffer(String customUserId) {
		
		return MainPhotoStore.getCachedMainPhotoBytes(customUserId);
	}
	
	public static byte[] getLocalBuffer(String customUserId, int maxWidth, int maxHeight) {
		
		return MainPhotoStore.getMainPhotoBytes(customUserId, maxWidth, maxHeight);
	}
	
	public static Uri getLocalUri(String customUserId) {
		
		return MainPhotoStore.getMainPhotoFileUri(customUserId);
	}
	
	public static Uri getLocalUri(String customUserId, int maxWidth, int maxHeight) {
		
		return MainPhotoStore.getMainPhotoUri(customUserId, maxWidth, maxHeight);
	}
	
	public static void removeOnDataChangedListener(IMSDK.OnDataChangedListener onDataChangedListener) {
		
		MainPhotoStore.removeDataChangedListener(onDataChangedListener);
	}
	
	/**
	 * The two request overloads differ in key: this one takes a file ID and size bounds, the other
	 * a custom user ID and a timeout in seconds; both return MainPhotoStore's long unchanged.
	 */
	public static long request(String fileID, int maxWidth, int maxHeight, OnBitmapRequestProgressListener onBitmapRequestProgressListener) {
		
		return MainPhotoStore.downloadMainPhoto(fileID, maxWidth, maxHeight, onBitmapRequestProgressListener);
	}
	
	public static long request(String customUserId, long timeoutSeconds, OnBitmapRequestProgressListener onBitmapRequestProgressListener) {
		
		return MainPhotoStore.downloadMainPhotoWithTimeout(customUserId, timeoutSeconds, onBitmapRequestProgressListener);
	}

}
