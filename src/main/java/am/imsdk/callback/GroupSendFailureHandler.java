/*
 * Final failure step for a group message send: posts the message's notification key and then
 * forwards the failure reason to the listener when one is present.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class GroupSendFailureHandler implements Action.FailEndListener {

	private final TeamMsg message;
	private final IMMyself.OnActionListener listener;
	
	GroupSendFailureHandler(TeamMsg message, IMMyself.OnActionListener listener) {
		this.message = message;
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailedEnd(String reason) {
		DTNotificationCenter.getInstance().postNotification(message.getNotificationKey());
		
		if(listener != null) {
			listener.onFailure(reason);
		}
	}

}
