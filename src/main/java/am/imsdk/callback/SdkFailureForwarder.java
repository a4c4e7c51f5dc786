/*
 * Forwards an action's failure reason to the given action listener, doing nothing if the listener
 * is null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class SdkFailureForwarder implements Action.FailListener {

	private final IMMyself.OnActionListener listener;
	
	SdkFailureForwarder(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailed(String reason) {
		if(listener != null){
			listener.onFailure(reason);
		}
	}

}
