/*
 * On any notification, tells RelationsManager's blacklist listener and then its friends listener
 * that data changed, skipping whichever is null.
 */
package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

final class BlacklistObserver implements Observer {
    @Override
    public final void update(Observable o, Object data) {
        if (RelationsManager.blacklistListener != null)
            RelationsManager.blacklistListener.onDataChanged();
        if (RelationsManager.friendsListener != null)
            RelationsManager.friendsListener.onDataChanged();
    }
}
