/*
 * Uploads a new main photo for the logged-in user and records its file id in that user's base
 * info. Step 1 compresses bitmap through BitmapCompressTask when no buffer was given, and step 2
 * uploads buffer with FileUploader. Step 3 writes fileId under key "p" of the base-info JSON and
 * sends it with SetUserInfoCommand. Nothing in this class sets fileId, so the step 2 listeners
 * must fill it in before step 3 reads it. onDone caches the image under fileId and saves the new
 * base info locally.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;
import am.imsdk.cmd.user.SetUserInfoCommand;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传自己主要头像图片任务
 */
public final class PhotoUploadTask extends Action {

	public Bitmap bitmap;
	public String fileId;
	public byte[] buffer;
	private String baseInfo;

	public PhotoUploadTask() {
		stepCount = 3;
		timeoutSeconds = 40L;
	}

	@Override
	public void runStep(int step) {
		switch (step) {
		case 1: {
			// A non-empty buffer from the caller is uploaded as it is, and compression is skipped.
			if ((buffer == null) || (buffer.length == 0)) {
				BitmapCompressTask bitmapCompressTask = new BitmapCompressTask(this);
				// The step ends here; BitmapCompressTask is handed this task so it can continue
				// the flow.
				bitmapCompressTask.execute(new Bitmap[] { this.bitmap });
			} else {
				nextStep();
			}
		}
			break;

		case 2:
			FileUploader uploadTask = new FileUploader();
			uploadTask.buffer = buffer;
			uploadTask.failListener = new PhotoUploadFailCallback(PhotoUploadTask.this);
			uploadTask.progressListener = new PhotoUploadProgressCallback(PhotoUploadTask.this, uploadTask);
			uploadTask.doneEndListener = new PhotoUploadDoneCallback(PhotoUploadTask.this, uploadTask);
			uploadTask.start();
			break;

		case 3:
			// 当前登录用户已变更时直接结束
			long uid3 = UserMgr.getInstance().getMyUid();
			// Comparing against getStartUid keeps a photo uploaded under one account from being
			// written into another account's profile; in that case the task finishes rather than
			// fails.
			if(uid3 != getStartUid()){
				finish();
				break;
			}
			
			// A null or empty fileId means there is no usable id for the photo, so the profile is
			// not touched.
			if (fileId == null){
				DTLog.w("doneWithIMSDKError!");
				failWithSdkError();
				break;
			}
			
			if (fileId.length() == 0){
				DTLog.w("doneWithIMSDKError!");
				failWithSdkError();
				break;
			}
			
			SetUserInfoCommand cmd = new SetUserInfoCommand();
			String mSBaseInfoJson = UserMgr.getInstance().getMyself().getBaseInfo();
			JSONObject mBaseInfoData = null;
			// Base info that is not valid JSON is replaced by an empty object, so the update then
			// carries only the "p" key.
			try {
				mBaseInfoData = new JSONObject(mSBaseInfoJson);
			} catch (JSONException e) {
				mBaseInfoData = new JSONObject();
			}
			try {
				mBaseInfoData.put("p", fileId);
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.w("doneWithIMSDKError!");
				failWithSdkError();
				break;
			}
			DTLog.d("upload mFileID: " + fileId);
			// baseInfo is kept so that onDone can store the same JSON locally; it stays null if
			// step 3 never gets this far.
			baseInfo = mBaseInfoData.toString();		
			cmd.baseInfo = mBaseInfoData.toString();
			cmd.failureListener = new PhotoUploadBaseInfoFailCallback(this);
			cmd.recvListener = new PhotoUploadBaseInfoRecvCallback(this);
			cmd.sendOrRetry();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDone() {
		// Local caching needs both a bitmap and a non-empty buffer; when only a buffer was
		// supplied, nothing is cached and an error is logged.
		if (bitmap == null){
			DTLog.e("mBitmap == null");
		}
		else if (buffer == null) {
			DTLog.e("mBuffer == null");
		}
		else if (buffer.length == 0) {
			DTLog.e("mBuffer.length == 0");
		}
		else {
			// The photo is cached under the server fileId, so a later load of that id can be
			// served from the cache.
			ImagePhoto aImage = ImageCache.getInstance().getPhoto(fileId);
			aImage.setBitmap(bitmap);
			aImage.setBuffer(buffer);
			aImage.saveToFile();

			if (baseInfo != null) {
				UserInfo aBuddyInfo = UserMgr.getInstance().getMyself();
				aBuddyInfo.setBaseInfo(baseInfo);
				aBuddyInfo.saveToFile();
			}

			Log.d("imsdk", "==mNewBaseInfo:" + baseInfo);
		}
	}

	@Override
	public void validate() {
		// At least one of bitmap and buffer must be given, because step 1 compresses bitmap only
		// when buffer is empty.
		if ((bitmap == null) && (buffer == null)){
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
	}
}
