/*
 * Failure listener that passes the error type, code and JSON to the owning Action's
 * failWithErrorCode unchanged. Unlike the reply listener, it does not check whether the user has
 * changed.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 基本信息请求失败 */
final class BaseInfoErrorCallback implements Command.FailureListener
{
    private Action owner;

    BaseInfoErrorCallback(Action action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
