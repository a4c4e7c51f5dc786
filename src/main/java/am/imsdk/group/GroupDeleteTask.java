/*
 * Deletes a group in two steps, after checking that groupId is positive and that the SDK has
 * finished initializing. Step 1 reads the cached group's member list. With no members it fails.
 * With exactly one member, who must be the current user, it goes straight to step 2. With more
 * members it first sends an IMSDKGroupDeleted team message whose listeners are given this task.
 * Step 2 sends the TeamDelete request for groupId.
 */
package am.imsdk.group;

import am.imsdk.action.Action;
import am.imsdk.audio.MessageSendRequest;
import am.imsdk.f.team.TeamManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.t.DTLog;
import am.imsdk.team.TeamDelete;
import am.imsdk.team2.TeamMsg;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;

/**
 * 群组 删除 action
 */
public final class GroupDeleteTask extends Action {
    /**
     * 群 id
     */
    public long groupId;

    public GroupDeleteTask() {
        stepCount = 2;
    }

    @Override
    public final void validate() {
        // 参数合法性判断
        if (groupId <= 0) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }

        // 判断IMSDK的初始化是否完成
        if (!SdkInitManager.getInstance().isAllInited()) {
            DTLog.w("GroupInfoInited fail");
            failWithSdkError();
            return;
        }
    }

    @Override
    public final void runStep(int nStep) {
        switch (nStep) {
        case 1: {
            // 判断群成员列表 (是群 IM 还是私聊 IM)
            IMGroupInfo groupInfo = TeamManager.getInstance().getGroupInfo(groupId);
            // An empty member list means not even the current user is recorded in the group, so
            // the task stops with an SDK error before sending anything.
            if (groupInfo.getMemberList().size() <= 0) {
                DTLog.w("doneWithIMSDKError!");
                failWithSdkError();
                return;
            }

            if (groupInfo.getMemberList().size() == 1) {
                // 是私聊IM  成员只剩下自己，不用推送群删除的通知
                String member = (String) groupInfo.getMemberList().get(0);
                // The only member must be a legal custom user ID and equal the current user's ID;
                // otherwise the task fails before any request is sent.
                if (!ParamJudge.isCustomUserIDLegal(member)) {
                    DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;
                }

                if (!member.equals(IMMyself.getCustomUserID())) {
                    DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;
                }

                // 进入下一步
                this.nextStep();
            } else {
                // 是群IM  成员人数大于 1 时，先发群公告，再删除群
                MessageSendRequest request = new MessageSendRequest();
                // runStep does not call nextStep on this path; moving on to step 2 is left to the
                // notice listeners that receive this task.
                request.failureListener = new GroupDeleteNoticeFailedListener(this);
                request.recvListener = new GroupDeleteNoticeListener(this);
                request.msgType = TeamMsg.MsgType.IMSDKGroupDeleted;
                request.teamId = groupId;
                request.sendOrRetry();
            }

            break;
        }
        case 2: {
            // 发送删除群的请求
            TeamDelete request = new TeamDelete();
            // The outcome of the delete request reaches the task only through these two listeners.
            request.failureListener = new GroupDeleteFailedListener(this);
            request.recvListener = new GroupDeleteListener(this);
            request.teamId = groupId;
            request.sendOrRetry();

            break;
        }
        default:
            break;
        }
    }
}
