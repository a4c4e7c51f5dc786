/*
 * Tells the caller's OnActionListener of success when an action reaches its done-end stage; a null
 * listener is ignored.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionSuccessAdapter implements Action.DoneEndListener{
	
	private final IMMyself.OnActionListener listener;
	
	ActionSuccessAdapter(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		
		if (listener != null) {
			listener.onSuccess();
		}
		
	}
}
