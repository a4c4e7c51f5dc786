/*
 * Finishes the UpdateNicknameTask as soon as the nickname update reply arrives. The reply JSON
 * itself is not read here.
 */
package am.imsdk.d.nickname;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * 更新当前用户昵称内部类--操作成功
 */
final class NicknameUpdateRecvCallback implements Command.RecvListener{

	private UpdateNicknameTask task;

	/**
	 * SetUserInfoCommand has already stored the new base info on the current user.
	 */
	NicknameUpdateRecvCallback(UpdateNicknameTask task){
		this.task = task;
	}
	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		task.finish();
	}
}
