/*
 * Adapts an action's failure notification to an IMMyself.OnActionListener, passing the error
 * description on unchanged and doing nothing when no listener was supplied.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionFailureCallback implements Action.FailListener {
    private final IMMyself.OnActionListener listener;

    ActionFailureCallback(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailed(String errorDescription) {
        if (this.listener != null)
            this.listener.onFailure(errorDescription);
    }
}
