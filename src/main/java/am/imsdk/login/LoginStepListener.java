package am.imsdk.login;

import am.dtsocket.core.DTSocket;

final class LoginStepListener implements DTSocket.DTSocketListener {

    private LoginAction action;

    LoginStepListener(LoginAction action) {
        this.action = action;
    }

    @Override
    public void onConnected() {
        action.nextStep();
    }

    @Override
    public void onConnectFailed() {
        action.failWithNetworkError();
    }
}
