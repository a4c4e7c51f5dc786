/*
 * Handles CustomUserInfoUpdated notifications, whose argument must be a valid custom user ID;
 * otherwise an error is logged and nothing else happens. For a valid ID, every listener still
 * reachable through its weak reference in CustomUserInfoManager2.dataChangedListeners for that ID
 * is told its data changed. Cleared references are skipped but stay in the list.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

final class CustomUserInfoObserver implements Observer {
    @Override
    public final void update(Observable o, Object arg) {
        if (!(arg instanceof String))
            DTLog.e("!(data instanceof String)");
        else {
            String customUserID = (String) arg;
            if (!(ParamJudge.isValidCustomUserId(customUserID)))
                DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
            else {
                ArrayList listenerList = (ArrayList) CustomUserInfoManager2.dataChangedListeners.get(customUserID);
                if ((listenerList != null) && (listenerList.size() != 0))
                    for (WeakReference listenerRef : (ArrayList<WeakReference>)listenerList) {
                        if (listenerRef.get() != null)
                            ((IMSDK.OnDataChangedListener) listenerRef.get()).onDataChanged();
                    }
            }
        }
    }
}
