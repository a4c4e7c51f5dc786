/*
 * Reacts to screen-on, screen-off and user-present broadcasts by logging the network, login and
 * socket state, and sometimes asking ConnectionManager to reconnect. Screen-on checks are
 * rate-limited through the shared ConnectionManager.lastScreenCheckTime. Screen-off reconnects
 * only when the socket status is None, and user-present only logs.
 */
package am.imsdk.callback;

import app.jsonconfig.DeviceInfo;
import am.dtsocket.core.DTSocket;
import am.imsdk.socket.SocketManager;
import am.imsdk.t.DTLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import imsdk.data.IMMyself;

final class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Holds the action of the current broadcast; it is overwritten on each call and read only
     * within that call.
     */
    private String lastAction = null;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The state is gathered before the action is checked, so it is read for every broadcast,
        // including those that only log.
        String networkType = DeviceInfo.getNetworkType(context);
        boolean available = DeviceInfo.isNetworkAvailable(context);

        IMMyself.LoginStatus loginStatus = IMMyself.getLoginStatus();
        DTSocket.DTSocketStatus socketStatus = SocketManager.getInstance().getStatus();

        this.lastAction = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(this.lastAction)) {
            DTLog.i("" + networkType + " " + "\u7f51\u7edc\u662f\u5426\u53ef\u7528\uff1a" + available + "" + loginStatus + "" + socketStatus);
            // check the connection at most once every three minutes when the screen turns on
            if (System.currentTimeMillis() - ConnectionManager.lastScreenCheckTime > 180000L) {
                // The timestamp is updated before the call, so a check that reconnectIfNeeded
                // skips within its own two-minute window still uses up this three-minute slot. For
                // example, after a check at 0 ms, a screen-on at 200000 ms proceeds and another at
                // 300000 ms is skipped.
                ConnectionManager.lastScreenCheckTime = System.currentTimeMillis();
                ConnectionManager.reconnectIfNeeded(context);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(this.lastAction)) {
            DTLog.i("" + networkType + " " + "\u7f51\u7edc\u662f\u5426\u53ef\u7528\uff1a" + available + "" + loginStatus + "" + socketStatus);
            if (socketStatus == DTSocket.DTSocketStatus.None) {
                ConnectionManager.reconnectIfNeeded(context);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(this.lastAction))
            DTLog.i("" + networkType + " " + "\u7f51\u7edc\u662f\u5426\u53ef\u7528\uff1a" + available + "" + loginStatus + "" + socketStatus);
    }
}
