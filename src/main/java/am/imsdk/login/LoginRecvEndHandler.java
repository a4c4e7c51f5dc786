/*
 * Stores the uid-based login reply in cmdResult, which onDone reads, and then finishes the action.
 */
package am.imsdk.login;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONObject;

final class LoginRecvEndHandler implements RecvListener {

    private LoginAction action;

    LoginRecvEndHandler(LoginAction action) {
        this.action = action;
    }

    @Override
    public void onRecvEnd(JSONObject result) {
        action.cmdResult = result;
        action.finish();
    }
}
