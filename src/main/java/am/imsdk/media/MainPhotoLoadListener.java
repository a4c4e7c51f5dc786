/*
 * Receives the result of the main photo request made for SdkInitManager. Success marks the main
 * photo and nickname modules as initialized once, posts a notification for each and calls back
 * into the manager. Failure lets the manager retry a limited number of times.
 */
package am.imsdk.media;

import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoLoadListener
	implements IMSDKMainPhoto.OnBitmapRequestProgressListener
{
	private SdkInitManager target;

	MainPhotoLoadListener(SdkInitManager paramSdkInitManager)
	{
		this.target = paramSdkInitManager;
	}

	@Override
	public final void onFailure(String paramString)
	{
		this.target.photoRetrying = false;
		// retryCount values 0, 1 and 2 each allow one more attempt, so at most three retries
		// follow the first failure.
		if (this.target.retryCount < 3)
		{
			SdkInitManager localSdkInitManager = this.target;
			localSdkInitManager.retryCount = (1 + localSdkInitManager.retryCount);
			this.target.checkInitAllAndRetry();
		}
	}

	@Override
	public final void onProgress(double paramDouble)
	{
	}

	@Override
	public final void onSuccess(Bitmap paramBitmap, byte[] paramArrayOfByte)
	{
		this.target.photoRetrying = false;
		// The check makes repeated successes post the notifications only once.
		if (!this.target.mainPhotoInited)
		{
			this.target.mainPhotoInited = true;
			DTNotificationCenter.getInstance().postNotification("MainPhotoModuleInitialized");
			this.target.nicknameInited = true;
			DTNotificationCenter.getInstance().postNotification("NicknameModuleInitialized");
			this.target.checkInitAllAndRetry();
		}
	}
}
