/*
 * Refreshes the local member list of one group. Step 1 sends TeamGetMembers with listeners that
 * are given this task. Step 2 walks memberIds, picks the members whose custom user ID UserMgr does
 * not yet hold, and requests their "cid" property in batches of at most 100 IDs, storing the batch
 * count in batchCount. onDone clears the cached team record, sets memberIds as its uid list, saves
 * it, and posts "GroupMemberUpdated:<groupId>". memberIds and batchCount are package-private, so
 * other classes in this package can read and write them.
 */
package am.imsdk.group;

import am.imsdk.action.Action;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.team.TeamGetMembers;
import am.imsdk.user.UserMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组 同步群成员信息 task
 */
public final class GroupMemberSyncTask extends Action {
	/**
	 * 群 id 字符串
	 */
	public String groupIdText;
	
    /**
     * 群 id
     */
    private long groupId;
    
    /**
     * 成员id列表
     */
    ArrayList  memberIds = new ArrayList();
    
    /**
     * 一共需要获取 用户信息 的批次数量 （一次获取 100 个）
     */
    int batchCount = 0;
    
    public GroupMemberSyncTask() {
        stepCount = 2;
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void validate() {
        // 1. 参数合法性判断
        if (!ParamJudge.isNumeric(groupIdText)) {
            DTLog.w("doneWithIMSDKError!");

            this.failWithSdkError();
            return;
        }
        else {
            // validate stores the parsed ID; "0" is numeric but is still rejected.
            groupId = Long.parseLong(groupIdText);
            if (groupId == 0L) {
                DTLog.w("doneWithIMSDKError!");

                this.failWithSdkError();
                return;
            }
        }
    }

    @Override
    public final void runStep(int step) {
        switch (step) {
        case 1: {
        	TeamGetMembers req = new TeamGetMembers();
            req.failureListener = new MemberSyncFetchFailedListener(this);
            req.recvListener = new MemberSyncFetchListener(this);
            req.teamId = groupId;
            req.sendOrRetry();

            break;
        }
        case 2: { 
            // 更新全部成员信息 （过滤出没有 customUserId 的成员，通过拉用户信息的接口来获取 customUserId）
            List memberIdList = new ArrayList();
            for (Object i : memberIds) {
                long userId = (Long)i;

                // 如果 customUserId 已经拉取过了, 就不必再次拉取
                if (UserMgr.getInstance().getCustomUserID(userId).length() > 0) {
                    continue;
                }

                memberIdList.add(userId);
            }

            // When every member is already resolved, no request is sent and the task advances
            // straight away.
            if (memberIdList.size() == 0) {
                this.nextStep();
                return;
            }

            // 拉取用户信息 （IMSDK 的客户端发包，一次最多 100 个 userId）
            List memberIdBatchs = partitionBatches(memberIdList, 100);
            this.batchCount = memberIdBatchs.size();

            for (int j = 0; j < memberIdBatchs.size(); ++j) {
                List batch = (List)memberIdBatchs.get(j);

                UserInfoBatchRequest request = new UserInfoBatchRequest();
                // Only the "cid" property is requested for each uid.
                request.addProperty("cid");
                request.failureListener = new MemberSyncUserInfoFailedListener(this);
                request.recvListener = new MemberSyncUserInfoListener(this);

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
    public final void onDone() {
        // 1. 记录此份 群成员信息 到群组缓存
        PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(groupId);
        // clear() runs before setUidList, so the new member list is written onto an emptied
        // record.
        teamInfo.clear();
		teamInfo.setUidList(memberIds);
		teamInfo.saveToFile();

		// 2.发出通知
		DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated:" + groupId);
    }
}
