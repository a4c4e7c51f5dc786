/*
 * Task that fails the given listener with GroupManager.errorMessage as it stands at run time, not
 * at construction.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class ErrorFailureTask implements Runnable {

	private final IMMyself.OnActionListener listener;
	
	ErrorFailureTask(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.onFailure(GroupManager.errorMessage);
	}

}
