/*
 * Runnable whose run reports GroupManager.errorMessage, read at that moment, to a listener that
 * must not be null.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class SilentFailureTask implements Runnable {

	private final IMMyself.OnActionListener listener;
	
	SilentFailureTask(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.onFailure(GroupManager.errorMessage);
	}

}
