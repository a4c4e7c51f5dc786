package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

/**
 * This is to adapt the error information of the general error callback to the
 * action result listener
 * 
 * 
 */
final class ActionResultFailureAdapter implements Action.FailListener {

	private final IMMyself.OnActionResultListener listener;

	ActionResultFailureAdapter(final IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes the error text on unchanged. Nothing is reported when the listener is null.
	 */
	@Override
	public final void onActionFailed(String errString) {
		if (null != listener) {
			listener.onFailure(errString);
		}
	}

}
