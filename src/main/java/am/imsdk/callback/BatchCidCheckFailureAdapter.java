package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

/**
 * When the specific batch cid check action failed, call the failure listener
 * that the user pass in
 * 
 */
final class BatchCidCheckFailureAdapter implements Action.FailListener {

	private final IMMyself.OnBatchCheckCIDExistActionListener listener;

	BatchCidCheckFailureAdapter(IMMyself.OnBatchCheckCIDExistActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes the error text on unchanged. With a null listener the failure is dropped without any
	 * logging.
	 */
	@Override
	public final void onActionFailed(String errString) {
		if (listener != null) {
			listener.onFailure(errString);
		}
	}

}
