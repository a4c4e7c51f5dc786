/*
 * Turns a failed command into one failure message. A RecvError yields the server's JSON text, or
 * "Error Code: " followed by the code when no JSON came, so code 12 gives "Error Code: 12". Every
 * other error type yields "Network Error.".
 */
package am.imsdk.callback;

import am.dtsocket.core.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class RemoveFromBlacklistFailureCallback implements Command.FailureListener {
    private final IMMyself.OnActionListener listener;

    RemoveFromBlacklistFailureCallback(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorDescription) {
        if (this.listener != null)
            if (errorType == Command.ErrorType.RecvError) {
                this.listener.onFailure(errorDescription == null ? "Error Code: " + errorCode : errorDescription.toString());
            } else {
                this.listener.onFailure("Network Error.");
            }
    }
}
