package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Always fails with a fixed message instead of GroupManager.errorMessage; the listener must not be
 * null.
 */
final class ResultFailRunnableAlt implements Runnable {
	private final IMMyself.OnActionResultListener listener;

	ResultFailRunnableAlt(IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onFailure("正在创建群");
	}
}
