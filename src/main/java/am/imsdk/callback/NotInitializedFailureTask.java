/*
 * Runnable that verifyCustomerService posts to report a fixed not-initialized failure, only after
 * checking that the listener is non-null.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class NotInitializedFailureTask implements Runnable {

	private final IMMyself.OnActionResultListener listener;

	NotInitializedFailureTask(final IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onFailure("Customer Service Module Not Initialized Yet");
	}
}
