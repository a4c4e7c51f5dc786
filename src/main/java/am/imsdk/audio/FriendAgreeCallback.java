/*
 * Failure listener for the command that adds the accepting user to the friends list. It logs a
 * warning with the error type, code and error JSON, and does not retry.
 */
package am.imsdk.audio;

import am.dtsocket.core.Command;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Adding the user who accepted a friend request to the friends list failed; the accept notice was
 * already posted, so the failure is only logged.
 */
final class FriendAgreeCallback implements Command.FailureListener {
	private AudioMsgHandler owner;

	FriendAgreeCallback(AudioMsgHandler handler) {
		this.owner = handler;
	}

	@Override
	public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		DTLog.w("FriendAddCmd failed, errorType=" + errorType + " errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}
}
