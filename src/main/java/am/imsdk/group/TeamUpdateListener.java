/*
 * Handles the server reply to GroupCreateTask's TeamCreate request. It stores "teamid" in the
 * task's groupId and fails the task with a server error when ParamJudge rejects the ID. It then
 * checks the cached team info for type Group, a non-empty uid list and a non-zero uid, and posts
 * "TeamUpdated:<id>". It finishes the task only when TeamManager also returns group info with
 * members. Any other failed check only logs and returns, leaving the task unfinished.
 */
package am.imsdk.group;

import am.dtsocket.core.Command.RecvListener;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.group.IMGroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class TeamUpdateListener implements RecvListener {
    private GroupCreateTask groupTask;

    TeamUpdateListener(GroupCreateTask groupTask) {
        this.groupTask = groupTask;
    }

    @Override
    public final void onRecvEnd(JSONObject body) throws JSONException {
        // groupId
        groupTask.groupId = body.getLong("teamid");
        if (!ParamJudge.isTeamIDLegal(groupTask.groupId)) {
            groupTask.failWithServerError();
            return;
        }

        // 检查 群信息的缓存
        PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(groupTask.groupId);
		if (teamInfo.getTeamType() != PrivateTeamInfo.TeamType.Group) {
			DTLog.e("teamInfo.mTeamType != TeamType.Group");
			return;
		}

		if (teamInfo.getUidList().size() == 0) {
			DTLog.e("teamInfo.getUIDList().size() == 0");
			return;
		}

		if (teamInfo.getUid() == 0) {
			DTLog.e("teamInfo.getUID() == 0");
			return;
		}

		// 通知群信息已更新
		DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + teamInfo.getTeamId());

        // 检查内存中的群信息
        IMGroupInfo groupInfo = TeamManager.getInstance().getGroupInfo(groupTask.groupId);
        if (groupInfo == null) {
            DTLog.e("groupInfo == null");
            return;
        }

		if (groupInfo.getMemberList().size() == 0) {
			DTLog.e("groupInfo.getMemberList().size() == 0");
			return;
		}

        groupTask.finish();
    }
}
