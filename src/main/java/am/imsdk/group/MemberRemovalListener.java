/*
 * Answers GroupMemberTask's step-3 team message. For the current user it advances the task at
 * once; otherwise it sets removeFinished and advances only once addFinished is also set.
 */
package am.imsdk.group;

import am.dtsocket.core.Command.RecvListener;
import am.imsdk.user.UserMgr;

import org.json.JSONObject;

final class MemberRemovalListener implements RecvListener {
    private GroupMemberTask task;

    MemberRemovalListener(GroupMemberTask task) {
        this.task = task;
    }

    @Override
    public final void onRecvEnd(JSONObject body) {
        if (task.userId != UserMgr.getInstance().getMyUid()) {
            task.removeFinished = true;

            if (task.addFinished) {
                task.nextStep();
            }

            return;
        }

        task.nextStep();
    }
}
