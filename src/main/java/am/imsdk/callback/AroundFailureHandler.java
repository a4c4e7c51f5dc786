/*
 * Forwards an action's failure reason to an around-action listener's onFailure, and quietly drops
 * the failure when the listener is null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.around.IMMyselfAround;

final class AroundFailureHandler implements Action.FailListener {

	private final IMMyselfAround.OnAroundActionListener listener;
	
	AroundFailureHandler(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailed(String reason) {
		if(listener != null){
			listener.onFailure(reason);
		}
	}

}
