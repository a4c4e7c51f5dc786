/*
 * On a failed text send, posts the message's key and passes the reason directly to the caller's
 * listener, if one is set. It holds no request id and calls no IMSessionManager method.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class SendTextFailedNoNotifyListener implements Action.FailEndListener
{
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionListener listener;
	
	SendTextFailedNoNotifyListener(final UserMessage aUserMsg, final IMMyself.OnActionListener aListener)
	{
		userMsg = aUserMsg;
		listener  = aListener;
	}

	@Override
	public void onActionFailedEnd(final String aReason)
	{
		DTNotificationCenter.getInstance().postNotification(userMsg.getUniqueKey());
		if ( listener != null ) listener.onFailure(aReason);
	}

}
