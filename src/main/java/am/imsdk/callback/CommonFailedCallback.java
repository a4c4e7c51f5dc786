/*
 * Turns a command failure into failure text for the wrapped listener, and skips everything when
 * the listener is null.
 */
package am.imsdk.callback;

import am.dtsocket.core.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class CommonFailedCallback implements Command.FailureListener {
	private final IMMyself.OnActionListener listener;

	CommonFailedCallback(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject responseJSON) {
		if (this.listener != null) {
			// Receive errors report the response JSON, or text such as "Error Code: 7" when it is
			// null; every other error type reports a network error.
			if (errorType == Command.ErrorType.RecvError) {
				this.listener.onFailure(responseJSON == null ? "Error Code: " + errorCode : responseJSON.toString());
			} else {
				this.listener.onFailure("Network Error.");
			}
		}
	}
}
