package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * The listener must be non-null. The reported message is GroupManager.errorMessage at run time.
 */
final class AbortFailureTask implements Runnable {

	private final IMMyself.OnActionListener listener;
	
	AbortFailureTask(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.onFailure(GroupManager.errorMessage);
	}

}
