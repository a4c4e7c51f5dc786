/*
 * Completes a successful bitmap send. It updates the sent message's key in the target's history
 * and saves it, then moves the target into recent contacts and saves that. Next it posts the
 * contacts-changed event and the message's own key. Finally it calls the caller's onSuccess and
 * reports a "SendBitmap" success with the request id to the global listener. Both saves finish
 * before any notification is posted.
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

final class SendBitmapDoneListener implements Action.DoneEndListener
{
	
	private final String targetId;
	
	private final MessageSendTask message;
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionProgressListener listener;
	
	private final long requestId;
	
	SendBitmapDoneListener(final String aTargetId, final MessageSendTask aMessage, final UserMessage aUserMsg, final IMMyself.OnActionProgressListener aListener, final long aRequestId)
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
		if ( listener != null ) listener.onSuccess();
		if ( IMSessionManager.globalListener != null ) IMSessionManager.globalListener.onActionSuccess("SendBitmap", requestId);
	}

}
