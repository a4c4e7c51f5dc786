/*
 * Syncs a group's sub-team list and the members of its first sub-team, then stores every sub-team
 * locally. teamList holds TeamSyncItem entries; validate empties it, and step 1 sends
 * TeamGetSubTeams with listeners given this task. Step 2 skips the member fetch when teamList is
 * empty and otherwise sends TeamGetMembers for groupId. Step 3 either finishes or requests "cid"
 * for the unresolved uids of the first entry, in batches of at most 100. onDone caches each entry,
 * adds its ID to the current user, posts "TeamUpdated:<id>" and saves the user.
 */
package am.imsdk.group;

import am.imsdk.action.Action;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.d.teamsync.TeamSyncItem;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.team.TeamGetMembers;
import am.imsdk.request.team.TeamGetSubTeams;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组 同步子群列表 和 子群成员 任务
 */
public final class GroupTeamSyncTask extends Action {
	// 客户端 群 id 字符串
	public String groupIdText = "";

    /**
     * 群ID 数字
     */
    private long groupId;

    /**
     * 此次批次，子群列表
     */
    List teamList = new ArrayList();

    /**
     * 需要获取用户信息的批次数量
     */
    int teamCount = 0;

    public GroupTeamSyncTask() {
        stepCount = 3;
    }

    @Override
    public final void validate() {
        // 1. 参数合法性判断
        if (!ParamJudge.isNumeric(groupIdText)) {
            DTLog.w("doneWithIMSDKError!");

            this.failWithSdkError();
            return;
        }

        this.groupId = Long.parseLong(groupIdText);
        // Negative IDs fail here as well as 0.
        if (this.groupId <= 0) {
            DTLog.w("doneWithIMSDKError!");

            this.failWithSdkError();
            return;
        }

        // Emptying teamList here means a rerun starts without the previous run's sub-teams.
        teamList.clear();
    }

    @Override
    public final void runStep(int nStep) {
        switch (nStep) {
        case 1: {
            // 发包，获取子群信息
            TeamGetSubTeams request = new TeamGetSubTeams();
            request.failureListener = new SubTeamFetchFailedListener(this);
            request.recvListener = new SubTeamFetchListener(this);
            request.setGroupId(groupId);
            request.sendOrRetry();

            break;
        }
        case 2: {
            // With no sub-teams there are no members to fetch, so the task moves on to step 3,
            // which finishes it.
            if (teamList.size() == 0) {
                this.nextStep();
                return;
            }

            // 发包，获取群成员列表
            TeamGetMembers request = new TeamGetMembers();
            request.failureListener = new SubTeamMembersFailedListener(this);
            request.recvListener = new SubTeamMembersListener(this);
            // The member request is sent for groupId itself, not for an entry of teamList.
            request.teamId = groupId;
            request.sendOrRetry();

            break;
        }
        case 3: {
            if (teamList.size() == 0) {
                // 没有任何子群，可以直接结束
                this.finish();
                return;
            }

            // 取第一个子群的成员列表
            ArrayList allTeamMembers = ((TeamSyncItem)teamList.get(0)).getUidList();
            List memberIdListTemp = new ArrayList();

            for (Object i : allTeamMembers) {
                long userId = (Long)i;

                // 如果 customUserId 已经拉取过了, 就不必再次拉取
                if (UserMgr.getInstance().getCustomUserID(userId).length() != 0) {
                    continue;
                }

                memberIdListTemp.add(userId);
            }

            if (memberIdListTemp.size() == 0) {
                // 全部成员信息都已拉取过
                this.finish();
                return;
            }

            // IMSDK 的客户端发包，一次最多 100 个 userId
            List memberIdBatchs = partitionBatches(memberIdListTemp, 100);
            // For example, 230 uids give batches of 100, 100 and 30, and each batch gets its own
            // listener pair holding this task.
            teamCount = memberIdBatchs.size();

            for (int j = 0; j < memberIdBatchs.size(); ++j) {
                List batch = (List)memberIdBatchs.get(j);

                UserInfoBatchRequest request = new UserInfoBatchRequest();
                request.addProperty("cid");
                request.failureListener = new SubTeamUserInfoFailedListener(this);
                request.recvListener = new SubTeamUserInfoListener(this);

                for (int k = 0; k < batch.size(); ++k) {
                    request.addUid((Long)batch.get(k));
                }

                request.sendOrRetry();
            }

            break;
        }
        default:
            break;
        }
    }

    @Override
    public final void onFailed(String errorMsg) {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onDone() {
        UserInfo myself = UserMgr.getInstance().getMyself();

        // 1. 保存子群信息到本地
        for (int i = 0; i < teamList.size(); ++i) {
            TeamSyncItem teamInfo = (TeamSyncItem)teamList.get(i);

            // 1.1 记录子群信息缓存
            PrivateTeamInfo privateTeamInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamInfo.getTeamId());
            // The raw type value from the sync item is converted with TeamType.fromValue before it
            // is cached.
            privateTeamInfo.setTeamType(PrivateTeamInfo.TeamType.fromValue(teamInfo.getTeamType()));
            privateTeamInfo.setTeamName(teamInfo.getTeamName());
			privateTeamInfo.setFounderUid(teamInfo.getFounderUid());
			// The owner uid is also taken from getFounderUid, so the cached owner always equals
			// the founder.
			privateTeamInfo.setOwnerUid(teamInfo.getFounderUid());
			privateTeamInfo.setCoreInfo(teamInfo.getCoreInfo());
			privateTeamInfo.setExInfo(teamInfo.getExInfo());
			privateTeamInfo.setMaxCount(teamInfo.getMaxCount());
			privateTeamInfo.setUidList(teamInfo.getUidList());	
			privateTeamInfo.saveToFile();

			// 1.2 myself 记录 群 缓存
			myself.addTeamID(teamInfo.getTeamId());

			// 1.3 通知群信息已更新
			DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + teamInfo.getTeamId());
        }

        // 2. 保存到本地
        myself.saveToFile();
    }
}
