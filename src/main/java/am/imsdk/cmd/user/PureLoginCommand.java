/*
 * Builds a login request keyed by a custom user id rather than a numeric uid, together with a
 * login flag. The custom user id and the password must both pass ParamJudge; otherwise the problem
 * is logged and nothing is written to sendJson. The reply and failure overrides are empty, so this
 * class does no work of its own on any outcome.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

public final class PureLoginCommand extends Command {
    public boolean login;
    public String customUserID;
    public String password;
    public String appKey;
    public int nType = 0;

    public PureLoginCommand() {
        this.cmdType = CommandType.IM_CMD_USER_PURE.getValue();
    }

    @Override public final void onRecvError(long errorCode, JSONObject errorJsonObject) {
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) {
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (!ParamJudge.isValidCustomUserId(this.customUserID)) {
            DTLog.e("!IMParamJudge.isCustomUserIDLegal(mCustomUserID) , mCustomUserID=" + this.customUserID);
        } else if (!ParamJudge.isValidPassword(this.password)) {
            DTLog.e("!IMParamJudge.isPasswordLegal(mPassword)");
        } else {
            // The boolean login flag goes out as 1 when true and 0 when false, and ntype is 0
            // unless the caller sets nType.
            this.sendJson.put("login", this.login ? 1 : 0);
            this.sendJson.put("platform", "a");
            this.sendJson.put("cid", this.customUserID);
            // As in LoginCommand, only the MD5 string of the password is sent.
            this.sendJson.put("password", DTTool.getMD5String(this.password));
            this.sendJson.put("appkey", this.appKey);
            this.sendJson.put("ntype", this.nType);
        }
    }

    @Override public final void onSendFailed() {
    }

    @Override public final void onNoReply() {
    }
}
