/*
 * Runnable that, when run, hands the current value of GroupManager.errorMessage to the listener's
 * onFailure; the listener must be non-null.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class DefaultFailureTask implements Runnable {

	private final IMMyself.OnActionListener listener;
	
	DefaultFailureTask(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.onFailure(GroupManager.errorMessage);
	}

}
