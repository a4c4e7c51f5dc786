/*
 * Passes each download progress percentage unchanged to the MainPhotoLoadTask, which reports it
 * through its own reportProgress.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;

/**
 * 获取主要头像--下载进度
 */
final class MainPhotoDownloadProgressCallback implements Action.ProgressListener {

	private MainPhotoLoadTask task;

	MainPhotoDownloadProgressCallback(MainPhotoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(double percentage) {
		task.reportProgress(percentage);
	}
}
