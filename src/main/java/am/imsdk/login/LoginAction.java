/*
 * Logs a user in as a two-step action. Step 1 connects the socket, and the LoginStepListener moves
 * the action on to step 2. Step 2 sends one command picked by loginType: pure login, pure
 * register, or one-key login, which registers first when no uid is stored locally. Each command
 * has a failure handler that fails the action or reconnects from step 1, and a receive handler
 * that stores the reply in cmdResult and finishes. onDone then sets uid and sid on the socket,
 * saves user and customer-service mappings, announces the setup id and saves credentials.
 */
package am.imsdk.login;

import am.imsdk.action.Action;
import am.imsdk.socket.SocketManager;
import am.imsdk.cmd.user.GetSetupIdCommand;
import am.imsdk.cmd.user.LoginCommand;
import am.imsdk.cmd.user.PureLoginCommand;
import am.imsdk.cmd.user.RegisterCommand;
import am.imsdk.cmd.user.SetupNotifyCommand;
import am.imsdk.media.AppSettings;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.expression.ExpressionLoader;
import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginAction extends Action {

    /**
     * May be replaced in onDone by the server's "cid". One-key registration replaces null with "".
     */
    public String customUserId;
    public String password;
    public String appKey;

    /**
     * 0 为普通用户登录, 1 为客服登录 (发送为 ntype)
     */
    public int loginMode = 0;

    public enum LoginType {
        PureLogin(1), // 单纯的登录
        PureRegister(2), // 单纯的注册
        OneKeyLogin(3), // 一键注册登录
        ;

        private final int code;

        LoginType(int code) {
            this.code = code;
        }

        private int getCode() {
            return code;
        }
    }

    /**
     * Must be set before step 2 runs, because a null value makes the switch in runStep throw
     * NullPointerException.
     */
    public LoginType loginType;

    /**
     * 是否为首次登录
     */
    public boolean isFirstLogin = true;

    /**
     * 是否缓存登录信息(供自动登录使用)
     */
    public boolean cacheLogin = true;

    /**
     * Set only by doOneKeyLogin. Zero means no local account, so registration is sent instead of
     * login.
     */
    private long cachedUid; // 一键登录时本地已有的uid
    /**
     * Written by the receive handlers before they call finish(). onDone reads uid, sid and
     * httptoken from it.
     */
    JSONObject cmdResult = null;

    public LoginAction() {
        // Two steps: connect, then send the login or register command.
        stepCount = 2;
    }

    @Override
    public void runStep(int step) {

        switch (step) {
            case 1:
                // Step 2 is not run here; it starts only when the listener sees the connection
                // succeed.
                SocketManager.getInstance().connect(new LoginStepListener(this));
                break;

            case 2:
                switch (loginType) {
                    case PureLogin:
                        doPureLogin(true);
                        break;
                    case PureRegister:
                        doPureLogin(false);
                        break;
                    case OneKeyLogin:
                        doOneKeyLogin();
                        break;
                    default:
                        DTLog.w("IMActionLoginType is error , type=" + loginType);
                        fail("IMActionLoginType is error");
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void validate() {
        // Returning after fail keeps the later checks from reporting a second error for the same
        // action.
        if (null == password || password.length() == 0) {
            DTLog.w("Password is null");
            fail("Password is null");
            return;
        }

        // In common-user mode, an id already bound to a customer-service uid is rejected without
        // any network call. One-key login skips both id checks because its customUserId may be
        // null.
        if (loginType != LoginType.OneKeyLogin && loginMode == 0 && CustomerServiceMgr.getInstance().getUID(customUserId) != 0) {

            fail("CustomUserID isn't Common-User Account");
        }
        else if (loginType != LoginType.OneKeyLogin && !ParamJudge.isValidCustomUserId(customUserId)) {
            DTLog.w("doneWithIMSDKError!" + ParamJudge.getLastError());
            fail(ParamJudge.getLastError());
        }
        else if (!ParamJudge.isValidAppKey(appKey)) {
            DTLog.w("doneWithIMSDKError!" + ParamJudge.getLastError());
            fail(ParamJudge.getLastError());
        }
    }

    @Override
    public void onDone() {
        super.onDone();

        long uid;
        String httptoken;
        boolean isFullLogin = false;
        try {
            uid = cmdResult.getLong("uid");
            long sid = cmdResult.getLong("sid");
            httptoken = cmdResult.getString("httptoken");

            // A zero uid or sid counts as a server error, even when the JSON parsed.
            if (uid == 0 || sid == 0) {
                failWithServerError();
                return;
            }
            SocketManager.getInstance().setUid(uid);
            SocketManager.getInstance().setSid(sid);
            // A "cid" in the reply overrides the local id and marks a full login. With cacheLogin
            // set, a full login also saves the one-key credentials below.
            if (cmdResult.has("cid")) {
                customUserId = cmdResult.getString("cid");
                IMMyself.setCustomUserID(customUserId);
                isFullLogin = true;
            }
            UserMgr.getInstance().putMapping(customUserId, uid);
            UserMgr.getInstance().save();
            // Only the low four bits are tested. For example, uid 0x1236 gives 6 and is bound as
            // customer service, while 0x1238 gives 8 and is not.
            if ((uid & 0x000f) == 6) {
                CustomerServiceMgr.getInstance().bindUID(customUserId, uid);
                CustomerServiceMgr.getInstance().save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DTLog.w("mCmdJsonObjectResult.get error! mCmdJsonObjectResult=" + cmdResult + "\n" + e.getMessage());
            fail("IMSDK Server error");
            return;
        }


        // A setup id of 0 means none is stored, so one is requested. Otherwise the stored id is
        // sent with SetupNotifyCommand.
        if (AppSettings.getInstance().getSetupId() == 0) {
            //获取全局setup_id
            new GetSetupIdCommand().send();
        } else {
            SetupNotifyCommand cmdUserSetup = new SetupNotifyCommand();
            cmdUserSetup.setupId = AppSettings.getInstance().getSetupId();
            cmdUserSetup.send();
        }


        // A re-login skips reinit and the readiness calls. It only updates the status and user
        // record and posts "heartbeat".
        if (!isFirstLogin) {
            // 非首次登陆
            // 修改登录状态
            SdkInitManager.getInstance().setLoginStatus(IMMyself.LoginStatus.Logined);

            // 修改用户password、类型
            UserInfo userInfo = UserMgr.getInstance().getUser(uid);
            userInfo.setPassword(password);
            userInfo.setUserType(loginMode);
            userInfo.save();

            // 抛出通知：heartbeat
            DTNotificationCenter.getInstance().postNotification("heartbeat");
        }
        else {
            // 首次登陆
            // realinit
            SdkInitManager.getInstance().reinit();

            // 初始化登录状态
            SdkInitManager.getInstance().setLoginStatus(IMMyself.LoginStatus.Logined);

            {
                // 修改用户password、类型
                UserInfo userInfo = UserMgr.getInstance().getUser(uid);
                userInfo.setPassword(password);
                userInfo.setUserType(loginMode);
                userInfo.save();

                // Saved credentials and httptoken feed automatic login. When cacheLogin is false,
                // nothing from this login is kept in AppSettings.
                if (cacheLogin) {
                    AppSettings.getInstance().setLastLoginCustomUserId(userInfo.getCustomUserID());
                    AppSettings.getInstance().setLastLoginPassword(userInfo.getPassword());
                    AppSettings.getInstance().setLastLoginUid(uid);
                    AppSettings.getInstance().setLastLoginHttptoken(httptoken);

                    if (isFullLogin) {
                        AppSettings.getInstance().setOneKeyLoginCustomUserId(userInfo.getCustomUserID());
                        AppSettings.getInstance().setOneKeyLoginPassword(userInfo.getPassword());
                    }

                    AppSettings.getInstance().save();
                }
            }

            // Login and one-key login pick readiness from the uid's low four bits: 6 marks the
            // machine ready, 8 does nothing, and any other value runs onUserLogin. A pure register
            // marks everything ready.
            if (loginType == LoginType.PureLogin || loginType == LoginType.OneKeyLogin) {
                if ((uid & 0x000f) == 6) {
                    SdkInitManager.getInstance().markMachineReady();
                }
                else if ((uid & 0x000f) == 8) {
                    // 该类型不做处理
                } else {
                    SdkInitManager.getInstance().onUserLogin();
                }
            }
            else if (loginType == LoginType.PureRegister) {
                SdkInitManager.getInstance().markAllReady();
            }
            else {
                SdkInitManager.getInstance().onMachineLogin();
            }

            // Expressions load at most once, and only once an application context exists.
            if (null != IMSDK.getApplicationContext() && !ExpressionLoader.isLoaded()) {
                ExpressionLoader.loadExpressions(IMSDK.getApplicationContext());
            }
        }
    }

    /**
     * Register and login use the same PureLoginCommand, told apart by the login flag, so both
     * share FullFailureHandler's error mapping.
     */
    private void doPureLogin(boolean isLogin) {
        PureLoginCommand cmdLogin = new PureLoginCommand();
        cmdLogin.login = isLogin;
        cmdLogin.customUserID = this.customUserId;
        cmdLogin.password = this.password;
        cmdLogin.appKey = this.appKey;
        cmdLogin.nType = this.loginMode;
        cmdLogin.failureListener = new FullFailureHandler(this);
        cmdLogin.recvListener = new FullRecvEndHandler(this);
        cmdLogin.send();
    }

    /**
     * Sends a RegisterCommand with handlers that map code 9 to an existing id.
     */
    private void doPureRegister() {
        RegisterCommand cmdRegister = new RegisterCommand();
        cmdRegister.customUserID = this.customUserId;
        cmdRegister.password = this.password;
        cmdRegister.appKey = this.appKey;
        cmdRegister.failureListener = new RegisterFailureHandler(this);
        cmdRegister.recvListener = new RegisterRecvEndHandler(this);
        cmdRegister.send();
    }

    /**
     * Logs in by the cached uid rather than the custom id, so cachedUid must already be set.
     */
    private void doLogin() {
        LoginCommand cmdLogin = new LoginCommand();
        cmdLogin.uid = cachedUid;
        cmdLogin.password = this.password;
        cmdLogin.appKey = this.appKey;
        cmdLogin.nType = this.loginMode;
        cmdLogin.failureListener = new LoginFailureHandler(this);
        cmdLogin.recvListener = new LoginRecvEndHandler(this);
        cmdLogin.send();
    }

    private void doOneKeyLogin() {
        // The stored local uid decides between registering and logging in.
        cachedUid = UserMgr.getInstance().getMyUid();
        if (cachedUid == 0) {
            // 本地没有uid，先注册
            if (null == customUserId) {
                customUserId = "";
            }
            RegisterCommand cmdRegister = new RegisterCommand();
            cmdRegister.customUserID = this.customUserId;
            cmdRegister.password = this.password;
            cmdRegister.appKey = this.appKey;
            cmdRegister.failureListener = new RegisterFailureHandler(this);
            cmdRegister.recvListener = new RegisterRecvEndHandler(this);
            cmdRegister.send();
        }
        else {
            // The uid login's failure handler maps codes 100, 108, 110 and 115, but not code 9.
            LoginCommand cmdLogin = new LoginCommand();
            cmdLogin.uid = cachedUid;
            cmdLogin.password = this.password;
            cmdLogin.appKey = this.appKey;
            cmdLogin.nType = this.loginMode;
            cmdLogin.failureListener = new LoginFailureHandler(this);
            cmdLogin.recvListener = new LoginRecvEndHandler(this);
            cmdLogin.send();
        }
    }
}
