/*
 * Relays a download failure reason to the caller's listener; there is no null check, so the
 * listener must be set.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class DownloadFailedCallback implements Action.FailListener {
	private final IMMyself.OnActionDownloadProgressListener callback;

	DownloadFailedCallback(IMMyself.OnActionDownloadProgressListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onActionFailed(String reason) {
		this.callback.onFailure(reason);
	}
}
