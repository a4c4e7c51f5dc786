/*
 * Loads a user's main photo, keyed by customUserId, as a three-step Action. Step 1 resolves the
 * custom id, step 2 maps it to a numeric uid and requests that user's base info, and step 3 reads
 * the main photo file id from the stored user. A cached photo is copied at once into the public
 * bitmap and buffer fields. Otherwise an ImageDownloadTask is started whose listeners hold this
 * task. An empty file id finishes the task with bitmap and buffer left null.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.ImageDownloadTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

/**
 * 获取自己主要头像图片
 */
public final class MainPhotoLoadTask extends Action {

	public Bitmap bitmap = null;

	public byte[] buffer = null;

	public String customUserId = "";

	public MainPhotoLoadTask() {
		stepCount = 3;
	}

	private long userId = 0;

	@Override
	public void runStep(int step) {
		switch (step) {
		case 1:
			resolveByName(customUserId);
			break;

		case 2: {
			// userId is looked up only while it is still 0, so a uid kept from an earlier run of
			// this step is reused.
			if (userId == 0)
				userId = UserMgr.getInstance().getUidByCustomUserID(customUserId);

			if (userId == 0){
				DTLog.w("doneWithIMSDKError!");
				failWithSdkError();
			}
			else
				fetchBaseInfo(userId);
		}
			break;

		case 3: {
			if (userId == 0){
				DTLog.w("doneWithIMSDKError!");
				failWithSdkError();
			}
			else {
				// Relies on step 2 having loaded this user's base info; length() is called
				// directly on the file id, so it must be non-null.
				String aMainPhotoFileID = UserMgr.getInstance().getUser(userId).getMainPhotoFileID();
				DTLog.d("mainPhotoFileID:" + aMainPhotoFileID);
				if (aMainPhotoFileID.length() == 0)
					finish();
				else {
					ImagePhoto aImage = ImageCache.getInstance().getPhoto(aMainPhotoFileID);
					if (aImage.getBitmap() != null) {
						bitmap = aImage.getBitmap();
						buffer = aImage.getBuffer();
						finish();
					} else {
						ImageDownloadTask aTK = new ImageDownloadTask();
						aTK.failListener = new MainPhotoDownloadFailCallback(this);
						aTK.progressListener = new MainPhotoDownloadProgressCallback(this);
						aTK.doneEndListener = new MainPhotoDownloadDoneCallback(this, aTK);
						aTK.fileId = aMainPhotoFileID;
						aTK.start();
					}
				}
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailed(String vError) {

	}

	@Override
	public void onReset() {

	}

	@Override
	public void onDone() {

	}

	@Override
	public void validate() {
		// Rejects a customUserId that ParamJudge does not accept, failing the task with an SDK
		// error.
		if (!ParamJudge.isValidCustomUserId(customUserId)){
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
	}
}
