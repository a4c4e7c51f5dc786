/*
 * Two-step Action that sends a TopicOptCommand built from the task's uid, time and token. validate
 * fails the task with an SDK error when uid is 0 or the token is null or empty, and stepCount is
 * then left unset.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;
import am.imsdk.command.community.TopicOptCommand;
import am.imsdk.t.DTLog;

public final class TopicOptTask extends Action {
    public long uid;
    public long time;
    public String token;
    public long count;

    @Override
    public final void runStep(final int step) {
        switch (step) {
            case 2:
                final TopicOptCommand request = new TopicOptCommand();
                request.time = time;
                request.uid = uid;
                request.token = token;
                request.failureListener = new CommunityApi(this);
                request.doneListener = new TopicOptDoneListener(this);
                request.send();
                break;

            case 1:
                nextStep();
                break;

            default:
                break;
        }
    }

    @Override
    public final void validate() {
        // A uid of 0 is rejected here, whereas UserInfoTask sends any userId unchecked.
        if (uid == 0 ||
                token == null ||
                token.length() == 0) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        }
        else {
            stepCount = 2;
        }
    }
}
