/*
 * Failure listener attached to a received message's audio download. It writes one warning that
 * carries the action's error text and changes no state.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

/**
 * The audio file of a received message could not be downloaded. The message is not acked or saved
 * before the download ends, so nothing needs undoing; the failure is only logged.
 */
final class ActionCallback implements Action.FailListener {
	private AudioMsgHandler owner;

	ActionCallback(AudioMsgHandler handler) {
		this.owner = handler;
	}

	@Override
	public final void onActionFailed(String error) {
		DTLog.w("audio download failed: " + error);
	}
}
