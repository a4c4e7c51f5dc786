/*
 * Forwards file upload progress. Each call posts the message's key to its observers, and the
 * caller's listener gets the value divided by 100, so 80 becomes 0.8.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class SendFileProgressListener implements Action.ProgressListener
{
	
	private final UserMessage userMsg;
	
	private final IMMyself.OnActionProgressListener listener;
	
	SendFileProgressListener(final UserMessage aUserMsg, final IMMyself.OnActionProgressListener aListener)
	{
		userMsg = aUserMsg;
		listener = aListener;
	}

	@Override
	public void onProgress(final double aProgress)
	{
		DTNotificationCenter.getInstance().postNotification(userMsg.getUniqueKey());
		if ( listener != null ) listener.onProgress(aProgress/100.0);
	}

}
