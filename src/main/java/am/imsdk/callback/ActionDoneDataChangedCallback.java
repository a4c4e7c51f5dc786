/*
 * When an action ends, reports success to the caller's listener if one was given, then tells the
 * blacklist and friends listeners on RelationsManager that their data changed.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionDoneDataChangedCallback implements Action.DoneEndListener {
	private final IMMyself.OnActionListener listener;

	ActionDoneDataChangedCallback(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (this.listener != null)
			this.listener.onSuccess();
		if (RelationsManager.blacklistListener != null) {
			RelationsManager.blacklistListener.onDataChanged();
		}
		if (RelationsManager.friendsListener != null)
			RelationsManager.friendsListener.onDataChanged();
	}
}
