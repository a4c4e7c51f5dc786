/*
 * Handles the server's setup id reply. The id is stored in AppSettings only when none has been
 * saved yet. The first store is followed by a SetupNotifyCommand that carries the saved id.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.AppSettings;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetSetupIdCommand extends Command {
    public GetSetupIdCommand() {
        this.cmdType = CommandType.IM_CMD_USER_GET_SETUP_ID.getValue();
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) throws JSONException {
        long setupId = recvJsonObject.getLong("setupid");

        // A zero setup id is rejected. A nonzero one is ignored when a setup id is already stored,
        // so only the first one received is kept and announced.
        if (setupId == 0L) {
            DTLog.e("setupID == 0");
            return;
        } else if (AppSettings.buildDirPath().getSetupId() == 0L) {
            AppSettings.buildDirPath().setSetupId(setupId);
            AppSettings.buildDirPath().save();

            // The value is read back after saving, so the notify command is sent only with a value
            // AppSettings actually holds.
            if (AppSettings.buildDirPath().getSetupId() == 0L) {
                DTLog.e("IMAppSettings.getInstance().mSetupID == 0");
                return;
            }

            SetupNotifyCommand cmd = new SetupNotifyCommand();
            cmd.setupId = AppSettings.buildDirPath().getSetupId();
            cmd.sendOrRetry();
        }
    }

    @Override public final void initSendJsonObject() {}
}
