/*
 * Relays a failure of the single-ID BatchUserInfoTask to the caller's OnActionListener, passing
 * the error string unchanged and skipping a null listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ContactRequestFailureAdapter implements Action.FailListener {
	
	private final IMMyself.OnActionListener listener;

	ContactRequestFailureAdapter(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String errString) {
			
		if (null != listener) {
			listener.onFailure(errString);
		}
		
	} 

}
