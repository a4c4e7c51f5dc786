package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

/**
 * When the specific cid check action failed, call the failure listener that
 * the user pass in
 * 
 */
final class CidCheckFailureAdapter implements Action.FailListener {

	private final IMMyself.OnCheckCIDExistActionListener listener;

	CidCheckFailureAdapter(IMMyself.OnCheckCIDExistActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes the error text on unchanged. With no listener the failure is dropped without any
	 * logging.
	 */
	@Override
	public final void onActionFailed(String errString) {
		if (listener != null) {
			listener.onFailure(errString);
		}
	}

}
