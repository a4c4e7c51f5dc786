/*
 * When the base info request for a scaled photo fails, this fails the ScaledPhotoLoadTask with the
 * command's error type, code and error JSON, passed on unchanged.
 */
package am.imsdk.d.avatar;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * 下载缩放头像--获取基本信息失败
 */
final class ScaledPhotoBaseInfoFailCallback implements Command.FailureListener {

	private ScaledPhotoLoadTask task;

	ScaledPhotoBaseInfoFailCallback(ScaledPhotoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		task.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}
}
