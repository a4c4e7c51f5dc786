/*
 * Provides nickname lookup and update. Lookups read UserMgr's cache and return null on failure,
 * leaving the reason in lastError. Updates start UpdateNicknameTask or MainPhotoLoadTask with
 * adapters around the caller's listener. The static block registers NicknameInitObserver, which
 * calls the listener stored by setInitializedListener when NicknameModuleInitialized is posted.
 */
package am.imsdk.callback;

import am.imsdk.d.avatar.MainPhotoLoadTask;
import am.imsdk.d.nickname.UpdateNicknameTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import android.text.TextUtils;

import imsdk.data.IMMyself;

public final class NicknameManager {
    /**
     * Starts empty and is overwritten only on getNickname's failure paths; a successful call
     * leaves the previous message in place.
     */
    private static String lastError = "";
    /**
     * Holds one listener only: a later setInitializedListener replaces the earlier one, and
     * passing null turns the callback off.
     */
    static IMMyself.OnInitializedListener initializedListener;

    static {
        DTNotificationCenter.getInstance().addObserver("NicknameModuleInitialized", new NicknameInitObserver());
    }

    /**
     * Returns null in three cases: an invalid ID, an ID with no known uid, or a user whose cached
     * nickname is missing or empty.
     */
    public static String getNickname(String customUserID) {
        if (!ParamJudge.isValidCustomUserId(customUserID)) {
            lastError = ParamJudge.getLastError();
            return null;
        }
        long uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
        if (0L == uid) {
            lastError = "uid is 0";
            return null;
        }
        UserInfo userInfo = UserMgr.getInstance().getUser(uid);
        if ((userInfo == null) || (TextUtils.isEmpty(userInfo.getNickname()))) {
            lastError = "userInfo.mNickname is null";
            DTLog.d("userInfo.mNickname is null");
            return null;
        }
        return userInfo.getNickname();
    }

    public static void setInitializedListener(IMMyself.OnInitializedListener listener) {
        initializedListener = listener;
    }

    public static boolean isLoggedIn() {
        // The nickname is loaded with the main photo and shares its flag (see SdkInitManager).
        return SdkInitManager.getInstance().isMainPhotoReady();
    }

    public static String getLastError() {
        return lastError;
    }

    /**
     * No input check is done here; the nickname and timeout go straight to UpdateNicknameTask.
     */
    public static void setNickname(String nickname, long timeoutSeconds, IMMyself.OnActionListener listener) {
        UpdateNicknameTask action = new UpdateNicknameTask();
        action.nickname = nickname;
        action.timeoutSeconds = timeoutSeconds;
        action.failListener = new ActionFailureAdapter(listener);
        action.doneEndListener = new SuccessCallbackAdapter(listener);
        action.start();
    }

    /**
     * The argument must pass the custom-user-ID check and is then used as the customUserId of a
     * MainPhotoLoadTask, whose progress is discarded by NoOpProgressListener.
     */
    public static void setNicknameWithResult(String nickname, long timeoutSeconds, IMMyself.OnActionResultListener listener) {
        if (!ParamJudge.isValidCustomUserId(nickname)) {
            if (listener != null) {
                listener.onFailure(ParamJudge.getLastError());
            }
            return;
        }
        MainPhotoLoadTask action = new MainPhotoLoadTask();
        action.customUserId = nickname;
        action.failListener = new ActionResultFailureAdapter(listener);
        action.progressListener = new NoOpProgressListener();
        action.doneEndListener = new MainPhotoSuccessAdapter(listener, nickname);
        action.timeoutSeconds = timeoutSeconds;
        action.start();
    }
}
