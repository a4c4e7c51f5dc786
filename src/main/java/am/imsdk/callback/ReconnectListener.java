/*
 * Completion listener for the full login that ConnectionManager.reconnectIfNeeded starts when
 * IMMyself has no user ID. Either outcome notifies the connection-changed listener, if any, and
 * clears ConnectionManager.isLogining so that later network events can trigger another attempt.
 * Success also posts a heartbeat notification.
 */
package am.imsdk.callback;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class ReconnectListener implements IMMyself.OnActionListener {
    @Override
    public final void onFailure(String errorDescription) {
        if (IMSessionManager.getConnectionChangedListener() != null) {
            IMSessionManager.getConnectionChangedListener().onDisconnected(false);
        }
        ConnectionManager.isLogining = false;
        DTLog.wi("" + errorDescription);
    }

    @Override
    public final void onSuccess() {
        if (IMSessionManager.getConnectionChangedListener() != null) {
            IMSessionManager.getConnectionChangedListener().onReconnected();
        }
        ConnectionManager.isLogining = false;
        DTNotificationCenter.getInstance().postNotification("heartbeat");
        DTLog.wi("===" + "\u91cd\u65b0\u767b\u5f55\u6210\u529f");
    }
}
