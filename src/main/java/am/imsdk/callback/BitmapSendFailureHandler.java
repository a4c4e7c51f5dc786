/*
 * Final failure step for an image send: posts the message's notification key, forwards the reason
 * to the progress listener if present, and reports the failure to the group-wide actions listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class BitmapSendFailureHandler implements Action.FailEndListener {

	private final TeamMsg message;
	private final IMMyself.OnActionProgressListener listener;
	private final long sendTime;
	
	BitmapSendFailureHandler(TeamMsg message,
			IMMyself.OnActionProgressListener listener, long sendTime) {
		this.message = message;
		this.listener = listener;
		this.sendTime = sendTime;
	}
	
	@Override
	public final void onActionFailedEnd(String reason) {
		DTNotificationCenter.getInstance().postNotification(message.getNotificationKey());
		
		if(listener != null) {
			listener.onFailure(reason);
		}
		
		// The actions listener gets the failure tagged "SendBitmap" with the send time captured at
		// construction, so it can match this report to the send that started it.
		if(GroupManager.groupActionsListener != null)
			GroupManager.groupActionsListener.onActionFailure("SendBitmap", reason, sendTime);
	}

}
