/*
 * Receives a failed SetUserInfoCommand for UpdateNicknameTask, logs the error code and error JSON,
 * and fails that task with an SDK error whatever the error type.
 */
package am.imsdk.d.nickname;

import am.dtsocket.core.Command;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * 更新当前用户昵称内部类--操作失败
 */
final class NicknameUpdateFailureCallback implements Command.FailureListener{

	private UpdateNicknameTask task;

	NicknameUpdateFailureCallback(UpdateNicknameTask task){
		this.task = task;
	}
	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		DTLog.w("doneWithIMSDKError! errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
		task.failWithSdkError();				
	}
}
