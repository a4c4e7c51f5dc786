/*
 * When the nickname module reports that it is initialized, calls NicknameManager's initialized
 * listener, but only if the SDK is logged in and a listener is set.
 */
package am.imsdk.callback;

import am.imsdk.media.SdkInitManager;

import java.util.Observable;
import java.util.Observer;

final class NicknameInitObserver implements Observer {
    @Override
    public final void update(Observable o, Object arg) {
        if ((SdkInitManager.getInstance().isLoggedIn()) &&
                (NicknameManager.initializedListener != null))
            NicknameManager.initializedListener.onInitialized();
    }
}
