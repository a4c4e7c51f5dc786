/*
 * Asks the server for app-level settings under the current app key and records the returned
 * customer-service uid in AppSettings. The request carries only the app key. The reply's "kefu"
 * field is stored and saved, or the stored uid is reset to 0 when the field is absent.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.AppSettings;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetAppInfoCommand extends Command {
    public GetAppInfoCommand() {
        this.cmdType = CommandType.IM_CMD_USER_GET_APP_INFO.getValue();
    }

    @Override // am.dtsocket.core.Command
    public final void onRecvData(JSONObject recvJsonObject) throws JSONException {
        // A reply without "kefu" resets any stored customer-service uid to 0 and saves that.
        if (!recvJsonObject.has("kefu")) {
            final AppSettings instance = AppSettings.buildDirPath();
            instance.setCustomerServiceUid(0L);
            instance.save();
            return;
        }
        long uid = recvJsonObject.getLong("kefu");
        // A "kefu" of 0 is only logged, and the previously saved uid stays as it was.
        if (uid == 0) {
            DTLog.e("uid == 0");
            return;
        } else {
            final AppSettings instance2 = AppSettings.buildDirPath();
            instance2.setCustomerServiceUid(uid);
            instance2.save();
            return;
        }
    }

    @Override // am.dtsocket.core.Command
    public final void initSendJsonObject() throws JSONException {
        // An app key that fails ParamJudge leaves sendJson without "appkey".
        if (!ParamJudge.isValidAppKey(IMMyself.getAppKey())) {
            DTLog.e("!IMParamJudge.isAppKeyLegal(IMMyself.getAppKey()) ,IMMyself.getAppKey()=" + IMMyself.getAppKey());
        } else {
            this.sendJson.put("appkey", IMMyself.getAppKey());
        }
    }
}
