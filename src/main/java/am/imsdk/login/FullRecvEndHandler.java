/*
 * Stores the pure login or register reply in cmdResult, where onDone reads it, and then finishes
 * the action.
 */
package am.imsdk.login;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONObject;

final class FullRecvEndHandler implements RecvListener {

    private LoginAction action;

    FullRecvEndHandler(LoginAction action) {
        this.action = action;
    }

    @Override
    public void onRecvEnd(JSONObject result) {
        action.cmdResult = result;
        action.finish();
    }
}
