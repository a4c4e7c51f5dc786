/*
 * Sends a password change carrying the MD5 strings of the old and new passwords. Both passwords
 * must pass ParamJudge.isValidPassword. On the first failure the validator's last error is logged
 * and sendJson stays empty. The reply is passed straight to the base Command handling.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModifyPasswordCommand extends Command {
    public String oldPassword;
    public String newPassword;

    public ModifyPasswordCommand() {
        this.cmdType = CommandType.IM_CMD_USER_MODIFY_PASSWORD.getValue();
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) throws JSONException {
        super.onRecvData(recvJsonObject);
    }

    @Override public final void initSendJsonObject() throws JSONException {
        // The old password is checked first, so when both are invalid only its error is logged.
        if (!ParamJudge.isValidPassword(this.oldPassword)) {
            DTLog.e(ParamJudge.getLastError());
            return;
        } else if (!ParamJudge.isValidPassword(this.newPassword)) {
            DTLog.e(ParamJudge.getLastError());
            return;
        } else {
            this.sendJson.put("oldpsw", DTTool.getMD5String(this.oldPassword));
            this.sendJson.put("newpsw", DTTool.getMD5String(this.newPassword));
            return;
        }
    }
}
