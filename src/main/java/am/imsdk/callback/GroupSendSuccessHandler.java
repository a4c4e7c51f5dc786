/*
 * Completion handler for a group message send: records the message's key in the team chat history,
 * saves it, posts the message's notification key and reports success to the listener if present.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class GroupSendSuccessHandler implements Action.DoneEndListener {

	private final TeamChatMsgHistory sender;
	private final TeamMsg message;
	private final IMMyself.OnActionListener listener;
	
	GroupSendSuccessHandler(TeamChatMsgHistory sender, TeamMsg message,
			IMMyself.OnActionListener listener) {
		this.sender = sender;
		this.message = message;
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		// The key is updated before saving so the persisted history holds it; the notification
		// follows the save.
		sender.updateMsgKey(message);
		sender.save();
		
		DTNotificationCenter.getInstance().postNotification(message.getNotificationKey());
		
		if(listener != null) {
			listener.onSuccess();
		}
	}

}
