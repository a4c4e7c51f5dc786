/*
 * Builds a registration request for an app key, with an optional custom user id and a password
 * that must pass ParamJudge. Invalid input is logged and leaves sendJson unfilled.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;

public final class RegisterCommand extends Command {
    public String customUserID;
    public String password;
    public String appKey;

    public RegisterCommand() {
        this.cmdType = CommandType.IM_CMD_USER_REGISTER.getValue();
    }

    @Override public final void initSendJsonObject() throws JSONException {
        // The custom user id is rejected only when it is both non-empty and invalid. A null or
        // empty id passes this check, and "cid" is then left out, so the request carries no custom
        // id.
        if (!ParamJudge.isValidCustomUserId(this.customUserID) && this.customUserID != null && this.customUserID.length() != 0) {
            DTLog.e("!IMParamJudge.isCustomUserIDLegal(mCustomUserID) && mCustomUserID != null && mCustomUserID.length() != 0");
        } else if (!ParamJudge.isValidPassword(this.password)) {
            DTLog.e("!IMParamJudge.isPasswordLegal(mPassword)");
        } else {
            this.sendJson.put("platform", "a");

            if (this.customUserID != null && this.customUserID.length() != 0) {
                this.sendJson.put("cid", this.customUserID);
            }

            // The password is sent only as its MD5 string, and only when it is non-empty.
            if (this.password != null && this.password.length() != 0) {
                this.sendJson.put("password", DTTool.getMD5String(this.password));
            }

            this.sendJson.put("appkey", this.appKey);
        }
    }
}
