/*
 * Reads the app key from IMMyself instead of a field, so the command needs no setup before
 * sending; when ParamJudge rejects the key, an error naming the key is logged and sendJson gets no
 * "appkey".
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import org.json.JSONException;

/** Asks for the version of the app's customer-service list; the reply's "csver" goes to recvListener. */
public final class CsVersionRequest extends Command {
    public CsVersionRequest() {
        this.cmdType = CommandType.IM_CMD_USER_GET_CS_VERSION.getValue();
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (!ParamJudge.isValidAppKey(IMMyself.getAppKey())) {
            DTLog.e("!IMParamJudge.isAppKeyLegal(IMMyself.getAppKey()) ,IMMyself.getAppKey()=" + IMMyself.getAppKey());
            return;
        }

        // getAppKey is read again here, not taken from the check above.
        this.sendJson.put("appkey", IMMyself.getAppKey());
    }
}
