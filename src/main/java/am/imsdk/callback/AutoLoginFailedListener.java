/*
 * Failure-end listener for an auto-login that first clears the login status and then calls
 * onAutoLoginFailure.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.media.SdkInitManager;

import imsdk.data.IMMyself;

/**
 * Ends the AutoLogining status set before the login started, then reports the failure. isActive
 * is true when the server refused the login and false when the network failed (Action's
 * "Network Error").
 */
final class AutoLoginFailedListener implements Action.FailEndListener {
	private final IMMyself.OnAutoLoginListener listener;

	AutoLoginFailedListener(IMMyself.OnAutoLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		// The status is reset to None only when it is still AutoLogining, so a status another path
		// has already changed is not overwritten.
		if (SdkInitManager.getInstance().getLoginStatus() == IMMyself.LoginStatus.AutoLogining)
			SdkInitManager.getInstance().setLoginStatus(IMMyself.LoginStatus.None);
		if (this.listener != null)
			this.listener.onAutoLoginFailure(!"Network Error".equals(reason));
	}
}
