/*
 * Changes a group's name, notice, or both on the server, then announces the change to the group.
 * validate requires a numeric, non-zero groupIdText and at least one non-null field, and parses
 * the text into groupId for the later steps. Step 1 compares the requested values with the cached
 * team info; it fails with "nothing to commit" when neither differs, and otherwise sends
 * TeamSetInfo. Step 2 sends an IMSDKGroupInfoUpdate team message. Both requests hand this task to
 * their listeners.
 */
package am.imsdk.group;

import am.imsdk.action.Action;
import am.imsdk.audio.MessageSendRequest;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.team.TeamSetInfo;
import am.imsdk.team2.TeamMsg;

/**
 * 群组 信息 更新 task
 */
public final class GroupInfoUpdateTask extends Action {
    /**
     * 群 id 字符串
     */
    public String groupIdText;

    /**
     * 群 id
     */
    private long groupId;

    /**
     * 群名称
     */
    public String groupName;

    /**
     * 群公告
     */
    public String groupNotice;

    public GroupInfoUpdateTask() {
        stepCount = 2;
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void validate() {
        // 1. 参数合法性判断
        if (!ParamJudge.isNumeric(groupIdText)) {
            fail(ParamJudge.getLastError());
            return;
        }

        // 至少要修改 群名称、群公告中的一项，如果两项都不修改，那就不合法了
        if (groupName == null && groupNotice == null) {
            DTLog.w("doneWithIMSDKError!");

            this.failWithSdkError();
            return;
        }

        this.groupId = Long.parseLong(groupIdText);
        // "0" passes isNumeric but parses to 0 and is rejected here; "12" gives groupId 12.
        if (groupId == 0) {
            DTLog.w("doneWithIMSDKError!");

            this.failWithSdkError();
            return;
        }

    }

    @Override
    public final void runStep(int step) {
        switch (step) {
        case 1: {
            // 判断 群名称、公告 是否有变更
            PrivateTeamInfo ti = TeamManager.getInstance().getOrCreateTeamInfo(groupId);
            // A null field means leave that value unchanged and never counts as a change. For
            // example, groupName "A" against a cached name "A", with groupNotice null, gives
            // false, so the task fails without a request.
            boolean isChanged = (groupName != null && !groupName.equals(ti.getTeamName())) ||
                    (groupNotice != null && !groupNotice.equals(ti.getExInfo()));

            if (!isChanged) {
                // 群名称、公告都没有修改
                this.fail("nothing to commit");
                return;
            }

            // 向服务器发起请求
            TeamSetInfo request = new TeamSetInfo();
            request.teamId = groupId;
            // One of these may be null when only the other value is being changed.
            request.teamName = groupName;
            request.exInfo = groupNotice;

            request.failureListener = new GroupInfoSetFailedListener(this);
            request.recvListener = new GroupInfoSetListener(this);
            request.sendOrRetry();

            break;
        }
        case 2: {
            // 发送群公告
            MessageSendRequest request = new MessageSendRequest();
            // No content is set, so the message type and team ID alone describe the update.
            request.msgType = TeamMsg.MsgType.IMSDKGroupInfoUpdate;
            request.teamId = groupId;
            request.failureListener = new GroupInfoNoticeFailedListener(this);
            request.recvListener = new GroupInfoNoticeListener(this);
            request.sendOrRetry();

            break;
        }
        default:
            break;
        }
    }

    @Override
    public final void onDone() {
    }

    @Override
    public final void onFailed(String errorMsg) {
    }
}
