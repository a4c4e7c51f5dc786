/*
 * Reports action completion to an action listener as onSuccess, and skips the call when the
 * listener is null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

/** 
 * 成功回调转发
 */
final class SuccessForwarder implements Action.DoneEndListener {

	private final IMMyself.OnActionListener listener;
	
	SuccessForwarder(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		if(listener != null) {
			listener.onSuccess();
		}
	}

}
