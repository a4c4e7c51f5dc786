/*
 * Two-step Action that sends a UserInfoCommand for one user id, ntype and topic id. Step 1 only
 * advances. Step 2 sends the command, with failures going to this task through CommunityApi and
 * success to UserInfoDoneListener.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;
import am.imsdk.command.community.UserInfoCommand;

public final class UserInfoTask extends Action {
    public long userId;
    public int ntype;
    public int topicId;

    @Override
    public final void runStep(final int step) {
        switch (step) {
            case 2:
                final UserInfoCommand request = new UserInfoCommand();
                request.uid = userId;
                request.ntype = ntype;
                request.topicId = topicId;
                request.failureListener = new CommunityApi(this);
                request.doneListener = new UserInfoDoneListener(this);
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
        // None of the three fields is checked before sending.
        stepCount = 2;
    }
}
