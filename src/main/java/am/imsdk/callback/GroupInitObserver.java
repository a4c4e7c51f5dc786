/*
 * On the group-initialized notification, calls onInitialized on GroupManager's events listener and
 * then on its initialized listener, skipping any that is null. Both fields are read at the moment
 * the notification arrives.
 */
package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

final class GroupInitObserver implements Observer {

    @Override
    public final void update(Observable observable, Object data) {

        if (null != GroupManager.groupEventsListener) {
            GroupManager.groupEventsListener.onInitialized();
        }

        if (null != GroupManager.initializedListener) {
            GroupManager.initializedListener.onInitialized();
        }
    }

}
