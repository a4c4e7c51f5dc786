/*
 * Runnable reporting failure through the listener with the shared GroupManager.errorMessage, read
 * only when run executes.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class FallbackFailureTask implements Runnable {

	private final IMMyself.OnActionListener listener;
	
	FallbackFailureTask(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.onFailure(GroupManager.errorMessage);
	}

}
