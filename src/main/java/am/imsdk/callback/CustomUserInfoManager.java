/*
 * A static entry point for the custom user info module. Its static block registers
 * CustomUserInitObserver for the "CustomUserInfoInitialized" notification, and that observer calls
 * whichever listener is stored in initializedListener when it fires. updateCustomUserInfo
 * validates the text and sends a SetUserInfoCommand whose callbacks report back to the caller's
 * listener. getCustomUserInfo reads the stored info only once SdkInitManager reports the module
 * ready.
 */
package am.imsdk.callback;

import am.imsdk.cmd.user.SetUserInfoCommand;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.customuserinfo.IMSDKCustomUserInfo;

/**
 * 用户特征模块管理类 class CustomUserInfoManager
 **/
public final class CustomUserInfoManager {

    /**
     * CustomUserInitObserver reads this field when the notification fires, so setting it later
     * still takes effect for later notifications.
     */
    static IMMyself.OnInitializedListener initializedListener;
    /**
     * Only getCustomUserInfo writes this field. updateCustomUserInfo sends its validation error to
     * the listener and does not store it here.
     */
    private static String errorMessage = "";
    
    static {
        // This block runs once, when the class is first initialized. The observer is therefore
        // registered only after some member of this class has been used.
        DTNotificationCenter.getInstance().addObserver(
                "CustomUserInfoInitialized", new CustomUserInitObserver());
    }
    
    public static long updateCustomUserInfo(String exInfo, final IMMyself.OnActionListener listener) {
        // This is the call time in whole seconds. It is returned both when the info is rejected
        // and when it is sent.
        final long actionTime = System.currentTimeMillis() / 1000;

        if (!ParamJudge.isValidCustomUserInfo(exInfo)) {
            if (null != listener) {
                listener.onFailure(ParamJudge.getLastError());
            }
            return actionTime;
        }

        SetUserInfoCommand cmd = new SetUserInfoCommand();
        cmd.exInfo = exInfo;
        cmd.failureListener = new CommonFailureCallback(listener);
        cmd.recvListener = new SuccessCallback(listener);
        // The listener hears the result only through the failure and success callbacks set above,
        // never from this method.
        cmd.sendOrRetry();
        return actionTime;
    }

    /**
     * 设置用户特征模块初始化成功监听
     * 
     * @param onInitializedListener
     *            初始化成功监听，详情参见IMMyself.OnInitializedListener
     */
    public static void setOnInitializedListener(IMMyself.OnInitializedListener onInitializedListener) {
        initializedListener = onInitializedListener;
    }

    /**
     * 用户特征模块是否初始化完成
     * 
     * @return 初始化完成与否状态
     */
    public static boolean isInitialized() {
        return SdkInitManager.getInstance()
                .isCustomInfoReady();

    }

    /**
     * 获取自定义个人信息
     * 
     * @return 个人信息
     */
    public static String getCustomUserInfo() {
        String result = "";

        // When the module is not ready, the method returns the empty string and leaves the reason
        // in errorMessage.
        if(SdkInitManager.getInstance()
                .isCustomInfoReady()) {
            result = IMSDKCustomUserInfo.get(IMMyself.getCustomUserID());
        }else {
            errorMessage = "CustomUserInfo Module Not Initialized Yet.";
        }
        
        return result;
    }

    /**
     * 获取相关各项操作的错误信息 说明：当接口返回false时，详细错误信息可调用该接口获得
     * 
     * @return 错误信息字符串
     */
    public static String getErrorMessage() {
        return errorMessage;
    }
}
