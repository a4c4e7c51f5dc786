/*
 * Two-step Action that requests topics for a uid and ntype. Step 1 only calls nextStep. Step 2
 * sends a FetchTopicsCommand whose failure fails this task through CommunityApi and whose success
 * goes to FetchTopicsDoneListener.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;
import am.imsdk.command.community.FetchTopicsCommand;

public final class FetchTopicsTask extends Action {
    public int ntype;
    public long uid;

    @Override
    public final void runStep(final int step) {
        switch (step) {
            case 2:
                final FetchTopicsCommand request = new FetchTopicsCommand();
                request.uid = uid;
                request.ntype = ntype;
                request.failureListener = new CommunityApi(this);
                request.doneListener = new FetchTopicsDoneListener(this);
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
        // Neither uid nor ntype is checked before sending.
        stepCount = 2;
    }
}
