/*
 * Turns a command failure into IMMyself.OnActionListener.onFailure. The reason is the JSON
 * description's text when there is one, or the error code otherwise.
 */
package am.imsdk.callback;

import am.dtsocket.core.Command.ErrorType;
import am.dtsocket.core.Command.FailureListener;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class CommonFailureCallback implements FailureListener {
    private final IMMyself.OnActionListener listener;

    CommonFailureCallback(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCommonFailed(ErrorType errorType, long code, JSONObject desc) {
        if (null != this.listener) {
            // With a null description and code 5, the listener receives "errorCode:5".
            this.listener.onFailure(desc == null ? "errorCode:" + code : desc.toString());
        }
    }

}
