/*
 * Carries one setup id; 0, the field's default, counts as unset, so initSendJsonObject then logs
 * an error and puts nothing in sendJson.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;

/** Tells the server which setup id this install has; the reply carries nothing. */
public final class SetupNotifyCommand extends Command {
    public long setupId;

    public SetupNotifyCommand() {
        this.cmdType = CommandType.IM_CMD_USER_SETUP_NOTIFY.getValue();
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (this.setupId == 0L) {
            DTLog.e("mSetupID == 0");
            return;
        }

        this.sendJson.put("setupid", this.setupId);
    }
}
