/*
 * On a failed file send, posts the message's key to its observers, then passes the reason to the
 * caller's listener if one is set. It implements FailListener, whereas the text and bitmap failure
 * listeners implement FailEndListener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class SendFileFailedListener implements Action.FailListener
{
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionProgressListener listener;
	
	SendFileFailedListener(final UserMessage aUserMsg, final IMMyself.OnActionProgressListener aListener)
	{
		userMsg = aUserMsg;
		listener = aListener;
	}

	@Override
	public void onActionFailed(final String aReason)
	{
		DTNotificationCenter.getInstance().postNotification(userMsg.getUniqueKey());
		if ( listener != null ) listener.onFailure(aReason);
	}

}
