/*
 * Moves the ScaledPhotoLoadTask on to its download step, but only if the logged-in uid still
 * matches the uid the task started with.
 */
package am.imsdk.d.avatar;

import am.dtsocket.core.Command;
import am.imsdk.user.UserMgr;

import org.json.JSONObject;

/**
 * 下载缩放头像--基本信息已由请求保存, 进入下载步骤
 */
final class ScaledPhotoBaseInfoRecvCallback implements Command.RecvListener {

	private ScaledPhotoLoadTask task;

	ScaledPhotoBaseInfoRecvCallback(ScaledPhotoLoadTask task) {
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
