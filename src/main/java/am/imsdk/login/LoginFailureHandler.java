/*
 * Handles failures of the uid-based LoginCommand. A RecvError fails the action, with fixed
 * messages for codes 100, 108, 110 and 115, and otherwise with the error JSON text or "Error
 * code:" plus the code. Any other error type disconnects the socket and sends the action back to
 * step 1, so the connection is rebuilt and the command is sent again.
 */
package am.imsdk.login;

import am.dtsocket.core.Command.ErrorType;
import am.dtsocket.core.Command.FailureListener;
import am.imsdk.socket.SocketManager;

import org.json.JSONObject;

final class LoginFailureHandler implements FailureListener {

    private LoginAction action;

    LoginFailureHandler(LoginAction action) {
        this.action = action;
    }

    @Override
    public void onCommonFailed(ErrorType errorType, long errCode, JSONObject errDescription) {
        if (errorType == ErrorType.RecvError) {
            if (100 == errCode) {
                action.fail("Wrong Password");
            }
            else if (108 == errCode) {
                action.fail("CustomUserID don't Exist");
            }
            else if (110 == errCode) {
                action.fail("CustomUserID isn't Common-User Account");
            }
            else if (115 == errCode) {
                action.fail("CustomUserID isn't Customer-Service Account");
            }
            else {
                action.fail((errDescription != null)?
                        errDescription.toString() : "Error code:" + errCode);
            }
        }
        else {
            SocketManager.getInstance().disconnect();
            action.goToStep(1);
        }
    }
}
