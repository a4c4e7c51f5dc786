/*
 * When run, fails the listener with RelationsManager.lastError as read at that moment; the
 * listener must not be null.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class SendFriendRequestNotInitializedTask implements Runnable {
    private final IMMyself.OnActionListener listener;

    SendFriendRequestNotInitializedTask(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onFailure(RelationsManager.lastError);
    }
}
