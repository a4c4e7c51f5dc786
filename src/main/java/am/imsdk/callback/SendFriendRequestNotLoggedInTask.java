/*
 * When run, passes RelationsManager's current lastError to the listener as a failure, with no null
 * check on the listener.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class SendFriendRequestNotLoggedInTask implements Runnable {
    private final IMMyself.OnActionListener listener;

    SendFriendRequestNotLoggedInTask(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onFailure(RelationsManager.lastError);
    }
}
