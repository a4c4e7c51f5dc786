/*
 * Reports an action's failure reason through the wrapped listener's onFailure, and does nothing
 * when no listener was given.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionFailedCallbackAlt3 implements Action.FailListener {
	private final IMMyself.OnActionListener listener;

	ActionFailedCallbackAlt3(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String reason) {
		if (this.listener != null)
			this.listener.onFailure(reason);
	}
}
