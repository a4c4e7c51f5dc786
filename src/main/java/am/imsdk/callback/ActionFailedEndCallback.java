/*
 * Handles the final failure of an action by passing its reason unchanged to onFailure; a null
 * listener drops it.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionFailedEndCallback implements Action.FailEndListener {
	private final IMMyself.OnActionListener listener;

	ActionFailedEndCallback(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		if (this.listener != null)
			this.listener.onFailure(reason);
	}
}
