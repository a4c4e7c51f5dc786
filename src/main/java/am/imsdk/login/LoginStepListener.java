/*
 * Bridges socket connect results to LoginAction. A successful connect moves step 1 on to step 2,
 * and any connect failure fails the action with a network error.
 */
package am.imsdk.login;

import am.dtsocket.core.DTSocket;

final class LoginStepListener implements DTSocket.DTSocketListener {

    private LoginAction action;

    LoginStepListener(LoginAction action) {
        this.action = action;
    }

    @Override
    public void onConnected() {
        // The socket keeps this listener for its later reconnects too; only the connect of step 1
        // moves the action on.
        if (action.getCurrentStep() == 1) {
            action.nextStep();
        }
    }

    @Override
    public void onConnectFailed() {
        action.failWithNetworkError();
    }
}
