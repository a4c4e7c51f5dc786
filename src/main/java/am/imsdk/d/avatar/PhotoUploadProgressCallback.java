/*
 * Passes each upload progress percentage unchanged to the PhotoUploadTask, which reports it
 * through its own reportProgress.
 */
package am.imsdk.d.avatar;

import am.imsdk.file.transfer.FileUploader;
import am.imsdk.action.Action;

/**
 * 上传主要头像--上传进度
 */
final class PhotoUploadProgressCallback implements Action.ProgressListener {

	private PhotoUploadTask task;

	PhotoUploadProgressCallback(PhotoUploadTask task, FileUploader uploader) {
		this.task = task;
	}

	@Override
	public void onProgress(double percentage) {
		task.reportProgress(percentage);
	}
}
