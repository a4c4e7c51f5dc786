/*
 * Sets up the SDK's server connection and restores it after network or screen events. initialize
 * stores the context and a start time, checks the app key, and configures SocketManager from the
 * app's config properties or falls back to the default server. It then wipes cached data when the
 * stored app key differs or the data version is not positive, and connects. The two register
 * methods attach broadcast receivers whose callbacks, like checkConnection, end in
 * reconnectIfNeeded. That method shares the isLogining flag with ReconnectListener and
 * ReloginListener: it sets the flag before starting a login with the saved credentials, and those
 * listeners clear it when the login finishes.
 */
package am.imsdk.callback;

import am.imsdk.address.AddressConfig;
import am.dtsocket.core.app.env.DTAppEnv;
import app.jsonconfig.DeviceInfo;
import app.jsonconfig.HttpRequest;
import am.dtsocket.core.DTSocket;
import am.imsdk.socket.SocketManager;
import am.imsdk.media.AppSettings;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import imsdk.data.IMMyself;

import java.util.Properties;

public final class ConnectionManager {
    /**
     * Set by initialize even when it is null or the app key is rejected; checkConnection does
     * nothing while it is null.
     */
    private static Context appContext;
    private static BroadcastReceiver connectivityReceiver;
    private static BroadcastReceiver screenReceiver;
    /**
     * Time of the last initialize call in milliseconds. reconnectIfNeeded ignores events for
     * 120000 ms after it, and while it is still 0 the elapsed time always exceeds that window.
     */
    private static long lastCheckTime = 0L;
    /**
     * True from the moment reconnectIfNeeded starts a login until ReconnectListener or
     * ReloginListener clears it, so overlapping network events do not start a second login.
     */
    static boolean isLogining = false;
    /**
     * Written by ScreenStateReceiver to limit screen-on connection checks to one every 180000 ms.
     */
    static long lastScreenCheckTime = 0L;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Every CONNECTIVITY_ACTION broadcast then reaches ConnectivityReceiver, which hands it to
     * reconnectIfNeeded with the receiving context.
     */
    public static void registerConnectivityReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        context.registerReceiver(connectivityReceiver, filter);
    }

    public static void initialize(Context context, String appKey) {
        appContext = context;
        lastCheckTime = System.currentTimeMillis();
        // The context and start time are stored before this check, so even a rejected call resets
        // the two-minute quiet period.
        if (context == null) {
            ParamJudge.setLastError("context couldn't be null");
            DTLog.w("context couldn't be null");
            return;
        }
        if (!(ParamJudge.isValidAppKey(appKey))) {
            ParamJudge.setLastError("appKey is illegal");
            DTLog.w("appKey is error");
            return;
        }
        // Server configuration runs only when the context differs from the one DTAppEnv already
        // holds; repeated calls with the same context keep the current socket settings.
        if (DTAppEnv.getContext() != context) {
            DTAppEnv.setContext(context);
            DTAppEnv.setConfigName("");
            AddressConfig.buildDirPath();
            Properties properties = DTAppEnv.getConfigProperties();
            String imDomain = (String) properties.get("im_domain");
            String imHost = (String) properties.get("");
            String imPort = (String) properties.get("im_port");
            // With both an im host and port the configured server is used. The sis values are
            // applied first, so the im address set afterwards replaces them, and so does the im
            // domain when present. For example, an im_port of 8080 gives the address host:8080.
            if ((imHost != null) && (imPort != null)) {
                String sisDomain = (String) properties.get("sis_domain");
                String sisHost = (String) properties.get("");
                String sisPort = (String) properties.get("");
                if ((sisDomain != null) && (sisHost != null) && (sisPort != null)) {
                    SocketManager.getInstance().setDomain(sisDomain);
                    SocketManager.getInstance().setAddress(sisHost + ":" + sisPort);
                }
                if (imDomain != null) {
                    SocketManager.getInstance().setDomain(imDomain);
                }
                SocketManager.getInstance().setAddress(imHost + ":" + imPort);
                SocketManager.getInstance().setAppKey(appKey);
                SocketManager.getInstance().useConfiguredServer();
            } else {
                SocketManager.getInstance().setBackupDomain("");
                SocketManager.getInstance().setBackupAddress("");
                SocketManager.getInstance().setDomain("");
                SocketManager.getInstance().setAddress("");
                SocketManager.getInstance().setAppKey(appKey);
                SocketManager.getInstance().useDefaultServer();
            }
        }
        // Settings must be loaded before the stored app key is compared with the one passed in.
        AppSettings.getInstance().load();
        // a different app key invalidates all locally cached data
        if (!(AppSettings.getInstance().getAppKey().equals(appKey))) {
            // After the wipe, the settings are reset and reloaded so that the new key is saved
            // into fresh settings rather than the old ones.
            HttpRequest.deleteDirectory(DTAppEnv.getDataDirectory());
            AppSettings.reset();
            AppSettings.getInstance().load();
            AppSettings.getInstance().setAppKey(appKey);
            AppSettings.getInstance().save();
        }
        // A data version of zero or less causes the data directory and UserMgr's state to be wiped
        // and the version stamped as 1, so later calls skip this step once it is saved.
        if (AppSettings.getInstance().getDataVersion() <= 0) {
            HttpRequest.deleteDirectory(DTAppEnv.getDataDirectory());
            UserMgr.reset();
            AppSettings.getInstance().setDataVersion(1);
            AppSettings.getInstance().save();
        }
        // Connects only when the socket is not already in the Connected state.
        if (SocketManager.getInstance().getStatus() != DTSocket.DTSocketStatus.Connected)
            SocketManager.getInstance().connect();
    }

    public static void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenStateReceiver();
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Public entry point that reuses the context stored by initialize; before initialize has
     * stored a context it does nothing.
     */
    public static void checkConnection() {
        if (appContext != null)
            reconnectIfNeeded(appContext);
    }

    /**
     * Starts a re-login once the two-minute quiet period after initialize has passed, the network
     * is available and no login or connection is already under way. For example, an event 90000 ms
     * after initialize returns at once, while one at 150000 ms goes on to the checks below.
     */
    static void reconnectIfNeeded(Context context) {
        // ignore network events during the first two minutes after initialization
        if (System.currentTimeMillis() - lastCheckTime < 120000L) {
            DTLog.d("");
            return;
        }

        DTAppEnv.setContext(context);
        String networkType = DeviceInfo.getNetworkType(context);
        boolean available = DeviceInfo.isNetworkAvailable(context);

        IMMyself.LoginStatus loginStatus = IMMyself.getLoginStatus();
        DTSocket.DTSocketStatus socketStatus = SocketManager.getInstance().getStatus();

        DTLog.i("===" + "\u5f53\u524d\u7f51\u7edc\u72b6\u6001\u662f:" + networkType + " " + "\u7f51\u7edc\u662f\u5426\u53ef\u7528:" + available + "" + loginStatus + " " + "socket\u72b6\u6001:" + socketStatus + " isLogining:" + isLogining);

        // When the network is unavailable nothing is done, and a later connectivity or screen
        // event calls this method again.
        if (available) {
            // Each guard returns while a login is already under way: the isLogining flag, an SDK
            // login status of AutoLogining, Logining or Reconnecting, or a socket that is still
            // Connecting.
            if (isLogining) {
                return;
            }

            if ((loginStatus == IMMyself.LoginStatus.AutoLogining) || (loginStatus == IMMyself.LoginStatus.Logining) || (loginStatus == IMMyself.LoginStatus.Reconnecting)) {
                return;
            }
            if (socketStatus == DTSocket.DTSocketStatus.Connecting) {
                return;
            }

            // Set before any login is started; ReconnectListener and ReloginListener clear it on
            // success and on failure.
            isLogining = true;

            // The SDK login status and the socket status are both reset to None before the saved
            // credentials are read and a new login is started.
            SdkInitManager.getInstance().setLoginStatus(IMMyself.LoginStatus.None);
            SocketManager.getInstance().setStatus(DTSocket.DTSocketStatus.None);

            // Settings are reloaded to read the credentials of the last login; if either the user
            // ID or the password is empty, no login is attempted.
            AppSettings.getInstance().load();
            String customUserId = AppSettings.getInstance().getLastLoginCustomUserId();
            String passWord = AppSettings.getInstance().getLastLoginPassword();
            DTLog.i("" + customUserId);
            if ((!(TextUtils.isEmpty(customUserId))) && (!(TextUtils.isEmpty(passWord)))) {
                // When IMMyself has no current user ID, a full login with a timeout of 10 and a
                // ReconnectListener is used; otherwise the session's default login is used with a
                // ReloginListener. Both branches first set the saved ID and password.
                if (TextUtils.isEmpty(IMMyself.getCustomUserID())) {
                    IMMyself.setCustomUserID(customUserId);
                    IMMyself.setPassword(passWord);
                    IMMyself.login(false, 10L, new ReconnectListener());
                } else {
                    IMMyself.setCustomUserID(customUserId);
                    IMMyself.setPassword(passWord);
                    IMSessionManager.loginDefault(10L, new ReloginListener());
                }
            }
        }
    }
}
