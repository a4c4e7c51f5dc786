/*
 * Does the same history save, recent-contacts update and two notifications as
 * SendTextDoneListener, in the same order. The result goes only to the caller's onSuccess: no
 * request id is held and no IMSessionManager method is called.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.message.send.MessageSendTask;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class SendTextDoneNoNotifyListener implements Action.DoneEndListener
{
	
	private final String targetId;
	
	private final MessageSendTask message;
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionListener listener;
	
	SendTextDoneNoNotifyListener(final String aTargetId, final MessageSendTask aMessage, final UserMessage aUserMsg, final IMMyself.OnActionListener aListener)
	{
		targetId = aTargetId;
		message = aMessage;
		userMsg = aUserMsg;
		listener = aListener;
	}

	@Override
	public void onActionDoneEnd()
	{
		final UserMsgHistory history = HistoryManager.getInstance().getHistory(targetId);
		history.updateSentKey(message.message);
		history.saveToFile();
		PrivateRecentContacts.getInstance().insertCustomUserId(targetId);
		PrivateRecentContacts.getInstance().saveToFile();
		DTNotificationCenter.getInstance().postNotification(PrivateRecentContacts.getChangedEventName());
		DTNotificationCenter.getInstance().postNotification(userMsg.getUniqueKey());
		if ( listener != null ) listener.onSuccess();
	}

}
