/*
 * Adapts the SDK's action callbacks for one group send to OnSendMessageToGroupListener. On success
 * it reads the group's team history and reports that entry as a text send or a bitmap send, chosen
 * by the bitmap flag fixed at construction. On failure it reports the error text.
 */
package imsdk.views;

import am.imsdk.f.teamhistory.TeamHistoryManager;
import am.imsdk.team2.TeamMsg;

import imsdk.data.IMMyself;

/**
 * Passes the outcome of IMMyselfGroup.sendText or sendBitmap on to an OnSendMessageToGroupListener,
 * with the sent message as the newest message of the group's history.
 */
final class GroupSendListener implements IMMyself.OnActionListener, IMMyself.OnActionProgressListener {

	private final String groupID;
	private final boolean bitmap;
	private final OnSendMessageToGroupListener listener;

	GroupSendListener(String groupID, boolean bitmap, OnSendMessageToGroupListener listener) {
		this.groupID = groupID;
		this.bitmap = bitmap;
		this.listener = listener;
	}

	@Override
	public void onSuccess() {
		// groupID must parse as a decimal long, or Long.parseLong throws NumberFormatException
		// before the listener hears anything. Entry 0 is only read once the SDK reports success.
		TeamMsg message = TeamHistoryManager.getInstance().getChatHistory(Long.parseLong(groupID)).getTeamMsg(0);
		if (bitmap) {
			// The serial ID and the team message ID both take the same getMsgId value. The bitmap
			// case reports getFileId where the text case reports getContent.
			listener.onSendBitmap(groupID, message.getMsgId(), message.getMsgId(), message.getFileId(), message.getClientSendTime(), message.getServerSendTime());
		} else {
			listener.onSendText(groupID, message.getMsgId(), message.getMsgId(), message.getContent(), message.getClientSendTime(), message.getServerSendTime());
		}
	}

	@Override
	public void onProgress(double progress) {
		// The listener has no progress callback; the row shows the upload through the history.
	}

	@Override
	public void onFailure(String errorMsg) {
		// A failure carries only a text, so the serial ID goes out as 0 and the return code as -1.
		listener.onGroupMessageError(groupID, 0, -1, errorMsg);
	}
}
