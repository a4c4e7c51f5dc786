package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

/**
 * When user main photo has been uploaded, this code reports success to the
 * listener and posts the main photo update notification.
 * 
 */
final class MainPhotoSuccessAdapter implements Action.DoneEndListener {

	private final String userId;
	private final IMMyself.OnActionResultListener listener;

	MainPhotoSuccessAdapter(
			IMMyself.OnActionResultListener listener,
			String userId) {
		this.listener = listener;
		this.userId = userId;
	}

	/**
	 * The notification is posted even with no listener, and after the listener returns. The result
	 * string on success is the user's nickname.
	 */
	@Override
	public final void onActionDoneEnd() {

		if (null != listener) {

			// The user lookup runs only when there is a listener to receive the nickname.
			UserInfo user = UserMgr
					.getInstance().getUserByCustomUserID(userId);
			listener.onSuccess(user.getNickname());

		}

		DTNotificationCenter.getInstance().postNotification(
				"MainPhotoUpdated", userId);

	}

}
