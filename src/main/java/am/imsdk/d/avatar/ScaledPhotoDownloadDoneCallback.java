/*
 * After the scaled photo download ends, this reads the result back from ImageCache rather than
 * from the download, then copies its bitmap and buffer to the ScaledPhotoLoadTask and finishes it.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImageThumbnail;
import am.imsdk.user.UserMgr;

/**
 * 下载缩放头像--下载完成, 缩略图已由下载任务存入缓存
 */
final class ScaledPhotoDownloadDoneCallback implements Action.DoneEndListener {

	private ScaledPhotoLoadTask task;

	ScaledPhotoDownloadDoneCallback(ScaledPhotoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onActionDoneEnd() {
		long userId = UserMgr.getInstance().getUidByCustomUserID(task.customUserId);
		String mainPhotoFileID = UserMgr.getInstance().getUser(userId).getMainPhotoFileID();
		// The cache lookup uses the user's main photo file ID together with the task's width and
		// height.
		ImageThumbnail thumbnail = ImageCache.getInstance().getThumbnail(mainPhotoFileID, task.width, task.height);
		task.bitmap = thumbnail.getBitmap();
		task.buffer = thumbnail.getBuffer();
		task.finish();
	}
}
