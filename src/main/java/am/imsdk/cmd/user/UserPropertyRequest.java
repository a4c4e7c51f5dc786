/*
 * Sends a list of names as the JSON array "cidlist" with the app key; a null or empty list is
 * logged as an error and nothing goes into sendJson.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Asks which of the named custom user ids exist; recvListener reads the reply. */
public final class UserPropertyRequest extends Command {
    public List propertyNames;
    public String appKey;

    public UserPropertyRequest() {
        this.cmdType = CommandType.IM_CMD_USER_GET_PROPERTY.getValue();
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (this.propertyNames == null || this.propertyNames.size() == 0) {
            DTLog.e("mPropertyNames == null || mPropertyNames.size() == 0");
            return;
        }

        // appKey is not checked like the list is; org.json's put drops the key when given null, so
        // a null appKey sends no "appkey".
        this.sendJson.put("appkey", this.appKey);
        // The raw List's elements go into the JSONArray in their order.
        this.sendJson.put("cidlist", new JSONArray(this.propertyNames));
    }
}
