/*
 * Reports a finished batch contact fetch to the caller's OnActionListener with no result data;
 * nothing happens when the listener is null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class BatchContactSuccessAdapter implements Action.DoneEndListener {
	
	private final IMMyself.OnActionListener listener;
	
	BatchContactSuccessAdapter(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		
		if (null != listener) {
			listener.onSuccess();
		}
		
	}
	
}
