/*
 * Sends the app key with the list version the client holds; initSendJsonObject fills sendJson only
 * when appKey is non-null and non-empty, otherwise it logs a warning and puts neither field.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;

/**
 * Asks for the app's customer-service uids, each with its own version ("csidverlist" of
 * {csid, v}); csVersion is the list version the client holds now.
 */
public final class CsIdVersionRequest extends Command {
    public long csVersion;
    public String appKey;

    public CsIdVersionRequest() {
        this.cmdType = CommandType.IM_CMD_USER_GET_CS_ID_VERSION.getValue();
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (this.appKey == null || this.appKey.length() == 0) {
            DTLog.w("mAppKey == null || mAppKey.length() == 0");
            return;
        }

        this.sendJson.put("appkey", this.appKey);
        // csVersion is not checked: an unset field is sent as 0.
        this.sendJson.put("csver", this.csVersion);
    }
}
