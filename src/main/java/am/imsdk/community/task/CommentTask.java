/*
 * Two-step Action that sends a comment request for one community. Step 1 only calls nextStep. Step
 * 2 copies communityId, ntype and index into a CommentCommand and sends it, with failure routed to
 * this task through CommunityApi and success to CommentDoneListener.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;
import am.imsdk.command.community.CommentCommand;

public final class CommentTask extends Action {
    public long communityId;
    public int ntype;
    public int index;

    @Override
    public final void runStep(final int step) {
        switch (step) {
            case 2:
                final CommentCommand request = new CommentCommand();
                request.communityId = communityId;
                request.ntype = ntype;
                request.index = index;
                request.failureListener = new CommunityApi(this);
                request.doneListener = new CommentDoneListener(this);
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
        // The count is fixed at two, and no field is checked before sending.
        stepCount = 2;
    }
}
