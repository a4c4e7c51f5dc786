/*
 * Forwards every connectivity broadcast to ConnectionManager.reconnectIfNeeded with the receiving
 * context; that method decides whether to log in again.
 */
package am.imsdk.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectionManager.reconnectIfNeeded(context);
    }
}
