/*
 * Adapts an action's done-end callback to onAutoLoginSuccess. It carries no result data, only the
 * signal that the login finished.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

/**
 * Reports a finished auto-login; a null listener is skipped.
 */
final class AutoLoginDoneListener implements Action.DoneEndListener {
	private final IMMyself.OnAutoLoginListener listener;

	AutoLoginDoneListener(IMMyself.OnAutoLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (this.listener != null)
			this.listener.onAutoLoginSuccess();
	}
}
