/*
 * After the upload ends, this stores the uploader's file ID on the PhotoUploadTask and then
 * advances it, so the ID is already set when the next step runs.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;

/**
 * 上传主要头像--上传完成, 记下文件ID后更新基本信息
 */
final class PhotoUploadDoneCallback implements Action.DoneEndListener {

	private PhotoUploadTask task;
	private FileUploader uploader;

	PhotoUploadDoneCallback(PhotoUploadTask task, FileUploader uploader) {
		this.task = task;
		this.uploader = uploader;
	}

	@Override
	public void onActionDoneEnd() {
		task.fileId = uploader.fileId;
		task.nextStep();
	}
}
