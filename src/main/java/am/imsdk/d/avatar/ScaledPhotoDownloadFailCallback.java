/*
 * Fails the ScaledPhotoLoadTask with the error message from the download, passing it on unchanged.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;

/**
 * 下载缩放头像--下载失败
 */
final class ScaledPhotoDownloadFailCallback implements Action.FailListener {

	private ScaledPhotoLoadTask task;

	ScaledPhotoDownloadFailCallback(ScaledPhotoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onActionFailed(String error) {
		task.fail(error);
	}
}
