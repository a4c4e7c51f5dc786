/*
 * Moves the PhotoUploadTask on when the base info reply arrives, but only if the logged-in uid
 * still matches the uid the task started with.
 */
package am.imsdk.d.avatar;

import am.dtsocket.core.Command;
import am.imsdk.user.UserMgr;

import org.json.JSONObject;

/**
 * 上传主要头像--基本信息已更新, onDone 保存到本地
 */
final class PhotoUploadBaseInfoRecvCallback implements Command.RecvListener {

	private PhotoUploadTask task;

	PhotoUploadBaseInfoRecvCallback(PhotoUploadTask task) {
		this.task = task;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		// 当前登录用户已变更时不再继续
		if (task.getStartUid() != UserMgr.getInstance().getMyUid()) {
			// The task is then neither advanced nor failed here.
			return;
		}
		task.nextStep();
	}
}
