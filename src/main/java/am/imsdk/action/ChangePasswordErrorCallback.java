/*
 * Failure listener for the password change that forwards error type, code and JSON unchanged to
 * ChangePasswordAction.failWithErrorCode, with no check on the current user.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 修改密码失败 */
final class ChangePasswordErrorCallback implements Command.FailureListener
{
    private ChangePasswordAction owner;

    ChangePasswordErrorCallback(ChangePasswordAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
