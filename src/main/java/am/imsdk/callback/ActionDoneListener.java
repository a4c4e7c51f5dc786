package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;

import imsdk.data.IMMyself;

/**
 * On completion, notifies the caller and then stores the new password on the local user record.
 */
final class ActionDoneListener implements Action.DoneEndListener {
	private final IMMyself.OnActionListener listener;
	private final String newPassword;

	ActionDoneListener(IMMyself.OnActionListener onActionListener,
			String newpassword) {
		this.listener = onActionListener;
		this.newPassword = newpassword;
	}

	@Override
	public final void onActionDoneEnd() {
		// The password is updated and saved whether or not a listener was supplied. onSuccess
		// fires before the save.
		if (this.listener != null) {
			this.listener.onSuccess();
		}
		UserInfo myself = UserMgr.getInstance().getMyself();
		myself.setPassword(this.newPassword);
		myself.save();
	}
}
