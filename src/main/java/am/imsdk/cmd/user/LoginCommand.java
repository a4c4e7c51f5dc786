/*
 * Builds the login request for a known numeric uid. The uid must be nonzero, the password must
 * pass ParamJudge, and UserMgr must already hold a custom user id for that uid. Any failing check
 * is logged and leaves sendJson unfilled. The password is sent as its MD5 string rather than as
 * typed.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.ParamJudge;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginCommand extends Command {
    public String password;
    public long uid;
    public int nType = 0;
    public String appKey;
    private boolean flag;
    private long stamp;

    public LoginCommand() {
        this.cmdType = CommandType.IM_CMD_USER_LOGIN.getValue();
    }

    /**
     * The reply, error, send-failure and no-reply overrides in this class are all empty, so none
     * of them does any work of its own.
     */
    @Override public final void onRecvError(long errorCode, JSONObject errorJsonObject) {
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) {
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (this.uid == 0) {
            DTLog.e("mUID == 0");
            return;
        } else if (!ParamJudge.isValidPassword(this.password)) {
            DTLog.e("!IMParamJudge.isPasswordLegal(mPassword)");
            return;
        }

        // The uid-to-custom-id mapping must already exist locally, for example one stored by a
        // UserInfoRequest or UserInfoBatchRequest reply.
        final String customUserID = UserMgr.buildDirPath().getCustomUserID(this.uid);
        if (customUserID.length() == 0) {
            DTLog.e("customUserID.length() == 0");
            return;
        }

        this.sendJson.put("platform", "a");
        this.sendJson.put("uid", Long.valueOf(this.uid));
        this.sendJson.put("cid", customUserID);
        this.sendJson.put("password", DTTool.getMD5String(this.password));
        this.sendJson.put("appkey", this.appKey);
        // ntype is 0 unless the caller sets nType.
        this.sendJson.put("ntype", this.nType);
    }

    @Override public final void onSendFailed() {
    }

    @Override public final void onNoReply() {
    }
}
