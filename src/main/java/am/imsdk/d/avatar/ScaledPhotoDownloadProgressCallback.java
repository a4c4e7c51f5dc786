/*
 * Passes each download progress percentage unchanged to the ScaledPhotoLoadTask, which reports it
 * through its own reportProgress.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;

/**
 * 下载缩放头像--下载进度
 */
final class ScaledPhotoDownloadProgressCallback implements Action.ProgressListener {

	private ScaledPhotoLoadTask task;

	ScaledPhotoDownloadProgressCallback(ScaledPhotoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(double percentage) {
		task.reportProgress(percentage);
	}
}
