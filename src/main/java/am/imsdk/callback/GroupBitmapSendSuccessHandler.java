/*
 * Completion handler for a group image send that records the message key, persists the chat
 * history, posts the message's notification, then informs both the caller's listener and the
 * group-wide actions listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class GroupBitmapSendSuccessHandler implements Action.DoneEndListener {

	private final TeamChatMsgHistory sender;
	private final TeamMsg message;
	private final IMMyself.OnActionProgressListener listener;
	private final long sendTime;
	
	GroupBitmapSendSuccessHandler(TeamChatMsgHistory sender, TeamMsg message,
			IMMyself.OnActionProgressListener listener, long sendTime) {
		this.sender = sender;
		this.message = message;
		this.listener = listener;
		this.sendTime = sendTime;
	}
	
	@Override
	public final void onActionDoneEnd() {
		// Key update must precede save, otherwise the stored history would keep the old key.
		sender.updateMsgKey(message);
		sender.save();
		
		DTNotificationCenter.getInstance().postNotification(message.getNotificationKey());
		
		if(listener != null) {
			listener.onSuccess();
		}
		
		// Reported as "SendBitmap" with the send time captured at construction, and only when a
		// global actions listener is registered.
		if(GroupManager.groupActionsListener != null)
			GroupManager.groupActionsListener.onActionSuccess("SendBitmap", sendTime);
	}

}
