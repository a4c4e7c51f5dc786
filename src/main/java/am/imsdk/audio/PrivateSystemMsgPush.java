/*
 * Handles a server push carrying a system message. While logged in, it parses the record, checks
 * that it is addressed to the current user, posts its text as "IMReceiveSystemText" and then sends
 * a receipt with the system message ID. Pushes for another user ID log an error and get no
 * receipt.
 */
package am.imsdk.audio;

import am.dtsocket.core.PushCommand;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.SdkInitManager;
import am.imsdk.history.SystemMessageRecord;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrivateSystemMsgPush extends PushCommand {
	public PrivateSystemMsgPush() {
		this.cmdType = CommandType.IM_PUSH_CMD_IM_SYSTEM_MSG.getValue();
	}

	@Override
	public final void onRecvData(JSONObject recvData) throws JSONException {
		// Any status other than Logined skips the push entirely: nothing is parsed, posted or
		// acknowledged.
		if (SdkInitManager.getInstance().getLoginStatus() == IMMyself.LoginStatus.Logined) {
			SystemMessageRecord systemMessageRecord = new SystemMessageRecord();
			systemMessageRecord.fromJson(recvData);
			if (systemMessageRecord.getToUid() != UserMgr
					.getInstance().getMyUid())
				DTLog
						.e("privateSystemMsg.mToUID != IMUsersMgr.getInstance().getMySelfUID(),privateSystemMsg.mToUID="
								+ systemMessageRecord.getToUid()
								+ " IMUsersMgr.getInstance().getMySelfUID()="
								+ UserMgr.getInstance().getMyUid());
			else {
				DTNotificationCenter.getInstance().postNotification(
						"IMReceiveSystemText",
						systemMessageRecord.getMessage());
				// acknowledge receipt to the server
				SystemMsgReceivedCmd receivedCmd = new SystemMsgReceivedCmd();
				// The receipt carries only the ID taken from the parsed record.
				receivedCmd.systemMsgId = systemMessageRecord
						.getSystemMsgId();
				receivedCmd.sendOrRetry();
			}
		}
	}
}
