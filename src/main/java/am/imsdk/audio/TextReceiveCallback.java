/*
 * Completes a team text message whose body arrived as a downloaded file. The bytes are read as
 * UTF-8 and Base64-decoded into the content, and the type is changed from its file form before
 * saving. A message already on disk only gets its read receipt.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.io.UnsupportedEncodingException;

final class TextReceiveCallback implements Action.DoneEndListener {
	private TeamMsgReceiver owner;
	private final TeamMsg message;
	private final FileDownloadTask action;

	TextReceiveCallback(TeamMsgReceiver owner, TeamMsg message, FileDownloadTask action) {
		this.owner = owner;
		this.message = message;
		this.action = action;
	}

	@Override
	public final void onActionDoneEnd() {
		if (message.existsOnDisk()) {
			owner.sendReadReceipt(message);
		} else {
			String buffString;
			try {
				buffString = new String(action.buffer, "UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DTLog.e("action.mBuffer UnsupportedEncodingException error!");
				// On this path there is no save and no receipt.
				return;
			}
			String strUtf8 = DTTool.getBase64DecodedString(buffString);
			message.setContent(strUtf8);

			// NormalFileText becomes Normal; any other type becomes Custom.
			if (message.getMsgType() == TeamMsg.MsgType.NormalFileText) message.setMsgType(TeamMsg.MsgType.Normal); else message.setMsgType(TeamMsg.MsgType.Custom);
			// The save comes before the receipt, the recent-group update and the notification.
			message.saveToFile();
			owner.sendReadReceipt(message);
			owner.updateRecentGroup(message);

			DTNotificationCenter.getInstance().postNotification("IMReceiveTextFromGroup", message);
		}
	}

}
