/*
 * Fails the PhotoUploadTask with the error message from the upload, passing it on unchanged.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;

/**
 * 上传主要头像--上传失败
 */
final class PhotoUploadFailCallback implements Action.FailListener {

	private PhotoUploadTask task;

	PhotoUploadFailCallback(PhotoUploadTask task) {
		this.task = task;
	}

	@Override
	public void onActionFailed(String error) {
		task.fail(error);
	}
}
