/*
 * On any notification, tells RelationsManager's friend-requests listener and then its friends
 * listener that data changed, skipping either one when null; the notification argument is ignored.
 */
package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

final class FriendsListObserver implements Observer {
    @Override
    public final void update(Observable o, Object data) {
        if (RelationsManager.friendRequestsListener != null) {
            RelationsManager.friendRequestsListener.onDataChanged();
        }
        if (RelationsManager.friendsListener != null)
            RelationsManager.friendsListener.onDataChanged();
    }
}
