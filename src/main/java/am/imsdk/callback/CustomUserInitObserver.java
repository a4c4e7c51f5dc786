/*
 * Passes the custom-user-info initialized notification on to CustomUserInfoManager's stored
 * listener, if one is set when the notification arrives.
 */
package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

final class CustomUserInitObserver implements Observer {

    @Override
    public final void update(Observable observable, Object data) {
        if (null != CustomUserInfoManager.initializedListener) {
            CustomUserInfoManager.initializedListener.onInitialized();
        }
    }
}
