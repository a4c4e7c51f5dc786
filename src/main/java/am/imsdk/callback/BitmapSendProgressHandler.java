/*
 * Progress listener for an image send that posts the message's notification key on every progress
 * tick and passes a scaled value to the caller's listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class BitmapSendProgressHandler implements Action.ProgressListener {

	private final TeamMsg message;
	private final IMMyself.OnActionProgressListener listener;
	
	BitmapSendProgressHandler(TeamMsg message,
			IMMyself.OnActionProgressListener listener) {
		this.message = message;
		this.listener = listener;
	}

	@Override
	public final void onProgress(double percents) {
		DTNotificationCenter.getInstance().postNotification(message.getNotificationKey());
		
		if(listener != null) {
			// Example: an internal value of 42.5 reaches the listener as 0.425.
			listener.onProgress(percents / 100); //注意！！！！SDK内部为0~100，需要转化为0~1
		}
	}

}
