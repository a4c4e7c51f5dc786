/*
 * When the main photo download ends, copies the downloaded bitmap and buffer from the
 * ImageDownloadTask into the MainPhotoLoadTask, then finishes that task.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.ImageDownloadTask;

/**
 * 获取主要头像--下载完成
 */
final class MainPhotoDownloadDoneCallback implements Action.DoneEndListener {

	private MainPhotoLoadTask task;
	private ImageDownloadTask download;

	MainPhotoDownloadDoneCallback(MainPhotoLoadTask task, ImageDownloadTask download) {
		this.task = task;
		this.download = download;
	}

	@Override
	public void onActionDoneEnd() {
		task.bitmap = download.bitmap;
		task.buffer = download.buffer;
		task.finish();
	}
}
