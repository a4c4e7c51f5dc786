/*
 * Forwards the request's error type, numeric code and error JSON unchanged to
 * SendMessageTask.failWithErrorCode; the listener keeps nothing besides its task reference.
 */
package am.imsdk.message.send;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * The team message request failed, so the send task fails with the request's error.
 */
final class SendRequestFailListener implements Command.FailureListener {

	private SendMessageTask task;

	SendRequestFailListener(final SendMessageTask task) {
		this.task = task;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		task.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}

}
