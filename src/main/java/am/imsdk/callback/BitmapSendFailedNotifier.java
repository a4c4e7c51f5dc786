/*
 * Failure listener for an image send: posts a notification under the message's key through
 * DTNotificationCenter, then forwards the reason to the progress listener if one exists.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class BitmapSendFailedNotifier implements Action.FailListener {

	private final TeamMsg message;
	private final IMMyself.OnActionProgressListener listener;
	
	BitmapSendFailedNotifier(TeamMsg message,
			IMMyself.OnActionProgressListener listener) {
		this.message = message;
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailed(String reason) {
		// Posted before the listener check, so the notification goes out even when no listener was
		// given.
		DTNotificationCenter.getInstance().postNotification(message.getNotificationKey());
		
		if(listener != null) {
			listener.onFailure(reason);
		}
	}

}
