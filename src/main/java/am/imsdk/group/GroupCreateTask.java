/*
 * Creates a group on the server with a single TeamCreate request, run through one process-wide
 * instance that createInstance sets and getInstance returns. validate rejects a groupKey that
 * ParamJudge judges an illegal group name. runStep(1) sends the request with groupKey as the team
 * name and Group as the type, and both listeners are given this task. onDone and onFailed clear
 * the instance so that createInstance can build a new one.
 */
package am.imsdk.group;

import am.imsdk.action.Action;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.team.TeamCreate;

/**
 * 群组 创建 task
 */
public final class GroupCreateTask extends Action {
    /**
     * 群标识
     */
    public String groupKey = "";

    /**
     * 群 id
     */
    public long groupId;

    /**
     * Null until createInstance runs, and null again once the task ends; getInstance returns null
     * in both cases.
     */
    private static GroupCreateTask sSingleton;

    private GroupCreateTask() {
        stepCount = 1;
    }

    /**
     * @return 此 task 的单例
     */
    public static GroupCreateTask getInstance() {
        return sSingleton;
    }

    /**
     * 创建 task 的单例
     */
    public static void createInstance() {
        // A second createInstance while an instance exists only logs an error and keeps the
        // existing task.
        if (sSingleton != null) {
            DTLog.e("sSingleton != null");
        }
        else {
            synchronized (GroupCreateTask.class) {
                sSingleton = new GroupCreateTask();
            }
        }
    }

    @Override
    public final void validate() {
        if (!ParamJudge.isGroupNameLegal(groupKey)) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        }
    }

    @Override
    public final void runStep(int step) {
        switch (step) {
        case 1: {
            TeamCreate request = new TeamCreate();
            request.failureListener = new GroupCreateFailedListener(this);
            request.recvListener = new TeamUpdateListener(this);
            request.teamType = PrivateTeamInfo.TeamType.Group;
            request.teamName = groupKey;
            request.sendOrRetry();

            break;
        }
        default:
            break;
        }
    }

    @Override
    public final void onDone() {
        // Cleared before the base handling, so a finished task does not block the next
        // createInstance call.
        sSingleton = null;
        super.onDone();
    }

    @Override
    public final void onFailed(String errorMsg) {
        sSingleton = null;
        super.onFailed(errorMsg);
    }
}
