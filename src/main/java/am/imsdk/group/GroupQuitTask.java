/*
 * Leaves a group in two steps. validate parses a numeric, non-zero groupIdText into groupId. Step
 * 1 sends TeamRemoveMember for the uid that getStartUid returns, and step 2 sends an
 * IMSDKGroupQuit team message. runStep never calls nextStep, so moving from step 1 to step 2 and
 * ending the task are left to the listeners built with this task.
 */
package am.imsdk.group;

import am.imsdk.action.Action;
import am.imsdk.audio.MessageSendRequest;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.team.TeamRemoveMember;
import am.imsdk.team2.TeamMsg;

/**
 * 群组 退出 task
 */
public final class GroupQuitTask extends Action {
    /**
     * 群 id 字符串
     */
    public String groupIdText = "";

    /**
     * 群 id 数字
     */
    private long groupId;

    public GroupQuitTask() {
        stepCount = 2;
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
        // "0" passes isNumeric but is rejected here.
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
            TeamRemoveMember request = new TeamRemoveMember();
            request.failureListener = new GroupQuitFailedListener(this);
            request.recvListener = new GroupQuitListener(this);
            request.teamId = groupId;
            // The member removed is whatever getStartUid returns, not a caller-supplied ID.
            request.uid = getStartUid();
            request.sendOrRetry();

            break;
        }
        case 2: {
            MessageSendRequest request = new MessageSendRequest();
            request.failureListener = new GroupQuitNoticeFailedListener(this);
            request.recvListener = new GroupQuitNoticeListener(this);
            request.msgType = TeamMsg.MsgType.IMSDKGroupQuit;
            // No content is set; the message type and team ID identify the quit.
            request.teamId = groupId;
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
    public final void onReset() {
    }

    @Override
    public final void onFailed(String errorMsg) {
    }
}
