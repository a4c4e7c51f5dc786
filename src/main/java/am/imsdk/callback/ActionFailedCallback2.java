/*
 * Adapts an action's failure-end callback to OnActionResultListener.onFailure, passing the reason
 * text through; a null listener makes it a no-op.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionFailedCallback2 implements Action.FailEndListener {
	private final IMMyself.OnActionResultListener listener;

	ActionFailedCallback2(IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		if (listener != null) {
			listener.onFailure(reason);
		}
	}
}
