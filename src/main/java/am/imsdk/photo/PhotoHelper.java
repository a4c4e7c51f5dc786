/*
 * Static helpers that read bitmaps from ImageCache and look up user IDs through UserMgr and
 * AppSettings.
 */
package am.imsdk.photo;

import am.imsdk.media.AppSettings;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.image.cache.ImageThumbnail;
import am.imsdk.user.UserMgr;

import android.graphics.Bitmap;

public final class PhotoHelper
{
	public static Bitmap loadBitmap(String avatarFileID)
	{
		ImagePhoto localImagePhoto = ImageCache.getInstance().getPhoto(avatarFileID);
		// Returns null when the cache has no photo for this file ID.
		if (localImagePhoto != null)
			return localImagePhoto.getBitmap();
		return null;
	}

	private static Bitmap loadScaledBitmap(String avatarFileID, int w, int h)
	{
		// A width of 0 means the full photo; any other width asks for a w by h thumbnail. Either
		// path returns null when the cache has no matching image.
		if (w != 0)
		{
			ImageThumbnail localImageThumbnail = ImageCache.getInstance().getThumbnail(avatarFileID, w, h);
			if (localImageThumbnail != null)
				return localImageThumbnail.getBitmap();
		}
		else
		{
			ImagePhoto localImagePhoto = ImageCache.getInstance().getPhoto(avatarFileID);
			if (localImagePhoto != null)
				return localImagePhoto.getBitmap();
		}
		return null;
	}

	public static long getUidByCustomUserID(String customUserID)
	{
		return UserMgr.getInstance().getUidByCustomUserID(customUserID);
	}

	private static long getLastLoginUid()
	{
		return AppSettings.getInstance().getLastLoginUid();
	}
}
