package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports GroupManager.errorMessage as read when run() executes; the listener must not be null.
 */
final class ActionListenerFailRunnable implements Runnable {
	private final IMMyself.OnActionListener listener;

	ActionListenerFailRunnable(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onFailure(GroupManager.errorMessage);
	}
}
