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
		SdkInitManager.setPhotoRetrying(this.target, false);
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
		SdkInitManager.setPhotoRetrying(this.target, false);
		if (!this.target.mainPhotoInited)
		{
			SdkInitManager.setMainPhotoInited(this.target, true);
			DTNotificationCenter.getInstance().postNotification("MainPhotoModuleInitialized");
			SdkInitManager.setNicknameInited(this.target, true);
			DTNotificationCenter.getInstance().postNotification("NicknameModuleInitialized");
			this.target.checkInitAllAndRetry();
		}
	}
}
