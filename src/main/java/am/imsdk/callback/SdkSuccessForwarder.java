/*
 * Calls onSuccess on the given action listener once the action finishes, unless the listener is
 * null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class SdkSuccessForwarder implements Action.DoneEndListener {

	private final IMMyself.OnActionListener listener;
	
	SdkSuccessForwarder(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		if(listener != null){
			listener.onSuccess();
		}
	}

}
