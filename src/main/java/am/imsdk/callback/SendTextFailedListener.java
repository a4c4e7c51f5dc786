/*
 * Ends a failed text send. It posts the message's key first, so observers of that message are
 * told, then reports the reason through IMSessionManager.notifyFailure under "sendText" with the
 * request id.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class SendTextFailedListener implements Action.FailEndListener
{
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionListener listener;
	
	private final long requestId;
	
	SendTextFailedListener(final UserMessage aUserMsg, final IMMyself.OnActionListener aListener, final long aRequestId)
	{
		userMsg = aUserMsg;
		listener = aListener;
		requestId = aRequestId;
	}

	@Override
	public void onActionFailedEnd(final String aReason)
	{
		DTNotificationCenter.getInstance().postNotification(userMsg.getUniqueKey());
		IMSessionManager.notifyFailure(listener, "sendText", requestId, aReason);
	}

}
