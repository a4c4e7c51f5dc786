/*
 * Forwards an action's final failure reason to a result listener, rewriting one error code first.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionFailedLimitCallback implements Action.FailEndListener {
	private final IMMyself.OnActionResultListener listener;

	ActionFailedLimitCallback(IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		// This is a substring match, so any reason containing errorCode:5 becomes the fixed limit
		// text; a null reason passes through.
		if (reason != null && reason.contains("errorCode:5"))
			reason = "Has reached Limit";
		if (listener != null) {
			listener.onFailure(reason);
		}
	}
}
