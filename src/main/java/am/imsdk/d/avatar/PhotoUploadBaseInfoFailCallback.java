/*
 * When the base info update after a photo upload fails, this fails the PhotoUploadTask with the
 * command's error type, code and error JSON, passed on unchanged.
 */
package am.imsdk.d.avatar;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * 上传主要头像--更新基本信息失败
 */
final class PhotoUploadBaseInfoFailCallback implements Command.FailureListener {

	private PhotoUploadTask task;

	PhotoUploadBaseInfoFailCallback(PhotoUploadTask task) {
		this.task = task;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		task.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
