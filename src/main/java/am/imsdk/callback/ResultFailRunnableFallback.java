package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports GroupManager.errorMessage as read when run() executes; the listener must not be null.
 */
final class ResultFailRunnableFallback implements Runnable {
	private final IMMyself.OnActionResultListener listener;

	ResultFailRunnableFallback(IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onFailure(GroupManager.errorMessage);
	}
}
