/*
 * Completion handler for a group image send: updates the message's key in the team chat history,
 * saves that history, posts the message's notification key and then tells the progress listener of
 * success.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class GroupBitmapSendHandler implements Action.DoneEndListener {

	private final TeamChatMsgHistory sender;
	private final TeamMsg message;
	private final IMMyself.OnActionProgressListener listener;
	
	GroupBitmapSendHandler(TeamChatMsgHistory sender, TeamMsg message,
			IMMyself.OnActionProgressListener listener) {
		this.sender = sender;
		this.message = message;
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		// updateMsgKey runs before save so the saved history already holds the updated key.
		sender.updateMsgKey(message);
		sender.save();
		
		DTNotificationCenter.getInstance().postNotification(message.getNotificationKey());
		
		if(listener != null) {
			listener.onSuccess();
		}
	}

}
