/*
 * Public entry points for other users' custom info: refreshing it from the server, reading the
 * cached copy from UserMgr, checking whether custom user IDs exist, and registering change
 * listeners per user ID. Network work is done by starting ExtraInfoAction or TeamParamAction
 * objects whose failure and completion listeners are adapters wrapping the caller's listener.
 * Listeners are kept in dataChangedListeners as weak references keyed by custom user ID. The
 * static block registers CustomUserInfoObserver, which reads that map when a CustomUserInfoUpdated
 * notification is posted.
 */
package am.imsdk.callback;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.action.ExtraInfoAction;
import am.imsdk.d.teamaction.TeamParamAction;
import am.imsdk.media.ParamJudge;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.data.customuserinfo.IMUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CustomUserInfoManager2 {
    // customUserID -> list of weak references to data changed listeners
    static HashMap dataChangedListeners = new HashMap();
    /**
     * Set only by addDataChangedListener when it rejects an ID.
     */
    private static String lastError;

    static {
        // Registered once when the class is loaded, so listeners added through this class are
        // notified without further setup.
        DTNotificationCenter.getInstance().addObserver("CustomUserInfoUpdated", new CustomUserInfoObserver());
    }

    /**
     * Returns a seconds-based timestamp taken at the time of the call, whatever the outcome; for
     * example, a call at 1234567 ms returns 1234.
     */
    public static long refreshUserInfo(String customUserID, IMMyself.OnActionListener listener) {
        long sequenceId = System.currentTimeMillis() / 1000L;
        // An invalid ID is reported by posting an ErrorReportRunnable through DTAppEnv.postDelayed
        // with a delay of 0, instead of calling the listener directly.
        if (!(ParamJudge.isValidCustomUserId(customUserID)))
            DTAppEnv.postDelayed(0L, new ErrorReportRunnable(listener));
        else {
            ExtraInfoAction action = new ExtraInfoAction();
            action.accountName = customUserID;
            action.failListener = new ActionFailureCallback(listener);
            action.doneEndListener = new ActionSuccessAdapter(listener);
            action.start();
        }
        return sequenceId;
    }

    /**
     * Builds a new IMUser from UserMgr's cache without any network request. Returns null for an
     * invalid ID, for an unknown ID (uid 0), or for a uid that has no cached UserInfo.
     */
    public static IMUser getUserInfo(String customUserID) {
        if (!(ParamJudge.isValidCustomUserId(customUserID))) {
            return null;
        }
        long uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
        if (uid == 0L) {
            return null;
        }
        UserInfo user = UserMgr.getInstance().getUser(uid);
        if (user == null) {
            return null;
        }
        IMUser extraInfo = new IMUser();
        extraInfo.setCustomUserID(customUserID);
        extraInfo.setLatitude(user.getLocation().getLatitude());
        extraInfo.setLongitude(user.getLocation().getLongitude());
        extraInfo.setMainPhotoFileID(user.getMainPhotoFileID());
        extraInfo.setNickname(user.getNickname());
        return extraInfo;
    }

    public static String getLastError() {
        return lastError;
    }

    /**
     * Searches every user ID's list and removes the first reference to this exact listener from
     * each one. Breaking right after the removal stops the loop from continuing over the changed
     * list, and lists left empty stay in the map.
     */
    public static void removeDataChangedListener(IMSDK.OnDataChangedListener listener) {
        for (Map.Entry entry : (Set<Map.Entry>) dataChangedListeners.entrySet()) {
            ArrayList list = (ArrayList) entry.getValue();
            for (WeakReference listenerRef : (ArrayList<WeakReference>)list) {
                if (listenerRef.get() == listener) {
                    list.remove(listenerRef);
                    break;
                }
            }
        }
    }

    /**
     * An invalid ID fails at once, inside this call, with ParamJudge's error. A valid ID starts a
     * TeamParamAction lookup with a 20-second timeout, and the success adapter receives the action
     * so it can read the result.
     */
    public static void checkCustomUserIdExist(String customUserId, IMMyself.OnCheckCIDExistActionListener listener) {
        if (!(ParamJudge.isValidCustomUserId(customUserId))) {
            if (listener != null)
                listener.onFailure(ParamJudge.getLastError());
        } else {
            TeamParamAction action = new TeamParamAction();
            action.requestByName(customUserId);
            action.timeoutSeconds = 20L;
            action.failListener = new CidCheckFailureAdapter(listener);
            action.doneEndListener = new CidCheckSuccessAdapter(listener, action);
            action.start();
        }
    }

    /**
     * A second registration of the same listener for the same ID is ignored, compared by identity,
     * but one listener may be registered for several IDs. The map holds only weak references, so
     * callers must keep their own reference for notifications to arrive.
     */
    public static void addDataChangedListener(String customUserID, IMSDK.OnDataChangedListener listener) {
        if (!(ParamJudge.isValidCustomUserId(customUserID))) {
            lastError = ParamJudge.getLastError();
            return;
        }
        ArrayList listenerList = (ArrayList) dataChangedListeners.get(customUserID);
        if (listenerList == null) {
            listenerList = new ArrayList();
            dataChangedListeners.put(customUserID, listenerList);
        }
        for (WeakReference listenerRef : (ArrayList<WeakReference>)listenerList) {
            if (listenerRef.get() == listener) {
                return;
            }
        }
        listenerList.add(new WeakReference(listener));
    }

    /**
     * One TeamParamAction carries a request for every ID. If any ID is invalid, the listener gets
     * a failure and nothing is sent, even for the IDs already added. A null or empty list fails
     * with "params is null", and no timeout is set here.
     */
    public static void batchCheckCustomUserIdExist(List customUserIds, IMMyself.OnBatchCheckCIDExistActionListener listener) {
        if ((customUserIds == null) || (customUserIds.size() == 0)) {
            if (listener != null)
                listener.onFailure("params is null");
        } else {
            TeamParamAction action = new TeamParamAction();
            for (int i = 0; i < customUserIds.size(); i++) {
                if (!(ParamJudge.isValidCustomUserId((String) customUserIds.get(i)))) {
                    if (listener != null)
                        listener.onFailure(ParamJudge.getLastError());
                    return;
                }
                action.requestByName((String) customUserIds.get(i));
            }
            action.failListener = new BatchCidCheckFailureAdapter(listener);
            action.doneEndListener = new BatchCidCheckSuccessAdapter(listener, action);
            action.start();
        }
    }


    /**
     * Returns getExInfo of the cached user; every failed lookup yields an empty string rather than
     * null.
     */
    public static String getDisplayName(String customUserId) {
        if (!(ParamJudge.isValidCustomUserId(customUserId))) {
            return "";
        }
        long uid = UserMgr.getInstance().getUidByCustomUserID(customUserId);
        if (uid == 0L) {
            return "";
        }
        UserInfo userInfo = UserMgr.getInstance().getUser(uid);
        if (userInfo == null) {
            return "";
        }
        return userInfo.getExInfo();
    }
}
