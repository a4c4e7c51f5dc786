/*
 * Adapts an action failure callback to an around-action listener, passing the failure reason
 * through unchanged and doing nothing when no listener was given.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.around.IMMyselfAround;

final class AroundFailureForwarder implements Action.FailListener {

	private final IMMyselfAround.OnAroundActionListener listener;
	
	AroundFailureForwarder(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailed(String reason) {
		if(listener != null){
			listener.onFailure(reason);
		}
	}

}
