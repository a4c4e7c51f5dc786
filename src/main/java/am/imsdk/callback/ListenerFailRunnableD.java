/*
 * Delivers RelationsManager.lastError to the listener's onFailure when run executes; a null
 * listener is not allowed here.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class ListenerFailRunnableD implements Runnable {
	private final IMMyself.OnActionListener listener;

	ListenerFailRunnableD(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		this.listener.onFailure(RelationsManager.lastError);
	}
}
