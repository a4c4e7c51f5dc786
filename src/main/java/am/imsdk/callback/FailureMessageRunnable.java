/*
 * A Runnable that hands one stored failure message to an action-result listener on whatever thread
 * runs it.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Scheduled only with a non-null listener; reports the message it was given.
 */
final class FailureMessageRunnable implements Runnable {

	private final IMMyself.OnActionResultListener listener;
	private final String message;

	FailureMessageRunnable(IMMyself.OnActionResultListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onFailure(message);
	}
}
