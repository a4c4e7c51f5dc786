/*
 * Uploads the local user's base info and extended info, each Base64 encoded, and on success copies
 * the same values into the stored UserInfo for myself. Either field may be null, in which case it
 * is neither sent nor changed locally, but at least one of them must be set.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetUserInfoCommand extends Command {
    public String exInfo;
    public String baseInfo;

    public SetUserInfoCommand() {
        this.cmdType = CommandType.IM_CMD_USER_SET_INFO.getValue();
    }

    @Override public final void onRecvError(long errorCode, JSONObject errorJsonObject) {
        DTLog.e("onRecvError errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) {
        final UserMgr usrMgr = UserMgr.buildDirPath();
        // The local profile is updated only when the command's token equals UserMgr's own uid;
        // otherwise the reply leaves stored data untouched.
        if (usrMgr.getMyUid() == this.getToken()) {
            final UserInfo myself = usrMgr.getMyself();

            // Local values are stored as given, not Base64 encoded, which matches the decoded form
            // UserInfoBatchRequest stores.
            if (baseInfo != null) {
                myself.setBaseInfo(baseInfo);
            }

            if (exInfo != null) {
                myself.setExInfo(exInfo);
            }

            myself.save();
        }
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (this.exInfo == null && this.baseInfo == null) {
            DTLog.e("mCustomUserInfo == null && mBaseInfo == null");
            return;
        }
        if (this.baseInfo != null)
            this.sendJson.put("baseinfo", DTTool.getBase64EncodedString(this.baseInfo));
        if (this.exInfo != null)
            this.sendJson.put("exinfo", DTTool.getBase64EncodedString(this.exInfo));
    }

    @Override public final void onSendFailed() {
    }

    @Override public final void onNoReply() {
    }
}
