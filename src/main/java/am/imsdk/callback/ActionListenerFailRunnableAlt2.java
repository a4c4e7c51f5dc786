package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports GroupManager.errorMessage as read when run() executes; the listener must not be null.
 */
final class ActionListenerFailRunnableAlt2 implements Runnable {
	private final IMMyself.OnActionListener listener;

	ActionListenerFailRunnableAlt2(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onFailure(GroupManager.errorMessage);
	}
}
