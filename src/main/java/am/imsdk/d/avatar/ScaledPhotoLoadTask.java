/*
 * Loads a thumbnail of a user's main photo at the requested width and height. Step 1 resolves
 * customUserId. Step 2 maps it to a uid and requests that user's "baseinfo" property with
 * UserInfoBatchRequest. Step 3 reads the main photo file id from the stored user. A cached
 * thumbnail is copied into bitmap and buffer and the task finishes; otherwise an ImageDownloadTask
 * of the same size is started, with listeners that hold this task. An empty file id finishes the
 * task with no image.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.ImageDownloadTask;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.media.ParamJudge;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImageThumbnail;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * 下载缩放头像图片
 */
public final class ScaledPhotoLoadTask extends Action{

	public ScaledPhotoLoadTask() {
		stepCount = 3;
	}
	/** 自定义Id **/
	public String customUserId = "";
	
	/** 位图 **/
	public Bitmap bitmap;
	
	/** 二进制 **/
	public byte[] buffer;
	
	/** 宽 **/
	public int width;
	
	/** 高 **/
	public int height;
	
	/** 用户 Id **/
	private long userId;
			
	@Override
	public void runStep(int step) {
		switch (step){
		case 1:
			resolveByName(customUserId);
			break;			
			
		case 2:
			{
				// The uid is looked up again each time this step runs; a 0 result means the custom
				// id is not known locally, and the task fails.
				userId = UserMgr.getInstance().getUidByCustomUserID(customUserId);
				
				if (userId == 0){
					DTLog.w("doneWithIMSDKError!");
					failWithSdkError();
					break;
				}
				
				UserInfoBatchRequest cmd = new UserInfoBatchRequest();
				// The uid is passed to applyTimeout, the same way RelationSyncTask adds each uid
				// to a batch request.
				cmd.applyTimeout(userId);
				cmd.addProperty("baseinfo");
				cmd.failureListener = new ScaledPhotoBaseInfoFailCallback(this);
				cmd.recvListener = new ScaledPhotoBaseInfoRecvCallback(this);
				cmd.sendOrRetry();			
			}
			break;
			
		case 3:
			{
				// Relies on step 2 having set a non-zero userId; length() is called on the file
				// id, so it must be non-null.
				String aMainPhotoFileID = UserMgr.getInstance().getUser(userId).getMainPhotoFileID();
				Log.e("IMSDK", aMainPhotoFileID);
				DTLog.d("mainPhotoFileID:" + aMainPhotoFileID);
				if (aMainPhotoFileID.length() == 0){
					finish();
					break;
				}
				
				// The cache is queried by file id together with width and height, the same size
				// that is later passed to the download.
				ImageThumbnail aThumbnail = ImageCache.getInstance().getThumbnail(aMainPhotoFileID, width, height);
				if (aThumbnail.getBitmap() != null) {
					bitmap = aThumbnail.getBitmap();
					buffer = aThumbnail.getBuffer();
					finish();
					DTLog.d("mainPhotoFileID3:" + aMainPhotoFileID);
				} else {
					ImageDownloadTask aTK = new ImageDownloadTask();
					aTK.fileId = aMainPhotoFileID;
					aTK.width = width;
					aTK.height = height;
					aTK.failListener = new ScaledPhotoDownloadFailCallback(ScaledPhotoLoadTask.this);
					aTK.progressListener = new ScaledPhotoDownloadProgressCallback(ScaledPhotoLoadTask.this);
					aTK.doneEndListener = new ScaledPhotoDownloadDoneCallback(ScaledPhotoLoadTask.this);
					aTK.start();
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 数据验证
	 */
	@Override
	public void validate() {
		// width and height must both be positive because they size the thumbnail lookup and the
		// download; width 0, for example, fails with an SDK error.
		if (!ParamJudge.isValidCustomUserId(customUserId)){
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
		else if (width <= 0){
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
		else if (height <= 0){
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
	}
}
