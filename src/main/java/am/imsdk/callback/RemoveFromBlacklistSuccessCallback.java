/*
 * When a command's reply arrives, reports success to the caller's listener and then tells
 * RelationsManager's blacklist and friends listeners that their data changed. Each call is skipped
 * when its listener is null, and the reply data is ignored.
 */
package am.imsdk.callback;

import am.dtsocket.core.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class RemoveFromBlacklistSuccessCallback implements Command.RecvListener {
    private final IMMyself.OnActionListener listener;

    RemoveFromBlacklistSuccessCallback(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onRecvEnd(JSONObject data) {
        if (this.listener != null) {
            this.listener.onSuccess();
        }
        if (RelationsManager.blacklistListener != null) {
            RelationsManager.blacklistListener.onDataChanged();
        }
        if (RelationsManager.friendsListener != null)
            RelationsManager.friendsListener.onDataChanged();
    }
}
