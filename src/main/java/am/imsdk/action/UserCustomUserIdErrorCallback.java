/*
 * Failure listener for the user custom-id request that forwards error type, code and JSON
 * unchanged to the owning Action's failWithErrorCode, with no user check.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 用户自定义id请求失败 */
final class UserCustomUserIdErrorCallback implements Command.FailureListener
{
    private Action owner;

    UserCustomUserIdErrorCallback(Action action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
