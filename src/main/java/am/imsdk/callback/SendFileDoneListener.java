/*
 * Completes a successful file send: it stores the sent key in the target's history, saves the
 * history, posts the message's key and calls the caller's onSuccess. Unlike the text and bitmap
 * done listeners, it leaves recent contacts unchanged and calls no global listener or
 * IMSessionManager method.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.message.send.MessageSendTask;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class SendFileDoneListener implements Action.DoneEndListener
{
	
	private final String targetId;
	
	private final MessageSendTask message;
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionProgressListener listener;
	
	SendFileDoneListener(final String aTargetId, final MessageSendTask aMessage, final UserMessage aUserMsg, final IMMyself.OnActionProgressListener aListener)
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
		DTNotificationCenter.getInstance().postNotification(userMsg.getUniqueKey());
		if ( listener != null ) listener.onSuccess();
	}

}
