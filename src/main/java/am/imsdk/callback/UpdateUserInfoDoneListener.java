/*
 * Runs once the password change has ended successfully: it updates the stored credentials first
 * and only then notifies the caller.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.media.AppSettings;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;

import imsdk.data.IMMyself;

/**
 * The server took the new password: it replaces the stored one (and the one kept for auto-login,
 * if any) before the listener hears of the success.
 */
final class UpdateUserInfoDoneListener implements Action.DoneEndListener {
	private final IMMyself.OnActionListener listener;
	private final String newPassword;

	UpdateUserInfoDoneListener(IMMyself.OnActionListener listener, String newPassword) {
		this.listener = listener;
		this.newPassword = newPassword;
	}

	@Override
	public final void onActionDoneEnd() {
		UserInfo myself = UserMgr.getInstance().getMyself();
		// With no myself record, the profile save is skipped, but the listener still hears of the
		// success.
		if (myself != null) {
			myself.setPassword(this.newPassword);
			myself.saveToFile();
		}
		// The last-login password is replaced only when one is already stored and non-empty, so an
		// app that kept none does not gain one here.
		if (AppSettings.getInstance().getLastLoginPassword() != null
				&& AppSettings.getInstance().getLastLoginPassword().length() > 0) {
			AppSettings.getInstance().setLastLoginPassword(this.newPassword);
			AppSettings.getInstance().saveToFile();
		}
		// Called last, so both saves have already been made when onSuccess runs.
		if (this.listener != null)
			this.listener.onSuccess();
	}
}
