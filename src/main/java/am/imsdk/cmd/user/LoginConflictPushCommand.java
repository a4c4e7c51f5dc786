/*
 * Reacts to the server's login-conflict push by posting a "LoginConflict" notification through
 * DTNotificationCenter.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.PushCommand;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.SdkInitManager;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONObject;

public final class LoginConflictPushCommand extends PushCommand {
    public LoginConflictPushCommand() {
        this.cmdType = CommandType.IM_PUSH_CMD_USER_LOGIN_CONFLICT.getValue();
    }

    @Override public final void onRecvError(long errorCode, JSONObject errorJsonObject) {
        DTNotificationCenter.getInstance().postNotification("LoginConflict");
    }

    /**
     * A data push notifies only while SdkInitManager reports a logged-in session, whereas an error
     * push always notifies.
     */
    @Override public final void onRecvData(JSONObject recvJsonObject) {
        final SdkInitManager init = SdkInitManager.getInstance();

        if (init.isLoggedIn()) {
            DTNotificationCenter.getInstance().postNotification("LoginConflict");
        }
    }
}
