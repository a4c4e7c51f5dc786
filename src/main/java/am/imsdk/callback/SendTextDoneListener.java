/*
 * Completes a successful text send in the same steps as the bitmap path, in this order: history
 * key update and save, recent-contacts insert and save, the contacts-changed event, then the
 * message-key notification. Only then is the outcome reported, through
 * IMSessionManager.notifySuccess with "sendText" and the request id rather than by calling
 * listeners directly.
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

final class SendTextDoneListener implements Action.DoneEndListener
{
	
	private final String targetId;
	
	private final MessageSendTask message;
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionListener listener;
	
	private final long requestId;
	
	SendTextDoneListener(final String aTargetId, final MessageSendTask aMessage, final UserMessage aUserMsg, final IMMyself.OnActionListener aListener, final long aRequestId)
	{
		targetId = aTargetId;
		message = aMessage;
		userMsg = aUserMsg;
		listener = aListener;
		requestId = aRequestId;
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
		IMSessionManager.notifySuccess(listener, "sendText", requestId);
	}

}
