/*
 * Forwards an action's failure reason unchanged to an action listener, ignoring the failure when
 * the listener is null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

/** 
 * 失败回调转发
 */
final class FailureForwarder implements Action.FailListener {

	private final IMMyself.OnActionListener listener;
	
	FailureForwarder(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailed(String reason) {
		if(listener != null) {
			listener.onFailure(reason);
		}
	}

}
