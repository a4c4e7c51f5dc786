/*
 * Keeps one lazily created instance. loadImage tags the view with the file ID, uses ImageCache's
 * thumbnail of the requested size when it holds a bitmap, and otherwise starts
 * IMSDKMainPhoto.downloadImage, whose callback checks the tag before setting the bitmap.
 */
package imsdk.ui.image;

import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImageThumbnail;
import am.imsdk.media.ParamJudge;

import android.content.Context;
import android.graphics.Bitmap;

import imsdk.data.mainphoto.IMSDKMainPhoto;
import imsdk.rounded.RoundedImageView2;

/**
 * Puts a user's main photo, given by its file ID, into an avatar view: from the image cache when
 * it is there, else after downloading it. The view's tag holds the file ID it waits for, so a row
 * reused for another user in the meantime keeps its own photo.
 */
public final class ImageLoader {

	/**
	 * volatile, so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ImageLoader sInstance;

	private ImageLoader() {
	}

	public static ImageLoader getInstance(Context context) {
		if (sInstance == null) {
			synchronized (ImageLoader.class) {
				if (sInstance == null) {
					sInstance = new ImageLoader();
				}
			}
		}
		return sInstance;
	}

	public void loadImage(final RoundedImageView2 imageView, final String fileID, int width, int height) {
		// The tag is set before any return, so even an illegal ID replaces it, and a download
		// started earlier for this view no longer matches.
		imageView.setTag(fileID);
		if (!ParamJudge.isFileIDLegal(fileID)) {
			return;
		}
		ImageThumbnail thumbnail = ImageCache.getInstance().getThumbnail(fileID, width, height);
		// A cached thumbnail without a bitmap counts as a miss and leads to a download.
		if (thumbnail != null && thumbnail.getBitmap() != null) {
			imageView.setImageBitmap(thumbnail.getBitmap());
			return;
		}
		IMSDKMainPhoto.downloadImage(fileID, width, height, new IMSDKMainPhoto.onDownloadImageListener() {
			@Override
			public void onProgress(double progress) {
			}

			@Override
			public void onSuccess(String downloadedFileID, Bitmap bitmap) {
				// If the view was given another file ID in the meantime, its tag differs and this
				// bitmap is dropped.
				if (bitmap != null && fileID.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(int errno, String errmsg) {
			}
		});
	}
}
