package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

/**
 * A user message push whose sender or body could not be resolved is dropped: it is neither acked
 * nor stored, only logged.
 */
final class UserInfoFailCallback implements Action.FailListener {
	private AudioMsgHandler owner;

	UserInfoFailCallback(AudioMsgHandler handler) {
		this.owner = handler;
	}

	@Override
	public final void onActionFailed(String error) {
		DTLog.w("user message push dropped: " + error);
	}
}
