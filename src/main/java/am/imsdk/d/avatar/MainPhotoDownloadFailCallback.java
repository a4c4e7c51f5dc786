/*
 * Fails the MainPhotoLoadTask with the error message from the download, passing it on unchanged.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;

/**
 * 获取主要头像--下载失败
 */
final class MainPhotoDownloadFailCallback implements Action.FailListener {

	private MainPhotoLoadTask task;

	MainPhotoDownloadFailCallback(MainPhotoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onActionFailed(String error) {
		task.fail(error);
	}
}
