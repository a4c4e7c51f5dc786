/*
 * When run, fails the listener with GroupManager.errorMessage; the listener is used without a null
 * check, so it must be set.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class NotLoggedFailureTask implements Runnable {

	private final IMMyself.OnActionListener listener;
	
	NotLoggedFailureTask(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.onFailure(GroupManager.errorMessage);
	}

}
