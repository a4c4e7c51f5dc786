/*
 * Forwards a failed action's error string to the caller's OnActionListener, doing nothing when no
 * listener was given.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionFailureAdapter implements Action.FailListener{
	
	private final IMMyself.OnActionListener listener;
	
	ActionFailureAdapter(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailed(String errString) {
		
		if (listener != null) {
			listener.onFailure(errString);
		}
		
	}
	
}
