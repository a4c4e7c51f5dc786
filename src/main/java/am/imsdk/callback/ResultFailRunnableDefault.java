package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports the failure text held in GroupManager.errorMessage at the moment run() executes, not when
 * the runnable was made.
 */
final class ResultFailRunnableDefault implements Runnable {
	private final IMMyself.OnActionResultListener listener;

	ResultFailRunnableDefault(IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onFailure(GroupManager.errorMessage);
	}
}
