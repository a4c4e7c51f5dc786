/*
 * Reacts to a notification that carries a UserMessage about a newly built friendship, and logs and
 * drops any other data. Only while a relations event listener is set is the peer added to
 * FriendsList and reported with the server send time. The friend-requests and friends listeners
 * are then each notified if present.
 */
package am.imsdk.callback;

import am.imsdk.message.user.UserMessage;
import am.imsdk.relation.FriendsList;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class FriendshipBuiltObserver implements Observer {
    @Override
    public final void update(Observable o, Object data) {
        if (!(data instanceof UserMessage)) {
            DTLog.e("!(data instanceof IMUserMsg)");
            return;
        }
        if (RelationsManager.relationsEventListener != null) {
            UserMessage message = (UserMessage) data;
            FriendsList.getInstance().addFriend(message.getPeerCustomUserId());
            RelationsManager.relationsEventListener.onBuildFriendshipWithUser(message.getPeerCustomUserId(), message.getServerSendTime());
        }
        if (RelationsManager.friendRequestsListener != null) {
            RelationsManager.friendRequestsListener.onDataChanged();
        }
        if (RelationsManager.friendsListener != null)
            RelationsManager.friendsListener.onDataChanged();
    }
}
